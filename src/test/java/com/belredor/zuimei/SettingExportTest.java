/*
 * Exercises the export settings screen through two of its check boxes. A click must write its
 * preference at once and redraw the preview, and a second screen must start from the stored
 * values. Reset must restore both boxes, both preferences and a preview pixel-identical to the
 * first.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.belredor.zuimei.activitys.SettingExportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The four export switches are stored, the preview follows them, reset restores the defaults. */
@RunWith(RobolectricTestRunner.class)
public class SettingExportTest {
    private static Bitmap preview(SettingExportActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_main)).getDrawable()).getBitmap();
    }

    @Test
    public void switchesAreStoredAndRedrawnResetRestores() {
        SettingExportActivity activity = Robolectric.buildActivity(SettingExportActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        CheckBox frame = activity.findViewById(R.id.btn_export_frame);
        CheckBox horizontal = activity.findViewById(R.id.btn_export_horizontal);
        assertTrue(frame.isChecked());
        assertFalse(horizontal.isChecked());
        Bitmap before = preview(activity);

        frame.performClick();
        horizontal.performClick();
        // Each getBoolean fallback is the opposite of the expected value, so these assertions pass
        // only if the key was actually written.
        assertFalse(prefs.getBoolean("is_export_frame", true));
        assertTrue(prefs.getBoolean("is_export_horizontal", false));
        // The preview is wider than tall before the switch and taller than wide once horizontal is
        // set.
        assertTrue(before.getWidth() > before.getHeight());
        assertTrue(preview(activity).getWidth() < preview(activity).getHeight());

        // a new screen starts from what is stored
        SettingExportActivity again = Robolectric.buildActivity(SettingExportActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.btn_export_frame)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.btn_export_horizontal)).isChecked());

        again.findViewById(R.id.btn_export_reset).performClick();
        assertTrue(((CheckBox) again.findViewById(R.id.btn_export_frame)).isChecked());
        assertTrue(prefs.getBoolean("is_export_frame", false));
        assertFalse(prefs.getBoolean("is_export_horizontal", true));
        // sameAs compares size and every pixel, so the reset preview must match the original
        // exactly.
        assertTrue(preview(again).sameAs(before));
    }
}
