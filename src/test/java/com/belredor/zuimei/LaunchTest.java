/*
 * Robolectric tests of the launcher. HomeActivity must be the activity resolved for MAIN/LAUNCHER
 * and must show the first-launch agreement on a fresh start. Agreeing stores the app config and
 * leaves the three home entries working. Declining finishes the app, stores no config and leaves
 * the first-launch state unchanged. Preferences are reset before each test, so every test sees a
 * first start.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.belredor.zuimei.activitys.HomeActivity;
import com.belredor.zuimei.activitys.SettingActivity;
import com.belredor.zuimei.activitys.SupportListActivity;
import com.belredor.zuimei.activitys.WebViewActivity;
import com.belredor.zuimei.dialog.FirstLaunchDialog;
import com.belredor.zuimei.dialog.PhotoSizeDialog;
import com.belredor.zuimei.storage.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher, its first-start agreement, the stored app config and the three entries. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        TestEnv.resetPrefs();
        TestEnv.server();
    }

    @Test
    public void firstStartAgreeThenHomeEntries() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolved through the package manager, so the manifest's launcher entry is checked and
        // not only the class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        // The same intent, now pointed at HomeActivity, starts it the way the launcher would.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch.setClass(app, HomeActivity.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FirstLaunchDialog && dialog.isShowing());

        // the two links in the agreement text open the web page
        TextView message = dialog.findViewById(R.id.tv_title);
        // The agreement text carries clickable spans, and exactly two are expected.
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            // The text a span covers is its label, which decides the page it must open.
            String label = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            link.onClick(message);
            Intent web = shadowOf(home).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            // 《服务协议》 must open a url ending in yhxy.html, and 《隐私政策》 one ending in yszc.html.
            assertTrue(web.getStringExtra("url").endsWith(label.equals("《服务协议》") ? "yhxy.html" : "yszc.html"));
            // No label other than these two is allowed.
            assertTrue(label.equals("《服务协议》") || label.equals("《隐私政策》"));
        }

        // Accepting closes the dialog and stores the agreement.
        dialog.findViewById(R.id.tv_positive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Prefs.isAgreed(home));
        // The config is fetched only after agreeing; its wx value of idphoto-service shows it has
        // been stored.
        TestEnv.waitFor(() -> "idphoto-service".equals(Prefs.getAppCfg(home).getCfg().getWx()));

        // Size list and settings start activities, while custom size opens a dialog.
        home.findViewById(R.id.btn_size_list).performClick();
        assertEquals(SupportListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_custom_size).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoSizeDialog);
        home.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the next start asks no more
        ShadowDialog.reset();
        // Once agreed, a new start shows no dialog at all.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeClosesTheApp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // tv_negative declines, which finishes the app and leaves both flags as on a first start.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_negative).performClick();
        assertTrue(home.isFinishing());
        assertFalse(Prefs.isAgreed(home));
        assertTrue(Prefs.isFirstLaunch(home));
        // no config request before the agreement: nothing arrives to be stored
        Thread.sleep(500);
        // After the sleep, queued main-thread work is run, so a config arriving late would still
        // be seen.
        shadowOf(Looper.getMainLooper()).idle();
        // wx stays null because no config was requested.
        assertEquals(null, Prefs.getAppCfg(home).getCfg().getWx());
    }
}
