/*
 * A list row for one course item: it inflates its layout into itself, then fills a solid progress
 * disc, title, type icon and tip text from a CourseClass. setData and setText are separate calls,
 * so both are needed to fill a row, and setIsLast toggles the trailing end view.
 */
package com.galvedex.yxgj.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.CourseClass;
import com.galvedex.yxgj.utils.BindUtils;
import com.galvedex.yxgj.utils.StringUtil;

/**
 * 任务列表子控件
 */
public class TaskChildView extends FrameLayout {

    @Bind(id = R.id.cpb_task_child)
    CircleSolidProgressBar mCpbProgress;
    @Bind(id = R.id.tv_task_child_title)
    TextView mTvTitle;
    @Bind(id = R.id.tv_task_child_tip)
    TextView mTvTip;
    @Bind(id = R.id.iv_task_child)
    ImageView mIvTaskType;
    @Bind(id = R.id.v_task_child_end)
    View mVTaskEnd;

    private int[] imgs = {R.drawable.ic_img_and_txt, R.drawable.ic_video, R.drawable.ic_start_test};

    private View mContentView;

    public TaskChildView(Context context) {
        this(context, null);
    }

    public TaskChildView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With this as root, the layout is attached to this view and the root is returned.
        mContentView = View.inflate(context, R.layout.view_task_child, this);
        BindUtils.bind(mContentView, this);
    }

    public void setData(CourseClass cc) {
        mCpbProgress.setProgress(cc.getClassDuration());
        mTvTitle.setText(cc.getTitle());
        // Course type indexes imgs, so only 0, 1 and 2 are valid; any other value throws
        // ArrayIndexOutOfBoundsException.
        mIvTaskType.setImageResource(imgs[cc.getCourseType().intValue()]);
    }

    public void setText(CourseClass cc) {
        // Types other than 0, 1 and 2 leave the tip text as it was.
        switch (cc.getCourseType().intValue()) {
            case 0:
                mTvTip.setText("");//不显示
                break;
            case 1:
                // Both values are divided by 60 with integer division, e.g. 125 and 59 give 2 and
                // 0.
                mTvTip.setText(StringUtil.format("%d分钟 已观看%d分钟", cc.getTime() / 60, cc.getCompleteTime() / 60));
                break;
            case 2:
                mTvTip.setText(StringUtil.format("%d题 %.1f分 %d分钟", cc.getExamination().getQuantity(), cc.getExamination().getqScore(), cc.getExamination().getDuration() / 60));
                break;
        }
    }

    public void setIsLast(boolean isLast) {
        mVTaskEnd.setVisibility(isLast ? GONE : VISIBLE);
    }
}
