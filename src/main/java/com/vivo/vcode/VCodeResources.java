/*
 * Nested non-instantiable holder for the SDK name's fixed integer resource id.
 */
package com.vivo.vcode;

public final class VCodeResources {
  private VCodeResources() {
  }

  public static final class SdkResources {
    public static final int sdk_name = 2131689684;

    private SdkResources() {
    }
  }
}
