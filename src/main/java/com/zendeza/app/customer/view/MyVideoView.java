/*
 * Sizes the video view to the space its parent offers, ignoring the video's own size and aspect
 * ratio.
 */
package com.zendeza.app.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 按给定的宽高铺满显示的 VideoView（不按视频比例缩小）。
 */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives 0 only for an unspecified spec.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
