/*
 * Reads a PhotoStyle passed as a JSON string in the "ps" extra and hands it to a MainFragment
 * placed in the activity's container.
 */
package com.belredor.zuimei.activitys;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.activitys.imageprocess.MainFragment;
import com.belredor.zuimei.bean.PhotoStyle;

public class PhotoChoseActivity extends AppCompatActivity {
    private String TAG = "fred_PhotoChoseActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_chose);

        Intent intent = getIntent();
        // parseObject yields a JSON object, which castToJavaBean maps onto PhotoStyle using the
        // global parser configuration.
        PhotoStyle photoStyle = TypeUtils.castToJavaBean(JSON.parseObject(intent.getStringExtra("ps")), PhotoStyle.class,
                ParserConfig.global);
        JSON.toJSONString(photoStyle);
        // 开启Fragment事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container. The class-name tag lets the
        // fragment be looked up by tag later.
        transaction.replace(R.id.main_act_container, new MainFragment(photoStyle), MainFragment.class.getSimpleName());
        transaction.commit();



    }
}
