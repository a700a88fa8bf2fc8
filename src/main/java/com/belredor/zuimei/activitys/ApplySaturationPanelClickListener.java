/*
 * Commits the saturation panel: it hides the panel, restores the bottom menu, stores the slider
 * value and writes it into currentBitmap with adjustSaturation before showing the result.
 */
package com.belredor.zuimei.activitys;

import android.view.View;

import com.belredor.lib.seekbar.PhotoImageUtils;

class ApplySaturationPanelClickListener implements View.OnClickListener {
    final PhotoOptionActivity activity;

    ApplySaturationPanelClickListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        activity.saturationBar.setVisibility(View.GONE);
        activity.bottomMenuBar.setVisibility(View.VISIBLE);
        activity.saturationValue = activity.saturationSeekBar.getValue();
        activity.currentBitmap = PhotoImageUtils.adjustSaturation(activity.currentBitmap, activity.saturationValue);
        activity.mainImage.setImageBitmap(activity.currentBitmap);
        // resetAdjustments comes last, after the new bitmap is already stored and shown.
        activity.resetAdjustments();
    }
}
