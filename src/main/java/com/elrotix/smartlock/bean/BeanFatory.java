/*
 * Turns server reply strings into bean objects. Delimited replies are cut into rows, and each row
 * into positional fields, by the two split helpers; JSON replies are read through org.json. Each
 * parser reads its fields in a fixed order, so a row with fewer fields throws
 * NoSuchElementException and a non-numeric numeric field throws NumberFormatException, unless that
 * parser catches it. The list parsers return an empty list for null input.
 */
package com.elrotix.smartlock.bean;

import android.text.TextUtils;
import android.util.Log;

import com.elrotix.smartlock.core.Constants;
import com.elrotix.smartlock.core.OpenWay;
import com.elrotix.smartlock.log.IRecordEntity;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeanFatory {
	public static Iterable<String> splitFeild(String data){
		  // Empty fields are kept, unlike in splitRow, so an empty value still holds its place and
		  // later fields keep their positions.
		  return Splitter.on(Constants.Data.COMMAND_SEPARATOR_FEILD).trimResults().split(data.trim());
	}
	
	public static Iterable<String> splitRow(String data){
		  return Splitter.on(Constants.Data.COMMAND_SEPARATOR_ROW).trimResults().omitEmptyStrings().split(data.trim());
	}
	
	public static UserInfo userBean(String data){
		UserInfo userInfo = new UserInfo();
		Iterator<String> feilds = splitFeild(data).iterator();
		// Nine fields are required: id, user name, nick name, mobile, last time, head url, one
		// field that is read and discarded, sig and sig time; a tenth field, if present, is the
		// sig id.
		userInfo.setUserId(Integer.valueOf(feilds.next()));
		userInfo.setUserName(feilds.next());
		userInfo.setNickName(feilds.next());
		userInfo.setMobile(feilds.next());
		userInfo.setLastTime(feilds.next());
		userInfo.setHeadUrl(feilds.next());
		feilds.next();
		userInfo.setSig(feilds.next());
		userInfo.setSigTiime(Integer.valueOf(feilds.next()));
		if(feilds.hasNext())
		    userInfo.setSigId(Integer.valueOf(feilds.next()));
		return userInfo;
	}
	
	public static List<Device> devices(String data){
		List<Device> devices = new ArrayList<Device>();
		Iterator<String> rows = splitRow(data).iterator();
		
		while(rows.hasNext()){
			String row = rows.next();
			Log.d("device", row);
			devices.add(device(row));
		}
		Log.d("device", "size :"+devices.size());
		return devices;
	}
	
	public static Device device(String data){
		Device device = new Device();
		Iterator<String> feilds =	splitFeild(data).iterator();
		// The first field is skipped; the next nineteen are required, and up to two trailing
		// hardware version fields are optional.
		feilds.next();
		device.setName(feilds.next());
		device.setSerial(feilds.next());
		device.setStatus(Byte.valueOf(feilds.next()));
		device.setPower(Integer.valueOf(feilds.next()));
		// Boolean.valueOf gives true only for "true" in any case; any other text, including an
		// empty field, gives false.
		device.setOnline(Boolean.valueOf(feilds.next()));
		device.setType(Integer.valueOf(feilds.next()));
		device.setSoft_version_name(feilds.next());
		device.setSoft_version_code(Integer.valueOf(feilds.next()));
		device.setFirmware_version_name(feilds.next());
		device.setFirmware_version_code(Integer.valueOf(feilds.next()));
		device.setApp_version_name(feilds.next());
		device.setApp_version_code(Integer.valueOf(feilds.next()));
		device.setRole(Integer.valueOf(feilds.next()));
		device.setPermission(Integer.valueOf(feilds.next()));
		device.setUserType(Integer.valueOf(feilds.next()));
		String timeBar = feilds.next();
		// An empty field or the literal text "null" leaves the time bar unset; text that is not
		// valid JSON is logged and also leaves it unset.
		if(!TextUtils.isEmpty(timeBar)&&!timeBar.equals("null")){
			try {
				device.setTimebar(new JSONObject(timeBar));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		device.setSnapPhotoGraphy(Boolean.valueOf(feilds.next()));
		device.setRemoteOpen(Boolean.valueOf(feilds.next()));
		device.setWifiName(feilds.next());
		if(feilds.hasNext()){
			device.setHard_version_name(feilds.next());
		}
		if(feilds.hasNext()){
			device.setHard_version_code(Integer.valueOf(feilds.next()));
		}
		return device;
	}
	
	public static List<DeviceUser> getDeviceUser(String json){
		List<DeviceUser> dUsers = new ArrayList<DeviceUser>();
		// A JSONException anywhere, including in one array element, ends the loop, and the users
		// parsed before it are still returned.
		try {
			JSONObject objResule = new JSONObject(json);
			if(!objResule.isNull("mobile_users")){
				JSONArray mobileUsers =	objResule.getJSONArray("mobile_users");
				for (int i = 0; i < mobileUsers.length(); i++) {
					JSONObject item = (JSONObject) mobileUsers.get(i);
					DeviceUser user =getDeviceUser(item);
					dUsers.add(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return dUsers;
	}
	
	public static DeviceUser getDeviceUser(JSONObject item) throws JSONException{
		DeviceUser user = new DeviceUser();
		user.setRecordId(item.getLong("id"));
		user.setName(item.getString("name"));
		user.setMobile(item.getString("mobile"));
		// The int values are narrowed by cast, keeping only the low eight bits, so 300 would be
		// stored as 44.
		user.setType((byte) item.getInt("type"));
		user.setRole((byte) item.getInt("role"));
		user.setPermission((byte) item.getInt("permission"));
		user.setTimeBar(item.getString("time_bar"));
		user.setParentId(item.getInt("parent_id"));
		user.setUserId(item.getInt("user_id"));
		return user;
	}
	
	public static List<OpenWayEntity> getTempPassword(String data){
		 List<OpenWayEntity> tempPasswords = new ArrayList<OpenWayEntity>();
		 // Null or empty data gives an empty list; each row has six fields: id, name, password,
		 // start and end time in epoch milliseconds, and a flag.
		 if(!TextUtils.isEmpty(data)){
			 Iterator<String> rows = splitRow(data).iterator();
			 while(rows.hasNext()){
				 Iterator<String> feilds =	splitFeild(rows.next()).iterator();
				 OpenWayEntity entity = new OpenWayEntity();
				 entity.setId(Integer.valueOf(feilds.next()));
				 entity.setName(feilds.next());
				 entity.setPassword(feilds.next());
				 entity.setStartTime(new Date(Long.valueOf(feilds.next())));
				 entity.setEndTime(new Date(Long.valueOf(feilds.next())));
				 entity.setFlag(Byte.valueOf(feilds.next()));
				 tempPasswords.add(entity);
			 }
		 }
		 return tempPasswords;
	}
	
	public static OperationRecord ActionLog(String data){
		OperationRecord operation = new OperationRecord();
		try {
			Iterator<String> feilds =	splitFeild(data).iterator();
			operation.setUserName(feilds.next());
			operation.setSerial(feilds.next());
			operation.setCreateTime(new Date(Long.valueOf(feilds.next())));
			// A content field that is not valid JSON is still consumed, so action is still read
			// from the field after it; the content is then empty.
			try {
				operation.setContent(new JSONObject(feilds.next()));
			} catch (JSONException e) {
				e.printStackTrace();
				operation.setContent(new JSONObject());
			}
			operation.setAction(Integer.valueOf(feilds.next()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return operation;
	}
	
	public static List<IRecordEntity> getActionLogs(String data){
		List<IRecordEntity> actionLogs = new ArrayList<IRecordEntity>();
		if(data!=null){
			Iterator<String> rows = splitRow(data).iterator();
			while(rows.hasNext()){
				String row = rows.next();
				actionLogs.add(ActionLog(row));
			}
		}
		return actionLogs;
	}
	
	/**
	 * Unlike ActionLog, only the JSON step is caught here, and an extend that is not valid JSON
	 * leaves it empty. A short row or a bad number throws out of getAlarmLogs.
	 */
	public static AlarmRecord AlarmLog(String data){
		AlarmRecord alarmRecord = new AlarmRecord();
		Iterator<String> feilds =	splitFeild(data).iterator();
		alarmRecord.setSerial(feilds.next());
		alarmRecord.setCreateTime(new Date(Long.valueOf(feilds.next())));
		// Byte.valueOf limits the type text to -128..127 before the value is widened to int.
		alarmRecord.setType(Byte.valueOf(feilds.next()));
		try {
			alarmRecord.setExtend(new JSONObject(feilds.next()));
		} catch (JSONException e) {
			e.printStackTrace();
			alarmRecord.setExtend(new JSONObject());
		}
		return alarmRecord;
	}
	public static List<IRecordEntity> getAlarmLogs(String data){
		List<IRecordEntity> actionLogs = new ArrayList<IRecordEntity>();
		if(data!=null){
			Iterator<String> rows = splitRow(data).iterator();
			while(rows.hasNext()){
				String row = rows.next();
				actionLogs.add(AlarmLog(row));
			}
		}
		return actionLogs;
	}
	
	public static List<CallTransferUser> getCallTransferUsers(String data){
		List<CallTransferUser> users = new ArrayList<CallTransferUser>();
		if(data!=null){
			Iterator<String> rows = splitRow(data).iterator();
			while (rows.hasNext()) {
				String row = rows.next();
				Iterator<String> feilds =	splitFeild(row).iterator();
				int id = Integer.valueOf(feilds.next());
				String nickName = feilds.next();
				// When the second field is empty, the third field is used as the name; otherwise
				// the third field is never read.
				CallTransferUser user = new CallTransferUser(id, TextUtils.isEmpty(nickName)?feilds.next():nickName);
				users.add(user);
			}
		}
		return users;
	}
	
	public static List<OpenWayEntity> getOpenWays(JSONObject obj){
		List<OpenWayEntity> users = new ArrayList<OpenWayEntity>();
		try {
			if(!obj.isNull("users")){
				JSONArray array = obj.getJSONArray("users");
				for (int i = 0; i < array.length(); i++) {
					users.add(getOpenWay(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return users;
	}
	
	public static OpenWayEntity getOpenWay(JSONObject obj) throws JSONException{	
		OpenWayEntity entity = new OpenWayEntity();
		entity.setId(obj.getInt("id"));
		entity.setRole(obj.getInt("role"));
		entity.setType(OpenWay.getType(obj.getInt("type")));
		entity.setName(obj.getString("name"));
		// id, role, type and name are required and throw if missing; the phone number and the
		// times are set only when present and not JSON null, and the times are read as epoch
		// milliseconds.
		if(!obj.isNull("relation_number"))
		    entity.setRelationPhone(obj.getString("relation_number"));
		if(!obj.isNull("startTime"))	
		    entity.setStartTime(new Date(obj.getLong("startTime")));
		if(!obj.isNull("endTime"))
		    entity.setEndTime(new Date(obj.getLong("endTime")));
		return entity;
	}
	
	public static VersionInfo getVersion(String data){
		Iterator<String> feilds = splitFeild(data).iterator();
		VersionInfo versionInfo = new VersionInfo();
		if(feilds.hasNext()){
			// Reads six fields in order: code, name, type, level, download url and update text; a
			// missing field or a non-numeric code, type or level throws.
			versionInfo.setCode(Integer.valueOf(feilds.next()));
			versionInfo.setName(feilds.next());
			versionInfo.setType(Integer.valueOf(feilds.next()));
			versionInfo.setLevel(Integer.valueOf(feilds.next()));
			versionInfo.setUrl(feilds.next());
			versionInfo.setUpdateInfo(feilds.next());
		}
		return versionInfo;
	}
}
