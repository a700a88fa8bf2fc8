/*
 * Robolectric tests for the two OpenCV image labs. In PhotoChoseActivity, a row of buttons changes
 * the picture in main_frag_picture_iv, which is then exported. PhotoChangeColorActivity has
 * source, result and preview images. Each test sets the shared activity field before the helpers
 * read it. press records the bitmap shown, clicks, and waits until the view holds a different
 * Bitmap object, so every button passed to it must install a new bitmap for the wait to succeed.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.activitys.PhotoChangeColorActivity;
import com.belredor.zuimei.activitys.PhotoChoseActivity;
import com.belredor.zuimei.bean.PhotoStyle;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The two OpenCV labs: PhotoChoseActivity with MainFragment and PhotoChangeColorActivity. */
@RunWith(RobolectricTestRunner.class)
public class OpenCvLabTest {
    /**
     * Set by each test before any helper runs; shown and press look up views in it.
     */
    private Activity activity;

    private Bitmap shown(int id) {
        // Assumes the view holds a BitmapDrawable; any other drawable type throws
        // ClassCastException here.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Clicks a button and waits for a new bitmap in the image view; returns that bitmap. */
    private Bitmap press(int button, int image) throws Exception {
        return press(activity.findViewById(button), image);
    }

    private Bitmap press(View button, int image) throws Exception {
        // Compares by identity, not pixels: the button must install a new Bitmap object, even one
        // with equal pixels, for the wait to end.
        Bitmap before = shown(image);
        button.performClick();
        TestEnv.waitFor(() -> shown(image) != before);
        return shown(image);
    }

    private static boolean isGray(int c) {
        // Only adjacent channels are compared, each gap under 9: rgb(100,108,104) passes,
        // rgb(100,110,100) fails, and rgb(100,108,116) passes despite a red-blue gap of 16.
        return Math.abs(Color.red(c) - Color.green(c)) < 9 && Math.abs(Color.green(c) - Color.blue(c)) < 9;
    }

    @Test
    public void openCvLabProcessesTheImageAndExports() throws Exception {
        // Called for the stub server that the cut-out button posts to.
        TestEnv.server();
        // The first style from PhotoStyle.photoStyleList(), as JSON under 'ps', is the extra the
        // activity is started with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoChoseActivity.class)
                .putExtra("ps", JSON.toJSONString(PhotoStyle.photoStyleList().get(0)));
        activity = Robolectric.buildActivity(PhotoChoseActivity.class, intent).setup().get();
        int pic = R.id.main_frag_picture_iv;
        // Kept to compare with the 'original' button's result later.
        Bitmap original = shown(pic);

        Bitmap gray = press(R.id.btn_opencv_huidu, pic);
        // Samples every seventh pixel along the middle row.
        for (int i = 0; i < gray.getWidth(); i += 7) {
            assertTrue(isGray(gray.getPixel(i, gray.getHeight() / 2)));
        }
        press(R.id.btn_opencv_fushi, pic);
        press(R.id.btn_opencv_pengzhang, pic);
        press(R.id.btn_opencv_face_ract, pic);
        press(R.id.btn_opencv_eye_ract, pic);
        // Not sent through press: this button only toasts the face count and leaves the bitmap
        // alone; \d+ lets a count of 0 pass.
        activity.findViewById(R.id.btn_opencv_face_no).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("识别到人脸个数：\\d+"));

        // grabCut keeps the corner outside its seed rectangle as background and paints it red
        assertEquals(Color.RED, press(R.id.btn_opencv_lunkui, pic).getPixel(0, 0));
        // the HSV recolour turns the pixels like the top-left corner red, blue, white
        int red = press(R.id.btn_2_red, pic).getPixel(2, 2);
        assertTrue(Color.red(red) > 200 && Color.blue(red) < 80);
        int blue = press(R.id.btn_2_blue, pic).getPixel(2, 2);
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 80);
        int white = press(R.id.btn_2_white, pic).getPixel(2, 2);
        assertTrue(isGray(white) && Color.red(white) > 200);

        // "original" brings the asset back; the cutout server makes its background transparent
        assertTrue(press(R.id.btn_2_original, pic).sameAs(original));
        // Alpha 0 at the corner: the cut-out reply has a transparent background.
        assertEquals(0, Color.alpha(press(R.id.btn_net_cutimg, pic).getPixel(0, 0)));
        // white sets the brightness too: the cleared (black) corner turns white
        assertEquals(Color.WHITE, press(R.id.btn_2_white, pic).getPixel(2, 2));

        // The assert expects exactly two files, so the media directory must hold nothing else
        // before the two exports: one .jpg and one .png.
        File dir = new File(PhotoImageUtils.getMediaDirectory(activity));
        activity.findViewById(R.id.btn_export_current).performClick();
        activity.findViewById(R.id.btn_export_current_png).performClick();
        String[] saved = dir.list();
        assertEquals(2, saved.length);
        // Each regex checks that one extension appears somewhere in the joined names.
        assertTrue(String.join(" ", saved).matches(".*\\.jpg.*") && String.join(" ", saved).matches(".*\\.png.*"));
    }

    @Test
    public void openCvLabSurvivesRecreation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoChoseActivity.class)
                .putExtra("ps", JSON.toJSONString(PhotoStyle.photoStyleList().get(0)));
        // recreate() destroys and rebuilds the activity; the picture view must still show a bitmap
        // wider than zero afterwards.
        activity = Robolectric.buildActivity(PhotoChoseActivity.class, intent).setup().recreate().get();
        assertTrue(shown(R.id.main_frag_picture_iv).getWidth() > 0);
    }

    @Test
    public void colourLabButtons() throws Exception {
        activity = Robolectric.buildActivity(PhotoChangeColorActivity.class).setup().get();
        // Buttons are reached by position under the content view's first child: 0 runs
        // changePhoto, 1 makes gray, 2 inpaints.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        buttons = (ViewGroup) buttons.getChildAt(0);
        View preview = activity.findViewById(R.id.showPreview);
        View compare = activity.findViewById(R.id.compare);
        Bitmap source = shown(R.id.img);

        buttons.getChildAt(1).performClick();   // gray, on the click's thread
        // Read at once with no wait, since gray runs on the click's thread.
        Bitmap gray = shown(R.id.imgResult);
        assertTrue(isGray(gray.getPixel(gray.getWidth() / 2, gray.getHeight() / 2)));
        // A result shows the preview and hides the source image; compare then swaps them back.
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img).getVisibility());
        compare.performClick();
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img).getVisibility());

        // changePhoto clears the pixels like the corner (hue and saturation 0: a gray of their brightness)
        Bitmap changed = press(buttons.getChildAt(0), R.id.imgResult);
        assertTrue(isGray(changed.getPixel(2, 2)));
        // changePhoto keeps the very source bitmap as the preview.
        assertSame(source, shown(R.id.imgPreview));

        // inpaint works on test.png, which then becomes the preview
        Bitmap inpainted = press(buttons.getChildAt(2), R.id.imgResult);
        // Inpaint puts a new bitmap in the preview, as wide as the result, and shows the compare
        // control.
        assertNotSame(source, shown(R.id.imgPreview));
        assertEquals(inpainted.getWidth(), shown(R.id.imgPreview).getWidth());
        assertEquals(View.VISIBLE, compare.getVisibility());
    }

}
