package com.fenmeria.pushlibrary.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenmeria.pushservice.PushService;

/**
 * The app's registration with the push service. connect() asks the service for a token; the
 * service answers later with the com.fenmeria.token.broadcast intent, whose receiver (Login)
 * hands the token to setToken. The token is kept in preferences for the next start.
 */
public class BasePush {
	private static final String PREFERENCES_NAME = "push";
	private static final String KEY_TOKEN = "token";
	final Context context;
	private String token;

	BasePush(Context context) {
		this.context = context;
		token = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
	}

	/**
	 * While there is no token yet, this also asks the service for one.
	 */
	public String getToken() {
		if (TextUtils.isEmpty(token)) {
			connect();
		}
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(KEY_TOKEN, token).commit();
	}

	public void connect() {
		PushService.register(context);
	}
}
