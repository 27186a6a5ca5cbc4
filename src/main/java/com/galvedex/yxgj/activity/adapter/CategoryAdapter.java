/*
 * Feeds a list view with one text row per Category, showing its name from the item_list_name
 * layout. setDatas swaps in the list and asks the view to redraw; before any list is set, the
 * count is zero and nothing is drawn.
 */
package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Category;

import java.util.List;

/**
 * One row per category name. A row gets the bg_color background once, when created; the caller
 * recolours rows itself to mark the selected one.
 */
public class CategoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<Category> mList;

    public CategoryAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it appear after the next
     * notifyDataSetChanged.
     */
    public void setDatas(List<Category> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The background is set only when a row is inflated, so a reused convertView keeps
        // whatever colour was last given to it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_name, parent, false);
            convertView.setBackgroundResource(R.color.bg_color);
        }
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_item_name);
        txtName.setText(mList.get(position).getName());
        return convertView;
    }
}
