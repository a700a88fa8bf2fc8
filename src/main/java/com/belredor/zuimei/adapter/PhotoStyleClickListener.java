package com.belredor.zuimei.adapter;

import android.content.Intent;
import android.view.View;

import com.belredor.zuimei.activitys.PhotoOptionActivity;
import com.belredor.zuimei.bean.PhotoStyle;

/**
 * Opens the option screen for the tapped style, passing it under the "ps" key.
 */
class PhotoStyleClickListener implements View.OnClickListener {
    final PhotoStyleListAdapter adapter;
    final PhotoStyle style;

    PhotoStyleClickListener(PhotoStyleListAdapter adapter, PhotoStyle style){
        this.adapter = adapter;
        this.style = style;
    }

    @Override
    public void onClick(View v) {
        // The id is overwritten on the row's own style object, so that object keeps 1001 after the
        // click.
        style.setId(1001);
        Intent intent = new Intent(adapter.context, PhotoOptionActivity.class);
        intent.putExtra("ps", d.a.a.a.g(style));
        adapter.context.startActivity(intent);
    }
}
