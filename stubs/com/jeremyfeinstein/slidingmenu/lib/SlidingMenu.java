// Stand-in for the SlidingMenu view of the (unserved) sliding menu library, written from
// MainActivity's calls: a menu view lies behind the content; showing it moves the content aside
// so that the behind offset of it stays in view; a tap on the content or a drag closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {
    /** Touch mode: a drag opens the menu only when it starts at the left margin of the content. */
    public static final int TOUCHMODE_MARGIN = 0;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final FrameLayout mBehind, mAbove;
    private int mTouchModeAbove = TOUCHMODE_MARGIN, mShadowWidth, mBehindOffset;
    private float mFadeDegree;
    private CanvasTransformer mTransformer;
    private float mOpen; // 0 = content shown, 1 = menu shown
    private ValueAnimator mAnimator;
    private final Paint mPaint = new Paint();
    private final int mTouchSlop, mMargin;
    private float mDownX, mDownOpen;
    private boolean mTracking, mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind);
        addView(mAbove);
        mBehind.setVisibility(INVISIBLE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMargin = (int) (48 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view, new FrameLayout.LayoutParams(-1, -1));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * Any mode other than TOUCHMODE_MARGIN stops a drag from opening the menu in this stub,
     * whereas the library's full-screen touch mode lets a drag that starts anywhere on the content
     * open it.
     */
    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
        invalidate();
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        mTransformer = transformer;
    }

    public void showMenu() {
        animateTo(1);
    }

    public void showContent() {
        animateTo(0);
    }

    public boolean isMenuShowing() {
        return mOpen > 0;
    }

    private void animateTo(float target) {
        if (mAnimator != null)
            mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mOpen, target).setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpen((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOpen(float open) {
        mOpen = Math.max(0, Math.min(1, open));
        mAbove.setTranslationX(mOpen * mBehind.getWidth());
        mBehind.setVisibility(mOpen > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = getDefaultSize(0, widthSpec), h = getDefaultSize(0, heightSpec);
        setMeasuredDimension(w, h);
        int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        mAbove.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
        mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset), MeasureSpec.EXACTLY), hs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mAbove.layout(0, 0, r - l, b - t);
        mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
        setOpen(mOpen);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != mBehind)
            return super.drawChild(canvas, child, drawingTime);
        int save = canvas.save();
        if (mTransformer != null)
            mTransformer.transformCanvas(canvas, mOpen);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        // the menu is dimmed while it is only partly open
        int alpha = (int) (mFadeDegree * 255 * (1 - mOpen));
        if (alpha > 0) {
            mPaint.setShader(null);
            mPaint.setColor(alpha << 24);
            canvas.drawRect(0, 0, child.getWidth(), child.getHeight(), mPaint);
        }
        return more;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float x = mAbove.getTranslationX();
        // This stub draws its own dark gradient whenever the shadow width is positive; the library
        // draws a shadow only from a drawable given to setShadowDrawable, which this stub does not
        // have.
        if (mShadowWidth > 0 && x > 0) { // shadow along the left edge of the content
            mPaint.setColor(0xFF000000);
            mPaint.setShader(new LinearGradient(x - mShadowWidth, 0, x, 0, 0, 0x40000000, Shader.TileMode.CLAMP));
            canvas.drawRect(x - mShadowWidth, 0, x, getHeight(), mPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownOpen = mOpen;
                mDragging = false;
                // open: every touch on the content is the menu's; closed: only one at the margin
                mTracking = mOpen > 0 ? mDownX >= mAbove.getTranslationX()
                        : mTouchModeAbove == TOUCHMODE_MARGIN && mDownX < mMargin;
                return mOpen > 0 && mTracking;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && Math.abs(ev.getX() - mDownX) > mTouchSlop)
                    mDragging = true;
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTracking)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop)
                    mDragging = true;
                if (mDragging && mBehind.getWidth() > 0) {
                    if (mAnimator != null)
                        mAnimator.cancel();
                    setOpen(mDownOpen + (ev.getX() - mDownX) / mBehind.getWidth());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (mDragging)
                    animateTo(mOpen > 0.5f ? 1 : 0);
                else if (mOpen > 0)
                    showContent(); // a tap on the content hides the menu
                break;
        }
        return true;
    }
}
