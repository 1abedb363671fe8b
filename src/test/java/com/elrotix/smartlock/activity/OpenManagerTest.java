/*
 * Tests the screen that lists a lock's ways to open it (passwords and fingerprints) against a
 * scripted door device. Entries are first seeded on the device, and the list is then opened from
 * an answered call. Adding goes through AddOpenWay, while editing and deleting use the buttons a
 * row shows when it is swiped open. AddOpenWay's result is handed back to OpenManager through the
 * shadow's receiveResult, and the list count is asserted after that. The last case stops the
 * device before the list is fetched, so the fetch gets no reply.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotix.smartlock.R;

import java.time.Duration;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DoorDevice;

public class OpenManagerTest extends DoorCallTestBase {

	/**
	 * Logs in, rings and answers a call, then builds OpenManager from the intent that manage makes
	 * for the given menu item, such as R.id.passwordManager. waitForReplies lets the device's list
	 * reply arrive before callers count rows.
	 */
	private OpenManager open(int item) {
		login();
		RingCall call = answer(ring(true));
		OpenManager manager = Robolectric.buildActivity(OpenManager.class, manage(call, item)).setup().get();
		waitForReplies();
		return manager;
	}

	private static ListView list(OpenManager m) {
		return (ListView) m.findViewById(R.id.list);
	}

	/** The "+" of the title bar, then the open (not duress) kind: AddOpenWay for a result. */
	private AddOpenWay add(OpenManager m) {
		m.getActionBar().getCustomView().findViewById(R.id.nextBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.openType).performClick();
		// The dialog's openType entry starts AddOpenWay for a result, and that started intent
		// builds the real AddOpenWay so it carries the same extras.
		return Robolectric.buildActivity(AddOpenWay.class, shadowOf(m).getNextStartedActivityForResult().intent).setup()
				.get();
	}

	/** Slides the row open as a finger does and presses its button (R.id.edit / R.id.delete). */
	private static void press(ListView list, int position, int button) {
		// ListView children cover only the rows on screen, so the row is found relative to the
		// first visible position. With no scrolling, position 0 is child 0.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down near the right edge, two moves leftward ending at x=10, then up: a right-to-left
		// slide across almost the whole row, which exposes its buttons.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] xs = { row.getWidth() - 10, row.getWidth() - 100, 10, 10 };
		// Every event shares downTime t and has eventTime t + i*20, so the events fall 0, 20, 40
		// and 60 ms after the down.
		for (int i = 0; i < actions.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0));
		// The button is clicked directly once the row is open, and idle runs whatever work the
		// click posted to the main looper.
		row.findViewById(button).performClick();
		idle();
	}

	private void returnResult(OpenManager m, Activity done) {
		// Passes the finished AddOpenWay's request intent, result code and result data to
		// OpenManager's onActivityResult, then waits for device replies so the updated count can
		// be asserted.
		shadowOf(m).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		waitForReplies();
	}

	@Test
	public void passwordsPagedAddedDuplicateRefusedAndEdited() throws JSONException {
		// Twelve passwords, pwd1 to pwd12 with codes 200001 to 200012, so the list starts at 12
		// rows. Code 200001 is reused below to trigger the duplicate refusal.
		for (int i = 1; i <= 12; i++)
			door.add(DoorDevice.PASSWORD, 0, "pwd" + i, "", String.valueOf(200000 + i));
		OpenManager m = open(R.id.passwordManager);
		assertEquals(12, list(m).getAdapter().getCount());

		AddOpenWay a = add(m);
		type(a, R.id.name, "Guest");
		type(a, R.id.password, "654321");
		type(a, R.id.confirmPassword, "654321");
		click(a, R.id.save);
		// Saving is asynchronous: the activity finishes only after the save, and the next line
		// checks the entry on the device by name.
		waitFor(a::isFinishing);
		assertEquals("654321", door.entry("Guest").getString("password"));
		returnResult(m, a);
		assertEquals(13, list(m).getAdapter().getCount());

		a = add(m);
		type(a, R.id.name, "Again");
		type(a, R.id.password, "200001");
		type(a, R.id.confirmPassword, "200001");
		click(a, R.id.save);
		// A code already on the device (pwd1's) is refused with a toast. AddOpenWay stays open and
		// nothing named Again is stored.
		waitFor(() -> ShadowToast.showedToast(m.getString(R.string.error_duplicate_user)));
		assertFalse(a.isFinishing());
		assertNull(door.entry("Again"));

		// Row 0 is pwd1. Its edit button starts AddOpenWay with activity_type 2, and saving only a
		// new name keeps code 200001 while the old name disappears.
		press(list(m), 0, R.id.edit);
		Intent edit = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(2, edit.getIntExtra("activity_type", 0));
		a = Robolectric.buildActivity(AddOpenWay.class, edit).setup().get();
		type(a, R.id.name, "Cleaner");
		click(a, R.id.save);
		waitFor(a::isFinishing);
		assertEquals("200001", door.entry("Cleaner").getString("password"));
		assertNull(door.entry("pwd1"));
	}

	@Test
	public void fingerprintAddedOnceTheFingerIsPlacedAndDeleted() throws JSONException {
		door.add(DoorDevice.FINGERPRINT, 0, "Thumb", "", null);
		OpenManager m = open(R.id.fringerManager);
		assertEquals(1, list(m).getAdapter().getCount());

		AddOpenWay a = add(m);
		type(a, R.id.name, "Index");
		// After save, a progress dialog shows the entering-fingerprint text. The screen must not
		// finish until placeFinger reports a finger on the device.
		click(a, R.id.save);
		String entering = a.getString(R.string.entering_fingerprint);
		waitFor(() -> entering.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progressText)).getText()
				.toString()));
		assertFalse(a.isFinishing());
		door.placeFinger();
		waitFor(a::isFinishing);
		// Finishing also dismisses the progress dialog, and the stored entry has the fingerprint
		// type.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(DoorDevice.FINGERPRINT, door.entry("Index").getInt("type"));
		returnResult(m, a);
		assertEquals(2, list(m).getAdapter().getCount());

		// Row 0 is Thumb. Delete asks for confirmation, and only after dialogOk does the list
		// shrink to one row and the device lose the entry.
		press(list(m), 0, R.id.delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogOk).performClick();
		waitFor(() -> list(m).getAdapter().getCount() == 1);
		assertNull(door.entry("Thumb"));
	}

	@Test
	public void listThatCannotBeFetchedClosesItsProgress() {
		login();
		Intent intent = manage(answer(ring(true)), R.id.passwordManager);
		// The device is stopped after the intent is built but before OpenManager starts, so its
		// list request gets no reply.
		door.stop();
		Robolectric.buildActivity(OpenManager.class, intent).setup();
		// Advancing the main looper by 61 seconds runs any delayed timeout, after which the
		// progress dialog shown for the fetch must be gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
