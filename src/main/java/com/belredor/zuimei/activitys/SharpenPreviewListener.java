package com.belredor.zuimei.activitys;

import com.belredor.lib.seekbar.NormalSeekBar;
import com.belredor.lib.seekbar.PhotoImageUtils;

class SharpenPreviewListener implements NormalSeekBar.OnValueChangeListener {
    final PhotoOptionActivity activity;

    SharpenPreviewListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChanged(int value) {
        // Preview only: each change renders from currentBitmap, so moving the slider never stacks
        // sharpen passes.
        activity.mainImage.setImageBitmap(PhotoImageUtils.
                applyGpuSharpen(activity,activity.currentBitmap, value));
    }
}
