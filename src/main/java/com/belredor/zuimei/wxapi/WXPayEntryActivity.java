/*
 * Receives WeChat's reply intents, hands each one to the SDK with this activity as handler, and
 * for a pay response posts a PayResult to the default EventBus and then finishes. onCreate creates
 * the api and handles the starting intent. onNewIntent reuses that api for later intents, so it
 * relies on onCreate having run first. Requests and non-pay responses are ignored, and in those
 * cases the activity stays open.
 */
package com.belredor.zuimei.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调页: 微信打开本页交回支付结果, 通过EventBus发送PayResult后关闭
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate with WXLoginUtil.APP_ID and reused by onNewIntent.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXLoginUtil.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so any later getIntent call sees this newest reply rather
        // than the one that started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only errCode 0 counts as success; every other code, including a user cancel, becomes
            // status -1.
            if (resp.errCode == 0) {
                EventBus.getDefault().post(new PayResult("wxpay", 1, "支付成功"));
            } else {
                EventBus.getDefault().post(new PayResult("wxpay", -1, "支付失败"));
            }
            // Finishes only after a pay response, whether it succeeded or failed.
            finish();
        }
    }
}
