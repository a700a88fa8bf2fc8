/*
 * Shopping cart list adapter: each row shows a photo thumbnail, its count and a pixel-size check
 * against a 1200x1800 print, and wires minus, plus and long-press remove handlers. Those handlers
 * live in separate classes and reach back into this adapter's package-private photos list, handler
 * and dialog. Their edits therefore land in the same list the adapter displays, and each edit
 * sends message 221 to the handler.
 */
package com.belredor.zuimei.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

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
import com.belredor.zuimei.dialog.TwoButtonDialog;

import java.util.List;

public class ShoppingCartAdapter extends BaseQuickAdapter {

    private Context context;
    /**
     * Receives message 221 from the plus, minus and remove handlers after each cart change.
     */
    Handler handler;
    String tag = "FRED_PhotoAdapter";
    /**
     * This is the same list object passed to the superclass as its data, so removals the handlers
     * make through it are what the adapter shows.
     */
    List<PhotoData> photos;
    /**
     * One dialog serves the whole adapter; it is titled once here, and each long press sets its
     * buttons again.
     */
    TwoButtonDialog dialog;

    public ShoppingCartAdapter(Context context, Handler handler, List<PhotoData> data) {
        super(R.layout.adapter_shopping_cart_item, data);
        this.context = context;
        photos = data;
        this.handler = handler;
        dialog = new TwoButtonDialog(context);
        dialog.setTitle("从购物车移除？");
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {

        PhotoData photo = (PhotoData) item;
        ImageView imageView = holder.getView(R.id.btn_add_image);
        ImageView imageView_minus = holder.getView(R.id.btn_minus);
        ImageView imageView_plus = holder.getView(R.id.btn_plus);
        TextView txt_num_value = holder.getView(R.id.txt_num_value);
        ImageButton checkbox = holder.getView(R.id.checkbox);
        TextView txt_pic_style = holder.getView(R.id.txt_pic_style);
        TextView txt_pp_style = holder.getView(R.id.txt_pp_style);
        int height = photo.getHeight();
        int width = photo.getWidth();
        // Portrait images are checked as width/height and all others, squares included, as
        // height/width, so both orientations compare against the same 2:3 value. For example,
        // 1920x1080 gives 1 + 2 = 3, 1000x1500 gives 2 and 1200x1200 gives 3.
        int checkResult = 0;
        // 1: 宽高比不是 2:3，会有裁切；2: 分辨率不足 1200x1800，不清晰
        if (width < height) {
            if ((Double.valueOf(width) / Double.valueOf(height)) != 1200.0 / 1800.0)
                checkResult += 1;
            if (width < 1200 || height < 1800)
                checkResult += 2;
        } else {
            if ((Double.valueOf(height) / Double.valueOf(width)) != 1200.0 / 1800.0)
                checkResult += 1;
            if (width < 1800 || height < 1200)
                checkResult += 2;
        }
        if (checkResult == 0) {
            txt_pic_style.setText(width + "x" + height + " px");
            txt_pic_style.setTextColor(context.getResources().getColor(R.color.gnt_gray));
        } else if (checkResult == 1) {
            txt_pic_style.setTextColor(context.getResources().getColor(R.color.gnt_alert_bg));
            txt_pic_style.setText(width + "x" + height + " px 有裁切");
        } else if (checkResult == 2) {
            txt_pic_style.setTextColor(context.getResources().getColor(R.color.gnt_alert_bg));
            txt_pic_style.setText(width + "x" + height + " px 不清晰");
        } else if (checkResult == 3) {
            txt_pic_style.setTextColor(context.getResources().getColor(R.color.gnt_alert_bg));
            txt_pic_style.setText(width + "x" + height + " px 有裁切、不清晰");
        }
        CardView itemBar = holder.getView(R.id.btn_item_bar);
        itemBar.setOnLongClickListener(new CartItemLongClickListener(this, holder));
        txt_num_value.setText(photo.getNum()+"");
        //仅网络图片显示选择框
        if(photo.getUrl()!=null){
            checkbox.setVisibility(View.VISIBLE);
        }else{
            checkbox.setVisibility(View.GONE);
        }

        // A photo without a URL is loaded from its local path as is; a remote photo gets the size
        // query appended.
        Glide.with(context)
                .load(null == photo.getUrl() ? photo.getPath() :
                        photo.getUrl()+"?imageView2/1/w/128/h/128")
                .apply(new RequestOptions()
                        .override(100, 100)   //设置图片的宽高
                        .diskCacheStrategy(DiskCacheStrategy.ALL) //设置缓存方式
                        .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)  //设置图片格式
                        .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565)  //设置图片格式
                )
                .thumbnail(0.8f) //设置缩略图比例
                .into(imageView);
        imageView.setOnClickListener(new CartImageClickListener(this));
        // Minus and plus receive the holder rather than a position, so they look up the row's
        // index when clicked.
        imageView_minus.setOnClickListener(new CartMinusClickListener(this, holder));
        imageView_plus.setOnClickListener(new CartPlusClickListener(this, holder));
    }
}
