/*
 * Builds wheel rows for the inherited string list mList, appending the suffix set by setSuffix.
 * When no recycled view is given it creates a centred 16sp TextView; setSuffix returns the adapter
 * for chaining.
 */
package com.elrotix.smartlock.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

/**
 * Wheel rows of plain strings shown with a suffix (e.g. a unit); the items themselves stay bare.
 */
public class OArrayWheelAdapter extends BaseWheelAdapter<String> {
    private Context mContext;
    private String suffix = "";

    public OArrayWheelAdapter(Context context) {
        mContext = context;
    }

    public OArrayWheelAdapter setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            // 8 dp in pixels, truncated by the cast; e.g. 16 px at density 2.0.
            int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
            textView.setPadding(0, padding, 0, padding);
        }
        // The suffix is only shown; e.g. item "30" with suffix " min" reads "30 min" while mList
        // still holds "30".
        textView.setText(mList.get(position) + suffix);
        return textView;
    }
}
