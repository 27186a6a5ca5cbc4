package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Region;

import java.util.List;

/**
 * Letter-grouped list of names. A row whose name equals its header is a letter header row: shown
 * grey and not clickable. The row at selectIndex is highlighted.
 */
public class RegionAdapter extends BaseAdapter {

    private Context mContext;
    private List<Region> mList;
    private int mSelectIndex = -1;

    /** The second argument is passed as "" by every caller and is not used. */
    public RegionAdapter(Context context, String type) {
        this.mContext = context;
    }

    public void setDatas(List<Region> list, int selectIndex) {
        this.mList = list;
        this.mSelectIndex = selectIndex;
        this.notifyDataSetChanged();
    }

    /** Position of the first row filed under the letter, or -1. Used by Sidebar. */
    public int getPositionForHeader(String letter) {
        for (int i = 0; i < getCount(); i++) {
            if (letter.equals(mList.get(i).getHeader())) {
                return i;
            }
        }
        return -1;
    }

    private boolean isHeaderRow(int position) {
        Region item = mList.get(position);
        return item.getName() != null && item.getName().equals(item.getHeader());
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
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeaderRow(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_name, parent, false);
        }
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_item_name);
        txtName.setText(mList.get(position).getName());
        if (isHeaderRow(position)) {
            txtName.setBackgroundResource(R.color.lite_color);
            txtName.setTextColor(mContext.getResources().getColor(R.color.content_color));
        } else if (position == mSelectIndex) {
            txtName.setBackgroundResource(R.color.more_bg_color10);
            txtName.setTextColor(mContext.getResources().getColor(R.color.main_tab));
        } else {
            txtName.setBackgroundResource(R.color.bg_color);
            txtName.setTextColor(mContext.getResources().getColor(R.color.text_black_color));
        }
        return convertView;
    }
}
