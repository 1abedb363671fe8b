/*
 * Paged device carousel: a ViewPager backed by a DeviceAdapter, with an indicator strip and an
 * empty-state view inflated from one layout. Data enters through setDataList or addDevice, and
 * both end in notifyView, which refreshes the pager, rebinds the indicator and toggles the empty
 * view. Page swipes report the newly shown device to the optional listener.
 */
package com.elrotix.smartlock;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrotix.smartlock.adapter.DeviceAdapter;
import com.elrotix.smartlock.bean.Device;
import com.fenmeria.widgetlibrary.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public class DeviceView extends RelativeLayout {

    private ChangDeviceListener changDeviceListener;

    private ViewPager     viewPager;
    private DeviceAdapter mAdapter;
    private IndicatorView indicatorView;
    private View          emptyView;

    public DeviceView(Context context) {
        super(context);
        init(context);
    }

    public DeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.widget_layout_device, this);
        emptyView = findViewById(R.id.empty);
        initDeviceViewPager(context);
    }

    public Device getCurrentDevice(){
        // Returns null when the pager index is past the adapter's count, e.g. an empty list has
        // count 0 and index 0, giving null.
        return mAdapter.getCount()>viewPager.getCurrentItem()?mAdapter.get(viewPager.getCurrentItem()):null;
    }

    public void initDeviceViewPager(Context context) {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mAdapter = new DeviceAdapter(context);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Looks the device up by the pager's current item; with no listener set, page
                // changes are ignored.
                if (changDeviceListener != null)
                    changDeviceListener.onDeviceChanged(mAdapter.get(viewPager.getCurrentItem()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicatorView = (IndicatorView) findViewById(R.id.idv_banner);

    }

    public void setDataList(List<Device> data) {
        if(data==null) {
            // A null list is replaced by an empty one, so null behaves like an empty list and
            // shows the empty view.
            mAdapter.setData(new ArrayList<>());
        }
        else {
            mAdapter.setData(data);
        }
        notifyView();
    }

    public void addDevice(Device device) {
        mAdapter.addDevice(device);
        notifyView();
        // Runs after notifyView so the pager already knows the new count; it then jumps to the
        // last page, e.g. index 2 once three devices are held.
        viewPager.setCurrentItem(mAdapter.getCount() - 1);
    }

    public void notifyView() {
        mAdapter.notifyDataSetChanged();
        // Clears the indicator's children and rebinds it to the pager at the current page after
        // every data change.
        indicatorView.removeAllViews();
        indicatorView.setViewPager(viewPager, viewPager.getCurrentItem());
        if (mAdapter.getCount() == 0) {
            emptyView.setVisibility(VISIBLE);
        } else
            emptyView.setVisibility(GONE);
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public ChangDeviceListener getChangDeviceListener() {
        return changDeviceListener;
    }

    public void setChangDeviceListener(ChangDeviceListener changDeviceListener) {
        this.changDeviceListener = changDeviceListener;
    }

    public interface ChangDeviceListener {
        void onDeviceChanged(Device device);
    }
}
