/*
 * Stacks a header label above the content child, with the header starting at zero height. A
 * downward move past the slop while the content cannot scroll up is intercepted. onTouchEvent then
 * grows the header to half the finger travel, and a release at or beyond mTrigger fires the
 * listener and freezes touch handling until finishRefresh().
 */
package com.zendeza.app.customer.view.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：内容（唯一的子 View，如 ScrollView）滚到顶部后继续下拉，松开即回调 RefreshListener，
 * 刷新完成后调用 finishRefresh() 收起头部。
 */
public class RefreshableView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh(RefreshableView view);
    }

    private TextView mHeader;
    private RefreshListener mRefreshListener;
    private int mTouchSlop;
    private int mTrigger;
    private float mStartY;
    private boolean mPulling;
    private boolean mRefreshing;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 50dp in pixels; the header height at which a release triggers.
        mTrigger = (int) (50 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        addView(mHeader, LayoutParams.MATCH_PARENT, 0);
        setHeader(0, "下拉刷新");
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    public void finishRefresh() {
        mRefreshing = false;
        setHeader(0, "下拉刷新");
    }

    private void setHeader(int height, String text) {
        mHeader.setText(text);
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }

    private boolean checkPull(float y) {
        // Index 1 is the content, so the layout needs exactly one child after the header.
        // canScrollVertically(-1) being false means the content is at its top.
        mPulling = y - mStartY > mTouchSlop && !getChildAt(1).canScrollVertically(-1);
        return mPulling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mPulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mPulling || checkPull(ev.getY());
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        // Computed before the switch; on a down it uses the old start point but is never read
        // there. A 180px downward drag gives 90.
        int pull = Math.max(0, (int) ((ev.getY() - mStartY) / 2));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling || checkPull(ev.getY())) {
                    setHeader(pull, pull < mTrigger ? "下拉刷新" : "松开刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A refresh needs a real lift, a recognised pull and enough distance; every other
                // end of the gesture collapses the header.
                if (mPulling && ev.getAction() == MotionEvent.ACTION_UP && pull >= mTrigger) {
                    mRefreshing = true;
                    setHeader(mTrigger, "正在刷新...");
                    // The listener must be set before the first full pull.
                    mRefreshListener.onRefresh(this);
                } else {
                    setHeader(0, "下拉刷新");
                }
                mPulling = false;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }
}
