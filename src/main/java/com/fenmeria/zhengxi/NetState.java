/*
 * Holds a network availability flag and type, with no accessors.
 */
package com.fenmeria.zhengxi;

public class NetState 
{
	private boolean isNetworkAvailable;
	private int networkType;
}
