/*
 * Binds competitions to rows of item_list_main: a banner image, a title with any search match
 * highlighted, a formatted start time, a status badge and an action button. The badge and button
 * come from applyOrNot, progressStatus, applyStatus and auditOrNot. The action button opens
 * ExaminationRoomActivity only when progress is 0 and audit is 1, and otherwise opens
 * CompetitionInfoActivity, which is also where a tap on the row itself always leads. setDatas must
 * be called before rows are drawn, and it sets both the list and the search string.
 */
package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.galvedex.yxgj.activity.entity.Competition;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.FileCache;

import java.util.List;

/**
 * 竞赛列表适配器
 */

public class CompetitionAdapter extends BaseAdapter {
    private Context mContext;
    private List<Competition> mCompetitionList;

    /**
     * Search text that is highlighted in titles; null or empty means no highlight.
     */
    private String mSearchResult;

    /**
     * 构造函数
     *
     * @param context
     */
    public CompetitionAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 设置数据
     *
     * @param competitionList 需要加载的数据
     */
    public void setDatas(List<Competition> competitionList,String searchResult) {
        this.mCompetitionList = competitionList;
        this.mSearchResult=searchResult;

        notifyDataSetChanged();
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_list_main, parent, false);
            viewHolder = new Holder(convertView);
            convertView.setTag(viewHolder);
            viewHolder.imgHeard.setTag("" + position);
        } else {
            viewHolder = (Holder) convertView.getTag();
            viewHolder.imgHeard.setTag("" + position);
        }

        // The tag holds the banner path, and the placeholder is set first so a recycled row shows
        // the default image until Picasso finishes loading.
        viewHolder.imgHeard.setTag(mCompetitionList.get(position).getBannerSmallUrl());
        viewHolder.imgHeard.setImageResource(R.drawable.default_yxgj);

        // The tag was just set to this item's path, so the load runs whenever the path is
        // non-null. A null path leaves the placeholder in place.
        if (viewHolder.imgHeard.getTag() != null && viewHolder.imgHeard.getTag().equals(mCompetitionList.get(position).getBannerSmallUrl())) {
            Picasso.with(mContext)
                    .load(FileCache.apiUrl + mCompetitionList.get(position).getBannerSmallUrl())
                    .into(viewHolder.imgHeard);
        }

        try {
            Long entryStatus = mCompetitionList.get(position).getApplyOrNot();
            Long auditStatus = mCompetitionList.get(position).getAuditOrNot();
            Long progressStatus = mCompetitionList.get(position).getProgressStatus();

            // The badge text color is reset on every bind because the ended branches switch it to
            // hint_color, and a recycled row would otherwise keep that grey.
            viewHolder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.bg_color));

            // A null apply flag counts as not applied, and a null progress counts as not ended.
            if (entryStatus == null || entryStatus != 1L) {
                if (progressStatus == null || progressStatus != 1L) {
                    Long enrollStatus = mCompetitionList.get(position).getApplyStatus();
                    viewHolder.txtStatus.setBackgroundResource(R.drawable.new_audit_1);
                    viewHolder.txtStatus.setText("未报名");
                    // applyStatus 1 shows 报名结束, and any other value, null included, shows 未报名.
                    viewHolder.txtStatus.setText(enrollStatus != null && enrollStatus == 1L ? "报名结束" : "未报名");
                    viewHolder.linCommit.setBackgroundResource(R.drawable.button_blue_bg);
                    viewHolder.txtCommit.setText(R.string.main_text_look);
                    viewHolder.txtCommit.setTextColor(mContext.getResources().getColor(R.color.btn_blue_normal));
                } else {
                    viewHolder.txtStatus.setBackgroundResource(R.drawable.new_status);
                    viewHolder.txtStatus.setText("已结束");
                    viewHolder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.hint_color));
                    viewHolder.linCommit.setBackgroundResource(R.drawable.button_blue_bg);
                    viewHolder.txtCommit.setText(R.string.main_text_look);
                    viewHolder.txtCommit.setTextColor(mContext.getResources().getColor(R.color.btn_blue_normal));
                }
            } else {
                // Applied: progressStatus 1 shows 已结束, and any other value, null too, goes to the
                // audit state.
                if (progressStatus != null && progressStatus == 1L) {
                    viewHolder.txtStatus.setBackgroundResource(R.drawable.new_status);
                    viewHolder.txtStatus.setText("已结束");
                    viewHolder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.hint_color));
                    viewHolder.linCommit.setBackgroundResource(R.drawable.button_blue_bg);
                    viewHolder.txtCommit.setText(R.string.main_text_look);
                    viewHolder.txtCommit.setTextColor(mContext.getResources().getColor(R.color.btn_blue_normal));
                } else {
                    // A null audit state, or a value outside 0 to 2, shows the entry as under review.
                    switch (auditStatus == null ? 0 : auditStatus.intValue()) {    //审核状态 0审核中 1报名成功 2审核未通过
                        // For example, applyOrNot 1, progressStatus 0 and auditOrNot 1 reach case
                        // 1. That shows 报名成功 with the green test button, and a tap opens the exam
                        // room.
                        case 0:
                        default:
                            viewHolder.txtStatus.setBackgroundResource(R.drawable.new_audit_0);
                            viewHolder.txtStatus.setText("审核中");
                            viewHolder.linCommit.setBackgroundResource(R.drawable.button_blue_bg);
                            viewHolder.txtCommit.setText(R.string.main_text_look);
                            viewHolder.txtCommit.setTextColor(mContext.getResources().getColor(R.color.btn_blue_normal));
                            break;
                        case 1:
                            viewHolder.txtStatus.setBackgroundResource(R.drawable.new_audit_1);
                            viewHolder.txtStatus.setText("报名成功");
                            viewHolder.linCommit.setBackgroundResource(R.drawable.button_green);
                            viewHolder.txtCommit.setText(R.string.main_text_test);
                            viewHolder.txtCommit.setTextColor(mContext.getResources().getColor(R.color.bg_color));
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
            }

            // Only the first match is colored, with no offset because this title has no leading
            // icon. For example, "Spring Cup" with search "Cup" gives indexOf 7 and a span from 7
            // to 10.
            if(mSearchResult!=null&&mSearchResult.length()>0&&mCompetitionList.get(position).getTitle().contains(mSearchResult)){

                SpannableString msp=new SpannableString(mCompetitionList.get(position).getTitle());
                int startLength=mCompetitionList.get(position).getTitle().indexOf(mSearchResult);
                msp.setSpan(new ForegroundColorSpan(Color.parseColor("#F5A623")),startLength,startLength+mSearchResult.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.txtTitle.setText(msp);
            }else{
                viewHolder.txtTitle.setText(mCompetitionList.get(position).getTitle());
            }

            // A null start time clears the field so a recycled row does not keep the previous
            // competition's time.
            if (mCompetitionList.get(position).getStartTime() != null) {
                viewHolder.txtTime.setText(CommonUtils.getFromLong(mCompetitionList.get(position).getStartTime(), "yyyy.MM.dd HH:mm"));
            } else {
                viewHolder.txtTime.setText("");
            }

            // The statuses are read again when the button is tapped, so the choice follows the
            // list's contents at that moment rather than at bind time.
            viewHolder.linCommit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newsDetailIntent = new Intent();
                    newsDetailIntent.putExtra("competionid", mCompetitionList.get(position).getId());

                    Long auditStatus = mCompetitionList.get(position).getAuditOrNot();
                    Long editType = mCompetitionList.get(position).getProgressStatus();
                    // 进行中且报名成功时进入考场，否则查看详情
                    if (editType != null && editType == 0 && auditStatus != null && auditStatus == 1) {
                        newsDetailIntent.putExtra("examinationtitle", mCompetitionList.get(position).getTitle());
                        newsDetailIntent.setClass(mContext, ExaminationRoomActivity.class);
                        mContext.startActivity(newsDetailIntent);
                    } else {
                        newsDetailIntent.setClass(mContext, CompetitionInfoActivity.class);
                        mContext.startActivity(newsDetailIntent);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        // This listener sits outside the try, so the row opens the details screen whatever its
        // status is and even if binding failed. Taps on linCommit are handled by their own
        // listener above.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newsDetailIntent = new Intent();
                newsDetailIntent.putExtra("competionid", mCompetitionList.get(position).getId());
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
