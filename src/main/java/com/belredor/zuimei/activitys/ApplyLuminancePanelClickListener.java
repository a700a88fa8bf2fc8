/*
 * Commits the luminance panel: it hides the panel, shows the bottom menu again, and writes the
 * slider value through adjustContrast into currentBitmap, which later edits then start from.
 */
package com.belredor.zuimei.activitys;

import android.view.View;

import com.belredor.lib.seekbar.PhotoImageUtils;

class ApplyLuminancePanelClickListener implements View.OnClickListener {
    final PhotoOptionActivity activity;

    ApplyLuminancePanelClickListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        activity.luminanceBar.setVisibility(View.GONE);
        activity.bottomMenuBar.setVisibility(View.VISIBLE);
        activity.luminanceValue = activity.luminanceSeekBar.getValue();
        // Replacing currentBitmap, and not only the displayed image, is what makes the change stay
        // once the panel closes.
        activity.currentBitmap = PhotoImageUtils.adjustContrast(activity.currentBitmap, activity.luminanceValue);
        activity.mainImage.setImageBitmap(activity.currentBitmap);
        activity.resetAdjustments();
    }
}
