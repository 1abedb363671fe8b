/*
 * Base activity for screens that talk to the bound chat service. `onCreate` binds the service and
 * `onDestroy` unbinds it. When the connection arrives, a `P2PCmdFunction` is built with a
 * progress-dialog supplier and dialog style, and the activity registers itself as the command
 * listener. Only then is the `onAnyChatBind` hook called, so subclasses should send commands from
 * that hook or later. Failures show an error dialog; successes are ignored unless overridden.
 */
package com.elrotix.smartlock.activity;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.Utils.ErrorToasts;
import com.elrotix.smartlock.aes.AES;
import com.elrotix.smartlock.dialog.DialogUtils;
import com.fenmeria.anychat.AnyChatService;
import com.fenmeria.anychat.core.P2PCmdFunction;
import com.fenmeria.anychat.iface.ICommandListener;

import org.json.JSONObject;

public class AnyChatBaseActivity extends BaseActivity implements ICommandListener {
	/**
	 * Null until the service connects, so it must not be used before `onAnyChatBind` runs.
	 */
	protected P2PCmdFunction p2PCmdFunction;
	protected AES mAes = new AES();
	/**
	 * Hook for subclasses, run after `p2PCmdFunction` and the listener are set up.
	 */
	public void onAnyChatBind(){}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(AnyChatBaseActivity.this, AnyChatService.class);
		bindService(intent, connect, Service.BIND_AUTO_CREATE);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bind in `onCreate`; without it the connection would outlive the activity.
		unbindService(connect);
	}

	ServiceConnection connect = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			AnyChatService anyChatService = ((AnyChatService.AnyChatBinder) service).getService();
			p2PCmdFunction = new P2PCmdFunction(AnyChatBaseActivity.this, anyChatService);
			p2PCmdFunction.setP2PDialog(new P2PCmdFunction.IP2PDialog(){

				@Override
				public Dialog getProgressDialog() {
					// Each time the command helper asks for a progress dialog, a new one is shown
					// over this activity.
					return DialogUtils.showProgress(AnyChatBaseActivity.this);
				}

			});
			p2PCmdFunction.setStyleResId(R.style.NobackDialog);
			anyChatService.setListener(AnyChatBaseActivity.this);
			onAnyChatBind();
		}
	};
	@Override
	public void onSuccess(JSONObject jsonObject) {
	}
	@Override
	public void onFailed(int errorId, JSONObject jsonObject) {
		// `errorId` is mapped to a message by the error-dialog helper; the JSON payload is not
		// used.
		ErrorToasts.showErrorDialog(AnyChatBaseActivity.this, errorId);
	}
}
