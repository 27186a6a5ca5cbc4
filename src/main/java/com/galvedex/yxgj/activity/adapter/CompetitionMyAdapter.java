/*
 * Binds a member's competitions to list rows. Each row shows the competition title, a status badge
 * and a collapsible panel with one child row per examination. The field currentItem is shared by
 * every row and holds the one expanded position. The row click listener changes it, and getView
 * reads it. Each child row's status label acts as a button: it opens the exam screen or the result
 * screen, chosen by the label text. setDatas must supply a list before any row appears.
 */
package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.ExamPaperActivity;
import com.galvedex.yxgj.activity.ExamPaperCartResultActivity;
import com.galvedex.yxgj.activity.entity.CompetitionExaminationMember;
import com.galvedex.yxgj.activity.entity.CompetitionMember;
import com.galvedex.yxgj.utils.CommonUtils;

import java.util.List;

public class CompetitionMyAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Set only through setDatas. While it is null, getCount reports zero rows, so getView is not
     * asked for any.
     */
    private List<CompetitionMember> mCompetitionList;

    public CompetitionMyAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the given list itself rather than a copy, then asks the list view to rebind every
     * visible row.
     */
    public void setDatas(List<CompetitionMember> mList) {

        this.mCompetitionList = mList;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mCompetitionList != null ? mCompetitionList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Position of the single expanded row, or -1 when none is open. For example, tapping row 2
     * sets 2. Tapping row 2 again sets -1. Tapping row 4 while row 2 is open sets 4, which
     * collapses row 2 on the rebind.
     */
    private int currentItem = -1;

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {

        Holder mHolder = null;
        // Inflates a row and its Holder only when the list view has no recycled row to give back.
        // Otherwise it reuses the Holder stored in the row's tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_mycompetition, parent, false);
            mHolder = new Holder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        // The row header stores its current position because recycled views move between
        // positions. The click listener reads this tag rather than a fixed index.
        mHolder.linItem.setTag(i);
        // Any exception during binding, such as a null examination list, is printed and skipped.
        // The row keeps whatever values were set before the failure.
        try {
            Long flag = 1l, auditStatus = mCompetitionList.get(i).getAuditStatus();
            Long competitionStatus = mCompetitionList.get(i).getCompetitionProgressStatus();
            if (flag != null && flag == 1) {
                // Progress status 1 shows the competition as ended. Any other, null too, shows the
                // audit state (0 under review, 1 registered, 2 rejected); a null or other audit
                // state shows under review.
                if (competitionStatus == null || competitionStatus != 1) {
                    switch (auditStatus == null ? 0 : auditStatus.intValue()) {
                        case 0:
                        default:
                            mHolder.txtStatus.setBackgroundResource(R.drawable.new_audit_0);
                            mHolder.txtStatus.setText("审核中");
                            mHolder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.bg_color));
                            break;
                        case 1:
                            mHolder.txtStatus.setBackgroundResource(R.drawable.new_audit_1);
                            mHolder.txtStatus.setText("报名成功");
                            mHolder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.bg_color));
                            break;
                        case 2:
                            mHolder.txtStatus.setBackgroundResource(R.drawable.new_audit_2);
                            mHolder.txtStatus.setText("审核未通过");
                            mHolder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.bg_color));
                            break;
                    }
                } else {
                    mHolder.txtStatus.setBackgroundResource(R.drawable.new_status);
                    mHolder.txtStatus.setText("已结束");
                    mHolder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.content_color));
                }
            } else {
                Long apply = mCompetitionList.get(i).getCompetitionApplyStatus();
                mHolder.txtStatus.setBackgroundResource(R.drawable.new_audit_1);
                mHolder.txtStatus.setText(apply != null && apply == 1 ? "报名结束" : "未报名");
                mHolder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.bg_color));
            }
            mHolder.txtTitle.setText(mCompetitionList.get(i).getCompetitionName());
            // Resets the arrow to down on every bind, so a recycled row that was expanded does not
            // keep the up arrow. It is flipped back below only for currentItem.
            mHolder.imgSelect.setImageResource(R.drawable.down);
            // Child rows are rebuilt on each bind so a recycled row never shows the previous
            // competition's examinations.
            mHolder.linView.removeAllViews();
            // The arrow appears only when there is at least one examination. A null list throws
            // here, and the catch below handles it.
            if (mCompetitionList.get(i).getCompetitionExaminationMemberList().size() > 0) {
                mHolder.imgSelect.setVisibility(View.VISIBLE);
                for (CompetitionExaminationMember mMember : mCompetitionList.get(i).getCompetitionExaminationMemberList()) {
                    mHolder.linView.addView(itemChildView(mMember));
                }
            } else {
                mHolder.imgSelect.setVisibility(View.GONE);
            }

            // Only the row whose position equals currentItem shows its panel. Every other row
            // hides it, even one just recycled from the expanded position.
            if (currentItem == i) {
                mHolder.imgSelect.setImageResource(R.drawable.up);
                mHolder.linView.setVisibility(View.VISIBLE);
            } else {
                mHolder.linView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaced on every bind. The position comes from the view tag, so the listener always
        // acts on the row shown now.
        mHolder.linItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                int index = (Integer) view.getTag();
                if (index == currentItem) {
                    currentItem = -1;
                } else {
                    currentItem = index;
                }
                // Rebinds all visible rows. The old expanded row collapses and the new one opens
                // in one pass.
                CompetitionMyAdapter.this.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Builds one examination child row. A null status shows ended. 0 shows not started. 1 shows
     * view paper when an end time is set, otherwise take exam. 2 shows view paper when the record
     * has an id, otherwise absent. Any other status leaves the label text from the layout.
     */
    View itemChildView(final CompetitionExaminationMember item) {

        View convertView = LinearLayout.inflate(mContext, R.layout.item_list_mycompetition_child, null);

        TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title_mycompetition_child_item);
        TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time_mycompetition_child_item);
        final TextView txtStatus = (TextView) convertView.findViewById(R.id.txt_status_mycompetition_child_item);

        txtTitle.setText(item.getExaminationName());
        // The start time is shown in the pattern year.month.day hour:minute.
        txtTime.setText(CommonUtils.getFromLong(item.getExaminationStartTime(), "yyyy.MM.dd HH:mm"));
        Long status = item.getExaminationStatus();
        if (status != null) {
            switch (status.intValue()) {
                case 0:
                    txtStatus.setBackgroundResource(R.drawable.line_short_color);
                    // The padding spaces are for display only. The click handler trims the text
                    // before comparing.
                    txtStatus.setText("  未开始  ");
                    break;
                case 1:
                    // For a running examination, a recorded end time means the paper can only be
                    // viewed, not taken again.
                    if (item.getEndTime() != null) {
                        txtStatus.setBackgroundResource(R.drawable.button_unjoin_22);
                        txtStatus.setText("查看试卷");
                    } else {
                        txtStatus.setBackgroundResource(R.drawable.button_green_radius_22);
                        txtStatus.setText("  去考试  ");
                    }
                    break;
                case 2:
                    txtStatus.setBackgroundResource(R.drawable.button_unjoin_22);
                    if (item.getId() != null) {
                        txtStatus.setText("查看试卷");
                    } else {
                        txtStatus.setText("    缺考    ");
                    }
                    break;
            }
        } else {
            txtStatus.setBackgroundResource(R.drawable.button_unjoin_22);
            txtStatus.setText("  已结束  ");
        }
        // The action is chosen from the displayed label, so these labels must match the texts set
        // above.
        txtStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label reads take exam only in status 1 with no end time, so the status is
                // not null when unboxed here. The check repeats that condition against the item
                // before starting the exam screen.
                if ("去考试".equals(txtStatus.getText().toString().trim())) {
                    if (item.getExaminationStatus() == 1 && item.getEndTime() == null) {
                        Intent myIntent = new Intent();
                        myIntent.putExtra("examinationid", item.getExaminationId());
                        myIntent.putExtra("exampaperid", item.getExamPaperId());
                        myIntent.putExtra("examduration", item.getExamDuration());
                        myIntent.setClass(mContext, ExamPaperActivity.class);
                        mContext.startActivity(myIntent);
                    }
                } else if ("查看试卷".equals(txtStatus.getText().toString().trim())) {
                    Intent myIntent = new Intent();
                    myIntent.putExtra("exampaperResultId", item.getExamPaperResultId());
                    myIntent.putExtra("exampaperresultactivity", true);
                    myIntent.setClass(mContext, ExamPaperCartResultActivity.class);
                    mContext.startActivity(myIntent);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the views looked up once per inflated row, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    class Holder {
        LinearLayout linItem;
        TextView txtTitle;
        TextView txtStatus;
        ImageView imgSelect;
        LinearLayout linView;

        Holder(View view) {

            txtTitle = (TextView) view.findViewById(R.id.txt_title_mycompetition_item);
            txtStatus = (TextView) view.findViewById(R.id.txt_status_mycompetition_item);
            imgSelect = (ImageView) view.findViewById(R.id.txt_select_mycompetition_item);
            linView = (LinearLayout) view.findViewById(R.id.lin_mycompetition_item_view);
            linItem = (LinearLayout) view.findViewById(R.id.lin_mycompetition_item);
        }
    }
}
