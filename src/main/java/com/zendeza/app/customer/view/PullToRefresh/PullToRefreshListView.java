/*
 * Supplies a ListView as the pullable content and tells the base class when that list sits at its
 * top or bottom edge.
 */
package com.zendeza.app.customer.view.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可上下拉刷新的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView lv = mRefreshableView;
        // An empty list can always be pulled. Otherwise the first item must be showing and its top
        // must not lie above the top padding, so the list is not scrolled.
        return lv.getChildCount() == 0
                || lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getListPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView lv = mRefreshableView;
        int last = lv.getChildCount() - 1;
        // Mirrors the top check: the last adapter item is showing and its bottom lies within the
        // padded height.
        return last < 0 || lv.getLastVisiblePosition() == lv.getCount() - 1
                && lv.getChildAt(last).getBottom() <= lv.getHeight() - lv.getListPaddingBottom();
    }
}
