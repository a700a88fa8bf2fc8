/*
 * Shows a centred, full-width dialog with a title and two buttons whose texts and click callbacks
 * come from the caller. The setters only store values, and onCreate copies them into the views.
 * They must therefore be called before the first show, and a null text leaves the layout's own
 * text in place.
 */
package com.belredor.zuimei.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belredor.zuimei.R;

public class TwoButtonDialog extends Dialog {
    private String tag = "APP_TwoButtonDialog";
    private TextView topTitleView;
    private TextView titleView;
    private TextView negativeButton;
    private TextView positiveButton;
    private Context context;
    private String title;
    private String negativeText;
    private String positiveText;
    private PositiveListener positiveListener;
    private NegativeListener negativeListener;

    public TwoButtonDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public void setNegativeButton(String text, NegativeListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
    }

    public void setPositiveButton(String text, PositiveListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
    }

    /**
     * This overload takes a String, so a String argument binds here rather than to
     * Dialog.setTitle(CharSequence). It only stores the text for tv_title and leaves topTitle
     * unchanged.
     */
    public void setTitle(String text) {
        title = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_2_button);
        topTitleView = findViewById(R.id.topTitle);
        titleView = findViewById(R.id.tv_title);
        negativeButton = findViewById(R.id.tv_negative);
        positiveButton = findViewById(R.id.tv_positive);

        if(title != null) titleView.setText(title);
        if(negativeText != null) negativeButton.setText(negativeText);
        if(positiveText != null) positiveButton.setText(positiveText);

        // The callbacks are called without a null check, and the dialog does not dismiss itself,
        // so both listeners must be set and each one decides whether to close the dialog.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveListener.onClick();
            }
        });
        // 窗口居中显示
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;

        // 设置横向全屏
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is the display width in pixels, e.g. 1080 on a screen 1080 pixels wide.
        params.width = dm.widthPixels;

        // The changed gravity and width take effect only once the attributes are written back
        // here.
        getWindow().setAttributes(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();

    }

    public interface PositiveListener {
        void onClick();
    }
    public interface NegativeListener {
        void onClick();
    }
}
