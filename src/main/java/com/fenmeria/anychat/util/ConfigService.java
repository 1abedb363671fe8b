/*
 * Builds a new ConfigEntity on each call from the private preferences file DOOR-LOCK, reading
 * every field with getInt under the field's own name.
 */
package com.fenmeria.anychat.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the video settings from the app's preferences (keys named as ConfigEntity's fields);
 * a setting never saved keeps ConfigEntity's default.
 */
public class ConfigService {
	private static final String PREFERENCES_NAME = "DOOR-LOCK";

	/**
	 * Each call returns a fresh object, so changes a caller makes stay local to it; a key saved
	 * with a non-int value makes getInt throw ClassCastException.
	 */
	public static ConfigEntity LoadConfig(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		ConfigEntity c = new ConfigEntity();
		c.configMode = sp.getInt("configMode", c.configMode);
		// For example, with no videoBitrate saved, the entity keeps 150 * 1000 = 150000 bit/s.
		c.videoBitrate = sp.getInt("videoBitrate", c.videoBitrate);
		c.videoQuality = sp.getInt("videoQuality", c.videoQuality);
		c.videoFps = sp.getInt("videoFps", c.videoFps);
		c.resolution_width = sp.getInt("resolution_width", c.resolution_width);
		c.resolution_height = sp.getInt("resolution_height", c.resolution_height);
		c.videoPreset = sp.getInt("videoPreset", c.videoPreset);
		c.enableP2P = sp.getInt("enableP2P", c.enableP2P);
		c.videoOverlay = sp.getInt("videoOverlay", c.videoOverlay);
		c.enableAEC = sp.getInt("enableAEC", c.enableAEC);
		c.useHWCodec = sp.getInt("useHWCodec", c.useHWCodec);
		c.videorotatemode = sp.getInt("videorotatemode", c.videorotatemode);
		c.fixcolordeviation = sp.getInt("fixcolordeviation", c.fixcolordeviation);
		c.videoShowGPURender = sp.getInt("videoShowGPURender", c.videoShowGPURender);
		c.videoAutoRotation = sp.getInt("videoAutoRotation", c.videoAutoRotation);
		return c;
	}
}
