/*
 * Walks the settings screen. Each card must start its activity, and the customer-service item must
 * show the stored WeChat id. The user-centre menu item must move from the login dialog to the
 * profile once a login reply is stored, so the login step waits on the main looper until the user
 * appears.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belredor.zuimei.activitys.SettingActivity;
import com.belredor.zuimei.activitys.SettingBGColorActivity;
import com.belredor.zuimei.activitys.SettingExportActivity;
import com.belredor.zuimei.activitys.ShoppingCartActivity;
import com.belredor.zuimei.activitys.UserProfileActivity;
import com.belredor.zuimei.activitys.WebViewActivity;
import com.belredor.zuimei.bean.AppCfg;
import com.belredor.zuimei.dialog.PhoneLoginDialog;
import com.belredor.zuimei.dialog.ServiceInfoDialog;
import com.belredor.zuimei.storage.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings cards, the customer-service WeChat id and the user-centre menu item. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        // Preferences are cleared first so that no user from an earlier test is stored, which the
        // not-logged-in branch below depends on.
        TestEnv.resetPrefs();
        TestEnv.server();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Returns null if the click started no activity; the returned intent leaves the queue, so
        // each call sees only its own click.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void cardsServiceDialogAndUserMenu() throws Exception {
        assertEquals(SettingExportActivity.class.getName(), click(R.id.btn_setting_export).getComponent().getClassName());
        assertEquals(SettingBGColorActivity.class.getName(), click(R.id.btn_setting_bgcolor).getComponent().getClassName());
        assertEquals(ShoppingCartActivity.class.getName(), click(R.id.btn_faq).getComponent().getClassName());
        Intent privacy = click(R.id.btn_privacy_policy);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // Both legal pages go to WebViewActivity with a url extra, and only the file name at its
        // end is checked, so the check does not depend on the host.
        assertTrue(privacy.getStringExtra("url").endsWith("/yszc.html"));
        assertTrue(click(R.id.btn_service_agreement).getStringExtra("url").endsWith("/yhxy.html"));

        // The config is stored before the click, so the dialog opened by the click can show the id
        // kefu-01.
        Prefs.setAppCfg(activity, JSON.parseObject("{\"cfg\":{\"wx\":\"kefu-01\"},\"upd\":{}}", AppCfg.class));
        activity.findViewById(R.id.btn_customer_service).performClick();
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service instanceof ServiceInfoDialog && service.isShowing());
        assertEquals("kefu-01", ((TextView) service.findViewById(R.id.txt_kefu_wx)).getText().toString());

        // not logged in: the login dialog; log in there, then the same item opens the profile
        shadowOf(activity).clickMenuItem(R.id.action_usercenter);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof PhoneLoginDialog && login.isShowing());
        // The first menu click must only show the dialog and start nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        login.findViewById(R.id.btn_login_phone).performClick();
        ((EditText) login.findViewById(R.id.et_phone_value)).setText("13800000000");
        login.findViewById(R.id.btn_txt_checkcode).performClick();
        // The code request is answered on another thread; waitFor idles the main looper for up to
        // ten seconds until a user is stored, and only then is the same menu item tried again.
        TestEnv.waitFor(() -> Prefs.hasUser(activity));
        shadowOf(activity).clickMenuItem(R.id.action_usercenter);
        assertEquals(UserProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
