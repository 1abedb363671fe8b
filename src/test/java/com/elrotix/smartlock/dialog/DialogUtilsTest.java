/*
 * Checks DialogUtils' three dialog helpers on a bare Activity. The confirm dialog reports OK,
 * Cancel and the back key to one click listener and closes. The hint dialog can be requested from
 * a background thread and appears once the main looper runs. The input dialog passes the typed
 * text to its callback only when OK is pressed. The shared listener records the ids of clicked
 * views, in click order, in clicks.
 */
package com.elrotix.smartlock.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrotix.smartlock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    private Activity activity;
    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty list.
     */
    private final List<Integer> clicks = new ArrayList<>();
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clicks.add(v.getId());
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void okCancelAndBackReachTheListener() {
        Dialog dialog = DialogUtils.showDialog(activity, "Delete?", listener);
        assertEquals("Delete?", ((TextView) dialog.findViewById(R.id.dialogContent)).getText().toString());
        dialog.findViewById(R.id.dialogOk).performClick();
        assertFalse(dialog.isShowing());

        dialog = DialogUtils.showDialog(activity, "Update?", listener);
        dialog.findViewById(R.id.dialogCancel).performClick();
        assertFalse(dialog.isShowing());

        // Cancelling, as the back key does, is reported as a dialogCancel click, the third id
        // recorded. Idling lets any posted work run before the clicks are counted.
        DialogUtils.showDialog(activity, "Update?", listener).cancel(); // back key
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, clicks.size());
        assertEquals(R.id.dialogOk, (int) clicks.get(0));
        assertEquals(R.id.dialogCancel, (int) clicks.get(1));
        assertEquals(R.id.dialogCancel, (int) clicks.get(2));
    }

    @Test
    public void hintFromAnotherThreadShowsOnTheMainThread() throws Exception {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Called off the main thread, so the dialog shows only after join, once the main
                // looper idles.
                DialogUtils.showHintDialog(activity, "Already bound", false, listener);
            }
        });
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Already bound", ((TextView) dialog.findViewById(R.id.dialogContent)).getText().toString());
        dialog.findViewById(R.id.dialogOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(R.id.dialogOk, (int) clicks.get(0));
    }

    @Test
    public void inputHandsOnWhatWasTypedOnlyOnOk() {
        final List<String> typed = new ArrayList<>();
        IInputCallback callback = new IInputCallback() {
            @Override
            public void onInputString(String s) {
                typed.add(s);
            }
        };
        Dialog dialog = DialogUtils.showInput(activity, "old", "hint", callback, true, listener);
        ((EditText) dialog.findViewById(R.id.inputText)).setText("secret");
        // configBtn reaches the click listener, not the callback; only the OK press hands over
        // "secret".
        dialog.findViewById(R.id.configBtn).performClick();
        dialog.findViewById(R.id.dialogOk).performClick();
        // Cancelling this dialog, built without a listener, does not call the callback, so it is
        // called once in all.
        DialogUtils.showInput(activity, "name", callback, false).findViewById(R.id.dialogCancel).performClick();
        assertEquals(1, typed.size());
        assertEquals("secret", typed.get(0));
        assertEquals(R.id.configBtn, (int) clicks.get(0));
    }
}
