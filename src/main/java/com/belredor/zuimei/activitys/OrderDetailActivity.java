/*
 * Shows one order, identified by the "orderId" intent extra, and lets the user pay, cancel or
 * review delivery depending on its status. loadOrder posts a signed request, and the main-looper
 * handler turns each reply code into an action. Code 217 parses the order and passes it to
 * bindOrder, 218 and 219 start WeChat or Alipay payment, and 220 reloads the order. bindOrder
 * resets every optional panel, reveals those that fit the status and swaps in a new photo adapter.
 * Pull to refresh calls loadOrder again, so each refresh runs through the same bind path.
 */
package com.belredor.zuimei.activitys;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.adapter.OrderDetailPhotoAdapter;
import com.belredor.zuimei.bean.Order;
import com.belredor.zuimei.dialog.LoadingDialog;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppState;
import com.belredor.zuimei.storage.Prefs;
import com.belredor.zuimei.wxapi.PayResult;
import com.belredor.zuimei.wxapi.WeChatPayBean;
import com.belredor.zuimei.wxapi.WeChatPayUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailActivity extends AppCompatActivity implements View.OnClickListener {

    String tag = "DEV_OrderDetailActivity";
    private TextView orderIdText;
    private TextView orderTimeText;
    private RelativeLayout postBar;
    private TextView postNoText;
    private TextView postNameText;
    private TextView photoNumText;
    private TextView amountText;
    private TextView addressText;
    private CardView statusCard;
    private AppCompatTextView statusText;
    private CardView rejectCard;
    private AppCompatTextView rejectNameText;
    private CardView wxPayCard;
    private CardView alipayCard;
    private RelativeLayout tipsBar;
    private TextView tipsText;
    private ImageView tipsCloseButton;
    /**
     * Read once from the intent in onCreate. loadOrder sends nothing while it is null or empty,
     * which leaves the screen in its unbound state.
     */
    private String orderId;
    private RecyclerView photoGrid;
    /**
     * Replaced with a new adapter by every bindOrder call.
     */
    private OrderDetailPhotoAdapter photoAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Static, so the activity is passed in explicitly. All optional panels are hidden first, and
     * the reject card's listener dropped, so a rebind after a refresh always starts from the same
     * state. The status switch then reveals only what applies. A status outside 0 to 4 leaves
     * every optional panel hidden.
     * order.getAddress() must not be null.
     */
    static void bindOrder(OrderDetailActivity orderDetailActivity, Order order) {
        orderDetailActivity.orderIdText.setText(order.getId());
        orderDetailActivity.orderTimeText.setText(order.getCreateTime());
        orderDetailActivity.photoNumText.setText(order.getNum() + "");
        orderDetailActivity.amountText.setText(PhotoImageUtils.formatHundredths(order.getAmount()));
        orderDetailActivity.addressText.setText(order.getAddress().toString());
        orderDetailActivity.tipsBar.setVisibility(View.GONE);
        orderDetailActivity.wxPayCard.setVisibility(View.GONE);
        orderDetailActivity.alipayCard.setVisibility(View.GONE);
        orderDetailActivity.statusCard.setVisibility(View.GONE);
        orderDetailActivity.postBar.setVisibility(View.GONE);
        orderDetailActivity.rejectCard.setVisibility(View.GONE);
        // Needed because only case 1 sets a new listener. Without this line, a card left clickable
        // by an earlier bind would still run the refund listener after the status moved on.
        orderDetailActivity.rejectCard.setOnClickListener(null);
        switch (order.getStatus()) {
            // Status 0 is unpaid. The tips bar and both payment cards show, and each card gets a
            // listener that holds this order, so payment resumes for it.
            case 0:
                orderDetailActivity.tipsText.setText("未支付订单会在三天后自动关闭，请尽快完成支付！");
                orderDetailActivity.tipsBar.setVisibility(View.VISIBLE);
                orderDetailActivity.wxPayCard.setVisibility(View.VISIBLE);
                orderDetailActivity.alipayCard.setVisibility(View.VISIBLE);
                orderDetailActivity.wxPayCard.setOnClickListener(new ContinueWxPayClickListener(orderDetailActivity, order));
                orderDetailActivity.alipayCard.setOnClickListener(new ContinueAlipayClickListener(orderDetailActivity, order));
                orderDetailActivity.statusText.setText("");
                orderDetailActivity.statusCard.setCardBackgroundColor(Color.rgb(66, 133, 244));
                orderDetailActivity.statusCard.setVisibility(View.GONE);
                orderDetailActivity.postBar.setVisibility(View.GONE);
                orderDetailActivity.rejectCard.setVisibility(View.GONE);
                orderDetailActivity.rejectCard.setCardBackgroundColor(Color.rgb(164, 164, 164));
                orderDetailActivity.rejectNameText.setText("");
                break;
            case 1:
                orderDetailActivity.statusText.setText("待制作");
                orderDetailActivity.statusCard.setCardBackgroundColor(Color.rgb(164, 164, 164));
                orderDetailActivity.statusCard.setVisibility(View.VISIBLE);
                orderDetailActivity.postBar.setVisibility(View.GONE);
                // The cancel card appears only when the app config stored in Prefs allows refunds.
                // Both getAppCfg and getCfg must return non-null values here.
                if (Prefs.getAppCfg(orderDetailActivity).getCfg().isRefund()) {
                    orderDetailActivity.rejectCard.setVisibility(View.VISIBLE);
                    orderDetailActivity.rejectCard.setCardBackgroundColor(Color.rgb(181, 181, 181));
                    orderDetailActivity.rejectNameText.setText("取消");
                    orderDetailActivity.rejectCard.setOnClickListener(new RefundOrderClickListener(orderDetailActivity, order));
                }
                break;
            case 2:
                orderDetailActivity.statusText.setText("已冲印");
                orderDetailActivity.statusCard.setCardBackgroundColor(Color.rgb(181, 181, 181));
                orderDetailActivity.statusCard.setVisibility(View.VISIBLE);
                orderDetailActivity.postBar.setVisibility(View.GONE);
                orderDetailActivity.rejectCard.setVisibility(View.GONE);
                break;
            case 3:
                orderDetailActivity.statusText.setText("已发货");
                orderDetailActivity.statusCard.setCardBackgroundColor(Color.rgb(181, 181, 181));
                orderDetailActivity.statusCard.setVisibility(View.VISIBLE);
                // The card is shown with the "确认" label, but no listener is set here, so it keeps
                // the null listener from the reset above.
                orderDetailActivity.rejectCard.setVisibility(View.VISIBLE);
                orderDetailActivity.rejectCard.setCardBackgroundColor(Color.rgb(66, 133, 244));
                orderDetailActivity.rejectNameText.setText("确认");
                // Statuses 3 and 4 are the only ones that show the post bar, filled with the
                // order's post id and post name.
                orderDetailActivity.postBar.setVisibility(View.VISIBLE);
                orderDetailActivity.postNoText.setText(order.getPostId());
                orderDetailActivity.postNameText.setText(order.getPostName());
                break;
            case 4:
                orderDetailActivity.statusText.setText("已完成");
                orderDetailActivity.statusCard.setCardBackgroundColor(Color.rgb(181, 181, 181));
                orderDetailActivity.statusCard.setVisibility(View.VISIBLE);
                orderDetailActivity.rejectCard.setVisibility(View.GONE);
                orderDetailActivity.postBar.setVisibility(View.VISIBLE);
                orderDetailActivity.postNoText.setText(order.getPostId());
                orderDetailActivity.postNameText.setText(order.getPostName());
                break;

        }


        // Built from the order's photo list on every bind, so each refresh shows the photo list of
        // the latest reply.
        OrderDetailPhotoAdapter orderPrintAdapter = new OrderDetailPhotoAdapter(orderDetailActivity, order.getPhotoList());
        orderDetailActivity.photoAdapter = orderPrintAdapter;
        orderDetailActivity.photoGrid.setAdapter(orderPrintAdapter);
    }

    private void loadOrder() {
        if (TextUtils.isEmpty(orderId)) return;
        // The request body carries no parameters, because the order id travels in the URL path: an
        // order id "A1" requests AppState.server + "/idphoto/api/order/A1". Of the two codes
        // passed, handler has a case only for 217.
        Map<String, String> paramMap = new HashMap<String, String>();
        ApiClient.postSigned(OrderDetailActivity.this, handler, AppState.server + "/idphoto/api/order/" + orderId, true, paramMap, 217, 517);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("订单详情");
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_order_detail);
        // A missing extra leaves orderId null, so loadOrder returns without a request.
        orderId = getIntent().getStringExtra("orderId");
        orderIdText = findViewById(R.id.txt_orderid_value);
        orderTimeText = findViewById(R.id.txt_order_time_value);
        postBar = findViewById(R.id.ll_post_bar);
        postNoText = findViewById(R.id.txt_order_post_no_value);
        postNameText = findViewById(R.id.txt_order_post_name_value);
        photoNumText = findViewById(R.id.txt_photo_num);
        amountText = findViewById(R.id.txt_amount);
        addressText = findViewById(R.id.txt_order_address_value);
        statusCard = findViewById(R.id.btn_order_status);
        statusText = findViewById(R.id.txt_order_status_name);
        rejectCard = findViewById(R.id.btn_order_reject);
        rejectNameText = findViewById(R.id.txt_order_reject_name);

        wxPayCard = findViewById(R.id.btn_pay_wxpay);
        alipayCard = findViewById(R.id.btn_pay_alipay);

        tipsBar = findViewById(R.id.ll_tips_bar);
        tipsText = findViewById(R.id.txt_tips_value);
        tipsCloseButton = findViewById(R.id.btn_tips_close);
        // Closing only hides the bar until the next bind, since a status 0 order shows it again
        // after a refresh.
        tipsCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsBar.setVisibility(View.GONE);
            }
        });


        photoGrid = findViewById(R.id.gv);
        // A grid with a single column, so the photos stack as one list.
        photoGrid.setLayoutManager(new GridLayoutManager(this, 1));
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrder();
                // The spinner is stopped after a fixed 1000 ms whether or not the 217 reply has
                // arrived. A slower reply still binds afterwards, with no spinner showing.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null) {
                            if (refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });
        // An empty adapter is attached so the grid has one before the first 217 reply is bound.
        photoAdapter = new OrderDetailPhotoAdapter(this, new ArrayList<>());
        photoGrid.setAdapter(photoAdapter);
        LoadingDialog progressDialog = new LoadingDialog(OrderDetailActivity.this);
        // The first load happens here, and the fields stay empty until its reply is bound.
        loadOrder();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Created on the main looper, so bindOrder and the WeChat call run on the UI thread. Only the
     * Alipay case moves its work to another thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // order detail loaded
                case 217 -> {
                    // The reply must arrive as a String in msg.obj; any other type fails this
                    // cast.
                    String str = (String) msg.obj;
                    Order order = JSON.parseObject(str, Order.class);
                    JSON.toJSONString(order);
                    OrderDetailActivity.bindOrder(OrderDetailActivity.this, order);
                }

                // WeChat pay parameters received
                case 218 -> {
                    String resData = (String) msg.obj;
                    JSONObject jsonObject = JSON.parseObject(resData);
                    WeChatPayBean payObj = jsonObject.toJavaObject(WeChatPayBean.class);
                    JSON.toJSONString(payObj);
                    // When WeChatPayUtil.pay returns false, the handler returns and the screen
                    // stays open. Only a true result finishes the activity.
                    if (!WeChatPayUtil.pay(OrderDetailActivity.this, payObj)) {
                        return;
                    }
                    finish();

                }

                // Alipay order info received
                case 219 -> {
                    String payInfo = (String) msg.obj;
                    // payV2 returns its result map only when the payment flow ends, so it runs on
                    // a new thread rather than holding the handler's main looper.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(OrderDetailActivity.this);
                            Map<String, String> result = alipay.payV2(payInfo, true);
                            // The result map is turned into JSON and parsed back so the status can
                            // be read with getString.
                            String resData = JSON.toJSONString(result);
                            JSONObject jsonObject = JSON.parseObject(resData);
                            if (jsonObject != null) {
                                jsonObject.getString("resultStatus");
                                jsonObject.getString("resultStatus");
                                // A resultStatus of "9000" posts a PayResult with 1 and the
                                // success text, and "6001" posts one with -1 and the cancel text.
                                // Any other value posts -1 with the failure text. Every branch
                                // then finishes the activity, but only when the parsed result is
                                // non-null.
                                if (jsonObject.getString("resultStatus").equals("9000")) {
                                    EventBus.getDefault().post(new PayResult("alipay", 1, "支付成功"));
                                } else if (jsonObject.getString("resultStatus").equals("6001")) {
                                    EventBus.getDefault().post(new PayResult("alipay", -1, "您已取消支付"));
                                } else {
                                    EventBus.getDefault().post(new PayResult("alipay", -1, "支付失败"));
                                }
                                finish();
                            }
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                }

                // refund requested: reload the order to show its new status
                case 220 -> loadOrder();


            }
        }
    };
}
