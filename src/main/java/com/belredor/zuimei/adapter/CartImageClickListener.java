/*
 * Click handler for cart thumbnails; tapping the image does nothing.
 */
package com.belredor.zuimei.adapter;

import android.view.View;

class CartImageClickListener implements View.OnClickListener {

    CartImageClickListener(ShoppingCartAdapter adapter){
    }

    @Override
    public void onClick(View v) {
        //点击图片不做处理
    }
}
