/*
 * Lets the user activate a membership card by its number, for the member whose head image, name
 * and unit arrive as intent extras. init fills the views and loads the head image only when its
 * path is non-empty. The commit button checks that the trimmed card number is not blank and that
 * myApp.initNetState() returns true before calling exchangeVip. exchangeVip sends an Order with
 * type 2 and the entered number; any body in the answer brings up a confirmation dialog, while an
 * error status or failure only shows a toast and leaves the screen open. Confirming the dialog
 * returns result code 1 with result=ok to the caller and closes the screen.
 */
package com.galvedex.yxgj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Order;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.FileCache;
import com.galvedex.yxgj.wheel.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//卡号开通
public class ExchangeVIPActivity extends BaseActivity implements View.OnClickListener{
    protected static final String TAG = "ExchangeVIPActivity";
    private LinearLayout linRight;
    private LinearLayout linLeft;
    private ImageView imgLeft;
    private ImageView imgRight;
    private TextView txtLeft;
    private TextView txtRight;
    private TextView txtTitle;

    /**
     * Display-only values from the intent extras, each null when its extra is absent.
     */
    private String mMemberHead;
    private String mMemberName;
    private String mMemberUnit;
    /**
     * The intent that started this screen; it is reused as the result intent, so the extras put on
     * it after success go back to the caller.
     */
    private Intent mIntent;

    private CircleImageView imageHead;
    private TextView txtName;
    private TextView txtUnit;
    private EditText editCode;
    private TextView txtCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchangevip);
        init();
    }

    private void init(){
        linRight=(LinearLayout)findViewById(R.id.lin_right);
        linLeft=(LinearLayout)findViewById(R.id.lin_left);

        imgLeft=(ImageView)findViewById(R.id.img_left);
        imgRight=(ImageView)findViewById(R.id.img_right);

        txtLeft=(TextView)findViewById(R.id.txt_left);
        txtRight=(TextView)findViewById(R.id.txt_right);

        txtTitle=(TextView)findViewById(R.id.txt_title);

        imageHead=(CircleImageView)findViewById(R.id.image_exchangevip_head);
        txtName=(TextView)findViewById(R.id.txt_name_exchangevip);
        txtUnit=(TextView)findViewById(R.id.txt_unit_exchangevip);
        editCode=(EditText)findViewById(R.id.edit_exchangevip_code);
        txtCommit=(TextView)findViewById(R.id.txt_exchangevip_commit);

        mIntent = getIntent();
        mMemberHead = mIntent.getStringExtra("memberhead");
        mMemberName = mIntent.getStringExtra("membername");
        mMemberUnit = mIntent.getStringExtra("memberunit");

        txtTitle.setText("卡号开通");

        linLeft.setVisibility(View.VISIBLE);
        imgLeft.setVisibility(View.VISIBLE);
        txtLeft.setText("返回");
        txtLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.drawable.left_white);
        linLeft.setOnClickListener(this);
        txtCommit.setOnClickListener(this);

        //显示头像
        if (mMemberHead!=null && mMemberHead.length()>0)
            Picasso.with(this).load(FileCache.apiUrl+mMemberHead).into(imageHead);
        // The head image above is loaded only for a non-empty path, fetched from FileCache.apiUrl
        // with that path appended; name and unit are set either way.
        txtName.setText(mMemberName);
        txtUnit.setText(mMemberUnit);
    }

    //api服务器开通会员VIP
    void exchangeVip()
    {
        try {
            // The progress dialog stays up until one of the callbacks or the catch below closes
            // it.
            startProgressDialog("开通中..");

            Order order = new Order();
            // The fixed type 2 goes with every request; the card id is the edit text's content as
            // typed.
            order.setVipType(2L);
            order.setVipCardId(editCode.getText().toString());
            RestClientNew.getApi().exchangeVip(order).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    stopProgressDialog();
                    // Any non-null body counts as success; its contents are not read.
                    if (response.body() != null) {
                        try {
                            // Built inside a try so that a failure while showing the dialog
                            // becomes an error toast.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ExchangeVIPActivity.this);
                            builder.setTitle("提示").setMessage("开通成功!")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Result code 1 with result=ok tells the caller the
                                            // card was activated; the screen closes only after the
                                            // user confirms.
                                            Bundle bundle = new Bundle();
                                            bundle.putString("result","ok");
                                            mIntent.putExtras(bundle);
                                            setResult(1,mIntent);

                                            finish();
                                        }
                                    });
                            builder.create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getApplicationContext(), "err:开通失败");
                        }
                    }
                    else {
                        // Only a 400 answer has its error body read and passed to handleError,
                        // which supplies the message shown; a failed read, or any other status,
                        // passes an empty body.
                        if (response.code()==400)
                        {
                            String errbody="";
                            try
                            {
                                errbody = response.errorBody().string();
                            }
                            catch (Exception e){e.printStackTrace(); }
                            RestResult restResult = RestClientNew.handleError(response.code(),errbody);
                            showToast(getApplicationContext(),restResult.getMessage());
                        }
                        else
                        {
                            RestResult restResult = RestClientNew.handleError(response.code(),"");
                            showToast(getApplicationContext(),restResult.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Closes the dialog and keeps the screen open, so the user can send the number
                    // again.
                    stopProgressDialog();
                    showToast(getApplicationContext(),"服务器请求失败");
                }
            });
        }
        catch (Exception e)
        {
            // Reached when building or queuing the request throws; the dialog opened above is
            // closed first.
            stopProgressDialog();
            e.printStackTrace();
            showToast(getApplicationContext(),"开通失败!");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // The back area closes the screen without setting a result.
            case R.id.lin_left:
                finish();
                break;

            case R.id.txt_exchangevip_commit:
                // A blank or all-space number is rejected first; otherwise the request is sent
                // only when myApp.initNetState() returns true, and a network warning toast appears
                // when it returns false.
                if (CommonUtils.isStringEmpty(editCode.getText().toString().trim()))
                {
                    showToast(this,"会员卡号不能为空");
                }
                else if (myApp.initNetState())
                    exchangeVip();
                else showToast(this,"网络连接断开，请检查网络是否连接正常！");
                break;

            default:
                break;
        }
    }
}
