/*
 * Binds courses to list rows with a 16:9 thumbnail, a title and two detail lines. The
 * constructor's activity type fixes the detail mode for the adapter's lifetime. Type 0 shows price
 * and member-grade free text. Any other type shows the expiry date and progress. setDatas supplies
 * both the list and an optional keyword, whose first match in each title is coloured. Tapping a
 * row opens the course details screen with that course's id.
 */
package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.CourseInfoActivity;
import com.galvedex.yxgj.activity.entity.Course;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.FileCache;

import java.util.List;

public class CourseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Set only in the constructor, so every row of one adapter uses the same detail mode.
     */
    private int mActivityType;
    private List<Course> mCourseList;
    /**
     * Keyword to highlight. A null or empty value turns highlighting off.
     */
    private String mSearchResult;

    public CourseAdapter(Context context, int activityType) {
        this.mContext = context;
        this.mActivityType = activityType;
    }

    public void setDatas(List<Course> mList, String keyWords) {

        this.mCourseList = mList;
        this.mSearchResult = keyWords;

        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mCourseList != null ? mCourseList.size() : 0;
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

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_course, parent, false);
            mHolder = new Holder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        try {
            // The thumbnail box is a third of the screen width, at 16:9 with integer division. For
            // a 1080-pixel screen, w is 360 and the height is 360 / 16 = 22, times 9 = 198, rather
            // than 202.5.
            int w = mContext.getResources().getDisplayMetrics().widthPixels / 3;

            LinearLayout.LayoutParams ls = (LinearLayout.LayoutParams) mHolder.relativeHeard.getLayoutParams();
            ls.height = w / 16 * 9;
            ls.width = w;
            mHolder.relativeHeard.setLayoutParams(ls);

            mHolder.imgHeard.setTag(mCourseList.get(i).getImageSmallUrl());
            // Shows the placeholder first so a recycled row does not show the previous course's
            // image while Picasso loads. Picasso also drops an earlier pending load into the same
            // ImageView.
            mHolder.imgHeard.setImageResource(R.drawable.default_yxgj);
            if (mHolder.imgHeard.getTag() != null && mHolder.imgHeard.getTag().equals(mCourseList.get(i).getImageSmallUrl())) {
                Picasso.with(mContext).load(FileCache.apiUrl + mCourseList.get(i).getImageSmallUrl()).into(mHolder.imgHeard);
            }

            // The match is case-sensitive, and only the first occurrence is coloured. For the
            // title "Java and Java" and the keyword "Java", characters 0 to 4 are coloured. A null
            // title throws, and the catch below handles it.
            if (mSearchResult != null && mSearchResult.length() > 0 &&
                    mCourseList.get(i).getTitle().contains(mSearchResult)) {
                SpannableString spanString = new SpannableString(mCourseList.get(i).getTitle());
                int start = mCourseList.get(i).getTitle().indexOf(mSearchResult);
                int end = start + mSearchResult.length();
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#F5A623"));
                spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mHolder.txtTitle.setText(spanString);
            } else {
                mHolder.txtTitle.setText(mCourseList.get(i).getTitle());
            }

            if (mActivityType == 0) {
                // Any price above zero, a fraction under 1 as well, is shown as paid.
                if (mCourseList.get(i).getPrice() != null && mCourseList.get(i).getPrice().signum() > 0) {
                    mHolder.txtPrice.setText("\u00A5 " + mCourseList.get(i).getPrice());
                    mHolder.txtPrice.setVisibility(View.VISIBLE);

                    // A paid course that also has a positive member grade id shows the grade in
                    // upper case followed by the free text. A null grade name leaves just the free
                    // text.
                    if (mCourseList.get(i).getMemberGradeId() != null && mCourseList.get(i).getMemberGradeId() > 0) {
                        mHolder.txtGrade.setText((mCourseList.get(i).getMemberGrade() != null
                                ? mCourseList.get(i).getMemberGrade().toUpperCase() : "") + "免费");
                    } else {
                        mHolder.txtGrade.setText("");
                    }
                } else {
                    // Free or unpriced courses hide the price and always show the grade free text.
                    mHolder.txtPrice.setText("\u00A5 0");
                    mHolder.txtPrice.setVisibility(View.GONE);
                    mHolder.txtGrade.setText((mCourseList.get(i).getMemberGrade() != null
                            ? mCourseList.get(i).getMemberGrade().toUpperCase() : "") + "免费");
                }
            } else {
                // Progress mode. A missing expiry date leaves the line empty, but it stays visible
                // so the layout keeps its height.
                if (mCourseList.get(i).getExpireDate() != null) {
                    mHolder.txtPrice.setText("有效期: " + CommonUtils.getFromLong(mCourseList.get(i).getExpireDate(), "yyyy-MM-dd"));
                } else {
                    mHolder.txtPrice.setText("");
                }
                mHolder.txtPrice.setVisibility(View.VISIBLE);
                // The mode never changes for this adapter, so the colour and gravity set here
                // never need resetting on recycled rows.
                mHolder.txtPrice.setTextColor(mContext.getResources().getColor(R.color.content_color));

                mHolder.txtGrade.setText("进度: " + mCourseList.get(i).getProgress() + " %");
                mHolder.txtGrade.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new listener is attached on each bind, so the captured position i always matches the
        // course now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, CourseInfoActivity.class);
                mIntent.putExtra("courseid", mCourseList.get(i).getId());
                mContext.startActivity(mIntent);
            }
        });

        return convertView;
    }

    class Holder {
        TextView txtTitle;
        ImageView imgHeard;
        TextView txtPrice;
        TextView txtGrade;
        RelativeLayout relativeHeard;

        Holder(View view) {
            txtTitle = (TextView) view.findViewById(R.id.txt_title_course_item);
            imgHeard = (ImageView) view.findViewById(R.id.img_heard_course_item);
            txtPrice = (TextView) view.findViewById(R.id.txt_price_course_item);
            txtGrade = (TextView) view.findViewById(R.id.txt_grade_course_item);
            relativeHeard = (RelativeLayout) view.findViewById(R.id.relative_heard_course_item);
        }
    }
}
