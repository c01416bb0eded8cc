// Stand-in of the WeChat SDK's BaseReq (WeChat is a payment service, not rebuilt here).
package com.tencent.mm.sdk.modelbase;

/**
 * Concrete with only openId, unlike the SDK's abstract BaseReq.
 */
public class BaseReq {
    public String openId;
}
