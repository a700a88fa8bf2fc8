/*
 * Handles the reply to the token refresh started by ApiClient.refreshToken and keeps the original
 * request's url, body map, retry flag and what codes so it can replay that request. A code 200
 * reply saves the new Token and calls ApiClient.postSigned again, which then signs with it. Code
 * 1011 clears the stored token and user and reports 1011, and any other outcome sends 505.
 */
package com.belredor.zuimei.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belredor.zuimei.bean.Token;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

// refresh-token 之后的回调
final class TokenRefreshCallback implements Callback {
    final String url;
    final Handler handler;
    final Message message;
    final Context context;
    final Map params;
    final boolean retry;
    final int successWhat;
    final int failWhat;

    TokenRefreshCallback(Message message, Handler handler, Context context, String url, boolean retry, Map params, int successWhat, int failWhat) {
        this.message = message;
        this.handler = handler;
        this.context = context;
        this.url = url;
        this.retry = retry;
        this.params = params;
        this.successWhat = successWhat;
        this.failWhat = failWhat;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // 处理失败
        e.printStackTrace();
        // 网络连接错误
        message.what = 505;
        // A network failure of the refresh itself reports 505 to the caller's handler, and the
        // original request is not repeated.
        handler.sendMessage(message);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // 回调函数中对响应处理
        try {
            String responseDataStr = response.body().string();
            JSONObject main = JSON.parseObject(responseDataStr);
            int code = main.getIntValue("code");
            // Reply codes other than 200 and 1011 leave message.what at the 505 set by
            // refreshToken and fall to the default branch below.
            switch (code) {
                case 200: // 成功
                    message.what = 1012;
                    // 反序列化 Token
                    Token token = main.getObject("data", Token.class);
                    Prefs.setToken(context, token);

                    JSON.toJSONString(token);
                    break;
                case 1011: // 失败
                    message.what = 1011;
                    message.obj = main.getString("msg");
                    break;
            }
        } catch (Exception e) {
            // 可以检测网络错误
            e.printStackTrace();
            String errMsg = e.getMessage();
        } finally {
            // Because the decision is made in finally, a parse error, which leaves 505, still
            // reaches the caller.
            switch (message.what) {
                case 1011:
                    Prefs.clearToken(context);
                    Prefs.clearUser(context);
                    handler.sendMessage(message);
                    break;
                case 1012:
                    // The refresh message is not sent on success. The caller's answer comes from
                    // the repeated postSigned, which refreshes again if the server once more
                    // answers 1003 or 1010.
                    ApiClient.postSigned(context, handler, url, retry, params, successWhat, failWhat);
                    break;
                default: // 505: the refresh reply could not be read
                    handler.sendMessage(message);
                    break;
            }
        }
    }
}
