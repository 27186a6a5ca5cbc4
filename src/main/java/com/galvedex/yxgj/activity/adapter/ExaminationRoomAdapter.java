/*
 * Lists a member's examinations as rows showing name, duration, start time and 1-based position,
 * with an action button styled from the examination status combined with its end time and id. A
 * status of 1 with no end time offers the exam, 1 with an end time or 2 with an id offers the
 * result, and 2 without an id or a null status greys the row out. The click listener repeats these
 * checks at click time on the list element and opens ExamPaperActivity with examination id, paper
 * id and duration, or ExamPaperCartResultActivity with the paper result id. setDatas swaps the
 * list and refreshes the rows.
 */
package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.ExamPaperActivity;
import com.galvedex.yxgj.activity.ExamPaperCartResultActivity;
import com.galvedex.yxgj.activity.entity.CompetitionExaminationMember;
import com.galvedex.yxgj.utils.CommonUtils;

import java.util.List;

public class ExaminationRoomAdapter extends BaseAdapter{
	private Context mContext;
	private	List<CompetitionExaminationMember> mCompetitionExaminationMemberList;
	public ExaminationRoomAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Replaces the examination list and redraws; a null list yields zero rows.
	 */
	public void setDatas(List<CompetitionExaminationMember> mCompetitionExaminationMemberList) {
		this.mCompetitionExaminationMemberList = mCompetitionExaminationMemberList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCompetitionExaminationMemberList != null ? mCompetitionExaminationMemberList.size() : 0;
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
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_examinationroom, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.txtTitle.setText(mCompetitionExaminationMemberList.get(position).getExaminationName());
		// The duration is passed as the end of a span that starts at 0.
		holder.txtMins.setText(CommonUtils.getDiffTimes(0,mCompetitionExaminationMemberList.get(position).getExamDuration(),false));
		// The start time is shown in the pattern year.month.day hour:minute.
		holder.txtTimes.setText(CommonUtils.getFromLong(mCompetitionExaminationMemberList.get(position).getExaminationStartTime(), "yyyy.MM.dd HH:mm"));
		Long state =mCompetitionExaminationMemberList.get(position).getExaminationStatus();
		// The badge shows position + 1, so the first row reads 1.
		holder.txtNum.setText(""+(position+1));
		// Resetting the badge each bind keeps a recycled row from keeping the button_unjoin
		// background set for a finished or greyed-out examination.
		holder.linNum.setBackgroundResource(R.drawable.button_join);

		if(state!=null){

			// Statuses other than 0, 1 and 2 set no label or colours here, so such a row keeps
			// whatever a recycled view last showed.
			switch (state.intValue()){
				//未开始
				case 0:
					holder.txtCommit.setText("考试未开始");
					holder.linCommit.setBackgroundResource(R.drawable.line_short_color);
					holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.text_black_color));
					holder.txtMins.setTextColor(mContext.getResources().getColor(R.color.text_black_color));
					holder.txtMinsTag.setTextColor(mContext.getResources().getColor(R.color.text_color));
					holder.txtTimes.setTextColor(mContext.getResources().getColor(R.color.text_black_color));
					holder.txtTimesTag.setTextColor(mContext.getResources().getColor(R.color.text_color));
					break;
				//考试中
				case 1:
					//如果没有结束时间，则显示去考试
					if(mCompetitionExaminationMemberList.get(position).getEndTime()!=null){
						// With an end time the member has an end recorded, so the row is greyed
						// out like a finished examination and the button leads to the result.
						holder.txtCommit.setText("  查看试卷  ");
						holder.linCommit.setBackgroundResource(R.drawable.button_blue);
						holder.linNum.setBackgroundResource(R.drawable.button_unjoin);
						holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.content_color));
						holder.txtMins.setTextColor(mContext.getResources().getColor(R.color.content_color));
						holder.txtMinsTag.setTextColor(mContext.getResources().getColor(R.color.content_color));
						holder.txtTimes.setTextColor(mContext.getResources().getColor(R.color.content_color));
						holder.txtTimesTag.setTextColor(mContext.getResources().getColor(R.color.content_color));
					}else{
						holder.txtCommit.setText("    去考试    ");
						holder.linCommit.setBackgroundResource(R.drawable.button_green);
						holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.text_black_color));
						holder.txtMins.setTextColor(mContext.getResources().getColor(R.color.text_black_color));
						holder.txtMinsTag.setTextColor(mContext.getResources().getColor(R.color.text_color));
						holder.txtTimes.setTextColor(mContext.getResources().getColor(R.color.text_black_color));
						holder.txtTimesTag.setTextColor(mContext.getResources().getColor(R.color.text_color));
					}
					break;
				//考试结束
				case 2:
					holder.linCommit.setBackgroundResource(R.drawable.button_unjoin);
					holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.content_color));
					holder.txtMins.setTextColor(mContext.getResources().getColor(R.color.content_color));
					holder.txtMinsTag.setTextColor(mContext.getResources().getColor(R.color.content_color));
					holder.txtTimes.setTextColor(mContext.getResources().getColor(R.color.content_color));
					holder.txtTimesTag.setTextColor(mContext.getResources().getColor(R.color.content_color));
					holder.linNum.setBackgroundResource(R.drawable.button_unjoin);
					// A non-null id is what allows the result button; without it only the label
					// changes and the button keeps the button_unjoin background set above.
					if(mCompetitionExaminationMemberList.get(position).getId()!=null){
						holder.txtCommit.setText("  查看试卷  ");
						holder.linCommit.setBackgroundResource(R.drawable.button_blue);
					}else{
						holder.txtCommit.setText("      缺考      ");
					}
					break;
			}
		}else{
			// A null status is drawn like a finished examination, greyed out with no way to open
			// anything.
			holder.linCommit.setBackgroundResource(R.drawable.button_unjoin);
			holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.content_color));
			holder.txtMins.setTextColor(mContext.getResources().getColor(R.color.content_color));
			holder.txtMinsTag.setTextColor(mContext.getResources().getColor(R.color.content_color));
			holder.txtTimes.setTextColor(mContext.getResources().getColor(R.color.content_color));
			holder.txtTimesTag.setTextColor(mContext.getResources().getColor(R.color.content_color));
			holder.linNum.setBackgroundResource(R.drawable.button_unjoin);
			holder.txtCommit.setText("  考试结束  ");
		}
		// A new listener is set on every bind, replacing the one from the row's previous position,
		// and it captures this call's final position.
		holder.linCommit.setOnClickListener(new View.OnClickListener() {
			// The intent lives on the listener and is rebuilt on each click that opens a screen.
			Intent intent = null;
			@Override
			public void onClick(View view) {
				// Status is read again at click time instead of reusing the value from drawing.
				Long state =mCompetitionExaminationMemberList.get(position).getExaminationStatus();
				// A null status ignores the click, matching the greyed-out row.
				if(state==null){
					return;
				}
				// Status 0, and status 2 with no id, match none of the branches below, so those
				// clicks do nothing.
				if(state.longValue()==1&&mCompetitionExaminationMemberList.get(position).getEndTime()==null){
					intent = new Intent();
					// The exam screen gets the examination id, paper id and duration.
					intent.putExtra("examinationid",mCompetitionExaminationMemberList.get(position).getExaminationId());
					intent.putExtra("exampaperid",mCompetitionExaminationMemberList.get(position).getExamPaperId());
					intent.putExtra("examduration",mCompetitionExaminationMemberList.get(position).getExamDuration());
					intent.setClass(mContext, ExamPaperActivity.class);
					mContext.startActivity(intent);
				}else if(state.longValue()==2&&mCompetitionExaminationMemberList.get(position).getId()!=null){
					intent = new Intent();
					// Both result branches send the same two extras, the result id and a flag set
					// to true.
					intent.putExtra("exampaperResultId",mCompetitionExaminationMemberList.get(position).getExamPaperResultId());
					intent.putExtra("exampaperresultactivity",true);
					intent.setClass(mContext, ExamPaperCartResultActivity.class);
					mContext.startActivity(intent);
				}else if(state.longValue()==1&&mCompetitionExaminationMemberList.get(position).getEndTime()!=null){
					intent = new Intent();
					intent.putExtra("exampaperResultId",mCompetitionExaminationMemberList.get(position).getExamPaperResultId());
					intent.putExtra("exampaperresultactivity",true);
					intent.setClass(mContext, ExamPaperCartResultActivity.class);
					mContext.startActivity(intent);
				}
			}
		});


		return convertView;
	}
	
	class Holder{
		TextView txtTitle;
		TextView txtMins;
		TextView txtMinsTag;
		TextView txtTimes;
		TextView txtTimesTag;
		TextView txtCommit;
		LinearLayout linCommit;
		LinearLayout linNum;
		TextView txtNum;
		/**
		 * Looking the nine views up once per inflated row lets later binds reuse them through the
		 * view's tag.
		 */
		Holder(View view){
			txtTitle = view.findViewById(R.id.txt_num_examinationroom_item);
			txtMins = view.findViewById(R.id.txt_mins_examinationroom_item);
			txtMinsTag = view.findViewById(R.id.txt_mins_examinationroom_item_tag);
			txtTimes = view.findViewById(R.id.txt_times_examinationroom_item);
			txtTimesTag = view.findViewById(R.id.txt_times_examinationroom_item_tag);
			txtCommit = view.findViewById(R.id.txt_commint_examinationroom_item);
			linCommit = view.findViewById(R.id.lin_commint_examinationroom_item);
			linNum = view.findViewById(R.id.lin_num_examinationroom_num_item);
			txtNum = view.findViewById(R.id.txt_num_examinationroom_num_item);
		}
	}
}
