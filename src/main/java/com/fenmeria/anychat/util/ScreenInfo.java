/*
 * Mutable static fields holding a screen width and height for shared access.
 */
package com.fenmeria.anychat.util;

public class ScreenInfo {
	public static int WIDTH;
	public static int HEIGHT;
}
