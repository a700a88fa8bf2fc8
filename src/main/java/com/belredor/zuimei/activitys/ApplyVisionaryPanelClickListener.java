package com.belredor.zuimei.activitys;

import android.view.View;

import com.belredor.lib.seekbar.PhotoImageUtils;

class ApplyVisionaryPanelClickListener implements View.OnClickListener {
    final PhotoOptionActivity activity;

    ApplyVisionaryPanelClickListener(PhotoOptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View it) {
        activity.visionaryBar.setVisibility(View.GONE);
        activity.bottomMenuBar.setVisibility(View.VISIBLE);
        // The slider value is saved before resetAdjustments runs at the end of this handler.
        activity.visionaryValue = activity.visionarySeekBar.getValue();
        // Same call as VisionaryPreviewListener, and the result replaces currentBitmap, so the
        // committed image matches the preview and later edits build on it.
        activity.currentBitmap = PhotoImageUtils.applyGpuVignette(activity,activity.currentBitmap, activity.visionaryValue);
        activity.mainImage.setImageBitmap(activity.currentBitmap);
        activity.resetAdjustments();
    }
}
