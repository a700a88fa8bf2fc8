package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/*
 * Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage). The real one renders through EGL on
 * a GPU, which is not there when the app runs on the JVM; this one applies the filter on the CPU
 * from the bitmap's pixels. Only setImage, setFilter and getBitmapWithFilterApplied are called.
 */
public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap: the image with the filter applied; the image itself is left as it is. */
    public Bitmap getBitmapWithFilterApplied() {
        return filter.applyFilter(image);
    }
}
