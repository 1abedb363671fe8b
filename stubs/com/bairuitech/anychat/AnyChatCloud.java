// Stand-in for the AnyChat cloud (the servers behind the unserved AnyChat SDK), in the process:
// users log in by id (LoginEx) or by account (Login, an id is given out per account), TransBuffer
// bytes are routed between logged-in users, video calls are relayed (1 request, 2 reply, 3 start
// with a new room, 4 finish), rooms hold users, and each user's camera and microphone are open or
// closed, each stream opened or not by each other user of the room. Every event reaches its peer
// later on the main looper, never inside the call that caused it. Peers: AnyChatCoreSDK (the app)
// and standin.DoorDevice (the lock).
package com.bairuitech.anychat;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AnyChatCloud {
	/** Error codes of this stand-in. */
	public static final int ERR_NOT_LOGIN = 1, ERR_NO_USER = 2, ERR_NO_CALL = 3, ERR_BUSY = 4, ERR_KICKED = 5;

	/** A logged-in user as the cloud sees it. */
	public interface Peer {
		default void onLogin(int userId, int errorCode) {}

		default void onTransBuffer(int fromUserId, byte[] buf) {}

		default void onVideoCall(int type, int userId, int errorCode, int flags, int param, String userStr) {}

		default void onEnterRoom(int roomId, int errorCode) {}

		default void onOnlineUsers(int count, int roomId) {}

		default void onUserAtRoom(int userId, boolean enter) {}

		default void onLinkClose(int errorCode) {}

		/** Width and height of this user's camera picture. */
		default int[] videoSize() {
			return new int[] { 640, 480 };
		}
	}

	private interface Delivery {
		void to(Peer p);
	}

	private static final AnyChatCloud CLOUD = new AnyChatCloud();

	private final Map<Integer, Peer> online = new HashMap<>();
	private final Map<String, Integer> accounts = new HashMap<>();
	/** caller -> callee while a request waits; both ways once the call started. */
	private final Map<Integer, Integer> calls = new HashMap<>();
	private final Map<Integer, Integer> roomOf = new HashMap<>();
	private final Set<Integer> cameraOn = new HashSet<>(), micOn = new HashSet<>();
	/** viewer/listener << 32 | source: streams a user opened, and videos bound to a surface. */
	private final Set<Long> watching = new HashSet<>(), listening = new HashSet<>(), shown = new HashSet<>();
	private int nextAccountId = 1000001, nextRoom = 1;

	public static AnyChatCloud get() {
		return CLOUD;
	}

	/** Drops every user, call and room. */
	public synchronized void reset() {
		online.clear();
		accounts.clear();
		calls.clear();
		roomOf.clear();
		cameraOn.clear();
		micOn.clear();
		watching.clear();
		listening.clear();
		shown.clear();
	}

	private static long key(int a, int b) {
		return ((long) a << 32) | (b & 0xffffffffL);
	}

	private void deliver(final int userId, final Delivery d) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Peer p;
				synchronized (AnyChatCloud.this) {
					p = online.get(userId);
				}
				if (p != null)
					d.to(p);
			}
		});
	}

	/** Logs in with the given id, or with the account's id when userId is 0; returns the id. */
	public synchronized int login(Peer peer, String account, int userId) {
		if (userId == 0) {
			Integer id = accounts.get(account);
			if (id == null)
				accounts.put(account, id = nextAccountId++);
			userId = id;
		}
		final int id = userId;
		final Peer old = online.get(id);
		if (old != null && old != peer) {
			logout(id);
			new Handler(Looper.getMainLooper()).post(() -> old.onLinkClose(ERR_KICKED));
		}
		online.put(id, peer);
		deliver(id, p -> p.onLogin(id, 0));
		return id;
	}

	public synchronized void logout(int userId) {
		if (online.containsKey(userId)) {
			Integer other = calls.remove(userId);
			if (other != null && calls.get(other) != null && calls.get(other) == userId) {
				calls.remove(other);
				deliver(other, p -> p.onVideoCall(4, userId, 0, 0, 0, ""));
			}
			leaveRoom(userId);
			cameraOn.remove(userId);
			micOn.remove(userId);
			online.remove(userId);
		}
	}

	public synchronized boolean isOnline(int userId) {
		return online.containsKey(userId);
	}

	public synchronized int transBuffer(int from, int to, final byte[] buf) {
		if (!online.containsKey(from))
			return ERR_NOT_LOGIN;
		if (!online.containsKey(to))
			return ERR_NO_USER;
		deliver(to, p -> p.onTransBuffer(from, buf));
		return 0;
	}

	public synchronized int videoCall(final int from, int type, final int to, final int err, final int flags,
			final int param, final String str) {
		if (!online.containsKey(from))
			return ERR_NOT_LOGIN;
		if (!online.containsKey(to))
			return ERR_NO_USER;
		switch (type) {
		case 1:
			if (calls.containsKey(from))
				return ERR_BUSY;
			calls.put(from, to);
			deliver(to, p -> p.onVideoCall(1, from, 0, flags, param, str));
			return 0;
		case 2:
			if (calls.get(to) == null || calls.get(to) != from || calls.containsKey(from))
				return ERR_NO_CALL;
			deliver(to, p -> p.onVideoCall(2, from, err, flags, param, str));
			if (err != 0) {
				calls.remove(to);
				return 0;
			}
			calls.put(from, to);
			final int room = nextRoom++;
			deliver(to, p -> p.onVideoCall(3, from, 0, 0, room, ""));
			deliver(from, p -> p.onVideoCall(3, to, 0, 0, room, ""));
			return 0;
		case 4:
			if (calls.get(from) == null || calls.get(from) != to)
				return ERR_NO_CALL;
			calls.remove(from);
			if (calls.get(to) != null && calls.get(to) == from)
				calls.remove(to);
			deliver(to, p -> p.onVideoCall(4, from, err, flags, param, str));
			return 0;
		}
		return ERR_NO_CALL;
	}

	private List<Integer> members(int room) {
		List<Integer> list = new ArrayList<>();
		for (Map.Entry<Integer, Integer> e : roomOf.entrySet())
			if (e.getValue() == room)
				list.add(e.getKey());
		return list;
	}

	public synchronized int enterRoom(final int userId, final int room) {
		if (!online.containsKey(userId))
			return ERR_NOT_LOGIN;
		leaveRoom(userId);
		final List<Integer> others = members(room);
		roomOf.put(userId, room);
		deliver(userId, p -> p.onEnterRoom(room, 0));
		deliver(userId, p -> p.onOnlineUsers(others.size() + 1, room));
		for (int other : others)
			deliver(other, p -> p.onUserAtRoom(userId, true));
		return 0;
	}

	public synchronized int leaveRoom(final int userId) {
		Integer room = roomOf.remove(userId);
		if (room == null)
			return 0;
		for (Set<Long> streams : java.util.Arrays.asList(watching, listening, shown))
			for (java.util.Iterator<Long> it = streams.iterator(); it.hasNext();) {
				long k = it.next();
				if ((int) (k >> 32) == userId || (int) k == userId)
					it.remove();
			}
		for (int other : members(room))
			deliver(other, p -> p.onUserAtRoom(userId, false));
		return 0;
	}

	private boolean sameRoom(int a, int b) {
		Integer ra = roomOf.get(a);
		return ra != null && ra.equals(roomOf.get(b));
	}

	/** Opens or closes the user's own camera (target == self) or the stream of another user. */
	public synchronized int camera(int self, int target, boolean open) {
		return control(self, target, open, cameraOn, watching);
	}

	public synchronized int speak(int self, int target, boolean open) {
		return control(self, target, open, micOn, listening);
	}

	private int control(int self, int target, boolean open, Set<Integer> own, Set<Long> streams) {
		if (!online.containsKey(self))
			return ERR_NOT_LOGIN;
		if (target == self) {
			if (open)
				own.add(self);
			else
				own.remove(self);
			return 0;
		}
		if (open && !sameRoom(self, target))
			return ERR_NO_USER;
		if (open)
			streams.add(key(self, target));
		else
			streams.remove(key(self, target));
		return 0;
	}

	/** 0 no camera known, 1 closed or not opened by the viewer, 2 open and streaming to the viewer. */
	public synchronized int cameraState(int viewer, int target) {
		if (!online.containsKey(target))
			return 0;
		if (target == viewer)
			return cameraOn.contains(target) ? 2 : 1;
		if (!sameRoom(viewer, target))
			return 0;
		return cameraOn.contains(target) && watching.contains(key(viewer, target)) ? 2 : 1;
	}

	/** The picture size of target as the viewer receives it, 0 x 0 while it does not stream. */
	public synchronized int[] videoSize(int viewer, int target) {
		return cameraState(viewer, target) == 2 ? online.get(target).videoSize() : new int[] { 0, 0 };
	}

	/** The viewer draws target's video on a surface. */
	public synchronized int showVideo(int viewer, int target) {
		if (!sameRoom(viewer, target))
			return ERR_NO_USER;
		shown.add(key(viewer, target));
		return 0;
	}

	/** Whether target's picture streams to the viewer and is drawn on the viewer's screen. */
	public synchronized boolean isShown(int target, int viewer) {
		return shown.contains(key(viewer, target)) && cameraState(viewer, target) == 2;
	}

	/** Whether the listener gets speaker's voice: the speaker's microphone is open, the stream too. */
	public synchronized boolean isHeard(int speaker, int listener) {
		return sameRoom(speaker, listener) && micOn.contains(speaker) && listening.contains(key(listener, speaker));
	}
}
