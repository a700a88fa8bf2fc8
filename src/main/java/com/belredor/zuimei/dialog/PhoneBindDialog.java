/*
 * Binds a phone number to the current account in two steps: a request for a check code, then a
 * bind request that carries the phone and the typed code. Clicks start requests through
 * ApiClient.postSigned, and each result comes back as a message on the main-thread handler, keyed
 * by the success or failure code passed with that request. A successful send starts the countdown
 * task on a single-thread executor. The codeSending flag then blocks further code requests until
 * the countdown-finished message clears it.
 */
package com.belredor.zuimei.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.User;
import com.belredor.zuimei.task.ProgressTicker;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppState;
import com.belredor.zuimei.storage.Prefs;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PhoneBindDialog extends Dialog implements View.OnClickListener {
    private String tag = "APP_PhoneBindDialog";
    private Context context;
    ProgressTicker countdownTask;
    Executor executor;

    private TextView sendCodeButton;
    private TextView cancelButton;
    private TextView okButton;
    private EditText phoneEdit;
    private EditText codeEdit;

    /**
     * True from a successful code send (211) until the countdown-finished message (7001); while it
     * is true, taps on the send button do nothing once the phone check passes.
     */
    boolean codeSending;

    /**
     * Bound to the main looper, so toasts, dismiss and button-text updates run on the UI thread
     * whichever thread posts the message. The what values are the codes passed to postSigned, plus
     * 505 and the countdown messages 7000 and 7001.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 212: // bind succeeded
                    Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                    // msg.obj is read as the JSON text of the user; it is saved through Prefs, and
                    // a "refresh" string event is posted on the default EventBus for its
                    // subscribers.
                    User user = JSON.parseObject((String)msg.obj, User.class);
                    Prefs.setUser(context, user);
                    EventBus.getDefault().post("refresh");
                    break;
                case 512: // server returned an error message
                    String msgstr = (String) msg.obj;
                    Toast.makeText(context, msgstr, Toast.LENGTH_SHORT).show();
                    break;
                case 505: // network failure
                    Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 7000: // countdown tick
                    int seconds = msg.arg1;
                    // arg1 carries the seconds left, so arg1 = 42 shows 42 followed by the resend
                    // suffix.
                    sendCodeButton.setText(seconds+"秒后重发");
                    break;
                case 7001: // countdown finished
                    codeSending = false;
                    // Clearing both the running flag and codeSending lets the next tap send again,
                    // and the label goes back to its idle text.
                    countdownTask.setRunning(false);
                    sendCodeButton.setText("获取验证码");
                    break;
                case 211: // check code sent, start countdown
                    // The running flag is set before the task goes to the executor; that executor
                    // has one thread, so ticks run off the UI thread and come back here as
                    // messages.
                    countdownTask.setRunning(true);
                    executor.execute(countdownTask);
                    codeSending = true;
                    break;
                case 511: // check code request rejected
                    // Unlike 512, this ignores msg.obj and always shows the fixed already-bound
                    // text.
                    Toast.makeText(context, "该手机号已被绑定", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };
    public PhoneBindDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onClick(@NonNull View v) {
        // Both fields are read on every click, cancel included, so onCreate must have run before
        // any click arrives.
        String phoneText = phoneEdit.getText().toString();
        String codeText = codeEdit.getText().toString();

        switch (v.getId()) {
            case R.id.btn_txt_checkcode:
                //GET CHECK CODE
                if(!PhotoImageUtils.isPhoneNumber(phoneText))
                {
                    Toast.makeText(context, "手机号码错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The phone is checked even while a countdown runs; only after that check does
                // codeSending suppress a second request.
                if(!codeSending) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("phone", phoneText);
                    // Success posts 211 and failure 511 to the handler; the bind request below
                    // uses 212 and 512 instead, which keeps the two flows apart in the shared
                    // handler.
                    ApiClient.postSigned(context, handler, AppState.server + "/sdk/api/phone/bindcode",
                            true, params, 211, 511);
                }
                break;

            case R.id.btn_txt_cancel:
                dismiss();
                break;

            case R.id.btn_txt_ok:
                if(!PhotoImageUtils.isPhoneNumber(phoneText))
                {
                    Toast.makeText(context, "手机号码错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only emptiness is checked here; a wrong code is left to the server, whose
                // message arrives as 512.
                if(TextUtils.isEmpty(codeText))
                {
                    Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("phone", phoneText);
                params.put("code", codeText);
                // Sent as the same fixed value with every bind request.
                params.put("scoreValue", 300);
                ApiClient.postSigned(context, handler, AppState.server + "/idphoto/api/user/bindphone",
                        false, params, 212, 512);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_phonebind);
        LinearLayout phoneLoginBar = findViewById(R.id.phone_login_bar);
        sendCodeButton = findViewById(R.id.btn_txt_checkcode);
        cancelButton = findViewById(R.id.btn_txt_cancel);
        okButton = findViewById(R.id.btn_txt_ok);

        phoneEdit = findViewById(R.id.et_phone_value);
        codeEdit = findViewById(R.id.et_checkcode_value);

        sendCodeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Created once per dialog instance, because onCreate runs only on the first show, so the
        // executor and ticker are reused by later shows.
        executor = Executors.newSingleThreadExecutor();
        codeSending = false;
        countdownTask = new ProgressTicker(context, handler);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
