/*
 * Opens the standard size list and checks the tabs, the paging, one category's item count and the
 * style that a tapped item sends.
 */
package com.belredor.zuimei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.belredor.zuimei.activitys.PhotoOptionActivity;
import com.belredor.zuimei.activitys.SupportListActivity;
import com.belredor.zuimei.bean.PhotoStyle;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Four tabs of the standard sizes by category; a tap opens the option screen with that style. */
@RunWith(RobolectricTestRunner.class)
public class SupportListTest {
    @Test
    public void tabsListTheirCategoryAndATapOpensTheStyle() {
        SupportListActivity activity = Robolectric.buildActivity(SupportListActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tl_indent_title);
        assertEquals(4, tabs.getTabCount());
        assertEquals("各国签证", tabs.getTabAt(3).getText().toString());

        ViewPager2 pager = activity.findViewById(R.id.vp_indent_container);
        tabs.getTabAt(3).select();
        // Idling the main looper lets the page change and fragment creation run before the pager
        // and its list are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        // ViewPager2's fragment adapter tags each page's fragment "f" plus its item id, so with
        // default ids "f3" is the fourth page.
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("f3").getView().findViewById(R.id.gv);
        assertEquals(4, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_item).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoOptionActivity.class.getName(), intent.getComponent().getClassName());
        PhotoStyle style = JSON.parseObject(intent.getStringExtra("ps"), PhotoStyle.class);
        // Position 1 is the second item; its style arrives as JSON in the ps extra, with id 101
        // and a width of 602 px.
        assertEquals(101, style.getId());
        assertEquals(602, style.getPxWidth());
    }
}
