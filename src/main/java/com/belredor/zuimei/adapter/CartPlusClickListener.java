/*
 * Plus-button handler for a cart row: raises the photo's count by one in the list and the
 * database, rebinds that row and sends message 221 to the adapter's handler.
 */
package com.belredor.zuimei.adapter;

import android.os.Message;
import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belredor.zuimei.bean.PhotoData;
import com.belredor.zuimei.storage.AppDatabase;

class CartPlusClickListener implements View.OnClickListener {
    final ShoppingCartAdapter adapter;
    final BaseViewHolder holder;

    CartPlusClickListener(ShoppingCartAdapter adapter, BaseViewHolder holder){
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The position is looked up at click time rather than bind time, so removals of earlier
        // rows are taken into account; -1 means the holder has no current position.
        int index = holder.getAdapterPosition();
        if (index < 0) return;
        //更新数据
        PhotoData p = adapter.photos.get(index);
        int num = p.getNum();
        p.setNum(num + 1);
        AppDatabase.getInstance().updatePhotoNum(p.getId(), (num + 1));
        adapter.photos.set(index, p);
        adapter.notifyItemChanged(index);
        //通知购物车数据已变化
        Message message = adapter.handler.obtainMessage();
        message.what = 221;
        adapter.handler.sendMessage(message);
    }
}
