/*
 * Commits the sharpen panel: it hides the panel, restores the bottom menu and writes the slider
 * value into currentBitmap through applyGpuSharpen, which also receives the activity.
 */
package com.belredor.zuimei.activitys;

import android.view.View;

import com.belredor.lib.seekbar.PhotoImageUtils;

class ApplySharpenPanelClickListener implements View.OnClickListener {
    final PhotoOptionActivity activity;

    ApplySharpenPanelClickListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        activity.sharpenBar.setVisibility(View.GONE);
        activity.bottomMenuBar.setVisibility(View.VISIBLE);
        activity.sharpenValue = activity.sharpenSeekBar.getValue();
        // The result replaces currentBitmap, so applying sharpen a second time works on the
        // already sharpened image.
        activity.currentBitmap = PhotoImageUtils.applyGpuSharpen(activity,activity.currentBitmap, activity.sharpenValue);
        activity.mainImage.setImageBitmap(activity.currentBitmap);
        activity.resetAdjustments();
    }
}
