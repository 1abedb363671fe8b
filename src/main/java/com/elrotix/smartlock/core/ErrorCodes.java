package com.elrotix.smartlock.core;

/**
 * Codes are compared with received values as plain ints, so the numbers must match what the other
 * side sends. Changing a number breaks matching.
 */
public class ErrorCodes {
	/**
	 * 0 means success; server error codes run from 99 to 122.
	 */
	public static final int SUCCESS_STATUS=0;
	public static final int DATA_ERROR=100;
	public static final int PROTOCOL_ERROR=99;
	//name or password error
	public static final int NAME_OR_PWD_ERROR=101;
	//insert user failed
	public static final int INSERT_USER_FAILED=102;
	//update user password error
	public static final int UPDATE_USER_PWD=103;
	//duplicate bind
	public static final int DUPLICATE_BIND=104;
	//repeat login is error
	public static final int REPEAT_LOGIN_ERROR=105;
	//user not login
	public static final int USER_NO_LOGIN=106;
	//task serial number for  this request is error
	public static final int TASK_SERIAL_NUM_ERROR=107;
	//door action is error
	public static final int DOOR_ACTION_ERROR=108;
	//duplicate user
	public static final int DUPLICATE_USER_ERROR=109;	
	//no exist user
	public static final int NO_EXIST_USER=110;
	//door offline
	public static final int DOOR_OFF_LINE=111;
	//not be rocgonized
	public static final int NOT_BE_RECOGNIZED=112;
	//no promission
	public static final int NO_PROMISSION=113;
	//time out
	public static final int TIME_OUT=114;
	//device not bind
	public static final int DEVICE_NOT_BIND=115;
	//device user not exist
	public static final int DEVICE_USER_NOT_EXIST=116;
	public static final int MAX_COUNT=117;
	
	public static final int AUTH_CODE_ERROR=118;
	
	public static final int DUPLICATE_TEMP_PASSWORD=120;
	
	public static final int PASSWORD_FORMAT_ERROR=121;
	public static final int TEMP_PASSWORD_OVER=122;
	
	
	/**
	 * The P2P_ codes occupy 10001 to 10020, apart from the server block.
	 */
	public static final int P2P_ON_FAIL=10001;
	public static final int P2P_TIME_OUT=10002;
	public static final int P2P_ENTERRING=10003;
	public static final int P2P_USER_EXIST=10004;
	public static final int P2P_USET_NOT_EXIST=10005;
	public static final int P2P_DB_FULL=10006;
	public static final int P2P_UNKOWN_COMMAND=10007;
	public static final int P2P_COMMAND_INDEX=10008;
	public static final int P2P_FLASH_STORAGE_ERROR=10009;
	public static final int P2P_PARMS_ERROR=10010;
	public static final int P2P_OPERATION_CANCEL=10011;
	public static final int P2P_LOCK_STATE=10012;
	public static final int P2P_CONTENT_LENGTH_NOT_ENOUGH=10013;
	public static final int P2P_ADMIN_AUTH_FAIL=10014;
	public static final int P2P_OLD_PWD_INCORRECT=10015;
	public static final int P2P_NAME_DUPLICATE=10016;
	public static final int P2P_PASSWORD_ADMIN_DEFAULT=10017;
	public static final int P2P_MCU_UPGRADE=10018;
	public static final int P2P_NOT_SUPPORT=10019;
	public static final int P2P_IS_EXCUTING=10020;
	
	/**
	 * This block starts at 20000.
	 */
	public static final int SEND_MESSAGE_FAILED=20000;
	public static final int TASK_TIME_OUT=20000;
	public static final int PHONE_NUMBER_EMPTY = 20012;
	public static final int GET_VERIFICATION_CODE_FAILTH=20013;
	public static final int CHECK_VERIFICATION_CODE_FAILTH=20014;
	
	
	
	
}
