package com.qq.e.comm.managers.status;

/**
 * Stand-in for the ad SDK's version info. The numbers are this stand-in's own, not an SDK release.
 */
public class SDKStatus {
  public static String getSDKVersion() {
    return "4.0";
  }

  public static int getPluginVersion() {
    return 1;
  }
}
