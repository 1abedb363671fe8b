/*
 * Offers the two lock models and returns the chosen one to the caller, together with the caller's
 * own "type" value, so one result handler can serve both adding and retyping.
 */
package com.elrotix.smartlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.core.Constants;

/**
 * Lets the user pick the lock model. Returns RESULT_OK with "device_type" (a
 * Constants.DEVICE_TYPE value) and the "type" extra it was started with (1 add a device, 2 retype
 * the current one).
 */
public class SelectDeviceType extends Activity {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both model views and the back button. Back finishes without
            // setting a result, so the caller receives RESULT_CANCELED and no extras.
            switch (v.getId()) {
                case R.id.deviceV3:
                    select(Constants.DEVICE_TYPE.V3);
                    break;
                case R.id.deviceV6:
                    select(Constants.DEVICE_TYPE.V6);
                    break;
                case R.id.backBtn:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device_type);
        findViewById(R.id.deviceV3).setOnClickListener(clickListener);
        findViewById(R.id.deviceV6).setOnClickListener(clickListener);
        findViewById(R.id.backBtn).setOnClickListener(clickListener);
    }

    private void select(int deviceType) {
        Intent data = new Intent();
        data.putExtra("device_type", deviceType);
        // "type" is returned unchanged and defaults to 1 (add) when the caller omitted it.
        data.putExtra("type", getIntent().getIntExtra("type", 1));
        setResult(RESULT_OK, data);
        finish();
    }
}
