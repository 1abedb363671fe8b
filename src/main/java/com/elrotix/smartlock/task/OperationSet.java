package com.elrotix.smartlock.task;

import com.elrotix.smartlock.Utils.EncryptUtils;
import com.google.common.base.Joiner;

public class OperationSet {

    public static final String COMMAND_SEPARATOR_FEILD = "\b";
    public static final String COMMAND_SEPARATOR_ROW = "\u0011";

    private static final String joinFeild(Object... params) {
        return Joiner.on(COMMAND_SEPARATOR_FEILD).join(params);
    }

    public static final String joinRow(Object... params) {
        return Joiner.on(COMMAND_SEPARATOR_ROW).join(params);
    }

    public static class Users {

        public static ResponseTask login(String account, String pwd, String pushType, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4097);
            task.setParams(joinFeild(account, EncryptUtils.getMD5(pwd), pushType));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask register(String mobile, String password, String auth, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4099);
            task.setParams(joinFeild(mobile, EncryptUtils.getMD5(password), mobile, auth));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask forgetPassword(String mobile, String password, String auth, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4101);
            task.setParams(joinFeild(mobile, EncryptUtils.getMD5(password), auth));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask modifyHeadImage(String mobile, String url, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4117);
            task.setParams(joinFeild(mobile, url));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask modifyLoginPassword(String mobile, String oldPassword, String newPassword, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4100);
            task.setParams(joinFeild(mobile, EncryptUtils.getMD5(oldPassword), EncryptUtils.getMD5(newPassword)));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask modifyName(String mobile, String name, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4116);
            task.setParams(joinFeild(mobile, name));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask logout(int userId, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4098);
            task.setParams(joinFeild(userId));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask getAuthCode(String mobile, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4115);
            task.setParams(joinFeild(mobile));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask checkVersion(int code, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4120);
            task.setParams(joinFeild("android", code));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask changDeviceType(String device, int userId, int type, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4134);
            task.setParams(joinFeild(device, userId, type));
            task.setCallback(callback);
            return task;
        }
    }

    public static class Device {

        public static CmdTask rename(String serial, String name){
            return null;
        }
        public static ResponseTask getDevices(int userId, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4102);
            task.setParams(String.valueOf(userId));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask getUsers(int userId, String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4104);
            task.setParams(joinFeild(userId, serial));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask AddUser(String serial, int userId, String mobile, String name, byte type, byte specialIdentity, int privileges, String timebar, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4105);
            task.setParams(joinFeild(userId, mobile, type, specialIdentity, privileges, timebar, serial, name));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask ModifyUser(int userId, int parentId, byte specialIdentity, int privileges, String timebar, String name, String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4106);
            task.setParams(joinFeild(0, specialIdentity, privileges, timebar, name, serial, userId, parentId));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask unbindDevice(int userId, String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4109);
            task.setParams(joinFeild(userId, serial));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask DelUser(int userId, int parentId, String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4108);
            task.setParams(joinFeild(userId, parentId, serial));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask ModifyDeviceName(String serial, int userId, String name, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4110);
            task.setParams(joinFeild(userId, serial, name));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask getTempPassword(String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4130);
            task.setParams(joinFeild(serial));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask delTempPassword(String serial, int id, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4128);
            task.setParams(joinFeild(serial, id));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask addTempPassword(String serial, String mobile, String password, long startTime, long endTime, byte isPermanent, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4121);
            task.setParams(joinFeild(serial, mobile, password, startTime, endTime, isPermanent));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask editTempPassword(int userId, String serial, String mobile, long startTime, long endTime, byte permanent, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4129);
            task.setParams(joinFeild(userId, serial, mobile, startTime, endTime, permanent));
            task.setCallback(callback);
            return task;
        }


        public static ResponseTask getActionLogs(int fromMobile, String serial, long startTime, int num, ResponseTask.ResponseCallback callback) {
            ResponseTask task = null ;
            if (fromMobile == 2){
                task = new ResponseTask((short) 4114);
            }else {
                task = new ResponseTask((short) 4103);
            }
            task.setParams(joinFeild(serial, startTime, num));
            task.setCallback(callback);
            return task;
        }


        public static ResponseTask unBind(int userId, String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4109);
            task.setParams(joinFeild(userId, serial));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask bindDevice(String ssid, String serial, int userId, int deviceType, int appCode, String appVersion, int systemCode, String systemVersion, int hardwareCode, String hardwareVersion, String wifi,
            int deviceCode, String deviceVersion, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) -28666);
            task.setParams(joinFeild(ssid, serial, userId, deviceType, appCode, appVersion, systemCode, systemVersion,
                    hardwareCode, hardwareVersion, wifi, deviceCode, deviceVersion));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask getCallTransferUsers(String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4118);
            task.setParams(joinFeild(serial));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask clearLogs(String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) 4133);
            task.setParams(joinFeild(serial));
            task.setCallback(callback);
            return task;
        }


        public static ResponseTask modifyDeviceAttribute(String serial, int userId, String attribute, boolean isOpen, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) -32755);
            task.setParams(joinFeild(serial, userId, attribute, isOpen ? 1 : 0));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask openDoor(String sn, int userId, String sendString, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask((short) -32767);
            task.setParams(joinFeild(sn, userId, sendString));
            task.setCallback(callback);
            return task;
        }

    }

}
