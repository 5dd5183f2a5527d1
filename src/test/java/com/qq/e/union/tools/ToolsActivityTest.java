/*
 * Robolectric tests of the tools screen: its four tabs and the restored tab choice, the basic-info
 * rows, the permission rows, the mock choice with its floating window, and the self-check rows.
 * The static helpers open, tab, chooseMock and icon build the screen, switch pages and read row
 * icons, and FeedbackTest and ExampleStart use open and tab too. Values such as mockType and
 * selectTab are read back through MockPrefs.
 */
package com.qq.e.union.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.union.tools.adapter.DropDownAdapter;
import com.qq.e.union.tools.adapter.InfoAdapter;
import com.qq.e.union.tools.util.MockPrefs;
import com.qq.e.union.tools.view.MockFloatWindowManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {

  /**
   * These static fields can keep their values from one test to the next. Clearing them means each
   * test starts with the SDK uninitialised, MockPrefs not set up and no floating-window instance.
   */
  @Before
  public void reset() {
    ToolsActivity.mockInitialized = false;
    MockPrefs.initialized = false;
    MockFloatWindowManager.instance = null;
    GDTAdSdk.manager.initialized = false;
    GDTAdSdk.manager.appId = null;
  }

  static ToolsActivity open() {
    // setup drives the activity through create, start and resume, so its tabs and pager exist on
    // return.
    return Robolectric.buildActivity(ToolsActivity.class).setup().get();
  }

  /** Taps tab i, lets the pager's scroll end, and returns the tab's fragment. */
  static Fragment tab(ToolsActivity activity, int i) {
    ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(i).select();
    // Lets the scroll animation started by the tab selection run on the paused main looper.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    ViewPager pager = activity.findViewById(R.id.viewPager);
    // Robolectric draws no frames: the first call moves the pager to the scroll's end, the second
    // ends the scroll, which drops the pages beyond the offscreen limit.
    pager.computeScroll();
    pager.computeScroll();
    return ((TabPagerAdapter) pager.getAdapter()).getItem(i);
  }

  static void chooseMock(ToolsActivity activity, int index) {
    ((Spinner) tab(activity, 1).getView().findViewById(R.id.mock_spinner)).setSelection(index);
    // The spinner reports the new selection through the main looper. The listener, the prefs write
    // and the window change happen only after idling.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static int icon(View row) {
    // getCreatedFromResId tells which drawable resource the row's icon was set from, here the pass
    // image or the fail image.
    return shadowOf(((ImageView) row.findViewById(R.id.item_icon)).getDrawable())
        .getCreatedFromResId();
  }

  @Test
  public void opensWithFourTabsAfterInit() {
    GDTAdSdk.init(RuntimeEnvironment.getApplication(), "1234567890");
    TabLayout tabs = open().findViewById(R.id.tabLayout);
    String[] titles = {"基础信息", "广告配置", "状态检查", "自助排查"};
    assertEquals(titles.length, tabs.getTabCount());
    for (int i = 0; i < titles.length; i++) {
      assertEquals(titles[i], tabs.getTabAt(i).getText());
    }
    assertEquals("1234567890", MockPrefs.get("appId"));
    assertEquals("true", MockPrefs.get("isInit"));
  }

  @Test
  public void tabsFollowTapsAndSwipesAndAreRestored() {
    ToolsActivity activity = open();
    tab(activity, 2);
    assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    // The chosen tab is saved under selectTab.
    assertEquals(2, MockPrefs.prefs.getInt("selectTab", 0));

    // A second screen opens on the saved tab, and swiping its pager moves the tab selection along
    // with it.
    ToolsActivity again = open();
    TabLayout tabs = again.findViewById(R.id.tabLayout);
    ViewPager pager = again.findViewById(R.id.viewPager);
    assertEquals(2, tabs.getSelectedTabPosition());
    assertEquals(2, pager.getCurrentItem());
    pager.setCurrentItem(1);
    assertEquals(1, tabs.getSelectedTabPosition());
  }

  @Test
  public void basicInfoShowsSevenRowsAndToolsVersion() {
    GDTAdSdk.init(RuntimeEnvironment.getApplication(), "1234567890");
    View page = tab(open(), 0).getView();
    RecyclerView list = page.findViewById(R.id.basic_info_recycler_view);
    // Title and value pairs in row order. OS version and model come from the running Build values.
    String[][] rows = {{"包名", "com.qq.e.union.tools"}, {"App_ID", "1234567890"},
        {"SDK版本号", "4.0.1"}, {"SDK类型", "normal"}, {"SDK初始化状态", "true"},
        {"OS_Version", Build.VERSION.RELEASE}, {"机型", Build.MODEL}};
    assertEquals(rows.length, list.getAdapter().getItemCount());
    for (int i = 0; i < rows.length; i++) {
      assertEquals(rows[i][0], ((InfoAdapter) list.getAdapter()).items.get(i).title);
      assertEquals(rows[i][1], ((InfoAdapter) list.getAdapter()).items.get(i).value);
    }
    String version = ((TextView) page.findViewById(R.id.tools_version)).getText().toString();
    // Only the end of the version text is checked.
    assertTrue(version.endsWith("2.4"));
  }

  @Test
  public void withoutInitShowsNullIdAndRedFalse() {
    // Without init, row 1 shows the id as the text "null" and row 4 shows false in red.
    RecyclerView list = tab(open(), 0).getView().findViewById(R.id.basic_info_recycler_view);
    assertEquals("null",
        ((TextView) list.getChildAt(1).findViewById(R.id.item_content)).getText().toString());
    TextView init = list.getChildAt(4).findViewById(R.id.item_content);
    assertEquals("false", init.getText().toString());
    assertEquals(Color.RED, init.getCurrentTextColor());
  }

  @Test
  public void permissionRowsShowGrantsAndCollapse() {
    // Only these two are granted, so of the nine rows only INTERNET and VIBRATE should show the
    // pass icon.
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.VIBRATE);
    View page = tab(open(), 2).getView();
    assertEquals("权限检查", ((TextView) page.findViewById(R.id.header_title)).getText());
    LinearLayout rows = page.findViewById(R.id.children_group);
    assertEquals(9, rows.getChildCount());
    for (int i = 0; i < rows.getChildCount(); i++) {
      String title = ((TextView) rows.getChildAt(i).findViewById(R.id.item_title)).getText().toString();
      boolean granted = title.equals("INTERNET") || title.equals("VIBRATE");
      assertEquals(title, granted ? R.drawable.gdt_item_select : R.drawable.gdt_item_unselect,
          icon(rows.getChildAt(i)));
    }
    ImageView arrow = page.findViewById(R.id.header_icon);
    // Each click on the arrow toggles the rows between gone and visible and flips the arrow
    // between up and down.
    arrow.performClick();
    assertEquals(View.GONE, rows.getVisibility());
    assertEquals(R.drawable.gdt_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    arrow.performClick();
    assertEquals(View.VISIBLE, rows.getVisibility());
    assertEquals(R.drawable.gdt_arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void queryAllPackagesRowFollowsTheManifest() {
    // Rewrites the package's requested permissions to just QUERY_ALL_PACKAGES, so its row passes
    // from the manifest declaration alone, without a runtime grant.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .getInternalMutablePackageInfo("com.qq.e.union.tools").requestedPermissions =
        new String[] {Manifest.permission.QUERY_ALL_PACKAGES};
    LinearLayout rows = tab(open(), 2).getView().findViewById(R.id.children_group);
    for (int i = 0; i < rows.getChildCount(); i++) {
      if (((TextView) rows.getChildAt(i).findViewById(R.id.item_title)).getText()
          .equals("QUERY_ALL_PACKAGES")) {
        assertEquals(R.drawable.gdt_item_select, icon(rows.getChildAt(i)));
      }
    }
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void adConfigChoicePersistsAndHighlights() {
    ToolsActivity activity = open();
    // Choosing index 5 both stores it and makes it the adapter's marked row.
    chooseMock(activity, 5);
    assertEquals(5, MockPrefs.prefs.getInt("mockType", 0));
    Spinner spinner = tab(activity, 1).getView().findViewById(R.id.mock_spinner);
    DropDownAdapter adapter = (DropDownAdapter) spinner.getAdapter();
    // Drop-down views for the chosen row and for row 0 are compared: only the chosen one is drawn
    // bold and in its own text colour.
    TextView chosen = (TextView) adapter.getDropDownView(5, null, spinner);
    TextView other = (TextView) adapter.getDropDownView(0, null, spinner);
    assertEquals("激励视频广告", chosen.getText().toString());
    assertEquals(0xFF373741, chosen.getCurrentTextColor());
    assertTrue(chosen.getPaint().isFakeBoldText());
    assertEquals(0xFF6D6D6D, other.getCurrentTextColor());
    assertFalse(other.getPaint().isFakeBoldText());

    // A new screen restores index 5 from the prefs, and choosing 0 then stores mock off.
    ToolsActivity again = open();
    spinner = tab(again, 1).getView().findViewById(R.id.mock_spinner);
    assertEquals(5, spinner.getSelectedItemPosition());
    chooseMock(again, 0);
    assertEquals(0, MockPrefs.prefs.getInt("mockType", 5));
  }

  @Test
  public void floatWindowHidesWhileToolsScreenIsInFront() {
    // Grants the overlay right that show checks before adding the window.
    ShadowSettings.setCanDrawOverlays(true);
    ActivityController<ToolsActivity> controller =
        Robolectric.buildActivity(ToolsActivity.class).setup();
    // Choosing index 2 adds the window, which starts gone because the tools screen is resumed.
    // Pausing the screen shows the window and resuming hides it again.
    chooseMock(controller.get(), 2);
    TextView window = MockFloatWindowManager.getInstance().floatView;
    assertTrue(window.isAttachedToWindow());
    assertEquals(View.GONE, window.getVisibility());
    controller.pause();
    assertEquals(View.VISIBLE, window.getVisibility());
    controller.resume();
    assertEquals(View.GONE, window.getVisibility());
    // Choosing 0 removes the window and clears floatView.
    chooseMock(controller.get(), 0);
    assertNull(MockFloatWindowManager.getInstance().floatView);
    assertFalse(window.isAttachedToWindow());
  }

  @Test
  public void floatWindowWithoutOverlayRightOnlyAsks() {
    // The overlay right is not granted here, so choosing a format only shows the permission toast.
    chooseMock(open(), 1);
    assertNull(MockFloatWindowManager.getInstance().floatView);
    assertEquals("请先开启悬浮窗权限", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void selfCheckPassesAfterInitAndFailsOnMock() {
    GDTAdSdk.init(RuntimeEnvironment.getApplication(), "1234567890");
    ToolsActivity activity = open();
    // After init every check passes. Choosing mock index 3 then fails only the mock-off row.
    assertSelfCheck(activity, true, true, true);
    chooseMock(activity, 3);
    // The self-check rows are read when that page's view is made. This check therefore relies on
    // the switch to tab 1 having dropped the page, so that tab 3 makes it again.
    assertSelfCheck(activity, true, true, false);
  }

  @Test
  public void selfCheckFailsWithoutInit() {
    // Without init the first two checks fail, while mock stays off and passes.
    assertSelfCheck(open(), false, false, true);
  }

  /**
   * passes gives the expected result for each title, in the same order.
   */
  static void assertSelfCheck(ToolsActivity activity, boolean... passes) {
    View page = tab(activity, 3).getView();
    assertEquals("自助排查", ((TextView) page.findViewById(R.id.header_title)).getText());
    LinearLayout rows = page.findViewById(R.id.children_group);
    String[] titles = {"SDK初始化", "App_ID", "Mock已关闭"};
    assertEquals(titles.length, rows.getChildCount());
    for (int i = 0; i < titles.length; i++) {
      assertEquals(titles[i],
          ((TextView) rows.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
      assertEquals(titles[i], passes[i] ? R.drawable.gdt_item_select : R.drawable.gdt_item_unselect,
          icon(rows.getChildAt(i)));
    }
  }
}
