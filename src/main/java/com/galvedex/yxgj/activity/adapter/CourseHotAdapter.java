/*
 * Binds hot courses to rows showing a title, a price with a yuan sign and a thumbnail. setDatas
 * replaces the list and refreshes. A null list gives zero rows. Each field is cleared before it is
 * filled, so recycled rows do not show stale values. No click handling is attached here.
 */
package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Course;
import com.galvedex.yxgj.utils.FileCache;

import java.util.List;

public class CourseHotAdapter extends BaseAdapter {

    private Context mContext;
    private List<Course> mCourseList;

    public CourseHotAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List<Course> mList) {
        this.mCourseList = mList;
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

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_hotcourse, parent, false);
            mHolder = new Holder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        try {
            // Cleared first so a recycled row shows no old title. A null title leaves it empty.
            mHolder.txtTitle.setText("");
            if (mCourseList.get(i).getTitle() != null) {
                mHolder.txtTitle.setTag(mCourseList.get(i).getTitle());
                if (mHolder.txtTitle.getTag().toString() != null) {
                    mHolder.txtTitle.setText(mCourseList.get(i).getTitle());
                }
            } else {
                mHolder.txtTitle.setText("");
            }

            // The sign alone shows when the price is null. Otherwise the BigDecimal's text follows
            // the sign, for example the sign then 29.90.
            mHolder.txtPrice.setText("\u00A5 ");
            if (mCourseList.get(i).getPrice() != null) {
                mHolder.txtPrice.setTag(mCourseList.get(i).getPrice());
                if (mHolder.txtPrice.getTag().toString() != null) {
                    mHolder.txtPrice.setText("\u00A5 " + mCourseList.get(i).getPrice());
                }
            } else {
                mHolder.txtPrice.setText("\u00A5 ");
            }

            // Clears the old image before the load. The thumbnail URL is appended to the shared
            // API base before Picasso fetches it.
            mHolder.imgHeard.setImageDrawable(null);
            if (mCourseList.get(i).getImageSmallUrl() != null) {
                mHolder.imgHeard.setTag(mCourseList.get(i).getImageSmallUrl().toString());
                if (mHolder.imgHeard.getTag().toString() != null) {
                    Picasso.with(mContext).load(FileCache.apiUrl + mHolder.imgHeard.getTag().toString()).into(mHolder.imgHeard);
                }
            } else {
                // A null URL shows the default drawable as the background, not as the image.
                mHolder.imgHeard.setBackgroundResource(R.drawable.default_yxgj);
            }

        } catch (Exception e) {
            // Any binding failure is printed, and the row keeps the values set before it.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the three row views once per inflated row for reuse when the row is recycled.
     */
    class Holder {
        TextView txtTitle;
        ImageView imgHeard;
        TextView txtPrice;

        Holder(View view) {

            txtTitle = (TextView) view.findViewById(R.id.txt_title_hotcourse_item1);
            imgHeard = (ImageView) view.findViewById(R.id.img_heard_hotcourse_item1);
            txtPrice = (TextView) view.findViewById(R.id.txt_price_hotcourse_item1);

        }
    }
}
