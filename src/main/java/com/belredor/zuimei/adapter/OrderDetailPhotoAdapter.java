/*
 * Binds each photo of an order to a read-only row showing its count, format, id and a small
 * thumbnail. Unlike the cart rows, these rows get no click handlers, and the image always loads
 * from the photo URL.
 */
package com.belredor.zuimei.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.PhotoData;

import java.util.List;

public class OrderDetailPhotoAdapter extends BaseQuickAdapter {

    private Context context;

    public OrderDetailPhotoAdapter(Context context, List<PhotoData> photos) {
        super(R.layout.adapter_order_detail_item, photos);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {

        PhotoData photo = (PhotoData) item;
        AppCompatImageView imageView = holder.getView(R.id.btn_add_image);
        TextView txt_photo_format = holder.getView(R.id.txt_photo_format);
        TextView txt_num_value = holder.getView(R.id.txt_num_value);
        TextView txt_photo_id = holder.getView(R.id.txt_photo_id);
        // The count is turned into a string first, since TextView.setText(int) would treat the
        // number as a string resource id.
        txt_num_value.setText(""+photo.getNum());
        txt_photo_format.setText(photo.getFormat());
        txt_photo_id.setText(photo.getId());
        // The image is fetched from the photo URL with a fixed query suffix and scaled to 100x100.
        // Both the original and the transformed forms are cached on disk, and the image is decoded
        // as RGB_565 to use less memory per pixel.
        Glide.with(context)
                .load(photo.getUrl()+"?imageView2/1/w/128/h/128")
                .apply(new RequestOptions()
                        .override(100, 100)   //设置图片的宽高
                        .diskCacheStrategy(DiskCacheStrategy.ALL) //设置缓存方式
                        .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)  //设置图片格式
                        .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)  //设置图片格式
                )
                .thumbnail(0.8f) //设置缩略图比例
                .into(imageView);
    }
}
