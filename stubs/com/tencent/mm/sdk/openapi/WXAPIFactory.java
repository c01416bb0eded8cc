// Stand-in of the WeChat SDK's WXAPIFactory (WeChat is a payment service, not rebuilt here).
// Its WeChat never pays: every request is answered "cancelled" (errCode -2) in the app's
// wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    /** Intent extras that carry WeChat's answer or request. */
    public static final String EXTRA_ERR_CODE = "wxapi_err_code";
    public static final String EXTRA_OPEN_ID = "wxapi_open_id";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, whereas the SDK uses it to verify the WeChat app's
     * signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Succeeds for any non-empty id without contacting WeChat, unlike the SDK's
                // registration with the installed app.
                return !TextUtils.isEmpty(id);
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent answer = new Intent();
                answer.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                answer.putExtra(EXTRA_ERR_CODE, -2);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent.hasExtra(EXTRA_ERR_CODE)) {
                    BaseResp resp = new BaseResp();
                    resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
                    handler.onResp(resp);
                    return true;
                }
                if (intent.hasExtra(EXTRA_OPEN_ID)) {
                    BaseReq req = new BaseReq();
                    req.openId = intent.getStringExtra(EXTRA_OPEN_ID);
                    handler.onReq(req);
                    return true;
                }
                return false;
            }
        };
    }
}
