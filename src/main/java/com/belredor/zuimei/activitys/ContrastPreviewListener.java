/*
 * Live preview for a bidirectional slider: each change displays adjustContrast applied to
 * currentBitmap, which is left as it is, so successive values never build on one another.
 */
package com.belredor.zuimei.activitys;

import com.belredor.lib.seekbar.BidirectionalSeekBar;
import com.belredor.lib.seekbar.PhotoImageUtils;

class ContrastPreviewListener implements BidirectionalSeekBar.OnValueChangeListener {
    final PhotoOptionActivity activity;

    ContrastPreviewListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChanged(int value) {
        activity.mainImage.setImageBitmap(PhotoImageUtils.adjustContrast(activity.currentBitmap, value));
    }
}
