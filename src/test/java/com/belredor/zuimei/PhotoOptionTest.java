/*
 * Robolectric tests for the option screen of the first photo style. A picture is picked and
 * cropped, recoloured through the server cut-out, adjusted in slider panels, and exported after
 * login and payment. Each test calls start and then drives the app's own flows. pickAndCrop
 * answers the gallery intent with a file, runs UCropActivity and feeds its result back. login
 * fills the login dialog with a code read from the stub server. payByScore pays with points, and
 * weChatAnswers plays WeChat's reply. The tests share a, controller and the external Media folder
 * that saved reads. tearDown puts PayTask's answer back, calls TestEnv.server() and destroys the
 * activity. ShadowMediaImages is installed as a shadow for every test here.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.belredor.zuimei.activitys.PhotoOptionActivity;
import com.belredor.zuimei.bean.PhotoStyle;
import com.belredor.zuimei.bean.User;
import com.belredor.zuimei.dialog.PayDialog;
import com.belredor.zuimei.dialog.PhoneBindDialog;
import com.belredor.zuimei.dialog.PhoneLoginDialog;
import com.belredor.zuimei.storage.AppState;
import com.belredor.zuimei.storage.Prefs;
import com.belredor.zuimei.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The option screen of one photo style (一寸, 295x413 px), as the size list opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaImages.class)
public class PhotoOptionTest {
    /**
     * Null until start runs; tearDown calls destroy on it, so every test must call start.
     */
    private ActivityController<PhotoOptionActivity> controller;
    private PhotoOptionActivity a;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetPrefs();
        TestEnv.server();
    }

    @After
    public void tearDown() {
        // Restores '6001', the answer under which Alipay shows '您已取消支付' and saves nothing;
        // exportCurrent switches it to '9000'.
        PayTask.setAnswer("6001");
        TestEnv.server();
        // Unregisters the activity from EventBus, which outlives the test.
        controller.destroy();
    }

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoOptionActivity.class)
                .putExtra("ps", JSON.toJSONString(PhotoStyle.photoStyleList().get(0)));
        controller = Robolectric.buildActivity(PhotoOptionActivity.class, intent).setup();
        a = controller.get();
    }

    /** A white picture with a coloured block in the middle, as the gallery hands it over. */
    private File picture() throws Exception {
        // 600x800 white with an rgb(40,60,140) block from (180,200) to (420,600), centred: 240
        // wide and 400 high.
        Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        Paint block = new Paint();
        block.setColor(Color.rgb(40, 60, 140));
        new Canvas(b).drawRect(180, 200, 420, 600, block);
        // Saved as PNG at quality 100 in the cache directory, from which pickAndCrop hands it over
        // as a file Uri.
        File f = new File(a.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Taps the image, answers the gallery with the file, runs the crop the app starts and feeds its result back. */
    private int pickAndCrop(File file) {
        a.findViewById(R.id.img_main).performClick();
        ShadowActivity sa = shadowOf(a);
        // The tap must start ACTION_PICK for a result; the file Uri is then returned as if the
        // gallery had answered.
        Intent gallery = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        sa.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        // 69 is uCrop's REQUEST_CROP code, the code the crop must be started with; the cropper
        // activity then runs on that same intent.
        assertEquals(69, crop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The cropper's result code and intent go back to the app unchanged, failures included;
        // the code is returned for the test to check: RESULT_OK, or uCrop's error code 96.
        sa.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        return shadowOf(cropper).getResultCode();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_main)).getDrawable()).getBitmap();
    }

    /** The text of the app's custom toast (Prefs.showToast). */
    private static String customToast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast exists; otherwise the text of tvContent in the toast's custom view.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tvContent)).getText().toString();
    }

    private File[] saved() {
        // The Media folder may not exist before any export; listFiles then gives null, which
        // becomes an empty array.
        File[] files = new File(a.getExternalFilesDir(""), "Media").listFiles();
        return files == null ? new File[0] : files;
    }

    /** Logs in through the login dialog that is showing, with an SMS code from the stub server. */
    private void login(String phone) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        // Works only when the last dialog shown is the login dialog, which an export item opens
        // while no user is stored.
        assertTrue(d instanceof PhoneLoginDialog);
        d.findViewById(R.id.btn_login_phone).performClick();
        ((EditText) d.findViewById(R.id.et_phone_value)).setText(phone);
        d.findViewById(R.id.btn_txt_checkcode).performClick();
        // The stub holds a code for the number only once the code request has reached it.
        TestEnv.waitFor(() -> TestEnv.server().codeFor(phone) != null);
        ((EditText) d.findViewById(R.id.et_checkcode_value)).setText(TestEnv.server().codeFor(phone));
        d.findViewById(R.id.btn_txt_ok).performClick();
        // Login finishes asynchronously; a stored user marks it.
        TestEnv.waitFor(() -> Prefs.hasUser(a));
    }

    /** Opens PayDialog from the menu item and pays by score with the switch turned on. */
    private Dialog payByScore(int menuItem) {
        // Needs a logged-in user, so that the menu item opens PayDialog and not the login dialog.
        shadowOf(a).clickMenuItem(menuItem);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayDialog);
        ((Switch) pay.findViewById(R.id.btn_use_score)).setChecked(true);
        pay.findViewById(R.id.btn_pay_score).performClick();
        return pay;
    }

    /** Plays WeChat's part: hands its pay answer to the app's pay entry activity, which closes. */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // Built fresh for each answer; onResp is called directly with the reply, after which the
        // activity must be finishing.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void pickAndCrop() throws Exception {
        start();
        // A good picture crops to the style's 295x413, and the view shows currentBitmap itself.
        assertEquals(Activity.RESULT_OK, pickAndCrop(picture()));
        assertSame(a.currentBitmap, shown());
        assertEquals(295, shown().getWidth());
        assertEquals(413, shown().getHeight());

        File broken = new File(a.getCacheDir(), "broken.jpg");
        // A text file under a .jpg name makes the cropper fail with code 96 and a 'Cannot decode'
        // toast.
        Files.writeString(broken.toPath(), "no picture");
        assertEquals(96, pickAndCrop(broken));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Cannot decode"));
    }

    @Test
    public void backgroundColour() throws Exception {
        start();
        pickAndCrop(picture());
        Bitmap crop = a.currentBitmap;
        // Kept so the app can be pointed back at the stub after the failing addresses.
        String server = AppState.server;

        // A server that answers the cut-out with an error code.
        AppState.server = server + "/none";
        // AppState.server is read when each request is made, so changing it between clicks
        // retargets the next call.
        a.findViewById(R.id.img_2_red).performClick();
        TestEnv.waitFor(() -> "智能AI异常,请检查图片是否规范".equals(customToast()));
        // Nothing is expected to listen on port 1, so this gives the network toast instead of the
        // AI one.
        AppState.server = "http://127.0.0.1:1";
        a.findViewById(R.id.img_2_red).performClick();
        TestEnv.waitFor(() -> "网络异常,请检查网络是否可用".equals(customToast()));
        // Neither failure replaces the cropped bitmap.
        assertSame(crop, a.currentBitmap);

        AppState.server = server;
        a.findViewById(R.id.img_2_red).performClick();
        TestEnv.waitFor(() -> a.currentBitmap != crop);
        // Both corners of the 295x413 result, (0,0) and (294,412), turn pure red, while the centre
        // (147,206) keeps the subject's colour.
        assertEquals(Color.RED, a.currentBitmap.getPixel(0, 0));
        assertEquals(Color.RED, shown().getPixel(294, 412));
        assertFalse(shown().getPixel(147, 206) == Color.RED);

        // The cut-out is reused: no server is needed for the next colour.
        AppState.server = "http://127.0.0.1:1";
        // The server is unreachable again, so the blue result comes from the stored cut-out, with
        // rgb(0x42,0x85,0xF4) at the corner.
        a.findViewById(R.id.img_2_blue).performClick();
        TestEnv.waitFor(() -> shown().getPixel(0, 0) == Color.rgb(0x42, 0x85, 0xF4));
        a.findViewById(R.id.img_2_original).performClick();
        // 'original' shows the crop bitmap object itself again.
        assertSame(crop, shown());
    }

    @Test
    public void adjustPanels() throws Exception {
        start();
        // Without a picture, the luminance button only toasts and leaves its panel hidden.
        a.findViewById(R.id.btn_luminance).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.ll_luminance_bar).getVisibility());
        pickAndCrop(picture());

        // Each row holds the open button, panel, slider, cancel and OK ids; the saturation OK id
        // is spelled btn_saturationt_ok.
        int[][] panels = {
                {R.id.btn_luminance, R.id.ll_luminance_bar, R.id.sb_luminance, R.id.btn_luminance_cancel, R.id.btn_luminance_ok},
                {R.id.btn_sharpen, R.id.ll_sharpen_bar, R.id.sb_sharpen, R.id.btn_sharpen_cancel, R.id.btn_sharpen_ok},
                {R.id.btn_contrast, R.id.ll_contrast_bar, R.id.sb_contrast, R.id.btn_contrast_cancel, R.id.btn_contrast_ok},
                {R.id.btn_saturation, R.id.ll_saturation_bar, R.id.sb_saturation, R.id.btn_saturation_cancel, R.id.btn_saturationt_ok},
                {R.id.btn_visionary, R.id.ll_visionary_bar, R.id.sb_visionary, R.id.btn_visionary_cancel, R.id.btn_visionary_ok}};
        for (int[] p : panels) {
            Bitmap before = a.currentBitmap;
            SeekBar slider = a.findViewById(p[2]);
            a.findViewById(p[0]).performClick();
            assertEquals(View.VISIBLE, a.findViewById(p[1]).getVisibility());
            // Moving the slider changes what is shown but not currentBitmap.
            slider.setProgress(60);
            assertFalse(shown().sameAs(before));
            // Cancel puts back the exact bitmap from before the panel opened, both shown and
            // current; before is the result of the previous panel's OK, so the effects stack.
            a.findViewById(p[3]).performClick();
            assertSame(before, shown());
            assertSame(before, a.currentBitmap);

            // OK keeps the preview's pixels as currentBitmap, possibly as another object, hence
            // sameAs rather than identity; the panel closes and the bottom menu bar shows again.
            a.findViewById(p[0]).performClick();
            slider.setProgress(60);
            Bitmap preview = shown();
            a.findViewById(p[4]).performClick();
            assertTrue(a.currentBitmap.sameAs(preview));
            assertEquals(View.GONE, a.findViewById(p[1]).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bottom_menu_bar).getVisibility());
        }
    }

    @Test
    public void exportCurrent() throws Exception {
        start();
        pickAndCrop(picture());
        // Logged out, the first export opens the login dialog; after login the same item opens
        // PayDialog.
        shadowOf(a).clickMenuItem(R.id.action_export_current);
        login("13900000701");

        shadowOf(a).clickMenuItem(R.id.action_export_current);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayDialog);
        pay.findViewById(R.id.btn_pay_wxpay).performClick();
        // Once the SDK has declined, weChatAnswers delivers the reply directly: errCode -2 saves
        // nothing, 0 saves one file.
        TestEnv.waitFor(CartTest::weChatDeclined);
        weChatAnswers(-2);
        assertEquals(0, saved().length);
        weChatAnswers(0);
        assertEquals(1, saved().length);

        // The same dialog's Alipay button, under the '6001' answer, shows the cancel toast and
        // saves nothing.
        pay.findViewById(R.id.btn_pay_alipay).performClick();
        TestEnv.waitFor(() -> "您已取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, saved().length);

        // With '9000' the Alipay button of a newly opened PayDialog exports a second file.
        PayTask.setAnswer("9000");
        shadowOf(a).clickMenuItem(R.id.action_export_current);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay_alipay).performClick();
        TestEnv.waitFor(() -> saved().length == 2);
        // The listing is unsorted, but both exports are the 295x413 crop, so element 0 can be
        // either file.
        Bitmap out = BitmapFactory.decodeFile(saved()[0].getPath());
        assertEquals(295, out.getWidth());
        assertEquals(413, out.getHeight());
    }

    @Test
    public void exportPhotoPaperPaidByScore() throws Exception {
        // The horizontal-export preference is committed before start creates the activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_export_horizontal", true).commit();
        start();
        pickAndCrop(picture());
        shadowOf(a).clickMenuItem(R.id.action_export_6_inch);
        login("13900000801");

        // Points come from binding a phone.
        PhoneBindDialog bind = new PhoneBindDialog(a);
        // The bind dialog is made and shown directly, not from a menu; a score of at least 200 in
        // Prefs marks the points credited.
        bind.show();
        ((EditText) bind.findViewById(R.id.et_phone_value)).setText("13900000802");
        bind.findViewById(R.id.btn_txt_checkcode).performClick();
        TestEnv.waitFor(() -> TestEnv.server().codeFor("13900000802") != null);
        ((EditText) bind.findViewById(R.id.et_checkcode_value)).setText(TestEnv.server().codeFor("13900000802"));
        bind.findViewById(R.id.btn_txt_ok).performClick();
        TestEnv.waitFor(() -> Prefs.getUser(a).getScore() >= 200);

        // With the switch on and enough points, the score button exports without either payment
        // SDK, as the '已导出到手机相册' toast confirms.
        payByScore(R.id.action_export_6_inch);
        TestEnv.waitFor(() -> "已导出到手机相册".equals(ShadowToast.getTextOfLatestToast()));
        Bitmap out = BitmapFactory.decodeFile(saved()[0].getPath());
        // The 6-inch paper export is 1200x1800 px.
        assertEquals(1200, out.getWidth());
        assertEquals(1800, out.getHeight());
    }

    @Test
    public void scorePayShortfall() throws Exception {
        start();
        pickAndCrop(picture());
        shadowOf(a).clickMenuItem(R.id.action_export_current);
        login("13900000901");
        // The stored balance is out of date: the server holds no points for this user.
        User user = Prefs.getUser(a);
        user.setScore(300);
        Prefs.setUser(a, user);

        // The server refuses with '积分余额不足', so the locally stored 300 points do not decide the
        // payment: the dialog stays open and nothing is saved.
        Dialog pay = payByScore(R.id.action_export_current);
        TestEnv.waitFor(() -> "积分余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pay.isShowing());
        assertEquals(0, saved().length);
    }
}
