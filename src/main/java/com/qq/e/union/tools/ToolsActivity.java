/*
 * Hosts the tools screen: it checks that the ad SDK class is present, then, once per process,
 * reads the SDK manager's fields by reflection and records app id and init status in MockPrefs. It
 * then builds four tabs linked both ways to a ViewPager and reselects the last saved tab. The
 * float window manager gets needHide(true) while the activity is resumed and needHide(false) once
 * it is paused.
 */
package com.qq.e.union.tools;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qq.e.union.tools.fragment.AdConfigFragment;
import com.qq.e.union.tools.fragment.BasicInfoFragment;
import com.qq.e.union.tools.fragment.PermissionFragment;
import com.qq.e.union.tools.fragment.SelfCheckFragment;
import com.qq.e.union.tools.util.MockPrefs;
import com.qq.e.union.tools.view.MockFloatWindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ToolsActivity extends FragmentActivity {
  /**
   * Static, so the reflection scan and MockPrefs writes below run once per process rather than
   * once per activity instance.
   */
  public static boolean mockInitialized;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.gdt_activity_tools);
    // finish() does not return early, so onCreate keeps going; with the class absent, the
    // reflection below lands in its catch and the stored values become appId "null" and isInit
    // "false".
    try {
      Class.forName("com.qq.e.comm.managers.GDTAdSdk");
    } catch (ClassNotFoundException e) {
      Toast.makeText(this, "请在工程中接入优量汇SDK后再启用tools工具！", Toast.LENGTH_LONG).show();
      finish();
    }
    if (!mockInitialized) {
      // MockPrefs.prefs has to be set before any put below and before the getInt that restores the
      // tab.
      if (!MockPrefs.initialized) {
        MockPrefs.prefs = getSharedPreferences("gdt_mock", MODE_PRIVATE);
        MockPrefs.initialized = true;
      }
      String initStatus = "false";
      String appId = null;
      try {
        final Class<?> klass = Class.forName("com.qq.e.comm.managers.GDTAdSdk");
        Method method = klass.getMethod("getGDTAdManger");
        Object instance = method.invoke(null);
        // Any field declared as boxed Boolean that holds true marks the SDK as initialized;
        // primitive boolean fields do not match this type check.
        Field[] declaredFields = instance.getClass().getDeclaredFields();
        for (int i = 0; i < declaredFields.length; i++) {
          Field declaredField = declaredFields[i];
          declaredField.setAccessible(true);
          if (Boolean.class.equals(declaredField.getType())) {
            if ((boolean) declaredField.get(instance)) {
              initStatus = "true";
            }
          }
          // Each String-typed field overwrites appId, so with several of them the value kept comes
          // from the last one in getDeclaredFields order.
          if (String.class.equals(declaredField.getType())) {
            appId = (String) declaredField.get(instance);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // An empty or missing id is stored as the text "null", so readers always get a non-empty
      // string.
      MockPrefs.put("appId", TextUtils.isEmpty(appId) ? "null" : appId);
      MockPrefs.put("isInit", initStatus);
      mockInitialized = true;
    }
    TabLayout tabLayout = findViewById(R.id.tabLayout);
    // The same array feeds the tab texts and the adapter's page titles, so its order has to match
    // the fragments list below.
    String[] title = {"基础信息", "广告配置", "状态检查", "自助排查"};
    tabLayout.addTab(tabLayout.newTab().setText(title[0]));
    tabLayout.addTab(tabLayout.newTab().setText(title[1]));
    tabLayout.addTab(tabLayout.newTab().setText(title[2]));
    tabLayout.addTab(tabLayout.newTab().setText(title[3]));
    ViewPager viewPager = findViewById(R.id.viewPager);
    List<Fragment> fragments = new ArrayList<>();
    fragments.add(new BasicInfoFragment());
    fragments.add(new AdConfigFragment());
    fragments.add(new PermissionFragment());
    fragments.add(new SelfCheckFragment());
    // Swipes update the tab strip through this listener, and tab taps move the pager through
    // TabSelectListener, keeping the two in step in both directions.
    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, title));
    tabLayout.addOnTabSelectedListener(new TabSelectListener(viewPager));
    // select() fires TabSelectListener, which moves the pager to the restored page; the default of
    // 0 picks the first tab when nothing has been saved.
    TabLayout.Tab tab = tabLayout.getTabAt(MockPrefs.prefs.getInt("selectTab", 0));
    tab.select(); // 恢复上次停留的 Tab
  }

  @Override
  public void onPause() {
    super.onPause();
    // needHide is false while paused and true while resumed, so it is true only while this
    // activity is in the foreground.
    MockFloatWindowManager.getInstance().needHide(false);
  }

  @Override
  public void onResume() {
    super.onResume();
    MockFloatWindowManager.getInstance().needHide(true);
  }
}
