/*
 * Holds one operation log entry: who acted, on which device serial, when, an action index and a
 * JSON content object. It answers the IRecordEntity queries from the content, and the device name
 * comes from the cached user info. When the user name field is empty, it is taken from the
 * content's "user_name".
 */
package com.elrotix.smartlock.bean;

import android.text.TextUtils;

import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.log.ActionLogType;
import com.elrotix.smartlock.log.ILogUnit;
import com.elrotix.smartlock.log.IRecordEntity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationRecord implements IRecordEntity{
	private String serial;
	
	private String userName;
	private Date createTime;
	private JSONObject content;
	private int action;
	

	public String getSerial() {
		return serial;
	}
	
	public String getUserName() {
		// An empty or null stored name falls back to the content's "user_name", and then to ""
		// when that key is absent.
		return !TextUtils.isEmpty(userName)?userName:getStringExtendParams("user_name");
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public JSONObject getContent() {
		return content;
	}
	public void setContent(JSONObject content) {
		this.content = content;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	
	@Override
	public ILogUnit getLogType() {
		// Both ends are checked, so a negative action or one at or past the constant count gives
		// LOG_UNDEFINE.
		return action<ActionLogType.values().length&&action>=0?ActionLogType.values()[action]:ActionLogType.LOG_UNDEFINE;
	}
	
	@Override
	public String getDeviceName() {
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
			if(!content.isNull("imgs")){
				imgs = content.getJSONArray("imgs");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imgs;
		
	}
	@Override
	public Object getExtendParams(String key) {
		Object extends_p=null;
		try {
			// With no has() check, an absent key makes get throw JSONException, which is caught
			// and logged, and null is returned.
			extends_p = content.get(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extends_p;
	}

	@Override
	public String getStringExtendParams(String key) {
		String extends_p="";
		try {
			if(content.has(key))
				extends_p = content.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extends_p;
	}
	
	
}
