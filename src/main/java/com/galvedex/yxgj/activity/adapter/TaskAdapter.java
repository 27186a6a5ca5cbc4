package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvedex.yxgj.activity.entity.Task;
import com.galvedex.yxgj.widgets.TaskView;

import java.util.List;

/**
 * Learning task list; each row is a TaskView. The caller's list is kept, so the caller changes it
 * and then calls notifyDataSetChanged.
 */
public class TaskAdapter extends BaseAdapter {

    private Context mContext;
    private List<Task> mList;

    public TaskAdapter(Context context, List<Task> list) {
        this.mContext = context;
        this.mList = list;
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
        TaskView view = convertView instanceof TaskView ? (TaskView) convertView : new TaskView(mContext);
        view.setData(mList.get(position));
        return view;
    }
}
