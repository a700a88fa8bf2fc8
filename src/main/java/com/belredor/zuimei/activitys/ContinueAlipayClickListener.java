/*
 * Sends a signed POST to the server's continue-order endpoint for the given order, with the order
 * id as the last path segment and an empty parameter map, passing the activity's handler and two
 * numeric codes along.
 */
package com.belredor.zuimei.activitys;

import android.view.View;

import com.belredor.zuimei.bean.Order;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppState;

import java.util.HashMap;

class ContinueAlipayClickListener implements View.OnClickListener {
    final OrderDetailActivity activity;
    final Order order;

    ContinueAlipayClickListener(OrderDetailActivity activity, Order order) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void onClick(View it) {
        ApiClient.postSigned(activity, activity.handler, AppState.server + "/zuimei/api/alipay/continueOrder/" + order.getId(), true, new HashMap<>(), 219, 519);
    }
}
