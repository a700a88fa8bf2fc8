/*
 * Robolectric tests of the user centre and the account screen, run against the server from
 * TestEnv. Each test resets preferences, opens the database and signs in through LoginTest.login,
 * each with its own phone number. The tests cover the user-centre entries, binding a phone by SMS
 * code followed by logout, and deleting the account. Logout and deletion must each clear the
 * stored user, token, photos and address 1.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belredor.zuimei.activitys.AccountActivity;
import com.belredor.zuimei.activitys.OrderListActivity_;
import com.belredor.zuimei.activitys.ShoppingCartActivity;
import com.belredor.zuimei.activitys.UserProfileActivity;
import com.belredor.zuimei.bean.Address;
import com.belredor.zuimei.bean.PhotoData;
import com.belredor.zuimei.bean.Token;
import com.belredor.zuimei.bean.User;
import com.belredor.zuimei.dialog.ServiceInfoDialog;
import com.belredor.zuimei.storage.AppDatabase;
import com.belredor.zuimei.storage.Prefs;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** User centre; account: bind phone, logout, delete account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Application context used for every Prefs call and for opening the database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Brings up the server before preferences are cleared, so every test starts signed out
        // against a running server.
        TestEnv.server();
        TestEnv.resetPrefs();
        // Opened here because storeCartAndAddress and assertCleared use the database directly,
        // without any activity having opened it.
        AppDatabase.getInstance().open(app);
    }

    /**
     * Clicks a card and returns the class of the activity it started. getNextStartedActivity
     * consumes that intent, so each call sees only its own click. A click that starts nothing
     * fails with a NullPointerException.
     */
    private String started(Activity activity, int card) {
        activity.findViewById(card).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Stores a photo and address as the cart and address screens do, so the clearing shows. */
    private void storeCartAndAddress(long userId) {
        AppDatabase.getInstance().insertPhoto(new PhotoData("/tmp/p.jpg", userId));
        Address address = new Address();
        // Id 1 is the row that assertCleared looks up afterwards.
        address.setId(1);
        address.setName("张三");
        AppDatabase.getInstance().replaceAddress(address);
    }

    /**
     * The shared end state that both logout and deletion must reach.
     */
    private void assertCleared() {
        assertNull(Prefs.getUser(app));
        assertNull(Prefs.getToken(app));
        assertTrue(AppDatabase.getInstance().getPhotos().isEmpty());
        assertNull(AppDatabase.getInstance().getAddress(1));
    }

    @Test
    public void userCentre() throws Exception {
        // With no signed-in user, the profile screen finishes at once.
        assertTrue(Robolectric.buildActivity(UserProfileActivity.class).setup().get().isFinishing());

        LoginTest.login("13911110001");
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // The version label is "version:" followed by the version name, which is expected to be
        // 1.0 here.
        assertEquals("version:1.0", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
        assertEquals(ShoppingCartActivity.class.getName(), started(activity, R.id.btn_shopping_cart));
        assertEquals(OrderListActivity_.class.getName(), started(activity, R.id.btn_order_list));
        assertEquals(AccountActivity.class.getName(), started(activity, R.id.btn_account_mgmt));
        // Customer service opens a dialog rather than starting an activity.
        activity.findViewById(R.id.btn_customer_service).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ServiceInfoDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void accountBindPhoneThenLogout() throws Exception {
        User user = LoginTest.login("13911110003");
        user.setPhone(null);   // as a user signed in by WeChat, with no phone yet
        Prefs.setUser(app, user);
        // Stored before the screen opens, so the later logout has data to clear.
        storeCartAndAddress(user.getId());

        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView phoneStatus = activity.findViewById(R.id.txt_user_phone_status);
        // Before binding, the screen shows the id as digits, a score of 0, and 未绑定 for both phone
        // and WeChat, since the user has neither.
        assertEquals(String.valueOf(user.getId()), ((TextView) activity.findViewById(R.id.txt_uid_value)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.txt_user_score_value)).getText().toString());
        assertEquals("未绑定", phoneStatus.getText().toString());
        assertEquals("未绑定", ((TextView) activity.findViewById(R.id.txt_user_wx_status)).getText().toString());

        activity.findViewById(R.id.btn_phone_bind).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        ((EditText) bind.findViewById(R.id.et_phone_value)).setText("13911110004");
        TextView codeButton = bind.findViewById(R.id.btn_txt_checkcode);
        // Requesting a code starts the button's countdown. The wait for the 秒后重发 suffix makes sure
        // codeFor is asked only after the request has gone out.
        codeButton.performClick();
        TestEnv.waitFor(() -> codeButton.getText().toString().endsWith("秒后重发"));
        ((EditText) bind.findViewById(R.id.et_checkcode_value)).setText(TestEnv.server().codeFor("13911110004"));
        bind.findViewById(R.id.btn_txt_ok).performClick();
        // Success shows up as the stored user carrying the new phone, and the bind dialog must
        // have closed.
        TestEnv.waitFor(() -> "13911110004".equals(Prefs.getUser(app).getPhone()));
        assertFalse(bind.isShowing());
        // the "refresh" event redrew the screen
        assertEquals("139****0004", ((TextView) activity.findViewById(R.id.txt_user_phone_value)).getText().toString());
        // With a phone bound, the 未绑定 label is hidden.
        assertEquals(View.GONE, phoneStatus.getVisibility());
        // The redrawn score reads 300 where it read 0 before the bind.
        assertEquals("300", ((TextView) activity.findViewById(R.id.txt_user_score_value)).getText().toString());

        activity.findViewById(R.id.btn_logout).performClick();
        // In this confirm dialog, tv_negative is the view that goes ahead with logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_negative).performClick();
        assertCleared();
        // Logout is checked straight after the click, with no wait.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountDelete() throws Exception {
        User user = LoginTest.login("13911110005");
        // Kept before deletion, because deletion clears the token from Prefs and the token is
        // needed afterwards to query the server.
        Token token = Prefs.getToken(app);
        storeCartAndAddress(user.getId());
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The phone is shown masked, keeping the first three and last four digits: 13911110005
        // becomes 139****0005.
        assertEquals("139****0005", ((TextView) activity.findViewById(R.id.txt_user_phone_value)).getText().toString());

        activity.findViewById(R.id.btn_account_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_negative).performClick();
        // Unlike logout, deletion waits on a server call, so finishing is awaited rather than
        // checked at once.
        TestEnv.waitFor(activity::isFinishing);
        assertCleared();

        // the server no longer knows the account: its token cannot be refreshed
        Prefs.setUser(app, user);
        Prefs.setToken(app, token);
        // post returns an array whose first element is the server's code. With the deleted
        // account's user and token restored, that code is expected to be 1011.
        assertEquals(1011, LoginTest.post("/sdk/api/cdntoken", new HashMap<>())[0]);
    }
}
