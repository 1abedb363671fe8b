/*
 * Lists one lock's operation or alarm records, chosen by the "serial" extra, in pages of 25. Two
 * tab views pick the record type; selectedView holds the active tab, and every load reads the type
 * from it. A start time of 0 loads a fresh first page and replaces the adapter. Reaching the end
 * of the list instead asks for records from the last shown entry's creation time and appends them.
 * The adapter is marked complete once a page comes back short.
 */
package com.elrotix.smartlock.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.adapter.LogAdapter;
import com.elrotix.smartlock.bean.BeanFatory;
import com.elrotix.smartlock.log.IRecordEntity;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class Logs extends BaseActivity {
    /**
     * Page size; a page with fewer items than this marks the list complete.
     */
    private static final int GET_COUNT_ONE_TIME = 25;
    /**
     * Type codes sent with the request and used to choose the parser for the reply.
     */
    private static final int TYPE_OPERATION = 1;
    private static final int TYPE_ALARM = 2;

    private PullToRefreshListView logList;
    private LogAdapter adapter;
    /**
     * The active tab starts as the operation tab, and its id decides which record type is loaded.
     */
    private View selectedView;
    String serial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        findViewById(R.id.backBtn).setOnClickListener(onClickListener);
        selectedView = findViewById(R.id.logOperation);
        selectedView.setSelected(true);
        selectedView.setOnClickListener(onClickListener);
        findViewById(R.id.logAlram).setOnClickListener(onClickListener);
        serial = getIntent().getStringExtra("serial");

        logList = (PullToRefreshListView) findViewById(R.id.logList);
        logList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down reloads the first page of the active type and replaces the list.
                int type = selectedView.getId() == R.id.logOperation ? TYPE_OPERATION : TYPE_ALARM;
                getLog(type, 0);
            }
        });
        logList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Once the list is complete, further scrolling only shows a toast and sends
                // nothing.
                if(adapter.isAll()){
                    Toast.makeText(Logs.this,R.string.last_record_item,Toast.LENGTH_SHORT).show();
                }else {

                    IRecordEntity entity = adapter.getLastOne();
                    if (entity != null) {
                        int type = selectedView.getId() == R.id.logOperation ? TYPE_OPERATION : TYPE_ALARM;
                        // The next page starts at the last entry's creation time in milliseconds,
                        // which serves as the paging cursor for this type.
                        getLog(type, entity.getCreateTime().getTime());
                    } else {
                        Log.e("Log", "List Adapter last one is null");
                    }
                }
            }
        });

    }

    @Override
    public void onServiceBind() {
        // Loads the first page of operation logs, matching the tab selected in onCreate.
        getLog(TYPE_OPERATION, 0);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.logOperation:
                case R.id.logAlram:
                    // Deselects the old tab so only one tab shows as selected.
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    v.setSelected(true);
                    selectedView = v;
                    int type = selectedView.getId() == R.id.logOperation ? TYPE_OPERATION : TYPE_ALARM;
                    // Switching tabs always starts a fresh first page of the new type.
                    getLog(type, 0);
                    break;
                case R.id.backBtn:
                    finish();
                    break;
            }

        }
    };

    /**
     * Requests up to 25 records of the given type for this serial, starting at startTime; the
     * reply is applied on the UI thread.
     */
    private void getLog(final int type, final long startTime) {
        executorTask(OperationSet.Device.getActionLogs(type, serial, startTime, GET_COUNT_ONE_TIME, new ResponseTask
                .ResponseCallbackIml() {
            @Override
            public boolean onSuccessed(final String data) {
                Logs.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<IRecordEntity> list;
                        if(type == TYPE_OPERATION){
                            // The parser must match the type requested, because operation and
                            // alarm records are read by different methods.
                            list = BeanFatory.getActionLogs(data);
                        }else{
                            list = BeanFatory.getAlarmLogs(data);
                        }
                        // A startTime of 0 means a fresh list and a new adapter replaces the old
                        // rows; any other value appends to the current adapter.
                        if (startTime == 0) {
                            adapter = new LogAdapter(list, Logs.this);
                            logList.setAdapter(adapter);
                        } else {
                            adapter.addLog(list);
                            adapter.notifyDataSetChanged();
                        }
                        // A short page ends paging: for example, 18 items marks the list complete,
                        // while exactly 25 does not, so one more request runs and its shorter
                        // reply marks it.
                        if(list.size()<GET_COUNT_ONE_TIME){
                            adapter.setIsAll(true);
                        }

                        // Ends the pull-to-refresh indicator for both fresh and appended loads.
                        logList.onRefreshComplete();
                    }
                });
                return true;
            }
        }));
    }


}
