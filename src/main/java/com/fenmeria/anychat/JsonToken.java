/*
 * Key names for the JSON messages AnyChatService exchanges over transparent buffers and reads from
 * video-call user strings.
 */
package com.fenmeria.anychat;

public class JsonToken {
	/**
	 * 命令,数值类型
	 */
	public static final String COMMAND = "command";
	/**
	 * 错误代码,数值类型
	 */
	public static final String ERROR = "error";
	
	/**
	 * 任务ID
	 */
	public static final String TASK_ID = "task_id";
	/**
	 * 请求任务的序列号
	 */
	public static final String TASK_SERIAL = "task_serial";
	
	public static final String SERIAL = "serial";
}
