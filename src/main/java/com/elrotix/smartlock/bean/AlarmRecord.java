/*
 * Holds one alarm log entry: the device serial, the creation time, an integer type and a JSON
 * object of extra data. It answers the IRecordEntity queries by reading the extra data, giving
 * null, an empty string or zero when a key is absent or the value cannot be read as the requested
 * type. The device name is looked up by serial in the cached user info.
 */
package com.elrotix.smartlock.bean;

import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.log.AlarmLogType;
import com.elrotix.smartlock.log.IRecordEntity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmRecord implements IRecordEntity{
	private String serial;
	private Date createTime;
	private int type;
	private JSONObject extend;
	
	public String getSerial() {
		return serial;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setExtend(JSONObject extend) {
		this.extend = extend;
	}
	
	public JSONObject getExtend(){
		return this.extend;
	}
	
	@Override
	public AlarmLogType getLogType() {
		AlarmLogType[] logs = AlarmLogType.values(); 
		// Type is used as an index into the AlarmLogType constants; a type at or past their count
		// falls back to LOG_UNDEFINE.
		return logs.length>type?AlarmLogType.values()[type]:AlarmLogType.LOG_UNDEFINE;
	}
	
	@Override
	public String getDeviceName() {
		// Falls back to the fixed label when no user is cached or the cached user has no device
		// with this serial.
		UserInfo ui = CacheManager.getInstance().getUserInfo();
		if(ui!=null){
			Device device = ui.getDeviceBySerial(serial);
			if(device!=null)
				return device.getName();
		}
		return "未知设备";
	}
	@Override
	public JSONArray getImages() {
		JSONArray imgs = null;
		try {
			// isNull is true for both an absent key and a JSON null, and both give a null result;
			// an "imgs" value that is not an array throws inside, which is caught, and null is
			// returned.
			if(!extend.isNull("imgs")){
				imgs = extend.getJSONArray("imgs");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imgs;
	}
	
	@Override
	public String getUserName() {
		return getStringExtendParams("user_name");
	}
	@Override
	public Object getExtendParams(String key) {
		Object extends_p=null;
		try {
			if(extend.has(key))
				extends_p = extend.get(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extends_p;
	}
	
	public int getIntExtendParams(String key) {
		int extends_p=0;
		try {
			// org.json converts numeric strings and truncates decimals here, so "12" gives 12 and
			// 3.7 gives 3; a value that cannot be converted is caught and leaves 0.
			if(extend.has(key))
				extends_p  = extend.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extends_p;
	}
	@Override
	public String getStringExtendParams(String key) {
		String extends_p="";
		try {
			if(extend.has(key))
				extends_p = extend.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extends_p;
	}
	public double getDoubleExtendParams(String key) {
		double extends_p = 0;
		try {
			if(extend.has(key))
				extends_p = extend.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extends_p;
	}
	public long getLongExtendParams(String key) {
		long extends_p = 0;
		try {
			if(extend.has(key))
				extends_p = extend.getLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extends_p;
	}
	
}
