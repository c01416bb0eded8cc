/*
 * Invisible activity that receives WeChat payment responses. onCreate and onNewIntent pass each
 * incoming intent to handleIntent, which calls onReq or onResp. onResp broadcasts the response's
 * errCode under "code" to this app only and then closes, leaving WeChatCharge's receiver to turn
 * it into a PaymentCallbackInfo. onReq only logs and closes.
 */
package com.galnelix.sdk5ksy.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galnelix.sdk.PaymentCallbackInfo;

/**
 * Description:微信sdk支付
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * WeChatCharge registers its receiver for exactly this action string, so changing it here
     * changes what that receiver listens for.
     */
    public static final String action = "jason.broadcast.action";
    private Context mContext;
    private PaymentCallbackInfo mPaymentCallbackInfo = null;
    private IWXAPI api = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        System.out.println("WXPayEntryActivity onCreate");
        LinearLayout mainlayouts = new LinearLayout(this);
        mainlayouts.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mainlayouts.setOrientation(LinearLayout.VERTICAL);
        mainlayouts.setVisibility(View.GONE);
        setContentView(mainlayouts);
        api = WXAPIFactory.createWXAPI(WXPayEntryActivity.this, "YOUR_WXPAY_ENTRY_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Intents delivered to the running activity also go through handleIntent, so their
        // responses are still relayed.
        api.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("WXPayEntryActivity onDestroy");
    }

    //处理返回
    protected void Finish() {
        //返回普通信息
        if (mPaymentCallbackInfo != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("return", mPaymentCallbackInfo);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }
        WXPayEntryActivity.this.finish();
    }

    //捕捉返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //表示按返回键
            if (event.getRepeatCount() == 0) { //只处理首次按下
                // Only the first press of back closes through Finish; held-key repeats fall
                // through and return false.
                Finish();
                return true;
            }
        }
        return false;

    }

    @Override
    public void onReq(BaseReq req) {
        System.out.println("支付结果：" + req.openId);
        WXPayEntryActivity.this.finish();

    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(action);
        // Restricting the broadcast to this package lets WeChatCharge's not-exported receiver
        // accept it, and other apps never see it.
        intent.setPackage(getPackageName());
        intent.putExtra("code", resp.errCode);
        sendBroadcast(intent);
        // The activity finishes at once; the payment outcome travels only in the broadcast.
        WXPayEntryActivity.this.finish();

    }

}
