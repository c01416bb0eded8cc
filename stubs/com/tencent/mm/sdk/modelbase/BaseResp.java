// Stand-in of the WeChat SDK's BaseResp (WeChat is a payment service, not rebuilt here).
package com.tencent.mm.sdk.modelbase;

/**
 * Only errCode here; the SDK's abstract BaseResp also carries errStr.
 */
public class BaseResp {
    public int errCode;
}
