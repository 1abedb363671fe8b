/*
 * Maps each kind of lock action record to display text and an icon, with one enum constant per
 * kind and each constant overriding the three ILogUnit methods. getTitle reads a fixed string
 * resource through the given Context, and getIcon returns a mipmap resource id. getContent builds
 * a detail line from the IRecordEntity passed in, usually by putting the record's user name into
 * the shared format_log_context resource. Title and icon depend only on the constant, while
 * content depends on the record. A caller can therefore render any record by taking its
 * getLogType() and calling these three methods with a Context.
 */
package com.elrotix.smartlock.log;

import android.content.Context;
import android.text.TextUtils;

import com.elrotix.smartlock.R;

/**
 * Each constant carries its own anonymous body, so adding a kind means implementing all three
 * methods inside it; declaration order fixes each constant's ordinal() and the order that values()
 * returns.
 */
public enum ActionLogType implements ILogUnit {
    /**
     * Fallback kind with no detail line, only a generic title and the undefined-alarm icon.
     */
    LOG_UNDEFINE(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            // Returns null rather than an empty string, and never reads the record.
            return null;
        }

        @Override
        public String getTitle(Context context) {
            // The title is looked up in string resources on every call, so it follows the locale
            // active when getTitle runs.
            return context.getString(R.string.log_undefine);
        }

        @Override
        public int getIcon() {
            // Icons are returned as resource ids, not loaded drawables; turning the id into an
            // image is left to the caller.
            return R.mipmap.icon_alarm_undefind;
        }
    },
    LOG_OPEN_BY_PWD(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            // Most constants below repeat this pattern: TextUtils.isEmpty is true for both null
            // and "", so a record with no user name yields null content rather than a line with a
            // blank name.
            String UserName = al.getUserName();
            // For a user name such as "u1", the result is the format_log_context string with "u1"
            // as its argument; the resource alone decides the wording around it.
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_open_by_pwd);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_password_open;
        }
    },
    /**
     * Fingerprint opening uses the same user-name content rule as password opening; only the title
     * resource and the icon differ.
     */
    LOG_OPEN_BY_FRINGERPRINT(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_open_by_fringerprint);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_fingerprint_open;
        }
    },
    /**
     * App opening keeps the user-name content rule and shows the remote-open icon.
     */
    LOG_OPEN_BY_APP(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_open_by_app);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_remote_open;
        }
    },
    /**
     * IC card opening also builds its content from the user name alone.
     */
    LOG_OPEN_BY_IC_CARD(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_open_by_ic_card);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_remote_open;
        }
    },
    /**
     * Ring call records pair the log_ring_call title and the call-ring icon with the usual
     * user-name content.
     */
    LOG_OPEN_BY_RING_CALL(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_ring_call);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_call_ring;
        }
    },
    /**
     * The only constant whose content needs a second value from the record: a target user name
     * read from its extension parameters.
     */
    LOG_OPEN_BY_CALL_TRANSFER(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            // Read under the key target_user_name and not checked, so whatever
            // getStringExtendParams returns, including null, goes into the format unchanged.
            String targetUserName = al.getStringExtendParams("target_user_name");
            // The empty check covers only the acting user; with names "a" and "b",
            // format_log_all_divert is filled with "a" and then "b" as its two arguments.
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_all_divert),UserName,targetUserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_call_transfer);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_call_divert;
        }
    },
    /**
     * Credential changes, from here through LOG_EDIT_OPEN_PWD, report the user name in the same
     * way as the opening kinds above.
     */
    LOG_ADD_FINGERPRINT(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_add_fingerprint);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_add_fringerprint;
        }
    },
    /**
     * Deleting a fingerprint mirrors adding one, differing only in its title and icon.
     */
    LOG_DELETE_FINGERPRINT(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_delete_fingerprint);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_del_fingerprint;
        }
    },
    /**
     * IC card add and delete form the same pair as the fingerprint kinds.
     */
    LOG_ADD_IC_CARD(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_add_ic);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_add_iccard;
        }
    },
    LOG_DELETE_IC_CARD(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_delete_ic);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_del_iccard;
        }
    },
    /**
     * Password add and delete follow the same pairing, each with its own title and icon.
     */
    LOG_ADD_PASSWORD(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_add_pwd);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_add_password;
        }
    },
    LOG_DELETE_OPEN_PWD(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_delete_pwd);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_del_password;
        }
    },
    /**
     * Password edits use the log_modify_pwd title and the shared user-name content.
     */
    LOG_EDIT_OPEN_PWD(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_modify_pwd);
        }

        @Override
        public int getIcon() {
            // Returns 0 here instead of a mipmap resource id.
            return 0;
        }
    },
    /**
     * The user administration kinds (add, role change, permission change, delete) all describe the
     * record by its user name.
     */
    LOG_ADD_USER(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_add_user);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_add_user;
        }
    },

    /**
     * A role change is reported with the name from the record and has its own icon for edited
     * roles.
     */
    LOG_MODIFY_USER_ROLE(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_modify_user_role);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_edit_user_role;
        }
    },

    /**
     * A permission change uses the same content rule as a role change, with a separate title and
     * icon.
     */
    LOG_MODIFY_USER_PERMISSION(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_modify_user_permission);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_edit_user_permission;
        }
    },

    /**
     * Deleting a user gives null content when the record has no user name, like every kind that
     * uses the user-name rule.
     */
    LOG_DELETE_USER(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_delete_user);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_del_user;
        }
    },

    /**
     * Reset records follow the same user-name content rule, with the factory-reset icon.
     */
    LOG_RESET_DEVICE(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_reset_device);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_reset_fatory;
        }
    },
    /**
     * Handle opening and physical opening below keep the same three-method shape, each with its
     * own title and icon.
     */
    LOG_HANDLE_OPEN(){
     @Override
     public String getContent(Context context,IRecordEntity al) {
         String UserName = al.getUserName();
         return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
     }

     @Override
     public String getTitle(Context context) {
         return context.getString(R.string.log_handler_open);
     }

     @Override
     public int getIcon() {
         return R.mipmap.icon_handler_open;
     }
 },
    LOG_PHYSICS_OPEN(){
     @Override
     public String getContent(Context context,IRecordEntity al) {
         String UserName = al.getUserName();
         return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
     }

     @Override
     public String getTitle(Context context) {
         return context.getString(R.string.log_physics_open);
     }

     @Override
     public int getIcon() {
         return R.mipmap.icon_physics_open;
     }
 },
    /**
     * Returns empty text for both content and title and 0 for the icon, reading neither the record
     * nor the Context.
     */
    TMP_LOG_GROUP_OPEN(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            // Unlike LOG_UNDEFINE, the content here is "" rather than null, so a caller that
            // checks only for null will not skip it.
            return "";
        }

        @Override
        public String getTitle(Context context) {
            return "";
        }

        @Override
        public int getIcon() {
            return 0;
        }
    },
    /**
     * Group opening has its own title and icon and the usual user-name content.
     */
    LOG_GROUP_OPEN(){
        @Override
        public String getContent(Context context,IRecordEntity al) {
            String UserName = al.getUserName();
            return TextUtils.isEmpty(UserName) ? null:String.format(context.getString(R.string.format_log_context),UserName);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.log_group_open);
        }

        @Override
        public int getIcon() {
            return R.mipmap.icon_group_open;
        }
    }
}
