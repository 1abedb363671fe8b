/*
 * Maps each kind of lock alarm record to a title, an icon and an optional detail line, with one
 * enum constant per kind implementing the same ILogUnit methods as the action kinds. Titles come
 * from string resources and icons are mipmap ids. Most constants either return no content or put
 * the record's user name into format_log_context. LOG_LOW_POWER instead reads a two-value power
 * array from the record's extension parameters and builds one line for each reading at or below
 * its threshold.
 */
package com.elrotix.smartlock.log;

import android.content.Context;
import android.text.TextUtils;

import com.elrotix.smartlock.R;

import org.json.JSONArray;
import org.json.JSONException;

public enum  AlarmLogType implements ILogUnit{
    /**
     * Fallback kind with null content, the same as the action fallback.
     */
    LOG_UNDEFINE(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            return null;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_undefine);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_alarm_undefind;
        }
    },
    /**
     * Mobile capture records show the user name when present and use the snapshot icon.
     */
    LOG_MOBILE_CAPTRUE(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_mobile_captrue);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_snapshot;
        }
    },

    LOG_LOW_POWER(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            // The cast expects the "power" parameter to hold a JSONArray; any other non-null type
            // throws ClassCastException here, while null skips the block and yields "".
            JSONArray powers = (JSONArray) al.getExtendParams("power");
            StringBuilder sb = new StringBuilder();
            if(powers !=null){
                try {
                    // Index 1 is tested first, so its line comes first in the output; a reading of
                    // 20 or less counts as low, so [50, 15] yields only the index 0 line.
                    if(powers.getInt(1)<=20){
                        // The reading is formatted into log_low_up_power, and a percent sign is
                        // appended after the formatted text.
                        sb.append(String.format(context.getString(R.string.log_low_up_power),powers.getInt(1))+"%");
                    }
                    if(powers.getInt(0)<=20){
                        // The newline only separates two lines: [10, 15] gives the index 1 line
                        // for 10, then a newline, then the index 0 line for 15.
                        if(sb.length()>0){
                            sb.append('\n');
                        }
                        sb.append(String.format(context.getString(R.string.log_low_down_power),powers.getInt(0))+"%");
                    }
                } catch (JSONException e) {
                    // getInt throws JSONException when an index is missing or not numeric; the
                    // exception is only printed and whatever was already built is returned, so a
                    // one-element array gives "".
                    e.printStackTrace();
                }

            }
            // Returns "" rather than null when no reading is low, unlike the kinds that return
            // null.
            return sb.toString();
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_low_power);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_alarm_power_low;
        }
    },
    /**
     * Tamper alarms show the user name when present, under the undefined-alarm icon.
     */
    LOG_TAMPER_ALARM(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_tamper_alarm);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_alarm_undefind;
        }
    },
    /**
     * Hold alarms use the same user-name content rule with their own title and icon.
     */
    LOG_HOLD_ALARM(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_hold_alarm);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_alram_pick_proof;
        }
    },

    /**
     * The max-try, not-locked and infrared kinds carry no detail line and are shown by title and
     * icon only.
     */
    LOG_FINGERPRINT_MAX_TRY(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            return null;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_fingerprint_max_try);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_alarm_try_fingerprint;
        }
    },

    /**
     * Too many password attempts yields null content, like the fingerprint case above.
     */
    LOG_PASSWORD_MAX_TRY(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            return null;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_password_max_try);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_alarm_try_password;
        }
    },

    /**
     * Not-locked alarms give null content regardless of the record.
     */
    LOG_NOT_LOCK(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            return null;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_not_lock);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_alarm_not_close;
        }
    },

    LOG_NOT_USE(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            return null;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_not_lock);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_alarm_not_close;
        }
    },

    /**
     * Last constant; it shares the snapshot icon with LOG_MOBILE_CAPTRUE and has null content.
     */
    LOG_INFRARED_CALL(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            return null;
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_infrared_call);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_snapshot;
        }
    }
}
