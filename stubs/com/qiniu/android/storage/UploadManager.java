package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/*
 * Stand-in for Qiniu's UploadManager (see com.qiniu.android.common.FixedZone for why): a form
 * upload of key, token and file to the zone's up host, retried on network errors up to retryMax,
 * with the result handed to the completion handler on the main thread.
 */
public class UploadManager {
    private final Configuration config;

    public UploadManager(Configuration config) {
        this.config = config;
    }

    public void put(File file, String key, String token, UpCompletionHandler completion, UploadOptions options) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", key)
                .addFormDataPart("token", token)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")))
                .build();
        Request request = new Request.Builder().url(config.zone.upHost(config.useHttps) + "/").post(body).build();
        new Thread(() -> {
            ResponseInfo info = new ResponseInfo(-1, "not sent");
            JSONObject json = null;
            for (int i = 0; i <= config.retryMax; i++) {
                try (Response response = client.newCall(request).execute()) {
                    String text = response.body().string();
                    json = text.isEmpty() ? null : new JSONObject(text);
                    info = new ResponseInfo(response.code(), response.isSuccessful() ? null : text);
                    break;
                } catch (IOException e) {
                    info = new ResponseInfo(-1, e.toString());
                } catch (Exception e) {
                    info = new ResponseInfo(-1, e.toString());
                    break;
                }
            }
            // Progress is reported only once, as 1.0, and only after a successful upload, unlike
            // Qiniu's UploadManager, which reports progress while the file is being sent.
            if (info.isOK() && options != null && options.progressHandler != null) {
                options.progressHandler.progress(key, 1.0);
            }
            ResponseInfo result = info;
            JSONObject response = json;
            new Handler(Looper.getMainLooper()).post(() -> completion.complete(key, result, response));
        }).start();
    }
}
