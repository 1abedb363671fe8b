/*
 * Shows a list of OpenWayEntity unlock methods as swipeable rows, each wrapping an inflated item
 * layout in a SwipeItemView that reveals edit and delete buttons. The shared slide listener tracks
 * the one row currently slid open and closes it when another row opens. A button click closes that
 * row, refreshes the list and posts CMD_EDIT or CMD_DELETE, with the row position in arg1, to the
 * Handler given through setHandler. That Handler must be set before any click, since the clicks
 * call it directly. The data methods change the backing list and then refresh the rows.
 */
package com.elrotix.smartlock.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.bean.OpenWayEntity;
import com.elrotix.smartlock.core.OpenWay;
import com.elrotix.smartlock.core.OpenWayUseType;
import com.elrotix.smartlock.listview.SwipeItemView;

import java.util.ArrayList;
import java.util.List;

public class OpenWayAdapter extends BaseAdapter {
	/**
	 * Message.what codes posted to the handler; the receiver tells edit from delete by these
	 * values and reads the row position from arg1.
	 */
	public static final int CMD_EDIT = 257;
	public static final int CMD_DELETE = 258;
	
	private List<OpenWayEntity> data;
	private Context mContext;
	private LayoutInflater inflater;
	private LastItemListener lastItemListener;
	private Handler handler;
	/**
	 * Row whose buttons are currently revealed, set when a row reports SLIDE_STATUS_ON; the button
	 * handlers scroll it back to closed.
	 */
	private SwipeItemView mLastSlideViewWithStatusOn;
	
	SwipeItemView.OnSlideListener slideListener = new SwipeItemView.OnSlideListener() {
        @Override
        public void onSlide(View view, int status) {
			// A different row starting to slide shrinks the previously open one, so opening a
			// second row closes the first.
			if ( mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view )
			{
				mLastSlideViewWithStatusOn.shrink();
			}
			// status 2: this item is now slid open
			if(status==SwipeItemView.SLIDE_STATUS_ON){
				mLastSlideViewWithStatusOn = (SwipeItemView) view;
			}
			
			// status 0: item closed again
			if(status==SwipeItemView.SLIDE_STATUS_OFF){
				OpenWayAdapter.this.notifyDataSetChanged();
			}
        }
    };
	
	/**
	 * A null list is replaced by an empty one so getCount never sees null; a non-null list is held
	 * by reference, so the caller and the adapter share it.
	 */
	public OpenWayAdapter(Context context,List<OpenWayEntity> entitys){
		this.data = entitys == null ? new ArrayList<OpenWayEntity>() : entitys;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public OpenWayEntity getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public class ViewHolder{
		TextView name;
		TextView delete;
		TextView edit;
		ImageView icon;
		View line;

	}

	/**
	 * Reuses convertView as a SwipeItemView built on an earlier call, with its ViewHolder in the
	 * tag. The click listeners are attached only when a row is first built, so they read the
	 * position from the button tags, which are reset on every bind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		SwipeItemView slideView = (SwipeItemView) convertView;
		if (slideView == null) {
			View itemView = inflater.inflate(R.layout.list_item_open_way,
					null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) itemView.findViewById(R.id.name);
			viewHolder.icon = (ImageView) itemView.findViewById(R.id.icon);
			viewHolder.line = itemView.findViewById(R.id.line);
			slideView = new SwipeItemView(mContext);
			// The delete and edit buttons are looked up in the SwipeItemView itself, not in the
			// inflated item layout given to it as content.
			viewHolder.delete = (TextView) slideView.findViewById(R.id.delete);
			viewHolder.edit = (TextView) slideView.findViewById(R.id.edit);
			
			viewHolder.delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage();
					//点击删除之后恢复到原位置
					mLastSlideViewWithStatusOn.scrollTo(0, 0);
					notifyDataSetChanged();
					msg.what = CMD_DELETE;
					// The tag is the position stored when the row was last bound, so a recycled
					// row reports the entry it currently shows.
					msg.arg1 = (Integer)v.getTag();
					handler.sendMessage(msg);
				}
				
			});
			viewHolder.edit.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage();
					//点击修改之后恢复到原位置
					mLastSlideViewWithStatusOn.scrollTo(0, 0);
					notifyDataSetChanged();
					msg.what = CMD_EDIT;
					msg.arg1 = (Integer)v.getTag();
					handler.sendMessage(msg);
				}
				
			});
			

			
			slideView.setOnSlideListener(slideListener);
			slideView.setContentView(itemView);
			slideView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) slideView.getTag();
		}

		OpenWayEntity openWayEntity = getItem(position);
		viewHolder.name.setText(openWayEntity.getName());
		// The icon depends on both the method type (password or fingerprint) and the role (open or
		// alarm); other type or role values set no image here.
		if (openWayEntity.getType() == OpenWay.PASSWORD) {
			if (openWayEntity.getRole() == OpenWayUseType.OPEN.getValue()) {
				viewHolder.icon.setImageResource(R.mipmap.list_item_open_password);
			} else if (openWayEntity.getRole() == OpenWayUseType.ALARM.getValue()) {
				viewHolder.icon.setImageResource(R.mipmap.list_item_hold_password);
			}
		} else if (openWayEntity.getType() == OpenWay.FINGERPRINT) {
			if (openWayEntity.getRole() == OpenWayUseType.OPEN.getValue()) {
				viewHolder.icon.setImageResource(R.mipmap.list_item_open_fingerprint);
			} else if (openWayEntity.getRole() == OpenWayUseType.ALARM.getValue()) {
				viewHolder.icon.setImageResource(R.mipmap.list_item_hold_fingerprint);
			}
		}
		
		if(position == getCount()-1){
		    viewHolder.line.setVisibility(View.INVISIBLE);
		}else{
		    viewHolder.line.setVisibility(View.VISIBLE);
		}
		viewHolder.delete.setTag(position);
		viewHolder.edit.setTag(position);
		
		// Fires each time the last row is bound, including rebinds after notifyDataSetChanged, so
		// the listener may receive the same position more than once.
		if(position==getCount()-1 && lastItemListener!=null){
			lastItemListener.onLastItem(position);
		}
		return slideView;
	}

	public void addData(List<OpenWayEntity> entitys) {
		data.addAll(entitys);
		notifyDataSetChanged();
	}
	public void clear() {
		data.clear();
	}
	public void setData(List<OpenWayEntity> entitys){
		this.data = entitys;
		notifyDataSetChanged();
	}
	public void addItem(OpenWayEntity entity){
		data.add(entity);
		notifyDataSetChanged();
	}
	public void remove(int position){
		// A position at or past the list size is ignored and nothing is refreshed.
		if(position<data.size()){
			data.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public void removeById(int id){
		for (OpenWayEntity entity : data) {
			if(entity.getId()==id){
				data.remove(entity);
				// Stopping right after the removal keeps the for-each loop from advancing over the
				// changed list; only the first entry with a matching id is removed, and the rows
				// are refreshed even when none matched.
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	public LastItemListener getLastItemListener() {
		return lastItemListener;
	}
	public void setLastItemListener(LastItemListener lastItemListener) {
		this.lastItemListener = lastItemListener;
	}
	public interface LastItemListener{
		void onLastItem(int position);
	}
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
