/*
 * A clickable span that opens WebViewActivity with a title and a fixed policy URL. It uses the
 * owning login dialog's context to start the activity.
 */
package com.belredor.zuimei.dialog;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.belredor.zuimei.activitys.WebViewActivity;

class PrivacyPolicySpan extends ClickableSpan {
    /**
     * Held for access to the dialog's package-private context field.
     */
    final PhoneLoginDialog dialog;

    PrivacyPolicySpan (PhoneLoginDialog dlg)
    {
        super();
        dialog = dlg;
    }


    @Override
    public void onClick(@NonNull View widget) {
        String tag = dialog.tag;
        Intent intent = new Intent();
        intent.putExtra("title", "隐私政策");
        intent.putExtra("url", "http://policy.example/yszc.html");
        intent.setClass(dialog.context, WebViewActivity.class);
        // If WebViewActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the
        // activities above it and delivers the intent there rather than stacking a new one on top.
        dialog.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
