/*
 * Turns a list of page views into an auto-advancing pager with one indicator dot per page. start()
 * must run before use: it stores the pages and dot settings, rebuilds the dots, installs a page
 * listener and an adapter, and schedules mScrollRunnable, which reposts itself every mScrollTime
 * ms. A touch pauses that loop, lifting the finger restarts it, and detaching from the window
 * stops it.
 */
package com.zendeza.app.customer.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 自动轮播的广告图 ViewPager，下方圆点显示当前页。手指按住时暂停轮播。
 */
public class AdImageViewPager extends ViewPager {
    private List<View> mListViews;
    private LinearLayout mOvalLayout;
    private int mScrollTime;
    private int mOvalLayoutItemId;
    private int mFocusedId;
    private int mNormalId;
    private boolean mAutoScroll;

    /**
     * Moves one page forward and wraps after the last, so with 3 pages the order is 0, 1, 2, 0. It
     * then reposts itself, so a single post keeps the loop running until removeCallbacks.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            setCurrentItem((getCurrentItem() + 1) % mListViews.size());
            postDelayed(this, mScrollTime);
        }
    };

    public AdImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param listViews        每页的 View
     * @param scrollTime       轮播间隔（毫秒），0 表示不轮播
     * @param ovalLayout       圆点容器
     * @param ovalLayoutId     单个圆点的布局
     * @param ovalLayoutItemId 圆点布局里显示圆点的 View id
     * @param focusedId        当前页圆点图片
     * @param normalId         其它页圆点图片
     */
    public void start(Context context, List<View> listViews, int scrollTime, LinearLayout ovalLayout,
                      int ovalLayoutId, int ovalLayoutItemId, int focusedId, int normalId) {
        // Clears any loop left by an earlier start() so a second call does not run two loops at
        // once.
        removeCallbacks(mScrollRunnable);
        mListViews = listViews;
        mScrollTime = scrollTime;
        mOvalLayout = ovalLayout;
        mOvalLayoutItemId = ovalLayoutItemId;
        mFocusedId = focusedId;
        mNormalId = normalId;
        // A non-positive interval or a single page turns rotation off, which also keeps the modulo
        // in mScrollRunnable away from an empty list.
        mAutoScroll = scrollTime > 0 && listViews.size() > 1;

        ovalLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Adds one dot per page after the old dots are gone, so the dot count always matches the
        // page count.
        for (int i = 0; i < listViews.size(); i++) {
            ovalLayout.addView(inflater.inflate(ovalLayoutId, ovalLayout, false));
        }

        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mListViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Hands out the caller's own view, so each page view can sit in only one
                // container; destroyItem removes it so it can be added again later.
                View view = mListViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Marks the first dot before any page change has been reported.
        showDot(0);
        if (mAutoScroll) {
            postDelayed(mScrollRunnable, scrollTime);
        }
    }

    private void showDot(int position) {
        for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
            mOvalLayout.getChildAt(i).findViewById(mOvalLayoutItemId)
                    .setBackgroundResource(i == position ? mFocusedId : mNormalId);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event cancels the pending advance and only a lift or cancel reposts it, so
        // the next page turn comes a full interval after the finger leaves.
        removeCallbacks(mScrollRunnable);
        int action = ev.getAction();
        if (mAutoScroll && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            postDelayed(mScrollRunnable, mScrollTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so it no longer posts to a view that has left the window.
        removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }
}
