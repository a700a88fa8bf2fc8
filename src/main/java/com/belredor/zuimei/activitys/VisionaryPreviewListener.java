/*
 * Live preview for a one-way slider: each change displays applyGpuVignette run on currentBitmap,
 * which stays as it is, so dragging the slider never stacks vignettes.
 */
package com.belredor.zuimei.activitys;

import com.belredor.lib.seekbar.NormalSeekBar;
import com.belredor.lib.seekbar.PhotoImageUtils;

class VisionaryPreviewListener implements NormalSeekBar.OnValueChangeListener {
    final PhotoOptionActivity activity;

    VisionaryPreviewListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChanged(int value) {
        activity.mainImage.setImageBitmap(PhotoImageUtils.
                applyGpuVignette(activity, activity.currentBitmap, value));
    }
}
