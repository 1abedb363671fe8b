/*
 * Numeric codes for commands, replies and pushes, grouped by the side that sends them. Most values
 * are decimal forms of hex codes built from a base plus a small offset, so a code's group can be
 * read from its upper hex digits. The nested groups hold short values, because CmdTask stores its
 * code as a short.
 */
package com.elrotix.smartlock.task;

public class CommandCodes {
    /**
     * app 内部返回码
     */
    public static final int DEVICE_LOGIN = 100000000;
    /**
     * Not derived from any base.
     */
    public static final int APP_COMMAND_HEART = -1;
    /**
     * 0x9006, which as a short is -28666, the same bit pattern as Users.DEVICE_BIND.
     */
    public static final int DEVICE_BIND = 36870;
    /**
     * 0x2000, the base of the Push codes 8193 to 8210 (0x2001 to 0x2012).
     */
    public static final int APP_MODIFY_DEVICE_COMMAND_BASE = 8192;
    public static final int PUSH_BIND_DEVICE = 1000;
    /**
     * *业务码
     */
    public static final int DEVICE_COMMAND_BASE = 36864;
    public final static int DEVICE_REPLY = 36867;
    public final static int DEVICE_UPLOAD_ACTION_LOG = 36868; //上传日志
    public final static int DEVICE_UPDATE_USER_INFO = 36865; // 上传用户信息
    public final static int DEVICE_GET_USER = 36869; // 从锁端上获取用户信息
    public final static int DEVICE_ADD_USER = 36871; // 添加锁端上获取用户信息
    public final static int DEVICE_UPLOAD_ERROR_LOG = 36873; // 上传错误信息
    /**
     * The short with bit pattern 0x8000; the Device codes are this base plus a small offset, e.g.
     * OPEN_DOOR at -32767 is 0x8001.
     */
    public static final short DEVICE_COMMAND_APP_CTRL_BASE = -32768;
    public static final int DEVICE_RESTORY_FACTORY = 36871;
    /**
     * 推送类型
     */
    public static final int DEVICE_COMMAND_PUSH_BASE = 24576;
    /**
     * 0x7000; the device push codes 28673 to 28678 are 0x7001 to 0x7006.
     */
    public final static int DEVICE_COMMAND_APP_OPEN_WAY_BASE = 28672;
    /**
     * 锁端获取的
     */
    public final static int DEVICE_PUSH_COMMAND_ADD_P_USER = 28673;  //设备端添加用户
    public final static int DEVICE_PUSH_COMMAND_DEL_P_USER = 28674; // 删除次用户
    public final static int DEVICE_PUSH_COMMAND_DEL_LOCAL_USER = 28675; // 设备端删除用户
    public final static int DEVICE_PUSH_COMMAND_MODIFY_LOCAL = 28676;//锁端修改用户
    public final static int DEVICE_PUSH_COMMAND_DEL_PWD = 28677;
    public final static int DEVICE_PUSH_COMMAND_MODIFY_PWD = 28678;
    /**
     * APP端给设备下达的请求
     */
    public static final int APP_OPEN_DOOR = 36876;
    public static final int DEVICE_PUSH_COMMAND_UNBIND = 28678;
    public static final int DEVICE_COMMAND_RECOVERY_SETTING = 770;
    public static final int DEVICE_COMMAND_UNBIND_DEVICE = 24578;
    public final static int DEVICE_COMMAND_ADD_USER = 24580;
    public final static int DEVICE_COMMAND_MODIFY_VILIDITY = 24579;
    public final static int DEVICE_COMMAND_OPEN_LOCK = 24577;
    public final static int DEVICE_COMMAND_RESTORE_FACTORY = 24581;
    public final static int DEVICE_COMMAND_MODIFY_LOOK_PWD = 24578;//修改开门密码
    public final static int DEVICE_COMMAND_MODIFY_PASSWORD = 516;//修改设备密码

    /**
     * 0x100 to 0x104.
     */
    public static final int DEVICE_COMMAND_ADD_FINGERPRINT = 256;
    public static final int DEVICE_COMMAND_DEL_FINGERPRINT = 257;
    public static final int DEVICE_COMMAND_DEL_ALL_FINGERPRINT = 258;
    public static final int DEVICE_COMMAND_GET_ALL_FINGERPRINT_ID = 259;
    public static final int DEVICE_COMMAND_INPUT_FINGERPRINT = 260;

    /**
     * 0x300; the codes 769 to 771 continue the 0x30x group.
     */
    public static final int DEVICE_COMMAND_SYNCHRONOUS_TIME = 768;

    public static final int DEVICE_COMMAND_GET_RECORD = 769;//获取设备记录
    public static final int DEVICE_COMMAND_SET_LIGHT_BIT = 771;//修改继电器状态

    /**
     * 0x703, in the 0x700 group with 1792 to 1794.
     */
    public static final int DEVICE_APP_COMMAND_DEL_ALL_FINGERPRINT = 1795;
    public static final int DEVICE_APP_COMMAND_DEL_FINGERPRINT = 1794;
    public static final int DEVICE_APP_COMMAND_DEL_PASSWORD = 1792;
    public static final int DEVICE_APP_COMMAND_DEL_ALL_PASSWORD = 1793;

    /**
     * 0x400; the alarm pushes 1025 to 1031 are 0x401 to 0x407.
     */
    public static final int DEVICE_COMMAND_PUSH_INPUT_PWD_FINGERPRINT = 1024;
    public static final int DEVICE_COMMAND_PUSH_INFRARED_ALARM = 1025;//红外报警
    public static final int DEVICE_COMMAND_PUSH_LOCK_STATE_ALARM = 1026;//锁状态报警

    public static final int DEVICE_COMMAND_PUSH_FINGERINPUT_ALARM = 1029;//指纹开锁报警
    public static final int DEVICE_COMMAND_PUSH_LOW_BATTRY_ALARM = 1027; //电池电量过低报警
    public static final int DEVICE_COMMAND_PUSH_TAMPER_ALARM = 1028;
    public static final int DEVICE_COMMAND_PUSH_PASSWORD_ALARM = 1030;//密码输错报警
    public static final int DEVICE_COMMAND_PUSH_MCU_WAKEUP = 1031;//MCU被唤醒

    /**
     * 0x200 to 0x203, and 516 above is 0x204.
     */
    public static final int DEVICE_COMMAND_ADD_PASSWORD = 512;
    public static final int DEVICE_COMMAND_DEL_PASSWORD = 513;
    public static final int DEVICE_COMMAND_DEL_ALL_PASSWORD = 514;
    public static final int DEVICE_COMMAND_GET_ALL_PASSWORD_ID = 515;

    public static class Push {
        public static final int APP_ADD_DEVICE = 8193;   //添加设备推送
        public static final int APP_MODIFY_DEVICE_NAME = 8194;  //修改设备名推送
        public static final int APP_DEL_DEVICE_USER = 8195; // 用户删除设备推送
        public static final int RESTORE_FACTORY_SETTINGS = 8197;  // 恢复出厂设置
        public static final int APP_DEVICE_ALARM = 8198;  //设备报警推送
        public static final int APP_DEVICE_FINGERPRINT_STATUS = 8199;//设备指纹键盘模式反馈推送
        public static final int APP_DEVICE_ONLINE_STATE = 8200;//设备联网推送
        public static final int APP_DEVICE_OPERATION_LOG = 8201;   //上传日志推送
        public static final int APP_DEVICE_ADD_DEL_USER_BY_DEVICE = 8202;   //设备端增加删除用户推送
        public static final int APP_DEVICE_SYNCHRONOUS_BATTERY = 8203;   //设备端同步电量推送

        /**
         * 0x1000000, that is 2 to the power 24, outside the 0x20xx range of the other push codes.
         */
        public static final int APP_MODIFY_OPEN_LOCK_PWD = 16777216;//修改开锁密码推送
        public static final int APP_PUSH_ANYCHART_LOGOUT = 8210;
        public static final int APP_PUSH_OPERATOR_FAIL = 8205;
        public static final int APP_PUSH_DELETE_SUB_USER = 8208;
        public static final int APP_PUSH_MODIFTY_ATTRIBUTE = 8209;
        public static final int APP_PUSH_ADD_SUB_USER = 8207;
        public static final int APP_REPEAT_LOGIN = 8204;
        public static final int APP_PUSH_SOFTWARE_UPDATEGRATE_STATE = 8206;

    }

    public static class Users {
        /**
         * 0x1000; LOGIN at 4097 is 0x1001. Because the values follow hex, the step from 4121
         * (0x1019) to 4128 (0x1020) is a single increment.
         */
        public final static short APP_COMMAND_BASE = 4096;
        public final static short EDIT_PASSWORD = 4100;// 修改密码
        public final static short FORGET_PASSWORD = 4101;// 忘记密码
        public final static short LOGIN = 4097;// 登录
        public final static short GET_ALARM_LOG = 4114;// 获取报警日志
        public final static short LOGOUT = 4098;// 登出
        public final static short REGISTER = 4099;// 注册
        public final static short GET_DEVIES = 4102;// 获取设备
        public final static short GET_ACTION_LOG = 4103;// 获取动作日志

        public final static short GET_USER = 4104;// 获取用户
        public final static short ADD_USER_TO_LOCK = 4105;// 添加用户到锁端
        public final static short MODIFY_USER_LOCK = 4106;// 修改用户在锁端上名称
        public final static short APP_ADD_LOCK_USER = 4107;// 添加锁端用户
        public final static short APP_DELETE_USER_LOCK = 4108;// 删除锁端用户
        public final static short APP_UNBIND_DEVICE = 4109;// 解绑设备
        public final static short APP_RENAME_DEVICE = 4110;// 修改锁端名称
        public final static short APP_SET_REMOTE_OPEN = 4111;// 设置远程开门
        public final static short APP_GET_NATIVE_USER = 4112;
        public final static short APP_GET_PHOTO = 4113;
        public final static short APP_AUTH_CODE = 4115;
        public final static short APP_MODIFY_USER_NAME = 4116;
        public final static short APP_MODIFY_USER_HEAD_URL = 4117;
        public final static short APP_DIVERT_USER = 4118;//用户转发
        public final static short APP_UPLOAD_USER_ACTION_LOG = 4119;//上传用户操作日志
        public final static short APP_CHECK_VERSION = 4120;
        public final static short APP_ADD_REMOTE_TEMP_PASSWORD = 4121;
        public final static short APP_DEL_REMOTE_TEMP_PASSWORD = 4128;
        public final static short APP_MODIFY_REMOTE_TEMP_PASSWORD = 4129;
        public final static short APP_GET_REMOTE_TEMP_PASSWORD = 4130;
        public final static short APP_VIDEO_LOGIN = 4131;//视频登录
        public final static short APP_VIDEO_LOGOUT = 4132;//视频登出
        public final static short APP_CLEAR_LOG = 4133;  //清空锁端联网记录
        public final static short APP_CHANGE_TYPE = 4134;//主角色，子角色分类
        /**
         * 第一次绑定
         */
        public static final short DEVICE_BIND = -28666;

    }

    /**
     * A non-static nested class, but its constants are compile-time constants, so they are read as
     * CommandCodes.Device.OPEN_DOOR without an instance.
     */
    public class Device {
        public static final short OPEN_DOOR = -32767;

        /**
         * 添加删除用户推送指令
         */
        public static final short APP_ADD_DEVICE_USER = -32760;
        public static final short APP_MODITY_OPEN_WAY_NAME = -32759;
        public static final short APP_MODIFY_OPEN_PWD = -32761;
        public static final short APP_DELETE_DEVICE_USER = -32758;
        public static final short APP_SET_DEVICE_ATTRIBUTE = -32755;
        public static final short APP_ENABLE_REMOTE_OPEN = -32756;
        public static final short APP_ENABLE_SNAP_PHOTOGRAPHY = -32757;
    }
}
