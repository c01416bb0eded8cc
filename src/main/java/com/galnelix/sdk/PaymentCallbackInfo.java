/*
 * Serializable result object passed back from the payment screens; Gson writes only the two
 * @Expose fields, under the names statusCode and desc, and toString prints both for logging.
 */
package com.galnelix.sdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description:返回信息基类
 */
public class PaymentCallbackInfo implements Serializable {
    /**
     * These are the values stored in statusCode; WeChat's own response codes are translated into
     * them rather than copied.
     */
    public static final int STATUS_FAILURE = -1;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_CANCEL = 0;
    @Expose
    @SerializedName("statusCode")
    public int statusCode;//0==取消支付1==支付成功-1==支付失败
    @Expose
    @SerializedName("desc")
    public String desc = "";    //返回信息

    @Override
    public String toString() {
        return "PaymentCallbackInfo [statusCode=" + statusCode + ", desc="
                + desc + "]";
    }
}
