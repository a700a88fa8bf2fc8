/*
 * Uploads a photo file to the CDN under a key built from its user id, photo id and extension. It
 * then stores the download URL in the local database and tells the caller's handler successWhat or
 * failWhat. The upload needs a CDN token kept in Prefs. When none is stored, or the CDN answers
 * 401, uploadPhoto asks the server for one through ApiClient.postSigned, passing a handler from
 * cdnTokenHandler; that handler saves the token and calls uploadPhoto again with the same
 * arguments.
 */
package com.belredor.zuimei.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belredor.zuimei.bean.PhotoData;

import com.alibaba.fastjson.JSON;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流程：
 * 1，获取cdnToken（本地没有时）
 * 2，上传数据到cdn
 * 3, 将cdn download地址保存到本地
 */
public class PhotoUploader {

    public static void uploadPhoto(Context context, Handler handler, PhotoData photo, int successWhat, int failWhat) {

        final Message msg = handler.obtainMessage();   //消息(一个Message对象)
        msg.what = 505;
        String filePath = photo.getPath();
        // check cdnToken

        String cdnToken = Prefs.getCdnToken(context);
        if (cdnToken == null) {
            HashMap<String, Object> requestParams = new HashMap<>();
            // Nothing is uploaded and nothing is sent to the caller on this branch. The what codes
            // 200 and 500 are the values cdnTokenHandler switches on, and postSigned still fills
            // the empty map with device fields.
            ApiClient.postSigned(context, cdnTokenHandler(context, handler, photo, successWhat, failWhat), AppState.server + "/sdk/api/cdntoken", true, requestParams, 200, 500);
        } else {
            // 上传图片
            File file = new File(filePath);
            new Date().getTime();
            // For user id 7, photo id 42 and extension "jpg" the key is "7_42.jpg". The same key
            // names the file on the CDN and forms the saved URL.
            String key = photo.getUserId() + "_" + photo.getId() + "." + photo.getExt();
            final long start = System.currentTimeMillis();
            Configuration.Builder confBuilder = new Configuration.Builder();
            confBuilder.connectTimeout(90);

            // HTTPS is used only if the server address begins with "https:", matching the scheme
            // of AppState.server.
            confBuilder.useHttps(AppState.server.startsWith("https:"));
            confBuilder.retryMax(3);
            confBuilder.responseTimeout(90);
            // The upload host is the authority part (host and port) of AppState.server, so uploads
            // go to the same host as the API.
            confBuilder.zone(new FixedZone(new String[]{URI.create(AppState.server).getAuthority()}));//设置空间对应的域名
            Configuration config = confBuilder.build();
            UploadManager uploadManager = new UploadManager(config);

            // The progress callback is empty, so no progress reaches the caller.
            UploadOptions options = new UploadOptions(null, null, true, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {

                }
            }, null);
            uploadManager.put(file, key, cdnToken, new UpCompletionHandler() {
                @Override
                public void complete(String key0, ResponseInfo info, JSONObject response) {
                    long end = System.currentTimeMillis();
                    if (info.isOK()) { // 上传完成
                        try {
                            String tempStr = response.toString();
                            String infoStr = info.toString();

                            // A reply without key or hash throws JSONException, which turns the
                            // result into failWhat even though the file was stored.
                            String responseKey = response.getString("key");
                            String hash = response.getString("hash");
                            // The URL is built from the local key, not from the key returned in
                            // the response.
                            String url = AppState.server + "/cdn/" + key;
                            AppDatabase.getInstance().updatePhotoUrl(photo.getId(), url);
                            msg.what = successWhat;
                        } catch (JSONException e) {
                            if (response != null) {
                                response.toString();
                            }
                            e.printStackTrace();
                            String eMsg = e.getMessage();
                            msg.what = failWhat;
                        } finally {
                            // The message is sent in finally, so the caller hears about both a
                            // recorded upload and a malformed reply.
                            handler.sendMessage(msg); // 发送消息 通知ui线程
                        }
                    } else { // 上传异常
                        String errInfo = info.toString();
                        // 401: the cdn token was refused; get a new one and upload again
                        if (response != null && info.statusCode == 401) {
                            msg.what = 5151;
                            ApiClient.postSigned(context, cdnTokenHandler(context, handler, photo, successWhat, failWhat), AppState.server + "/sdk/api/cdntoken", true, new HashMap<String, Object>(), 200, 500);
                        } else {
                            msg.what = failWhat;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }, options);


        }
    }

    // One handler for each upload, so that uploads waiting for a token at the same time each keep
    // their own photo and caller.
    static Handler cdnTokenHandler(Context context, Handler handler, PhotoData photo, int successWhat, int failWhat) {
        // The handler is bound to the main looper, so the token is saved and uploadPhoto restarted
        // on the UI thread, although postSigned sends from an OkHttp thread.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String data;
                switch (msg.what) {
                    case 200: // 成功
                        // obj is the data text from postSigned. Its cdnToken field is stored
                        // before uploadPhoto runs again, so the second pass takes the upload
                        // branch.
                        data = (String) msg.obj;
                        String cdnToken = JSON.parseObject(data).getString("cdnToken");
                        Prefs.setCdnToken(context, cdnToken);
                        uploadPhoto(context, handler, photo, successWhat, failWhat);
                        break;
                    case 505: // 失败
                        // Only 505 is passed on, as a fresh message to the caller's handler. Any
                        // other what value, such as 500 or 502, ends here with no message to the
                        // caller.
                        Message msg2 = handler.obtainMessage();
                        msg2.what = 505;
                        handler.sendMessage(msg2); // 发送消息 通知ui线程
                        break;
                }
            }
        };
    }
}
