/*
 * Reads the installed version code and name in onCreate, then sends the version check once the
 * service is bound. The reply is parsed on the UI thread. Levels 0 and 1 change the state text and
 * open a confirm dialog whose OK starts UpdateApkService with the download URL; anything else
 * reports that the app is up to date.
 */
package com.elrotix.smartlock.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.bean.BeanFatory;
import com.elrotix.smartlock.bean.VersionInfo;
import com.elrotix.smartlock.dialog.DialogUtils;
import com.elrotix.smartlock.service.UpdateApkService;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;

/**
 * The software update screen of the menu: shows the installed version and runs the update check
 * that MainActivity.checkUpdate runs; a newer version (level 0 or 1) is offered in a dialog whose
 * OK downloads it with UpdateApkService.
 */
public class SoftUpdate extends BaseActivity {
    private TextView state;
    /**
     * Stays 0 if the package lookup fails, in which case the check is sent with version 0.
     */
    private int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_update);
        setActionBarTitle(getString(R.string.screens_soft_update));
        state = (TextView) findViewById(R.id.updateState);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            ((TextView) findViewById(R.id.version)).setText(String.format(getString(R.string.screens_version), info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceBind() {
        // Runs on every service connection, so a reconnect sends the check again.
        executorTask(OperationSet.Users.checkVersion(versionCode, new ResponseTask.ResponseCallbackIml() {
            @Override
            public boolean onSuccessed(final String result) {
                // Parsing and all view changes are posted to the UI thread, because state and the
                // dialog are views of this activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final VersionInfo versionInfo = TextUtils.isEmpty(result) ? null : BeanFatory.getVersion(result);
                        // An empty reply, an unparsable one (null) or a level such as 2 all end
                        // here with the newest-version text; only 0 and 1 go on to offer the
                        // update.
                        if (versionInfo == null || versionInfo.getLevel() != 0 && versionInfo.getLevel() != 1) {
                            state.setText(R.string.screens_newest_version);
                            return;
                        }
                        state.setText(R.string.update);
                        DialogUtils.showDialog(SoftUpdate.this, getString(R.string.update), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the dialog's OK button starts the download; this listener
                                // ignores every other button id.
                                if (v.getId() == R.id.dialogOk)
                                    startService(new Intent(SoftUpdate.this, UpdateApkService.class)
                                            .putExtra("DownloadUrl", versionInfo.getUrl()));
                            }
                        });
                    }
                });
                return true;
            }
        }));
    }
}
