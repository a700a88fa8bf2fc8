package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/*
 * Stand-in for uCrop (com.yalantis:ucrop), which is not served here. It keeps only the calls the
 * app makes: of, withAspectRatio, withMaxResultSize, withOptions, start and the Options setters.
 * start() opens UCropActivity, which crops without a UI and answers requestCode 69.
 */
public class UCrop {

    static final int REQUEST_CROP = 69;
    static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "Jamie_.InputUri";
    static final String EXTRA_OUTPUT_URI = "Jamie_.OutputUri";
    static final String EXTRA_ERROR = "Jamie_.Error";
    static final String EXTRA_ASPECT_RATIO_X = "Jamie_.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "Jamie_.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "Jamie_.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "Jamie_.MaxSizeY";
    static final String EXTRA_COMPRESSION_FORMAT = "Jamie_.CompressionFormat";
    static final String EXTRA_COMPRESSION_QUALITY = "Jamie_.CompressionQuality";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_SIZE_X, width);
        extras.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** The setters only store their values; the crop activity reads format and quality. */
    public static class Options {

        final Bundle bundle = new Bundle();

        public void setToolbarColor(int color) {
            bundle.putInt("Jamie_.ToolbarColor", color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt("Jamie_.StatusBarColor", color);
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean("Jamie_.HideBottomControls", hide);
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putSerializable(EXTRA_COMPRESSION_FORMAT, format);
        }

        public void setCompressionQuality(int quality) {
            bundle.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            bundle.putIntArray("Jamie_.AllowedGestures", new int[]{tabScale, tabRotate, tabAspectRatio});
        }
    }
}
