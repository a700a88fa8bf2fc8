package com.belredor.zuimei.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.n.k;
import com.bumptech.glide.load.p.d.m;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.PhotoData;

import java.util.List;

/**
 * Shows the photos of a single order, read-only: rows get no click, long-click or count controls.
 */
public class OrderDetailPhotoAdapter extends d.e.a.b.a.a {

    private Context context;

    public OrderDetailPhotoAdapter(Context context, List<PhotoData> photos) {
        super(R.layout.adapter_order_detail_item, photos);
        this.context = context;
    }

    @Override
    protected void w(BaseViewHolder holder, Object item) {

        PhotoData photo = (PhotoData) item;
        AppCompatImageView imageView = holder.getView(R.id.btn_add_image);
        TextView txt_photo_format = holder.getView(R.id.txt_photo_format);
        TextView txt_num_value = holder.getView(R.id.txt_num_value);
        TextView txt_photo_id = holder.getView(R.id.txt_photo_id);
        // Joined with "" to make a String; an int alone would go to the setText overload that
        // takes a string resource id.
        txt_num_value.setText(""+photo.getNum());
        txt_photo_format.setText(photo.getFormat());
        txt_photo_id.setText(photo.getId());
        // The size query is always appended to the URL here; unlike the cart, there is no local
        // path fallback.
        com.bumptech.glide.b.n(context)
                .p(photo.getUrl()+"?imageView2/1/w/128/h/128")
                .a(new com.bumptech.glide.p.f_2()
                        .N(100, 100)   //设置图片的宽高
                        .e(k.a_3) //设置缓存方式
                        .Q(m.f, com.bumptech.glide.load.b.PREFER_RGB_565)  //设置图片格式
                        .Q(com.bumptech.glide.load.p.h.i.a, com.bumptech.glide.load.b.PREFER_RGB_565)  //设置图片格式
                )
                .k0(0.8f) //设置缩略图比例
                .f0(imageView);
    }
}
