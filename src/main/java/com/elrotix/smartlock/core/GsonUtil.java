/*
 * Creates a new Gson on each call that skips final, transient and static fields, so constants such
 * as serialVersionUID are never written or read.
 */
package com.elrotix.smartlock.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

public class GsonUtil {
	public static Gson getGson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT,
				Modifier.STATIC);
		return gsonBuilder.create();
	}
}
