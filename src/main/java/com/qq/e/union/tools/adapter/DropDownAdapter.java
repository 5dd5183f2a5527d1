/*
 * Spinner adapter that draws the dropdown row at selectedPosition dark and fake-bold, and every
 * other row grey and regular.
 */
package com.qq.e.union.tools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

public class DropDownAdapter extends ArrayAdapter {
  /**
   * Callers must update this when the selection changes; it starts at 0, so the first row is
   * highlighted until it is set.
   */
  public int selectedPosition;

  public DropDownAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
    super(context, resource, objects);
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // Both branches set color and boldness because a recycled row keeps the styling of its
    // previous position.
    TextView tv = (TextView) super.getDropDownView(position, convertView, parent);

    if (selectedPosition == position) {// 当选择的位置等于当前子View所在的位置，那么高亮，否则不高亮
      tv.setTextColor(0xFF373741);
      tv.getPaint().setFakeBoldText(true);
    } else {
      tv.setTextColor(0xFF6D6D6D);
      tv.getPaint().setFakeBoldText(false);
    }
    return tv;
  }
}
