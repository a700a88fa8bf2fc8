package com.belredor.zuimei.activitys;

import com.belredor.lib.seekbar.NormalSeekBar;
import com.belredor.lib.seekbar.PhotoImageUtils;

class NormalSeekBarFilterListener implements NormalSeekBar.OnValueChangeListener {
    final PhotoOptionActivity activity;

    NormalSeekBarFilterListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChanged(int value) {
        // Preview only: each change renders from currentBitmap, so moving the slider never stacks
        // contrast passes.
        activity.mainImage.setImageBitmap(PhotoImageUtils.
                applyGpuContrast(activity,activity.currentBitmap, value));
    }
}
