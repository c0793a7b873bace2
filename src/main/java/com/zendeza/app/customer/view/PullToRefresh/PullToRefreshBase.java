/*
 * Stacks a header label, the content view and a footer label in a column; both labels start at
 * zero height and grow as the finger pulls. onInterceptTouchEvent watches a gesture until it
 * passes the touch slop towards an edge the subclass reports as reached, then claims it.
 * onTouchEvent sizes the matching label and, on release past mTrigger, calls the listener once.
 * mRefreshing blocks all touch handling until onRefreshComplete() collapses both labels.
 */
package com.zendeza.app.customer.view.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上下拉刷新的基类：头部文字、可刷新的 View、底部文字竖排。内容在顶部时下拉、在底部时上拉，
 * 松开后回调 OnRefreshListener2，调用方完成后调用 onRefreshComplete()。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected T mRefreshableView;
    private TextView mHeader;
    private TextView mFooter;
    private OnRefreshListener2<T> mOnRefreshListener;
    private int mTouchSlop;
    /**
     * Pull distance needed to trigger: 50dp in pixels, so 100px at density 2.
     */
    private int mTrigger;
    private float mStartY;
    private int mDirection;     // 1 下拉，-1 上拉，0 未拉动
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (50 * getResources().getDisplayMetrics().density);
        mHeader = addLabel(context);
        mRefreshableView = createRefreshableView(context);
        // Zero height with weight 1 lets the content take whatever space the two labels leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mFooter = addLabel(context);
        onRefreshComplete();
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    private TextView addLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, LayoutParams.MATCH_PARENT, 0);
        return label;
    }

    private void setLabel(TextView label, int height, String text) {
        label.setText(text);
        label.getLayoutParams().height = height;
        label.requestLayout();
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        setLabel(mHeader, 0, "下拉刷新");
        setLabel(mFooter, 0, "上拉加载更多");
    }

    /**
     * Chooses a direction only when the finger has moved more than the slop and the content is at
     * that edge. Both callers reach here only while the direction is 0, so a chosen direction
     * stays until the next down.
     */
    private boolean checkPull(float y) {
        float dy = y - mStartY;
        if (dy > mTouchSlop && isReadyForPullDown()) {
            mDirection = 1;
        } else if (dy < -mTouchSlop && isReadyForPullUp()) {
            mDirection = -1;
        }
        return mDirection != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, every touch goes straight to the content.
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mDirection != 0 || checkPull(ev.getY());
        }
        return mDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mStartY = ev.getY();
            mDirection = 0;
            // Taking the down keeps the rest of the gesture here when no child consumed it.
            return true;
        }
        if (mDirection == 0 && !checkPull(ev.getY())) {
            if (action != MotionEvent.ACTION_MOVE) {
                // A lift or cancel without a recognised pull resets the labels.
                onRefreshComplete();
            }
            return true;
        }
        // Half the finger travel along the chosen direction, floored at 0 when the finger moves
        // back. A 240px downward drag gives 120px, past a 100px trigger.
        int pull = Math.max(0, (int) ((ev.getY() - mStartY) * mDirection / 2));
        TextView label = mDirection > 0 ? mHeader : mFooter;
        if (action == MotionEvent.ACTION_MOVE) {
            setLabel(label, pull, pull >= mTrigger ? "松开刷新" : mDirection > 0 ? "下拉刷新" : "上拉加载更多");
        } else if (action == MotionEvent.ACTION_UP && pull >= mTrigger) {
            // The label stays at trigger height and the listener, which must be set by now, is
            // called once. Further touches are ignored until onRefreshComplete().
            mRefreshing = true;
            setLabel(label, mTrigger, mDirection > 0 ? "正在刷新..." : "正在加载...");
            if (mDirection > 0) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onRefreshComplete();
        }
        return true;
    }
}
