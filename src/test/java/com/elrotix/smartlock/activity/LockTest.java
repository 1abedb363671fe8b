/*
 * Drives the lock screens reached from the main screen against the test server: lock settings
 * (remote open, rename, unbind, remote password, do not disturb, door opening and clearing logs),
 * temporary passwords, the lock's users and the log lists. Most tests begin with open, which adds
 * the user, binds the lock to him, logs in and clicks a main-screen button; the started screen is
 * then shown and the replies awaited before anything is asserted. Sub-screens are started the same
 * way, and their results are handed back to the calling screen with receiveResult, since
 * Robolectric does not deliver them by itself. The last log test builds LogAdapter directly from
 * rows in the server's text format.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrotix.smartlock.DeviceView;
import com.elrotix.smartlock.R;
import com.elrotix.smartlock.ServerTestBase;
import com.elrotix.smartlock.adapter.LogAdapter;
import com.elrotix.smartlock.bean.BeanFatory;
import com.elrotix.smartlock.bean.DeviceUser;
import com.elrotix.smartlock.bean.OpenWayEntity;
import com.elrotix.smartlock.core.RemotePassword;
import com.elrotix.smartlock.core.UserRole;
import com.elrotix.smartlock.listview.SwipeItemView;
import com.elrotix.smartlock.log.IRecordEntity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LockTest extends ServerTestBase {
    static final String PHONE = "13800000004", SERIAL = "LK20160001";
    /**
     * Set by open; the rename test reads the main screen's device view from it after LockSetting
     * has finished.
     */
    MainActivity main;

    /** Logs in with the lock bound and opens the screen behind the main screen's button. */
    private <T extends Activity> T open(int button) {
        server.addUser(PHONE, "secret4", null);
        server.bindDevice(PHONE, SERIAL, "Front door");
        main = loginToMain(PHONE, "secret4");
        main.findViewById(button).performClick();
        T screen = show(nextStarted());
        // Callers assert on the screen right away, so the replies to its first requests are
        // awaited here.
        waitForReplies();
        return screen;
    }

    private static void setText(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Clicks OK on whatever dialog was shown last, so it must follow the click that opened the
     * confirmation; the dialog is returned for checks after it closes.
     */
    private static Dialog okDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialogOk).performClick();
        return d;
    }

    @Test
    public void lockSettingRenameAndRemoteOpen() {
        LockSetting setting = open(R.id.lockSetting);
        // The remote open command reaches the server, which records it for SERIAL.
        setting.findViewById(R.id.remoteOpen).performClick();
        waitForReplies();
        assertTrue(server.isRemoteOpen(SERIAL));

        // Renaming goes through an input dialog; after OK and the reply, the screen finishes with
        // the new name saved on the server.
        setting.findViewById(R.id.deviceNameLayout).performClick();
        setText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.inputText, "Garage");
        okDialog();
        waitForReplies();
        assertEquals("Garage", server.deviceName(SERIAL));
        assertTrue(setting.isFinishing());
        // main started LockSetting for a result; handing RESULT_OK back with that same intent is
        // what makes its device view show the new name.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Garage", ((DeviceView) main.findViewById(R.id.deviceView)).getCurrentDevice().getName());
    }

    @Test
    public void lockSettingDeleteUnbinds() {
        LockSetting setting = open(R.id.lockSetting);
        // Delete asks for confirmation first; only after OK and the reply is the lock unbound from
        // PHONE and the screen finished.
        setting.findViewById(R.id.delect).performClick();
        okDialog();
        waitForReplies();
        assertTrue(setting.isFinishing());
        assertFalse(server.isBound(PHONE, SERIAL));
    }

    /** Fills the latest remote password dialog and submits it. */
    private static void submitRemotePassword(String old, String pwd) {
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        setText(d, R.id.oldPassword, old);
        setText(d, R.id.newPassword, pwd);
        // The same new value goes into both fields, so only the old password decides whether the
        // change is accepted.
        setText(d, R.id.confirmPassword, pwd);
        d.findViewById(R.id.submit).performClick();
    }

    @Test
    public void lockSettingRemotePasswordAndDoNotDisturb() {
        LockSetting setting = open(R.id.lockSetting);
        // RemotePassword reads the settings for SERIAL, so the switch and password changes made
        // through the screen can be checked without waiting for any reply.
        RemotePassword remote = new RemotePassword(app, SERIAL);
        // Switching remote open on opens the password dialog, where an empty old password is
        // accepted since none is stored yet.
        setting.findViewById(R.id.remoteOpenSwitch).performClick();
        assertTrue(remote.isRemoteOpen());
        submitRemotePassword("", "1357");
        assertTrue(remote.checkPassword("1357"));

        setting.findViewById(R.id.remotePasswordLayout).performClick();
        // A wrong old password (2468) keeps the dialog open and the stored password unchanged; the
        // right one (1357) closes it and stores 9753.
        submitRemotePassword("2468", "9753");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(remote.checkPassword("1357"));
        submitRemotePassword("1357", "9753");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(remote.checkPassword("9753"));

        // AnyChatService refuses the lock's calls while this is set
        setting.findViewById(R.id.DNDSwitch).performClick();
        // The flag is stored in the DOOR-LOCK preferences under the serial followed by _dnd, here
        // LK20160001_dnd.
        assertTrue(app.getSharedPreferences("DOOR-LOCK", 0).getBoolean(SERIAL + "_dnd", false));
    }

    @Test
    public void lockSettingOpenDoorThenClearLogs() {
        LockSetting setting = open(R.id.lockSetting);
        setting.findViewById(R.id.remoteOpen).performClick();
        waitForReplies();
        // After the remote open, this alarm and a door opening without a password, the server
        // holds 2 logs.
        server.addAlarmLog(SERIAL, 2, System.currentTimeMillis());
        setting.findViewById(R.id.openDoorLayout).performClick();
        waitForReplies();
        assertEquals(2, server.logCount(SERIAL));
        // with a remote password set, the door opens only with it
        RemotePassword remote = new RemotePassword(app, SERIAL);
        remote.setRemoteOpen(true);
        remote.savePassword("1357");
        // Only one of the two tries adds a log, taking the count from 2 to 3, and after both the
        // latest toast is still the wrong-password error shown for 2468.
        for (String pwd : new String[]{"2468", "1357"}) {
            setting.findViewById(R.id.openDoorLayout).performClick();
            setText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.inputText, pwd);
            okDialog();
            waitForReplies();
        }
        assertEquals(setting.getString(R.string.error_check_remote_open_password), ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.logCount(SERIAL));

        // Clearing asks for confirmation, then empties the server's logs and shows a dialog with a
        // finishing animation.
        setting.findViewById(R.id.clearTraceLayout).performClick();
        okDialog();
        waitForReplies();
        assertEquals(0, server.logCount(SERIAL));
        Dialog clearing = null;
        // The clearing dialog is found as the shown dialog holding an img view; if several do, the
        // last one is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.img) != null) clearing = d;
        ImageView img = clearing.findViewById(R.id.img);
        assertEquals(R.drawable.anin_clear_logs_finish, shadowOf(img.getDrawable()).getCreatedFromResId());
        // 900 ms of main-looper time is enough for the clearing dialog to close itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(clearing.isShowing());
    }

    private void swipeOpen(ListView list, int row) {
        // Rows exist only after a measure and layout, so the list is laid out at 480 by 800 before
        // the row is fetched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        SwipeItemView item = (SwipeItemView) list.getChildAt(row);
        long t = SystemClock.uptimeMillis();
        // The swipe goes straight to the row's onRequireTouchEvent at y 10: down at x 470, then
        // move and up at x 10, a 460-pixel drag to the left that uncovers the row's edit and
        // delete buttons.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 470}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}}) {
            item.onRequireTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 10, 0));
        }
    }

    @Test
    public void tempPasswordsAddEditDelete() {
        LockSetting setting = open(R.id.lockSetting);
        setting.findViewById(R.id.tempPasswordLayout).performClick();
        TempPassword temps = show(nextStarted());
        waitForReplies();
        ListView list = temps.findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        // The same password is saved twice: the first save finishes the add screen and its result
        // reloads the list, the second is refused as a duplicate and leaves the screen open, so
        // one row remains.
        for (String pwd : new String[]{"135790", "135790"}) {
            temps.findViewById(R.id.nextBtn).performClick();
            Intent request = nextStarted();
            AddTempPassword add = show(request);
            setText(add.getWindow().getDecorView(), R.id.name, "Guest");
            setText(add.getWindow().getDecorView(), R.id.password, pwd);
            // Each time picker is confirmed with OK and its preset value left as it is.
            for (int id : new int[]{R.id.startTime, R.id.endTime}) {
                add.findViewById(id).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            }
            add.findViewById(R.id.save).performClick();
            waitForReplies();
            // Only a finished add screen has a result to hand back; the refused duplicate does
            // not.
            if (add.isFinishing()) shadowOf(temps).receiveResult(request, Activity.RESULT_OK, null);
            waitForReplies();
        }
        assertEquals(temps.getString(R.string.duplicate_temp_password), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());

        swipeOpen(list, 0);
        // Editing reuses AddTempPassword with only the name changed; the result handed back makes
        // row 0 show Cleaner.
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        Intent request = nextStarted();
        AddTempPassword edit = show(request);
        setText(edit.getWindow().getDecorView(), R.id.name, "Cleaner");
        edit.findViewById(R.id.save).performClick();
        waitForReplies();
        shadowOf(temps).receiveResult(request, Activity.RESULT_OK, null);
        waitForReplies();
        assertEquals("Cleaner", ((OpenWayEntity) list.getAdapter().getItem(0)).getName());

        swipeOpen(list, 0);
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        // The test waits until a dialog is actually showing, as okDialog would otherwise click
        // whatever dialog was shown last.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        okDialog();
        waitForReplies();
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Opens AddUser from the user list and submits the phone; the result intent is passed back to
     * the list only if the screen finished, which a refused phone does not do.
     */
    private void addUser(UserManager users, String phone) {
        users.findViewById(R.id.nextBtn).performClick();
        Intent request = nextStarted();
        AddUser add = show(request);
        setText(add.getWindow().getDecorView(), R.id.mobile, phone);
        add.findViewById(R.id.submit).performClick();
        waitForReplies();
        if (add.isFinishing()) shadowOf(users).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());
    }

    @Test
    public void lockUsersAddModifyDelete() {
        server.addUser("13800000005", "secret5", "Bob");
        UserManager users = open(R.id.userManager);
        ListView list = users.findViewById(R.id.userList);
        // The list starts with the logged-in user alone, the lock's super admin.
        assertEquals(1, list.getAdapter().getCount());
        // the super admin has no role radio: saving him keeps his role
        shadowOf(list).performItemClick(0);
        show(nextStarted()).findViewById(R.id.nextBtn).performClick();
        waitForReplies();
        // 13900000000 has no account on the server, so it is refused with the not-exist toast;
        // 13800000005 was added above and ends up bound to the lock.
        addUser(users, "13900000000");
        assertEquals(users.getString(R.string.device_user_not_exist), ShadowToast.getTextOfLatestToast());
        addUser(users, "13800000005");
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(server.isBound("13800000005", SERIAL));

        // Row 1 is the user just added; ModifyUser renames him and makes him admin, and its result
        // intent carries the change back to the list.
        shadowOf(list).performItemClick(1);
        Intent request = nextStarted();
        ModifyUser modify = show(request);
        setText(modify.getWindow().getDecorView(), R.id.name, "Bobby");
        modify.findViewById(R.id.admin).performClick();
        modify.findViewById(R.id.nextBtn).performClick();
        waitForReplies();
        shadowOf(users).receiveResult(request, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        DeviceUser bob = (DeviceUser) list.getAdapter().getItem(1);
        assertEquals("Bobby", bob.getName());
        assertEquals(UserRole.ADMIN, bob.getRole());

        // Delete is reached from the same ModifyUser screen; the result after confirming removes
        // the row and unbinds the user on the server.
        modify.findViewById(R.id.delect).performClick();
        okDialog();
        waitForReplies();
        shadowOf(users).receiveResult(request, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(server.isBound("13800000005", SERIAL));
    }

    @Test
    public void logsBothTabsRefreshAndNextPage() {
        long now = System.currentTimeMillis();
        server.addUser(PHONE, "secret4", null);
        server.bindDevice(PHONE, SERIAL, "Front door");
        // 30 action logs one minute apart, the oldest 30 minutes ago, and one alarm a second ago;
        // only 25 records arrive on the first page.
        for (int i = 0; i < 30; i++) server.addActionLog(SERIAL, "Ann", 1, now - 60000L * (30 - i));
        server.addAlarmLog(SERIAL, 2, now - 1000);
        Logs logs = open(R.id.logs);
        PullToRefreshListView pull = logs.findViewById(R.id.logList);
        ListView list = pull.getRefreshableView();
        assertEquals(25, records(list));

        // Reporting the last item as visible and the scroll as idle asks for the next page, which
        // brings the remaining 5 for 30 in all.
        pull.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForReplies();
        assertEquals(30, records(list));

        // The alarm tab lists the one alarm; a second alarm is then added on the server and only a
        // pull down to refresh brings it in.
        logs.findViewById(R.id.logAlram).performClick();
        waitForReplies();
        assertEquals(1, records(list));
        server.addAlarmLog(SERIAL, 3, now);
        pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        // The pull is a touch sequence at x 100: down at y 10, moves to 60, 80 and 400, and up at
        // 400, a 390-pixel drag that the count of 2 afterwards shows was taken as a refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 80},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        waitForReplies();
        assertEquals(2, records(list));
    }

    /** An alarm row as the server sends it: serial, time, type, extend. */
    private static IRecordEntity alarm(long time, String extend) {
        // Fields are joined with a backspace character, and the type is fixed at 2.
        return BeanFatory.AlarmLog(SERIAL + "\b" + time + "\b2\b" + extend);
    }

    @Test
    public void logPagesTitleEachDayAndRowsShowOnlyTheirOwnPictures() {
        // Network downloads are denied so the image loader only sets up the picture views; they
        // are allowed again at the end.
        ImageLoader.getInstance().denyNetworkDownloads(true);
        long now = System.currentTimeMillis();
        // Three alarms on one day with 3, 1 and 4 pictures, then a page of two rows from the day
        // before.
        LogAdapter adapter = new LogAdapter(Arrays.asList(alarm(now, "{imgs:[{img:a1},{img:a2},{img:a3}]}"),
                alarm(now - 1, "{imgs:[{img:b1}]}"), alarm(now - 2, "{imgs:[{img:c1},{img:c2},{img:c3},{img:c4}]}")), app);
        // the next page starts on the day before; extend and content that are no JSON
        adapter.addLog(Arrays.asList(alarm(now - 86400000L, "not json"),
                BeanFatory.ActionLog("Ann\b" + SERIAL + "\b" + (now - 86400001L) + "\bnot json\b1")));
        // Seven items: a day title and the three alarms, then a second title and the two rows of
        // the older page; item 4 is that second title, of view type 0.
        assertEquals(7, adapter.getCount());
        assertEquals(0, adapter.getItemViewType(4));

        // One row view is reused across positions, as a list recycles it, so pictures left from an
        // earlier row would show up. Row 2 has one picture, shown in img3 alone; row 3 has four,
        // with c3 in img1 and c1 in img3.
        View row = adapter.getView(1, null, null);
        adapter.getView(2, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img3).getVisibility());
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.img1).getVisibility());
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.img2).getVisibility());
        adapter.getView(3, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img1).getVisibility());
        assertTrue(((String) row.findViewById(R.id.img1).getTag()).endsWith("/c3"));
        assertTrue(((String) row.findViewById(R.id.img3).getTag()).endsWith("/c1"));
        // Rows 5 and 6 carry the non-JSON extend and content; binding them only has to throw
        // nothing.
        adapter.getView(5, row, null);
        adapter.getView(6, row, null);
        ImageLoader.getInstance().denyNetworkDownloads(false);
    }

    /** Log records shown, without the day titles. */
    private static int records(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof IRecordEntity) n++;
        }
        return n;
    }
}
