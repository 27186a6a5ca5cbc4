/*
 * Loads the signed-in user's member record from the REST API, fills a verification form with it,
 * lets the user change fields through bottom menus and child screens, then validates the form and
 * posts the edited record back for review. onCreate runs init to bind views and route every
 * tappable row to onClick, then getMemberData fetches the record asynchronously and fills the form
 * and the submit button. onActivityResult takes back hospital picks and uploaded image paths, and
 * the two image paths are kept in the tags of txtSFZPic and txtWorkPic rather than in fields.
 * Submitting goes commit → isCheckLogin → updatePost, which writes the form into the shared
 * mMember and needs that record to have loaded.
 */
package com.galvedex.yxgj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Member;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.StringUtil;
import com.galvedex.yxgj.wheel.BottomSexMenu;
import com.galvedex.yxgj.wheel.BottomZhiChengMenu;
import com.galvedex.yxgj.wheel.BottomZhiYeMenu;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity registers itself as the click listener for the back row, every form row and the
 * submit button, so onClick dispatches on view id.
 */
public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "AuthenticationActivity";

    private ImageView imgLeft, imgRight;
    private LinearLayout linSex, linSFZTag, linZhiYe, linZhiCheng, linUnit, linLeft, linRight, linWorkPic;
    private TextView txtTitle, txtLeft, txtRight, txtSex, txtZhiYe, txtZhiCheng,
                     txtUnit, txtWorkPic, txtSFZPic;
    private EditText editName, editSFZCard, editUnit;
    private Button btnCommit;

    private Intent mIntent;
    private String mName, mSex, mSFZCard, mSFZFrontUrl, mWorkPicUrl, mZhiYe,
                   mProvinceName, mCityName, mUnit;
    private Long mSexType, mZhiYeType, mZhiChengType, mHospitalId, mProvinceSelectId, mCitySelectId;
    private BottomSexMenu menuWindow;
    private BottomZhiChengMenu bottomZhiChengMenu;
    private BottomZhiYeMenu bottomZhiYeMenu;
    private Member mMember;
    private View viewLineZhiCheng;

    /**
     * Title choices keyed by the code stored in mZhiChengType: mTitleMap0 is used when the type
     * code is 0 and mTitleMap1 when it is 1. They are filled once by the static block and shared
     * by all instances, and they feed both BottomZhiChengMenu and the txtZhiCheng label.
     */
    private static Map<Long,String> mTitleMap0 = new HashMap<>();
    private static Map<Long,String> mTitleMap1 = new HashMap<>();
    static {
        mTitleMap0.put(10L,"主任药师");
        mTitleMap0.put(11L,"副主任药师");
        mTitleMap0.put(12L,"主管药师");
        mTitleMap0.put(13L,"药师");
        mTitleMap0.put(14L,"药士");

        mTitleMap1.put(20L,"主任医师");
        mTitleMap1.put(21L,"副主任医师");
        mTitleMap1.put(22L,"主治医师");
        mTitleMap1.put(23L,"住院医师");
        mTitleMap1.put(24L,"医士");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        // The launch intent is kept so a successful submit can hand a result back through it with
        // setResult(1, mIntent).
        mIntent = getIntent();
        // init must run before getMemberData, because the response callback writes straight into
        // the views that init looks up.
        init();
        getMemberData();
    }

    /**
     * Shows a progress dialog and enqueues an asynchronous fetch of the member for myApp's user
     * id. Both callbacks dismiss the dialog first, and only a non-null body fills the form.
     */
    void getMemberData() {
        startProgressDialog("加载中...");
        Call<Member> call = RestClientNew.getApi().getMemberInfo(myApp.getmUserId());
        call.enqueue(new Callback<Member>() {
            @Override
            public void onResponse(Call<Member> call, Response<Member> response) {
                stopProgressDialog();
                String err = "";
                if (response.body() != null) {
                    mMember = response.body();
                    try {
                        editName.setText(mMember.getFirstName());
                        mProvinceSelectId = mMember.getProvince();
                        mProvinceName = mMember.getProvinceName();
                        mCitySelectId = mMember.getCity();
                        mCityName = mMember.getCityName();
                        // Gender 1 shows 男 and 2 shows 女. A null or other value leaves txtSex and
                        // mSexType unset, so isCheckLogin will ask the user to pick a sex.
                        if (mMember.getGender()!=null && mMember.getGender() == 1) {
                            mSex = "男";
                            txtSex.setText(mSex);
                            mSexType = mMember.getGender();
                        } else if (mMember.getGender()!=null && mMember.getGender() == 2) {
                            mSex = "女";
                            txtSex.setText(mSex);
                            mSexType = mMember.getGender();
                        }
                        editSFZCard.setText(mMember.getIdCard());
                        // The tag is reset to "" before the check so it is never null, because
                        // isCheckLogin and updatePost call toString on it.
                        txtSFZPic.setTag("");
                        if (mMember.getIdCardFrontUrl()!=null && mMember.getIdCardFrontUrl().length()>0) {
                            txtSFZPic.setText("已上传");
                            txtSFZPic.setTag(mMember.getIdCardFrontUrl());
                        }
                        // getZhiYe runs before the unit fields are filled, so the right unit
                        // widget is already visible when its text is set below.
                        if (mMember.getType()!=null) {
                            mZhiYeType = mMember.getType();
                            getZhiYe(mZhiYeType.intValue());
                        }
                        // Types 0 and 1 restore the hospital id and title from the record, and
                        // types 4 and 5 restore the free-text unit. Any other type restores
                        // neither.
                        if (mZhiYeType!=null && (mZhiYeType==0 || mZhiYeType==1)) {
                            if (mMember.getHospital()!=null) {
                                mHospitalId = mMember.getHospital();
                                txtUnit.setText(mMember.getHospitalName());
                            }
                            if (mMember.getTitle()!=null) {
                                mZhiChengType = mMember.getTitle();
                                txtZhiCheng.setText(mMember.getTitleName());
                            }
                        } else if (mZhiYeType!=null && (mZhiYeType==4 || mZhiYeType==5)) {
                            if (mMember.getUnit()!=null) {
                                mUnit = mMember.getUnit();
                                editUnit.setText(mUnit);
                            }
                        }

                        txtWorkPic.setTag("");
                        if (mMember.getCertificateUrl()!=null && mMember.getCertificateUrl().length()>0) {
                            txtWorkPic.setText("已上传");
                            txtWorkPic.setTag(mMember.getCertificateUrl());
                        }

                        // The audit state picks the button label and whether it is enabled. State
                        // 1 disables it so a pending request can't be sent again, and the 重新认证
                        // label of state 2 is what onClick checks to ask for confirmation.
                        Long auditState = mMember.getAuditState();//0-未提交未审核 1-提交待审 2-审核通过 3-审核驳回
                        if (auditState==0) {//提交
                            btnCommit.setEnabled(true);
                            btnCommit.setText("提交");
                            btnCommit.setTextColor(getColorFromSrc(R.color.bg_color));
                            btnCommit.setBackgroundResource(R.drawable.button_join);
                        } else if (auditState==1) {//审核中
                            btnCommit.setEnabled(false);
                            btnCommit.setText("审核中");
                            btnCommit.setTextColor(getColorFromSrc(R.color.bg_color));
                            btnCommit.setBackgroundResource(R.drawable.button_unjoin);
                        } else if (auditState==2) {//重新认证
                            btnCommit.setEnabled(true);
                            btnCommit.setText("重新认证");
                            btnCommit.setTextColor(getColorFromSrc(R.color.bg_color));
                            btnCommit.setBackgroundResource(R.drawable.button_join);
                        } else if (auditState==3) {//审核失败
                            btnCommit.setEnabled(true);
                            btnCommit.setText("重新提交(审核驳回)");
                            btnCommit.setTextColor(getColorFromSrc(R.color.bg_color));
                            btnCommit.setBackgroundResource(R.drawable.button_join);
                        }
                    } catch (Exception err2) {
                        err2.printStackTrace();
                    }
                } else {
                    // Only a 400 reads the error body and shows the server message. Other codes
                    // are passed to handleError without a toast.
                    if (response.code()==400) {
                        try {
                            err = response.errorBody().string();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        RestResult restResult = RestClientNew.handleError(response.code(), err);
                        showToast(AuthenticationActivity.this, restResult.getMessage());
                    } else {
                        RestClientNew.handleError(response.code(), err);
                    }
                }
            }

            @Override
            public void onFailure(Call<Member> call, Throwable t) {
                // A network failure only dismisses the dialog, so the form stays as init left it.
                stopProgressDialog();
            }
        });
    }


    /**
     * Resets the optional widgets first by hiding the title row, its divider and both unit widgets
     * and re-enabling the unit row, then shows what the given type code needs and sets txtZhiYe.
     * For example, type 4 shows the editable unit box and disables the unit row, so tapping it no
     * longer opens the hospital picker. A code with no case, such as 3, leaves every optional
     * widget hidden and txtZhiYe showing the previous mZhiYe.
     */
    void getZhiYe(int type) {
        linZhiCheng.setVisibility(View.GONE);
        viewLineZhiCheng.setVisibility(View.GONE);
        editUnit.setVisibility(View.GONE);
        txtUnit.setVisibility(View.GONE);
        linUnit.setEnabled(true);
        switch (type) {
            case 0://药剂师
                mZhiYe = "药剂师";
                linZhiCheng.setVisibility(View.VISIBLE);
                viewLineZhiCheng.setVisibility(View.VISIBLE);
                txtUnit.setVisibility(View.VISIBLE);
                break;
            case 1://医生
                mZhiYe = "医生";
                linZhiCheng.setVisibility(View.VISIBLE);
                viewLineZhiCheng.setVisibility(View.VISIBLE);
                txtUnit.setVisibility(View.VISIBLE);
                break;
            case 2://护士
                mZhiYe = "护士";
                txtUnit.setVisibility(View.VISIBLE);
                break;
            case 4://其他
                mZhiYe = "其他";
                editUnit.setVisibility(View.VISIBLE);
                linUnit.setEnabled(false);
                break;
            case 5://执业药师
                mZhiYe = "执业药师";
                editUnit.setVisibility(View.VISIBLE);
                linUnit.setEnabled(false);
                break;
        }
        txtZhiYe.setText(mZhiYe);
    }

    private void init() {
        linRight = (LinearLayout) findViewById(R.id.lin_right);
        linLeft = (LinearLayout) findViewById(R.id.lin_left);
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        txtLeft = (TextView) findViewById(R.id.txt_left);
        txtRight = (TextView) findViewById(R.id.txt_right);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        linSex = (LinearLayout) findViewById(R.id.lin_authentication_sex);
        linSFZTag = (LinearLayout) findViewById(R.id.lin_authentication_sfztag);
        linZhiYe = (LinearLayout) findViewById(R.id.lin_authentication_zhiye);
        linZhiCheng = (LinearLayout) findViewById(R.id.lin_authentication_zhicheng);
        viewLineZhiCheng = findViewById(R.id.view_authentication_zhicheng);
        linUnit = (LinearLayout) findViewById(R.id.lin_authentication_unit);
        editUnit = (EditText) findViewById(R.id.edit_authentication_unit);
        linWorkPic = (LinearLayout) findViewById(R.id.lin_authentication_workpic);

        txtSex = (TextView) findViewById(R.id.txt_authentication_sex);
        txtZhiYe = (TextView) findViewById(R.id.txt_authentication_zhiye);
        txtZhiCheng = (TextView) findViewById(R.id.txt_authentication_zhicheng);
        txtUnit = (TextView) findViewById(R.id.txt_authentication_unit);
        txtWorkPic = (TextView) findViewById(R.id.txt_authentication_workpic);
        // Empty tags are set up front so the toString calls in isCheckLogin and updatePost work
        // even before any data or upload arrives.
        txtWorkPic.setTag("");
        txtSFZPic = (TextView) findViewById(R.id.txt_authentication_sfzpic);
        txtSFZPic.setTag("");

        editName = (EditText) findViewById(R.id.edit_authentication_name);
        editSFZCard = (EditText) findViewById(R.id.edit_authentication_sfzcard);
        btnCommit = (Button) findViewById(R.id.btn_authentication_commit);
        txtTitle.setText("职业认证");
        linLeft.setVisibility(View.VISIBLE);
        imgLeft.setVisibility(View.VISIBLE);
        txtLeft.setText("返回");
        txtLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.drawable.left_white);
        linLeft.setOnClickListener(this);
        linSex.setOnClickListener(this);
        linSFZTag.setOnClickListener(this);
        linWorkPic.setOnClickListener(this);
        linZhiYe.setOnClickListener(this);
        linZhiCheng.setOnClickListener(this);
        linUnit.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        // Limits the ID-card box to the digits 0–9 and an uppercase X. The phone input type brings
        // up a numeric-style keyboard.
        editSFZCard.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars={'1','2','3','4','5','6','7','8','9','0','X'};
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
    }

    /**
     * The request codes match the startActivityForResult calls in onClick: 1 is the hospital
     * picker, 2 the ID image upload and 3 the work image upload. When no data comes back, for
     * example after backing out, the earlier values stay as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data==null) return;
        if (requestCode == 1) {
            int pos = data.getIntExtra("index", 0);
            String hospitalName = data.getStringExtra("hospitalname");
            // The province and city ids are kept so the next opening of the picker can preselect
            // them.
            mProvinceSelectId = data.getLongExtra("provinceid",0);
            mCitySelectId = data.getLongExtra("cityid",0);
            mHospitalId = data.getLongExtra("hospital_id", 0);
            txtUnit.setText(hospitalName);
        } else if (requestCode == 2) {
            int type = data.getIntExtra("image_type", 0);
            String filePath = data.getStringExtra("file_url");
            // The returned file path goes into the tag, which is where isCheckLogin and updatePost
            // read the image URL from.
            txtSFZPic.setText("已上传");
            txtSFZPic.setTag(filePath);
        } else if (requestCode == 3) {
            int type = data.getIntExtra("image_type", 0);
            String filePath = data.getStringExtra("file_url");
            txtWorkPic.setText("已上传");
            txtWorkPic.setTag(filePath);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.lin_left:
                finish();
                break;
            case R.id.lin_authentication_workpic:
                intent = new Intent(this, ImageUpActivity.class);
                intent.putExtra("image_type", 2);
                // The certificate URL from the loaded record lets the upload screen start from the
                // current image. It is null if the record has not loaded yet.
                intent.putExtra("image_url", mMember == null ? null : mMember.getCertificateUrl());
                startActivityForResult(intent, 3);
                break;
            case R.id.lin_authentication_sfztag:
                intent = new Intent(this, ImageUpActivity.class);
                intent.putExtra("image_type", 1);
                intent.putExtra("image_url", mMember == null ? null : mMember.getIdCardFrontUrl());
                startActivityForResult(intent, 2);
                break;
            // The current province, city and hospital are passed so the picker can start from
            // them, and the choice comes back under request code 1.
            case R.id.lin_authentication_unit:
                intent = new Intent(this, HospitalActivity.class);
                intent.putExtra("provinceid", mProvinceSelectId);
                intent.putExtra("cityid", mCitySelectId);
                intent.putExtra("hospitalid", mHospitalId);
                intent.putExtra("provincename", mProvinceName);
                intent.putExtra("cityname", mCityName);
                startActivityForResult(intent, 1);
                break;
            case R.id.lin_authentication_zhiye:
                // Choosing a new type clears the title, because each type has its own title map.
                // An empty tag from the menu is ignored.
                bottomZhiYeMenu = new BottomZhiYeMenu(mZhiYeType, this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId()==R.id.item_zhiye_ok) {
                            String _value = v.getTag().toString();
                            if (_value!=null && _value.length()>0) {
                                mZhiChengType = null;
                                txtZhiCheng.setText("");
                                mZhiYeType = Long.parseLong(_value);
                                getZhiYe(mZhiYeType.intValue());
                            }
                        }
                    }
                });
                bottomZhiYeMenu.show();
                break;
            case R.id.lin_authentication_zhicheng:
                // A title can only be picked after a type, since the type decides which map is
                // offered.
                if (mZhiYeType==null) {
                    showToast(this, "请先选择职业");
                    return;
                }
                // Types other than 0 and 1 leave the map null, which is what BottomZhiChengMenu
                // then receives.
                Map<Long,String> tmpTitleMap = null;
                if (mZhiYeType==0) {
                    tmpTitleMap = mTitleMap0;
                } else if (mZhiYeType==1) {
                    tmpTitleMap = mTitleMap1;
                }
                bottomZhiChengMenu = new BottomZhiChengMenu(mZhiChengType, tmpTitleMap, this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.item_testnummenu_ok) {
                            String _value = v.getTag().toString();
                            if (_value != null && _value.length() > 0) {
                                mZhiChengType = Long.parseLong(_value);
                                // The label is looked up in the map for the current type. For
                                // example, type 1 with code 22 shows 主治医师, and any other type
                                // shows an empty label.
                                txtZhiCheng.setText(mZhiYeType==0?mTitleMap0.get(mZhiChengType):mZhiYeType==1?mTitleMap1.get(mZhiChengType):"");
                            }
                        }
                    }
                });
                bottomZhiChengMenu.show();
                break;
            case R.id.lin_authentication_sex:
                menuWindow = new BottomSexMenu(mSexType, this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.item_sex_ok) {
                            String _value = v.getTag().toString();
                            if (_value != null && _value.length() > 0) {
                                // Code 1 shows 男 and any other parsed code shows 女.
                                mSexType = Long.parseLong(v.getTag().toString());
                                if (mSexType == 1) {
                                    txtSex.setText("男");
                                } else {
                                    txtSex.setText("女");
                                }
                            }
                        }
                    }
                });
                menuWindow.show();
                break;
            case R.id.btn_authentication_commit:
                // The button text picks the path: only the approved-state label 重新认证 asks for
                // confirmation first, and answering 否 just closes the dialog.
                if ("重新认证".equals(btnCommit.getText())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticationActivity.this);
                    builder.setMessage("是否需要提交重新认证")
                            .setTitle("询问")
                            .setCancelable(false)
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    commit();
                                }
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    commit();
                }
                break;
        }
    }

    /**
     * Validation must come first, because isCheckLogin also copies the trimmed input into mName,
     * mSFZCard and mUnit, which updatePost then reads. The network check runs only once the form
     * is valid.
     */
    private void commit() {
        if (!isCheckLogin()) {
            return;
        }
        if (myApp.initNetState()) {
            updatePost();
        } else {
            showToast(this, "网络连接断开，请检查网络是否连接正常！");
        }
    }

    /**
     * 提交修改
     */
    void updatePost() {
        // Copies the validated form into the loaded mMember and sends it. An exception before the
        // request is queued, such as when no record loaded, dismisses the dialog and shows a
        // toast.
        try {
            startProgressDialog("保存中..");
            mMember.setFirstName(mName);
            mMember.setGender(mSexType);
            mMember.setIdCard(mSFZCard);
            // Both image URLs come from the view tags, which hold either the loaded URL or the
            // path from the latest upload.
            mMember.setIdCardFrontUrl(txtSFZPic.getTag().toString());
            mMember.setType(mZhiYeType);
            mMember.setTitle(mZhiChengType);
            mMember.setCertificateUrl(txtWorkPic.getTag().toString());
            // Audit state 1 marks the record as submitted and waiting for review, so a reload
            // shows the disabled 审核中 button.
            mMember.setAuditState(1L);
            // This mirrors the validation: types 4 and 5 send the typed unit and the rest send the
            // picked hospital id. The field not written keeps whatever the loaded record held.
            if (mZhiYeType==4 || mZhiYeType==5) {
                mMember.setUnit(mUnit);
            } else {
                mMember.setHospital(mHospitalId);
            }
            Call<Member> call = RestClientNew.getApi().updateMember(mMember);
            call.enqueue(new Callback<Member>() {
                @Override
                public void onResponse(Call<Member> call, Response<Member> response) {
                    stopProgressDialog();
                    String err = "";
                    // On success a dialog that can't be cancelled is shown, and its OK button
                    // returns result code 1 with result=ok on the launch intent and then closes
                    // the screen.
                    if (response.body() != null) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticationActivity.this);
                            builder.setMessage("认证提交成功等待审核")
                                    .setTitle("提示")
                                    .setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("result", "ok");
                                            mIntent.putExtras(bundle);
                                            setResult(1, mIntent);
                                            finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getApplicationContext(), "err:提交认证失败");
                        }
                    } else {
                        // Unlike the load, every error code shows a toast here. Only a 400 reads
                        // the error body for a server message.
                        if (response.code()==400) {
                            try {
                                err = response.errorBody().string();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            RestResult restResult = RestClientNew.handleError(response.code(), err);
                            showToast(getApplicationContext(), restResult.getMessage());
                        } else {
                            RestResult restResult = RestClientNew.handleError(response.code(), err);
                            showToast(getApplicationContext(), restResult.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<Member> call, Throwable t) {
                    stopProgressDialog();
                    // A transport failure leaves the form filled in, so the user can try again.
                    showToast(getApplicationContext(), "服务器请求失败");
                }
            });
        } catch (Exception e) {
            stopProgressDialog();
            e.printStackTrace();
            showToast(getApplicationContext(), "修改密码失败!");
        }
    }

    /**
     * 验证
     */
    private boolean isCheckLogin() {
        mName = editName.getText().toString().trim();
        mSFZCard = editSFZCard.getText().toString().trim();
        mSFZFrontUrl = txtSFZPic.getTag().toString();
        mWorkPicUrl = txtWorkPic.getTag().toString();
        mUnit = editUnit.getText().toString().trim();
        if (CommonUtils.isStringEmpty(editName.getText().toString())) {
            showToast(this, "姓名不能为空");
            return false;
        }
        if (mSexType==null) {
            showToast(this, "请选择性别");
            return false;
        }
        if (CommonUtils.isStringEmpty(mSFZCard)) {
            showToast(this, "身份证号码不能为空");
            return false;
        } else if (mSFZCard.length()<15) {
            showToast(this, "身份证号码不对");
            return false;
        } else if (StringUtil.IDCardValidate(mSFZCard).length()>0) {
            showToast(this, StringUtil.IDCardValidate(mSFZCard));
            return false;
        }
        // The tags stay "" until a URL is loaded or an image is uploaded, so a length below 1
        // means no image has been provided.
        if (mSFZFrontUrl.length()<1) {
            showToast(this, "请上传清晰的身份证照片");
            return false;
        }
        if (mZhiYeType==null) {
            showToast(this, "请选择您的职业");
            return false;
        }
        if ((mZhiYeType==0 || mZhiYeType==1) && mZhiChengType==null) {
            showToast(this, "请选择您的职称");
            return false;
        }
        // Types 4 and 5 need the typed unit text, and every other type needs a hospital picked
        // through HospitalActivity. This matches the branch in updatePost.
        if (mZhiYeType==4 || mZhiYeType==5) {
            if (CommonUtils.isStringEmpty(mUnit)) {
                showToast(this, "请输入工作单位");
                return false;
            }
        } else {
            if (mHospitalId==null) {
                showToast(this, "请选择您的工作单位");
                return false;
            }
        }
        // The work image is checked last, so its message appears only after every other field has
        // passed.
        if (mWorkPicUrl.length()<1) {
            showToast(this, "请上传清晰的工作证件照片");
            return false;
        }
        return true;
    }

}
