/*
 * Long-press handler for a cart row. It asks through the adapter's shared two-button dialog
 * whether to remove the photo. On confirmation it deletes the photo from the database and the
 * adapter list, refreshes the rows and sends message 221 to the adapter's handler.
 */
package com.belredor.zuimei.adapter;

import android.os.Message;
import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belredor.zuimei.bean.PhotoData;
import com.belredor.zuimei.dialog.TwoButtonDialog;
import com.belredor.zuimei.storage.AppDatabase;

class CartItemLongClickListener implements View.OnLongClickListener {
    final ShoppingCartAdapter adapter;
    final BaseViewHolder holder;

    CartItemLongClickListener(ShoppingCartAdapter adapter, BaseViewHolder holder){
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        int position = holder.getAdapterPosition();
        // -1 means the holder has no current position, for example while it is being removed; the
        // press is dropped.
        if (position < 0) return false;
        // The adapter owns a single dialog, so each long press replaces both button listeners;
        // confirming acts on the position captured by the latest press.
        adapter.dialog.setNegativeButton("取消", new TwoButtonDialog.NegativeListener() {
            @Override
            public void onClick() {
                adapter.dialog.dismiss();
            }
        });
        adapter.dialog.setPositiveButton("移除", new TwoButtonDialog.PositiveListener() {
            @Override
            public void onClick() {
                PhotoData p = adapter.photos.get(position);
                // The database record is deleted first, then the list entry, and rows from the
                // removed position onward are rebound so their positions match the shorter list.
                AppDatabase.getInstance().deletePhoto(p.getId());
                adapter.photos.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position,
                        adapter.photos.size() - position);
                //通知购物车数据已变化
                Message message = adapter.handler.obtainMessage();
                message.what = 221;
                adapter.handler.sendMessage(message);
                adapter.dialog.dismiss();
            }
        });
        adapter.dialog.show();
        return false;
    }
}
