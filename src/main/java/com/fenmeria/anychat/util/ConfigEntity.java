package com.fenmeria.anychat.util;

/**
 * The video settings AnyChatService applies to the SDK. configMode 0 takes the server's video
 * parameters, 1 the custom ones below (bitrate in bit/s, 0 = use videoQuality instead).
 */
public class ConfigEntity {
	public int configMode = 0;
	public int videoBitrate = 150 * 1000;
	public int videoQuality = 3;
	public int videoFps = 10;
	public int resolution_width = 320;
	public int resolution_height = 240;
	public int videoPreset = 3;
	public int enableP2P = 1;
	public int videoOverlay = 1;
	public int enableAEC = 1;
	public int useHWCodec = 0;
	public int videorotatemode = 0;
	public int fixcolordeviation = 0;
	public int videoShowGPURender = 0;
	public int videoAutoRotation = 1;
}
