/*
 * Runs the photo print-and-mail cart. It loads cart photos from AppDatabase into a one-column list
 * and recomputes the print count and price whenever a fee option is toggled or the adapter posts a
 * message. It also adds gallery images to the cart, saving and uploading each one, and submits
 * orders through WeChat Pay or Alipay. The main-thread handler is the hub where ApiClient,
 * PhotoUploader and adapter replies arrive as message codes and are turned into refreshes, totals
 * or a payment launch. PayResult events come back over EventBus, registered in onCreate and
 * unregistered in onDestroy; each one clears the cart and opens the order list.
 */
package com.belredor.zuimei.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.adapter.ShoppingCartAdapter;
import com.belredor.zuimei.bean.Address;
import com.belredor.zuimei.bean.Cfg;
import com.belredor.zuimei.bean.Order;
import com.belredor.zuimei.bean.PhotoData;
import com.belredor.zuimei.bean.User;
import com.belredor.zuimei.dialog.CostInfoDialog;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppDatabase;
import com.belredor.zuimei.storage.AppState;
import com.belredor.zuimei.storage.PhotoUploader;
import com.belredor.zuimei.storage.Prefs;
import com.belredor.zuimei.wxapi.PayResult;
import com.belredor.zuimei.wxapi.WeChatPayBean;
import com.belredor.zuimei.wxapi.WeChatPayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购物车
 */
public class ShoppingCartActivity extends AppCompatActivity implements View.OnClickListener {

    private String logTag = "ALEX_ShoppingCartActivity";
    /**
     * Bound to the main looper, so replies from network helpers can touch views and show Toasts
     * here; msg.what picks the action, and each code pairs with a success or failure code passed
     * to ApiClient.postSigned or PhotoUploader.uploadPhoto.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 214: {
                    break;
                }
                case 505: {
                    Toast.makeText(ShoppingCartActivity.this, "网络不可用，请检查网络", Toast.LENGTH_LONG).show();
                    break;
                }
                // 215 is the first code handed to PhotoUploader.uploadPhoto in onActivityResult;
                // refreshCart rebuilds the adapter from the database rather than patching the
                // list.
                case 215: {
                    refreshCart();
                    break;
                }
                // 218 pairs with the WeChat createOrder request; msg.obj is a JSON string mapped
                // onto WeChatPayBean, and when WeChatPayUtil.pay returns true the cart is cleared
                // at once, before any PayResult arrives.
                case 218: {
                    JSONObject result = JSON.parseObject((String) msg.obj);
                    WeChatPayBean bean = result.toJavaObject(WeChatPayBean.class);
                    JSON.toJSONString(bean);

                    if (WeChatPayUtil.pay(ShoppingCartActivity.this, bean)) {
                        //清空购物车
                        AppDatabase.getInstance().clearPhotos();
                    }

                    break;
                }
                // 219 pairs with the Alipay createOrder request and msg.obj is the order string;
                // PayTask.payV2 blocks, so it runs on a new thread, and the outcome travels back
                // by EventBus, which delivers onPayResultEvent on the main thread.
                case 219: {
                    final String payInfo = (String) msg.obj;
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(ShoppingCartActivity.this);
                            Map<String, String> map = alipay.payV2(payInfo, true);
                            String resultStr = JSON.toJSONString(map);

                            JSONObject result = JSON.parseObject(resultStr);
                            // If the parsed result is null, the thread ends without posting an
                            // event, so the screen stays as it was.
                            if (result == null) {
                                return;
                            }
                            JSONObject mResult = result;
                            mResult.getString("resultStatus");
                            // 判断resultStatus 为9000则代表支付成功
                            if (mResult.getString("resultStatus").equals("9000")) {
                                EventBus.getDefault().post(new PayResult("alipay", 1, "支付成功"));
                            } else if (mResult.getString("resultStatus").equals("6001")) {
                                EventBus.getDefault().post(new PayResult("alipay", -1, "您已取消支付"));
                            } else {
                                EventBus.getDefault().post(new PayResult("alipay", -1, "支付失败"));
                            }
                        }
                    };

                    Thread payThread = new Thread(payRunnable);

                    payThread.start();

                    break;
                }
                // 515 is the failure code of the photo upload; it then requests a CDN token with a
                // signed POST, whose replies come back as 214 or 514.
                case 515: {
                    ApiClient.postSigned(ShoppingCartActivity.this, ShoppingCartActivity.this.handler,
                            AppState.server + "/sdk/api/cdntoken", false,
                            new HashMap<>(), 214, 514);
                    break;
                }
                // The adapter holds this handler, and 221 only recomputes the count and price at
                // the bottom.
                case 221: {
                    updateTotal();
                    break;
                }
            }
        }
    };
    private RecyclerView recyclerView;
    private ShoppingCartAdapter adapter;
    /**
     * Same list object the adapter displays; onActivityResult appends to it and notifies, while
     * refreshCart swaps in a fresh list and adapter.
     */
    private List<PhotoData> photoList;
    private TextView addressText;
    private CheckBox postCheckBox;
    private CheckBox cutCheckBox;
    private AppCompatTextView costInfoButton;
    private TextView photoNumText;
    private TextView totalAmountText;
    private CardView wxPayButton;
    private CardView alipayButton;

    /**
     * 更新总数
     */
    private void updateTotal() {
        // Config is reread on every call, so new prices take effect on the next toggle or refresh.
        Cfg cfg = Prefs.getAppCfg(ShoppingCartActivity.this).getCfg();

        int num = 0;
        // Counts prints, not photos: each photo adds its own num, so two photos with num 1 and 3
        // give 4.
        List<PhotoData> datas = AppDatabase.getInstance().getPhotos();
        for (PhotoData p : datas) {
            num += p.getNum();
        }
        photoNumText.setText("" + num);

        int postPrice = 0;
        int cutPrice = 0;

        if (postCheckBox.isChecked()) {
            postPrice = cfg.getPostPrice();
        }
        if (cutCheckBox.isChecked()) {
            cutPrice = cfg.getCutPrice();
        }

        int total = 0;
        // With no prints the total stays 0 and the post and cut fees are not added. Example: 4
        // prints, init 1200, step 300, post 800, cut unchecked → 1200 + 3·300 + 800 = 2900.
        if (num != 0) {
            total = num - 1;
            total = cfg.getInitPrice() + total * cfg.getStepPrice() + postPrice + cutPrice;
        }

        // The integer total is shown only through PhotoImageUtils.formatHundredths.
        String content = PhotoImageUtils.formatHundredths(total);

        totalAmountText.setText(content);
    }

    /**
     * 刷新购物车
     */
    private void refreshCart() {
        // The database is opened before reading; a new adapter is attached so the view shows
        // exactly what is stored.
        AppDatabase.getInstance().open(ShoppingCartActivity.this);
        photoList = AppDatabase.getInstance().getPhotos();
        adapter = new ShoppingCartAdapter(ShoppingCartActivity.this, handler, photoList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 创建订单
     */
    private void submitOrder(String payType) {
        // Prices the order with the same formula as updateTotal, so the shown total and
        // Order.amount agree for the same checkbox state.
        Cfg cfg = Prefs.getAppCfg(ShoppingCartActivity.this).getCfg();

        int postPrice = 0;
        int cutPrice = 0;

        if (postCheckBox.isChecked()) {
            postPrice = cfg.getPostPrice();
        }
        if (cutCheckBox.isChecked()) {
            cutPrice = cfg.getCutPrice();
        }

        ArrayList<PhotoData> list = AppDatabase.getInstance().getPhotos();
        // Uses the address stored under id 1, the same one onStart shows.
        Address address = AppDatabase.getInstance().getAddress(1);

        // Address is checked before photos, so with both missing only the address Toast appears
        // and no request is sent.
        if (address == null) {
            Toast.makeText(ShoppingCartActivity.this, "您还没有填写收货地址呢！", Toast.LENGTH_LONG).show();
            return;
        }

        if (list.isEmpty()) {
            Toast.makeText(ShoppingCartActivity.this, "您还没有选择需要冲印的照片呢！", Toast.LENGTH_LONG).show();
            return;
        }

        User user = Prefs.getUser(ShoppingCartActivity.this);
        int num = 0;
        for (PhotoData s : list) {
            num += s.getNum();
        }

        int amount = 0;
        if (num != 0) {
            int c = num - 1;
            amount = cfg.getInitPrice() + c * cfg.getStepPrice() + postPrice + cutPrice;
        }

        Order order = new Order();
        order.setCutPrice(cutPrice);
        order.setAddress(address);
        order.setAmount(amount);
        order.setNum(num);
        order.setPhotoList(list);
        order.setUserId(user.getId());
        order.setPostPrice(postPrice);

        JSON.toJSONString(order);

        // The request carries the user id, address, photo list and chosen fees, but not the
        // computed amount.
        HashMap<String, Object> params;
        params = new HashMap<>();
        params.put("userId", user.getId());
        params.put("address", address);
        params.put("photoList", list);
        params.put("postPrice", postPrice);
        params.put("cutPrice", cutPrice);

        String url;
        // Any payType other than "alipay" goes to WeChat; the reply codes 219/519 and 218/518
        // route to the matching handler cases.
        if (payType.equals("alipay")) {
            url = AppState.server + "/zuimei/api/alipay/createOrder";
            ApiClient.postSigned(ShoppingCartActivity.this, handler, url, true, params, 219, 519);
        } else {
            url = AppState.server + "/zuimei/api/wxpay/createOrder";
            ApiClient.postSigned(ShoppingCartActivity.this, handler, url, true, params, 218, 518);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the gallery pick started from the import menu item.
        if (resultCode == RESULT_OK && requestCode == 0) {

            User user = Prefs.getUser(ShoppingCartActivity.this);

            String[] proj = {MediaStore.Images.Media.DATA};
            // Resolves the picked content URI to a file path through the MediaStore DATA column.
            Cursor actualimagecursor = managedQuery(data.getData(), proj, null, null, null);
            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            actualimagecursor.moveToFirst();
            String img_path = actualimagecursor.getString(actual_image_column_index);
            data.getData().toString();

            String path = img_path;
            // Stay -1 if decoding the bitmap throws; the photo is still saved and uploaded without
            // its size.
            int width = -1;
            int height = -1;

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                height = bitmap.getHeight();
                width = bitmap.getWidth();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // 保存本地图片路径，然后上传
            PhotoData photoData = new PhotoData(path, user.getId());
            photoData.setHeight(height);
            photoData.setWidth(width);

            // Added to the shown list and the database before uploading, so it appears and counts
            // at once; upload replies arrive as 215 or 515.
            photoList.add(photoData);
            AppDatabase.getInstance().open(ShoppingCartActivity.this);
            AppDatabase.getInstance().insertPhoto(photoData);
            adapter.notifyDataSetChanged();

            updateTotal();

            PhotoUploader.uploadPhoto(ShoppingCartActivity.this, handler, photoData, 215, 515);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The fee info button, address line and both pay cards share this listener, told apart by
        // view id.
        switch (v.getId()) {
            case R.id.btn_cost_info: {
                CostInfoDialog costInfoDialog = new CostInfoDialog(ShoppingCartActivity.this);
                costInfoDialog.show();
                break;
            }
            case R.id.txt_post_address: {
                intent = new Intent(ShoppingCartActivity.this, AddressActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_pay_wxpay: {
                submitOrder("wxpay");
                break;
            }
            case R.id.btn_pay_alipay: {
                submitOrder("alipay");
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("冲印寄送服务");
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_shopping_cart);
        // The database must be open before the first getPhotos call below.
        AppDatabase.getInstance().open(ShoppingCartActivity.this);

        photoList = AppDatabase.getInstance().getPhotos();
        adapter = new ShoppingCartAdapter(this, handler, photoList);
        recyclerView = findViewById(R.id.gv);
        // 设置GridLayoutManager
        GridLayoutManager lim = new GridLayoutManager(ShoppingCartActivity.this, 1);
        recyclerView.setLayoutManager(lim);

        // 为RecyclerView设置适配器
        recyclerView.setAdapter(adapter);

        postCheckBox = findViewById(R.id.cb_sf_post);
        // The fee checkboxes use their own listeners so every toggle reprices at once.
        postCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTotal();
            }
        });
        cutCheckBox = findViewById(R.id.cb_cut_server);
        cutCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTotal();
            }
        });
        costInfoButton = findViewById(R.id.btn_cost_info);
        photoNumText = findViewById(R.id.txt_photo_num);
        totalAmountText = findViewById(R.id.txt_total_amount);
        wxPayButton = findViewById(R.id.btn_pay_wxpay);
        alipayButton = findViewById(R.id.btn_pay_alipay);
        addressText = findViewById(R.id.txt_post_address);

        addressText.setOnClickListener(this);
        costInfoButton.setOnClickListener(this);
        wxPayButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);

        // Runs after all views are bound, since updateTotal writes to the count and total text
        // views and reads both checkboxes.
        updateTotal();
        // Registration is what lets onPayResultEvent receive PayResult; onDestroy undoes it.
        EventBus.getDefault().register(ShoppingCartActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);// 反注册EventBus
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_import: {
                // 打开系统相册，选取图片
                int permissionCheck = 0;
                permissionCheck = ContextCompat.checkSelfPermission(ShoppingCartActivity.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE);
                String[] PERMISSIONS_STORAGE = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE};
                int REQUEST_EXTERNAL_STORAGE = 200;
                ActivityCompat.requestPermissions(ShoppingCartActivity.this, PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE);

                Intent i = new Intent(Intent.ACTION_PICK, null);
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(i, 0);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 支付结果反馈
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResult event) {

        JSON.toJSONString(event);

        // Only Alipay results show their message here; for every PayResult, whatever its status,
        // the cart is cleared and the order list replaces this screen.
        if (event.getPayType().equals("alipay")) {
            Toast.makeText(ShoppingCartActivity.this, event.getMsg(), Toast.LENGTH_SHORT).show();
        }

        //清空购物车
        AppDatabase.getInstance().clearPhotos();
        Intent intent = new Intent(ShoppingCartActivity.this, OrderListActivity_.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the cart each time the screen returns to the foreground.
        refreshCart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rereads the address on each start so an edit made in AddressActivity shows on return;
        // with no address the line keeps its layout text.
        Address address = AppDatabase.getInstance().getAddress(1);
        if (address != null)
            addressText.setText(address.getDetail() + " " + address.getName() + " " + address.getPhone());
    }
}
