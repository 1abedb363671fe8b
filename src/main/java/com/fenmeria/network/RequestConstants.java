/*
 * Holds the server base URL, the field names used in the token request, a company code and
 * endpoint URLs built by appending a path and query to the base URL. Several endpoints share one
 * path and differ only in the query word naming the operation. The constants carry only the URL,
 * so the HTTP method is chosen wherever they are used.
 */
package com.fenmeria.network;

public class RequestConstants {
	public static final String URL = "http://server.example:8080";
	public static final String USER_NAME = "username";
	/**
	 * PASSWORD serves both as the password parameter name and as the grant type value in the login
	 * request.
	 */
	public static final String PASSWORD = "password";
	public static final String GRANT_TYPE = "grant_type";
	public static final String CLIENT_ID = "client_id";
	public static final String CLIENT_SECRET = "client_secret";
	public static final String ACCESS_TOKEN = "access_token";

	
	/**
	 * Sent by RequestParamsSet as the companyCode header, in the form of the string "1".
	 */
	public static final int COMPANY = 1;
	
	/**************************************************************
	 * GET
	 *************************************************************/
	/**
	 * 得到追踪器尾号及设备名称
	 */
	public static final String URL_GET_DEVICES = URL + "/api/user?getDevices";
	
	/**
	 * 用户个人信息
	 */
	public static final String URL_GET_USER_INFO = URL + "/api/user?userInfo";
	
	/**
	 * 获取历史轨迹
	 */
	public static final String URL_GET_ACTION_LOGS = URL + "/api/device?getActionLogs";
	
	
	/**************************************************************************
	 * POST
	 *************************************************************************/
	/**
	 * 用户登录认证
	 */
	public static final String URL_LOGIN = URL + "/api/oauth/token";
	
	/**
	 * 用户注册
	 */
	public static final String URL_REGISTER = URL + "/api/user?register";
	
	/**
	 * 用户子帐号新增
	 */
	public static final String URL_ADD_CHILD_USER = URL + "/api/user?addChildUser";
	
	/**
	 * 用户子帐号删除
	 */
	public static final String URL_DEL_CHILD_USER = URL + "/api/user?delChildUser";

	/**
	 * 用户子帐号变更
	 */
	public static final String URL_MODIFY_CHILD_USER = URL + "/api/user?modifyChildUser";

	/**
	 * 用户昵称变更
	 */
	public static final String URL_MODIFY_NICK_NAME = URL + "/api/user?modifyNickName";
}
