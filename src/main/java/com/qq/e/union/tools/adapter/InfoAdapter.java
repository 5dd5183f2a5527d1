/*
 * Shows InfoItem title and value pairs in a RecyclerView, one gdt_text_item row per item, and
 * colors the SDK init status value red when it reads "false".
 */
package com.qq.e.union.tools.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.e.union.tools.R;
import com.qq.e.union.tools.model.InfoItem;

import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter {
  /**
   * The list is kept by reference, so later changes to it only appear after the adapter is
   * notified.
   */
  public List<InfoItem> items;

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.gdt_text_item, parent, false);
    return new InfoViewHolder(view);
  }

  public InfoAdapter(@NonNull List<InfoItem> items) {
    this.items = items;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
    infoViewHolder.titleView.setText(items.get(position).title);
    infoViewHolder.contentView.setText(items.get(position).value);
    // Matches the exact title text set in BasicInfoFragment, whose value comes from the MockPrefs
    // "isInit" entry stored as "true" or "false".
    if (items.get(position).title.equals("SDK初始化状态")) {
      if (items.get(position).value.equals("false")) {
        infoViewHolder.contentView.setTextColor(Color.RED);
      }
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public static class InfoViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView contentView;

    /**
     * Looks up the two text views once per holder, so binding does not repeat findViewById.
     */
    public InfoViewHolder(@NonNull View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.item_title);
      contentView = itemView.findViewById(R.id.item_content);
    }
  }
}
