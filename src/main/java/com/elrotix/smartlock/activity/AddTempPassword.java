/*
 * Adds or edits a temporary lock password for the device named by the "serial" extra, with a name,
 * a start and end time and a repeat toggle. Times are chosen in a five-wheel dialog that writes
 * the choice as text into the tapped TextView. The save path parses that same text back into epoch
 * milliseconds with TimeUtil.ALL_OF_DAY_NO_SEC. Adding first checks the password and then sends
 * addTempPassword. Editing sends editTempPassword for the entity from "data" without a password. A
 * successful reply sets RESULT_OK and finishes.
 */
package com.elrotix.smartlock.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elrotix.smartlock.AnimationDialog;
import com.elrotix.smartlock.R;
import com.elrotix.smartlock.Utils.TimeUtil;
import com.elrotix.smartlock.adapter.OArrayWheelAdapter;
import com.elrotix.smartlock.bean.OpenWayEntity;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;
import com.wx.wheelview.widget.WheelView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

public class AddTempPassword extends BaseActivity {
    public static final int ACTIVITY_TYPE_ADD = 1;
    public static final int ACTIVITY_TYPE_EDIT = 2;
    /**
     * ACTIVITY_TYPE_ADD or ACTIVITY_TYPE_EDIT, taken from the "type" extra with add as the
     * default. It decides both the screen setup and which request is sent on save.
     */
    private int cmdType;
    /**
     * Device serial sent with every add and edit request, read as-is from the intent.
     */
    private String serial;
    private EditText etName;
    private EditText etPassword;
    private TextView startTime;
    private TextView endTime;
    /**
     * Checked means repeated use. On save a checked toggle is sent as flag 0 and an unchecked one
     * as flag 1.
     */
    private ToggleButton tgTepeatedly;
    /**
     * Present only in edit mode, where its id identifies the password being changed.
     */
    private OpenWayEntity entity;
    /**
     * Replaced by each showTimeDialog call, together with the five wheel fields below. The
     * dialog's OK and cancel handlers reach the dialog and wheels through these fields.
     */
    private AnimationDialog timeDialog;
    private WheelView yearWheelView;
    private WheelView monthWheelView;
    private WheelView dayWheelView;
    private WheelView hourWheelView;
    private WheelView minuteWheelView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_temp_password);
        setActionBarTitle(getString(R.string.add_temp_password));
        serial = getIntent().getStringExtra("serial");
        cmdType = getIntent().getIntExtra("type", ACTIVITY_TYPE_ADD);
        etName = (EditText) findViewById(R.id.name);
        etPassword = (EditText) findViewById(R.id.password);
        startTime = (TextView) findViewById(R.id.startTime);
        startTime.setOnClickListener(clickListener);
        endTime = (TextView) findViewById(R.id.endTime);
        endTime.setOnClickListener(clickListener);
        tgTepeatedly = (ToggleButton) findViewById(R.id.repeatedly);
        tgTepeatedly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        findViewById(R.id.save).setOnClickListener(clickListener);
        // Edit mode requires an OpenWayEntity under "data". Its times are formatted with the same
        // formatter the save path parses with, so an unchanged form can be saved directly.
        if (cmdType == ACTIVITY_TYPE_EDIT) {
            entity = (OpenWayEntity) getIntent().getSerializableExtra("data");
            etName.setText(entity.getName());
            etPassword.setText(entity.getPassword());
            startTime.setText(TimeUtil.ALL_OF_DAY_NO_SEC.format(entity.getStartTime()));
            endTime.setText(TimeUtil.ALL_OF_DAY_NO_SEC.format(entity.getEndTime()));
            // Flag 1 leaves the toggle unchecked and any other flag checks it, matching the 0/1
            // sent on save.
            tgTepeatedly.setChecked(entity.getFlag() != 1);
            // The password cannot be changed here, so its row is hidden and the edit request
            // carries none.
            findViewById(R.id.passwordLayout).setVisibility(View.GONE);
            setActionBarTitle(getString(R.string.edit_temp_password));
        } else {
            setActionBarTitle(getString(R.string.add_temp_password));
        }
    }

    /**
     * One listener is shared by both time views and the save button, and the view id tells them
     * apart.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.startTime:
                case R.id.endTime:
                    Calendar calendar = Calendar.getInstance();
                    TextView timeView = (TextView) v;
                    String time = timeView.getText().toString();
                    // A view still showing the hint opens the picker at the current time.
                    // Otherwise its text is parsed, and on a parse failure the empty catch leaves
                    // the calendar at the current time.
                    if (!time.equals(getString(R.string.hint_click_get_time))) {
                        try {
                            calendar.setTime(TimeUtil.ALL_OF_DAY_NO_SEC.parse(time));
                        } catch (ParseException e) {
                        }
                    }
                    // The calendar seeds the wheels, and timeView is where the chosen text is
                    // written back.
                    showTimeDialog(calendar, timeView);
                    break;
                case R.id.save:
                    if (cmdType == ACTIVITY_TYPE_ADD) {

                        // Length is checked only when adding, since edit sends no password.
                        if (etPassword.getText().length() != 6) {
                            Toast.makeText(AddTempPassword.this, R.string.hing_password_length, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Digits only, with a non-zero first digit. Together with the length
                        // check, "123450" passes, while "012345" and "12a456" are rejected.
                        String rg = "^[1-9]\\d*$";

                        // 数字的正则表达式
                        if (!Pattern.matches(rg, etPassword.getText().toString())) {
                            Toast.makeText(AddTempPassword.this, R.string.hing_password_only_number, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // If either time still shows the hint, parsing throws and nothing is sent;
                        // the user is asked to pick the time.
                        try {
                            // Both times become epoch milliseconds here, and the toggle becomes
                            // the flag byte: 0 when checked, 1 otherwise.
                            executorTask(OperationSet.Device.addTempPassword(serial
                                    , etName.getText().toString(),
                                    etPassword.getText().toString(),
                                    TimeUtil.ALL_OF_DAY_NO_SEC.parse(startTime.getText().toString()).getTime(),
                                    TimeUtil.ALL_OF_DAY_NO_SEC.parse(endTime.getText().toString()).getTime(),
                                    (byte) (tgTepeatedly.isChecked() ? 0 : 1),
                                    new ResponseTask.ResponseCallbackIml() {
                                        @Override
                                        public boolean onSuccessed(String response) {
                                            setResult(RESULT_OK);
                                            finish();
                                            return true;
                                        }
                                    }));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Toast.makeText(AddTempPassword.this, R.string.hint_click_get_time, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The edit path skips the password checks. It sends the entity id with the
                        // name, both parsed times and the flag, and the same ParseException
                        // handling applies.
                        try {
                            executorTask(OperationSet.Device.editTempPassword(entity.getId()
                                    , serial
                                    , etName.getText().toString()
                                    , TimeUtil.ALL_OF_DAY_NO_SEC.parse(startTime.getText().toString()).getTime()
                                    , TimeUtil.ALL_OF_DAY_NO_SEC.parse(endTime.getText().toString()).getTime()
                                    , (byte) (tgTepeatedly.isChecked() ? 0 : 1),
                                    new ResponseTask.ResponseCallbackIml() {
                                        @Override
                                        public boolean onSuccessed(String response) {
                                            setResult(RESULT_OK);
                                            finish();
                                            return true;
                                        }
                                    }));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Toast.makeText(AddTempPassword.this, R.string.hint_click_get_time, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds a picker with year, month, day, hour and minute wheels, each seeded from calendar. OK
     * writes the selection into timeView; cancel only closes.
     */
    public void showTimeDialog(final Calendar calendar, final TextView timeView) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_wheel_view, null);
        View.OnClickListener _clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ok) {
                    // Wheel items are strings, and all but the year are zero-padded to two digits.
                    // For example, year Y, month 03, day 02, hour 09 and minute 05 produce
                    // "Y-03-02 09:05".
                    StringBuffer sb = new StringBuffer();
                    sb.append(yearWheelView.getSelectionItem());
                    sb.append("-");
                    sb.append(monthWheelView.getSelectionItem());
                    sb.append("-");
                    // A day past the end of the month picked is cut to that month's last day.
                    Calendar picked = Calendar.getInstance();
                    // Day 1 of the picked year and month, used only to ask how many days that
                    // month has. For example, month 02 with day 31 picked writes day 28 or 29,
                    // depending on the year.
                    picked.set(Integer.parseInt((String) yearWheelView.getSelectionItem()),
                            Integer.parseInt((String) monthWheelView.getSelectionItem()) - 1, 1);
                    sb.append(String.format("%02d", Math.min(Integer.parseInt((String) dayWheelView.getSelectionItem()),
                            picked.getActualMaximum(Calendar.DATE))));
                    sb.append(" ");
                    sb.append(hourWheelView.getSelectionItem());
                    sb.append(":");
                    sb.append(minuteWheelView.getSelectionItem());
                    timeView.setText(sb.toString());
                }
                // Runs for both buttons, so OK writes and then closes, while cancel just closes.
                timeDialog.dismiss();
            }
        };
        view.findViewById(R.id.cancel).setOnClickListener(_clickListener);
        view.findViewById(R.id.ok).setOnClickListener(_clickListener);
        yearWheelView = (WheelView) view.findViewById(R.id.wheelYear);
        yearWheelView.setWheelAdapter(new OArrayWheelAdapter(this).setSuffix(getString(R.string.year)));
        yearWheelView.setSkin(WheelView.Skin.Holo);
        ArrayList<String> years = new ArrayList<>();
        Calendar yearCalendar = Calendar.getInstance();
        // Index 1 is the current year. It is kept when the calendar's year is not among the four
        // listed.
        int selectYear = 1;
        int currentYear = calendar.get(Calendar.YEAR);
        // Lists four years, from one before the current year to two after. If the calendar's year
        // is the current year plus one, it matches at i = 1, so index 2 is selected.
        for (int i = -1; i < 3; i++) {
            int yearNumber = yearCalendar.get(Calendar.YEAR) + i;
            years.add(String.valueOf(yearNumber));
            if (currentYear == yearNumber) {
                selectYear = i + 1;
            }
        }
        yearWheelView.setWheelData(years);
        yearWheelView.setSelection(selectYear);
        monthWheelView = (WheelView) view.findViewById(R.id.wheelMonth);
        monthWheelView.setWheelAdapter(new OArrayWheelAdapter(this).setSuffix(getString(R.string.month)));
        monthWheelView.setSkin(WheelView.Skin.Holo);
        ArrayList<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(String.format("%02d", i));
        }
        monthWheelView.setWheelData(months);
        // MONTH is zero-based, which matches the index in "01".."12". For example, March is 2,
        // which selects "03".
        monthWheelView.setSelection(calendar.get(Calendar.MONTH));
        dayWheelView = (WheelView) view.findViewById(R.id.wheelDay);
        dayWheelView.setWheelAdapter(new OArrayWheelAdapter(this).setSuffix(getString(R.string.day)));
        dayWheelView.setSkin(WheelView.Skin.Holo);
        ArrayList<String> days = new ArrayList<>();
        // The day count comes from the month of the calendar passed in. It is not rebuilt when the
        // month wheel changes.
        int dayNum = calendar.getActualMaximum(Calendar.DATE);
        // For example, a calendar in April fills the list with "01" to "30".
        for (int i = 1; i <= dayNum; i++) {
            days.add(String.format("%02d", i));
        }
        dayWheelView.setWheelData(days);
        // DATE is one-based, so one is subtracted to get the list index.
        dayWheelView.setSelection(calendar.get(Calendar.DATE) - 1);
        hourWheelView = (WheelView) view.findViewById(R.id.wheelHour);
        hourWheelView.setWheelAdapter(new OArrayWheelAdapter(this).setSuffix(getString(R.string.hour)));
        hourWheelView.setSkin(WheelView.Skin.Holo);
        ArrayList<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(String.format("%02d", i));
        }
        hourWheelView.setWheelData(hours);
        // HOUR_OF_DAY (0 to 23) and MINUTE (0 to 59) equal the indexes of their zero-padded lists.
        hourWheelView.setSelection(calendar.get(Calendar.HOUR_OF_DAY));
        minuteWheelView = (WheelView) view.findViewById(R.id.wheelMinute);
        minuteWheelView.setWheelAdapter(new OArrayWheelAdapter(this).setSuffix(getString(R.string.minute)));
        minuteWheelView.setSkin(WheelView.Skin.Holo);
        ArrayList<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(String.format("%02d", i));
        }
        minuteWheelView.setWheelData(minutes);
        minuteWheelView.setSelection(calendar.get(Calendar.MINUTE));
        // A new dialog is made on each call, and the field now points to it so the button handler
        // can dismiss it.
        timeDialog = new AnimationDialog(this);
        timeDialog.setContentView(view);
        timeDialog.show(true);
    }

    /**
     * 取得当前月的天数
     */
    public int getCurrentMonthDay() {

        // Always works on the current date, not on any value chosen in the picker.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);//把日期设置为当月第一天
        // roll changes only the day field and wraps within the month without changing the month,
        // so rolling day 1 back by one lands on the month's last day, e.g. 30 in a 30-day month.
        calendar.roll(Calendar.DATE, -1);//日期回滚一天，也就是最后一天
        return calendar.get(Calendar.DATE);
    }
}
