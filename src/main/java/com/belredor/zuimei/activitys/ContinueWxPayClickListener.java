/*
 * Posts a signed request to the wxpay continueOrder endpoint for one order, appending the order id
 * to the path and sending an empty parameter map.
 */
package com.belredor.zuimei.activitys;

import android.view.View;

import com.belredor.zuimei.bean.Order;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppState;

import java.util.HashMap;

class ContinueWxPayClickListener implements View.OnClickListener {
    final OrderDetailActivity activity;
    final Order order;

    ContinueWxPayClickListener(OrderDetailActivity activity, Order order) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void onClick(View view) {
        String url = AppState.server + "/zuimei/api/wxpay/continueOrder/" + order.getId();

        HashMap<String, Object> params = new HashMap<>();

        // 218 and 518 are the codes handed to ApiClient; the Alipay variant uses 219 and 519.
        ApiClient.postSigned(this.activity, this.activity.handler, url, true, params, 218, 518);
    }
}
