/*
 * Shows question-bank titles in a ListView. setDatas stores the question list and a search string,
 * then asks the list to redraw. getView builds each title as a SpannableString with one leading
 * space. That space holds a type icon for types 3, 4 and 5, and the first match of the search
 * string is colored orange. Each row reuses its TextView through a Holder kept in the view tag.
 * Tapping a row opens QuestionInfoActivity with the question id.
 */
package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.QuestionInfoActivity;
import com.galvedex.yxgj.activity.entity.Question;

import java.util.List;

/**
 * 真题库的ListView适配器
 */

public class BankQuestionAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Stays null until setDatas is called, and getCount reports 0 while it is null.
     */
    private List<Question> mQuestionList;

    /**
     * A null or empty value turns highlighting off.
     */
    private String mSearchResult;

    /**
     * 构造函数
     *
     * @param context
     */
    public BankQuestionAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 设置数据
     *
     * @param questionList 需要加载的数据
     */
    public void setDatas(List<Question> questionList, String searchResult) {
        this.mQuestionList = questionList;
        this.mSearchResult=searchResult;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mQuestionList != null ? mQuestionList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is exposed, so the click listeners read the list by position
        // instead.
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
        // tag so reuse skips the findViewById lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_list_bankquestion, parent, false);
            viewHolder = new Holder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        String questionTitle=mQuestionList.get(position).getTitle();
        SpannableString msp = null;
        // 首字符留给题型图标，高亮位置因此后移一位
        msp = new SpannableString(" "+questionTitle);
        if(mSearchResult!=null&&mSearchResult.length()>0&&questionTitle.contains(mSearchResult)){

            // Only the first occurrence is colored. For example, title "ABCD" and search "BC" give
            // indexOf 1, so startLength is 2, and the span from 2 to 4 in " ABCD" covers "BC".
            int startLength=questionTitle.indexOf(mSearchResult)+1;
            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#F5A623")),startLength,startLength+mSearchResult.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Any other type leaves the leading space as plain text with no icon.
        if(mQuestionList.get(position).getType()==3) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.qtype_3);
            // The icon is drawn 20 px narrower than its intrinsic width and starts 10 px down. The
            // span from 0 to 1 replaces the leading space.
            drawable.setBounds(0, 10, drawable.getIntrinsicWidth()-20, drawable.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            msp.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }else if(mQuestionList.get(position).getType()==4) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.qtype_4);
            drawable.setBounds(0, 10, drawable.getIntrinsicWidth()-20, drawable.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            msp.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }else if(mQuestionList.get(position).getType()==5) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.qtype_5);
            drawable.setBounds(0, 10, drawable.getIntrinsicWidth()-20, drawable.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            msp.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        viewHolder.txtTitle.setText(msp);

        // The listener is set again on every bind because it captures this call's position, and a
        // recycled view would otherwise open the question it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, QuestionInfoActivity.class);
                intent.putExtra("questionid", mQuestionList.get(position).getId());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the title view of one row layout.
     */
    class Holder {

        //题目标题
        TextView txtTitle;
        Holder(View view){
            txtTitle=(TextView)view.findViewById(R.id.txt_title_bankquestion_item);
        }
    }
}
