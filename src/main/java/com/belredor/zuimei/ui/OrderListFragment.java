/*
 * Shows the orders whose status matches the tab this fragment was created for. onCreate reads
 * status from the arguments and starts a signed request to the order list endpoint; the reply
 * arrives on a main-thread Handler, which parses the JSON array, filters it and installs a new
 * adapter. Pull to refresh repeats the request and hides the spinner after one second whatever the
 * reply.
 */
package com.belredor.zuimei.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class OrderListFragment extends Fragment {
    private String tag = "ALEX_OrderListFragment";
    private RecyclerView recyclerView;
    private OrderListAdapter adapter;
    private List<Order> orders;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Tab filter from the arguments; tab 1 also admits status -2 and tab 4 also admits -1.
     */
    private int status = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments must be non-null here; a missing status key reads as 0.
        status = arguments.getInt("status");
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        // The request starts before the view exists; handler is a field initialised with the
        // fragment, so it is ready by this point.
        loadOrders();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        // Starts empty so the list shows nothing until the first reply replaces it.
        orders = new ArrayList<>();
        recyclerView = view.findViewById(R.id.gv);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        adapter = new OrderListAdapter(getContext(), orders);
        recyclerView.setAdapter(adapter);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
                // The spinner is cleared on a 1000 ms timer, not when the reply arrives.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }
                }, 1000);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void loadOrders() {
        String urlPhotos = AppState.server + "/idphoto/api/order/list";
        HashMap<String, String> params = new HashMap<String, String>();
        // The empty params map sends no filter, so filtering by status happens here on the client;
        // 217 and 517 match cases in the handler below.
        ApiClient.postSigned(getContext(), handler, urlPhotos, true, params, 217, 517);
    }

    /**
     * Bound to the main looper so the RecyclerView can be updated directly from a message.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 217:
                    String data = (String)message.obj;
                    List<Order> items = JSON.parseArray(data, Order.class);
                    JSON.toJSONString(items);
                    orders = new ArrayList<Order>();
                    // Each order is added at most once, as the three tests cannot hold together;
                    // for tab 4, orders with status 4, -1 and 2 keep the first two.
                    for (Order order: items) {
                        if (status == order.getStatus()) {
                            orders.add(order);
                        }
                        if (status == 1 && order.getStatus() == -2) {
                            orders.add(order);
                        }
                        if (status == 4 && order.getStatus() == -1) {
                            orders.add(order);
                        }
                    }
                    // A new adapter is built rather than notifying the old one, since orders now
                    // refers to a new list.
                    adapter = new OrderListAdapter(getContext(), orders);
                    recyclerView.setAdapter(adapter);
                    break;
                case 505:
                    Toast.makeText(getContext(), "网络不可用，请检查网络", Toast.LENGTH_LONG).show();
                    break;
                case 517:
                    break;
            }
        }
    };
}
