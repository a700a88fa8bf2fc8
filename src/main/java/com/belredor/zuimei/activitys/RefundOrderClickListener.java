/*
 * Asks the server to refund an order with a signed POST, picking the refund endpoint from the
 * order's pay type and putting the order id at the end of the path.
 */
package com.belredor.zuimei.activitys;

import android.view.View;

import com.belredor.zuimei.bean.Order;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppState;

import java.util.HashMap;

class RefundOrderClickListener implements View.OnClickListener {
    final OrderDetailActivity activity;
    final Order order;

    RefundOrderClickListener(OrderDetailActivity activity, Order order) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void onClick(View it) {
        String url;
        // The match is exact and case-sensitive: only "alipay" picks the Alipay endpoint, while
        // any other value, such as "ALIPAY", goes to the wxpay one.
        if (order.getPayType().equals("alipay")){
            url = AppState.server + "/zuimei/api/alipay/refundOrder/" + order.getId();
        }else {
            url = AppState.server + "/zuimei/api/wxpay/refundOrder/" + order.getId();
        }
        ApiClient.postSigned(activity, activity.handler, url, true, new HashMap<>(), 220, 520);
    }
}
