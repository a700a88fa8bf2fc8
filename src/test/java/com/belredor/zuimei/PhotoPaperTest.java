/*
 * Checks the photo paper composer and the mm/px helpers against hand-computed numbers. The helper
 * lays a solid red photo on a sheet, so the tests probe pixels just inside and just outside the
 * expected block, where red means photo and white means empty paper.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.bean.PhotoPaperStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the exports rest on: photo paper tiling and centring, mm/px conversion. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPaperTest {

    /**
     * Only centre and horizontal vary between calls; the photo is always 295x413 and the style
     * always the 1800x1200 six-inch one.
     */
    private static Bitmap paper(boolean centre, boolean horizontal) {
        Bitmap photo = Bitmap.createBitmap(295, 413, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        PhotoPaperStyle sixInch = new PhotoPaperStyle(1, 102, 152, 1800, 1200, "6寸照片纸");
        return PhotoImageUtils.composePhotoPaper(photo, sixInch, false, false, centre, horizontal);
    }

    @Test
    public void photoPaperTilesWholeCopiesFromTheCorner() {
        // Landscape sheet 1800x1200: 6 columns (1770 px) by 2 rows (826 px).
        Bitmap landscape = paper(false, false);
        assertEquals(1800, landscape.getWidth());
        assertEquals(1200, landscape.getHeight());
        // Only whole copies fit: 1800/295 is 6.1 and 1200/413 is 2.9, so the last red pixel is
        // (1769, 825).
        assertEquals(Color.RED, landscape.getPixel(0, 0));
        assertEquals(Color.RED, landscape.getPixel(1769, 825));
        assertEquals(Color.WHITE, landscape.getPixel(1770, 0));
        assertEquals(Color.WHITE, landscape.getPixel(0, 826));

        // Portrait sheet 1200x1800: 4 by 4 copies (1180x1652).
        Bitmap portrait = paper(false, true);
        assertEquals(1200, portrait.getWidth());
        assertEquals(1800, portrait.getHeight());
        assertEquals(Color.RED, portrait.getPixel(1179, 1651));
        assertEquals(Color.WHITE, portrait.getPixel(1180, 1651));
        assertEquals(Color.WHITE, portrait.getPixel(1179, 1652));
    }

    @Test
    public void photoPaperCentresTheBlock() {
        // The 1180x1652 block sits at (10, 74) on the 1200x1800 sheet.
        Bitmap centred = paper(true, true);
        // The offsets are half the leftover space, (1200-1180)/2 = 10 and (1800-1652)/2 = 74, so
        // the block ends at 1189 and 1725; each probe steps one pixel across an edge.
        assertEquals(Color.WHITE, centred.getPixel(9, 74));
        assertEquals(Color.WHITE, centred.getPixel(10, 73));
        assertEquals(Color.RED, centred.getPixel(10, 74));
        assertEquals(Color.RED, centred.getPixel(1189, 1725));
        assertEquals(Color.WHITE, centred.getPixel(1190, 1725));
        assertEquals(Color.WHITE, centred.getPixel(1189, 1726));

        // A photo that fills the sheet exactly, 4 by 4 copies of 300x450, stays at (0, 0).
        Bitmap photo = Bitmap.createBitmap(300, 450, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Nothing is left over here, so centring adds no margin.
        Bitmap full = PhotoImageUtils.composePhotoPaper(photo, new PhotoPaperStyle(1, 102, 152, 1200, 1800, "6寸照片纸"), false, false, true, true);
        assertEquals(Color.RED, full.getPixel(0, 0));
        assertEquals(Color.RED, full.getPixel(1199, 1799));
    }

    @Test
    public void millimetresAndPixelsRoundToNearest() {
        // Rounding is to nearest: 1 mm at 300 dpi is 11.8 px, which gives 12, and 35 mm is 413.4
        // px.
        assertEquals(413, PhotoImageUtils.mmToPx(35, 300));
        assertEquals(295, PhotoImageUtils.mmToPx(25, 300));
        assertEquals(12, PhotoImageUtils.mmToPx(1, 300));
        // 11 px is 0.93 mm, so the reverse also rounds up rather than truncating.
        assertEquals(35, PhotoImageUtils.pxToMm(413, 300));
        assertEquals(25, PhotoImageUtils.pxToMm(295, 300));
        assertEquals(1, PhotoImageUtils.pxToMm(11, 300));
    }
}
