/*
 * Minus-button handler for a cart row. It lowers the photo's count by one in the database and the
 * list, or removes the row when the count is 1, then sends message 221 to the adapter's handler.
 */
package com.belredor.zuimei.adapter;

import android.os.Message;
import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belredor.zuimei.bean.PhotoData;
import com.belredor.zuimei.storage.AppDatabase;

class CartMinusClickListener implements View.OnClickListener {
    final ShoppingCartAdapter adapter;
    final BaseViewHolder holder;

    CartMinusClickListener(ShoppingCartAdapter adapter, BaseViewHolder holder){
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int index = holder.getAdapterPosition();
        if (index < 0) return;
        //更新数据
        PhotoData p = adapter.photos.get(index);
        int num = p.getNum();
        // A count of 1 never drops to 0; the photo is deleted instead, so a count of 1 becomes a
        // removal while 3 becomes 2.
        if (num == 1) {
            AppDatabase.getInstance().deletePhoto(p.getId());
            adapter.photos.remove(index);
            adapter.notifyItemRemoved(index);
            adapter.notifyItemRangeChanged(index,
                    adapter.photos.size() - index);
        } else {
            AppDatabase.getInstance().updatePhotoNum(p.getId(), (num - 1));
            p.setNum(num - 1);
            adapter.photos.set(index, p);
            adapter.notifyItemChanged(index);
        }
        //通知购物车数据已变化
        Message message = adapter.handler.obtainMessage();
        message.what = 221;
        adapter.handler.sendMessage(message);
    }
}
