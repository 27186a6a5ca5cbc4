/*
 * Binds the user's competition entries (CompetitionMember) to the same item_list_main rows: image,
 * name, start time, status badge and action button. The status depends only on
 * competitionProgressStatus and auditStatus. There is no search highlight and no exception guard.
 * As in the competition list, the button opens ExaminationRoomActivity only for progress 0 with
 * audit 1 and otherwise opens CompetitionInfoActivity, and a tap on the row always opens the
 * details. setDatas must be called before rows are drawn.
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

import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.CompetitionInfoActivity;
import com.galvedex.yxgj.activity.ExaminationRoomActivity;
import com.galvedex.yxgj.activity.entity.CompetitionMember;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.FileCache;

import java.util.List;

/**
 * 竞赛列表适配器
 */

public class CompetitionMemberAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Stays null until setDatas is called, and getCount reports 0 while it is null.
     */
    private List<CompetitionMember> mCompetitionMemberList;

    /**
     * 构造函数
     *
     * @param context
     */
    public CompetitionMemberAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 设置数据
     *
     * @param competitionMemberList 需要加载的数据
     */
    public void setDatas(List<CompetitionMember> competitionMemberList) {
        this.mCompetitionMemberList = competitionMemberList;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCompetitionMemberList != null ? mCompetitionMemberList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is exposed, so the listeners read the list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder viewHolder;
        // A view is inflated only when there is none to recycle, and its Holder is stored as the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_list_main, parent, false);
            viewHolder = new Holder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        // The image, the default background and any load still running are cleared first, so a
        // recycled row shows nothing of the previous item's picture.
        viewHolder.imgHeard.setImageDrawable(null);
        // This removes the default_yxgj background that an earlier item without an image URL may
        // have left on the recycled view.
        viewHolder.imgHeard.setBackgroundResource(0);
        Picasso.with(mContext).cancelRequest(viewHolder.imgHeard);

        // With a URL the image loads from FileCache.apiUrl plus the stored path. Without one, the
        // default picture is set as the background, and the image stays empty.
        if(mCompetitionMemberList.get(position).getCompetitionImgUrl()!=null){
            viewHolder.imgHeard.setTag(mCompetitionMemberList.get(position).getCompetitionImgUrl());
            if(viewHolder.imgHeard.getTag().toString()!=null){
                Picasso.with(mContext)
                        .load(FileCache.apiUrl+viewHolder.imgHeard.getTag().toString())
                        .into(viewHolder.imgHeard);
            }
        }else{
            viewHolder.imgHeard.setBackgroundResource(R.drawable.default_yxgj);
        }

        // Both values are read once per bind for the badge, and the button listener reads them
        // again when it is tapped.
        Long auditStatus = mCompetitionMemberList.get(position).getAuditStatus();
        Long editType = mCompetitionMemberList.get(position).getCompetitionProgressStatus();

        // A null progress, or any value other than 0 and 1, shows 未报名. Progress 1 shows 已结束, and
        // only progress 0 looks at the audit state.
        if (editType == null || editType != 0) {
            if (editType == null || editType != 1) {
                viewHolder.txtStatus.setBackgroundResource(R.drawable.new_audit_1);
                viewHolder.txtStatus.setText("未报名");
                viewHolder.linCommit.setBackgroundResource(R.drawable.button_blue_bg);
                viewHolder.txtCommit.setText(R.string.main_text_look);
                viewHolder.txtCommit.setTextColor(mContext.getResources().getColor(R.color.btn_blue_normal));
            } else {
                viewHolder.txtStatus.setBackgroundResource(R.drawable.new_status);
                viewHolder.txtStatus.setText("已结束");
                viewHolder.linCommit.setBackgroundResource(R.drawable.button_blue_bg);
                viewHolder.txtCommit.setText(R.string.main_text_look);
                viewHolder.txtCommit.setTextColor(mContext.getResources().getColor(R.color.btn_blue_normal));
            }
        } else {
            // A null audit state, or a value outside 0 to 2, shows the entry as under review.
            switch (auditStatus == null ? 0 : auditStatus.intValue()) {
                case 0:
                default:
                    viewHolder.txtStatus.setBackgroundResource(R.drawable.new_audit_0);
                    viewHolder.txtStatus.setText("审核中");
                    viewHolder.linCommit.setBackgroundResource(R.drawable.button_blue_bg);
                    viewHolder.txtCommit.setText(R.string.main_text_look);
                    viewHolder.txtCommit.setTextColor(mContext.getResources().getColor(R.color.btn_blue_normal));
                    break;
                // For example, progress 0 with audit 1 shows 报名成功 with the button_bg button and
                // the test label, and a tap on the button opens the exam room.
                case 1:
                    viewHolder.txtStatus.setBackgroundResource(R.drawable.new_audit_1);
                    viewHolder.txtStatus.setText("报名成功");
                    viewHolder.linCommit.setBackgroundResource(R.drawable.button_bg);
                    viewHolder.txtCommit.setText(R.string.main_text_test);
                    viewHolder.txtCommit.setTextColor(mContext.getResources().getColor(R.color.text_gluHcolor));
                    break;
                case 2:
                    viewHolder.txtStatus.setBackgroundResource(R.drawable.new_audit_2);
                    viewHolder.txtStatus.setText("审核未通过");
                    viewHolder.linCommit.setBackgroundResource(R.drawable.button_blue_bg);
                    viewHolder.txtCommit.setText(R.string.main_text_look);
                    viewHolder.txtCommit.setTextColor(mContext.getResources().getColor(R.color.btn_blue_normal));
                    break;
            }
        }

        viewHolder.txtTitle.setText(mCompetitionMemberList.get(position).getCompetitionName());

        // The start time is always formatted as yyyy.MM.dd HH:mm, and unlike the competition list
        // there is no null branch here.
        viewHolder.txtTime.setText(CommonUtils.getFromLong(mCompetitionMemberList.get(position).getCompetitionStartTime(), "yyyy.MM.dd HH:mm"));

        // The listener is set on every bind so it uses this call's position, and it reads the
        // statuses at tap time.
        viewHolder.linCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newsDetailIntent = new Intent();
                newsDetailIntent.putExtra("competionid", mCompetitionMemberList.get(position).getCompetitionId());

                Long auditStatus = mCompetitionMemberList.get(position).getAuditStatus();
                Long editType = mCompetitionMemberList.get(position).getCompetitionProgressStatus();
                // 进行中且报名成功时进入考场，否则查看详情
                if (editType != null && editType == 0 && auditStatus != null && auditStatus == 1) {
                    newsDetailIntent.putExtra("examinationtitle", mCompetitionMemberList.get(position).getCompetitionName());
                    newsDetailIntent.setClass(mContext, ExaminationRoomActivity.class);
                    mContext.startActivity(newsDetailIntent);
                } else {
                    newsDetailIntent.setClass(mContext, CompetitionInfoActivity.class);
                    mContext.startActivity(newsDetailIntent);
                }
            }
        });


        // The row always opens the details screen, whatever the audit or progress state.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newsDetailIntent = new Intent();
                newsDetailIntent.putExtra("competionid", mCompetitionMemberList.get(position).getCompetitionId());
                newsDetailIntent.setClass(mContext, CompetitionInfoActivity.class);
                mContext.startActivity(newsDetailIntent);
            }
        });

        return convertView;
    }

    /**
     * Caches the views of one item_list_main row so recycled views skip lookup.
     */
    class Holder {
        ImageView imgHeard;
        //竞赛名称
        TextView txtTitle;
        //竞赛时间
        TextView txtTime;
        //状态
        TextView txtStatus;
        //操作
        TextView txtCommit;
        LinearLayout linCommit;

        Holder(View view) {
            txtTitle = (TextView) view.findViewById(R.id.txt_title_main_item);
            imgHeard = (ImageView) view.findViewById(R.id.img_heard_main_item);
            txtTime = (TextView) view.findViewById(R.id.txt_time_main_item);
            txtCommit = (TextView) view.findViewById(R.id.txt_commit_main_item);
            linCommit = (LinearLayout) view.findViewById(R.id.lin_commit_main_item);
            txtStatus = (TextView) view.findViewById(R.id.txt_status_main_item);
        }
    }
}
