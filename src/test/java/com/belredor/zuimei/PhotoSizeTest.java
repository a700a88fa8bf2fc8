/*
 * Drives the home screen's custom size dialog and checks which entries start the option screen.
 * Every entry goes through one helper that opens a fresh dialog, types the values and presses OK.
 * A started intent means the entry was accepted and null means it was refused; a refusal must also
 * show the error toast and leave the dialog open.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belredor.zuimei.activitys.HomeActivity;
import com.belredor.zuimei.activitys.PhotoOptionActivity;
import com.belredor.zuimei.bean.PhotoStyle;
import com.belredor.zuimei.storage.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The custom size dialog opened from home; the size bounds it checks. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSizeTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Each test starts from fresh preferences and the shared stub server, and first launch is
        // cleared before home is built, so home starts in its non-first-launch state.
        TestEnv.resetPrefs();
        TestEnv.server();
        Prefs.setFirstLaunch(RuntimeEnvironment.getApplication(), false);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Opens the dialog from home, enters the size and presses OK; returns the started intent. */
    private Intent enter(boolean px, String width, String height) {
        home.findViewById(R.id.btn_custom_size).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (px) {
            dialog.findViewById(R.id.btn_type_px).performClick();
        }
        ((EditText) dialog.findViewById(R.id.et_width_value)).setText(width);
        ((EditText) dialog.findViewById(R.id.et_height_value)).setText(height);
        dialog.findViewById(R.id.btn_txt_ok).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started after this click; null means OK started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    private void assertToast() {
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tvContent);
        assertEquals("请输入正确的尺寸数值", text.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Clearing the toast makes the next check see only a toast raised after it.
        ShadowToast.reset();
    }

    @Test
    public void goodSizeOpensTheOptionScreenBadInputToasts() {
        Intent intent = enter(false, "35", "49");
        assertEquals(PhotoOptionActivity.class.getName(), intent.getComponent().getClassName());
        PhotoStyle style = JSON.parseObject(intent.getStringExtra("ps"), PhotoStyle.class);
        assertEquals(1001, style.getId());
        // 35 mm becomes 413 px and 49 mm becomes 579 px, because 49/25.4*300 = 578.7.
        assertEquals(413, style.getPxWidth());
        assertEquals(579, style.getPxHeight());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertNull(enter(false, "3a", "49"));
        assertToast();
        assertNull(enter(false, "", "49"));
        assertToast();
    }

    @Test
    public void sizeBoundsInEitherOrientationAndUnit() {
        // Each refused pair sits one mm past an accepted one, and sizes are tried both ways round,
        // so the limits hold for either orientation.
        String[][] accepted = {{"22", "32"}, {"32", "22"}, {"102", "152"}, {"152", "102"}};
        String[][] refused = {{"21", "32"}, {"22", "31"}, {"103", "152"}, {"102", "153"}, {"153", "102"}, {"32", "21"}};
        for (String[] s : accepted) {
            assertTrue(s[0] + "x" + s[1], enter(false, s[0], s[1]) != null);
        }
        for (String[] s : refused) {
            assertNull(s[0] + "x" + s[1], enter(false, s[0], s[1]));
            assertToast();
        }
        // px is taken as typed and converted to mm at 300 dpi for the check
        Intent intent = enter(true, "1200", "1800");
        PhotoStyle style = JSON.parseObject(intent.getStringExtra("ps"), PhotoStyle.class);
        assertEquals(1200, style.getPxWidth());
        // 1200 px is 101.6 mm and 1800 px is 152.4 mm, which round to 102 and 152, both on the
        // limit.
        assertEquals(102, style.getMmWidth());
        assertEquals(152, style.getMmHeight());
        // 1220 px rounds to 103 mm, one over; 247x378 px rounds to 21x32 mm, one under.
        assertNull(enter(true, "1220", "1800"));
        assertToast();
        assertNull(enter(true, "247", "378"));
        assertToast();
    }
}
