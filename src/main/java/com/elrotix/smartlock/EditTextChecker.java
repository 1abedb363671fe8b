package com.elrotix.smartlock;

import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks input fields in the order their tasks were added. check() stops at the first failing
 * task, shows its message as the field's error and focuses that field.
 */
public class EditTextChecker {
    private final Context context;
    private final List<CheckTask> tasks = new ArrayList<CheckTask>();
    private int emptyHintResId;

    public EditTextChecker(Context context) {
        this.context = context;
    }

    /**
     * errorResId is the message shown when style fails (0: the style's own message).
     */
    public void addCheckTask(EditText editText, IEditTextStyle style, int errorResId) {
        tasks.add(new CheckTask(editText, style, errorResId));
    }

    /**
     * Once set, an empty field fails with this message instead of its task's message.
     */
    public void setEmptyHintResId(int emptyHintResId) {
        this.emptyHintResId = emptyHintResId;
    }

    public boolean check() {
        for (CheckTask task : tasks) {
            String text = task.editText.getText().toString();
            int errorId = 0;
            if (emptyHintResId != 0 && text.isEmpty()) {
                errorId = emptyHintResId;
            } else if (!task.style.check(text)) {
                errorId = task.errorResId != 0 ? task.errorResId : task.style.getErrorId();
            }
            if (errorId != 0) {
                task.editText.setError(context.getString(errorId));
                task.editText.requestFocus();
                return false;
            }
        }
        return true;
    }

    private static class CheckTask {
        final EditText editText;
        final IEditTextStyle style;
        final int errorResId;

        CheckTask(EditText editText, IEditTextStyle style, int errorResId) {
            this.editText = editText;
            this.style = style;
            this.errorResId = errorResId;
        }
    }
}
