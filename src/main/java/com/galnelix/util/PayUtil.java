/*
 * Parses the server's payment JSON: getParameters turns a whole order into a JSONObject, and
 * getReqEntity copies the seven fields of a prepay object into a PayReq.
 */
package com.galnelix.util;

import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 支付参数解析
 */
public class PayUtil {
    public static final String APPID = "YOUR_WECHAT_APP_ID";

    /**
     * 解析服务器返回的订单
     *
     * @param order {"statusCode":1,"desc":"...","prepay":...}
     */
    public static JSONObject getParameters(String order) throws JSONException {
        return new JSONObject(order);
    }

    /**
     * 由微信预支付参数生成支付请求
     *
     * @param prepay appid, partnerid, prepayid, package, noncestr, timestamp, sign
     */
    public static PayReq getReqEntity(String prepay) throws JSONException {
        JSONObject jo = new JSONObject(prepay);
        PayReq req = new PayReq();
        // getString throws JSONException on any absent key, so one missing field means no PayReq
        // is returned; extra keys in the prepay are ignored.
        req.appId = jo.getString("appid");
        req.partnerId = jo.getString("partnerid");
        req.prepayId = jo.getString("prepayid");
        req.packageValue = jo.getString("package");
        req.nonceStr = jo.getString("noncestr");
        req.timeStamp = jo.getString("timestamp");
        req.sign = jo.getString("sign");
        return req;
    }
}
