/*
 * Offers a spinner of mock formats built from the mock-type strings and keeps the chosen index in
 * MockPrefs. That index is restored when the view is made again, and each choice drives the
 * floating window: a nonzero index shows it and index 0 removes it.
 */
package com.qq.e.union.tools.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.qq.e.union.tools.R;
import com.qq.e.union.tools.adapter.DropDownAdapter;
import com.qq.e.union.tools.util.MockPrefs;
import com.qq.e.union.tools.view.MockFloatWindowManager;

import java.util.Arrays;

/**
 * Chooses the ad format to mock. The index is stored under "mockType"; 0 turns mock off, and any
 * other index turns the floating window on.
 */
public class AdConfigFragment extends Fragment implements AdapterView.OnItemSelectedListener {
  public DropDownAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.gdt_fragment_ad_config, container, false);
    adapter = new DropDownAdapter(inflater.getContext(), android.R.layout.simple_spinner_item,
        Arrays.asList(getResources().getStringArray(R.array.gdt_mock_types)));
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    Spinner spinner = root.findViewById(R.id.mock_spinner);
    spinner.setAdapter(adapter);
    // Restores the saved index. With nothing stored, the default 0 leaves mock off.
    spinner.setSelection(MockPrefs.prefs.getInt("mockType", 0));
    spinner.setOnItemSelectedListener(this);
    return root;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Tells the adapter which row its drop-down should mark as chosen.
    adapter.selectedPosition = position;
    MockPrefs.put("mockType", position);
    // show returns early when a window already exists, so moving between two formats keeps a
    // single window. remove does nothing when there is none.
    if (position > 0) {
      MockFloatWindowManager.getInstance().show(getContext());
    } else {
      MockFloatWindowManager.getInstance().remove();
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }
}
