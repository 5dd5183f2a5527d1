/*
 * Builds the permission-check tab: a collapsible header over one row per checked permission, each
 * marked with a selected or unselected icon depending on whether its check equals
 * PERMISSION_GRANTED. Most rows use PermissionChecker.checkSelfPermission. The install-packages
 * row uses the package manager's install check on Android O and later. The QUERY_ALL_PACKAGES row
 * only tests whether the manifest requests it, and that answer is cached in a field of the
 * fragment instance. ExpandToggle flips the row container's visibility and the arrow icon.
 */
package com.qq.e.union.tools.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.qq.e.union.tools.R;

import java.util.HashMap;
import java.util.Map;

public class PermissionFragment extends Fragment {
  // 是否声明了 QUERY_ALL_PACKAGES 权限
  public Boolean hasQueryAllPackages;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Each view creation inflates a fresh root, so rows from an earlier view are not added again.
    View root = inflater.inflate(R.layout.gdt_fragment_config_check, container, false);
    populatePermissions(root, inflater);
    return root;
  }

  /**
   * 根据当前权限状态，动态填充布局中的权限项
   * 
   * @param rootView 布局根视图，包含展开/收起图标和子布局容器
   * @param inflater 用于加载子布局项的 LayoutInflater
   * 
   *        该方法主要完成以下工作：
   *        1. 设置标题和展开/收起图标的初始状态
   *        2. 注册展开/收起按钮的点击事件，实现子布局的显隐切换
   *        3. 动态收集并展示当前关注的权限状态：
   *        - android.permission.INTERNET
   *        - android.permission.ACCESS_NETWORK_STATE
   *        - android.permission.ACCESS_WIFI_STATE
   *        - android.permission.REQUEST_INSTALL_PACKAGES
   *        - android.permission.CHANGE_NETWORK_STATE
   *        - android.permission.REORDER_TASKS
   *        - android.permission.VIBRATE
   *        - android.permission.ACCESS_COARSE_LOCATION
   *        - QUERY_ALL_PACKAGES（检查是否在清单中声明）
   */
  public final void populatePermissions(View rootView, LayoutInflater inflater) {
    // 设置标题文本
    TextView titleTextView = rootView.findViewById(R.id.header_title);
    titleTextView.setText("权限检查");
    // 初始化箭头图标和子布局容器
    ImageView headerIcon = rootView.findViewById(R.id.header_icon);
    // Every permission row below is added to this container, and ExpandToggle shows or hides it as
    // one block.
    LinearLayout childrenContainer = rootView.findViewById(R.id.children_group);
    // 默认显示为向下箭头图标，表示初始状态为展开
    headerIcon.setImageResource(R.drawable.gdt_arrow_down);
    // 注册点击事件监听，实现子布局的显示和隐藏
    headerIcon.setOnClickListener(new ExpandToggle(headerIcon, childrenContainer));
    // 声明一个 HashMap 用于存储权限项标题与其检查结果（0 表示已授予）
    Map<String, Integer> permissionStatusMap = new HashMap<>();
    // 检查并添加各项权限状态
    // 针对以下权限进行检测，并存入 map 中：
    // - android.permission.INTERNET
    // - android.permission.ACCESS_NETWORK_STATE
    // - android.permission.ACCESS_WIFI_STATE
    // - android.permission.REQUEST_INSTALL_PACKAGES
    // - android.permission.CHANGE_NETWORK_STATE
    // - android.permission.REORDER_TASKS
    // - android.permission.VIBRATE
    // - android.permission.ACCESS_COARSE_LOCATION
    // 其中 REQUEST_INSTALL_PACKAGES 在 Android O 及以上调用特定 API 检查，QUERY_ALL_PACKAGES 检查清单中是否声明
    // INTERNET
    permissionStatusMap.put(Manifest.permission.INTERNET.split("\\.")[2], PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.INTERNET));
    // ACCESS_NETWORK_STATE
    permissionStatusMap.put(Manifest.permission.ACCESS_NETWORK_STATE.split("\\.")[2], PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_NETWORK_STATE));
    // ACCESS_WIFI_STATE
    permissionStatusMap.put(Manifest.permission.ACCESS_WIFI_STATE.split("\\.")[2], PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_WIFI_STATE));
    // REQUEST_INSTALL_PACKAGES
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        // Keys are short names: "android.permission.REQUEST_INSTALL_PACKAGES" split on dots gives
        // three parts, and index 2 is "REQUEST_INSTALL_PACKAGES". The boolean result maps to
        // PERMISSION_GRANTED or 1, and 1 only serves as "not granted" because drawing tests
        // equality with PERMISSION_GRANTED.
        permissionStatusMap.put(Manifest.permission.REQUEST_INSTALL_PACKAGES.split("\\.")[2], getContext().getPackageManager().canRequestPackageInstalls() ? PermissionChecker.PERMISSION_GRANTED : 1);
      } catch (Exception e) {
        // If the call fails, the row is shown as not granted instead of the list being cut short.
        permissionStatusMap.put(Manifest.permission.REQUEST_INSTALL_PACKAGES.split("\\.")[2], 1);
      }
    } else {
      // Below Android O this row is always shown as granted, with no check made.
      permissionStatusMap.put(Manifest.permission.REQUEST_INSTALL_PACKAGES.split("\\.")[2], PermissionChecker.PERMISSION_GRANTED);
    }
    // CHANGE_NETWORK_STATE
    permissionStatusMap.put(Manifest.permission.CHANGE_NETWORK_STATE.split("\\.")[2], PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CHANGE_NETWORK_STATE));
    // QUERY_ALL_PACKAGES
    Context context = getContext();
    // Without a context the row is shown as not granted.
    if (context != null) {
      // null means not computed yet; after the first lookup, later calls reuse the cached Boolean
      // and skip the package manager.
      if (hasQueryAllPackages == null) {
        // Set to false before the lookup, so an unknown package or an empty permission list both
        // leave it false.
        hasQueryAllPackages = false;
        String packageName = context.getPackageName();
        try {
          // GET_PERMISSIONS is the flag that makes requestedPermissions filled in on the returned
          // info.
          PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
          String[] requestedPermissions = packageInfo.requestedPermissions;
          // requestedPermissions is null when the manifest requests no permissions.
          if (requestedPermissions != null) {
            for (String requestedPermission : requestedPermissions) {
              if (Manifest.permission.QUERY_ALL_PACKAGES.equals(requestedPermission)) {
                hasQueryAllPackages = true;
                break;
              }
            }
          }
        } catch (PackageManager.NameNotFoundException e) {
        }
      }
      // The value is non-null here, because the block above assigns it whenever it was null.
      if (hasQueryAllPackages) {
        permissionStatusMap.put("QUERY_ALL_PACKAGES", PermissionChecker.PERMISSION_GRANTED);
      } else {
        permissionStatusMap.put("QUERY_ALL_PACKAGES", 1);
      }
    } else {
      permissionStatusMap.put("QUERY_ALL_PACKAGES", 1);
    }
    // REORDER_TASKS
    permissionStatusMap.put(Manifest.permission.REORDER_TASKS.split("\\.")[2], PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.REORDER_TASKS));
    // VIBRATE
    permissionStatusMap.put(Manifest.permission.VIBRATE.split("\\.")[2], PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.VIBRATE));
    // ACCESS_COARSE_LOCATION
    permissionStatusMap.put(Manifest.permission.ACCESS_COARSE_LOCATION.split("\\.")[2], PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION));
    // 遍历 map 中所有权限项，动态创建视图项
    for (Map.Entry<String, Integer> entry : permissionStatusMap.entrySet()) {
      // HashMap iteration order decides row order, which need not match the order of the puts
      // above. With a null parent, the item root's layout_* attributes are not applied.
      View item = inflater.inflate(R.layout.gdt_text_icon_item, null);
      ((TextView) item.findViewById(R.id.item_title)).setText(entry.getKey());
      ((ImageView) item.findViewById(R.id.item_icon)).setImageResource(entry.getValue() == PermissionChecker.PERMISSION_GRANTED ? R.drawable.gdt_item_select : R.drawable.gdt_item_unselect);
      // Rows are only ever appended, so calling populatePermissions twice on the same root would
      // add a second set.
      childrenContainer.addView(item);
    }
  }

  /**
   * Collapses and expands the rows of a check list from its header arrow. SelfCheckFragment shares
   * it.
   */
  public static class ExpandToggle implements View.OnClickListener {
    public final ImageView headerIcon;
    public final LinearLayout childrenContainer;

    /**
     * Holds the icon and container it toggles; the clicked view passed to onClick is not used.
     */
    public ExpandToggle(ImageView headerIcon, LinearLayout childrenContainer) {
      this.headerIcon = headerIcon;
      this.childrenContainer = childrenContainer;
    }

    @Override
    public void onClick(View v) {
      // Anything not VISIBLE, including INVISIBLE, counts as collapsed and becomes VISIBLE. Hiding
      // sets arrow_up and showing sets arrow_down, matching the down arrow used for the initial
      // expanded state.
      boolean isExpanded = childrenContainer.getVisibility() == View.VISIBLE;
      // 根据当前子布局可见性切换隐藏或显示
      childrenContainer.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
      // 更新图标为向上或向下箭头，反映展开状态
      headerIcon.setImageResource(isExpanded ? R.drawable.gdt_arrow_up : R.drawable.gdt_arrow_down);
    }
  }
}
