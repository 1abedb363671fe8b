/*
 * Builds ResponseTask requests for account and lock operations. Each factory creates a task for
 * one command code, packs its arguments into a single parameter string, and attaches the caller's
 * callback. Values are joined with the field separator in the exact order written in each
 * joinFeild call. That order, not the Java parameter order, is the layout the receiver splits by
 * position. Passwords for login, registration, reset and password change are MD5-hashed through
 * EncryptUtils before joining. A returned task only carries data; TaskManager.addTask is one place
 * that accepts such a task and tracks it by command code.
 */
package com.elrotix.smartlock.task;

import com.elrotix.smartlock.Utils.EncryptUtils;
import com.google.common.base.Joiner;

public class OperationSet {

    /**
     * Backspace character placed between the fields of one command. A field value that itself
     * contains this character would shift every later field when the string is split by position.
     */
    public static final String COMMAND_SEPARATOR_FEILD = "\b";
    /**
     * Separator used by joinRow to stack several records into one string. None of the factories in
     * this class use it; they all go through the field separator.
     */
    public static final String COMMAND_SEPARATOR_ROW = "\u0011";

    /**
     * Guava's Joiner calls toString on each argument, so ints, bytes and longs appear as decimal
     * text. Without useForNull, Joiner throws NullPointerException on a null argument, so every
     * value passed in must be non-null. Example: joinFeild("android", 57) yields "android\b57".
     */
    private static final String joinFeild(Object... params) {
        return Joiner.on(COMMAND_SEPARATOR_FEILD).join(params);
    }

    public static final String joinRow(Object... params) {
        return Joiner.on(COMMAND_SEPARATOR_ROW).join(params);
    }

    public static class Users {

        /**
         * Three fields in this order: account, MD5 of pwd, push token.
         */
        public static ResponseTask login(String account, String pwd, String pushToken, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.LOGIN);
            task.setParams(joinFeild(account, EncryptUtils.getMD5(pwd), pushToken));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask register(String mobile, String password, String auth, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.REGISTER);
            // Four fields: the mobile is sent twice, first and third, with the hashed password
            // between them and the auth code last.
            task.setParams(joinFeild(mobile, EncryptUtils.getMD5(password), mobile, auth));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask forgetPassword(String mobile, String password, String auth, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.FORGET_PASSWORD);
            // Three fields: the same shape as register, but without the repeated mobile.
            task.setParams(joinFeild(mobile, EncryptUtils.getMD5(password), auth));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask modifyHeadImage(String mobile, String url, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_MODIFY_USER_HEAD_URL);
            task.setParams(joinFeild(mobile, url));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask modifyLoginPassword(String mobile, String oldPassword, String newPassword, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.EDIT_PASSWORD);
            // Both passwords are hashed the same way as at login, giving mobile, old hash, new
            // hash.
            task.setParams(joinFeild(mobile, EncryptUtils.getMD5(oldPassword), EncryptUtils.getMD5(newPassword)));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask modifyName(String mobile, String name, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_MODIFY_USER_NAME);
            task.setParams(joinFeild(mobile, name));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask logout(int userId, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.LOGOUT);
            // A single-field join produces just the decimal user id, with no separator.
            task.setParams(joinFeild(userId));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask getAuthCode(String mobile, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_AUTH_CODE);
            task.setParams(joinFeild(mobile));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask checkVersion(int code, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_CHECK_VERSION);
            // The platform literal "android" always precedes the caller's version code.
            task.setParams(joinFeild("android", code));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask changDeviceType(String device, int userId, int type, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_CHANGE_TYPE);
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
            ResponseTask task = new ResponseTask(CommandCodes.Users.GET_DEVIES);
            // String.valueOf gives the same text that joinFeild would produce for a single int.
            task.setParams(String.valueOf(userId));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask getUsers(int userId, String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.GET_USER);
            task.setParams(joinFeild(userId, serial));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask AddUser(String serial, int userId, String mobile, String name, byte type, byte specialIdentity, int privileges, String timebar, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.ADD_USER_TO_LOCK);
            // The field order differs from the parameter list: userId comes first, and serial and
            // name come last, for eight fields in all. The byte values type and specialIdentity
            // print as signed decimals in the range -128 to 127.
            task.setParams(joinFeild(userId, mobile, type, specialIdentity, privileges, timebar, serial, name));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask ModifyUser(int userId, int parentId, byte specialIdentity, int privileges, String timebar, String name, String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.MODIFY_USER_LOCK);
            // The first field is the constant 0. specialIdentity, privileges, timebar, name and
            // serial follow it, and userId and parentId go at the end.
            task.setParams(joinFeild(0, specialIdentity, privileges, timebar, name, serial, userId, parentId));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask unbindDevice(int userId, String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_UNBIND_DEVICE);
            task.setParams(joinFeild(userId, serial));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask DelUser(int userId, int parentId, String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_DELETE_USER_LOCK);
            task.setParams(joinFeild(userId, parentId, serial));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask ModifyDeviceName(String serial, int userId, String name, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_RENAME_DEVICE);
            task.setParams(joinFeild(userId, serial, name));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask getTempPassword(String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_GET_REMOTE_TEMP_PASSWORD);
            task.setParams(joinFeild(serial));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask delTempPassword(String serial, int id, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_DEL_REMOTE_TEMP_PASSWORD);
            task.setParams(joinFeild(serial, id));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask addTempPassword(String serial, String name, String password, long startTime, long endTime, byte isPermanent, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_ADD_REMOTE_TEMP_PASSWORD);
            // Six fields. startTime and endTime are longs written as decimal, and isPermanent is a
            // byte written as decimal.
            task.setParams(joinFeild(serial, name, password, startTime, endTime, isPermanent));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask editTempPassword(int id, String serial, String name, long startTime, long endTime, byte permanent, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_MODIFY_REMOTE_TEMP_PASSWORD);
            // Unlike addTempPassword, the id leads and no password field is sent. The remaining
            // fields keep the same relative order.
            task.setParams(joinFeild(id, serial, name, startTime, endTime, permanent));
            task.setCallback(callback);
            return task;
        }


        public static ResponseTask getActionLogs(int type, String serial, long startTime, int num, ResponseTask.ResponseCallback callback) {
            ResponseTask task = null ;
            // A type of 2 selects the alarm-log command, and any other value selects the action
            // log. Both commands share the same three fields: serial, startTime, num.
            if (type == 2){
                task = new ResponseTask(CommandCodes.Users.GET_ALARM_LOG);
            }else {
                task = new ResponseTask(CommandCodes.Users.GET_ACTION_LOG);
            }
            task.setParams(joinFeild(serial, startTime, num));
            task.setCallback(callback);
            return task;
        }


        public static ResponseTask unBind(int userId, String serial, ResponseTask.ResponseCallback callback) {
            // Builds the same command and parameters as unbindDevice.
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_UNBIND_DEVICE);
            task.setParams(joinFeild(userId, serial));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask bindDevice(String mac, String serial, int userId, int deviceType, int appCode, String appVersion, int systemCode, String systemVersion, int hardwareCode, String hardwareVersion, String wifi,
            int deviceCode, String deviceVersion, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.DEVICE_BIND);
            // Thirteen fields, from mac through deviceVersion, in exactly this order.
            task.setParams(joinFeild(mac, serial, userId, deviceType, appCode, appVersion, systemCode, systemVersion,
                    hardwareCode, hardwareVersion, wifi, deviceCode, deviceVersion));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask getCallTransferUsers(String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_DIVERT_USER);
            task.setParams(joinFeild(serial));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask clearLogs(String serial, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Users.APP_CLEAR_LOG);
            task.setParams(joinFeild(serial));
            task.setCallback(callback);
            return task;
        }


        public static ResponseTask modifyDeviceAttribute(String serial, int userId, String attribute, boolean isOpen, ResponseTask.ResponseCallback callback) {
            // Uses the Device command group rather than Users. The boolean is sent as 1 or 0, not
            // as "true" or "false".
            ResponseTask task = new ResponseTask(CommandCodes.Device.APP_SET_DEVICE_ATTRIBUTE);
            task.setParams(joinFeild(serial, userId, attribute, isOpen ? 1 : 0));
            task.setCallback(callback);
            return task;
        }

        public static ResponseTask openDoor(String sn, int userId, String password, ResponseTask.ResponseCallback callback) {
            ResponseTask task = new ResponseTask(CommandCodes.Device.OPEN_DOOR);
            // The password is joined as given, not hashed, unlike the account methods in Users.
            task.setParams(joinFeild(sn, userId, password));
            task.setCallback(callback);
            return task;
        }

    }

}
