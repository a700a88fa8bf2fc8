/*
 * Opens the sharpen panel in place of the bottom menu, but only while currentBitmap holds an
 * image; when it is null, a short toast appears and both views keep their visibility.
 */
package com.belredor.zuimei.activitys;

import android.view.View;
import android.widget.Toast;

class ShowSharpenPanelClickListener implements View.OnClickListener {
    final PhotoOptionActivity activity;

    ShowSharpenPanelClickListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        if (activity.currentBitmap == null) {
            Toast.makeText(activity, "请选择图片", Toast.LENGTH_SHORT).show();
        } else {
            activity.sharpenBar.setVisibility(View.VISIBLE);
            activity.bottomMenuBar.setVisibility(View.GONE);
        }
    }
}
