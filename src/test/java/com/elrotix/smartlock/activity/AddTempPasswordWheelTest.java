/*
 * Checks the date-time picker of AddTempPassword. Clicking startTime opens a dialog of five
 * WheelViews that start at the field's current time; tapping rows and pressing OK writes the
 * chosen time back into the field. tap() clicks the visible row whose text starts with a label and
 * fails if no such row is on screen. The second case checks that a day beyond the end of the new
 * month is cut to that month's last day.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elrotix.smartlock.R;
import com.elrotix.smartlock.ServerTestBase;
import com.elrotix.smartlock.Utils.TimeUtil;
import com.wx.wheelview.widget.WheelView;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AddTempPasswordWheelTest extends ServerTestBase {

    /** Taps the row of the wheel that shows item. */
    private static void tap(Dialog dialog, int wheelId, String item) {
        WheelView<?> wheel = (WheelView<?>) dialog.findViewById(wheelId);
        // Only rows that are currently laid out are children. The adapter position passed to the
        // click is the first visible position plus the child index.
        for (int i = 0; i < wheel.getChildCount(); i++) {
            // This is a prefix match, so a row may carry more text after the label.
            if (((TextView) wheel.getChildAt(i)).getText().toString().startsWith(item)) {
                wheel.performItemClick(wheel.getChildAt(i), wheel.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        fail(item + " not shown");
    }

    @Test
    public void timeWheelsStartAtTheFieldsTimeAndWriteTheTappedTime() throws Exception {
        AddTempPassword screen = Robolectric.buildActivity(AddTempPassword.class,
                new Intent(app, AddTempPassword.class).putExtra("serial", "LK20160001")).setup().get();
        // The field uses the current year so that the year wheel covers it, and year + 1 is one
        // row away.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        TextView start = (TextView) screen.findViewById(R.id.startTime);
        start.setText(year + "-03-07 09:05");
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the wheels show the field's time in the middle, so its neighbours are on screen
        tap(dialog, R.id.wheelYear, String.valueOf(year + 1));
        tap(dialog, R.id.wheelMonth, "04");
        tap(dialog, R.id.wheelDay, "08");
        tap(dialog, R.id.wheelHour, "10");
        tap(dialog, R.id.wheelMinute, "06");
        // A second of looper time lets the taps take effect before OK reads the wheels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.ok).performClick();
        String text = start.getText().toString();
        assertEquals((year + 1) + "-04-08 10:06", text);
        Calendar picked = Calendar.getInstance();
        // Parsing the text with the app's own format shows it matches that format. Calendar.MONTH
        // counts from 0, so April is 3.
        picked.setTime(TimeUtil.ALL_OF_DAY_NO_SEC.parse(text));
        assertEquals(10, picked.get(Calendar.HOUR_OF_DAY));
        assertEquals(3, picked.get(Calendar.MONTH));

        // the 31st moved to February is cut to February's last day
        start.setText(year + "-01-31 09:05");
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        tap(dialog, R.id.wheelMonth, "02");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.ok).performClick();
        // The expected last day comes from GregorianCalendar for the same year: 28 in a common
        // year, 29 in a leap year.
        assertEquals(year + "-02-" + new GregorianCalendar(year, Calendar.FEBRUARY, 1).getActualMaximum(Calendar.DATE) + " 09:05",
                start.getText().toString());
    }
}
