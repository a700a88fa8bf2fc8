/*
 * Cancels the saturation panel: it hides the panel, restores the bottom menu, calls
 * resetAdjustments and puts currentBitmap back on screen in place of the slider preview.
 */
package com.belredor.zuimei.activitys;

import android.view.View;

class ResetSaturationPanelClickListener implements View.OnClickListener {
    final PhotoOptionActivity activity;

    ResetSaturationPanelClickListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        activity.saturationBar.setVisibility(View.GONE);
        activity.bottomMenuBar.setVisibility(View.VISIBLE);
        activity.resetAdjustments();
        // Runs after resetAdjustments, so the image shown is whatever currentBitmap holds at that
        // point.
        activity.mainImage.setImageBitmap(activity.currentBitmap);
    }
}
