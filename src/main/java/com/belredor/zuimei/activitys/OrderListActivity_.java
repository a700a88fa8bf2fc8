/*
 * Shows orders split into five status tabs, each page an OrderListFragment given one status code
 * in its arguments. statusTitles and statusCodes are parallel arrays indexed by pager position.
 * TabLayoutMediator ties each tab's title to that position. The activity registers with EventBus
 * in onCreate and unregisters in onDestroy. A PayResult event replaces the pager adapter so that
 * every tab's fragment is built again.
 */
package com.belredor.zuimei.activitys;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.belredor.zuimei.R;
import com.belredor.zuimei.ui.OrderListFragment;
import com.belredor.zuimei.wxapi.PayResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderListActivity_ extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "FRED_OrderListActivity";

    ViewPager2 viewPager;

    /**
     * Parallel to statusCodes, so position 2 shows the third title and loads status 2. The page
     * count comes from statusTitles.length while createFragment indexes statusCodes, so both
     * arrays must keep the same length.
     */
    private String[] statusTitles = {"待付款", "待制作", "已冲印", "已发货", "已完成"};
    private int[] statusCodes = {0, 1, 2, 3, 4};
    OrderStatusPagerAdapter statusPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle("订单列表");
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_order_list_);


        TabLayout tabLayout = findViewById(R.id.tl_indent_title);
        viewPager = findViewById(R.id.vp_indent_container);
        statusPagerAdapter = new OrderStatusPagerAdapter(this);
        viewPager.setAdapter(statusPagerAdapter);
        // Keeps one page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout,
                viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // The mediator calls this once for each adapter position, 0 to 4 here.
                tab.setText(statusTitles[position]);

            }
        });

        // attach builds the tabs from the pager's adapter and keeps them in sync, so it must come
        // after setAdapter.
        tabLayoutMediator.attach();
        // Paired with unregister in onDestroy. Without it, onPayResultEvent would never be called.
        EventBus.getDefault().register(this);
    }

    class OrderStatusPagerAdapter extends FragmentStateAdapter {


        /**
         * A per-position cache filled lazily, so asking again for a position returns the same
         * fragment instance.
         */
        Fragment[] fragments;


        public OrderStatusPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            fragments = new Fragment[statusTitles.length];
        }

        @Override
        public int getItemCount() {
            return fragments.length;
        }

        @Override
        public Fragment createFragment(int position) {
            // For example, the first request for position 3 builds a fragment with status 3 and
            // stores it. Later requests for position 3 reuse it.
            if (fragments[position] == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("status", statusCodes[position]);
                Fragment fragment = new OrderListFragment();
                fragment.setArguments(bundle);
                fragments[position] = fragment;
            }
            return fragments[position];
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventBus from holding and calling a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery lets the Toast and setAdapter run on the UI thread even when the event is
     * posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResult payResult) {
        JSON.toJSONString(payResult);
        // Only the "alipay" pay type shows its message. Every pay result, of either type, still
        // rebuilds the pages below.
        if (payResult.getPayType().equals("alipay")) {
            Toast.makeText(this, payResult.getMsg(), Toast.LENGTH_SHORT).show();
        }

        // A fresh adapter starts with an empty fragment cache, so every tab gets a new
        // OrderListFragment and loads its orders again.
        statusPagerAdapter = new OrderStatusPagerAdapter(this);
        viewPager.setAdapter(statusPagerAdapter);
    }

    @Override
    public void onClick(View v) {
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();


        switch (id) {
            // The up arrow enabled in onCreate closes the activity.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


}
