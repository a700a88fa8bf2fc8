/*
 * Binds each order to a card showing amount, count, id, creation time and a status label, and
 * makes the card open that order's detail screen through OrderItemClickListener.
 */
package com.belredor.zuimei.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.Order;

import java.util.List;

public class OrderListAdapter extends BaseQuickAdapter {
    /**
     * Package-private so OrderItemClickListener can build and start its Intent from it.
     */
    Context context;

    public OrderListAdapter(Context context, List<Order> orders) {
        super(R.layout.adapter_order_list_item, orders);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {

        Order order = (Order) item;
        CardView btn_item = holder.getView(R.id.btn_order_detail);
        TextView price = holder.getView(R.id.txt_amount_value);
        TextView num = holder.getView(R.id.txt_num_value);
        TextView order_id = holder.getView(R.id.txt_orderid_value);
        TextView order_time = holder.getView(R.id.txt_order_time_value);
        TextView order_status_txt = holder.getView(R.id.txt_order_status_name);

        price.setText(PhotoImageUtils.formatHundredths(order.getAmount()));
        // Concatenating with an empty string keeps setText from treating the int as a resource id.
        num.setText(""+order.getNum());
        order_id.setText(order.getId());
        order_time.setText(order.getCreateTime());

        // Only pending payment (0) is shown in red; every other listed status is gray. A status
        // outside -2..4 matches no case, so a recycled row keeps the label and color of the order
        // it showed before.
        switch (order.getStatus()) {
            case -1: //-1:已退款
                order_status_txt.setText("已退款");
                order_status_txt.setTextColor(Color.GRAY);
                break;
            case 0: //0:待付款
                order_status_txt.setText("待付款");
                order_status_txt.setTextColor(Color.RED);
                break;
            case 1: //1:待制作
                order_status_txt.setText("待制作");
                order_status_txt.setTextColor(Color.GRAY);
                break;
            case 2: //2:已冲印
                order_status_txt.setText("已冲印");
                order_status_txt.setTextColor(Color.GRAY);
                break;
            case 3: //3:已发货
                order_status_txt.setText("已发货");
                order_status_txt.setTextColor(Color.GRAY);
                break;
            case 4: //4:已完成
                order_status_txt.setText("已完成");
                order_status_txt.setTextColor(Color.GRAY);
                break;
            case -2: //-2:退款中
                order_status_txt.setText("退款中");
                order_status_txt.setTextColor(Color.GRAY);
                break;
        }
        // A new listener is attached on every bind, so a click refers to the order now shown in
        // this row.
        btn_item.setOnClickListener(new OrderItemClickListener(this, order));
    }

}
