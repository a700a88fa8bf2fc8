/*
 * Robolectric tests of the print cart: importing a gallery picture, uploading through
 * PhotoUploader, price totals, photo quality labels, the address form, and creating an order for
 * payment. Every test starts from startLoggedIn, which accepts the first-launch agreement, signs
 * in by phone and waits until a config with prices is stored. Photos go straight into AppDatabase
 * through photo() before the cart is built, so the cart loads them on creation. row() measures and
 * lays out the list itself so that its children exist, and idle() runs main-looper work queued by
 * clicks.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.belredor.zuimei.activitys.AddressActivity;
import com.belredor.zuimei.activitys.HomeActivity;
import com.belredor.zuimei.activitys.OrderListActivity_;
import com.belredor.zuimei.activitys.ShoppingCartActivity;
import com.belredor.zuimei.bean.Address;
import com.belredor.zuimei.bean.Order;
import com.belredor.zuimei.bean.PhotoData;
import com.belredor.zuimei.dialog.CostInfoDialog;
import com.belredor.zuimei.dialog.PhoneLoginDialog;
import com.belredor.zuimei.storage.AppDatabase;
import com.belredor.zuimei.storage.PhotoUploader;
import com.belredor.zuimei.storage.Prefs;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import citypicker.CityPickerDialog;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /** The host's media store as the gallery answers: one picture, its file path in _data. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the file
         * before anything queries the provider.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Whatever projection, selection or sort is asked for, the provider returns one row
            // holding the file path in the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Read-only access to the same file, for readers that open the content URI as a stream
            // instead of resolving the path.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert yields null, and delete and update change no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The launcher stores the config and opens the database; the login dialog signs in 13800000000. */
    static HomeActivity startLoggedIn() throws Exception {
        // Prefs are cleared first, so HomeActivity sees a first launch and shows its agreement
        // dialog.
        TestEnv.resetPrefs();
        TestEnv.server();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // tv_positive accepts the agreement. LaunchTest shows the config is requested only after
        // this.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        // The login dialog is built and shown directly rather than reached through the home
        // screen.
        PhoneLoginDialog login = new PhoneLoginDialog(home);
        login.show();
        ((EditText) login.findViewById(R.id.et_phone_value)).setText("13800000000");
        // Only the code button is clicked and no code is typed; the wait below relies on that
        // alone leading to a stored user for 13800000000.
        login.findViewById(R.id.btn_txt_checkcode).performClick();
        // Both conditions are needed: a user for the cart, and an initPrice above 0 showing that
        // the priced config has arrived, since every total below depends on it.
        TestEnv.waitFor(() -> Prefs.hasUser(home) && Prefs.getAppCfg(home).getCfg().getInitPrice() > 0);
        return home;
    }

    static View row(Activity activity, int index) {
        return row(activity.getWindow().getDecorView(), index);
    }

    static View row(View root, int index) {
        RecyclerView list = root.findViewById(R.id.gv);
        // An exact 1080 width and a height of up to 10000, so every row these tests use gets laid
        // out. getChildAt returns null for an index with no laid-out child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // The index counts laid-out children, which matches the adapter position because the list
        // is never scrolled here.
        return list.getChildAt(index);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the tasks queued on the main looper, so changes posted after a click become visible
     * before the assertions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inserts a database photo with the given pixel size and a path built from it: photo(id, 1200,
     * 1800) stores /sdcard/DCIM/p1200x1800.jpg. No file is written.
     */
    static PhotoData photo(long userId, int width, int height) {
        PhotoData p = new PhotoData("/sdcard/DCIM/p" + width + "x" + height + ".jpg", userId);
        p.setWidth(width);
        p.setHeight(height);
        AppDatabase.getInstance().insertPhoto(p);
        return p;
    }

    /**
     * Replaced before each test by setUp. It serves as the context for Prefs and uploads.
     */
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        home = startLoggedIn();
    }

    @Test
    public void importedPhotoIsStoredAndUploaded() throws Exception {
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // Import starts a pick for a result, not an ordinary activity; that is why
        // getNextStartedActivityForResult is used.
        shadowOf(cart).clickMenuItem(R.id.action_import);
        Intent pick = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A real 600x900 JPEG is written into the cache dir, so the uploaded length can be
        // compared with it.
        Gallery.file = new File(cart.getCacheDir(), "IMG_1.jpg");
        try (FileOutputStream os = new FileOutputStream(Gallery.file)) {
            Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Returning RESULT_OK with a media URI is what makes the cart look the picture up and
        // store it.
        shadowOf(cart).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        // The stored path is the file path taken from the DATA column, not the content URI.
        assertEquals(Gallery.file.getPath(), AppDatabase.getInstance().getPhotos().get(0).getPath());
        assertEquals("1", text(cart, R.id.txt_photo_num));
        // The upload runs in the background, and the photo's url is set only when it completes.
        TestEnv.waitFor(() -> AppDatabase.getInstance().getPhotos().get(0).getUrl() != null);
        // Fetching the url must return exactly as many bytes as the local file.
        try (InputStream in = new URL(AppDatabase.getInstance().getPhotos().get(0).getUrl()).openStream()) {
            assertEquals(Gallery.file.length(), in.readAllBytes().length);
        }
    }

    /**
     * Uploads answer with the caller's own codes: two waiting for a token both finish; a lost file
     * or a refusal other than the token's is a failure, with no new token fetched.
     */
    @Test
    public void uploadsReachTheirCallers() throws Exception {
        List<Integer> got = new ArrayList<>();
        // Records each reply's what code on the main thread, in order of arrival.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        };
        long userId = Prefs.getUser(home).getId();
        PhotoData[] photos = new PhotoData[2];
        for (int i = 0; i < photos.length; i++) {
            File file = new File(home.getCacheDir(), "IMG_" + i + ".jpg");
            // Three bytes per file, with the last byte differing, so the two files have different
            // contents.
            Files.write(file.toPath(), new byte[]{1, 2, (byte) i});
            photos[i] = new PhotoData(file.getPath(), userId);
            AppDatabase.getInstance().insertPhoto(photos[i]);
            // 216 is passed as the success code and 516 as the failure code; the assertions read
            // them that way.
            PhotoUploader.uploadPhoto(home, handler, photos[i], 216, 516);
        }
        TestEnv.waitFor(() -> got.size() == 2);
        // Each of the two callers gets its own success code exactly once, and both photos end up
        // with a url.
        assertEquals(List.of(216, 216), got);
        assertTrue(AppDatabase.getInstance().getPhotos().stream().allMatch(p -> p.getUrl() != null));

        got.clear();
        // photo() writes no file, so this upload meets a missing file and must answer 516.
        PhotoUploader.uploadPhoto(home, handler, photo(userId, 1200, 1800), 216, 516);
        TestEnv.waitFor(() -> !got.isEmpty());
        assertEquals(List.of(516), got);

        got.clear();
        // TestEnv.answering gives a server that replies 500 with an error body. An upload during
        // this block meets that refusal and must fail with 516.
        HttpServer fake = TestEnv.answering(500, "{\"error\":\"server error\"}");
        try {
            PhotoUploader.uploadPhoto(home, handler, photos[0], 216, 516);
            TestEnv.waitFor(() -> !got.isEmpty());
            assertEquals(List.of(516), got);
        } finally {
            // Stopped in finally, so later tests never meet these 500 replies, even when the
            // assertion fails.
            fake.stop(0);
        }
    }

    /** Rule: first photo initPrice, each further one stepPrice, plus post and cut when ticked; none gives 0. */
    @Test
    public void totalFollowsConfigPrices() {
        long userId = Prefs.getUser(home).getId();
        photo(userId, 1200, 1800);
        photo(userId, 1200, 1800);
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // From this total and the one below, initPrice is 10.00 and stepPrice is 5.00. Two prints:
        // 10.00 + 5.00 = 15.00.
        assertEquals("15.00", text(cart, R.id.txt_total_amount));

        // Plus on the second row raises its num to 2. idle lets the change reach the database and
        // the total.
        row(cart, 1).findViewById(R.id.btn_plus).performClick();
        idle();
        assertEquals(2, AppDatabase.getInstance().getPhotos().get(1).getNum());
        assertEquals("3", text(cart, R.id.txt_photo_num));
        // Three prints: 10.00 + 2 × 5.00 = 20.00.
        assertEquals("20.00", text(cart, R.id.txt_total_amount));
        cart.findViewById(R.id.cb_sf_post).performClick();
        // Ticking the courier adds 12.00: 20.00 becomes 32.00.
        assertEquals("32.00", text(cart, R.id.txt_total_amount));
        cart.findViewById(R.id.cb_cut_server).performClick();
        // Ticking cutting adds 5.00: 32.00 becomes 37.00.
        assertEquals("37.00", text(cart, R.id.txt_total_amount));

        // The first minus takes row 1 back to one copy; the second one, at one copy, starts its
        // removal.
        row(cart, 1).findViewById(R.id.btn_minus).performClick();
        // The view is held because once removal is done, row(cart, 1) would return null or another
        // row.
        View removed = row(cart, 1);
        removed.findViewById(R.id.btn_minus).performClick();
        // a long press on the row while it is being removed is dropped
        removed.findViewById(R.id.btn_item_bar).performLongClick();
        // The latest dialog must not be showing, so the long press on the departing row opened
        // none.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idle();
        // Removal by minus needs no confirmation and leaves one photo.
        assertEquals(1, AppDatabase.getInstance().getPhotos().size());
        // A long press on the remaining row asks before deleting, and tv_positive confirms.
        row(cart, 0).findViewById(R.id.btn_item_bar).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        idle();
        assertTrue(AppDatabase.getInstance().getPhotos().isEmpty());
        // With no photos the total is 0.00, even though courier and cutting are still ticked.
        assertEquals("0.00", text(cart, R.id.txt_total_amount));

        cart.findViewById(R.id.btn_cost_info).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CostInfoDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Rule: a photo is rated against a 1200x1800 print in its own orientation. */
    @Test
    public void photoCheckLabels() {
        long userId = Prefs.getUser(home).getId();
        int[][] sizes = {{1200, 1800}, {1800, 1200}, {1000, 1500}, {2000, 1300}, {1000, 1000}};
        for (int[] s : sizes) {
            photo(userId, s[0], s[1]);
        }
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // 1200x1800 and 1800x1200 match the print in their own orientation. 1000x1500 has the 2:3
        // shape but too few pixels, giving 不清晰. 2000x1300 is large enough but not 3:2, giving 有裁切.
        // 1000x1000 is both the wrong shape and too small.
        String[] labels = {"1200x1800 px", "1800x1200 px", "1000x1500 px 不清晰", "2000x1300 px 有裁切", "1000x1000 px 有裁切、不清晰"};
        for (int i = 0; i < labels.length; i++) {
            // Row i is the i-th inserted photo, so the cart lists photos in insertion order.
            assertEquals(labels[i], ((TextView) row(cart, i).findViewById(R.id.txt_pic_style)).getText().toString());
        }
    }

    @Test
    public void addressIsCheckedSavedAndPrefilled() {
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class).setup().get();
        View save = address.findViewById(R.id.btn_save);
        // Checks run in a fixed order, and an empty name is reported first.
        save.performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) address.findViewById(R.id.et_name)).setText("张三");
        ((EditText) address.findViewById(R.id.et_phone)).setText("12345");
        ((EditText) address.findViewById(R.id.et_address)).setText("天河路1号");
        // With name, phone and street filled but no region, the region message comes before the
        // bad phone 12345 is reported.
        save.performClick();
        assertEquals("所以在地区不能为空", ShadowToast.getTextOfLatestToast());

        address.findViewById(R.id.et_city).performClick();
        CityPickerDialog picker = (CityPickerDialog) ShadowDialog.getLatestDialog();
        // The untouched picker is confirmed through its first Button, and it yields 广东省广州市天河区.
        button(picker.getWindow().getDecorView()).performClick();
        assertEquals("广东省广州市天河区", text(address, R.id.et_city));
        save.performClick();
        // Only once the region is set is the phone checked, and 12345 is rejected.
        assertEquals("手机号码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) address.findViewById(R.id.et_phone)).setText("13912345678");
        save.performClick();
        // A valid form finishes the screen and stores the address under id 1.
        assertTrue(address.isFinishing());
        assertEquals("13912345678", AppDatabase.getInstance().getAddress(1).getPhone());

        // A new form is prefilled from the stored address.
        AddressActivity again = Robolectric.buildActivity(AddressActivity.class).setup().get();
        assertEquals("张三", text(again, R.id.et_name));
        assertEquals("广东省广州市天河区", text(again, R.id.et_city));
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // The cart joins detail, name and phone with spaces; the region is not part of this text.
        assertEquals("天河路1号 张三 13912345678", text(cart, R.id.txt_post_address));
        cart.findViewById(R.id.txt_post_address).performClick();
        assertEquals(AddressActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first Button in child order, or null when the tree has
     * none.
     */
    static View button(View view) {
        if (view instanceof Button) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void orderFromCartIsCreatedAndHandedToPayment() throws Exception {
        photo(Prefs.getUser(home).getId(), 1200, 1800);
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // Without an address, payment is refused with a toast before any order is made.
        cart.findViewById(R.id.btn_pay_alipay).performClick();
        assertEquals("您还没有填写收货地址呢！", ShadowToast.getTextOfLatestToast());

        Address address = new Address();
        address.setId(1);
        address.setName("张三");
        address.setPhone("13912345678");
        address.setCity("广东省广州市天河区");
        address.setDetail("天河路1号");
        AppDatabase.getInstance().replaceAddress(address);
        // The WeChat attempt is refused by the SDK because no WeChat app is present, and
        // weChatDeclined detects the logged refusal.
        cart.findViewById(R.id.btn_pay_wxpay).performClick();
        TestEnv.waitFor(CartTest::weChatDeclined);
        // A refused WeChat request leaves the cart open and its photo kept.
        assertFalse(cart.isFinishing());
        assertEquals(1, AppDatabase.getInstance().getPhotos().size());
        // Alipay goes on to finish the cart: even though payment ends cancelled, the photos are
        // cleared and the order list is opened.
        cart.findViewById(R.id.btn_pay_alipay).performClick();
        TestEnv.waitFor(cart::isFinishing);
        assertEquals("您已取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDatabase.getInstance().getPhotos().isEmpty());
        assertEquals(OrderListActivity_.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        // The first listed order records alipay and an amount of 1000, the single print's 10.00 in
        // hundredths.
        Order made = JSON.parseArray(OrderTest.post(home, "/idphoto/api/order/list", new HashMap<>()), Order.class).get(0);
        assertEquals("alipay", made.getPayType());
        assertEquals(1000, made.getAmount());
    }

    /** The WeChat SDK's answer here: no WeChat app, so the request is refused. */
    static boolean weChatDeclined() {
        // ShadowLog keeps logs for the whole test, so once this becomes true it stays true.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq failed"));
    }
}
