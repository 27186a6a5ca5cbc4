/*
 * Supplies a grid with one circular cell per question number in the answer card. Each cell shows
 * String.valueOf of its list entry, so an Integer 7 shows as "7". setDatas replaces the list and
 * redraws; with no list the grid is empty.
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
 * Grid of question numbers for one section of the answer card; the list holds the running
 * numbers (Integer, from 1).
 */
public class ExamPaperCartIdAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Raw list type: any element prints through String.valueOf, so the adapter does not check that
     * entries are Integers.
     */
    private List mList;

    public ExamPaperCartIdAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List list) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_question_cart, parent, false);
        }
        TextView txtItem = (TextView) convertView.findViewById(R.id.txt_item_question_cart);
        txtItem.setText(String.valueOf(mList.get(position)));
        // Every bind resets the circle and the text colour, so a reused cell never keeps a
        // highlight set on it earlier.
        txtItem.setBackgroundResource(R.drawable.circle_unselect);
        txtItem.setTextColor(mContext.getResources().getColor(R.color.content_color));
        return convertView;
    }
}
