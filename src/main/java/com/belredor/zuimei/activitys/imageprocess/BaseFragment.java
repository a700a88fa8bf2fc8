/*
 * Base for image-processing fragments, holding the shared photo style, the shown and original
 * bitmaps, and a startup callback that a host sets through setStartupCallback.
 */
package com.belredor.zuimei.activitys.imageprocess;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.belredor.zuimei.bean.PhotoStyle;

/**
 * 图像处理页面的公共状态
 */
public class BaseFragment extends Fragment {
    //图像的属性
    protected PhotoStyle photoStyle;
    //当前显示的图像
    protected Bitmap currentBitmap;
    //原始图像
    protected Bitmap originalBitmap;
    protected StartupCallback startupCallback;

    public void setStartupCallback(StartupCallback startupCallback) {
        this.startupCallback = startupCallback;
    }

    public interface StartupCallback {
        /**
         * success is a boxed Boolean, so it can be null.
         */
        void onStartupComplete(Boolean success);
    }
}
