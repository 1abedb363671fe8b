/*
 * Supplies one pager page per Device, showing its name, online state, type picture and two battery
 * levels. Pages the pager removes go into a queue of up to three views, and instantiateItem
 * rebinds them through the ViewHolder kept in each view's tag. setData swaps the list, and because
 * getItemPosition reports every page as gone, the pager rebuilds the pages it shows.
 */
package com.elrotix.smartlock.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.bean.Device;
import com.elrotix.smartlock.core.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class DeviceAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<Device> devices;
    /**
     * Holds at most three views released by destroyItem. offer drops a view when the queue is
     * full, and poll returns null when it is empty, which makes instantiateItem inflate a new
     * view.
     */
    private ArrayBlockingQueue<View> viewCache = new ArrayBlockingQueue<>(3);
    private ClickListener mClickListener;


    public DeviceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        devices = new ArrayList<>();
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    public Device get(int position) {
        return devices.get(position);
    }

    /**
     * devices may be null; it is kept as an empty list, so getCount reports zero pages and
     * addDevice can add to it.
     */
    public void setData(List<Device> devices) {
        this.devices = devices != null ? devices : new ArrayList<Device>();
        this.notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the pager shows the new device only after a later
     * notification.
     */
    public void addDevice(Device device) {
        devices.add(device);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = viewCache.poll();
        ViewHolder vh;
        if (v == null) {
            // Only a freshly inflated view gets a new ViewHolder; a cached view already carries
            // its holder in the tag.
            v = inflater.inflate(R.layout.layout_device, null);
            vh = new ViewHolder();
            vh.name = (TextView) v.findViewById(R.id.deviceName);
            vh.upPower = (TextView) v.findViewById(R.id.upPower);
            vh.downPower = (TextView) v.findViewById(R.id.downPower);
            vh.deviceBg = (ImageView) v.findViewById(R.id.deviceBg);
            vh.deviceImg = (ImageView) v.findViewById(R.id.deviceImg);
            vh.catEyes = (ImageView) v.findViewById(R.id.catEyes);
            vh.offline = v.findViewById(R.id.offline);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }
        Device device = devices.get(position);
        vh.position = position;

        vh.name.setText(device.getName());
        if (device.getOnline()) {
            vh.deviceBg.setBackgroundResource(R.mipmap.device_bg);
            vh.offline.setVisibility(View.INVISIBLE);
        } else {
            vh.deviceBg.setBackgroundResource(R.mipmap.device_bg_offline);
            vh.offline.setVisibility(View.VISIBLE);
        }
        setDeviceImage(vh.deviceImg, device.getType());
        // The upper label shows the secondary power and the lower label the primary power.
        setPowerView(vh.upPower, device.getSecondaryPower());
        setPowerView(vh.downPower, device.getPrimaryPower());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(v, lp);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The removed page is queued so the next instantiateItem can reuse it.
        viewCache.offer((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public interface ClickListener {

        void onClickListener(Device device, int position);
    }

    class ViewHolder {
        ImageView deviceBg;
        ImageView deviceImg;
        TextView name;
        TextView upPower;
        TextView downPower;
        ImageView catEyes;
        View offline;
        int position;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and reinstantiate every page on
        // notifyDataSetChanged, so pages are rebound to the new data rather than matched by
        // position.
        return PagerAdapter.POSITION_NONE;
    }


    private void setPowerView(TextView v, int power) {
        Drawable drawable;
        Resources resource = mContext.getResources();
        // Six bands: up to 5 gives power_0, below 35 gives power_1, below 45 power_2, below 70
        // power_3, below 90 power_4, and anything else power_5. Only the first two bands use the
        // low-power text color. For example 40 gives power_2 with the normal color, and 5 gives
        // power_0 with the low color.
        if (power <= 5) {
            drawable = resource.getDrawable(R.mipmap.power_0);
            v.setTextColor(mContext.getResources().getColor(R.color.low_power_text));
        } else if (power < 35) {
            drawable = resource.getDrawable(R.mipmap.power_1);
            v.setTextColor(mContext.getResources().getColor(R.color.low_power_text));
        } else if (power < 45) {
            drawable = resource.getDrawable(R.mipmap.power_2);
            v.setTextColor(mContext.getResources().getColor(R.color.normal_power_text));
        } else if (power < 70) {
            drawable = resource.getDrawable(R.mipmap.power_3);
            v.setTextColor(mContext.getResources().getColor(R.color.normal_power_text));
        } else if (power < 90) {
            drawable = resource.getDrawable(R.mipmap.power_4);
            v.setTextColor(mContext.getResources().getColor(R.color.normal_power_text));
        } else {
            drawable = resource.getDrawable(R.mipmap.power_5);
            v.setTextColor(mContext.getResources().getColor(R.color.normal_power_text));
        }

        if (drawable != null) {
            // setCompoundDrawables draws a drawable only within its bounds, so they are set here
            // to the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            v.setCompoundDrawables(drawable, null, null, null);
        }
        // The current_power resource is formatted with the number, and a percent sign is appended
        // after it.
        v.setText(String.format(resource.getString(R.string.current_power), power) + "%");
    }

    private void setDeviceImage(ImageView deviceView, int type) {
        // device type codes
        switch (type) {
            case Constants.DEVICE_TYPE.V3:
                deviceView.setImageResource(R.mipmap.device_v3);
                break;
            case Constants.DEVICE_TYPE.V6:
                deviceView.setImageResource(R.mipmap.device_v6);
                break;
        }
    }

}
