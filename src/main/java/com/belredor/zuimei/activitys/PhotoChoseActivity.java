package com.belredor.zuimei.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.belredor.zuimei.R;
import com.belredor.zuimei.activitys.imageprocess.MainFragment;
import com.belredor.zuimei.bean.PhotoStyle;

public class PhotoChoseActivity extends androidx.appcompat.app.j {
    private String TAG = "fred_PhotoChoseActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_chose);

        Intent intent = getIntent();
        // The "ps" extra carries the PhotoStyle as a string. It is parsed here and handed to
        // MainFragment.
        PhotoStyle photoStyle = d.a.a.j.d_2.a(d.a.a.a.d(intent.getStringExtra("ps")), PhotoStyle.class,
                d.a.a.h.l.c);
        d.a.a.a.g(photoStyle);
        // 开启Fragment事务
        androidx.fragment.app.I transaction = q().g();
        // Tagged with MainFragment's simple name, so it can be looked up later by that tag.
        transaction.k(R.id.main_act_container, new MainFragment(photoStyle), MainFragment.class.getSimpleName());
        transaction.d();



    }
}
