/*
 * Live preview for a bidirectional slider: each value change displays adjustBrightness applied to
 * currentBitmap without storing the result, so successive slider values never stack on one
 * another.
 */
package com.belredor.zuimei.activitys;

import com.belredor.lib.seekbar.BidirectionalSeekBar;
import com.belredor.lib.seekbar.PhotoImageUtils;

class BrightnessPreviewListener implements BidirectionalSeekBar.OnValueChangeListener {
    final PhotoOptionActivity activity;

    BrightnessPreviewListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChanged(int value) {
        activity.mainImage.setImageBitmap(PhotoImageUtils.adjustBrightness(activity.currentBitmap, value));
    }
}
