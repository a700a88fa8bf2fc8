/*
 * Robolectric tests for sign-in and session handling against the stub server: phone login through
 * the settings menu's dialog, a WeChat login the SDK declines, token refresh when the access token
 * is bad, logout when the refresh is refused, and the phone-number check. setUp calls
 * TestEnv.server() and TestEnv.resetPrefs() before each test. The static post and login helpers
 * form the shared path. login posts for an SMS code, reads that code back from the stub, posts the
 * login and stores the returned user and token in Prefs. The token tests then alter those stored
 * values before calling post again.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.activitys.SettingActivity;
import com.belredor.zuimei.bean.Token;
import com.belredor.zuimei.bean.User;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppState;
import com.belredor.zuimei.storage.Prefs;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Phone login and WeChat hand-over; token refresh and the logout on 1011; the phone check. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Application context used to read and write Prefs in the tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Called only for its effect of having the stub server ready; the returned server is not
        // kept, and later code asks TestEnv.server() again, for example for SMS codes.
        TestEnv.server();
        TestEnv.resetPrefs();
    }

    /** A signed call as the app makes it; returns {what, obj} of the reply message. */
    static Object[] post(String path, Map<String, Object> body) throws InterruptedException {
        // Two slots filled by the handler: the reply's what code and its obj; got[0] staying null
        // is what the wait below polls on.
        Object[] got = new Object[2];
        // Bound to the main looper, so replies arrive as messages on the main thread as
        // Robolectric schedules it.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = msg.what;
                got[1] = msg.obj;
            }
        };
        // The false flag and the codes 1 and 2 are passed through unchanged; the tests see what 1
        // on success, while failed refreshes deliver 505 or 1011 instead.
        ApiClient.postSigned(RuntimeEnvironment.getApplication(), handler, AppState.server + path, false, body, 1, 2);
        // msg.what is an int, so got[0] becomes non-null as soon as any message arrives, even one
        // whose obj is null.
        TestEnv.waitFor(() -> got[0] != null);
        return got;
    }

    /** Logs phone in through the stub server (SMS code, then login) and stores user and token. */
    static User login(String phone) throws InterruptedException {
        // One map serves both calls: the second post reuses phone and adds code and type.
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        // The reply is ignored; only the code the stub now holds for this phone is needed.
        post("/sdk/api/phone/checkcode", body);
        body.put("code", TestEnv.server().codeFor(phone));
        body.put("type", 2);
        // Element 1 is msg.obj, a JSON string whose user and token objects are mapped onto the
        // beans.
        JSONObject data = JSON.parseObject((String) post("/sdk/api/login", body)[1]);
        Context app = RuntimeEnvironment.getApplication();
        Prefs.setUser(app, data.getObject("user", User.class));
        Prefs.setToken(app, data.getObject("token", Token.class));
        // Returns the user as read back from Prefs, not the parsed object, so callers see what was
        // stored.
        return Prefs.getUser(app);
    }

    @Test
    public void phoneLoginAndWeChat() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_usercenter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // WeChat: handed to the SDK, which declines with no WeChat app installed
        dialog.findViewById(R.id.btn_login_wx).performClick();
        // Choosing WeChat closes the dialog even though the SDK's sendReq fails, as its log tag
        // records.
        assertFalse(dialog.isShowing());
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.contains("sendReq failed")));

        // The test keeps using the earlier dialog reference, so it relies on this menu item
        // showing that same dialog again.
        shadowOf(activity).clickMenuItem(R.id.action_usercenter);
        dialog.findViewById(R.id.btn_login_phone).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.phone_login_bar).getVisibility());
        EditText phone = dialog.findViewById(R.id.et_phone_value);
        EditText code = dialog.findViewById(R.id.et_checkcode_value);
        TextView codeButton = dialog.findViewById(R.id.btn_txt_checkcode);

        // Ten digits: the check fails and the '手机号码错误' toast appears at once.
        phone.setText("1391111000");
        codeButton.performClick();
        assertEquals("手机号码错误", ShadowToast.getTextOfLatestToast());

        phone.setText("13911110000");
        codeButton.performClick();
        // Once the code request is accepted, the button text becomes a countdown ending in '秒后重发';
        // the number is parsed after stripping that suffix.
        TestEnv.waitFor(() -> codeButton.getText().toString().endsWith("秒后重发"));
        int left = Integer.parseInt(codeButton.getText().toString().replace("秒后重发", ""));
        // Counting from 90, at least one tick has passed before the text matches, and a few
        // seconds of slack remain: 88 passes, while 90 or 85 fail.
        assertTrue(left <= 89 && left > 85);   // counts down from 90 s

        // Pressing OK with the code field still empty gives '验证码错误' and stores no user.
        dialog.findViewById(R.id.btn_txt_ok).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.hasUser(app));

        // Login with the right code runs asynchronously, hence the wait on Prefs.hasUser.
        code.setText(TestEnv.server().codeFor("13911110000"));
        dialog.findViewById(R.id.btn_txt_ok).performClick();
        TestEnv.waitFor(() -> Prefs.hasUser(app));
        assertEquals("13911110000", Prefs.getUser(app).getPhone());
        // The stored token must belong to the stored user.
        assertEquals(Prefs.getUser(app).getId(), Prefs.getToken(app).getUserId());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    /** Rule: a refresh reply that is neither a token nor 1011 still answers the caller, as a network error. */
    @Test
    public void unreadableRefreshReplyReachesTheCaller() throws Exception {
        // Logs in first so there is a stored token to refresh.
        login("13911110006");
        HttpServer fake = TestEnv.answering(200, "{\"code\":1010,\"msg\":\"token已失效\"}");
        try {
            // 505 is the network-error code the caller receives in place of the request's own
            // codes 1 or 2.
            assertEquals(505, post("/sdk/api/cdntoken", new HashMap<>())[0]);
        } finally {
            // Runs in finally with no delay, so the fake stops even when the assertion fails.
            fake.stop(0);
        }
    }

    @Test
    public void expiredTokenIsRefreshedAndRefusedRefreshLogsOut() throws Exception {
        login("13911110002");
        // Only the access token is replaced; the refresh token stays valid, and the token is
        // stored back so the next signed call carries the bad value.
        Token token = Prefs.getToken(app);
        token.setAccessToken("expired");
        Prefs.setToken(app, token);

        // What 1 and a cdnToken mean the call succeeded after a refresh: Prefs then holds a new
        // access token and the unchanged refresh token.
        Object[] reply = post("/sdk/api/cdntoken", new HashMap<>());
        assertEquals(1, reply[0]);
        assertTrue(JSON.parseObject((String) reply[1]).getString("cdnToken").startsWith("stub-access-key:"));
        assertNotEquals("expired", Prefs.getToken(app).getAccessToken());
        assertEquals(token.getRefreshToken(), Prefs.getToken(app).getRefreshToken());

        // token still carries 'expired', so another refresh is needed, now with a refresh token
        // the stub does not know: the caller gets 1011 and both user and token are cleared.
        token.setRefreshToken("unknown");
        Prefs.setToken(app, token);
        assertEquals(1011, post("/sdk/api/cdntoken", new HashMap<>())[0]);
        assertNull(Prefs.getUser(app));
        assertNull(Prefs.getToken(app));
    }

    @Test
    public void phoneNumberCheck() {
        // By these asserts, 11-digit numbers starting 13 pass, with or without '+86 '. 13401234567
        // passes but 13491234567 fails, so the digit after 134 matters. Empty, null, 10 or 12
        // digits, a leading 12 and a trailing letter all fail.
        assertTrue(PhotoImageUtils.isPhoneNumber("13912345678"));
        assertTrue(PhotoImageUtils.isPhoneNumber("+86 13912345678"));
        assertTrue(PhotoImageUtils.isPhoneNumber("13401234567"));
        assertFalse(PhotoImageUtils.isPhoneNumber(""));
        assertFalse(PhotoImageUtils.isPhoneNumber(null));
        assertFalse(PhotoImageUtils.isPhoneNumber("1391234567"));
        assertFalse(PhotoImageUtils.isPhoneNumber("139123456789"));
        assertFalse(PhotoImageUtils.isPhoneNumber("12912345678"));
        assertFalse(PhotoImageUtils.isPhoneNumber("13491234567"));
        assertFalse(PhotoImageUtils.isPhoneNumber("1391234567a"));
    }
}
