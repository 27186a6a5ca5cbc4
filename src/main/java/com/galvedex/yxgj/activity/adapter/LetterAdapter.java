/*
 * Base adapter for letter-grouped lists; subclasses supply only how to read an item's name and its
 * header letter. setDatas swaps the list and the selected position together. getView colours each
 * row by one of three cases, tested in order: header row, selected row, then ordinary row.
 * getPositionForHeader lets an index bar jump to the first row filed under a letter.
 */
package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvedex.yxgj.R;

import java.util.List;

/**
 * Letter-grouped list of names (regions, hospitals). A row whose name equals its header is a letter
 * header row: shown grey and not clickable. The row at selectIndex is highlighted.
 */
public abstract class LetterAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mList;
    /**
     * -1 matches no position, so no row is highlighted until setDatas passes a real index.
     */
    private int mSelectIndex = -1;

    LetterAdapter(Context context) {
        this.mContext = context;
    }

    abstract String getName(T item);

    abstract String getHeader(T item);

    public void setDatas(List<T> list, int selectIndex) {
        this.mList = list;
        this.mSelectIndex = selectIndex;
        this.notifyDataSetChanged();
    }

    /** Position of the first row filed under the letter, or -1. Used by Sidebar. */
    public int getPositionForHeader(String letter) {
        // Linear scan from the top. For headers A, A, B, looking up "B" returns 2. letter must be
        // non-null, while an item whose header is null simply does not match.
        for (int i = 0; i < getCount(); i++) {
            if (letter.equals(getHeader(mList.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    private boolean isHeaderRow(int position) {
        T item = mList.get(position);
        // The name is tested for null first because equals on a null name would throw; an item
        // with a null name is therefore never a header row.
        return getName(item) != null && getName(item).equals(getHeader(item));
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
        txtName.setText(getName(mList.get(position)));
        // The header test runs before the selection test, so a header row at selectIndex still
        // draws grey. Each branch sets both background and text colour, so a reused row never
        // keeps the colours of its previous position.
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
