package com.qq.e.union.tools;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, as a host app: calls the ad SDK stand-in's init with -DappId (default 1234567890),
 * opens the tools screen and prints what each of its four tabs shows. Only the README's start
 * command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

  @Test
  public void start() {
    // Granted at install, as on a device, since the manifest declares it.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    // Init runs before the screen opens, so the screen finds the id and init state; set the id
    // with -DappId.
    GDTAdSdk.init(RuntimeEnvironment.getApplication(), System.getProperty("appId", "1234567890"));
    // Opening the screen copies the SDK state into MockPrefs.
    ToolsActivity activity = ToolsActivityTest.open();
    TabLayout tabs = activity.findViewById(R.id.tabLayout);
    for (int i = 0; i < tabs.getTabCount(); i++) {
      // Selecting each tab first makes sure its fragment has a view to print.
      View page = ToolsActivityTest.tab(activity, i).getView();
      System.out.println("== " + tabs.getTabAt(i).getText());
      print(page);
    }
  }

  /**
   * Walks the tree depth-first. A group's plain children print on one line after its nested
   * groups, e.g. "  SDK初始化  [通过]".
   */
  static void print(View view) {
    if (view instanceof Spinner) {
      Spinner spinner = (Spinner) view;
      // Lists every entry and marks the selected one with (*).
      for (int i = 0; i < spinner.getCount(); i++) {
        System.out.println((i == spinner.getSelectedItemPosition() ? "  (*) " : "  ( ) ")
            + spinner.getItemAtPosition(i));
      }
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      StringBuilder row = new StringBuilder();
      for (int i = 0; i < group.getChildCount(); i++) {
        View child = group.getChildAt(i);
        if (child instanceof ViewGroup) {
          print(child);
        } else {
          row.append("  ").append(text(child));
        }
      }
      if (row.length() > 0) {
        System.out.println(row);
      }
    }
  }

  static String text(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    // Icons are told apart by the resource their drawable came from; any other view gives an empty
    // cell.
    int icon = view instanceof ImageView
        ? shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() : 0;
    return icon == R.drawable.gdt_item_select ? "[通过]"
        : icon == R.drawable.gdt_item_unselect ? "[未通过]" : "";
  }
}
