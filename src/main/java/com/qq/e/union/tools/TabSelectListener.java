/*
 * Moves the pager to whichever tab the user selects and stores that position in MockPrefs under
 * "selectTab", where the activity reads it back to restore the tab.
 */
package com.qq.e.union.tools;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qq.e.union.tools.util.MockPrefs;

public class TabSelectListener implements TabLayout.OnTabSelectedListener {
  public final ViewPager viewPager;

  public TabSelectListener(ViewPager viewPager) {
    this.viewPager = viewPager;
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    viewPager.setCurrentItem(tab.getPosition());
    // 保存当前选中的 Tab 位置，下次进入时恢复
    MockPrefs.put("selectTab", tab.getPosition());
  }

  /**
   * Unselect and reselect need no action; only a newly selected tab moves the pager.
   */
  @Override
  public void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {

  }
}
