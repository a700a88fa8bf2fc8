/*
 * Sends JSON POST requests to the app server on OkHttp's background threads and reports each
 * outcome to the caller as a Message on the caller's Handler, with the Message what value carrying
 * the result. postSigned adds device and app fields and signing headers built from the stored
 * token. When the server answers code 1003 or 1010, postSigned calls refreshToken instead of
 * replying, and TokenRefreshCallback stores the new token and calls postSigned again with the same
 * arguments. The caller's handler ends up with successWhat (obj is the data text), failWhat, 502,
 * 505 or 1011. uploadBitmap sends a Base64 JPEG to a separate endpoint without signing headers.
 */
package com.belredor.zuimei.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.belredor.zuimei.bean.HeaderParams;
import com.belredor.zuimei.bean.Token;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 所有API请求都是经过签名的 流程： 执行请求，如果服务器返回token过期，执行刷新token的请求，
 * 刷新token之后，再执行原请求{@link #postSigned}
 */
public class ApiClient {
    /**
     * Posts the stored userId and refreshToken to the refresh endpoint. The original url, retry
     * flag, body map and what codes are only handed on to TokenRefreshCallback so it can repeat
     * the request once a new token is saved. When reached from postSigned, this runs on the OkHttp
     * callback thread.
     */
    static void refreshToken(Context context, Handler handler, String url, boolean retry, Map bodyParams, int successWhat, int failWhat) {

        // The message starts as 505, the network-error code, so any failure before
        // TokenRefreshCallback sets another value reports 505.
        Message msg = handler.obtainMessage();
        msg.what = 505;
        Token token = Prefs.getToken(context);
        // With no stored token there is nothing to refresh, so the caller gets 1011 at once and no
        // request is made.
        if (token == null) {
            msg.what = 1011;
            msg.obj = "token失效";
            handler.sendMessage(msg);
            return;
        }

        final String apiUrl = url;
        HashMap<String, Object> params = new HashMap<>();
        //执行refresh-token请求
        params.put("userId", token.getUserId());
        params.put("refreshToken", token.getRefreshToken());

        OkHttpClient okHttpClient = new OkHttpClient();

        OkHttpClient.Builder builder = new OkHttpClient.Builder(okHttpClient);
        // Automatic retries are off, so a dropped connection goes straight to onFailure instead of
        // being sent again by OkHttp.
        builder.retryOnConnectionFailure(false);
        okHttpClient = builder.build();

        MediaType mediaType = MediaType.Companion.get("application/json");
        RequestBody body = RequestBody.create(JSON.toJSONString(params), mediaType);
        Request request;
        Request.Builder requestBuilder = new Request.Builder();
        // Unlike postSigned, no nonce, sign or token headers are added; the refresh token in the
        // body is all that goes with the request.
        requestBuilder.url(AppState.server + "/sdk/api/oauth2/refreshToken");
        requestBuilder.method("POST", body);
        requestBuilder.addHeader("User-Agent", "elseplussdk");
        request = requestBuilder.build();

        JSON.toJSONString(params);
        Call call = okHttpClient.newCall(request);
        // TokenRefreshCallback fills in and sends this same message, or on a successful refresh
        // calls postSigned with the original arguments instead.
        Callback callback = new TokenRefreshCallback(msg, handler, context, apiUrl, retry, bodyParams, successWhat, failWhat);
        call.enqueue(callback);
    }

    /**
     * 发送签名的POST请求，结果通过handler返回；服务器返回token过期时先刷新token，再重新执行请求
     * @param context Context
     * @param handler Handler
     * @param url api
     * @param retry boolean
     * @param bodyParams
     */
    public static void postSigned(Context context, Handler handler, String url, boolean retry, Map bodyParams, int successWhat, int failWhat) {
        RequestBody body;

        // These five fields are written into the caller's map, so the map must be mutable. When
        // the request is repeated after a refresh, the same map gets the same keys again and put
        // simply replaces them.
        bodyParams.put("deviceId", AppState.deviceId);
        bodyParams.put("packageName", AppState.packageName);
        bodyParams.put("channelName", AppState.channelName);
        bodyParams.put("versionCode", AppState.versionCode);
        bodyParams.put("versionName", AppState.versionName);

        // 505 is the preset outcome; the caller receives it if onResponse throws before any other
        // code is set.
        final Message msg = handler.obtainMessage();
        msg.what = 505;

        OkHttpClient okHttpClient = new OkHttpClient();

        OkHttpClient.Builder builder = new OkHttpClient.Builder(okHttpClient);
        builder.retryOnConnectionFailure(false);
        okHttpClient = builder.build();

        MediaType mediaType = MediaType.Companion.get("application/json");
        body = RequestBody.create(JSON.toJSONString(bodyParams), mediaType);

        Token t = Prefs.getToken(context);
        // Without a stored token the headers carry userId -1 and token "N/A", so the request still
        // goes out instead of failing locally.
        HeaderParams hps = new HeaderParams(-1L, "N/A");
        if (t != null) {
            hps = new HeaderParams(t.getUserId(), t.getAccessToken());
        }

        // 生成request
        Request request;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", body);
        requestBuilder.addHeader("User-Agent", "elseplussdk");
        requestBuilder.addHeader("nonce", hps.getNonce());
        requestBuilder.addHeader("timestamp", String.valueOf(hps.getTimestamp()));
        requestBuilder.addHeader("token", hps.getToken());
        requestBuilder.addHeader("sign", hps.getSign());
        requestBuilder.addHeader("userId", String.valueOf(hps.getUserId()));

        request = requestBuilder.build();
        mediaType.toString();
        JSON.toJSONString(hps);
        JSON.toJSONString(bodyParams);
        Call call = okHttpClient.newCall(request);

        // 回调函数
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellation all arrive here and are reported as
                // 505.
                e.printStackTrace();
                // 网络连接错误
                msg.what = 505;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // 回调函数中对响应进行处理
                try {

                    String contentType = response.header("Content-Type", null);
                    response.request().toString();
                    // string() reads the whole body and closes it, so the body is read once here
                    // before any branch uses it.
                    String responseDataStr = response.body().string();

                    // 502的消息统一在finally中发送
                    if (!response.isSuccessful() && response.code() == 502) {
                        msg.what = 502;
                    } else if (contentType != null && contentType.startsWith("text/html")) {
                        msg.what = 502;
                    } else {
                        // For example, a reply {"code":200,"data":{"id":1}} yields successWhat
                        // with obj set to the data field as text. A reply {"code":1003,"msg":"x"}
                        // yields 1010, which the finally block turns into a token refresh instead
                        // of a message.
                        JSONObject main = JSON.parseObject(responseDataStr);
                        int code = main.getIntValue("code");

                        // Only the JSON code decides the result here, not the HTTP status. Any
                        // code other than 200, 1003 and 1010 maps to failWhat with the server's
                        // msg text.
                        switch (code) {
                            case 200:
                                String data = main.getString("data");
                                msg.what = successWhat;
                                msg.obj = data;
                                break;
                            case 1003:
                                msg.what = 1010;
                                msg.obj = main.getString("msg");
                                break;
                            case 1010:
                                msg.what = 1010;
                                msg.obj = main.getString("msg");
                                break;
                            default:
                                msg.what = failWhat;
                                msg.obj = main.getString("msg");
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errMsg = e.getMessage();
                } finally {
                    // On 1010 the message is not sent here; the caller's outcome comes later from
                    // refreshToken or TokenRefreshCallback. Every other value, including 502 and
                    // 505, is sent now.
                    if (msg.what == 1010) {
                        refreshToken(context, handler, url, retry, bodyParams, successWhat, failWhat);
                    } else {
                        handler.sendMessage(msg); // 发送消息 通知ui线程
                    }
                }
            }
        };

        call.enqueue(callback);
    }

    // 上传图片
    public static void uploadBitmap(Handler handler, final Bitmap bitmap) {
        // imgBase64 stays null if bitmap is null or compressing fails, and the request is still
        // sent. fastjson's default serialisation then leaves img out of the body.
        String imgBase64 = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                // The bitmap is written as JPEG at quality 100, then read back from the stream as
                // bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                final byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into long output, so the img string spans
                // several lines.
                imgBase64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing a ByteArrayOutputStream has no effect, so repeating flush and close
                // after the try block changes nothing.
                try {
                    if (baos != null) {
                        baos.flush();
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // This endpoint is posted without signing headers and with a different User-Agent from the
        // other two requests.
        final String serverUrlStr = AppState.server + "/api";

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("type", 1);
        requestParams.put("img", imgBase64);
        final Message msg = handler.obtainMessage();
        msg.what = 505;

        OkHttpClient okHttpClient = new OkHttpClient();

        OkHttpClient.Builder builder = new OkHttpClient.Builder(okHttpClient);
        builder.retryOnConnectionFailure(false);
        // Each timeout is 30 seconds, three times OkHttp's 10-second default, leaving time for a
        // body that holds a whole encoded image.
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        okHttpClient = builder.build();

        MediaType mediaType = MediaType.Companion.get("application/json");
        RequestBody body = RequestBody.create(JSON.toJSONString(requestParams), mediaType);
        Request request;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(serverUrlStr);
        requestBuilder.method("POST", body);
        requestBuilder.addHeader("User-Agent", "ua");
        request = requestBuilder.build();

        Call call = okHttpClient.newCall(request);
        // The message is preset to 505 and handed to BitmapCallback together with the handler.
        Callback callback = new BitmapCallback(msg, handler);
        call.enqueue(callback);
    }



}
