/*
 * Turns a server-issued WeChatPayBean into a WeChat PayReq and sends it through an IWXAPI created
 * with the bean's own app id.
 */
package com.belredor.zuimei.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayUtil {

    /**
     * 调起微信支付
     *
     * @return 支付请求是否已交给微信 (未安装微信时为false)
     */
    public static boolean pay(Context context, WeChatPayBean bean) {
        // Created on every call with the bean's app id rather than WXLoginUtil.APP_ID, so payment
        // uses whichever id the server returned.
        IWXAPI api = WXAPIFactory.createWXAPI(context, bean.getAppId());
        PayReq req = new PayReq();
        req.appId = bean.getAppId();
        req.partnerId = bean.getPartnerId();
        req.prepayId = bean.getPrepayId();
        req.packageValue = bean.getPackageValue();
        req.nonceStr = bean.getNonceStr();
        req.timeStamp = bean.getTimeStamp();
        req.sign = bean.getSign();
        // Returns sendReq's result unchanged. CartTest shows that with no WeChat app installed the
        // SDK logs "sendReq failed" and refuses the request.
        return api.sendReq(req);
    }
}
