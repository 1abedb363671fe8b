/*
 * Callbacks a task uses to report its JSON result or an error code.
 */
package com.fenmeria.anychat.iface;

import org.json.JSONObject;

public interface ICommandListener {
	public void onSuccess(JSONObject result);
	
	public void onFailed(int errno, JSONObject result);
}
