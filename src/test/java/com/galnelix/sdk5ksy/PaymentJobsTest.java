/*
 * Robolectric tests that drive WeChatCharge from a host's start intent, through the stub WeChat
 * SDK and back to the host. Each charge starts with an order JSON under the "wechat" extra. The
 * stub's sendReq opens the app's WXPayEntryActivity with errCode -2, and that activity broadcasts
 * the code. Once the main looper idles, the charge answers the host with a PaymentCallbackInfo and
 * a matching toast. Tests that skip the round trip hand WXPayEntryActivity an answer intent
 * directly, or give one to WeChatCharge through newIntent.
 */
package com.galnelix.sdk5ksy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.galnelix.sdk.PaymentCallbackInfo;
import com.galnelix.sdk5ksy.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The jobs of shared/JOBS.md, each from the host's start of WeChatCharge. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    private static final String PREPAY = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"id\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":1700000000,\"sign\":\"s\"}";

    /**
     * statusCode 1 is the only value these tests treat as an accepted order; 0 makes WeChatCharge
     * toast a refusal and finish without opening WeChat.
     */
    private static String order(int statusCode) {
        return "{\"statusCode\":" + statusCode + ",\"desc\":\"ok\",\"prepay\":" + PREPAY + "}";
    }

    /**
     * setup() runs create, start and resume, so by the time the activity is returned it has
     * already parsed the order and either started WeChat or finished.
     */
    private static WeChatCharge charge(String order) {
        Intent host = new Intent(RuntimeEnvironment.getApplication(), WeChatCharge.class);
        return Robolectric.buildActivity(WeChatCharge.class, host.putExtra("wechat", order)).setup().get();
    }

    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * By the time setup returns, the given intent has been handled: an answer is broadcast and the
     * activity finishes.
     */
    private static ActivityController<WXPayEntryActivity> entry(Intent intent) {
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
    }

    /**
     * Carries only an answer code, which the stub's handleIntent turns into BaseResp.errCode: 0
     * means paid, -1 failed and -2 cancelled.
     */
    private static Intent answer(int errCode) {
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
    }

    /**
     * Result code 1 is set whatever the outcome, so only the statusCode inside the "return" extra
     * tells success, failure and cancel apart.
     */
    private static PaymentCallbackInfo result(Activity charge) {
        assertEquals(1, shadowOf(charge).getResultCode());
        return (PaymentCallbackInfo) shadowOf(charge).getResultIntent().getSerializableExtra("return");
    }

    /**
     * Every outcome also shows its desc as the latest toast and finishes the charge.
     */
    private static void assertResult(Activity charge, int status, String desc) {
        PaymentCallbackInfo info = result(charge);
        assertEquals(status, info.statusCode);
        assertEquals(desc, info.desc);
        assertEquals(desc, ShadowToast.getTextOfLatestToast());
        assertTrue(charge.isFinishing());
    }

    @Test
    public void payOpensTheAppsWXPayEntryActivity() {
        // This is the intent the stub's sendReq started, naming the app's own package plus
        // .wxapi.WXPayEntryActivity.
        Intent sent = shadowOf(charge(order(1))).getNextStartedActivity();
        assertEquals("com.galnelix.sdk5ksy.wxapi.WXPayEntryActivity", sent.getComponent().getClassName());
        assertEquals("com.galnelix.sdk5ksy", sent.getComponent().getPackageName());
    }

    @Test
    public void refusedOrderToastsAndCloses() {
        WeChatCharge charge = charge(order(0));
        assertEquals("订单提交失败请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(charge.isFinishing());
        assertNull(shadowOf(charge).getNextStartedActivity());
    }

    @Test
    public void badOrderToastsTheExceptionsMessage() {
        // Unparseable text and an order lacking desc both end in a toast of the JSONException
        // message, which names the bad input or the missing key.
        charge("oops");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("oops"));
        WeChatCharge charge = charge("{\"statusCode\":1,\"prepay\":" + PREPAY + "}");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("desc"));
        assertNull(shadowOf(charge).getNextStartedActivity());
    }

    @Test
    public void wxPayEntryBroadcastsTheAnswerToItsOwnPackageAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        WXPayEntryActivity entry = entry(answer(-1)).get();
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(WXPayEntryActivity.action, sent.getAction());
        assertEquals(-1, sent.getIntExtra("code", 0));
        assertEquals(app.getPackageName(), sent.getPackage());
        assertTrue(entry.isFinishing());

        // With neither an answer nor a request extra, the entry activity stays open, so a later
        // answer can still arrive through newIntent.
        ActivityController<WXPayEntryActivity> reopened = entry(new Intent(app, WXPayEntryActivity.class));
        assertFalse(reopened.get().isFinishing());
        reopened.newIntent(answer(0));
        assertEquals(0, shadowOf(app).getBroadcastIntents().get(1).getIntExtra("code", -9));
        assertTrue(reopened.get().isFinishing());

        // An open-id extra goes to onReq instead of onResp: the activity still finishes but
        // broadcasts nothing, so the count stays at the two answers above.
        Intent request = new Intent(app, WXPayEntryActivity.class).putExtra(WXAPIFactory.EXTRA_OPEN_ID, "o");
        assertTrue(entry(request).get().isFinishing());
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void unpaidRoundTripReturnsCancel() {
        WeChatCharge charge = charge(order(1));
        // Passing on the intent the stub started replays WeChat's fixed -2 answer, and the
        // broadcast reaches the charge only after the main looper is idled.
        entry(shadowOf(charge).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertResult(charge, PaymentCallbackInfo.STATUS_CANCEL, "取消支付");
    }

    @Test
    public void paidAndFailedAnswersReachTheHost() {
        WeChatCharge paid = charge(order(1));
        entry(answer(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertResult(paid, PaymentCallbackInfo.STATUS_SUCCESS, "支付成功");

        // This charge gets no order; its answer comes in through newIntent, and since no broadcast
        // is involved the result is checked without idling the looper.
        ActivityController<WeChatCharge> failed = Robolectric.buildActivity(WeChatCharge.class,
                new Intent(RuntimeEnvironment.getApplication(), WeChatCharge.class)).setup();
        failed.newIntent(answer(-1));
        assertResult(failed.get(), PaymentCallbackInfo.STATUS_FAILURE, "支付失败");
    }

    @Test
    public void backKeyReturnsTheHeldInfoAndCloses() {
        WeChatCharge charge = charge(order(1));
        // Back while waiting returns the cancel info WeChatCharge already holds, and onKeyDown
        // reports the key as consumed.
        assertTrue(charge.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(PaymentCallbackInfo.STATUS_CANCEL, result(charge).statusCode);
        assertTrue(charge.isFinishing());

        WXPayEntryActivity entry = entry(new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)).get();
        // The entry activity also consumes back and finishes, even with no answer to broadcast.
        assertTrue(entry.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertTrue(entry.isFinishing());
    }
}
