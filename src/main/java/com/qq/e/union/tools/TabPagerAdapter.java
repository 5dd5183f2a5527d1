/*
 * Backs a ViewPager with a fixed list of fragments and a parallel array of tab titles, both looked
 * up by the same page position.
 */
package com.qq.e.union.tools;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
  public final String[] titles;
  public final List<Fragment> pages;

  /**
   * titles needs at least as many entries as pages, because getCount is taken from pages alone and
   * getPageTitle indexes titles directly.
   */
  public TabPagerAdapter(FragmentManager fm, List<Fragment> pages, String[] titles) {
    super(fm);
    this.pages = pages;
    this.titles = titles;
  }

  @Override
  public int getCount() {
    return pages.size();
  }

  @NonNull
  @Override
  public Fragment getItem(int position) {
    return pages.get(position);
  }

  @Nullable
  @Override
  public CharSequence getPageTitle(int position) {
    return titles[position];
  }
}
