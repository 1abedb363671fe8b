/*
 * Turns server and device error codes into localized messages for the user. The int overload picks
 * the string resources for each code and passes a title and a text to the string overload, which
 * posts a short toast of the title on the Activity's UI thread. Contexts that are not Activities
 * get no toast. DUPLICATE_BIND is the only code sent to DialogUtils.showHintDialog instead,
 * USER_NO_LOGIN also opens the Login screen, and codes that are not listed produce nothing.
 */
package com.elrotix.smartlock.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.activity.Login;
import com.elrotix.smartlock.core.ErrorCodes;
import com.elrotix.smartlock.dialog.DialogUtils;

public class ErrorToasts {
	
	/**
	 * Each case label must be a distinct compile-time int constant from ErrorCodes, so adding a
	 * code needs both a constant and a case. Several codes share one string resource, as noted
	 * below.
	 */
	public static void showErrorDialog(final Context context, int errorCode) {
		switch (errorCode) {
		case ErrorCodes.PROTOCOL_ERROR:
			// Title and text are the same resource here and in most cases, so the toast reads the
			// same whichever of the two it shows.
			showErrorDialog(context, context.getString(R.string.protocol_error), context.getString(R.string.protocol_error));
			break;
		case ErrorCodes.DATA_ERROR:
			showErrorDialog(context, context.getString(R.string.data_error), context.getString(R.string.data_error));
			break;
		case ErrorCodes.NAME_OR_PWD_ERROR:
			showErrorDialog(context, context.getString(R.string.error_account_or_pwd),
					context.getString(R.string.error_account_or_pwd));
			break;
		case ErrorCodes.INSERT_USER_FAILED:
			showErrorDialog(context, context.getString(R.string.add_user_failed), context.getString(R.string.add_user_failed));
			break;
		case ErrorCodes.UPDATE_USER_PWD:
			showErrorDialog(context, context.getString(R.string.error_login_pwd), context.getString(R.string.error_login_pwd));
			break;
		case ErrorCodes.DUPLICATE_BIND:
			// This is the only branch that skips the toast overload and its Activity check,
			// handing off to DialogUtils.showHintDialog.
			DialogUtils.showHintDialog(context, context.getString(R.string.device_repeat_bind), false, null);
			break;
		case ErrorCodes.REPEAT_LOGIN_ERROR:
			showErrorDialog(context, context.getString(R.string.repeat_login), context.getString(R.string.repeat_login));
			break;
		case ErrorCodes.USER_NO_LOGIN:
			showErrorDialog(context, context.getString(R.string.not_login), context.getString(R.string.not_login));
			// The login screen opens even when the context is not an Activity and therefore no
			// toast appeared; such a context needs a new task for it.
			Intent login = new Intent(context, Login.class);
			if (!(context instanceof Activity))
				login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// startActivity runs directly on the caller's thread, unlike the toast, which is
			// posted through runOnUiThread.
			context.startActivity(login);
			break;
		case ErrorCodes.TASK_SERIAL_NUM_ERROR:
			showErrorDialog(context, context.getString(R.string.no_task_num), context.getString(R.string.no_task_num));
			break;
		case ErrorCodes.DOOR_ACTION_ERROR:
			showErrorDialog(context, context.getString(R.string.not_support_action), context.getString(R.string.not_support_action));
			break;
		case ErrorCodes.DUPLICATE_USER_ERROR:
			// Passes null as the text; the string overload displays only the title, so null is
			// accepted there.
			showErrorDialog(context, context.getString(R.string.error_duplicate_user), null);
			break;
		case ErrorCodes.NO_EXIST_USER:
			// NO_EXIST_USER, DEVICE_USER_NOT_EXIST and P2P_USET_NOT_EXIST all show
			// device_user_not_exist, so changing that resource changes all three messages.
			showErrorDialog(context, context.getString(R.string.device_user_not_exist),
					context.getString(R.string.device_user_not_exist));
			break;
		case ErrorCodes.DOOR_OFF_LINE:
			showErrorDialog(context, context.getString(R.string.device_not_online), context.getString(R.string.device_not_online));
			break;
		case ErrorCodes.NO_PROMISSION:
			showErrorDialog(context, context.getString(R.string.no_promission), context.getString(R.string.no_promission));
			break;
		case ErrorCodes.TIME_OUT:
			showErrorDialog(context, context.getString(R.string.time_out), context.getString(R.string.time_out));
			break;
		case ErrorCodes.DEVICE_NOT_BIND:
			showErrorDialog(context, context.getString(R.string.device_not_bind), context.getString(R.string.device_not_bind));
			break;
		case ErrorCodes.DEVICE_USER_NOT_EXIST:
			showErrorDialog(context, context.getString(R.string.device_user_not_exist),
					context.getString(R.string.device_user_not_exist));
			break;
		case ErrorCodes.MAX_COUNT:
			// MAX_COUNT and P2P_DB_FULL share max_count_error.
			showErrorDialog(context, context.getString(R.string.max_count_error), context.getString(R.string.max_count_error));
			break;
		case ErrorCodes.AUTH_CODE_ERROR:
			showErrorDialog(context, context.getString(R.string.auth_code_error), context.getString(R.string.auth_code_error));
			break;
		case ErrorCodes.DUPLICATE_TEMP_PASSWORD:
			showErrorDialog(context, context.getString(R.string.duplicate_temp_password),
					context.getString(R.string.duplicate_temp_password));
			break;
		case ErrorCodes.PASSWORD_FORMAT_ERROR:
			showErrorDialog(context, context.getString(R.string.error_password_format),
					context.getString(R.string.error_password_format));
			break;
		case ErrorCodes.TEMP_PASSWORD_OVER:
			showErrorDialog(context, context.getString(R.string.temp_password_no_out_of_ten),
					context.getString(R.string.temp_password_no_out_of_ten));
			break;
			// 远程直连错误码
		case ErrorCodes.P2P_ON_FAIL:
			// P2P_ON_FAIL falls back to the generic failed_operation text rather than a
			// connection-specific message.
			showErrorDialog(context, context.getString(R.string.failed_operation),
					context.getString(R.string.failed_operation));
			break;
		case ErrorCodes.P2P_TIME_OUT:
			showErrorDialog(context, context.getString(R.string.error_p2p_time_out),
					context.getString(R.string.error_p2p_time_out));
			break;
		case ErrorCodes.P2P_ENTERRING:
			showErrorDialog(context, context.getString(R.string.error_p2p_enterring),
					context.getString(R.string.error_p2p_enterring));
			break;
		case ErrorCodes.P2P_USER_EXIST:
			// P2P_USER_EXIST and P2P_NAME_DUPLICATE reuse error_duplicate_user, the same title
			// that DUPLICATE_USER_ERROR shows.
			showErrorDialog(context, context.getString(R.string.error_duplicate_user),
					context.getString(R.string.error_duplicate_user));
			break;
		case ErrorCodes.P2P_USET_NOT_EXIST:
			showErrorDialog(context, context.getString(R.string.device_user_not_exist),
					context.getString(R.string.device_user_not_exist));
			break;
		case ErrorCodes.P2P_DB_FULL:
			showErrorDialog(context, context.getString(R.string.max_count_error), context.getString(R.string.max_count_error));
			break;
		case ErrorCodes.P2P_UNKOWN_COMMAND:
			showErrorDialog(context, context.getString(R.string.error_p2p_unknown_command),
					context.getString(R.string.error_p2p_unknown_command));
			break;
		case ErrorCodes.P2P_COMMAND_INDEX:
			showErrorDialog(context, context.getString(R.string.error_p2p_unknown_index),
					context.getString(R.string.error_p2p_unknown_index));
			break;
		case ErrorCodes.P2P_FLASH_STORAGE_ERROR:
			showErrorDialog(context, context.getString(R.string.error_p2p_flash_storage),
					context.getString(R.string.error_p2p_flash_storage));
			break;
		case ErrorCodes.P2P_PARMS_ERROR:
			// P2P_PARMS_ERROR reuses the generic data_error text of DATA_ERROR.
			showErrorDialog(context, context.getString(R.string.data_error), context.getString(R.string.data_error));
			break;
		case ErrorCodes.P2P_OPERATION_CANCEL:
			showErrorDialog(context, context.getString(R.string.error_p2p_operation_cancel),
					context.getString(R.string.error_p2p_operation_cancel));
			break;
		case ErrorCodes.P2P_LOCK_STATE:
			showErrorDialog(context, context.getString(R.string.error_p2p_lock_state),
					context.getString(R.string.error_p2p_lock_state));
			break;
		case ErrorCodes.P2P_CONTENT_LENGTH_NOT_ENOUGH:
			showErrorDialog(context, context.getString(R.string.error_p2p_content_length_not_enough),
					context.getString(R.string.error_p2p_content_length_not_enough));
			break;
		case ErrorCodes.P2P_NAME_DUPLICATE:
			showErrorDialog(context, context.getString(R.string.error_duplicate_user),
					context.getString(R.string.error_duplicate_user));
			break;
		case ErrorCodes.P2P_PASSWORD_ADMIN_DEFAULT:
			showErrorDialog(context, context.getString(R.string.error_admin_default_password),
					context.getString(R.string.error_admin_default_password));
			break;
		case ErrorCodes.P2P_MCU_UPGRADE:
			showErrorDialog(context, context.getString(R.string.error_mcu_upgrade),
					context.getString(R.string.error_mcu_upgrade));
			break;
		case ErrorCodes.P2P_NOT_SUPPORT:
			showErrorDialog(context, context.getString(R.string.error_no_support),
					context.getString(R.string.error_no_support));
			break;
		case ErrorCodes.P2P_IS_EXCUTING:
			showErrorDialog(context, context.getString(R.string.error_is_handling),
					context.getString(R.string.error_is_handling));
			break;
		case ErrorCodes.TASK_TIME_OUT:
			// TASK_TIME_OUT has its own task_time_out text, separate from the TIME_OUT message
			// above.
			showErrorDialog(context, context.getString(R.string.task_time_out), context.getString(R.string.task_time_out));
			break;
			// 获取验证码的错误码
		case ErrorCodes.GET_VERIFICATION_CODE_FAILTH:
			// The three verification-code cases share one title resource and differ only in the
			// text argument.
			showErrorDialog(context, context.getString(R.string.error_login_verification_code_title),
					context.getString(R.string.error_login_get_verification_code_failed));
			break;
		case ErrorCodes.PHONE_NUMBER_EMPTY:
			showErrorDialog(context, context.getString(R.string.error_login_verification_code_title),
					context.getString(R.string.error_phone_empty));
			break;
			// 注册账号时候校验验证码的错误码
		case ErrorCodes.CHECK_VERIFICATION_CODE_FAILTH:
			showErrorDialog(context, context.getString(R.string.error_login_verification_code_title),
					context.getString(R.string.error_login_check_verification_code_failed));
			break;
		// Unlisted codes show nothing and do not throw.
		default:
			break;
		}

	}
	
	/**
	 * Toast.makeText needs a thread with a Looper, so the toast is posted with runOnUiThread,
	 * which lets callers on background threads use this method. Any other Context, such as a
	 * Service or the Application, shows nothing.
	 */
	public static void showErrorDialog(final Context context, final String title, final String text) {
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
				}
			});

		}
	}
}
