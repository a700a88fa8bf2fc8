/*
 * Robolectric tests for the order lists and the order detail screen, each starting from a
 * logged-in HomeActivity made by CartTest.startLoggedIn. Orders are created on the stub server
 * through the same signed post the app uses, then moved to any status with setOrderStatus, so a
 * test decides what each screen should show. The helpers handle what Robolectric does not drive.
 * pull calls the swipe layout's refresh listener through reflection. page selects a tab, idles the
 * main looper and waits for the fragment's view. shown reads the adapter's data. Tests then wait
 * for lists and labels to change after refreshes, tab switches, menu items and pay or refund
 * buttons.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.belredor.zuimei.activitys.HomeActivity;
import com.belredor.zuimei.activitys.OrderDetailActivity;
import com.belredor.zuimei.activitys.OrderListActivity;
import com.belredor.zuimei.activitys.OrderListActivity_;
import com.belredor.zuimei.adapter.OrderListAdapter;
import com.belredor.zuimei.bean.Order;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppState;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * The logged-in home screen, also the context for every post.
     */
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        home = CartTest.startLoggedIn();
    }

    /** Posts a signed request as the app does and returns the reply's data. */
    static String post(Context context, String path, Map<String, Object> body) throws Exception {
        // String.valueOf turns a null obj into 'null', so any reply fills the slot and ends the
        // wait.
        String[] reply = new String[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = String.valueOf(msg.obj);
            }
        };
        // Unlike LoginTest.post, this passes true as the fourth argument and keeps only obj,
        // dropping the what code.
        ApiClient.postSigned(context, handler, AppState.server + path, true, body, 1, 2);
        TestEnv.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** The order's status as the server lists it. */
    int status(String id) {
        try {
            // Lists all orders and picks this id. get() throws when the id is missing, and the
            // catch turns that or any post failure into an AssertionError, so callers need no
            // throws clause.
            return JSON.parseArray(post(home, "/idphoto/api/order/list", new HashMap<>()), Order.class).stream()
                    .filter(o -> o.getId().equals(id)).findFirst().get().getStatus();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A cart order of one photo made on the server, moved to status; returns its id. */
    String order(int status) throws Exception {
        Map<String, Object> body = new HashMap<>();
        // A fixed address and one photo 'p1' with quantity 1; the detail test expects such an
        // order to show the amount '10.00'.
        body.put("address", JSON.parseObject("{\"name\":\"张三\",\"phone\":\"13912345678\",\"city\":\"广东省广州市天河区\",\"detail\":\"天河路1号\"}"));
        body.put("photoList", JSON.parseArray("[{\"id\":\"p1\",\"num\":1}]"));
        // The create reply is ignored; the new id is found by listing afterwards.
        post(home, "/zuimei/api/alipay/createOrder", body);
        // Element 0 is taken as the new order, so the list must put the newest order first, as
        // olderOrderListRefreshesFromMenu also checks.
        String id = JSON.parseArray(post(home, "/idphoto/api/order/list", new HashMap<>())).getJSONObject(0).getString("id");
        // Sets the status directly on the stub, without going through payment.
        TestEnv.server().setOrderStatus(id, status);
        return id;
    }

    /**
     * What the pull gesture ends in: the layout's refresh listener (its finishing animation only
     * ends on a drawn frame, which Robolectric does not draw).
     */
    static void pull(View layout) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the library's private field is not named
        // mListener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    static List<Order> shown(View root) {
        RecyclerView list = root.findViewById(R.id.gv);
        // Assumes the gv list's adapter is an OrderListAdapter; any other adapter throws
        // ClassCastException.
        return ((OrderListAdapter) list.getAdapter()).getData();
    }

    /** Selects a tab and returns its page. */
    static View page(OrderListActivity_ activity, int index) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tl_indent_title)).getTabAt(index).select();
        // Advances the main looper by one second of fake time so the tab change and page setup
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pages are looked up by the tag 'f' plus the index, for example 'f1' for the second tab.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + index);
        // The fragment can exist before its view does; waiting keeps page from returning null.
        TestEnv.waitFor(() -> page.getView() != null);
        return page.getView();
    }

    static boolean lists(View page, String id) {
        return shown(page).stream().anyMatch(o -> o.getId().equals(id));
    }

    @Test
    public void orderListTabsRefreshAndOpenDetail() throws Exception {
        String id = order(0);
        OrderListActivity_ activity = Robolectric.buildActivity(OrderListActivity_.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tl_indent_title);
        // Five tabs, the first labelled '待付款' for status 0.
        assertEquals(5, tabs.getTabCount());
        assertEquals("待付款", tabs.getTabAt(0).getText());
        View unpaid = page(activity, 0);
        // The new order at status 0 appears on the unpaid page once its load finishes.
        TestEnv.waitFor(() -> lists(unpaid, id));

        // After the order moves to 1, a pull refresh drops it from the unpaid page, and a pull on
        // tab 1 lists it.
        TestEnv.server().setOrderStatus(id, 1);
        pull(unpaid.findViewById(R.id.swipe_refresh_layout));
        TestEnv.waitFor(() -> !lists(unpaid, id));
        View toMake = page(activity, 1);
        pull(toMake.findViewById(R.id.swipe_refresh_layout));
        TestEnv.waitFor(() -> lists(toMake, id));

        // Row 0 of tab 1 is expected to be this order; its detail button starts
        // OrderDetailActivity with the id under 'orderId'.
        CartTest.row(toMake, 0).findViewById(R.id.btn_order_detail).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("orderId"));
    }

    @Test
    public void olderOrderListRefreshesFromMenu() throws Exception {
        // An order at 3, then a newer one at 0: this list screen shows both, newest first, and
        // only its refresh menu item reloads it.
        String first = order(3);
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        TestEnv.waitFor(() -> !shown(root).isEmpty() && shown(root).get(0).getId().equals(first));
        String second = order(0);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        TestEnv.waitFor(() -> shown(root).get(0).getId().equals(second));
    }

    /** Rule: each tab shows its own status; tab 1 also -2 (refunding), tab 4 also -1 (refunded). */
    @Test
    public void orderTabFilter() throws Exception {
        // One order per status, including the refund states -1 and -2.
        for (int status : new int[]{0, 1, 2, 3, 4, -1, -2}) {
            order(status);
        }
        OrderListActivity_ activity = Robolectric.buildActivity(OrderListActivity_.class).setup().get();
        // Each entry is the sorted distinct statuses a tab must show; tab 1 holds 1 and -2, which
        // sort to [-2, 1].
        List<List<Integer>> expected = List.of(List.of(0), List.of(-2, 1), List.of(2), List.of(3), List.of(-1, 4));
        for (int i = 0; i < expected.size(); i++) {
            View page = page(activity, i);
            // Each page loads after it is selected, so the wait comes before the comparison.
            TestEnv.waitFor(() -> !shown(page).isEmpty());
            assertEquals("tab " + i, expected.get(i),
                    shown(page).stream().map(Order::getStatus).distinct().sorted().collect(Collectors.toList()));
        }
    }

    @Test
    public void orderDetailPaysAndRefunds() throws Exception {
        String id = order(0);
        Intent intent = new Intent(home, OrderDetailActivity.class).putExtra("orderId", id);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // The detail loads asynchronously; the order id label filling in marks the end.
        TestEnv.waitFor(() -> id.equals(CartTest.text(detail, R.id.txt_orderid_value)));
        assertEquals("10.00", CartTest.text(detail, R.id.txt_amount));
        // The tips bar shows for an unpaid order.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_tips_bar).getVisibility());
        // After the WeChat attempt is declined the screen stays open; the Alipay button then
        // finishes it.
        detail.findViewById(R.id.btn_pay_wxpay).performClick();
        TestEnv.waitFor(CartTest::weChatDeclined);
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.btn_pay_alipay).performClick();
        TestEnv.waitFor(detail::isFinishing);

        TestEnv.server().setOrderStatus(id, 1);
        // A fresh activity on the same intent, now at status 1 ('待制作'): pay hidden, refund button
        // shown.
        OrderDetailActivity paid = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TestEnv.waitFor(() -> "待制作".equals(CartTest.text(paid, R.id.txt_order_status_name)));
        assertEquals(View.GONE, paid.findViewById(R.id.btn_pay_alipay).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.btn_order_reject).getVisibility());
        // Refunding hides the button and the server records -2, a status that tab 1 also lists.
        paid.findViewById(R.id.btn_order_reject).performClick();
        TestEnv.waitFor(() -> paid.findViewById(R.id.btn_order_reject).getVisibility() == View.GONE);
        assertEquals(-2, status(id));
        assertEquals(View.GONE, paid.findViewById(R.id.btn_order_status).getVisibility());

        // shipped, seen after a refresh from 待制作: the post bar shows and 确认 no longer refunds
        String shipped = order(1);
        OrderDetailActivity post = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(home, OrderDetailActivity.class).putExtra("orderId", shipped)).setup().get();
        TestEnv.waitFor(() -> "待制作".equals(CartTest.text(post, R.id.txt_order_status_name)));
        assertEquals(View.GONE, post.findViewById(R.id.ll_post_bar).getVisibility());
        TestEnv.server().setOrderStatus(shipped, 3);
        pull(post.findViewById(R.id.swipe_refresh_layout));
        TestEnv.waitFor(() -> "已发货".equals(CartTest.text(post, R.id.txt_order_status_name)));
        assertEquals(View.VISIBLE, post.findViewById(R.id.ll_post_bar).getVisibility());
        assertEquals("确认", CartTest.text(post, R.id.txt_order_reject_name));
        // The label reads '确认', but the button has no click listener left, so pressing it does not
        // refund.
        assertNull(shadowOf((View) post.findViewById(R.id.btn_order_reject)).getOnClickListener());
    }
}
