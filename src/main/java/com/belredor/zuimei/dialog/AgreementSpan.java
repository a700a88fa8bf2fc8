/*
 * A clickable text span that, when tapped, opens WebViewActivity with a title and an agreement
 * URL. It launches the page from the owning PhoneLoginDialog's context.
 */
package com.belredor.zuimei.dialog;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belredor.zuimei.activitys.WebViewActivity;

class AgreementSpan extends ClickableSpan {
    /**
     * The dialog whose context launches the page; the span reads it at click time, not at
     * construction.
     */
    final PhoneLoginDialog owner;

    AgreementSpan(PhoneLoginDialog dialog) {
        super();
        owner = dialog;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent();
        intent.putExtra("title", "服务协议");
        intent.putExtra("url", "http://legal.example/yhxy.html");
        //  跳转到WebViewActivity
        intent.setClass(owner.context, WebViewActivity.class);
        owner.context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
