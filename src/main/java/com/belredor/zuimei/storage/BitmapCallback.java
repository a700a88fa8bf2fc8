/*
 * Handles an OkHttp reply whose JSON body carries a base64-encoded image and passes the outcome to
 * a Handler in a prepared Message. OkHttp runs these callbacks off the main thread, so results
 * reach the UI only through the handler's looper. what becomes 505 on a network failure, 1505 with
 * the decoded Bitmap when code is 200, and 15051 with the server's msg text otherwise.
 */
package com.belredor.zuimei.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

final class BitmapCallback implements Callback {
    final Message message;
    final Handler handler;
    BitmapCallback(Message message, Handler handler){
        this.message = message;
        this.handler = handler;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        message.what = 505;
        handler.sendMessage(message);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            Response resp = response;
            JSONObject jsonResp = JSON.parseObject(resp.body().string());
            if (jsonResp.getIntValue("code") == 200) {
                message.what = 1505;
                String base64 = jsonResp.getString("data");
                // Malformed base64 makes decode throw, skipping to the catch; decodeByteArray
                // returns null for bytes it cannot decode, so obj may be null even under 1505.
                byte[] decode = Base64.decode(base64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                message.obj = bitmap;
            } else {
                message.what = 15051;
                message.obj = jsonResp.getString("msg");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Both branches send, so a message always goes out; if parsing threw before what was
            // set, it carries whatever what the caller put in.
            if (message.what == 1505) {
                handler.sendMessage(message);
            }else{
                handler.sendMessage(message);
            }
        }
    }
}
