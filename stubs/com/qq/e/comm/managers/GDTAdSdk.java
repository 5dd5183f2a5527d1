package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point, so that the tools build and run without the SDK. It shows
 * no ads: init only records what the host app hands it, in the manager's Boolean and String fields
 * that ToolsActivity reads by reflection.
 */
public class GDTAdSdk {
  public static final Manager manager = new Manager();

  public static void init(Context context, String appId) {
    manager.appId = appId;
    manager.initialized = true;
  }

  public static Manager getGDTAdManger() {
    return manager;
  }

  public static class Manager {
    public Boolean initialized = false;
    public String appId;
  }
}
