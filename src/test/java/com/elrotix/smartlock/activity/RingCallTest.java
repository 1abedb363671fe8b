/*
 * Exercises the incoming call screens RingCall and RingCall1 against a scripted door device. The
 * cases cover the tone, answering, the infrared light, muting, remote opening with and without a
 * remote password, refusing, do-not-disturb, transferring the call, and a lock reply that carries
 * no error field. Each test logs in first. It then either rings through ring(...) and answer(...),
 * or has the device call the user and builds the screen from the next started intent. Several
 * tests also check what is left after destroy: the device back to IDLE, the tone stopped and the
 * keyguard on again.
 */
package com.elrotix.smartlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bairuitech.anychat.AnyChatCloud;
import com.elrotix.smartlock.R;
import com.elrotix.smartlock.adapter.CallTransferAdapter;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.core.RemotePassword;
import com.fenmeria.anychat.core.CommandSet;
import com.fenmeria.anychat.iface.ICommandListener;
import com.fenmeria.anychat.task.P2PTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.DoorDevice;

public class RingCallTest extends DoorCallTestBase {

	/**
	 * Reads the keyguard state through a new lock's shadow. The tests expect it off while a call
	 * screen is up and on again after the screen is destroyed.
	 */
	private boolean keyguardOn() {
		return shadowOf(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("t")).isEnabled();
	}

	/** A call tone chosen in the personal center; returns the players created from now on. */
	private List<MediaPlayer> toneChosen() {
		// The tone is stored where RingCall reads it and registered with ShadowMediaPlayer as 1000
		// ms long with no preparation delay, so the player can prepare and play that source.
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		app.getSharedPreferences("DOOR-LOCK", 0).edit().putString("call_prompt_tome", tone.toString()).commit();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer created from here on is recorded in order, so in the test that rings
		// twice get(0) is the first call's player and get(1) the second's.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	@Test
	public void scriptRingPlaysToneAnswerShowsLightMuteAndHangUp() {
		List<MediaPlayer> players = toneChosen();
		door.setLight(true);
		login();
		ActivityController<RingCall> c = ring(true);
		RingCall call = c.get();
		assertEquals("Front door", ((TextView) call.findViewById(R.id.deviceName)).getText().toString());
		// The tone plays while the screen is still ringing, before any answer.
		assertTrue(players.get(0).isPlaying());

		answer(c);
		View light = call.findViewById(R.id.infraredBtn);
		// The device reports its light on, so once the call is answered the button becomes
		// selected. Clicking it turns the device light off and clears the selection.
		waitFor(light::isSelected);
		click(call, R.id.infraredBtn);
		waitFor(() -> !door.isLightOn());
		assertFalse(light.isSelected());

		assertFalse(door.hears(me));
		// audioBtn toggles whether the device hears the user, starting from off: one click on, a
		// second off.
		click(call, R.id.audioBtn);
		assertTrue(door.hears(me));
		click(call, R.id.audioBtn);
		assertFalse(door.hears(me));

		// The keyguard stays off after callClose finishes the screen and comes back only when the
		// controller is destroyed.
		assertFalse(keyguardOn());
		click(call, R.id.callClose);
		assertTrue(call.isFinishing());
		assertEquals(DoorDevice.IDLE, door.state());
		c.destroy();
		assertTrue(keyguardOn());
	}

	@Test
	public void secondCallScreenAnswersWithVideoOpensAndLeavesNoRingOrUnlockedKeyguard() {
		List<MediaPlayer> players = toneChosen();
		login();
		// Enables remote opening for this device in the cached user info before the call.
		CacheManager.getInstance().getUserInfo().getDeviceBySerial(door.serial()).setRemoteOpen(true);
		// Sets which activity the service starts for a video call, so the device's call opens
		// RingCall1.
		anyChatService.setVideoActivityClass(RingCall1.class);
		door.call(me);
		ActivityController<RingCall1> c = Robolectric.buildActivity(RingCall1.class, nextStarted()).setup();
		idle();
		click(c.get(), R.id.answerBtn);
		waitFor(() -> door.isVideoShownTo(me));
		click(c.get(), R.id.audioBtn);
		assertTrue(door.hears(me));
		click(c.get(), R.id.remoteOpen);
		waitFor(() -> door.openCount() == 1);
		click(c.get(), R.id.callClose);
		c.destroy();
		idle();
		assertEquals(DoorDevice.IDLE, door.state());

		// The second call is left with back instead of being answered. Its player, get(1), must
		// stop and the keyguard return once the screen is destroyed.
		door.call(me);
		c = Robolectric.buildActivity(RingCall1.class, nextStarted()).setup();
		assertTrue(players.get(1).isPlaying());
		assertFalse(keyguardOn());
		c.get().onBackPressed();
		c.destroy();
		assertFalse(players.get(1).isPlaying());
		assertTrue(keyguardOn());
	}

	@Test
	public void lockReplyWithoutErrorFailsTheTask() throws JSONException {
		login();
		// Holds the errno passed to onFailed; -1 means no callback yet.
		int[] failed = { -1 };
		P2PTask task = CommandSet.GET_INFRARED.getTask();
		task.setListener(new ICommandListener() {
			public void onSuccess(JSONObject json) {
			}

			public void onFailed(int errno, JSONObject result) {
				failed[0] = errno;
			}
		});
		anyChatService.execCommand(task);
		// A second peer logs in as lock and sends the task's command back to the user with no
		// error field. The listener must still be told the task failed.
		int lock = AnyChatCloud.get().login(new AnyChatCloud.Peer() {
		}, "lock", 0);
		AnyChatCloud.get().transBuffer(lock, me, new JSONObject().put("command", task.getTashCommand()).toString().getBytes());
		waitFor(() -> failed[0] != -1);
	}

	@Test
	public void denyAnswersBusyAndDoNotDisturbRefusesUnseen() {
		login();
		ActivityController<RingCall> c = ring(false);
		click(c.get(), R.id.denyBtn);
		assertTrue(c.get().isFinishing());
		assertTrue(door.wasRefused());
		assertEquals(DoorDevice.IDLE, door.state());
		c.destroy();

		// Do-not-disturb is a preference keyed <serial>_dnd. With it set, a new call is refused at
		// once and no call screen starts.
		app.getSharedPreferences("DOOR-LOCK", 0).edit().putBoolean(door.serial() + "_dnd", true).commit();
		door.call(me);
		idle();
		assertTrue(door.wasRefused());
		assertEquals(DoorDevice.IDLE, door.state());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void remoteOpenAsksTheRemotePasswordAndLockHangsUp() {
		login();
		// Remote opening is enabled but no remote password is saved yet, so the first press opens
		// the door without asking.
		CacheManager.getInstance().getUserInfo().getDeviceBySerial(door.serial()).setRemoteOpen(true);
		RingCall call = answer(ring(false));
		click(call, R.id.remoteOpen);
		waitFor(() -> door.openCount() == 1);

		// After 2468 is saved for this serial, each press asks for it. The wrong 1357 shows an
		// error toast and does not open; the right 2468 opens, bringing the count to 2.
		RemotePassword remote = new RemotePassword(app, door.serial());
		remote.setRemoteOpen(true);
		remote.savePassword("2468");
		for (String typed : new String[] { "1357", "2468" }) {
			click(call, R.id.remoteOpen);
			Dialog input = ShadowDialog.getLatestDialog();
			((EditText) input.findViewById(R.id.inputText)).setText(typed);
			input.findViewById(R.id.dialogOk).performClick();
			idle();
		}
		waitFor(() -> door.openCount() == 2);
		assertTrue(ShadowToast.showedToast(call.getString(R.string.error_check_remote_open_password)));

		// A hang-up from the device finishes the call screen without any click.
		door.hangUp();
		idle();
		assertTrue(call.isFinishing());
	}

	@Test
	public void callTransferRingsTheOtherUser() {
		// A second user bound to the same door is the only transfer target, so the popup lists one
		// row.
		server.addUser("13900000002", PWD, "Other");
		server.bindDevice("13900000002", door.serial(), null);
		login();
		RingCall call = answer(ring(true));
		call.findViewById(R.id.callTransfer).performClick();
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
		ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.userList);
		CallTransferAdapter adapter = (CallTransferAdapter) list.getAdapter();
		assertEquals(1, adapter.getCount());
		int other = adapter.getItem(0).getId();
		String[] rung = new String[1];
		// Logs the other user in and keeps the user string of a video call of type 1 that comes
		// from the door's user id.
		AnyChatCloud.get().login(new AnyChatCloud.Peer() {
			public void onVideoCall(int type, int userId, int err, int flags, int param, String userStr) {
				if (type == 1 && userId == door.userId())
					rung[0] = userStr;
			}
		}, "", other);

		list.performItemClick(adapter.getView(0, null, list), 0, 0);
		waitFor(() -> rung[0] != null);
		// The forwarded request names the door serial, this screen finishes, and the device's peer
		// becomes the other user.
		assertTrue(rung[0].contains(door.serial()));
		assertTrue(call.isFinishing());
		assertEquals(other, door.peer());
	}
}
