/*
 * Opens the order detail screen for the order bound to a row, passing the order id as the orderId
 * extra and starting the screen from the adapter's context.
 */
package com.belredor.zuimei.adapter;

import android.content.Intent;
import android.view.View;

import com.belredor.zuimei.activitys.OrderDetailActivity;
import com.belredor.zuimei.bean.Order;

class OrderItemClickListener implements View.OnClickListener {
    final OrderListAdapter adapter;
    final Order order;

    OrderItemClickListener(OrderListAdapter adapter, Order order){
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, OrderDetailActivity.class);
        intent.putExtra("orderId", order.getId());
        adapter.context.startActivity(intent);
    }
}
