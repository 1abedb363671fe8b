/*
 * Accumulates request fields in one JSONObject that subclasses add to, and returns it either as
 * the object itself or as a serialized string.
 */
package com.fenmeria.anychat.task;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseP2PTask {
	protected JSONObject request;
	
	BaseP2PTask() {
		request = new JSONObject();
	}
	
	public void putParams(String key, Object val) throws JSONException {
		request.put(key, val);
	}

	/**
	 * Copies every key of params over any same-named key already in the request; a JSONException
	 * stops the copy partway, so keys copied before it stay in place.
	 */
	public void putJsonParams(JSONObject params) {
		Iterator<String> iterator = params.keys();
		try {
			while (iterator.hasNext()) {
				String key = iterator.next();
				request.put(key, params.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getRequest() {
		return request;
	}
	
	public String getRequestStr() {
		return request.toString();
	}
}
