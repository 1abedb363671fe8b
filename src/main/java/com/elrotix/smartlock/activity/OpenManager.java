/*
 * Lists a device's lock-opening entries, either passwords or fingerprints as chosen by the "type"
 * extra, and adds, edits and deletes them through peer commands sent over AnyChatService. onCreate
 * binds the service, and loading starts only in onServiceConnected. That callback creates
 * p2pCmdFunction, routes replies to p2pCmdListener and asks for the first page. The listener then
 * keeps asking for pages while each one comes back full. The adapter reports row edit and delete
 * taps through mHandler. Add and edit open AddOpenWay for a result, and RESULT_OK clears the list
 * and reloads it from offset 0. Anything that uses p2pCmdFunction depends on the service having
 * connected first.
 */
package com.elrotix.smartlock.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.Utils.ErrorToasts;
import com.elrotix.smartlock.adapter.OpenWayAdapter;
import com.elrotix.smartlock.bean.BeanFatory;
import com.elrotix.smartlock.bean.OpenWayEntity;
import com.elrotix.smartlock.core.OpenWay;
import com.elrotix.smartlock.core.OpenWayUseType;
import com.elrotix.smartlock.dialog.DialogUtils;
import com.elrotix.smartlock.listview.CustomSwipeListView;
import com.fenmeria.anychat.AnyChatService;
import com.fenmeria.anychat.core.CommandSet;
import com.fenmeria.anychat.core.P2PCmdFunction;
import com.fenmeria.anychat.iface.ICommandListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenManager extends BaseActivity implements CustomSwipeListView.LastItemListener {
	/**
	 * Page size, and also the test for whether more pages follow. With 25 entries, requests go out
	 * at offsets 0, 10 and 20. The third reply holds 5 entries, so the chain stops and the
	 * progress dialog closes.
	 */
	private static final int PAGE_COUNT = 10;
	private OpenWayAdapter adapter;
	private AnyChatService anyChatService;
	private P2PCmdFunction p2pCmdFunction;
	private Dialog progressDialog;
	private Dialog typeDialog;
	private String serial;
	/**
	 * Receives row commands from OpenWayAdapter. msg.arg1 is the row position, and the entity is
	 * read before the switch so the delete callback can still use it later.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final OpenWayEntity entity = adapter.getItem(msg.arg1);
			switch (msg.what) {
				case OpenWayAdapter.CMD_EDIT: // modify item
					// Edit opens AddOpenWay in edit mode with the entity, passing the entity's
					// role as "use_type". Request code 1 sends the outcome to onActivityResult.
					startActivityForResultByAnim(new Intent(OpenManager.this, AddOpenWay.class).putExtra("type", type.typeValue()).putExtra("activity_type", AddOpenWay.ACTIVITY_TYPE_EDIT).putExtra("data", entity).putExtra("use_type",entity.getRole()), 1);
					break;
				case OpenWayAdapter.CMD_DELETE: // delete item
					String title = String.format(getString(R.string.del_openway_confirm), adapter.getItem(msg.arg1).getName());
					DialogUtils.showDialog(OpenManager.this, title, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.dialogOk) {
								// Passwords are deleted by id with the native password command,
								// and fingerprints with delUser plus the type value. The entry
								// leaves the list only when the delete reply arrives in
								// p2pCmdListener.
								if (type == OpenWay.PASSWORD) {
									p2pCmdFunction.deleteNavitePassword(entity.getId()).setListener(p2pCmdListener);
								} else if (type == OpenWay.FINGERPRINT) {
									p2pCmdFunction.delUser(type.typeValue(), entity.getId()).setListener(p2pCmdListener);
								}
							}
						}
					});
					break;

			}
		}
	};
	/**
	 * Set once in onCreate from the "type" extra and read by every request and dialog that
	 * follows.
	 */
	private OpenWay type;
	/**
	 * Handles the two choices in the add dialog. Each opens AddOpenWay with "use_type" set to OPEN
	 * or ALARM, then closes the dialog.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.openType:
					startActivityForResultByAnim(new Intent(OpenManager.this, AddOpenWay.class).putExtra("type", type.typeValue()).putExtra("use_type",OpenWayUseType.OPEN.getValue()), 1);
					typeDialog.dismiss();
					break;
				case R.id.holdingType:
					startActivityForResultByAnim(new Intent(OpenManager.this, AddOpenWay.class).putExtra("type", type.typeValue()).putExtra("use_type",OpenWayUseType.ALARM.getValue()), 1);
					typeDialog.dismiss();
					break;
			}
		}
	};

	ServiceConnection connect = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName comp, IBinder binder) {
			anyChatService = ((AnyChatService.AnyChatBinder) binder).getService();
			p2pCmdFunction = new P2PCmdFunction(OpenManager.this, anyChatService);
			// Progress dialogs for individual commands come from DialogUtils and use the same
			// no-background style as the add dialog.
			p2pCmdFunction.setStyleResId(R.style.NobackDialog);
			p2pCmdFunction.setP2PDialog(new P2PCmdFunction.IP2PDialog() {
				@Override
				public Dialog getProgressDialog() {
					return DialogUtils.showProgress(OpenManager.this);
				}
			});
			// The service also reports to the same listener, so its replies are parsed by the same
			// command dispatch.
			anyChatService.setListener(p2pCmdListener);
			// This progress dialog stays up across every full page and closes when a short page
			// arrives or a request fails.
			progressDialog = DialogUtils.showProgress(OpenManager.this);
			progressDialog.show();
			p2pCmdFunction.getUsers(type.typeValue(), 0, PAGE_COUNT).setListener(p2pCmdListener);
		}

		@Override
		public void onServiceDisconnected(ComponentName comp) {
		}
	};

	private ICommandListener p2pCmdListener = new ICommandListener() {
		@Override
		public void onSuccess(final JSONObject result) {
			// Replies are handled on the UI thread because most of them change the adapter.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Dispatches on the reply's "command" field. Commands not listed here are
						// ignored.
						int command = result.getInt("command");
						if (command == CommandSet.GET_USERS.getCommandValue()) {
							List<OpenWayEntity> list = BeanFatory.getOpenWays(result);
							adapter.addData(list);
							// A full page means more entries may follow
							if (list.size() == PAGE_COUNT) {
								// The next offset is the number of rows already loaded, so each
								// page follows directly after the last one.
								p2pCmdFunction.getUsers(type.typeValue(), adapter.getCount(), PAGE_COUNT).setListener(p2pCmdListener);
							} else {
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
							}
						} else if (command == CommandSet.ADD_NATIVE_PASSWORD.getCommandValue()) {
							// A single added native password is appended without reloading the
							// list.
							adapter.addItem(BeanFatory.getOpenWay(result));
						} else if (command == CommandSet.DELETE_NATIVE_PASSWORD.getCommandValue() || command == CommandSet.DEL_USER.getCommandValue()) {
							// Both delete replies carry the removed entry's "id", which removeById
							// matches against the loaded rows.
							int id = result.getInt("id");
							adapter.removeById(id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}

		@Override
		public void onFailed(int errorCode, JSONObject result) {
			// A failed page ends the loading as a short page does.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// Every failure, whatever command caused it, is reported by its error code in a
			// dialog.
			ErrorToasts.showErrorDialog(OpenManager.this, errorCode);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_manager);
		// With no "type" extra, the screen manages passwords.
		int typeValue = getIntent().getIntExtra("type", OpenWay.PASSWORD.typeValue());
		type = OpenWay.getType(typeValue);
		serial = getIntent().getStringExtra("serial");
		TextView empty = (TextView) findViewById(R.id.emptyView);
		empty.setText(R.string.empty_temp_password);
		// Hidden at first. Once setEmptyView below takes it over, the list shows it whenever the
		// adapter is empty.
		empty.setVisibility(View.GONE);
		if (type == OpenWay.PASSWORD) {
			setActionBarTitle(getString(R.string.manager_password));
			empty.setText(R.string.empty_password);
			empty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.empty_password),null,null);
		} else {
			setActionBarTitle(getString(R.string.manager_fingerprint));
			empty.setText(R.string.empty_fingerprint);
			empty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.empty_fingerprint),null,null);
		}
		// The action-bar add button opens the dialog that asks whether the new entry opens the
		// lock or raises the holding alarm.
		setRightBtnBg(R.drawable.press_main_add_device, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddOpenWay(type);
			}
		});
		CustomSwipeListView list = (CustomSwipeListView) findViewById(R.id.list);
		list.setEmptyView(empty);
		// The adapter starts with no data and is filled only by GET_USERS replies.
		adapter = new OpenWayAdapter(this, null);
		adapter.setHandler(mHandler);
		list.setAdapter(adapter);
		list.setLastItemListener(this);
		Intent intent = new Intent(this, AnyChatService.class);
		// BIND_AUTO_CREATE starts the service if needed, and nothing is requested until
		// onServiceConnected.
		bindService(intent, connect, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the bindService call in onCreate.
		unbindService(connect);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any successful add or edit reloads everything. Clearing first keeps the paged reload
		// from appending duplicates.
		if (resultCode == RESULT_OK) {
			adapter.clear();
			p2pCmdFunction.getUsers(type.typeValue(), 0, PAGE_COUNT).setListener(p2pCmdListener);
		}
	}

	@Override
	public void onLastItem(int position) {

	}

	public Dialog showAddOpenWay(OpenWay type) {
		// The dialog is built once and reused. Its labels and tags come from the type passed on
		// the first call, which for this screen is always the same type field.
		if (typeDialog == null) {
			typeDialog = new Dialog(this, R.style.NobackDialog);
			View containView = LayoutInflater.from(this).inflate(R.layout.dialog_add_open_way, null);
			View openType = containView.findViewById(R.id.openType);
			openType.setOnClickListener(onClickListener);
			openType.setTag(type);
			View holdingType = containView.findViewById(R.id.holdingType);
			holdingType.setOnClickListener(onClickListener);
			holdingType.setTag(type);
			TextView openTypeName = (TextView) containView.findViewById(R.id.openTypeName);
			TextView holdingTypeName = (TextView) containView.findViewById(R.id.holdingTypeName);
			if (type == OpenWay.PASSWORD) {
				openTypeName.setText(R.string.open_password);
				holdingTypeName.setText(R.string.holding_password);
			} else {
				openTypeName.setText(R.string.open_fingerprint);
				holdingTypeName.setText(R.string.holding_fingerprint);
			}
			containView.findViewById(R.id.openWayClose).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					typeDialog.dismiss();
				}
			});
			Display display = getWindowManager().getDefaultDisplay();
			// The dialog spans the full display width, and its height wraps the inflated content.
			typeDialog.setContentView(containView, new ViewGroup.LayoutParams(display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
			typeDialog.setCanceledOnTouchOutside(true);
		}
		typeDialog.show();
		return typeDialog;
	}
}
