/*
 * Invisible activity that starts a WeChat payment and returns the outcome to whoever launched it
 * for a result. onCreate registers a receiver for the WXPayEntryActivity broadcast, parses the
 * "wechat" extra into a PayReq and sends it. The outcome arrives either in onResp or in the
 * broadcast's "code" extra. Both paths go through setPaymentCallbackInfo and then Finish, which
 * returns the PaymentCallbackInfo under "return". The back key ends the screen the same way, with
 * whatever result is current.
 */
package com.galnelix.sdk5ksy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galnelix.sdk.PaymentCallbackInfo;
import com.galnelix.sdk5ksy.wxapi.WXPayEntryActivity;
import com.galnelix.util.PayUtil;

import org.json.JSONObject;

/**
 * Description: 微信支付
 */
public class WeChatCharge extends Activity implements IWXAPIEventHandler {
    private Context mContext;
    /**
     * Set in onCreate and replaced on every setPaymentCallbackInfo call; Finish attaches it only
     * when it is non-null.
     */
    private PaymentCallbackInfo mPaymentCallbackInfo = null;
    private IWXAPI api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        LinearLayout mainlayouts = new LinearLayout(this);
        mainlayouts.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mainlayouts.setOrientation(LinearLayout.VERTICAL);

        mainlayouts.setVisibility(View.GONE);
        setContentView(mainlayouts);

        //注册广播
        IntentFilter filter = new IntentFilter(WXPayEntryActivity.action);
        // broadcastReceiver is already set by its field initializer when the activity is
        // constructed. From Android 13, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
        // out, while WXPayEntryActivity's broadcast still arrives because it is addressed to this
        // package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }

        // Starts with statusCode 0 and an empty desc, which is what Finish returns if the user
        // backs out before any response.
        mPaymentCallbackInfo = new PaymentCallbackInfo();

        //微信支付
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        String order = getIntent().getStringExtra("wechat");
        if (order != null) {
            try {
                // A missing "prepay" or "statusCode" key throws JSONException; the catch below
                // shows it as a toast but leaves the hidden screen open.
                JSONObject jo = PayUtil.getParameters(order);
                String prepay = jo.getString("prepay");

                // An empty prepay value skips the payment and leaves the screen open with no
                // result set.
                if (prepay != null && (!prepay.equals(""))) {
                    int statusCode = jo.getInt("statusCode");
                    jo.getString("desc");
                    PayReq payReq = PayUtil.getReqEntity(prepay);
                    if (api == null) {
                        api = WXAPIFactory.createWXAPI(mContext,
                                PayUtil.APPID, false);
                    }
                    api.registerApp(PayUtil.APPID);
                    // Only statusCode 1 in the order JSON sends the request; for example, 0 or -1
                    // shows a toast and closes without a result Intent.
                    switch (statusCode) {
                        case PaymentCallbackInfo.STATUS_SUCCESS:
                            if (api != null) {
                                if (api.registerApp(payReq.appId)) {
                                    api.sendReq(payReq);
                                }
                            }
                            break;
                        default:
                            Toast.makeText(mContext, "订单提交失败请重试",
                                    Toast.LENGTH_LONG).show();
                            finish();
                            break;
                    }
                }
            } catch (Exception e) {
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Intents delivered to the running activity also go through handleIntent, so a later
        // response still reaches onResp.
        api.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        System.out.println("WebCharge onDestroy");

    }

    /**
     * 接收到微信发来的支付结果
     */
    @Override
    public void onResp(BaseResp resp) {
        //errCode	int	0	执行结果，0表示成功，-1表示失败，-2表示用户取消	pay
        //0 ==取消支付 1==支付成功 -1==支付失败
        setPaymentCallbackInfo(resp.errCode);
        // errCode is passed in unchanged and mapped by setPaymentCallbackInfo: 0 becomes success,
        // -1 failure and -2 cancel.
        System.out.println("WebCharge BroadcastReceiver" + resp.errCode);
        Finish(); //关闭自己
    }

    //接收返回数据
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Reads the code that WXPayEntryActivity put in "code"; a missing extra defaults to -2 and
        // is reported as a cancelled payment.
        @Override
        public void onReceive(Context context, Intent intent) {
            //resp	BaseResp			获得支付结果，如果成功即可去商户后台查询交易结果
            setPaymentCallbackInfo(intent.getIntExtra("code", -2));

            System.out.println("WebCharge BroadcastReceiver"
                    + intent.getIntExtra("code", -2));

            Finish(); //关闭自己

        }
    };

    /**
     * 处理返回
     */
    protected void Finish() {
        if (mPaymentCallbackInfo != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("return", mPaymentCallbackInfo);
            intent.putExtras(bundle);
            // The result code is 1, not RESULT_OK, and the caller finds the PaymentCallbackInfo
            // under the "return" extra.
            setResult(1, intent);
        }
        finish();
    }

    /**
     * 设置支付结果
     *
     * @param code
     */
    public void setPaymentCallbackInfo(int code) {
        //1==支付成功 -1==支付失败 0==取消支付
        if (mPaymentCallbackInfo != null) {
            // Because onCreate already set the field, each call starts from a fresh object. A code
            // other than 0, -1 or -2, such as -3, therefore leaves statusCode 0 and an empty desc,
            // shows no toast and reads as STATUS_CANCEL.
            mPaymentCallbackInfo = new PaymentCallbackInfo();
        }
        // WeChat's 0 (paid) becomes STATUS_SUCCESS, which is 1, because 0 means cancel in
        // PaymentCallbackInfo.
        if (code == 0) {
            mPaymentCallbackInfo.statusCode = PaymentCallbackInfo.STATUS_SUCCESS;
            mPaymentCallbackInfo.desc = "支付成功";
            Toast.makeText(mContext, "支付成功", Toast.LENGTH_LONG).show();
        }
        if (code == -1) {
            mPaymentCallbackInfo.statusCode = PaymentCallbackInfo.STATUS_FAILURE;
            mPaymentCallbackInfo.desc = "支付失败";
            Toast.makeText(mContext, "支付失败", Toast.LENGTH_LONG).show();
        }
        if (code == -2) {
            mPaymentCallbackInfo.statusCode = PaymentCallbackInfo.STATUS_CANCEL;
            mPaymentCallbackInfo.desc = "取消支付";
            Toast.makeText(mContext, "取消支付", Toast.LENGTH_LONG).show();
        }
    }

    //捕捉返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first press, back ends the screen through Finish so the caller still gets the
        // current result; repeats return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //表示按返回键
            if (event.getRepeatCount() == 0) { //只处理首次按下
                Finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("WebCharge onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("WebCharge onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("WebCharge onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("WebCharge onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("WebCharge onResume");
    }

    @Override
    public void onReq(BaseReq req) {

    }
}
