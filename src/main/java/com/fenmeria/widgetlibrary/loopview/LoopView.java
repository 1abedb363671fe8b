/*
 * The rows are drawn around a middle row found from positon plus totalScrollY divided by the row
 * height, so scrolling changes only totalScrollY. A GestureDetector routes the gestures. A drag
 * adds to the offset directly, a fling or a tap starts a timer task, and lifting after a plain
 * drag snaps at once. Each snap rounds the offset to a whole row and sends message 3000 to the
 * handler. notifyItemSelected passes the wrapped index to the listener.
 */
package com.fenmeria.widgetlibrary.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * A wheel picker: a column of items scrolled by drag and fling (LoopTimerTask), snapped to an
 * item when the scroll ends, and moved to a tapped item (MyTimerTask). The item in the middle is
 * the selected one; the LoopListener hears of it. Looping wraps the items around.
 */
public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;

    final MessageHandler handler = new MessageHandler(this);
    /** Scroll offset in pixels from the item at positon. */
    int totalScrollY;
    boolean isLoop = true;
    /** The item in the middle when totalScrollY is 0. */
    int positon;
    /**
     * Row height is this many text heights, e.g. 2 x 20 px = 40 px.
     */
    float lineSpacingMultiplier = 2.0F;
    /**
     * Height of the glyph '0' at the item text size; it is the unit for row height and for
     * centring text.
     */
    int itemTextHeight;
    List<String> arrayList = new ArrayList<String>();

    private LoopListener loopListener;
    private Timer timer;
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 sp, so it follows the user's font size setting.
        float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
        paintCenter.setTextSize(textSize);
        paintCenter.setColor(0xFF313131);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setTextSize(textSize);
        paintOuter.setColor(0xFFAFAFAF);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paintCenter.getTextBounds("0", 0, 1, bounds);
        // Falls back to the text size if the measured bounds come out empty.
        itemTextHeight = bounds.height() > 0 ? bounds.height() : (int) textSize;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or snap still running.
                cancelTimer();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which brings later items toward
                // the middle.
                totalScrollY += (int) distanceY;
                if (!isLoop) {
                    float h = rowHeight();
                    // Without looping, the offset stays between the first and the last item: with
                    // 5 items, positon 2 and a 40 px row, it is kept within -80..80.
                    totalScrollY = (int) Math.max(-positon * h, Math.min((arrayList.size() - 1 - positon) * h, totalScrollY));
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startTimer();
                // Runs every 20 ms on the timer's thread with the fling velocity.
                timer.schedule(new LoopTimerTask(LoopView.this, velocityY, timer), 0, 20);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // a tap on another row moves that row to the middle
                int rows = Math.round((e.getY() - getHeight() / 2f) / rowHeight());
                // A tap 1.4 rows below the middle rounds to 1 and scrolls to the next item.
                smoothScrollTo(getCurrentIndex(LoopView.this) + rows);
                return true;
            }
        });
    }

    public void setArrayList(List<String> list) {
        arrayList = list;
        // Resetting the offset lets positon alone choose the middle item.
        totalScrollY = 0;
        invalidate();
    }

    public void setInitPosition(int position) {
        positon = position;
        totalScrollY = 0;
        invalidate();
    }

    public void setNotLoop() {
        // Only later gestures and draws are limited; the current offset is kept.
        isLoop = false;
    }

    public void setListener(LoopListener listener) {
        loopListener = listener;
    }

    /**
     * The selected item's index in the list.
     */
    public int getSelectedItem() {
        return wrap(getCurrentIndex(this));
    }

    private float rowHeight() {
        return lineSpacingMultiplier * itemTextHeight;
    }

    private int wrap(int index) {
        int size = arrayList.size();
        // With no items the selected index is reported as 0.
        if (size == 0)
            return 0;
        // Looping wraps negatives too: -1 with 5 items gives ((-1 % 5) + 5) % 5 = 4; otherwise the
        // index is clamped to 0..size-1.
        return isLoop ? ((index % size) + size) % size : Math.max(0, Math.min(size - 1, index));
    }

    private void startTimer() {
        // A cancelled Timer takes no new tasks, so the old one is stopped and a fresh one is made,
        // and an old task ends before a new one starts.
        cancelTimer();
        timer = new Timer();
    }

    private void cancelTimer() {
        if (timer != null)
            timer.cancel();
    }

    private void smoothScrollTo(int index) {
        // Without looping, a tap past either end scrolls only to the end item.
        if (!isLoop)
            index = wrap(index);
        startTimer();
        // MyTimerTask runs every 10 ms toward the target index.
        timer.schedule(new MyTimerTask(this, index, timer), 0, 10);
    }

    /**
     * The index (not wrapped round) of the item nearest the middle.
     */
    static int getCurrentIndex(LoopView loopView) {
        // Rounds to the nearest row: totalScrollY 50 with a 40 px row gives round(1.25) = 1, the
        // item after positon.
        return loopView.positon + Math.round(loopView.totalScrollY / loopView.rowHeight());
    }

    /**
     * Snaps the scroll onto the nearest item and reports it.
     */
    static void onScrollFinished(LoopView loopView) {
        // Sets the offset to an exact row, e.g. one row past positon with 40 px rows gives 40.
        loopView.totalScrollY = (int) ((getCurrentIndex(loopView) - loopView.positon) * loopView.rowHeight());
        loopView.invalidate();
        // The selection is reported through the handler as message 3000 rather than by calling the
        // listener here.
        loopView.handler.sendEmptyMessage(3000);
    }

    void notifyItemSelected() {
        if (loopListener != null)
            loopListener.onItemSelect(getSelectedItem());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // a fling or a tap goes on in a timer task, which snaps when it ends
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !handled)
            onScrollFinished(this);
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for seven rows of height unless the parent's spec fixes or caps it.
        int height = resolveSize((int) (rowHeight() * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for an empty list, not even the lines.
        if (arrayList.isEmpty())
            return;
        float h = rowHeight();
        float centerY = getHeight() / 2f;
        int current = getCurrentIndex(this);
        // The part of the scroll that is not yet a whole row, about half a row at most either way;
        // shifting every row by it moves the rows smoothly between snaps.
        float offset = totalScrollY - (current - positon) * h;
        // The two lines bracket the middle row.
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paintOuter);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paintOuter);
        // One row more than the visible seven on each side, so rows sliding in at the edges are
        // already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = current + i;
            if (!isLoop && (index < 0 || index >= arrayList.size()))
                continue;
            // Adding half the text height to the row centre places the baseline so the glyphs sit
            // centred on their row.
            float y = centerY + i * h - offset + itemTextHeight / 2f;
            // Only the middle row uses the darker centre paint.
            canvas.drawText(arrayList.get(wrap(index)), getWidth() / 2f, y, i == 0 ? paintCenter : paintOuter);
        }
    }
}
