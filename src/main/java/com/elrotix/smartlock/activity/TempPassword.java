/*
 * Lists the temporary passwords of one lock and keeps the list in step with edits. Loading starts
 * when the service is bound. The adapter reports row actions through mHandler, which opens
 * AddTempPassword in edit mode or confirms and sends a delete. The title bar's "+" opens
 * AddTempPassword in add mode. Add and edit results trigger a full reload, while a delete only
 * removes the row locally.
 */
package com.elrotix.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.adapter.OpenWayAdapter;
import com.elrotix.smartlock.bean.BeanFatory;
import com.elrotix.smartlock.bean.OpenWayEntity;
import com.elrotix.smartlock.dialog.DialogUtils;
import com.elrotix.smartlock.listview.CustomSwipeListView;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;

import java.util.List;

/**
 * The temporary passwords of the lock named by the "serial" extra, loaded when the service is
 * bound. Rows slide open to edit (AddTempPassword in edit mode) or delete; the title bar's button
 * adds one. The list is reloaded whenever AddTempPassword returns RESULT_OK.
 */
public class TempPassword extends BaseActivity {
    /**
     * Add and edit share this request code; onActivityResult ignores the code and reloads on any
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_EDIT = 1;
    private String serial;
    private OpenWayAdapter adapter;

    /**
     * Messages come from the adapter with the row position in arg1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the row position set by the adapter. The entity is fetched once and
            // kept final so that the dialog callback deletes the row that was slid, even if the
            // list changes meanwhile.
            final OpenWayEntity entity = adapter.getItem(msg.arg1);
            switch (msg.what) {
                case OpenWayAdapter.CMD_EDIT:
                    // Edit mode passes the row's entity under "data" together with the serial and
                    // the edit type.
                    startActivityForResultByAnim(new Intent(TempPassword.this, AddTempPassword.class).putExtra("serial", serial)
                            .putExtra("type", AddTempPassword.ACTIVITY_TYPE_EDIT).putExtra("data", entity), REQUEST_CODE_EDIT);
                    break;
                case OpenWayAdapter.CMD_DELETE:
                    // Deletion waits for confirmation; the row's name fills the
                    // del_openway_confirm format.
                    DialogUtils.showDialog(TempPassword.this, String.format(getString(R.string.del_openway_confirm), entity.getName()),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.dialogOk)
                                        delete(entity);
                                }
                            });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_password);
        setActionBarTitle(getString(R.string.screens_temp_password));
        // Read before the button and the loads use it; it is null if the caller gave no "serial"
        // extra.
        serial = getIntent().getStringExtra("serial");
        setRightBtnBg(R.drawable.press_main_add_device, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResultByAnim(new Intent(TempPassword.this, AddTempPassword.class).putExtra("serial", serial)
                        .putExtra("type", AddTempPassword.ACTIVITY_TYPE_ADD), REQUEST_CODE_EDIT);
            }
        });
        CustomSwipeListView list = (CustomSwipeListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.emptyView));
        // Starts empty; rows arrive only after load() runs on service binding.
        adapter = new OpenWayAdapter(this, null);
        // Without this handler, the adapter's edit and delete actions would reach no one.
        adapter.setHandler(mHandler);
        list.setAdapter(adapter);
    }

    @Override
    public void onServiceBind() {
        load();
    }

    private void load() {
        executorTask(OperationSet.Device.getTempPassword(serial, new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onSuccessed(String result) {
                // Parsing happens on the callback's thread; only the adapter changes are posted to
                // the UI thread.
                final List<OpenWayEntity> list = BeanFatory.getTempPassword(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes the reply replace the list, so a reload after an
                        // add or edit shows no duplicate rows.
                        adapter.clear();
                        adapter.addData(list);
                    }
                });
                return true;
            }
        }));
    }

    private void delete(final OpenWayEntity entity) {
        executorTask(OperationSet.Device.delTempPassword(serial, entity.getId(), new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onSuccessed(String result) {
                // showToast posts to the UI thread itself, so it can be called directly from the
                // callback.
                showToastSuccessOperation();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removes only the row with the deleted id instead of reloading the whole
                        // list.
                        adapter.removeById(entity.getId());
                    }
                });
                return true;
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so a successful add and a successful edit both reload
        // from the server.
        if (resultCode == RESULT_OK)
            load();
    }
}
