/*
 * Tracks one numbered request through its lifecycle. Each constructor call stamps the request with
 * the next value of a class-wide counter and starts the task in WAITING. setResponse moves the
 * state to SUCCESS or FAILED from the response's error field, and cancelling a bound dialog moves
 * it to CANCEL. notifyUI then dismisses the dialog and reports the outcome to the listener, saying
 * nothing once the task is cancelled.
 */
package com.fenmeria.anychat.task;

import android.app.Dialog;
import android.content.DialogInterface;

import com.fenmeria.anychat.iface.ICommandListener;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PTask extends BaseP2PTask {
	private static volatile int taskId = 0;
	private TaskState state;
	private ICommandListener listener;
	protected JSONObject response;
	private int error;

	private Dialog dialog;
	
	public P2PTask() {
		super();
		
		try {
			request.put("task_id", taskId++);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		state = TaskState.WAITING;
	}
	
	public TaskState getState() {
		return state;
	}

	public void setState(TaskState state) {
		this.state = state;
	}
	
	public int getTaskId() {
		int id = -1;

		try {
			id = request.getInt("task_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return id;
	}
	
	public int getTashCommand() {
		int command = -1;
		
		try {
			command = request.getInt("command");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return command;
	}
	
	public ICommandListener getListener() {
		return listener;
	}

	public void setListener(ICommandListener listener) {
		this.listener = listener;
	}

	public JSONObject getResponse() {
		return response;
	}
	

	/**
	 * A cancelled task ignores the response. An error of 0 means SUCCESS and a nonzero error is
	 * stored. A missing error field also yields FAILED, but getInt then throws, so the stored
	 * error stays unchanged.
	 */
	public P2PTask setResponse(JSONObject response) {
		if (state != TaskState.CANCEL) {
			this.response = response;
			
			try {
				if (response.has("error") && 
						response.getInt("error") == 0) {
					state = TaskState.SUCCESS;
				}
				else {
					state = TaskState.FAILED;
					this.error = response.getInt("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		
		return this;
	}
	
	public void notifyUI() {
		if (dialog != null)
			dialog.dismiss();
		
		if (listener == null || state == TaskState.CANCEL)
			return;
		
		if (state == TaskState.SUCCESS) {
			listener.onSuccess(response);
		} else {
			// The failure code comes from the response's error field. With no response, or one
			// lacking that field, the state's ordinal is passed instead; for example, FAILED gives
			// 2.
			try {
				if (response != null)
					listener.onFailed(response.getInt("error"), response);
				else
					listener.onFailed(state.ordinal(), null);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onFailed(state.ordinal(), response);
			}

		}
	}
	
	public void bindDialog(Dialog dialog) {
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				state = TaskState.CANCEL;
			}
		});
		
		this.dialog = dialog;
	}
	
	public void showDialog() {
		if (dialog != null)
			dialog.show();
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}
}
