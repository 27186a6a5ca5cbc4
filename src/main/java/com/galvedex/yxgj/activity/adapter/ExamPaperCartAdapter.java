/*
 * Draws one row per question-type section of an exam paper, taken from a map whose keys 1 to 5
 * pick the section's label and colours, and fills each row's grid with running question numbers.
 * getView reads the map set by setDatas, works out where the row's numbering starts, appends one
 * number per question of its section to a list and hands that list to a new ExamPaperCartIdAdapter
 * for the row's GridView. Row position p always shows map key p+1, so numbering only lines up when
 * the keys run 1, 2, 3 without gaps.
 */
package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.ExamQuestionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 试卷布局
 *
 */
public class ExamPaperCartAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Holds the Integer question numbers for the row being bound; getView replaces it with a new
	 * list on every call before filling it.
	 */
	List list = new ArrayList();
	/**
	 * Being static, this counter is shared by every instance of the adapter, so getView resets and
	 * recomputes it before each use.
	 */
	private static int index;

	public ExamPaperCartAdapter(Context context) {
		mContext = context;
		index = 1;
	}

	private Map<Integer, List<ExamQuestionResult>> listMap;

	/**
	 * Replaces the section map and redraws; a null map yields zero rows.
	 */
	public void setDatas(Map<Integer, List<ExamQuestionResult>> listMap) {
		this.listMap = listMap;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One row per map entry, with row p bound to key p+1.
		return listMap != null ? listMap.size() : 0;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_exampaper_cart, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		list = new ArrayList();
		// Numbers go on from the questions of the sections above, however often a row is drawn.
		index = 1;
		// Adds up the sizes of sections 1 to position; with sections of 3 and 2 questions, row 1
		// starts at 1 + 3 = 4 and shows 4 and 5.
		for (int key = 1; key <= position; key++) {
			index += listMap.containsKey(key) ? listMap.get(key).size() : 0;
		}
		//布局赋值
		for (Integer key : listMap.keySet()) {
			// Only the entry whose key equals position + 1 is drawn; a row with no such key gets
			// no label, count or numbers from this loop.
			if (key == position+1) {
				switch (key) {
					//单选题
					case 1:
						holder.txtType.setText("单选题");
						holder.txtType.setTextColor(mContext.getResources().getColor(R.color.bg_color));
						holder.txtType.setBackgroundResource(R.drawable.button_green_radius_6);
						holder.txtNum.setText("共"+ listMap.get(key).size() +"题");
						// The title bar is made visible only when the section holds at least one
						// question.
						if(listMap.get(key).size()>0){
							holder.linTitle.setVisibility(View.VISIBLE);
						}
						for(int i=0;i<listMap.get(key).size();i++){
							// Each appended number moves the counter on, so the numbers stay
							// consecutive within the section.
							list.add(index);
							index++;
						}
						break;
					//多选题
					case 2:
						holder.txtType.setText("多选题");
						holder.txtType.setTextColor(mContext.getResources().getColor(R.color.bg_color));
						holder.txtType.setBackgroundResource(R.drawable.button_zise_radius_6);
						holder.txtNum.setText("共"+ listMap.get(key).size() +"题");
						if(listMap.get(key).size()>0){
							holder.linTitle.setVisibility(View.VISIBLE);
						}
						for(int i=0;i<listMap.get(key).size();i++){
							list.add(index);
							index++;
						}
						break;
					//处方审核题
					case 3:
						holder.txtType.setText("处方审核题");
						holder.txtType.setTextColor(mContext.getResources().getColor(R.color.black));
						holder.txtType.setBackgroundResource(R.drawable.tag_white_radius);
						holder.txtNum.setText("共"+ listMap.get(key).size() +"题");
						if(listMap.get(key).size()>0){
							holder.linTitle.setVisibility(View.VISIBLE);
						}
						for(int i=0;i<listMap.get(key).size();i++){
							list.add(index);
							index++;
						}
						break;
					//用药交代题
					case 4:
						holder.txtType.setText("用药交代题");
						holder.txtType.setTextColor(mContext.getResources().getColor(R.color.black));
						holder.txtType.setBackgroundResource(R.drawable.tag_white_radius);
						holder.txtNum.setText("共"+ listMap.get(key).size() +"题");
						if(listMap.get(key).size()>0){
							holder.linTitle.setVisibility(View.VISIBLE);
						}
						for(int i=0;i<listMap.get(key).size();i++){
							list.add(index);
							index++;
						}
						break;
					//用药风险评估题
					case 5:
						holder.txtType.setText("用药风险评估题");
						holder.txtType.setTextColor(mContext.getResources().getColor(R.color.black));
						holder.txtType.setBackgroundResource(R.drawable.tag_white_radius);
						holder.txtNum.setText("共"+ listMap.get(key).size() +"题");
						if(listMap.get(key).size()>0){
							holder.linTitle.setVisibility(View.VISIBLE);
						}
						for(int i=0;i<listMap.get(key).size();i++){
							list.add(index);
							index++;
						}
						break;
				}
			}
		}
		//给题目序号对应的gridview赋值
		ExamPaperCartIdAdapter adapter = new ExamPaperCartIdAdapter(mContext);
		// A fresh grid adapter is built on every bind, so a recycled row never shows the numbers
		// of its previous section.
		adapter.setDatas(list);
		holder.gridView.setAdapter(adapter);

		return convertView;
	}

	class Holder {
		TextView txtType;
		TextView txtNum;
		GridView gridView;
		LinearLayout linTitle;

		Holder(View view) {
			// Looking the four views up once per inflated row lets later binds reuse them through
			// the view's tag.
			txtType = view.findViewById(R.id.txt_type_item_cart);
			txtNum = view.findViewById(R.id.txt_num_item_cart);
			gridView = view.findViewById(R.id.gridview_item_cart);
			linTitle = view.findViewById(R.id.lin_title_item_cart);
		}
	}
}
