/*
 * Zoomable image view built on three matrices. The base matrix fits the drawable centred in the
 * view, the supplementary matrix holds zoom and pan, and their product is clamped and set as the
 * image matrix. Pinch, drag and the double-tap animation all change the supplementary matrix and
 * call applyMatrix. A new drawable or view size resets it.
 */
package com.zendeza.app.customer.ui.photo.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的 ImageView：双指缩放、双击放大/还原、放大后拖动。图片居中适配显示；单击交给
 * 最近的设置了点击事件的上层 View。放大后还能拖动时 ViewPager 不会截走横向滑动。
 */
public class PhotoView extends ImageView {
    /**
     * Scale limits relative to the fitted size: a double tap goes to MID_SCALE, and pinching stops
     * at MAX_SCALE.
     */
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The factor is clamped so the resulting scale stays between 1 and MAX_SCALE. At
                // scale 2.5 a pinch factor of 1.5 is cut to 3/2.5 = 1.2, and at scale 1 a factor
                // of 0.8 is raised to 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mScaleDetector.isInProgress()) {
                    // Drags are ignored while a pinch is running; the distances are previous minus
                    // current position, hence the negation.
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At fitted size (scale within 0.01 of 1) the tap zooms to MID_SCALE around the
                // tap point; otherwise it animates back to 1.
                post(new AnimatedZoom(Math.abs(getScale() - 1f) < 0.01f ? MID_SCALE : 1f, e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // performClick returns false when this view has no click listener, so the tap
                // walks up the parents until one of them handles it.
                if (!performClick()) {
                    for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
                        if (((View) p).performClick()) {
                            break;
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mSuppMatrix != null) {    // ImageView 的构造方法里调用时字段还未初始化
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The base matrix depends on the view size, so a resize re-fits the image and drops any
        // zoom.
        updateBaseMatrix();
    }

    /** 把图片居中适配到 View 中，并还原缩放 */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        mSuppMatrix.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    /** 限制图片不拖出边界（比 View 小时居中），然后显示 */
    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        if (getDrawable() != null) {
            RectF rect = getDisplayRect();
            float dx = fix(rect.left, rect.right, getWidth());
            float dy = fix(rect.top, rect.bottom, getHeight());
            // The correction also goes into the supplementary matrix, so the next gesture starts
            // from the clamped position.
            mSuppMatrix.postTranslate(dx, dy);
            mDrawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mDrawMatrix);
    }

    /**
     * Returns the shift for one axis. An image narrower than the view is centred: width 200
     * starting at 50 in a 400 view gives 100 - 50 = 50. For a wider image, gaps are closed: start
     * 20 gives -20, and start -500 with end 300 gives 100.
     */
    private static float fix(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null) {
            return false;
        }
        RectF rect = getDisplayRect();
        // Half a pixel of slack keeps rounding from reporting a scrollable edge when the image
        // just fits.
        return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    /** 双击时的缩放动画 */
    private class AnimatedZoom implements Runnable {
        private final float mTarget, mStart, mFocusX, mFocusY;
        private final long mStartTime = SystemClock.uptimeMillis();

        AnimatedZoom(float target, float focusX, float focusY) {
            mTarget = target;
            mStart = getScale();
            mFocusX = focusX;
            mFocusY = focusY;
        }

        @Override
        public void run() {
            float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / 200f);
            // t runs from 0 to 1 over 200 ms. Dividing the interpolated scale by the current one
            // makes postScale land on it exactly: going from 1 to 2 at t = 0.5 with the scale at
            // 1.3, the factor is 1.5/1.3.
            float factor = (mStart + (mTarget - mStart) * t) / getScale();
            mSuppMatrix.postScale(factor, factor, mFocusX, mFocusY);
            applyMatrix();
            // Reposts itself each frame until t reaches 1; below API 16 a 16 ms delay is used
            // instead of the animation callback.
            if (t < 1f) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    SDK16.postOnAnimation(PhotoView.this, this);
                } else {
                    postDelayed(this, 16);
                }
            }
        }
    }
}
