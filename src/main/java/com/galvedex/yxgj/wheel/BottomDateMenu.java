/*
 * Shows a popup calendar for one month at a time and passes the user's pick back to the caller's
 * listeners. The month shown is the current month shifted by an offset, which the left and right
 * arrows change. The constructor inflates the layout, registers this object as the click, touch
 * and grid-item listener, fills the grid through initData, and highlights the date-type tag given
 * as 0, 1 or 2. initData rewrites the shared fields year, month, day, firstWeekday and list, and
 * the inner adapter reads those fields each time it draws a cell. Tapping a day tags the cell with
 * "year-month-day", forwards it to the item listener and closes the popup; tapping a tag forwards
 * it to the click listener and closes the popup.
 */
package com.galvedex.yxgj.wheel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvedex.yxgj.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BottomDateMenu implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    private Activity mContext;
    private PopupWindow popupWindow;
    private View mMenuView;
    private View.OnClickListener clickListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private GridView gridViewDate;
    /**
     * Which tag is drawn red: 0 for all, 1 for week, 2 for month; null or any other value leaves
     * all three plain.
     */
    private Integer mDateType;
    private String valueTitle;
    /**
     * Months to add to the current month, negative for earlier ones; it persists across arrow
     * taps, so each tap moves one month from the month last shown.
     */
    private int mDiffMonths = 0;
    private int dayMaxNum;
    /**
     * Today's day of month after Calendar.add has shifted the date, so a day that the shown month
     * lacks is clamped: from the 31st, an offset of +1 into a 30-day month gives 30, and cell 30
     * is drawn red.
     */
    private int day;
    private int month;
    private int ym;
    private int year;
    /** The shown month's first day as a weekday, 0 for Monday to 6 for Sunday. */
    private int firstWeekday;
    private TextView txtNowDate;
    private ImageView imgDateLeft;
    private ImageView imgDateRight;
    private TextView txtDateTypeAll;
    private TextView txtDateTypeWeek;
    private TextView txtDateTypeMonth;

    /**
     * Reads the outer list, day and firstWeekday live, so the adapter that initData creates always
     * draws the month it has just computed.
     */
    class DayNumAdapter extends BaseAdapter {
        Context context;

        public DayNumAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0, so listeners must take the day from the position or the view's tag.
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on every call and ignores convertView, so no view is reused
            // between days.
            @SuppressLint("ViewHolder") View view = LinearLayout.inflate(context,
                    R.layout.dialog_bottom_date_mb, null);
            TextView txtWeek = (TextView) view.findViewById(R.id.txtWeekDateMB);
            TextView txtDay = (TextView) view.findViewById(R.id.txtDayDateMB);
            // The cell's weekday is the month's first weekday plus its offset: with firstWeekday 2
            // (Wednesday), position 5 (day 6) gives (2 + 5) % 7 = 0, so it is labelled Monday.
            switch ((firstWeekday + position) % 7) {
                case 0:
                    txtWeek.setText("一");
                    break;
                case 1:
                    txtWeek.setText("二");
                    break;
                case 2:
                    txtWeek.setText("三");
                    break;
                case 3:
                    txtWeek.setText("四");
                    break;
                case 4:
                    txtWeek.setText("五");
                    break;
                case 5:
                    txtWeek.setText("六");
                    break;
                case 6:
                    txtWeek.setText("日");
                    break;
            }
            // Only the first seven cells are made to show the weekday label, each its own date's
            // weekday, as the month starts. Later cells keep the label's visibility from the layout.
            if (position < 7) {
                txtWeek.setVisibility(View.VISIBLE);
            }
            // The list holds "1" to "n" in order, so this parses to position + 1.
            Integer dayinfo = Integer.parseInt(list.get(position));
            // Only the cell whose number matches the carried-over day is drawn in red.
            if (day == dayinfo) {
                txtDay.setText(list.get(position).toString());
                txtDay.setTextColor(Color.RED);
            } else {
                txtDay.setText(list.get(position).toString());
            }
            return view;
        }
    }

    private List<String> list = new ArrayList<String>();

    /**
     * The context is also used to find the popup's anchor in show(); itemsOnClick receives tag
     * taps and onItemClickListener receives day taps, and both are called without a null check.
     */
    public BottomDateMenu(String valueTitle, Integer dateType, Activity context,
                          View.OnClickListener itemsOnClick, AdapterView.OnItemClickListener onItemClickListener) {
        this.valueTitle = valueTitle;
        this.mDateType = dateType;
        LayoutInflater inflater = LayoutInflater.from(context);
        this.clickListener = itemsOnClick;
        this.onItemClickListener = onItemClickListener;
        this.mContext = context;
        mMenuView = inflater.inflate(R.layout.dialog_bottom_date, null);
        //时间
        gridViewDate = (GridView) mMenuView.findViewById(R.id.gridview_date);
        txtNowDate = (TextView) mMenuView.findViewById(R.id.txt_dialog_bottom_date_nowdate);
        txtDateTypeAll = (TextView) mMenuView.findViewById(R.id.txt_dialog_bottom_date_all);
        txtDateTypeWeek = (TextView) mMenuView.findViewById(R.id.txt_dialog_bottom_date_week);
        txtDateTypeMonth = (TextView) mMenuView.findViewById(R.id.txt_dialog_bottom_date_month);
        imgDateLeft = (ImageView) mMenuView.findViewById(R.id.img_dialog_bottom_date_left);
        imgDateRight = (ImageView) mMenuView.findViewById(R.id.img_dialog_bottom_date_right);
        //PopupWindow浮动下拉框布局
        popupWindow = new PopupWindow(mMenuView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);//设置PopupWindow弹出和消失的动画
        //设置背景色，如果不设置背景色，就不能点击外部关闭弹窗
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.blak_color60)));//这里必须要用一个背景色和父类的区分开，否则对话框不能关闭
        mMenuView.setOnTouchListener(BottomDateMenu.this);
        txtDateTypeAll.setOnClickListener(BottomDateMenu.this);
        txtDateTypeWeek.setOnClickListener(BottomDateMenu.this);
        txtDateTypeMonth.setOnClickListener(BottomDateMenu.this);
        imgDateLeft.setOnClickListener(BottomDateMenu.this);
        imgDateRight.setOnClickListener(BottomDateMenu.this);
        // Must run after txtNowDate and gridViewDate are looked up, because initData writes to
        // both.
        initData(mDiffMonths);
        gridViewDate.setOnItemClickListener(this);
        // All three tags are first reset to the plain style, so the switch below only has to
        // restyle the selected one.
        txtDateTypeAll.setBackgroundResource(R.drawable.tag_hint_radius_22);// 底色, 弧度
        txtDateTypeWeek.setBackgroundResource(R.drawable.tag_hint_radius_22);// 底色, 弧度
        txtDateTypeMonth.setBackgroundResource(R.drawable.tag_hint_radius_22);// 底色, 弧度
        txtDateTypeAll.setTextColor(mContext.getResources().getColor(R.color.black));
        txtDateTypeWeek.setTextColor(mContext.getResources().getColor(R.color.black));
        txtDateTypeMonth.setTextColor(mContext.getResources().getColor(R.color.black));
        if (mDateType != null) {
            switch (mDateType) {
                case 0:
                    txtDateTypeAll.setBackgroundResource(R.drawable.frame_bg_red_22);// 底色, 弧度
                    txtDateTypeAll.setTextColor(mContext.getResources().getColor(R.color.paper_result_error_color));
                    break;
                case 1:
                    txtDateTypeWeek.setBackgroundResource(R.drawable.frame_bg_red_22);// 底色, 弧度
                    txtDateTypeWeek.setTextColor(mContext.getResources().getColor(R.color.paper_result_error_color));
                    break;
                case 2:
                    txtDateTypeMonth.setBackgroundResource(R.drawable.frame_bg_red_22);// 底色, 弧度
                    txtDateTypeMonth.setTextColor(mContext.getResources().getColor(R.color.paper_result_error_color));
                    break;
            }
        }
    }

    void initData(int monthIndex) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar.add carries into the year, so an offset of -1 in January gives December of the
        // previous year.
        c.add(Calendar.MONTH, monthIndex);
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        // Pads the month to two digits, so 3 shows as "03".
        txtNowDate.setText(year + "年" + (month < 10 ? "0" + month : month) + "月");
        list.clear();
        // Moving to day 1 makes DAY_OF_WEEK report the weekday of the month's first day.
        c.set(Calendar.DATE, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; adding 5 and taking mod 7 maps Monday
        // (2) to 0, Saturday (7) to 5 and Sunday (1) to 6.
        firstWeekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        //获取指定日历月有多少天
        dayMaxNum = getCurrentMonthDay(c);
        for (int i = 0; i < dayMaxNum; i++) {
            list.add(i, "" + (i + 1));
        }
        // A transparent selector hides the grid's press highlight.
        gridViewDate.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // A new adapter is set on every call so that the grid redraws for the new month.
        gridViewDate.setAdapter(new DayNumAdapter(mContext));
    }

    /**
     * Changes the calendar passed in: day 1 rolled back by one wraps to the last day of the same
     * month without changing the month, so for a leap-year February it returns 29 and leaves the
     * calendar on the 29th.
     */
    public static int getCurrentMonthDay(Calendar ca) {
        ca.set(Calendar.DATE, 1);
        ca.roll(Calendar.DATE, -1);
        return ca.get(Calendar.DATE);
    }

    //    显示的方法
    public void show() {
        //得到当前activity的rootView
        @SuppressLint("WrongViewCast") View rootView = ((ViewGroup) mContext.findViewById(android.R.id.content)).getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is not zero-padded: the 5th of a shown March gives a tag ending in "-3-5".
        view.setTag(year+"-"+month+"-"+(position+1));
        onItemClickListener.onItemClick(parent, view, position, id);
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The arrows only rebuild the grid and keep the popup open; the three tags forward the tap
        // and close the popup; any other view forwards the tap and keeps the popup open.
        switch (v.getId()) {
            case R.id.img_dialog_bottom_date_left:  //左侧按钮,前一个月
                mDiffMonths--;
                initData(mDiffMonths);
                break;
            case R.id.img_dialog_bottom_date_right: //右侧按钮,下一个月
                mDiffMonths++;
                initData(mDiffMonths);
                break;
            case R.id.txt_dialog_bottom_date_all:   //全部任务
            case R.id.txt_dialog_bottom_date_month: //本月任务
            case R.id.txt_dialog_bottom_date_week:  //本周任务
                clickListener.onClick(v);
                popupWindow.dismiss();
                break;
            default:
                clickListener.onClick(v);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            View mv = mMenuView.findViewById(R.id.pop_layout_date);    //只在日期弹出窗口使用
            int height = mv.getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (y < height) {
                    popupWindow.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
//        重写onTouch，return true意味着，当用户点击除了菜单view以外的地方时，dismiss了整个PopWindow，如果return false就只是菜单listView不能响应点击事件。
        return true;
    }
}
