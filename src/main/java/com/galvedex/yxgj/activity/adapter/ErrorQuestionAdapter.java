/*
 * Lists questions as rows with a type icon and a numbered title. Tapping a row opens the question
 * details screen for that question's id. setDatas stores the list and a keyword, then refreshes.
 * getCount reports zero while the list is null, so no row is bound before data arrives.
 */
package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.QuestionInfoActivity;
import com.galvedex.yxgj.activity.entity.Question;

import java.util.List;

public class ErrorQuestionAdapter extends BaseAdapter {

    private Context mContext;
    private String mSearchResult;
    private List<Question> mQuestionList;

    public ErrorQuestionAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the list and the keyword and triggers a rebind. The keyword is not read anywhere in
     * getView.
     */
    public void setDatas(List<Question> list, String keyWords) {

        this.mQuestionList = list;
        this.mSearchResult = keyWords;

        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mQuestionList != null ? mQuestionList.size() : 0;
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
    public View getView(final int i, View convertView, ViewGroup parent) {

        Holder mHolder = null;
        if (convertView == null) {

            // Inflated with the parent passed but not attached, so the layout's root parameters
            // apply inside the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_errorquestion, parent, false);
            mHolder = new Holder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        // Read before any view update. A null list entry throws here before anything in the row
        // changes.
        String title = mQuestionList.get(i).getTitle();

        // Types 1 to 5 each map to their own icon. Any other type sets no icon, so the row keeps
        // whatever its recycled or freshly inflated view already shows.
        if (mQuestionList.get(i).getType() == 1) {
            mHolder.imgType.setImageResource(R.drawable.qtype_1);
        } else if (mQuestionList.get(i).getType() == 2) {
            mHolder.imgType.setImageResource(R.drawable.qtype_2);
        } else if (mQuestionList.get(i).getType() == 3) {
            mHolder.imgType.setImageResource(R.drawable.qtype_3);
        } else if (mQuestionList.get(i).getType() == 4) {
            mHolder.imgType.setImageResource(R.drawable.qtype_4);
        } else if (mQuestionList.get(i).getType() == 5) {
            mHolder.imgType.setImageResource(R.drawable.qtype_5);
        }
        // Numbers rows from the list position, so position 0 shows "1、" followed by the title.
        mHolder.txtTitle.setText((i + 1) + "、" + title);

        // Attached on every bind. The captured position i selects the question that this row shows
        // now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent(mContext, QuestionInfoActivity.class);
                mIntent.putExtra("questionid", mQuestionList.get(i).getId());
                mContext.startActivity(mIntent);
            }
        });

        return convertView;
    }

    /**
     * Keeps the title and icon views found once per inflated row.
     */
    class Holder {
        TextView txtTitle;
        ImageView imgType;

        Holder(View view) {
            txtTitle = (TextView) view.findViewById(R.id.txt_title_errorquestion_item);
            imgType = (ImageView) view.findViewById(R.id.image_type_errorquestion_item);
        }
    }
}
