/*
 * Builds a titleless price dialog in code, with no layout file: a title, one text listing the
 * first-print, each-further-print, courier and cutting prices, and a button that closes the
 * dialog. The prices are read from the app config stored in Prefs each time onCreate runs, so the
 * dialog shows whatever config is stored at that moment. Each price is formatted by
 * PhotoImageUtils.formatHundredths.
 */
package com.belredor.zuimei.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.bean.Cfg;
import com.belredor.zuimei.storage.Prefs;

/**
 * Shows the print prices from the stored app config.
 */
public class CostInfoDialog extends Dialog {

    /**
     * Kept so that onCreate can build its views and read Prefs with the context given to the
     * constructor.
     */
    private Context context;

    public CostInfoDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Cfg cfg = Prefs.getAppCfg(context).getCfg();
        // 16 dp in pixels, used both for the outer padding and for the gap above and below the
        // price text.
        int padding = PhotoImageUtils.dpToPx(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView titleText = new TextView(context);
        titleText.setText("费用说明");
        titleText.setTextSize(18);
        root.addView(titleText);

        TextView infoText = new TextView(context);
        infoText.setPadding(0, padding, 0, padding);
        // The four prices are joined into one text with line breaks. All four come from the same
        // Cfg read, so they always belong to one stored config.
        infoText.setText("冲印首张 " + PhotoImageUtils.formatHundredths(cfg.getInitPrice()) + " 元，之后每张 "
                + PhotoImageUtils.formatHundredths(cfg.getStepPrice()) + " 元\n"
                + "顺丰寄送 " + PhotoImageUtils.formatHundredths(cfg.getPostPrice()) + " 元\n"
                + "裁切服务 " + PhotoImageUtils.formatHundredths(cfg.getCutPrice()) + " 元");
        root.addView(infoText);

        Button okButton = new Button(context);
        okButton.setText("知道了");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only closes the dialog; it saves nothing.
                CostInfoDialog.this.dismiss();
            }
        });
        root.addView(okButton);

        setContentView(root);
    }
}
