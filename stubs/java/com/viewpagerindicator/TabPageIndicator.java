package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.qualeto.android.view.TabView;

/**
 * Stand-in for the TabPageIndicator of the ViewPagerIndicator library, whose served apklib lacks
 * the TabAdapter the app extends (CommentTabAdapter). A scrollable row of tabs, one per page of a
 * ViewPager, each built by the TabAdapter; tapping a tab selects its page and paging selects the
 * tab.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Builds the tab view of each page; the layout params are applied to every tab.
     */
    public static abstract class TabAdapter {
        protected Context context;
        private LinearLayout.LayoutParams tabLayoutParams;

        public TabAdapter(Context context, LinearLayout.LayoutParams tabLayoutParams) {
            this.context = context;
            this.tabLayoutParams = tabLayoutParams;
        }

        protected abstract TabView getView(int index, CharSequence title, int maxTabWidth);
    }

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter tabAdapter;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            setCurrentItem(((TabView) view).getIndex());
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The library's setViewPager throws IllegalStateException for a pager without an adapter. This
     * one does not check.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.setOnPageChangeListener(this);
        if (tabAdapter != null) {
            notifyDataSetChanged();
        }
    }

    public void setTabAdapter(TabAdapter adapter) {
        tabAdapter = adapter;
        if (viewPager != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds one tab per page. Tabs share the width evenly (the indicator's own width once
     * laid out, else the screen's).
     */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        int count = pagerAdapter.getCount();
        if (count == 0) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int maxTabWidth = width / count;
        for (int i = 0; i < count; i++) {
            TabView tab = tabAdapter.getView(i, pagerAdapter.getPageTitle(i), maxTabWidth);
            tab.setFocusable(true);
            tab.setOnClickListener(tabClickListener);
            tabLayout.addView(tab, new LinearLayout.LayoutParams(tabAdapter.tabLayoutParams));
        }
        selectTab(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        selectTab(item);
    }

    private void selectTab(int item) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            tab.setSelected(i == item);
            if (i == item) {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    // The tabs change only when a page is selected, not while it scrolls.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * This and onPageScrolled drop the events. The library's indicator forwards both to a listener
     * set by setOnPageChangeListener.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
