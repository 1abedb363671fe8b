/*
 * Stand-in for the outside push service that the project's push layer
 * (com.fenmeria.pushlibrary.push) registers with. It issues the app a token and hands it back the
 * way the real service does: later, as the broadcast com.fenmeria.token.broadcast with the extra
 * TOKEN, delivered on the main looper, never inside the call that asked for it.
 */
package com.fenmeria.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushService {
    public static final String ACTION_TOKEN = "com.fenmeria.token.broadcast";
    public static final String EXTRA_TOKEN = "TOKEN";

    /** One token per app package, kept for as long as the service runs (this process). */
    private static final Map<String, String> tokens = new HashMap<String, String>();

    public static void register(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String token;
        synchronized (tokens) {
            String t = tokens.get(app.getPackageName());
            if (t == null) {
                t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(app.getPackageName(), t);
            }
            token = t;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_TOKEN);
                intent.setPackage(app.getPackageName());
                intent.putExtra(EXTRA_TOKEN, token);
                app.sendBroadcast(intent);
            }
        });
    }
}
