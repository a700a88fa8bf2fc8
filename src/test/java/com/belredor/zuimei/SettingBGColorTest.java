/*
 * Checks one background colour slot through the settings screen, the preferences and the photo
 * option screen, plus the hex formatter. The colour is typed into the picker dialog and then read
 * back from the hex label, the swatch and the stored preference. A separately built option screen
 * must also show it, though nothing passes it the colour directly.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.activitys.PhotoOptionActivity;
import com.belredor.zuimei.activitys.SettingBGColorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import wang.relish.colorpicker.ColorPickerDialog;

/** Background colours picked, stored, shown as hex, reset; the option screen uses them. */
@RunWith(RobolectricTestRunner.class)
public class SettingBGColorTest {
    /**
     * Collects every view of the given type under root, root included, depth-first with parents
     * before children, so indexes follow the picker's layout order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static int background(View view) {
        // Throws ClassCastException unless the background is a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void pickedColourIsStoredShownAndUsedResetRestores() {
        SettingBGColorActivity activity = Robolectric.buildActivity(SettingBGColorActivity.class).setup().get();
        TextView blueHex = activity.findViewById(R.id.txt_img_2_blue_value);
        // The default #4285f4 is rgb(66, 133, 244), the value the reset at the end must restore.
        assertEquals("#4285f4", blueHex.getText().toString());

        activity.findViewById(R.id.btn_img_2_blue).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(ColorPickerDialog.class, picker.getClass());
        View root = picker.getWindow().getDecorView();
        views(root, EditText.class, new ArrayList<>()).get(0).setText("#123456");
        views(root, Button.class, new ArrayList<>()).get(1).performClick();   // OK
        assertEquals("#123456", blueHex.getText().toString());
        // The typed six-digit hex comes back with full alpha, 0xFF123456.
        assertEquals(0xFF123456, background(activity.findViewById(R.id.img_2_blue)));
        assertEquals(0xFF123456, PreferenceManager.getDefaultSharedPreferences(activity).getInt("rgb_img_2_blue", 0));

        Intent option = new Intent(activity, PhotoOptionActivity.class)
                .putExtra("ps", "{\"id\":1,\"mmWidth\":25,\"mmHeight\":35,\"pxWidth\":295,\"pxHeight\":413,\"name\":\"一寸\"}");
        PhotoOptionActivity photo = Robolectric.buildActivity(PhotoOptionActivity.class, option).setup().get();
        assertEquals(0xFF123456, background(photo.findViewById(R.id.img_2_blue)));

        activity.findViewById(R.id.btn_bgcolor_reset).performClick();
        assertEquals("#4285f4", blueHex.getText().toString());
        // The getInt fallback here is 0, so this passes only if reset writes the default colour
        // rather than leaving the key absent.
        assertEquals(Color.rgb(66, 133, 244), PreferenceManager.getDefaultSharedPreferences(activity).getInt("rgb_img_2_blue", 0));
    }

    @Test
    public void colorToHexDropsAlphaAndPads() {
        // Expected strings are '#' and six lowercase digits: alpha is dropped, so 0x00FFFFFF still
        // gives #ffffff, and each channel is zero-padded, as in 0a.
        assertEquals("#0a0b0c", PhotoImageUtils.colorToHex(0xFF0A0B0C));
        assertEquals("#ffffff", PhotoImageUtils.colorToHex(0x00FFFFFF));
        assertEquals("#000001", PhotoImageUtils.colorToHex(0x80000001));
        assertEquals("#ff0000", PhotoImageUtils.colorToHex(Color.RED));
    }
}
