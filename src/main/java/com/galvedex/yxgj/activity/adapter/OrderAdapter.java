/*
 * Shows one row per order in an adapter-backed list, inflating item_list_order and keeping its
 * child views in a Holder stored as the row's tag, so recycled rows skip the view lookups. The
 * caller passes the list in through setDatas, which asks the list to redraw. getCount then follows
 * that list, and getView binds each position's image, code, creation time, prices, validity
 * period, status and title. The status values 0 to 3 choose the label, the label colour, and which
 * of the paid-amount line and the buy area is visible.
 */
package com.galvedex.yxgj.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Order;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.FileCache;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private Context mContext;
    private List<Order> mOrderList;
    private String mSearchResult;


    public OrderAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 设置数据
     *
     * @param orderList
     * @param result
     */
    public void setDatas(List<Order> orderList, String result) {
        // Only the reference is kept, so the adapter reads the caller's list on every redraw.
        this.mOrderList = orderList;
        this.mSearchResult = result;
        // Makes the attached list call getCount and getView again against the new data.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be attached before setDatas is first
        // called.
        return mOrderList != null ? mOrderList.size() : 0;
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
     * One Holder is made per inflated row and travels with it as the view tag.
     */
    class Holder {
        ImageView imgHeard;
        TextView txtTitle, txtPrice, txtTime, txtCode, txtStatus, txtPayment, txtDays;
        LinearLayout linBuyTag;
        TextView txtBuy;

        Holder(View view) {
            //id 初始化
            txtTitle = view.findViewById(R.id.txt_title_order_item);
            imgHeard = view.findViewById(R.id.img_heard_order_item);
            txtPrice = view.findViewById(R.id.txt_price_order_item);
            txtTime = view.findViewById(R.id.txt_time_order_item);
            txtCode = view.findViewById(R.id.txt_code_order_item);
            txtStatus = view.findViewById(R.id.txt_status_order_item);
            txtPayment = view.findViewById(R.id.txt_payment_order_item);
            txtDays = view.findViewById(R.id.txt_days_order_item);
            linBuyTag = view.findViewById(R.id.lin_buy_order_item);
            txtBuy = view.findViewById(R.id.txt_buy_order_item);

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // The row is inflated with attachToRoot false because the parent list adds the
            // returned view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_order, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the Holder set when it was inflated.
            holder = (Holder) convertView.getTag();
        }
        try {
            holder.imgHeard.setTag(mOrderList.get(position).getImageUrl());
            // The default picture is set first, so a recycled row does not show the previous
            // order's image while the new one loads.
            holder.imgHeard.setImageResource(R.drawable.default_yxgj);
            // A null image URL leaves a null tag, so the check fails and the default picture
            // stays. A non-null URL is loaded with FileCache.apiUrl in front of it.
            if (holder.imgHeard.getTag() != null && holder.imgHeard.getTag().equals(mOrderList.get(position).getImageUrl())) {
                //图片
                Picasso.with(mContext)
                        .load(FileCache.apiUrl + mOrderList.get(position).getImageUrl())
                        .into(holder.imgHeard);
            }
            //编号
            holder.txtCode.setText(mOrderList.get(position).getCode());
            //创建时间
            holder.txtTime.setText(CommonUtils.getFromLong(mOrderList.get(position).getCreateTime(), "yyyy-MM-dd HH:mm"));
            //订单金额
            holder.txtPrice.setText("\u00A5" + mOrderList.get(position).getGoodsPrice());
            //实付金额
            holder.txtPayment.setText("实付： " + "\u00A5" + mOrderList.get(position).getAmount());

            //商品数量和单位
            if (mOrderList.get(position).getType() == 2L) {
                // The count and unit are joined with no space, so a count of 30 and a unit U show
                // as "有效期: 30U".
                holder.txtDays.setText("有效期: " + mOrderList.get(position).getGoodsCount() + mOrderList.get(position).getUnit());
            } else {
                // Other order types clear the text so a recycled row does not keep an old validity
                // period.
                holder.txtDays.setText("");
            }

            //状态
            if (mOrderList.get(position).getStatus() == 0L) {
                holder.txtStatus.setText("待付款");

                // Unpaid orders hide the paid-amount line and show the buy area instead.
                holder.txtPayment.setVisibility(View.GONE);
                holder.linBuyTag.setVisibility(View.VISIBLE);
                //设置颜色
                holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.black));
            } else if (mOrderList.get(position).getStatus() == 1L) {
                holder.txtStatus.setText("已支付");

                // Paid, expired and closed orders share this visibility and colour; only the label
                // text differs.
                holder.txtPayment.setVisibility(View.VISIBLE);
                holder.linBuyTag.setVisibility(View.GONE);
                //设置颜色
                holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.tag_price_grade_color));
            } else if (mOrderList.get(position).getStatus() == 2L) {
                holder.txtStatus.setText("已过期");

                holder.txtPayment.setVisibility(View.VISIBLE);
                holder.linBuyTag.setVisibility(View.GONE);
                //设置颜色
                holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.tag_price_grade_color));
            } else if (mOrderList.get(position).getStatus() == 3L) {
                holder.txtStatus.setText("已关闭");

                holder.txtPayment.setVisibility(View.VISIBLE);
                holder.linBuyTag.setVisibility(View.GONE);
                //设置颜色
                holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.tag_price_grade_color));
            } else {
                holder.txtStatus.setText("");
            }
            //标题
            holder.txtTitle.setText(mOrderList.get(position).getTitle());

        } catch (Exception e) {
            // Any failure while binding is only logged, and the row is still returned with
            // whatever fields were set before the failure.
            e.printStackTrace();
        }

        return convertView;
    }


}
