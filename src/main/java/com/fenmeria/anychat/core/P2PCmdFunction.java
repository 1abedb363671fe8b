/*
 * Gives callers one method per device command. Each method builds the task from the matching
 * CommandSet constant, passes it through bindDialog, hands it to AnyChatService.execCommand and
 * returns what that returns. The progress dialog comes from the IP2PDialog set with setP2PDialog;
 * with none set, tasks go out without one. getUsers and responseBatteryInfo skip bindDialog, so
 * they never get a dialog. Arguments are forwarded positionally in the order CommandSet reads
 * them.
 */
package com.fenmeria.anychat.core;

import android.app.Dialog;
import android.content.Context;

import com.fenmeria.anychat.AnyChatService;
import com.fenmeria.anychat.task.P2PTask;

/**
 * 将指令封装为任务并交给AnyChatService执行, 设置了IP2PDialog时为任务绑定进度对话框
 */
public class P2PCmdFunction {

	/**
	 * Set by the constructor; every command method sends its task through this field.
	 */
	AnyChatService service;

	private Context context;

	private int styleResId;

	/**
	 * 将接口指定为Dialog生成接口
	 */
	private IP2PDialog p2PDialog;

	public P2PCmdFunction(Context context, AnyChatService service) {
		this.context = context;
		this.service = service;
	}

	/**
	 * 开门
	 */
	public P2PTask openDoor(int id) {
		// The int id is boxed and read by OPEN_DOOR as params[0], the user id.
		return service.execCommand(bindDialog(CommandSet.OPEN_DOOR.getTask(id)));
	}
	
	public P2PTask infraredSwitch(int switcher) {
		return service.execCommand(bindDialog(CommandSet.INFRARED.getTask(switcher)));
	}
	
	public P2PTask getInfraredStatus() {
		return service.execCommand(bindDialog(CommandSet.GET_INFRARED.getTask()));
	}

	public P2PTask getUsers(int type, int start_index, int count) {
		// Builds the task without bindDialog, so no progress dialog is attached even when an
		// IP2PDialog is set.
		return service.execCommand(CommandSet.GET_USERS.getTask(type, start_index, count));
	}

	/**
	 * 添加用户
	 */
	public P2PTask addUser(int type, int operation_type, String name) {
		return service.execCommand(bindDialog(CommandSet.ADD_USER.getTask(type, operation_type, name)));
	}

	/**
	 * 删除用户
	 * 
	 */

	public P2PTask delUser(int type, int userId) {
		return service.execCommand(bindDialog(CommandSet.DEL_USER.getTask(type, userId)));
	}

	public P2PTask renameUser(int type, int userId, String name) {
		return service.execCommand(bindDialog(CommandSet.RENAME_USER.getTask(type, userId, name)));
	}

	/**
	 * operation_type : 0 添加 1 修改
	 * 
	 * @param type
	 *            用户的类型
	 * @param operation_type
	 *            操作的类型
	 * @param name
	 *            用户姓名
	 * @param relation_number
	 *            关联号码
	 */
	public P2PTask addNativeFingerPrint(int type, int operation_type, String name, String relation_number) {
		// Goes out with the same command value as addUser; the relation_number argument is the
		// extra entry that sets its task apart.
		return service
				.execCommand(bindDialog(CommandSet.ADD_NATIVE_FINGERPRINT.getTask(type, operation_type, name, relation_number)));
	}

	/**
	 * 添加本地密码
	 * 
	 * @param operation_type
	 *            用户 0 胁迫 1
	 * @param password
	 *            用户密码
	 * @param name
	 *            用户姓名
	 * @param relation_number
	 *            关联号码
	 */
	public P2PTask addNativePassword(int operation_type, String password, String name, String relation_number) {
		return service.execCommand(bindDialog(CommandSet.ADD_NATIVE_PASSWORD.getTask(operation_type, password, name, relation_number)));
	}

	/**
	 * 修改本地密码
	 * 
	 * @param old_password
	 *            用户原密码
	 * @param password
	 *            用户新密码
	 */
	public P2PTask modifyNaivePassword(int id, String old_password, String password) {
		// The id is put first, then the old password, then the new one, matching
		// MODIFY_NATIVE_PASSWORD's reads.
		return service.execCommand(bindDialog(CommandSet.MODIFY_NATIVE_PASSWORD.getTask(id, old_password, password)));
	}

	/*
	 * 修改本地密码信息
	 */
	public P2PTask modifyNativePasswordInfo(int id, int operation_type, int type, String name, String relation_number) {
		return service.execCommand(bindDialog(CommandSet.MODIFY_NATIVE_PASSWORD_INFO.getTask(id, operation_type, type, name,
				relation_number)));
	}

	/**
	 * 删除本地密码
	 * 
	 * @param id
	 * @return
	 */
	public P2PTask deleteNavitePassword(int id) {
		return service.execCommand(bindDialog(CommandSet.DELETE_NATIVE_PASSWORD.getTask(id)));
	}

	/**
	 * 获取安防设置
	 * 
	 * @return
	 */
	public P2PTask getSecuritySetting() {

		return service.execCommand(bindDialog(CommandSet.GET_SECURITY_SETTING.getTask()));
	}

	public P2PTask setOpenDoorCatch(int open_door_catch) {
		// This setter and the next two, plus setVerfyModel, all send command value 0x500D and
		// differ only in the keys CommandSet adds.
		return service.execCommand(bindDialog(CommandSet.SET_OPEN_DOOR_CATCH.getTask(open_door_catch)));
	}

	public P2PTask setInfraRedCalling(int infra_red_calling) {
		return service.execCommand(bindDialog(CommandSet.SET_INFRA_RED_CALLING.getTask(infra_red_calling)));
	}

	public P2PTask setInfraRed(int infra_red_catch, int infra_red_duration) {
		return service.execCommand(bindDialog(CommandSet.SET_INFRA_RED.getTask(infra_red_catch, infra_red_duration)));
	}

	/**
	 * 响应发送电量信息服务
	 * @return P2PTask
	 */
	public P2PTask responseBatteryInfo() {
		// Takes no arguments because CommandSet ignores any and always puts error 0; no dialog is
		// bound.
		return service.execCommand(CommandSet.PUSH_DEVICE_BATTERY_AND_USB_STATE.getTask());
	}

	/**
	 * 设置验证模式
	 * 
	 * @param combination_door_switch
	 *            验证模式
	 * 
	 * @return P2PTask
	 */
	public P2PTask setVerfyModel(int combination_door_switch) {
		return service.execCommand(bindDialog(CommandSet.SET_VERIFY_MODEL.getTask(combination_door_switch)));
	}

	/**
	 * 对任务的进度条处理
	 * @param task P2PTask
	 * @return P2PTask
	 */
	private final P2PTask bindDialog(P2PTask task) {
		// getProgressDialog is called once per task, so the IP2PDialog implementation decides
		// whether tasks share one dialog. Setting it to null stops binding for later calls.
		if (p2PDialog != null)
			task.bindDialog(p2PDialog.getProgressDialog());
		return task;
	}

	public void setStyleResId(int styleResId) {
		this.styleResId = styleResId;
	}

	public IP2PDialog getP2PDialog() {
		return p2PDialog;
	}

	public void setP2PDialog(IP2PDialog p2pDialog) {
		this.p2PDialog = p2pDialog;
	}

	/**
	 * Callback the caller supplies so that this class can fetch a Dialog for each task without
	 * creating one itself.
	 */
	public interface IP2PDialog {

		public Dialog getProgressDialog();
	}

}
