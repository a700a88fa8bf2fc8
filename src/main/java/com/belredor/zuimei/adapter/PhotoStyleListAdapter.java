/*
 * Binds each photo style to a card showing its name and description, and routes a tap on the card
 * to PhotoStyleClickListener, which opens the option screen for that style.
 */
package com.belredor.zuimei.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.PhotoStyle;

import java.util.List;

public class PhotoStyleListAdapter extends BaseQuickAdapter {

    /**
     * Package-private so PhotoStyleClickListener can start its activity from it.
     */
    Context context;

    public PhotoStyleListAdapter(Context context, List<PhotoStyle> styles) {
        super(R.layout.adapter_support_list_item, styles);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {

        PhotoStyle style = (PhotoStyle) item;
        CardView btn_item = holder.getView(R.id.btn_item);
        AppCompatImageView iv_icon = holder.getView(R.id.iv_icon);
        TextView txt_name_value = holder.getView(R.id.txt_name_value);
        TextView txt_subname_value = holder.getView(R.id.txt_subname_value);

        txt_name_value.setText(style.getName());
        txt_subname_value.setText(style.getDesc());

        // The listener is recreated on each bind, so it holds the style now in this row, not one
        // from an earlier recycled use.
        btn_item.setOnClickListener(new PhotoStyleClickListener(this, style));
    }
}
