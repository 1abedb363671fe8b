package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bairuitech.anychat.AnyChatCloud;
import com.elrotix.smartlock.ServerTestBase;
import com.fenmeria.anychat.AnyChatService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.DoorDevice;

/** A logged-in user with the lock stand-in bound, which rings him over the AnyChat stand-in. */
public abstract class DoorCallTestBase extends ServerTestBase {
	protected static final String PHONE = "13900000001", PWD = "abc123";
	protected DoorDevice door;
	/** The app user's AnyChat id. */
	protected int me;
	private final List<ActivityController<RingCall>> calls = new ArrayList<>();

	@Before
	public void startDoor() {
		// as Android does, the startService made where the service is bound reaches onStartCommand
		boolean started = false;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (AnyChatService.class.getName().equals(i.getComponent().getClassName())) {
				anyChatService.onStartCommand(i, 0, 1);
				started = true;
			}
		assertTrue(started);
		door = DoorDevice.start();
	}

	@After
	public void stopDoor() {
		// a call screen left open would keep its video check timer running
		for (ActivityController<RingCall> c : calls)
			if (!c.get().isDestroyed())
				c.destroy();
		door.stop();
		AnyChatCloud.get().reset();
	}

	protected void login() {
		server.addUser(PHONE, PWD, "Me");
		server.bindDevice(PHONE, door.serial(), "Front door");
		loginToMain(PHONE, PWD);
		waitFor(() -> anyChatService.getUserId() != 0);
		me = anyChatService.getUserId();
	}

	/** The lock rings (its script, or a video call request) and RingCall is shown for it. */
	protected ActivityController<RingCall> ring(boolean script) {
		if (script)
			door.ring(me);
		else
			door.call(me);
		Intent intent = nextStarted();
		assertEquals(RingCall.class.getName(), intent.getComponent().getClassName());
		assertEquals(door.serial(), intent.getStringExtra("serial"));
		ActivityController<RingCall> c = Robolectric.buildActivity(RingCall.class, intent).setup();
		calls.add(c);
		idle();
		return c;
	}

	protected RingCall answer(ActivityController<RingCall> c) {
		c.get().findViewById(com.elrotix.smartlock.R.id.answerBtn).performClick();
		waitFor(() -> door.isVideoShownTo(me));
		assertEquals(DoorDevice.TALKING, door.state());
		return c.get();
	}

	/** Opens a screen of the call's manager popup (R.id.passwordManager ...). */
	protected Intent manage(RingCall call, int item) {
		call.findViewById(com.elrotix.smartlock.R.id.remoteManager).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return shadowOf(call).getNextStartedActivity();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
