package com.fenmeria.pushlibrary.push;

import android.content.Context;

/**
 * Gives the app's one push registration. getPushType() names the push channel; the server gets
 * it in front of the token ("type_token").
 */
public class PushFactory {
	public static final int PUSH_TYPE_SERVICE = 1;
	private static BasePush push;

	/**
	 * The first call of an application creates the registration and connects it to the push
	 * service (a new Application object, as in each test, means a new process).
	 */
	public static synchronized BasePush getPush(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (push == null || push.context != app) {
			push = new BasePush(app);
			push.connect();
		}
		return push;
	}

	public static int getPushType() {
		return PUSH_TYPE_SERVICE;
	}
}
