/*
 * Logs the user in, offering either WeChat login or a phone-and-check-code login in the same
 * dialog. Two layout bars share the window: onStart shows the choice bar each time the dialog
 * starts, and the phone button swaps in the phone bar. On the phone path, a check-code request
 * answered with 211 starts the countdown task on a single-thread executor and sets codeSending. A
 * login request answered with 212 stores the returned user and token through Prefs. All network
 * replies and countdown ticks arrive as messages on the main-thread handler.
 */
package com.belredor.zuimei.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.Token;
import com.belredor.zuimei.bean.User;
import com.belredor.zuimei.task.ProgressTicker;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppState;
import com.belredor.zuimei.storage.Prefs;
import com.belredor.zuimei.wxapi.WXLoginUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PhoneLoginDialog extends Dialog implements View.OnClickListener  {
    String tag = "APP_PhoneLoginDialog";
    Context context;
    ProgressTicker countdownTask;
    Executor executor;

    private CardView phoneLoginButton;
    private CardView wxLoginButton;
    private AppCompatTextView policyText;
    private TextView checkCodeButton;
    private TextView cancelButton;
    private TextView okButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private LinearLayout mainLoginBar;
    private LinearLayout phoneLoginBar;

    /**
     * Set when a code send succeeds (211) and cleared by the countdown-finished message (7001); it
     * blocks repeated code requests in between.
     */
    boolean codeSending;

    /**
     * Runs on the main looper, so UI work is done here whichever thread sends the message. The
     * what values come from the codes given to postSigned and from the countdown messages.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 212: // login succeeded
                    // The reply text must be a JSON object with user and token members; each is
                    // bound to its bean and saved before the dialog closes.
                    JSONObject obj = JSON.parseObject((String)msg.obj);
                    User user = obj.getObject("user", User.class);
                    Prefs.setUser(context, user);

                    Token token = obj.getObject("token", Token.class);
                    Prefs.setToken(context, token);

                    Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                    break;
                // Both failure codes show the server text from msg.obj, so a rejected code send
                // and a failed login look the same to the user.
                case 511: // check code request rejected
                case 512: // server returned an error message
                    String msgstr = (String) msg.obj;
                    Toast.makeText(context, msgstr, Toast.LENGTH_SHORT).show();
                    break;
                case 505: // network failure
                    Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 7000: // countdown tick
                    int seconds = msg.arg1;
                    // arg1 holds the seconds left, so 30 shows as 30 followed by the resend
                    // suffix.
                    checkCodeButton.setText(seconds+"秒后重发");
                    break;
                case 7001: // countdown finished
                    codeSending = false;
                    // Clearing both flags lets the next tap on the code button send a new request.
                    countdownTask.setRunning(false);
                    checkCodeButton.setText("获取验证码");
                    break;
                case 211: // check code sent, start countdown
                    // Running is set before execute; the task runs on the executor's only thread,
                    // so the countdown proceeds while the UI stays responsive.
                    countdownTask.setRunning(true);
                    executor.execute(countdownTask);
                    codeSending = true;
                    break;
            }

        }
    };


    public PhoneLoginDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(@NonNull View v) {
        // Read before the switch for every button, including WeChat and cancel.
        String phoneText = phoneEdit.getText().toString();
        String codeText = codeEdit.getText().toString();
        switch(v.getId())
        {
            case R.id.btn_login_wx:
                // Hands off to WXLoginUtil and closes at once; the outcome of that login is not
                // reported through this dialog's handler.
                WXLoginUtil.login(context);
                dismiss();
                break;
            case R.id.btn_login_phone:
                // Swaps panels in place; onStart swaps them back, so a reopened dialog starts on
                // the choice panel.
                mainLoginBar.setVisibility(View.GONE);
                phoneLoginBar.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_txt_checkcode:
                //GET CHECK CODE
                if(!PhotoImageUtils.isPhoneNumber(phoneText))
                {
                    Toast.makeText(context, "手机号码错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!codeSending)
                {
                    // For this one number no code is requested. A login request goes out at once
                    // with whatever is in the code field, even an empty one, and the break leaves
                    // the switch before the code request below.
                    if(phoneText.equals("13800000000")) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("phone", phoneText);
                        params.put("code", codeText);
                        params.put("type", 2);
                        ApiClient.postSigned(context, handler, AppState.server + "/sdk/api/login",
                                false, params,  212, 512);
                        break;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("phone", phoneText);
                    // 211 on success starts the countdown; 511 shows the server's message.
                    ApiClient.postSigned(context, handler, AppState.server + "/sdk/api/phone/checkcode",
                            false, params, 211, 511);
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
                // Only an empty code is caught here; checking the code itself is left to the
                // server.
                if(TextUtils.isEmpty(codeText))
                {
                    Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("phone", phoneText);
                params.put("code", codeText);
                // The same type value 2 is sent on both login paths.
                params.put("type", 2);
                ApiClient.postSigned(context, handler, AppState.server + "/sdk/api/login",
                        false,params, 212, 512);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);

        mainLoginBar = findViewById(R.id.main_login_bar);
        phoneLoginBar = findViewById(R.id.phone_login_bar);
        phoneLoginButton = findViewById(R.id.btn_login_phone);
        wxLoginButton = findViewById(R.id.btn_login_wx);
        policyText = findViewById(R.id.txt_policy);

        // agreement span
        SpannableStringBuilder spanText = new SpannableStringBuilder();
        spanText.append("注册即代表同意《服务协议》和《隐私政策》");
        AgreementSpan as = new AgreementSpan(PhoneLoginDialog.this);
        PrivacyPolicySpan ps = new PrivacyPolicySpan(PhoneLoginDialog.this);
        // Offsets index the appended text. Characters 7 up to 13 are the six characters of the
        // first bracketed title, brackets included, and 14 up to 20 are the second title, ending
        // at the text length of 20. Changing the wording means recounting both ranges.
        spanText.setSpan(as, 7, 13, spanText.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(ps, 14, 20, spanText.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan
        // objects.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setText(spanText, TextView.BufferType.SPANNABLE);

        checkCodeButton = findViewById(R.id.btn_txt_checkcode);
        cancelButton = findViewById(R.id.btn_txt_cancel);
        okButton = findViewById(R.id.btn_txt_ok);

        phoneEdit = findViewById(R.id.et_phone_value);
        codeEdit = findViewById(R.id.et_checkcode_value);

        phoneLoginButton.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
        checkCodeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // One executor and one ticker per dialog instance, since onCreate runs only on the first
        // show.
        executor = Executors.newSingleThreadExecutor();
        codeSending = false;
        countdownTask = new ProgressTicker(context, handler);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Resets to the choice panel each time the dialog becomes visible, undoing the swap made
        // by the phone button.
        mainLoginBar.setVisibility(View.VISIBLE);
        phoneLoginBar.setVisibility(View.GONE);
    }
}
