/*
 * Live preview for a bidirectional slider: each change displays adjustSaturation applied to
 * currentBitmap, which is left as it is, so successive values never build on one another.
 */
package com.belredor.zuimei.activitys;

import com.belredor.lib.seekbar.BidirectionalSeekBar;
import com.belredor.lib.seekbar.PhotoImageUtils;

class SaturationPreviewListener implements BidirectionalSeekBar.OnValueChangeListener {
    final PhotoOptionActivity activity;

    SaturationPreviewListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChanged(int value) {
        activity.mainImage.setImageBitmap(PhotoImageUtils.adjustSaturation(activity.currentBitmap, value));
    }
}
