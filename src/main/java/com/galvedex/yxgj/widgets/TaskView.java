/*
 * Card for one task: it inflates its layout into itself and, in setData, fills title, course and
 * exam counts, the formatted end time and a stroke ring with the task's progress, then shows the
 * in-progress icon.
 */
package com.galvedex.yxgj.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Task;
import com.galvedex.yxgj.utils.BindUtils;
import com.galvedex.yxgj.utils.CommonUtils;

/**
 * 任务view
 */
public class TaskView extends FrameLayout {

    @Bind(id = R.id.cpb_task)
    private CircleStrokeProgressBar mCpbProgress;
    @Bind(id = R.id.tv_task_title)
    private TextView mTvTaskTitle;
    @Bind(id = R.id.tv_end_time)
    private TextView mTvEndTime;
    @Bind(id = R.id.tv_course_count)
    private TextView mTvCourseCount;
    @Bind(id = R.id.tv_exam_count)
    private TextView mTvExamCount;
    @Bind(id = R.id.iv_doing)
    private ImageView mIvDoing;

    private View mContentView;

    public TaskView(Context context) {
        this(context, null);
    }

    public TaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout to this view.
        mContentView = View.inflate(context, R.layout.view_task, this);
        BindUtils.bind(mContentView, this);
    }

    public void setData(Task task) {
        mTvTaskTitle.setText(task.getTitle());
        // Counts go through String.valueOf because setText with an int would look it up as a
        // string resource id.
        mTvCourseCount.setText(String.valueOf(task.getCourseCount()));
        mTvExamCount.setText(String.valueOf(task.getExamCount()));
        mTvEndTime.setText(CommonUtils.getDateZNString(task.getEndTime()));
        mCpbProgress.setProgress(task.getProgress());
        // Made visible on every setData call, whatever the task's state.
        mIvDoing.setVisibility(VISIBLE);
    }
}
