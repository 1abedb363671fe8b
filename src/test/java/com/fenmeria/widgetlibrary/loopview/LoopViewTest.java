/*
 * Checks LoopView's selection through Robolectric: each view holds four items, is laid out 300 px
 * wide, and is tapped a given number of rows from its middle. The main looper is then pumped until
 * the listener reports an index. Loop mode wraps past either end, and plain mode stops at the
 * first and last item.
 */
package com.fenmeria.widgetlibrary.loopview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoopViewTest {
    /**
     * One-element array so the anonymous listener can write the index the test reads; -1 means
     * nothing has been selected yet.
     */
    private final int[] selected = {-1};

    private LoopView loopView(boolean loop) {
        LoopView view = new LoopView(RuntimeEnvironment.getApplication());
        view.setArrayList(Arrays.asList("08", "09", "10", "11"));
        if (!loop) view.setNotLoop();
        view.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int index) {
                selected[0] = index;
            }
        });
        // Height is left unspecified so the view measures its own height from its items.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 300, view.getMeasuredHeight());
        return view;
    }

    /** Taps rows rows below (negative: above) the middle one and waits for the selection. */
    private int tap(LoopView view, int rows) {
        selected[0] = -1;
        // One row's pitch is lineSpacingMultiplier times itemTextHeight; for example, rows = -1
        // taps one pitch above the vertical middle.
        float y = view.getHeight() / 2f + rows * view.lineSpacingMultiplier * view.itemTextHeight;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, y, 0));
        // Pumps the main looper until the listener fires, failing after 5 seconds so a lost
        // selection cannot hang the test.
        long end = System.currentTimeMillis() + 5000;
        while (selected[0] < 0) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("no selection");
            Thread.yield();
        }
        return selected[0];
    }

    @Test
    public void tappedRowScrollsToTheMiddleAndIsSelected() {
        LoopView view = loopView(true);
        // From the first item, two rows below selects index 2, and getSelectedItem agrees.
        assertEquals(2, tap(view, 2));
        assertEquals(2, view.getSelectedItem());
        // Taps count from the current selection: one row above 2 gives 1.
        assertEquals(1, tap(view, -1));
    }

    @Test
    public void loopWrapsRoundButAPlainListStopsAtItsEnds() {
        // In loop mode, one row above index 0 wraps to the last index, 3.
        assertEquals(3, tap(loopView(true), -1));
        // In plain mode the same tap stays at 0, and at index 3 a tap two rows below stays at 3.
        assertEquals(0, tap(loopView(false), -1));
        LoopView plain = loopView(false);
        plain.setInitPosition(3);
        assertEquals(3, tap(plain, 2));
    }
}
