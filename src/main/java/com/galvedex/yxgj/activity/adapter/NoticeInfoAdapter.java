/*
 * Shows notification messages as rows with creation time, content and read-state styling, taken
 * from a list supplied through setDatas. getView formats the date, picks the highlighted
 * background and visible dot for unread rows, and sets the content text.
 */
package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.NoticeInfo;
import com.galvedex.yxgj.utils.CommonUtils;

import java.util.List;

public class NoticeInfoAdapter extends BaseAdapter {
    private static final String TAG = "NoticeInfoAdapter";
    private Context context;
    private List<NoticeInfo> noticeInfoList;

    public NoticeInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the message list and redraws; a null list yields zero rows.
     */
    public void setDatas(List<NoticeInfo> noticeInfoList) {
        this.noticeInfoList = noticeInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return noticeInfoList != null ? noticeInfoList.size() : 0;
    }

    @Override
    public NoticeInfo getItem(int position) {
        // Returns the element directly, so it needs a list already set by setDatas and a position
        // within range.
        return noticeInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_message_list_item, parent, false);

            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A missing creation time clears the text so a recycled row does not keep an earlier
        // message's date.
        if (noticeInfoList.get(position).getCreateTime() != null) {
            holder.txtDate.setText(CommonUtils.getFromLong(noticeInfoList.get(position).getCreateTime(), "yyyy.MM.dd HH:mm"));
        } else {
            holder.txtDate.setText("");
        }
        //判断是否已读取
        if (noticeInfoList.get(position).getReadFlag() == 0) {
            // Only a read flag of 0 counts as unread; any other value gets the normal style.
            holder.linUnReadMessage.setBackgroundResource(R.drawable.bg_notification_new);
            holder.txtUnReadPoint.setVisibility(View.VISIBLE);
        } else {
            holder.linUnReadMessage.setBackgroundResource(R.drawable.bg_notification_normal);
            // INVISIBLE rather than GONE keeps the dot's space, so the text sits in the same place
            // in read and unread rows.
            holder.txtUnReadPoint.setVisibility(View.INVISIBLE);
        }
        holder.txtContent.setText(noticeInfoList.get(position).getContent());

        return convertView;
    }

    class Holder {
        TextView txtDate;
        LinearLayout linUnReadMessage;
        TextView txtContent;
        TextView txtUnReadPoint;

        /**
         * Looking the four views up once per inflated row lets later binds reuse them through the
         * view's tag.
         */
        Holder(View view) {
            txtDate = view.findViewById(R.id.txt_date_message_list_item);
            linUnReadMessage = view.findViewById(R.id.lin_unread_message_list_item);
            txtContent = view.findViewById(R.id.txt_content_message_list_item);
            txtUnReadPoint = view.findViewById(R.id.txt_unread_message_list_item);
        }
    }
}
