/*
 * Maps each device command to its numeric command value and builds the P2PTask that carries it.
 * Each overriding getTask calls createTask, which stamps a task id from the shared static counter
 * and the constant's command value, then adds that command's own params in positional order from
 * the varargs. Constants with empty bodies keep the base getTask, which throws, so only their
 * command values are usable. The PUSH_ADD_* constants return null instead. Callers must pass
 * params in the order each override reads them, because a missing index throws
 * ArrayIndexOutOfBoundsException, which is not caught.
 */
package com.fenmeria.anychat.core;

import com.fenmeria.anychat.task.P2PTask;

import org.json.JSONException;

/**
 * 提供给CMD使用
 * 
 */
public enum CommandSet {
	/**
	 * Reads params[0] as the user id. A JSONException is only printed, so the caller gets null if
	 * createTask failed, or a task lacking the later params if a putParams failed; every override
	 * below behaves the same way.
	 */
	OPEN_DOOR(0x5001) { // A->H 开门指令
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_USER_ID, params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}

	},
	/**
	 * Reads three positional params: type, start index and count. For example, getTask(1, 0, 10)
	 * puts type 1, start_index 0 and count 10, with the values passed through unchecked.
	 */
	GET_USERS(0x5002) { // A->H 获取用户列表
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_TYPE, params[0]);
				task.putParams(Constants.START_INDEX, params[1]);
				task.putParams(Constants.COUNT, params[2]);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	/**
	 * Params are type, operation type and name; operation type takes Constants.OPERATION_TYPE_ADD
	 * (0) or OPERATION_TYPE_MODIFY (1).
	 */
	ADD_USER(0x5003) { // A<->H 添加用户
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_TYPE, params[0]);
				task.putParams(Constants.TOKEN_OPERATION_TYPE, params[1]);
				task.putParams(Constants.TOKEN_NAME, params[2]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	DEL_USER(0x5004) { // A<->H 删除用户
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_TYPE, params[0]);
				task.putParams(Constants.TOKEN_USER_ID, params[1]);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	RENAME_USER(0x5006) { // A<->H 重命名用户
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_TYPE, params[0]);
				task.putParams(Constants.TOKEN_USER_ID, params[1]);
				task.putParams(Constants.TOKEN_NAME, params[2]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	/**
	 * Adds nothing beyond the task id and command that createTask puts, so any params passed are
	 * ignored.
	 */
	ANSWER(0x5007) { // A->H 主动应答
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	/**
	 * Carries the same command value 0x5003 as ADD_USER, so the two tasks differ only by the
	 * fourth param, relation_number, added after type, operation type and name.
	 */
	ADD_NATIVE_FINGERPRINT(0x5003) { // A<->H 添加指纹
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_TYPE, params[0]);
				task.putParams(Constants.TOKEN_OPERATION_TYPE, params[1]);
				task.putParams(Constants.TOKEN_NAME, params[2]);
				task.putParams(Constants.TOKEN_RELATION_NUMBER, params[3]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	/**
	 * Param order is operation type, password, name and relation number; unlike the fingerprint
	 * command, there is no type entry.
	 */
	ADD_NATIVE_PASSWORD(0x5008) { // A->H 设置本地密码
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_OPERATION_TYPE, params[0]);
				task.putParams(Constants.TOKEN_PASSWORD, params[1]);
				task.putParams(Constants.TOKEN_NAME, params[2]);
				task.putParams(Constants.TOKEN_RELATION_NUMBER, params[3]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	MODIFY_NATIVE_PASSWORD(0x5009) { // A->H 修改本地密码
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_USER_ID, params[0]);
				task.putParams(Constants.TOKEN_OLD_PASSWORD, params[1]);
				task.putParams(Constants.TOKEN_PASSWORD, params[2]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	/**
	 * Takes five params in this order: user id, operation type, type, name and relation number.
	 */
	MODIFY_NATIVE_PASSWORD_INFO(0x500A) { // A->H 修改本地密码信息
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_USER_ID, params[0]);
				task.putParams(Constants.TOKEN_OPERATION_TYPE, params[1]);
				task.putParams(Constants.TOKEN_TYPE, params[2]);
				task.putParams(Constants.TOKEN_NAME, params[3]);
				task.putParams(Constants.TOKEN_RELATION_NUMBER, params[4]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	DELETE_NATIVE_PASSWORD(0x500B) {
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_USER_ID, params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},

	GET_SECURITY_SETTING(0x500C) {
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	/**
	 * SET_SECURITY_SETTING adds no params. It, the three setters below and SET_VERIFY_MODEL all
	 * use command value 0x500D, so within a task the keys present are what separate them.
	 */
	SET_SECURITY_SETTING(0x500D) {
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	SET_OPEN_DOOR_CATCH(0x500D) {
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_OPEN_DOOR_CATCH, params[0]);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	SET_INFRA_RED_CALLING(0x500D) {
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_INFRA_RED_CALLING, params[0]);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	SET_INFRA_RED(0x500D) {
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_INFRA_RED_CATCH, params[0]);
				task.putParams(Constants.TOKEN_INFRA_RED_DURATION, params[1]);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	/**
	 * Returns null without building a task, so nothing is built through this path and callers
	 * receive null.
	 */
	PUSH_ADD_USER(0x5201) {
		@Override
		public P2PTask getTask(Object... params) {
			return null;
		}
	},
	PUSH_ADD_NATIVE_PASSWORD(0x5202) {
		@Override
		public P2PTask getTask(Object... params) {
			return null;
		}
	},
	/**
	 * Ignores any params and always puts error 0, building the reply that
	 * P2PCmdFunction.responseBatteryInfo sends.
	 */
	PUSH_DEVICE_BATTERY_AND_USB_STATE(0x5203) {
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_ERROR, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	SET_VERIFY_MODEL(0x500D) {
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.VERIFY_MODE, params[0]);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},

	/**
	 * These three keep the base getTask, so calling getTask on them throws a RuntimeException.
	 */
	VIDEO_CALL(0x6500) {}, // 视频呼叫
	VIDEO_REPLY(0x6501) {}, // 视频应答
	CLOSE_OTHER(0x6502) {}, // 清除同一户内其他呼叫
	/** 呼叫转移 */
	CALL_DIVERT(0x6503) {
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.TOKEN_USER_ID, params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	/**
	 * Command value 0x500F; params[0] is put under the infrared light switch key.
	 */
	INFRARED(0x500F) { // A->H 红外灯开关
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
				task.putParams(Constants.INFRARED_LIGHT_SWITCH, params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	},
	GET_INFRARED(0x5013) { // A->H 获取红外灯状态
		@Override
		public P2PTask getTask(Object... params) {
			P2PTask task = null;
			try {
				task = createTask();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return task;
		}
	}, ;
	/** 客户端使用自增ID **/
	private static int taskCount = 0;

	/**
	 * Set once by the constructor from the value in the constant's declaration; read by createTask
	 * and getCommandValue.
	 */
	private int command_id = 0x0;

	private CommandSet(int id) {
		command_id = id;
	}

	public int getCommandValue() {
		return command_id;
	}

	/**
	 * Default for constants that do not override it, such as VIDEO_CALL, VIDEO_REPLY and
	 * CLOSE_OTHER.
	 */
	public P2PTask getTask(Object... params) {
		throw new RuntimeException("function need implement");
	}

	/**
	 * Ignores its own params. The counter is static and shared by every constant, and the
	 * increment is postfix, so the first task built by any constant gets task_id 0, the next 1,
	 * and so on. After Integer.MAX_VALUE it wraps to negative values. A JSONException here
	 * propagates to the calling override.
	 */
	protected P2PTask createTask(Object... params) throws JSONException {
		P2PTask task = new P2PTask();
		task.putParams(Constants.TOKEN_TASK_ID, taskCount++);
		task.putParams(Constants.TOKEN_COMMAND, command_id);
		return task;
	}

};
