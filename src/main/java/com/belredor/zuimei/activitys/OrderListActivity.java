/*
 * Shows the user's orders in a single-column list filled from a server reply. onCreate sets up the
 * list with an empty adapter and then calls loadOrders. loadOrders shows a loading dialog and
 * posts a signed request, handing over the main-thread handler and two message codes. When a
 * message arrives, the handler closes the dialog, and on code 217 it parses the JSON reply into
 * Order objects and swaps in a new adapter. The refresh menu item runs the same load again.
 */
package com.belredor.zuimei.activitys;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.belredor.zuimei.R;
import com.belredor.zuimei.adapter.OrderListAdapter;
import com.belredor.zuimei.bean.Order;
import com.belredor.zuimei.dialog.LoadingDialog;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class OrderListActivity extends AppCompatActivity implements View.OnClickListener {


    private List<Order> orders;
    private OrderListAdapter orderAdapter;
    private RecyclerView recyclerView;


    private LoadingDialog loadingDialog;

    private String TAG = "FRED_OrderListActivity";

    /**
     * Bound to the main looper, so parsing and the adapter swap run on the UI thread whichever
     * thread posts the message. The dialog is dismissed before the switch, so it closes for every
     * message code, not only for the one handled below.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            loadingDialog.dismiss();
            switch (msg.what) {
                // 217 is the first code passed in loadOrders. msg.obj is cast straight to String,
                // so this case relies on the sender putting the JSON array text there.
                case 217:
                    String response = (String) msg.obj;
                    orders = JSON.parseArray(response, Order.class);
                    JSON.toJSONString(orders);
                    // A new adapter replaces the one set in onCreate rather than updating its
                    // list.
                    orderAdapter = new OrderListAdapter(OrderListActivity.this, orders);
                    recyclerView.setAdapter(orderAdapter);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle("订单列表");
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_order_list);

        // An empty list gives the RecyclerView an adapter before any reply arrives.
        orders = new ArrayList<Order>();

        recyclerView = findViewById(R.id.gv);
        // A grid with a span count of 1 lays the items out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        orderAdapter = new OrderListAdapter(this, orders);
        recyclerView.setAdapter(orderAdapter);

        loadingDialog = new LoadingDialog(this);

        loadOrders();
    }

    /**
     * Each call, including a refresh, shows the dialog again and relies on the handler to dismiss
     * it. The request carries an empty parameter map.
     */
    private void loadOrders() {
        loadingDialog.show();
        Map<String, String> param = new HashMap<>();
        // 217 and 517 are the message codes handed to the client. The handler reacts only to 217,
        // and any other code just closes the dialog.
        ApiClient.postSigned(this, handler, AppState.server + "/idphoto/api/order/list", true, param, 217, 517);
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View v) {
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();


        switch (id) {
            case android.R.id.home:
                finish();
                break;
            // Refresh repeats the whole load and replaces the adapter again.
            case R.id.action_refresh:
                loadOrders();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


}
