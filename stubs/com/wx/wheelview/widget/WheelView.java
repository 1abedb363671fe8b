// Stand-in for WheelView of the (unserved) wheel view library, written from AddTempPassword's
// calls: a vertical list whose rows the adapter draws; the row that stops in the middle (after a
// scroll, or the one tapped, which scrolls there) is the selected item.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {
    /**
     * Only Holo exists here, while the library's Skin enum also offers Common and None.
     */
    public enum Skin { Holo }

    /**
     * This stub always sizes itself for five rows; the library shows three rows by default and
     * lets setWheelSize change the count.
     */
    private static final int VISIBLE_ROWS = 5;
    private BaseWheelAdapter<T> mAdapter;
    private Skin mSkin;
    private int mSelection;
    private int mItemHeight;
    private final Paint mPaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(0));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipToPadding(false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE)
                    snap();
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelection = position;
                smoothScrollBy(centerDistance(view), 200);
            }
        });
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        invalidate();
    }

    public void setWheelData(List<T> list) {
        mAdapter.setData(list);
        setSelection(Math.min(mSelection, Math.max(0, list.size() - 1)));
    }

    @Override
    public void setSelection(int position) {
        mSelection = position;
        setSelectionFromTop(position, getPaddingTop());
    }

    public T getSelectionItem() {
        return mAdapter.getCount() == 0 ? null : mAdapter.getItem(mSelection);
    }

    /** How far the row lies below the middle line. */
    private int centerDistance(View row) {
        return (row.getTop() + row.getBottom()) / 2 - (getPaddingTop() + mItemHeight / 2);
    }

    /** Selects the row nearest the middle and scrolls it there. */
    private void snap() {
        int best = -1, dist = 0;
        for (int i = 0; i < getChildCount(); i++) {
            int d = centerDistance(getChildAt(i));
            if (best < 0 || Math.abs(d) < Math.abs(dist)) {
                best = i;
                dist = d;
            }
        }
        if (best < 0)
            return;
        mSelection = getFirstVisiblePosition() + best;
        if (dist != 0)
            smoothScrollBy(dist, 150);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mAdapter != null && mAdapter.getCount() > 0) { // rows are as high as the adapter draws them
            View row = mAdapter.getView(0, null, this);
            row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (row.getMeasuredHeight() > 0)
                mItemHeight = row.getMeasuredHeight();
        }
        int want = mItemHeight * VISIBLE_ROWS;
        switch (MeasureSpec.getMode(heightSpec)) {
            case MeasureSpec.AT_MOST:
                want = Math.min(want, MeasureSpec.getSize(heightSpec));
            case MeasureSpec.UNSPECIFIED:
                heightSpec = MeasureSpec.makeMeasureSpec(want, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
        // the first and the last row can reach the middle
        int pad = Math.max(0, (getMeasuredHeight() - mItemHeight) / 2);
        if (pad != getPaddingTop()) {
            setPadding(getPaddingLeft(), pad, getPaddingRight(), pad);
            setSelectionFromTop(mSelection, pad);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSkin == Skin.Holo) { // two lines around the middle row
            mPaint.setColor(0xFF33B5E5);
            mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            int top = getPaddingTop(), bottom = top + mItemHeight;
            canvas.drawLine(0, top, getWidth(), top, mPaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, mPaint);
        }
    }
}
