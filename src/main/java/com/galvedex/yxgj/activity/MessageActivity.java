/*
 * Shows a summary screen with one row for each of five notification categories, and opens a
 * per-category list when a row is tapped. Each time the screen resumes, getUnMessageData fetches a
 * list of NoticeInfo items, resets all five rows to a neutral look, and then passes each item to
 * displayView. displayView picks a row by the item's numeric type and fills in its unread count,
 * time, content and unread styling. The codes 0 to 4 tie displayView's switch to the codes that
 * onClick passes to startactivity, and MessageListActivity receives them as the "messagetype"
 * extra, so the three places must agree.
 */
package com.galvedex.yxgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.NoticeInfo;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的消息
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = "MessageActivity";

    /**
     * Title-bar views. Only the left button, its icon and text, and the title are configured
     * below.
     */
    private LinearLayout linRight, linLeft;// 左右的按钮
    private ImageView imgLeft, imgRight;
    private TextView txtLeft, txtRight, txtTitle;

    /**
     * Each category has five views: a clickable row, an icon, a title, a date and a content line.
     * The suffixes map to type codes All=0, Exam=1, Mark=2, Result=3 and System=4.
     */
    private LinearLayout linTypeAll, linTypeSystem, linTypeExam, linTypeMark, linTypeResult;
    private ImageView imgTypeAll, imgTypeSystem, imgTypeExam, imgTypeMark, imgTypeResult;

    private TextView txtTypeAll, txtTypeSystem, txtTypeExam, txtTypeMark, txtTypeResult;

    private TextView txtDateAll, txtDateSystem, txtDateExam, txtDateMark, txtDateResult;

    private TextView txtContentAll, txtContentSystem, txtContentExam, txtContentMark,
            txtContentResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // No data is loaded here, because onResume runs after onCreate and performs the fetch for
        // the first display as well.
        init();
    }

    /**
     * 后台获取消息数据
     */
    void getUnMessageData() {
        // The dialog opened here is closed at the start of both callbacks, whichever outcome
        // occurs.
        startProgressDialog();
        // Retrofit's enqueue runs the request off the main thread and delivers the callbacks on
        // the Android main thread, so the views can be changed inside them.
        Call<List<NoticeInfo>> call = RestClientNew.getApi().getMessageUnredReport();
        call.enqueue(new Callback<List<NoticeInfo>>() {
            @Override
            public void onResponse(Call<List<NoticeInfo>> call, Response<List<NoticeInfo>> response) {
                stopProgressDialog();
                if (null != response.body()) {
                    try {
                        // The reset is needed because this fetch runs again on every resume.
                        // Without it, a row that was bold, had a coloured date or showed a count
                        // would keep that look after its messages were read in the list screen.
                        txtTypeAll.getPaint().setFakeBoldText(false);
                        txtTypeSystem.getPaint().setFakeBoldText(false);
                        txtTypeExam.getPaint().setFakeBoldText(false);
                        txtTypeMark.getPaint().setFakeBoldText(false);
                        txtTypeResult.getPaint().setFakeBoldText(false);
                        
                        txtDateAll.setTextColor(getColorFromSrc(R.color.content_color));
                        txtDateSystem.setTextColor(getColorFromSrc(R.color.content_color));
                        txtDateExam.setTextColor(getColorFromSrc(R.color.content_color));
                        txtDateMark.setTextColor(getColorFromSrc(R.color.content_color));
                        txtDateResult.setTextColor(getColorFromSrc(R.color.content_color));
                         
                        // A category that is missing from the response keeps this placeholder
                        // text.
                        txtContentAll.setText("暂无最新消息");
                        txtContentSystem.setText("暂无最新消息");
                        txtContentExam.setText("暂无最新消息");
                        txtContentMark.setText("暂无最新消息");
                        txtContentResult.setText("暂无最新消息");
                        
                        // Restores the plain titles so that a count suffix such as "(3)" from an
                        // earlier fetch disappears.
                        txtTypeAll.setText("全部通知");
                        txtTypeExam.setText("考核通知");
                        txtTypeMark.setText("批阅通知");
                        txtTypeResult.setText("成绩通知");
                        txtTypeSystem.setText("系统通知");
                        
                        txtDateAll.setText("");
                        txtDateExam.setText("");
                        txtDateMark.setText("");
                        txtDateResult.setText("");
                        txtDateSystem.setText("");
                        //0全部通知 1考核通知 2批阅通知 3成绩通知 4系统通知
                        for (NoticeInfo noticeInfo : response.body()) {
                            displayView(noticeInfo.getType(), noticeInfo.getDeFlag(),
                                    noticeInfo.getReadFlag(), noticeInfo.getCreateTime(),
                                    noticeInfo.getContent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A 400 response has its error body text passed to handleError and shown as a
                    // toast. Any other status goes to logoutMessage with an empty body string.
                    if (response.code() == 400) {
                        String string = "";
                        try {
                            // If the error body cannot be read, string stays empty and handleError
                            // still runs.
                            string = response.errorBody().string();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        RestResult restResult = RestClientNew.handleError(response.code(), string);
                        showToast(MessageActivity.this,restResult.getMessage());
                    } else {
                        RestResult restResult = RestClientNew.handleError(response.code(), "");
                        logoutMessage(MessageActivity.this,restResult.getMessage(),number_1);
                    }
                }
            }
            @Override
            public void onFailure(Call<List<NoticeInfo>> paramCall, Throwable paramThrowable) {
                // A transport failure only closes the dialog, so the rows keep whatever the
                // previous fetch or the layout showed.
                stopProgressDialog();
            }
        });
    }

    /**
     * 按通知类型显示未读数、最新时间和内容
     */
    void displayView(Long type, Long deFlag, Long readFlag, Long createTime, String content) {
        // The five paints are fetched on every call, although each case uses only the paint that
        // belongs to its own row.
        TextPaint paintAll = txtTypeAll.getPaint();
        TextPaint paintSystem = txtTypeSystem.getPaint();
        TextPaint paintExam =  txtTypeExam.getPaint();
        TextPaint paintMark = txtTypeMark.getPaint();
        TextPaint paintResult = txtTypeResult.getPaint();
        // The type selects the row. For example, an item with type 2, deFlag 5 and readFlag 0
        // changes the Mark row to title "批阅通知(5)", with bold text and a main_tab-coloured date.
        switch (type.intValue()) {
            case 0:
                // The unread icon is set whenever an item of this type arrives, whatever its
                // readFlag is.
                imgTypeAll.setImageResource(R.drawable.message_unread);
                // A count suffix is added only when deFlag is non-null and positive. A value of 0
                // or null leaves the plain title set by the reset.
                if(null!=deFlag){
                	if(deFlag>0){
                    	txtTypeAll.setText("全部通知(" + deFlag + ")");
                    }
                }	
                // Only readFlag 0 makes the row bold and colours the date. A value of 1 or null
                // keeps the reset style.
                if(null!=readFlag){
                	if (readFlag == 0) {
                		paintAll.setFakeBoldText(true);
                		txtDateAll.setTextColor(getColorFromSrc(R.color.main_tab));
                    }
                }
                
                
                // The bullet and the formatted time replace the empty date set by the reset. The
                // content replaces the placeholder text.
                txtDateAll.setText("● " + CommonUtils.getFromLong(createTime, "yyyy-MM-dd HH:mm:ss"));
                txtContentAll.setText(content);
                break;
            // Cases 1 to 4 repeat case 0 for their own rows. The case order follows the type
            // codes, not the order of the field declarations.
            case 1:
            	imgTypeExam.setImageResource(R.drawable.message_unread);
            	if(null!=deFlag){
                	if(deFlag>0){
                		txtTypeExam.setText("考核通知(" + deFlag + ")");
                    }
                }
            	if(null!=readFlag){
                	if (readFlag == 0) {
                		paintExam.setFakeBoldText(true);
                		txtDateExam.setTextColor(getColorFromSrc(R.color.main_tab));
                    }
                }
                txtDateExam.setText("● " + CommonUtils.getFromLong(createTime, "yyyy-MM-dd HH:mm:ss"));
                txtContentExam.setText(content);
                break;
            case 2:
            	imgTypeMark.setImageResource(R.drawable.message_unread);
            	if(null!=deFlag){
                	if(deFlag>0){
                		txtTypeMark.setText("批阅通知(" + deFlag + ")");
                    }
                }
            	if(null!=readFlag){
                	if (readFlag == 0) {
                		paintMark.setFakeBoldText(true);
                		txtDateMark.setTextColor(getColorFromSrc(R.color.main_tab));
                    }
                }
                txtDateMark.setText("● " + CommonUtils.getFromLong(createTime, "yyyy-MM-dd HH:mm:ss"));
                txtContentMark.setText(content);
                break;
            case 3:
            	imgTypeResult.setImageResource(R.drawable.message_unread);
            	if(null!=deFlag){
            		if(deFlag>0){
                		txtTypeResult.setText("成绩通知(" + deFlag + ")");
                    }
                }
            	if(null!=readFlag){
                	if (readFlag == 0) {
                		paintResult.setFakeBoldText(true);
                		txtDateResult.setTextColor(getColorFromSrc(R.color.main_tab));
                    }
                }
                txtDateResult.setText("● " + CommonUtils.getFromLong(createTime, "yyyy-MM-dd HH:mm:ss"));
                txtContentResult.setText(content);
                break;
            case 4:
            	imgTypeSystem.setImageResource(R.drawable.message_unread);
            	if(null!=deFlag){
            		if(deFlag>0){
                		txtTypeSystem.setText("系统通知(" + deFlag + ")");
                    }
                }
            	if(null!=readFlag){
                	if (readFlag == 0) {
                		paintSystem.setFakeBoldText(true);
                		txtDateSystem.setTextColor(getColorFromSrc(R.color.main_tab));
                    }
                }
                txtDateSystem.setText("● " + CommonUtils.getFromLong(createTime, "yyyy-MM-dd HH:mm:ss"));
                txtContentSystem.setText(content);
                break;
            // Type codes outside 0 to 4 leave every row unchanged.
            default:
                break;

        }

    }

    /**
     * 初始化
     */
    private void init() {
        // The view lookups work only after onCreate has set activity_message as the content view.
        linRight = (LinearLayout) findViewById(R.id.lin_right);
        linLeft = (LinearLayout) findViewById(R.id.lin_left);
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        txtLeft = (TextView) findViewById(R.id.txt_left);
        txtRight = (TextView) findViewById(R.id.txt_right);
        txtTitle = (TextView) findViewById(R.id.txt_title);

        linTypeAll = (LinearLayout) findViewById(R.id.lin_message_type_all);
        linTypeSystem = (LinearLayout) findViewById(R.id.lin_message_type_system);
        linTypeExam = (LinearLayout) findViewById(R.id.lin_message_type_exam);
        linTypeMark = (LinearLayout) findViewById(R.id.lin_message_type_mark);
        linTypeResult = (LinearLayout) findViewById(R.id.lin_message_type_result);

        imgTypeAll = (ImageView) findViewById(R.id.image_message_type_all);
        imgTypeSystem = (ImageView) findViewById(R.id.image_message_type_system);
        imgTypeExam = (ImageView) findViewById(R.id.image_message_type_exam);
        imgTypeMark = (ImageView) findViewById(R.id.image_message_type_mark);
        imgTypeResult = (ImageView) findViewById(R.id.image_message_type_result);

        txtTypeAll = (TextView) findViewById(R.id.txt_message_type_all);
        txtTypeSystem = (TextView) findViewById(R.id.txt_message_type_system);
        txtTypeExam = (TextView) findViewById(R.id.txt_message_type_exam);
        txtTypeMark = (TextView) findViewById(R.id.txt_message_type_mark);
        txtTypeResult = (TextView) findViewById(R.id.txt_message_type_result);

        txtDateAll = (TextView) findViewById(R.id.txt_message_date_all);
        txtDateSystem = (TextView) findViewById(R.id.txt_message_date_system);
        txtDateExam = (TextView) findViewById(R.id.txt_message_date_exam);
        txtDateMark = (TextView) findViewById(R.id.txt_message_date_mark);
        txtDateResult = (TextView) findViewById(R.id.txt_message_date_result);

        
        txtContentAll = (TextView) findViewById(R.id.txt_message_content_all);
        txtContentSystem = (TextView) findViewById(R.id.txt_message_content_system);
        txtContentExam = (TextView) findViewById(R.id.txt_message_content_exam);
        txtContentMark = (TextView) findViewById(R.id.txt_message_content_mark);
        txtContentResult = (TextView) findViewById(R.id.txt_message_content_result);
        

        txtTitle.setText("我的消息");
        linLeft.setVisibility(View.VISIBLE);
        imgLeft.setVisibility(View.VISIBLE);
        txtLeft.setText("返回");
        txtLeft.setVisibility(View.VISIBLE);
        // The summary screen uses the white back arrow and keeps the layout's default title
        // colours.
        imgLeft.setImageResource(R.drawable.left_white);

        linLeft.setOnClickListener(this);

        // All five rows and the back button share this activity as their listener, and onClick
        // tells them apart by view id.
        linTypeAll.setOnClickListener(this);
        linTypeSystem.setOnClickListener(this);
        linTypeExam.setOnClickListener(this);
        linTypeMark.setOnClickListener(this);
        linTypeResult.setOnClickListener(this);
    }

   

    @Override
    protected void onResume() {
        super.onResume();
        // 后台获取消息数据
        getUnMessageData();
    }

    @Override
    public void onClick(View v) {
        // The codes passed here must match displayView's cases. For example, the System row passes
        // 4, which is also the case that fills txtTypeSystem.
        switch (v.getId()) {
            case R.id.lin_left:// 返回
                finish();
                break;

            case R.id.lin_message_type_all:
                startactivity(0, "全部通知");
                break;
            case R.id.lin_message_type_system:
                startactivity(4, "系统通知");
                break;
            case R.id.lin_message_type_exam:
                startactivity(1, "考核通知");
                break;
            case R.id.lin_message_type_mark:
                startactivity(2, "批阅通知");
                break;
            case R.id.lin_message_type_result:
                startactivity(3, "成绩通知");
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到消息列表页
     * @param type 消息类型 0全部通知 1考核通知 2批阅通知 3成绩通知 4系统通知
     * @param messageTitle
     */
    void startactivity(int type, String messageTitle) {
        Intent intent = new Intent(MessageActivity.this, MessageListActivity.class);
        // The type is sent as a string made by concatenation, so 4 becomes "4".
        // MessageListActivity compares it with "0" to decide whether to drop the type filter.
        intent.putExtra("messagetype", type + "");
        intent.putExtra("messagetitle", messageTitle);
        startActivity(intent);
    }
}
