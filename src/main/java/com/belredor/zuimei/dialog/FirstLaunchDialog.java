/*
 * Shows a consent dialog that cannot be cancelled, with a title, a three-paragraph message and two
 * buttons. Two fixed ranges in the message are tappable links that open the agreement and policy
 * pages in WebViewActivity. Callers set the button labels and callbacks through setNegativeAction
 * and setPositiveAction before the dialog is first shown, because onCreate reads those fields once
 * when it builds the views. Tapping a button only forwards to its callback; the dialog does not
 * dismiss itself, so the callbacks decide what happens next.
 */
package com.belredor.zuimei.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belredor.zuimei.R;
import com.belredor.zuimei.activitys.WebViewActivity;

public class FirstLaunchDialog extends Dialog {

    private Context context;
    private String tag = "APP_FirstLaunchDialog";

    private TextView titleView;
    private TextView messageView;
    private TextView negativeButton;
    private TextView positiveButton;

    /**
     * Null until set; when null, onCreate keeps the button text from the layout.
     */
    private String negativeText;
    private String positiveText;

    /**
     * Must be set before a tap reaches the button listeners, which call them directly.
     */
    private NegativeCallback negativeCallback;
    private PositiveCallback positiveCallback;

    public FirstLaunchDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public void setNegativeAction(String text, NegativeCallback callback) {
        this.negativeText = text;
        this.negativeCallback = callback;
    }

    public void setPositiveAction(String text, PositiveCallback callback) {
        this.positiveText = text;
        this.positiveCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_firstlaunch);

        titleView = findViewById(R.id.topTitle);
        messageView = findViewById(R.id.tv_title);
        negativeButton = findViewById(R.id.tv_negative);
        positiveButton = findViewById(R.id.tv_positive);

        titleView.setText("服务协议和隐私政策");

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // The three paragraphs are joined with newlines into one builder, so the span offsets
        // below count characters across all of them, newlines included.
        String msg = "请你务必审慎阅读、充分理解”服务协议“和“隐私政策”各条款，包括但不限于:";
        ssb.append(msg+"\n");
        String msg2 = "为了向你提供即时通讯、内容分享等服务， 我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置“中查看、变更、删除个人信息并管理你的授权。 ";
        ssb.append(msg2+"\n");
        String msg3 = "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。 ";
        ssb.append(msg3);

        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.putExtra("title", "服务协议");
                intent.putExtra("url", "http://legal.example/yhxy.html");
                //  跳转到WebViewActivity
                intent.setClass(context, WebViewActivity.class);
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        };
        ClickableSpan policySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url","http://legal.example/yszc.html");
                //  跳转到WebViewActivity
                intent.setClass(context, WebViewActivity.class);
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        };

        // 对应第三段中的《服务协议》和《隐私政策》
        ssb.setSpan(agreementSpan, 116, 122, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans use fixed character offsets into the combined text, so changing any of the
        // three messages shifts the positions and the links then cover other characters. The
        // exclusive-exclusive flag keeps text inserted at either edge out of the link.
        ssb.setSpan(policySpan, 123, 129, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //需要设置点击事件必须设置这个
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // The SPANNABLE buffer type keeps the spans attached, so LinkMovementMethod can route
        // touches to their onClick.
        messageView.setText(ssb, TextView.BufferType.SPANNABLE);

        if (negativeText != null) {
            negativeButton.setText(negativeText);
        }
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeCallback.onClick();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveCallback.onClick();
            }
        });
        // Centers the window and sets its width to the display's full pixel width.
        WindowManager.LayoutParams dlgparams = getWindow().getAttributes();
        dlgparams.gravity = Gravity.CENTER;
        dlgparams.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(dlgparams);
        // Back presses and touches outside the window do not close the dialog; it stays until code
        // calls dismiss.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Runs when the negative button is tapped; it takes no arguments, so the implementation must
     * hold any state it needs.
     */
    public interface NegativeCallback {
        void onClick();
    }

    public interface PositiveCallback {
        void onClick();
    }
}
