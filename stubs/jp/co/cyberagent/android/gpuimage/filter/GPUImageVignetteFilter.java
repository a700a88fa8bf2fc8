package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

/*
 * Stand-in for GPUImage's vignette filter (jp.co.cyberagent.android:gpuimage), computed on the
 * CPU. For each pixel, d is its distance from center in normalised coordinates (0..1 on each
 * axis) and the colour is mixed towards the vignette colour (RGB, 0..1) by
 * smoothstep(start, end, d). Alpha is kept.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {

    private final PointF center;
    private final float[] color;
    private final float start;
    private final float end;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    @Override
    protected int[] filterPixels(int[] pixels, int width, int height) {
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            float dy = (y + 0.5f) / height - center.y;
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f) / width - center.x;
                float amount = smoothstep((float) Math.sqrt(dx * dx + dy * dy));
                int c = pixels[y * width + x];
                int r = clamp(((c >> 16) & 0xff) * (1 - amount) + color[0] * 255 * amount);
                int g = clamp(((c >> 8) & 0xff) * (1 - amount) + color[1] * 255 * amount);
                int b = clamp((c & 0xff) * (1 - amount) + color[2] * 255 * amount);
                out[y * width + x] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
        return out;
    }

    /** 0 up to start, 1 from end on, a smooth step between; a step at start when end <= start. */
    private float smoothstep(float d) {
        if (end <= start) {
            return d < start ? 0 : 1;
        }
        float t = Math.min(1, Math.max(0, (d - start) / (end - start)));
        return t * t * (3 - 2 * t);
    }
}
