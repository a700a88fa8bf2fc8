/*
 * Opens the photo option screen for the tapped style. The whole PhotoStyle is serialized to a JSON
 * string with fastjson and passed under the extra key ps, so the receiver must parse it back.
 */
package com.belredor.zuimei.adapter;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;

import com.belredor.zuimei.activitys.PhotoOptionActivity;
import com.belredor.zuimei.bean.PhotoStyle;

class PhotoStyleClickListener implements View.OnClickListener {
    final PhotoStyleListAdapter adapter;
    final PhotoStyle style;

    PhotoStyleClickListener(PhotoStyleListAdapter adapter, PhotoStyle style){
        this.adapter = adapter;
        this.style = style;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, PhotoOptionActivity.class);
        intent.putExtra("ps", JSON.toJSONString(style));
        adapter.context.startActivity(intent);
    }
}
