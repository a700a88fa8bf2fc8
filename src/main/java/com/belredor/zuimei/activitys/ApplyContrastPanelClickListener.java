/*
 * Commits the contrast panel: it hides the panel, shows the bottom menu again, and writes the
 * slider value through adjustBrightness into currentBitmap, which later edits then start from.
 */
package com.belredor.zuimei.activitys;

import android.view.View;

import com.belredor.lib.seekbar.PhotoImageUtils;

class ApplyContrastPanelClickListener implements View.OnClickListener {
    final PhotoOptionActivity activity;

    ApplyContrastPanelClickListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        activity.contrastBar.setVisibility(View.GONE);
        activity.bottomMenuBar.setVisibility(View.VISIBLE);
        // The value is read before resetAdjustments runs at the end.
        activity.contrastValue = activity.contrastSeekBar.getValue();
        activity.currentBitmap = PhotoImageUtils.adjustBrightness(activity.currentBitmap, activity.contrastValue);
        activity.mainImage.setImageBitmap(activity.currentBitmap);
        activity.resetAdjustments();
    }
}
