package com.belredor.zuimei.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXLoginUtil {
    /**
     * 微信开放平台的应用id. The app configures none anywhere; put the registered id here.
     */
    static final String APP_ID = "wx0000000000000000";

    /**
     * 请求微信授权登录
     */
    public static void login(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }
}
