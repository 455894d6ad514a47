/*
 * Holds one permission name, C2D_MESSAGE, as a string constant.
 */
package com.alvotra.android.vv_Rijsoord;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.synotro.amateurvoetbalapp.gcm.permission.C2D_MESSAGE";
  }
}
