/*
 * Static image and app helpers for building photo prints. The bitmap adjusters run the input
 * through a ColorMatrix paint or a GPUImage filter and return a new bitmap, so the caller's bitmap
 * is never drawn on. composePhotoPaper works in two stages: it decorates a copy of one photo, then
 * tiles that copy across a sheet sized by a PhotoPaperStyle, which it may reorient in place. The
 * class holds no fields, so its methods share no state. The rest are unit conversions, formatting,
 * version lookup, phone-number matching and storage-directory and gallery-saving routines.
 */
package com.belredor.lib.seekbar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.belredor.zuimei.bean.PhotoPaperStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

public final class PhotoImageUtils {

    /**
     * Fills a same-size ARGB canvas with the colour and draws the bitmap over it at full alpha, so
     * transparent or translucent pixels end up showing the colour; opaque pixels are copied as
     * they are.
     */
    public static Bitmap withBackgroundColor(Bitmap bitmap, int backgroundColor) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 构建bitmap
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        //绘制背景快
        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, width, height, paint);
        //绘制图像
        Paint paint2 = new Paint();
        paint2.setColor(backgroundColor);
        paint2.setAlpha(255);
        paint2.setStyle(Paint.Style.STROKE);
        canvas.drawBitmap(bitmap, 0, 0, paint2);
        canvas.save();
        canvas.restore();
        return newBitmap;
    }


    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for non-negative values, e.g.
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) ((dp * density) + 0.5f);
    }

    //调整亮度
    public static Bitmap adjustBrightness(Bitmap bitmap, int brightness) {
        // Maps the slider range -127..127 to a multiplier of 0..2: 0 leaves colours unchanged,
        // -127 turns every pixel black and 127 doubles each channel, with results above 255
        // clamped. Alpha keeps factor 1.
        float v = (brightness + 127) * 1.0f / 127;
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]{
                v, 0, 0, 0, 0,
                0, v, 0, 0, 0,
                0, 0, v, 0, 0,
                0, 0, 0, 1, 0
        });
        ColorMatrix saturationMatrix = new ColorMatrix();
        // saturationMatrix starts as identity, so after postConcat it equals colorMatrix.
        saturationMatrix.postConcat(colorMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bmp;
    }

    //上对比度
    public static Bitmap adjustContrast(Bitmap bitmap, int contrast) {
        // Same mapping as adjustBrightness, and setScale multiplies R, G and B by v with no
        // offset, so e.g. contrast 63 scales every channel by about 1.5.
        float v = (contrast + 127) * 1.0f / 127;
        ColorMatrix contrastMatrix = new ColorMatrix();
        contrastMatrix.setScale(v, v, v, 1);
        ColorMatrix resultMatrix = new ColorMatrix();
        resultMatrix.postConcat(contrastMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(resultMatrix));
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bmp;
    }

    //上色
    public static Bitmap adjustSaturation(Bitmap bitmap, int saturation) {
        // setSaturation takes 0 as greyscale and 1 as unchanged, so -127 gives a grey image, 0
        // leaves it as is and 127 gives double saturation.
        float v = (saturation + 127) * 1.0f / 127;
        ColorMatrix customMatrix = new ColorMatrix();
        customMatrix.setSaturation(v);
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.postConcat(customMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bmp;
    }

    //上加强
    public static Bitmap applyGpuSharpen(Context context, Bitmap sourceBitmap, int value) {
        // A value of 100 becomes a sharpness of 1.0; negative values give negative sharpness.
        float v = value * 0.01f;

        // Works on a mutable ARGB copy so GPUImage never receives the caller's bitmap; the
        // filtered result is another new bitmap.
        Bitmap src = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(src);
        gpuImage.setFilter(new GPUImageSharpenFilter(v));
        return gpuImage.getBitmapWithFilterApplied();
    }

    //加暗角
    public static Bitmap applyGpuVignette(Context context, Bitmap sourceBitmap, int value) {


        // Start and end distances of a black vignette centred on the image shrink as value grows,
        // e.g. value 50 gives start 0.4 and end 0.85. The darkening begins at start and is
        // complete at end.
        float v = (0.5f - ((value) * 0.00200f));
        float v2 = 1.0f - (value * 0.00300f);

        Bitmap src = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(src);
        // For value 0 the start is raised from 0.5 to 1.0, matching end = 1.0. No point in the
        // unit texture is more than about 0.71 from the centre, so no pixel reaches the dark zone.
        gpuImage.setFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, value == 0 ? 1.0f : v, v2));
        return gpuImage.getBitmapWithFilterApplied();
    }


    public static Bitmap loadAssetBitmap(Context context, String path) {
        AssetManager am = context.getAssets();
        BitmapFactory.Options option = new BitmapFactory.Options();
        // RGB_565 drops alpha and uses two bytes per pixel, so any transparency in the asset is
        // lost; the bitmap is decoded mutable so callers can draw on it.
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inMutable = true;
        try (InputStream is = am.open(path)) {
            return BitmapFactory.decodeStream(is, new Rect(), option);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException such as a missing asset; decodeStream itself can also
        // return null for undecodable data.
        return null;
    }

    public static Bitmap composePhotoPaper(Bitmap source, PhotoPaperStyle photoPaperStyle, boolean border, boolean grayBorder, boolean backgroud, boolean horizontal) {
        // All drawing below goes onto this ARGB copy, never onto source; the copy's size fixes the
        // tile size w by h.
        Bitmap localSource = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = localSource.getWidth();
        int h = localSource.getHeight();
        if (border) {
            //绘制白色边框
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            int bitmap_h1 = localSource.getHeight();
            int bitmap_w1 = localSource.getWidth();

            Canvas canvas = new Canvas(localSource);
            // Four 10-pixel white strips painted over the photo's own edge pixels, so the framed
            // tile stays the same size.
            canvas.drawRect(0, 0, bitmap_w1, 10, paint);
            canvas.drawRect(0, 0, 10, bitmap_h1, paint);
            canvas.drawRect(bitmap_w1 - 10, 0, bitmap_w1, bitmap_h1, paint);
            canvas.drawRect(0, bitmap_h1 - 10, bitmap_w1, bitmap_h1, paint);
            canvas.save();
            canvas.restore();
        }
        if (grayBorder) {
            //灰色描边
            Paint paint = new Paint();
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.FILL);
            int bitmap_h1 = localSource.getHeight();
            int bitmap_w1 = localSource.getWidth();
            Canvas canvas = new Canvas(localSource);
            // Eight 1-pixel grey strips, each 10 pixels long, forming an L-shaped mark in each of
            // the four corners over the white frame.
            canvas.drawRect(0, 0, 1, 10, paint);
            canvas.drawRect(0, 0, 10, 1, paint);
            canvas.drawRect(bitmap_w1 - 10, bitmap_h1 - 1, bitmap_w1, bitmap_h1, paint);
            canvas.drawRect(bitmap_w1 - 1, bitmap_h1 - 10, bitmap_w1, bitmap_h1, paint);
            canvas.drawRect(0, bitmap_h1 - 1, 10, bitmap_h1, paint);
            canvas.drawRect(0, bitmap_h1 - 10, 1, bitmap_h1, paint);
            canvas.drawRect(bitmap_w1 - 10, 0, bitmap_w1, 1, paint);
            canvas.drawRect(bitmap_w1 - 1, 0, bitmap_w1, 10, paint);
            canvas.save();
            canvas.restore();
        }
        // This mutates the caller's PhotoPaperStyle: with horizontal set, a wider-than-tall sheet
        // is swapped to taller-than-wide, otherwise a taller sheet is swapped to wide. Pixel and
        // millimetre sizes are swapped together so they stay paired.
        if (horizontal) {
            if (photoPaperStyle.getPxWidth() > photoPaperStyle.getPxHeight()) {
                int saveW = photoPaperStyle.getPxWidth();
                int saveWMm = photoPaperStyle.getMmWidth();
                photoPaperStyle.setPxWidth(photoPaperStyle.getPxHeight());
                photoPaperStyle.setMmWidth(photoPaperStyle.getMmHeight());
                photoPaperStyle.setPxHeight(saveW);
                photoPaperStyle.setMmHeight(saveWMm);
            }
        } else {
            if (photoPaperStyle.getPxHeight() > photoPaperStyle.getPxWidth()) {
                int saveW = photoPaperStyle.getPxWidth();
                int saveWMm = photoPaperStyle.getMmWidth();
                photoPaperStyle.setPxWidth(photoPaperStyle.getPxHeight());
                photoPaperStyle.setMmWidth(photoPaperStyle.getMmHeight());
                photoPaperStyle.setPxHeight(saveW);
                photoPaperStyle.setMmHeight(saveWMm);
            }
        }

        int W = photoPaperStyle.getPxWidth();
        int H = photoPaperStyle.getPxHeight();
        Bitmap source1 = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source1);
        //绘制背景快
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, W, H, paint);

        //绘制图像
        // 排列图片
        int hang = 1;
        int lie = 1;

        // Tiles are packed edge to edge from the top-left with no gap; a tile that would cross the
        // right or bottom edge is skipped. Once one row overflows, every later row does too. So
        // hang ends as rows drawn plus one and lie as columns per row plus one, and a photo larger
        // than the sheet leaves a blank white sheet with both at 1.
        for (int y = 0; y < H; y += h) {
            if ((y + h) > H) continue;
            lie = 1;
            for (int x = 0; x < W; x += w) {
                if ((x + w) > W) continue;
                canvas.drawBitmap(localSource, x, y, null);
                lie += 1;
            }

            hang += 1;
        }
        canvas.save();
        canvas.restore();

        if (backgroud) {//增加白色背景
            // Size of the tiled block. On a 1200x1800 sheet with a 295x413 photo, 4 columns and 4
            // rows fit, giving 1180x1652 and offsets (10, 74).
            int bW = localSource.getWidth() * (lie - 1);
            int bH = localSource.getHeight() * (hang - 1);
            Bitmap localBitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            Canvas localCanvas = new Canvas(localBitmap);
            Paint localPpaint = new Paint();
            localPpaint.setColor(Color.WHITE);
            localPpaint.setStyle(Paint.Style.FILL);
            localCanvas.drawRect(0, 0, W, H, localPpaint);

            // bW never exceeds W because only columns that fit are counted, so the tiled sheet is
            // always drawn here. Integer division puts any odd leftover pixel on the right or
            // bottom.
            if (photoPaperStyle.getPxHeight() >= bH || photoPaperStyle.getPxWidth() >= bW) {
                // Shifting the whole sheet moves the top-left tile block to the centre. The white
                // area beyond the block is cropped off; a block that fills the sheet stays at (0, 0).
                localCanvas.drawBitmap(source1, (photoPaperStyle.getPxWidth() - bW) / 2, (photoPaperStyle.getPxHeight() - bH) / 2, null);
            }
            localCanvas.save();
            localCanvas.restore();
            return localBitmap;
        }

        // Without the background option, the tiles stay at the top-left corner with the spare
        // white on the right and bottom.
        return source1;
    }



    /**
     * 毫米换算成像素
     *
     */
    public static int mmToPx(int mm, int ppi) {
        // One inch is 25.4 mm, so 35 mm at 300 ppi is 413.39 px, rounded to 413; 25 mm at 300 ppi
        // gives 295.
        float v = (mm * ppi) / 25.4f;
        return (int) (v + 0.5f);
    }

    /**
     * 像素换算成毫米
     *
     * @param ppi PPI
     */
    public static int pxToMm(int px, int ppi) {
        // Inverse of mmToPx with the same rounding, e.g. 413 px at 300 ppi is 34.97, returned as
        // 35.
        float v = px * 25.4f / ppi;
        return (int) (v + 0.5f);
    }

    public static String formatHundredths(int current) {
        // Treats the int as hundredths, so 1234 becomes "12.34" and 5 becomes "0.05".
        // DecimalFormat follows the default locale, so the decimal separator may be a comma.
        Double fv_d = (double) current / 100;
        String fv = new DecimalFormat("#0.00").format(fv_d).toString();
        return fv;
    }

    public static String getVersionName(Context mContext) {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            String version = packageInfo.versionName;
            // A missing or empty versionName and a failed package lookup both come back as "".
            if (version != null && version.length() > 0) {
                return version;
            } else {
                return "";
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return "";
    }

    public static String getSvideoCacheDir(Context context) {
        File f = new File(context.getExternalCacheDir(), "svideo");
        // Returns "" only if the directory still does not exist after mkdirs, so callers must
        // check for the empty string.
        if (!f.exists())
            f.mkdirs();

        if (f.exists())
            return f.getPath();
        return "";
    }

    /**
     * 将RGB颜色转换为十六进制颜色字符串
     * @param color 颜色值
     * @return 十六进制颜色字符串
     */
    public static String colorToHex(int color) {
        // Masking before shifting keeps the alpha byte out, so the result is always six hex digits
        // of RGB, e.g. 0xFF0A80FF gives "#0a80ff" in lower case.
        int r = (color & 0x00ff0000) >> 16;
        int g = (color & 0x0000ff00) >> 8;
        int b = (color & 0x000000ff);
        return "#" + (r < 0x10 ? "0" : "") + Integer.toHexString(r) +
                (g < 0x10 ? "0" : "") + Integer.toHexString(g) +
                (b < 0x10 ? "0" : "") + Integer.toHexString(b);
    }

    public static boolean isPhoneNumber(String mobile){
        // A null or empty string is rejected before the regex runs.
        if(TextUtils.isEmpty(mobile)) return false;
        String reg = "((\\+86|0086)?\\s*)((134[0-8]\\d{7})|(((13([0-3]|[5-9]))|(14[5-9])|15([0-3]|[5-9])|(16(2|[5-7]))" +
                "|17([0-3]|[5-8])|18[0-9]|19(1|[8-9]))\\d{8})|(14(0|1|4)0\\d{7})|(1740([0-5]|[6-9]|[10-12])\\d{7}))";
        // Pattern.matches needs the whole string to match. It allows an optional +86 or 0086
        // prefix and whitespace before an eleven-digit number starting with 1.
        return Pattern.matches(reg,mobile);
    }



    public static String getMediaDirectory(Context context) {
        String dirname = "";

        // On API 29+ the folder is app-specific external storage under Media; below that it is the
        // shared DCIM/Camera folder. Either way the returned path ends with a separator and is
        // created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {   //Android 10+
            dirname = context.getExternalFilesDir("") + File.separator + "Media" + File.separator;
        } else {  //Android 10 以下
            dirname = Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        }

        File dirPaht = new File(dirname);
        if (!dirPaht.exists()) {
            dirPaht.mkdirs();
        }

        return dirname;
    }

    /*
    保存图片到照片库
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap,boolean hasEdited){
        boolean success = false;
        String dirname = "";
        // API 30+ saves through getMediaDirectory; older versions use an idphotos folder at the
        // root of external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {   //Android 11+
            dirname = PhotoImageUtils.getMediaDirectory(context)+ File.separator;
        }else{
            dirname = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator
                    +"idphotos";
        }

        File dirPaht = new File(dirname);
        if (!dirPaht.exists()) {
            // mkdir creates only the last path level, so a missing parent leaves the folder
            // uncreated and the stream open below fails with an IOException.
            dirPaht.mkdir();
        }

        // A millisecond timestamp names the file; edited images are stored as PNG, which ignores
        // the quality value, and others as JPEG at quality 100.
        String filename = System.currentTimeMillis()+(hasEdited?".png":".jpg");
        File file = new File(dirPaht,filename);
        try (FileOutputStream fout = new FileOutputStream(file)) {
            //指定压缩方式和压缩质量
            success = bitmap.compress(hasEdited?Bitmap.CompressFormat.PNG: Bitmap.CompressFormat.JPEG,100,fout);
            fout.flush();
            fout.close();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {   //Android 11+
                // On API 30+ the saved file is also handed to MediaStore, which stores the image
                // under the given title.
                MediaStore.Images.Media.insertImage(context.getContentResolver(),file.getAbsolutePath(), filename,null);
            }

            //发出系统广播通知图库更新
            Uri uri = Uri.fromFile(file);
            // Asks the media scanner to index the new file so it shows in gallery apps.
            context.sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The result is whether compress succeeded; an IOException while writing returns false
        // earlier.
        if (success) {
            return true;
        } else {
            return false;
        }

    }


}
