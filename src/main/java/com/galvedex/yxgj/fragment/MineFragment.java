package com.galvedex.yxgj.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.YxgjApp;
import com.galvedex.yxgj.activity.AuthenticationActivity;
import com.galvedex.yxgj.activity.CompetitionMyActivity;
import com.galvedex.yxgj.activity.ExchangeVIPActivity;
import com.galvedex.yxgj.activity.FavRecordActivity;
import com.galvedex.yxgj.activity.LearnTaskActivity;
import com.galvedex.yxgj.activity.LoginActivity;
import com.galvedex.yxgj.activity.MemberOpenVIPActivity;
import com.galvedex.yxgj.activity.MessageActivity;
import com.galvedex.yxgj.activity.OrderActivity;
import com.galvedex.yxgj.activity.PersonSetActivity;
import com.galvedex.yxgj.activity.StudyRecordActivity;
import com.galvedex.yxgj.activity.entity.Member;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.FileCache;
import com.galvedex.yxgj.wheel.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This is the "mine" tab. It shows the member's avatar, phone, hospital, authentication state and
 * membership grade, and routes to the personal screens. Screens that may change member data are
 * started for a result so the tab can reload afterwards.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView imageHeard;
    private ImageView imageMessage;
    private TextView txtName;
    private TextView txtUnit;
    private TextView txtGradeTag;
    private ImageView imageGradeTag;
    private TextView txtGrade;
    private TextView txtGradeExpire;
    private TextView txtCenter;
    private LinearLayout linStudyRecord;
    private LinearLayout linCollect;
    private LinearLayout linCompetition;
    private LinearLayout linChangeVip;
    private LinearLayout linOrder;
    private LinearLayout linSet;
    private LinearLayout linAuthentication;
    private LinearLayout linLearnTask;
    private LinearLayout linExit;
    private TextView txtAuthenticationTag;
    private TextView txtAuthenticationStatus;

    public YxgjApp myApp;
    private String mImageHead = "";
    private String mFirstName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Member data and unread count are both loaded asynchronously. The views stay at their
        // layout defaults until the responses arrive.
        View v = inflater.inflate(R.layout.fragment_mine, null);
        myApp = YxgjApp.getInstance();
        initView(v);
        getMemberData();
        getUnMessageData();
        return v;
    }

    void initView(View v) {
        imageHeard = (CircleImageView) v.findViewById(R.id.image_mine_profile_image);
        imageMessage = (ImageView) v.findViewById(R.id.image_message_mine);
        txtName = (TextView) v.findViewById(R.id.txt_name_mine);
        txtUnit = (TextView) v.findViewById(R.id.txt_unit_mine);
        txtGradeTag = (TextView) v.findViewById(R.id.txt_grade_mine_tag);
        imageGradeTag = (ImageView) v.findViewById(R.id.image_grade_mine_tag);
        txtGrade = (TextView) v.findViewById(R.id.txt_grade_mine);
        txtGradeExpire = (TextView) v.findViewById(R.id.txt_grade_expire_mine);
        txtCenter = (TextView) v.findViewById(R.id.txt_center_mine);
        linStudyRecord = (LinearLayout) v.findViewById(R.id.lin_study_record_mine);
        linCollect = (LinearLayout) v.findViewById(R.id.lin_collect_mine);
        linCompetition = (LinearLayout) v.findViewById(R.id.lin_competition_mine);
        linChangeVip = (LinearLayout) v.findViewById(R.id.lin_changevip_mine);
        linOrder = (LinearLayout) v.findViewById(R.id.lin_order_mine);
        linSet = (LinearLayout) v.findViewById(R.id.lin_set_mine);
        linAuthentication = (LinearLayout) v.findViewById(R.id.lin_authentication_mine);
        linLearnTask = (LinearLayout) v.findViewById(R.id.lin_learn_task_mine);
        linExit = (LinearLayout) v.findViewById(R.id.lin_exit_mine);
        txtAuthenticationTag = (TextView) v.findViewById(R.id.txt_authentication_mine_tag);
        txtAuthenticationStatus = (TextView) v.findViewById(R.id.txt_authentication_mine_status);

        linExit.setOnClickListener(this);
        txtCenter.setOnClickListener(this);
        linStudyRecord.setOnClickListener(this);
        linCollect.setOnClickListener(this);
        linCompetition.setOnClickListener(this);
        linChangeVip.setOnClickListener(this);
        linOrder.setOnClickListener(this);
        linSet.setOnClickListener(this);
        imageMessage.setOnClickListener(this);
        linAuthentication.setOnClickListener(this);
        linLearnTask.setOnClickListener(this);
        imageHeard.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the unread badge each time the fragment returns to the foreground, for example
        // after the message screen was visited.
        getUnMessageData();
    }

    void getMemberData() {
        startProgressDialog("加载中...");
        retrofit2.Call<Member> call = RestClientNew.getApi().getMemberInfo(myApp.getmUserId());

        call.enqueue(new Callback<Member>() {
            @Override
            public void onResponse(Call<Member> call, Response<Member> response) {
                stopProgressDialog();
                if (response.body() != null) {
                    Member member = response.body();
                    try {
                        if (member.getAvatarUrl() != null && member.getAvatarUrl().length() > 0) {
                            // Only the relative path is kept, because it is handed to the settings
                            // and VIP exchange screens. The full image URL is built here by
                            // prefixing FileCache.apiUrl.
                            mImageHead = member.getAvatarUrl();
                            Picasso.with(getActivity()).load(FileCache.apiUrl + member.getAvatarUrl()).into(imageHeard);
                        } else {
                            // Reset so a later reload with no avatar does not pass a stale path to
                            // other screens.
                            mImageHead = "";
                        }
                        txtName.setText(member.getPhoneNumber());
                        txtUnit.setText(member.getHospitalName());
                        mFirstName = member.getFirstName();

                        // No audit state counts as 0, not submitted. Values other than 0 to 3
                        // leave the tag and status untouched.
                        Long auditState = member.getAuditState() == null ? 0L : member.getAuditState();
                        if (auditState == 0) {
                            txtAuthenticationTag.setVisibility(View.VISIBLE);
                            txtAuthenticationStatus.setText("未提交认证");
                            txtAuthenticationStatus.setTextColor(getColorFromSrc(R.color.content_color));
                        } else if (auditState == 1) {
                            txtAuthenticationTag.setVisibility(View.GONE);
                            txtAuthenticationStatus.setText("待审核");
                            txtAuthenticationStatus.setTextColor(getColorFromSrc(R.color.content_color));
                        } else if (auditState == 2) {
                            txtAuthenticationTag.setVisibility(View.GONE);
                            txtAuthenticationStatus.setText("已认证");
                            txtAuthenticationStatus.setTextColor(getColorFromSrc(R.color.tag_price_grade_color));
                        } else if (auditState == 3) {
                            txtAuthenticationTag.setVisibility(View.VISIBLE);
                            txtAuthenticationStatus.setText("审核驳回");
                            txtAuthenticationStatus.setTextColor(getColorFromSrc(R.color.paper_result_error_color));
                        }

                        // Any non-zero grade counts as a member. Zero shows the join prompt and
                        // hides the expiry date behind a promotional line.
                        myApp.setVipGrade(member.getGrade());
                        if (member.getGrade() != 0l) {
                            txtGradeTag.setText("药学会员");
                            txtGradeTag.setTextColor(getActivity().getResources().getColor(R.color.frame_yellow_lite));
                            txtGradeTag.setTextSize(16);
                            Drawable drawable = getResources().getDrawable(R.drawable.member_tag);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            txtGradeTag.setCompoundDrawables(null, null, drawable, null);

                            txtCenter.setText("会员续费");
                            txtCenter.setTextColor(getActivity().getResources().getColor(R.color.bg_color));
                            txtCenter.setBackgroundResource(R.drawable.frame_center_lite);
                            // The end time is passed to CommonUtils.getFromLong and shown as a
                            // date with the pattern yyyy-MM-dd, for example "会员到期:2030-01-31".
                            txtGradeExpire.setText("会员到期:" + CommonUtils.getFromLong(member.getEndDateTime(), "yyyy-MM-dd"));
                        } else {
                            txtGradeTag.setText("您还不是会员");
                            txtCenter.setText("立即加入");
                            txtCenter.setTextColor(getActivity().getResources().getColor(R.color.bg_color));
                            txtCenter.setBackgroundResource(R.drawable.frame_yellow_litecolor);
                            txtGradeTag.setTextColor(getActivity().getResources().getColor(R.color.bg_color));
                            txtGradeTag.setTextSize(14);
                            txtGradeExpire.setText("开通后可免费学习 VIP 课程");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String json = "";
                    // Only a 400 response has its error body read and its server message shown as
                    // a toast. Other codes go to handleError with an empty body, and no message is
                    // shown here.
                    if (response.code() == 400) {
                        try {
                            // An error body can be read only once, so it is captured into json
                            // before being handed to handleError.
                            json = response.errorBody().string();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        RestResult result = RestClientNew.handleError(response.code(), json);
                        showToast(result.getMessage());
                    } else {
                        RestClientNew.handleError(response.code(), "");
                    }
                }
            }

            @Override
            public void onFailure(Call<Member> call, Throwable t) {
                stopProgressDialog();
            }
        });

    }

    void getUnMessageData() {
        retrofit2.Call<JsonObject> call = RestClientNew.getApi().getUnMessage();

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    // Any positive unread count switches to the "new messages" icon. Zero or less
                    // shows the empty icon.
                    if (response.body().get("unreadCount").getAsInt() > 0) {
                        imageMessage.setImageResource(R.drawable.message_new);
                    } else {
                        imageMessage.setImageResource(R.drawable.message_none);
                    }
                } else {
                    String json = "";
                    if (response.code() == 400) {
                        try {
                            json = response.errorBody().string();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        RestResult result = RestClientNew.handleError(response.code(), json);
                        showToast(result.getMessage());
                    } else {
                        RestClientNew.handleError(response.code(), "");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen closed without setting a result intent (for example with back) delivers null
        // data, and nothing is refreshed.
        if (data == null) {
            return;
        }
        // Request code 1 is shared by the personal settings, VIP exchange, authentication and VIP
        // purchase screens. Any of them returning "ok" reloads the whole member section, so a new
        // screen started with code 1 must follow the same contract.
        if (requestCode == 1) {
            if ("ok".equals(data.getStringExtra("result"))) {
                getMemberData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_message_mine:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            // Tapping the avatar opens the same settings screen as the settings row.
            case R.id.image_mine_profile_image:
            case R.id.lin_set_mine:
                Intent intent1 = new Intent(getActivity(), PersonSetActivity.class);
                intent1.putExtra("memberhead", mImageHead);
                intent1.putExtra("firstname", mFirstName);
                startActivityForResult(intent1, 1);
                break;
            case R.id.lin_study_record_mine:
                startActivity(new Intent(getActivity(), StudyRecordActivity.class));
                break;
            case R.id.lin_collect_mine:
                startActivity(new Intent(getActivity(), FavRecordActivity.class));
                break;
            case R.id.lin_competition_mine:
                startActivity(new Intent(getActivity(), CompetitionMyActivity.class));
                break;
            case R.id.lin_changevip_mine:
                Intent intent = new Intent(getActivity(), ExchangeVIPActivity.class);
                intent.putExtra("memberhead", mImageHead);
                // The name field holds the phone number set in getMemberData, so that is what the
                // exchange screen receives as membername.
                intent.putExtra("membername", txtName.getText().toString());
                intent.putExtra("memberunit", txtUnit.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.lin_order_mine:
                startActivity(new Intent(getActivity(), OrderActivity.class));
                break;
            case R.id.lin_authentication_mine:
                startActivityForResult(new Intent(getActivity(), AuthenticationActivity.class), 1);
                break;
            case R.id.lin_learn_task_mine:
                startActivity(new Intent(getActivity(), LearnTaskActivity.class));
                break;
            case R.id.lin_exit_mine:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("询问").setMessage("是否退出应用?")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Clear the stored credentials before returning to the login screen
                                SharedPreferences.Editor sharedata = getActivity().getSharedPreferences("yxgj.base.db", Context.MODE_PRIVATE).edit();
                                sharedata.putString("user_name", "");
                                sharedata.putString("user_password", "");
                                sharedata.putBoolean("IS_FIRST_LOGIN_SERVER", false);
                                // commit writes synchronously, so the cleared name and password
                                // are stored before the login screen starts and reads them.
                                sharedata.commit();
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                // Finishing the host activity keeps back navigation from returning
                                // to the logged-in screens.
                                getActivity().finish();
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case R.id.txt_center_mine:
                // The click only acts once getMemberData has set one of these two labels. Until
                // the member loads, or if it fails, the button keeps its layout text and tapping
                // it does nothing.
                if ("立即加入".equals(txtCenter.getText().toString()) || "会员续费".equals(txtCenter.getText().toString())) {
                    Intent glintent = new Intent();
                    glintent.setClass(getActivity(), MemberOpenVIPActivity.class);
                    startActivityForResult(glintent, 1);
                }
                break;
        }
    }

}
