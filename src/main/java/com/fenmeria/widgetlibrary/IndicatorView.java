/*
 * setViewPager adds one oval child per adapter page, colours them through select, and subscribes a
 * page listener that recolours them whenever the pager selects a page.
 */
package com.fenmeria.widgetlibrary;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page of a ViewPager, the current page's dot highlighted.
 */
public class IndicatorView extends LinearLayout {
    private static final int COLOR_SELECTED = 0xFF2B8FD6, COLOR_NORMAL = 0xFFC8C8C8;
    private ViewPager viewPager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the dots for the pager's current page count and follows its page changes.
     */
    public void setViewPager(ViewPager pager, int current) {
        // Detaching from the previous pager stops its page changes from recolouring these dots.
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        removeAllViews();
        // The count is read only here, so pages added later get no dot until setViewPager is
        // called again; no adapter means no dots.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        // 8 dp per side; with half of that as margin on both sides, neighbouring dots stand 8 dp
        // apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            // Each dot gets its own drawable, so select can colour one without touching the
            // others.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, lp);
        }
        // A position outside 0..count-1 leaves every dot in the normal colour.
        select(current);
        pager.addOnPageChangeListener(pageListener);
    }

    private void select(int position) {
        // The cast holds because every child is a dot made in setViewPager with a GradientDrawable
        // background.
        for (int i = 0; i < getChildCount(); i++)
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
    }
}
