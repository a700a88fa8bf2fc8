package jp.co.cyberagent.android.gpuimage.filter;

/*
 * Stand-in for GPUImage's sharpen filter (jp.co.cyberagent.android:gpuimage), computed on the
 * CPU. sharpness runs from -4 to 4: 0 leaves the image as it is, above 0 sharpens, below 0
 * softens. Each colour channel becomes c + sharpness * (4c - left - right - top - bottom), the
 * 3x3 cross unsharp kernel with edge pixels repeated, clamped to 0..255. Alpha is kept.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {

    private final float sharpness;

    public GPUImageSharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    protected int[] filterPixels(int[] pixels, int width, int height) {
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            int up = Math.max(0, y - 1) * width;
            int down = Math.min(height - 1, y + 1) * width;
            for (int x = 0; x < width; x++) {
                int left = Math.max(0, x - 1);
                int right = Math.min(width - 1, x + 1);
                int c = pixels[y * width + x];
                int result = c & 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int centre = (c >> shift) & 0xff;
                    int sum = ((pixels[y * width + left] >> shift) & 0xff) + ((pixels[y * width + right] >> shift) & 0xff)
                            + ((pixels[up + x] >> shift) & 0xff) + ((pixels[down + x] >> shift) & 0xff);
                    result |= clamp(centre + sharpness * (4 * centre - sum)) << shift;
                }
                out[y * width + x] = result;
            }
        }
        return out;
    }
}
