/*
 * Shows a support contact panel with one button that closes it. Its WeChat field is filled from
 * the stored app configuration each time the dialog starts.
 */
package com.belredor.zuimei.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.AppCfg;
import com.belredor.zuimei.storage.Prefs;

public class ServiceInfoDialog extends Dialog {

    private Context context;

    AppCompatTextView wechatText;

    public ServiceInfoDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_kefu_info);
        wechatText = findViewById(R.id.txt_kefu_wx);
        TextView closeButton = findViewById(R.id.tv_positive);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                ServiceInfoDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reading in onStart rather than onCreate picks up a configuration saved after the dialog
        // was built. A null config, or a null or empty wx value, leaves the text already in the
        // layout.
        AppCfg config =  Prefs.getAppCfg(context);
        if (config != null) {
            if (config.getCfg().getWx() != null && !config.getCfg().getWx().equals("")) {
                wechatText.setText(""+config.getCfg().getWx());
            }

        }
    }
}
