/*
 * Shows the installed version name and closes when the back button is tapped.
 */
package com.elrotix.smartlock.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrotix.smartlock.R;

/**
 * Shows the app's name and installed version.
 */
public class AboutUs extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView version = (TextView) findViewById(R.id.version);
        // The version name fills the screens_version format. If the package lookup fails, the
        // field keeps its layout text and only a stack trace is printed.
        try {
            version.setText(String.format(getString(R.string.screens_version),
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
