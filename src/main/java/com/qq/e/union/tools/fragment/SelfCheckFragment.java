/*
 * Builds a collapsible header over one pass-or-fail row per check, with each result read from
 * MockPrefs when the view is created. A mock choice made afterwards appears only once the view is
 * created again.
 */
package com.qq.e.union.tools.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qq.e.union.tools.R;
import com.qq.e.union.tools.util.MockPrefs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks the integration from what ToolsActivity copied into MockPrefs and from the mock choice of
 * the 广告配置 tab: a row each with a pass or fail icon, under a header that collapses.
 */
public class SelfCheckFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.gdt_fragment_config_check, container, false);
    ((TextView) root.findViewById(R.id.header_title)).setText("自助排查");
    ImageView headerIcon = root.findViewById(R.id.header_icon);
    LinearLayout childrenContainer = root.findViewById(R.id.children_group);
    // The rows start expanded, so the arrow starts out pointing down.
    headerIcon.setImageResource(R.drawable.gdt_arrow_down);
    headerIcon.setOnClickListener(new PermissionFragment.ExpandToggle(headerIcon, childrenContainer));
    String appId = MockPrefs.get("appId");
    // Insertion order fixes the row order on screen: init, then App_ID, then mock off.
    Map<String, Boolean> checks = new LinkedHashMap<>();
    checks.put("SDK初始化", "true".equals(MockPrefs.get("isInit")));
    // An unset value, an empty value and the literal text "null" all fail this check.
    checks.put("App_ID", !TextUtils.isEmpty(appId) && !"null".equals(appId));
    // Passes only while mock is off at index 0, which is also the default when nothing is stored.
    checks.put("Mock已关闭", MockPrefs.prefs.getInt("mockType", 0) == 0);
    for (Map.Entry<String, Boolean> check : checks.entrySet()) {
      // Inflating against the container without attaching gives the row the container's layout
      // parameters before the addView below.
      View item = inflater.inflate(R.layout.gdt_text_icon_item, childrenContainer, false);
      ((TextView) item.findViewById(R.id.item_title)).setText(check.getKey());
      ((ImageView) item.findViewById(R.id.item_icon)).setImageResource(
          check.getValue() ? R.drawable.gdt_item_select : R.drawable.gdt_item_unselect);
      childrenContainer.addView(item);
    }
    return root;
  }
}
