package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/*
 * Stand-in for GPUImage's base filter (jp.co.cyberagent.android:gpuimage), computed on the CPU:
 * applyFilter reads the pixels (ARGB ints), lets filterPixels change them and returns them in a
 * new ARGB_8888 bitmap. The base filter leaves the pixels as they are.
 */
public class GPUImageFilter {

    public Bitmap applyFilter(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(filterPixels(pixels, width, height), 0, width, 0, 0, width, height);
        return result;
    }

    /** Row-major ARGB pixels in, filtered pixels out. */
    protected int[] filterPixels(int[] pixels, int width, int height) {
        return pixels;
    }

    static int clamp(float value) {
        return value <= 0 ? 0 : value >= 255 ? 255 : Math.round(value);
    }
}
