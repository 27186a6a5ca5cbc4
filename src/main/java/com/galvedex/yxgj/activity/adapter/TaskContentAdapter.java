/*
 * Feeds an expandable list from one Task. Each entry of its learning-task list is a group, and
 * each course class of that entry is a child of the group. Group and child rows are TaskGroupView
 * and TaskChildView instances built in code and reused when the list hands them back. setData only
 * swaps the Task, and the list shows the new data after something else refreshes it.
 */
package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.galvedex.yxgj.activity.entity.CourseClass;
import com.galvedex.yxgj.activity.entity.LearningTask;
import com.galvedex.yxgj.activity.entity.Task;
import com.galvedex.yxgj.widgets.TaskChildView;
import com.galvedex.yxgj.widgets.TaskGroupView;

import java.util.List;

public class TaskContentAdapter extends BaseExpandableListAdapter {

    private Context context;
    private Task data;

    //需要传入上下文对象和数据
    public TaskContentAdapter(Context context,Task data){
        this.context = context;
        this.data = data;
    }

    public void setData(Task data) {
        // This does not notify the list of the change.
        this.data = data;
    }


    @Override
    public int getGroupCount() {
        // A null Task or a null learning-task list both yield zero groups.
        if(data == null){
            return 0;
        }

        List<LearningTask> list = this.data.getLearningTaskList();
        if(list == null){
            return 0;
        }

        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        if(this.data == null){
            return 0;
        }

        if(this.data.getLearningTaskList() == null){
            return 0;
        }

        // A null entry or a null course-class list inside it yields zero children for that group.
        LearningTask lt = this.data.getLearningTaskList().get(groupPosition);

        if(lt == null){
            return 0;
        }

        if(lt.getCourseClassList() == null){
            return 0;
        }

        return lt.getCourseClassList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is reported as 0, so ids cannot be stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


        TaskGroupView taskGroupView;
        if(convertView == null){
            taskGroupView = new TaskGroupView(this.context);
        }else{
            // The cast works because every convertView the list hands back was created by this
            // method.
            taskGroupView = (TaskGroupView)convertView;
        }

        // No null checks are made here; the list only asks for group positions below
        // getGroupCount.
        taskGroupView.setData(this.data.getLearningTaskList().get(groupPosition));
        taskGroupView.setExpanded(isExpanded);

        return taskGroupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        TaskChildView taskChildView;

        if(convertView == null){
            taskChildView = new TaskChildView(this.context);
        }else{
            taskChildView = (TaskChildView)convertView;
        }

        CourseClass courseClass = this.data.getLearningTaskList().get(groupPosition).getCourseClassList().get(childPosition);
        taskChildView.setData(courseClass);
        // The same course class is passed to both setters of the child view.
        taskChildView.setText(courseClass);
        taskChildView.setIsLast(isLastChild);

        return taskChildView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }


}
