/*
 * Holds the app's custom permission names as string constants, each prefixed with the application
 * package, for code to reference.
 */
package com.elrotix.smartlock;

public  final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.elrotix.smartlock.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "com.elrotix.smartlock.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.elrotix.smartlock.permission.MIPUSH_RECEIVE";
  }
}
