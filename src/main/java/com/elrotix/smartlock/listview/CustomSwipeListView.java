/*
 * Routes each touch gesture to the SwipeItemView row it began on. ACTION_DOWN picks the row,
 * clearly horizontal moves become a row slide, and release or cancel always reach that row. While
 * a slide is in progress the list consumes the events, so it neither scrolls nor clicks. A scroll
 * listener reports when the end of the list is on screen.
 */
package com.elrotix.smartlock.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list whose rows (SwipeItemView) slide sideways; it tells a LastItemListener when the last row
 * comes into view.
 */
public class CustomSwipeListView extends ListView {
    private LastItemListener lastItemListener;
    private SwipeItemView focusedItem;
    private int downX, downY;
    private boolean sliding;
    private final int touchSlop;

    public CustomSwipeListView(Context context) {
        this(context, null);
    }

    public CustomSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback while the last row is visible, so the listener
                // may hear it many times; e.g. 20 items with first visible 15 and 5 visible gives
                // 20 >= 20 and onLastItem(19).
                if (lastItemListener != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
                    lastItemListener.onLastItem(totalItemCount - 1);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX(), y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                sliding = false;
                int position = pointToPosition(x, y);
                // getChildAt counts only the rows on screen, hence the offset by the first visible
                // position.
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                focusedItem = child instanceof SwipeItemView ? (SwipeItemView) child : null;
                if (focusedItem != null)
                    focusedItem.onRequireTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A slide starts only once the finger has passed the touch slop sideways and moved
                // more sideways than up or down; until then, moves reach the list as normal
                // scrolling.
                if (!sliding && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY))
                    sliding = true;
                if (sliding && focusedItem != null) {
                    focusedItem.onRequireTouchEvent(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (focusedItem != null)
                    focusedItem.onRequireTouchEvent(ev);
                // Consuming the release that ended a slide keeps the list from firing a click on
                // the row.
                if (sliding) {
                    sliding = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setLastItemListener(LastItemListener lastItemListener) {
        this.lastItemListener = lastItemListener;
    }

    public interface LastItemListener {
        void onLastItem(int position);
    }
}
