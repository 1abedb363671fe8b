/*
 * Slides its content sideways with scrollX, from 0 (closed) to the width of the button holder
 * (fully open). onRequireTouchEvent moves the row with the finger and, on release, animates it
 * open or closed through the Scroller. computeScroll drives that animation frame by frame, and
 * lastX carries the previous x from one event to the next.
 */
package com.elrotix.smartlock.listview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.elrotix.smartlock.R;

/**
 * A list row that slides left to show its edit (R.id.edit) and delete (R.id.delete) buttons.
 * CustomSwipeListView hands it the touch events of the row.
 */
public class SwipeItemView extends LinearLayout {
    /**
     * Slide states given to OnSlideListener.
     */
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private ViewGroup contentHolder;
    private View buttonHolder;
    private Scroller scroller;
    private OnSlideListener onSlideListener;
    private int lastX;

    public SwipeItemView(Context context) {
        super(context);
        scroller = new Scroller(context);
        // Inflates swipe_item_view into this layout; the two holders below must exist in it, and
        // setContentView adds the row's content to the first.
        inflate(context, R.layout.swipe_item_view, this);
        contentHolder = (ViewGroup) findViewById(R.id.swipeContent);
        buttonHolder = findViewById(R.id.swipeButtons);
    }

    public void setContentView(View view) {
        contentHolder.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * Slides the row back closed.
     */
    public void shrink() {
        // Closes without notifying OnSlideListener.
        if (getScrollX() != 0)
            smoothScrollTo(0);
    }

    /**
     * Handles a touch event of this row; horizontal moves slide it, release opens it past half
     * the button width and closes it otherwise.
     */
    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int max = buttonHolder.getWidth();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running animation lets the finger take over from where the row is
                // now.
                if (!scroller.isFinished())
                    scroller.abortAnimation();
                if (onSlideListener != null)
                    onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving left by d pixels scrolls right by d, clamped to 0..max; e.g. max 200,
                // scrollX 50, lastX 300, x 280 gives 70.
                int scrollX = Math.max(0, Math.min(max, getScrollX() + lastX - x));
                scrollTo(scrollX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Half the width decides: with max 200, a scrollX of 101 opens the row and 100
                // closes it.
                boolean open = getScrollX() > max / 2;
                smoothScrollTo(open ? max : 0);
                if (onSlideListener != null)
                    onSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                break;
        }
        // Runs for every event, so ACTION_DOWN sets the starting x for the first move.
        lastX = x;
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        // The animation lasts 3 ms per pixel, e.g. 600 ms for 200 px; zero distance gives zero
        // duration.
        scroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }
}
