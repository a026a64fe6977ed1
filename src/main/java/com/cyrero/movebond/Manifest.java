/*
 * Holds the app's custom permission names as string constants, so code can refer to them without
 * repeating the literal strings.
 */
package com.cyrero.movebond;

public final class Manifest {

  public static final class permission {

    public static final String read="com.cyrero.movebond.watch.sport.read";

    public static final String startService="com.cyrero.movebond.watch.startService";

    public static final String C2D_MESSAGE = "com.cyrero.movebond.permission.C2D_MESSAGE";

    public static final String MAPS_RECEIVE = "com.cyrero.movebond.permission.MAPS_RECEIVE";
  }
}
