/*
 * Keeps one lazily made instance that holds the overlay label and the hidden flag for every
 * caller. show adds the label once. remove detaches it and clears floatView so that show can add
 * it anew. needHide records the flag whether or not a label exists.
 */
package com.qq.e.union.tools.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The floating "Mock" label shown over the app while an ad format is mocked. The last needHide
 * also holds for a window shown after it, so the label stays hidden while the tools are in front.
 */
public class MockFloatWindowManager {
  public static MockFloatWindowManager instance;
  /**
   * Set by show and cleared by remove.
   */
  public TextView floatView;
  public boolean hidden;

  public static MockFloatWindowManager getInstance() {
    if (instance == null) {
      instance = new MockFloatWindowManager();
    }
    return instance;
  }

  public void show(Context context) {
    if (floatView != null) {
      return;
    }
    // Without the overlay right, only a toast appears and floatView stays null, so a later choice
    // asks again.
    if (!Settings.canDrawOverlays(context)) {
      Toast.makeText(context, "请先开启悬浮窗权限", Toast.LENGTH_SHORT).show();
      return;
    }
    // The application context keeps the window from holding on to the calling screen.
    floatView = new TextView(context.getApplicationContext());
    floatView.setText("Mock");
    floatView.setTextColor(Color.WHITE);
    floatView.setBackgroundColor(0xCC373741);
    floatView.setPadding(16, 8, 16, 8);
    // Applies the remembered flag, so a window made while the tools screen is in front starts
    // hidden.
    floatView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    params.gravity = Gravity.TOP | Gravity.END;
    // windowManager() reads floatView's context, so floatView must be assigned before this call.
    windowManager().addView(floatView, params);
  }

  public void remove() {
    if (floatView != null) {
      windowManager().removeView(floatView);
      floatView = null;
    }
  }

  public void needHide(boolean hide) {
    hidden = hide;
    if (floatView != null) {
      floatView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
  }

  private WindowManager windowManager() {
    return (WindowManager) floatView.getContext().getSystemService(Context.WINDOW_SERVICE);
  }
}
