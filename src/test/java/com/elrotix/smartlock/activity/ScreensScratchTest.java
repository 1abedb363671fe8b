package com.elrotix.smartlock.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.ServerTestBase;
import com.elrotix.smartlock.service.UpdateApkService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ScreensScratchTest extends ServerTestBase {
    static final String PHONE = "13800000001", SERIAL = "LK20160001";

    @Test
    public void users() {
        server.addUser(PHONE, "secret1", "Ann");
        server.bindDevice(PHONE, SERIAL, "Front door");
        server.addUser("13800000002", "secret2", "Bob");
        loginToMain(PHONE, "secret1");
        UserManager um = Robolectric.buildActivity(UserManager.class, new Intent().putExtra("serial", SERIAL)).setup().get();
        waitForReplies();
        ListView list = (ListView) um.findViewById(R.id.userList);
        System.out.println("users: " + list.getAdapter().getCount());
        um.findViewById(R.id.nextBtn).performClick();
        Intent add = nextStarted();
        System.out.println("started " + add);
        AddUser au = show(add);
        ((EditText) au.findViewById(R.id.mobile)).setText("13800000002");
        au.findViewById(R.id.submit).performClick();
        waitForReplies();
        waitFor(() -> au.isFinishing());
        shadowOf(um).receiveResult(add, shadowOf(au).getResultCode(), shadowOf(au).getResultIntent());
        System.out.println("users after add: " + list.getAdapter().getCount());
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        Intent mod = nextStarted();
        System.out.println("started " + mod);
    }

    @Test
    public void temps() {
        server.addUser(PHONE, "secret1", "Ann");
        server.bindDevice(PHONE, SERIAL, "Front door");
        loginToMain(PHONE, "secret1");
        TempPassword tp = Robolectric.buildActivity(TempPassword.class, new Intent().putExtra("serial", SERIAL)).setup().get();
        waitForReplies();
        ListView list = (ListView) tp.findViewById(R.id.list);
        System.out.println("temps: " + list.getAdapter().getCount() + " empty " + tp.findViewById(R.id.emptyView).getVisibility());
        tp.findViewById(R.id.nextBtn).performClick();
        Intent add = nextStarted();
        AddTempPassword a = show(add);
        ((EditText) a.findViewById(R.id.name)).setText("Guest");
        ((EditText) a.findViewById(R.id.password)).setText("123456");
        ((TextView) a.findViewById(R.id.startTime)).setText("2026-01-01 10:00");
        ((TextView) a.findViewById(R.id.endTime)).setText("2027-01-01 10:00");
        a.findViewById(R.id.save).performClick();
        waitForReplies();
        waitFor(() -> a.isFinishing());
        shadowOf(tp).receiveResult(add, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        waitForReplies();
        System.out.println("temps after add: " + list.getAdapter().getCount());
        list.measure(1000, 1000); list.layout(0,0,1000,1000);
        android.view.View row = list.getAdapter().getView(0, null, list);
        row.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1000, row.getMeasuredHeight());
        com.elrotix.smartlock.listview.SwipeItemView sv = (com.elrotix.smartlock.listview.SwipeItemView) row;
        sv.onRequireTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 900, 10, 0));
        sv.onRequireTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 600, 10, 0));
        sv.onRequireTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 600, 10, 0));
        System.out.println("scrollX " + sv.getScrollX() + " btn w " + row.findViewById(R.id.delete).getWidth());
        row.findViewById(R.id.delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialogOk).performClick();
        waitForReplies();
        System.out.println("temps after del: " + list.getAdapter().getCount());
    }

    @Test
    public void update() throws Exception {
        server.addUser(PHONE, "secret1", "Ann");
        server.setVersion(5, "2.0", 1, "new");
        loginToMain(PHONE, "secret1");
        ShadowDialog.reset();
        SoftUpdate su = Robolectric.buildActivity(SoftUpdate.class).setup().get();
        waitForReplies();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("state " + ((TextView) su.findViewById(R.id.updateState)).getText());
        d.findViewById(R.id.dialogOk).performClick();
        Intent svc;
        do { svc = shadowOf(app).getNextStartedService(); } while (!svc.getComponent().getClassName().endsWith("UpdateApkService"));
        System.out.println("svc " + svc + " " + svc.getStringExtra("DownloadUrl"));
        UpdateApkService s = Robolectric.buildService(UpdateApkService.class, svc).create().startCommand(0, 1).get();
        Intent[] inst = new Intent[1];
        waitFor(() -> { Intent i = shadowOf(app).getNextStartedActivity(); if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) inst[0] = i; return inst[0] != null; });
        System.out.println("install " + inst[0] + " " + inst[0].getType());
        java.io.InputStream in = app.getContentResolver().openInputStream(inst[0].getData());
        System.out.println("bytes " + in.available());
    }
}
