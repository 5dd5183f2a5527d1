/*
 * Builds the basic-info tab: a vertical, divider-separated list of seven facts about the host app,
 * SDK and device, a tools version label, and a submit button handled by FeedbackClickListener. App
 * id and init status are read from MockPrefs, which ToolsActivity fills in onCreate before it
 * creates this fragment. The other values come from the context, SDKStatus and Build.
 */
package com.qq.e.union.tools.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.union.tools.R;
import com.qq.e.union.tools.adapter.InfoAdapter;
import com.qq.e.union.tools.model.InfoItem;
import com.qq.e.union.tools.util.MockPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BasicInfoFragment extends Fragment {
    /**
     * Guards feedback submission. FeedbackClickListener sets it on a tap and clears it when the
     * response arrives.
     */
    public boolean submitting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gdt_fragment_basic_info, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.basic_info_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        List<InfoItem> infoItemList = new ArrayList<>();
        InfoItem pkg = new InfoItem();
        pkg.title = "包名";
        // requireNonNull throws if there is no context; onCreateView runs while the fragment is
        // attached, so one is available here.
        pkg.value = Objects.requireNonNull(getContext()).getPackageName();
        infoItemList.add(pkg);
        InfoItem appId = new InfoItem();
        appId.title = "App_ID";
        // Holds what ToolsActivity stored, which is the text "null" when no app id was found.
        appId.value = MockPrefs.get("appId");
        infoItemList.add(appId);
        InfoItem sdkVersion = new InfoItem();
        sdkVersion.title = "SDK版本号";
        // SDK and plugin versions are joined with a dot, so for example "4.5" and "10" show as
        // "4.5.10".
        sdkVersion.value = SDKStatus.getSDKVersion() + "." + SDKStatus.getPluginVersion();
        infoItemList.add(sdkVersion);
        InfoItem sdkType = new InfoItem();
        sdkType.title = "SDK类型";
        sdkType.value = "normal";
        infoItemList.add(sdkType);
        InfoItem sdkInit = new InfoItem();
        sdkInit.title = "SDK初始化状态";
        // InfoAdapter finds this row by its exact title and turns the value red when it is
        // "false".
        sdkInit.value = MockPrefs.get("isInit");
        infoItemList.add(sdkInit);
        InfoItem os = new InfoItem();
        os.title = "OS_Version";
        os.value = String.valueOf(Build.VERSION.RELEASE);
        infoItemList.add(os);
        InfoItem model = new InfoItem();
        model.title = "机型";
        model.value = Build.MODEL;
        infoItemList.add(model);
        // The order in which items are added above is the order the rows are shown.
        InfoAdapter infoAdapter = new InfoAdapter(infoItemList);
        recyclerView.setAdapter(infoAdapter);
        TextView toolsVersion = root.findViewById(R.id.tools_version);
        // append keeps any label text from the layout and adds the version after it.
        toolsVersion.append("2.4");
        // The root view is passed so the listener can read the rating bar and feedback text from
        // this layout at click time.
        root.findViewById(R.id.submit).setOnClickListener(new FeedbackClickListener(this, root));
        return root;
    }

}
