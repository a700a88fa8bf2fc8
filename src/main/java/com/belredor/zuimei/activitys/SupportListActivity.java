/*
 * Shows common photo sizes as four tabs over a ViewPager2, where each page is a
 * PhotoStyleListFragment given a "category" argument. The titles and categories arrays are matched
 * by index: position i shows titles[i] as its tab label and loads categories[i]. The page count
 * comes from the length of titles, and each page's fragment is built once on first request and
 * then reused.
 */
package com.belredor.zuimei.activitys;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.belredor.zuimei.R;
import com.belredor.zuimei.ui.PhotoStyleListFragment;

/**
 * 常用照片尺寸列表
 */
public class SupportListActivity extends AppCompatActivity {
    private String logTag = "ALEX_OrderListActivity";

    /**
     * Both arrays must keep the same length and order, since the adapter sizes itself by titles
     * and reads categories by the same position.
     */
    private String[] titles = new String[]{"常用标准", "身份证件", "考试报名", "各国签证"};
    private int[] categories = new int[]{1, 2, 3, 4};

    SupportPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("常用照片尺寸列表");
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_support_list);

        TabLayout tabLayout = findViewById(R.id.tl_indent_title);
        ViewPager2 viewPager = findViewById(R.id.vp_indent_container);

        pagerAdapter = new SupportPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(1);

        // Labels each tab from titles by position; attach runs after the adapter is set so the tab
        // count matches the pages.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        tab.setText(titles[position]);

                    }
                }
        );
        mediator.attach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds one fragment slot per title, so the pager has exactly as many pages as there are tab
     * labels.
     */
    class SupportPagerAdapter extends FragmentStateAdapter {
        Fragment[] fragments = new Fragment[titles.length];

        public SupportPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            return fragments.length;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Builds the fragment lazily the first time a position is asked for and returns the
            // cached instance afterwards.
            if (this.fragments[position] == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("category", categories[position]);
                Fragment fragment = new PhotoStyleListFragment();
                fragment.setArguments(bundle);
                this.fragments[position] = fragment;
            }
            return this.fragments[position];
        }
    }
}
