/*
 * Cancels the sharpen panel: it hides the panel, restores the bottom menu, calls resetAdjustments
 * and puts currentBitmap back on screen in place of the slider preview.
 */
package com.belredor.zuimei.activitys;

import android.view.View;

class ResetSharpenPanelClickListener implements View.OnClickListener {
    final PhotoOptionActivity activity;

    ResetSharpenPanelClickListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        activity.sharpenBar.setVisibility(View.GONE);
        activity.bottomMenuBar.setVisibility(View.VISIBLE);
        activity.resetAdjustments();
        // Runs after resetAdjustments, so the image shown is whatever currentBitmap holds at that
        // point.
        activity.mainImage.setImageBitmap(activity.currentBitmap);
    }
}
