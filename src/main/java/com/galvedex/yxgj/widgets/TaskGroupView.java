/*
 * A collapsible group header for a learning task: it shows the task's progress disc, title and a
 * completed or not-completed status. setExpanded shows or hides the end view and flips the arrow
 * as the group opens or closes.
 */
package com.galvedex.yxgj.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.LearningTask;
import com.galvedex.yxgj.utils.BindUtils;

/**
 * 任务列表父控件
 */
public class TaskGroupView extends FrameLayout {

    @Bind(id = R.id.cpb_task_group)
    private CircleSolidProgressBar mCpbGroup;
    @Bind(id = R.id.tv_task_group_title)
    TextView mTvTitle;
    @Bind(id = R.id.v_task_group_end)
    View mVGroupEnd;
    @Bind(id = R.id.iv_task_group_arrow)
    ImageView mIvArrow;
    @Bind(id = R.id.tv_task_group_status)
    TextView mTvStatus;

    private String[] status = {"未开始", "进行中", "已关闭", "已结束"};

    private View mContentView;

    public TaskGroupView(Context context) {
        this(context, null);
    }

    public TaskGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContentView = View.inflate(context, R.layout.view_task_group, this);
        BindUtils.bind(mContentView, this);
    }

    public void setData(LearningTask task) {
        mCpbGroup.setProgress(task.getProgress());
        mTvTitle.setText(task.getTitle());
        // Only exactly 100 counts as done; 99 or anything above 100 shows not completed.
        mTvStatus.setText(task.getProgress() == 100 ? "已完成" : "未完成");
        // Color uses the same progress test as the text, so the two stay in step.
        mTvStatus.setTextColor(getResources().getColor(task.getProgress() == 100 ? R.color.main_tab : R.color.content_color));
    }

    public void setExpanded(boolean isExpanded) {
        mVGroupEnd.setVisibility(isExpanded ? VISIBLE : GONE);
        // Scale -1 mirrors the arrow vertically when collapsed instead of swapping its image.
        mIvArrow.setScaleY(isExpanded ? 1 : -1);
    }
}
