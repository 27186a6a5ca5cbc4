/*
 * Lets a user choose a membership period (month or year) and a payment channel, creates an order
 * on the server, and hands that order to the Alipay or WeChat SDK. onCreate builds the views
 * through init and then asks the server for membership types, and the first type returned fills
 * the two price labels. Tapping a price row parses the shown label back into mPayPrice. The
 * confirm button needs a positive price before getOrderVip sends the order. Alipay payment runs on
 * a worker thread that posts its result to mHandler, which re-reads the order from the server and,
 * on status 1, shows a success dialog that stores the VIP grade and returns a result to the
 * caller; WeChat results arrive through onResp.
 */
package com.galvedex.yxgj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.activity.entity.Membership;
import com.galvedex.yxgj.activity.entity.Order;
import com.galvedex.yxgj.alipay.PayResult;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.FileCache;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberOpenVIPActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
    protected static final String TAG = "MemberOpenVIPActivity";
    private TextView txtTitle;
    private Intent mIntent;
    private ImageView imgLeft, imgRight;
    private TextView txtLeft, txtRight;
    private LinearLayout linRight, linLeft;
    private LinearLayout linAlipay, linWechatAlipay, linMonthPrice, linYearPrice;
    private TextView txtTagAlipay, txtTagWechatAlipay, txtMonthPrice, txtYearPrice, txtOK;
    private ImageView imgAlipay, imgWechatAlipay, imgHead;

    /**
     * Message code the Alipay worker thread posts with its result; mHandler acts only on this
     * value and ignores all others.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Payment channel: 1 means Alipay and 2 means WeChat, as the order's payment field and the
     * branch after order creation read it. It starts at 1 so Alipay is the default, matching the
     * highlight init applies.
     */
    private Integer mPayType = 1;
    /**
     * Price period: 1 means month, 2 means year. It is null until a price row is tapped, and it is
     * set together with mPayPrice, so it is set whenever the confirm check lets getOrderVip run.
     */
    private Integer mPayTypePrice;
    /**
     * Amount parsed from the tapped price label; null until a price row is tapped, which keeps the
     * confirm button from creating an order.
     */
    private BigDecimal mPayPrice;
    /**
     * First membership type from the server; getOrderVip takes the order title and goods id from
     * it, and the success dialog takes the VIP grade from it.
     */
    private Membership mMembershipDao;
    private List<Membership> mMembershipList;                       //会员类型

    /**
     * Created in onCreate with FileCache.WXAPPID; getWechat sends every WeChat payment request
     * through it.
     */
    IWXAPI wwchatApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wwchatApi = WXAPIFactory.createWXAPI(this, FileCache.WXAPPID);
        setContentView(R.layout.activity_memberopenvip);

        mIntent = getIntent();
        // init must run before the membership request, because its callback writes to the price
        // labels that init looks up.
        init();
        getCourseCollectData();
    }

    //获取会员类型
    void getCourseCollectData() {
        try {
            // Asynchronous Retrofit call; on Android its callbacks run on the main thread, so the
            // labels can be set directly from onResponse.
            RestClientNew.getApi().getMemberShip(0l, 10l).enqueue(new Callback<EntityList<Membership>>() {
                @Override
                public void onResponse(Call<EntityList<Membership>> call, Response<EntityList<Membership>> response) {
                    if (response.body() != null) {
                        mMembershipList = response.body().getList();
                        // Only the first type is used. On an empty list the labels keep their
                        // layout text and mMembershipDao stays null.
                        if (mMembershipList.size() > 0) {
                            mMembershipDao = mMembershipList.get(0);

                            // The "¥ " prefix written here is exactly what onClick strips before
                            // parsing, so the two must stay in step; for example a monthly fee of
                            // 30 shows "¥ 30" and later parses back to 30.
                            txtMonthPrice.setText("¥ " + mMembershipDao.getFeePerMonth());
                            txtYearPrice.setText("¥ " + mMembershipDao.getFeePerYear());
                        }
                    } else {
                        String error = "";
                        // Only a 400 response has its error body read and passed to handleError;
                        // any other code passes an empty string, and both paths show the resulting
                        // message as a toast.
                        if (response.code() == 400) {
                            try {
                                error = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult restResult = RestClientNew.handleError(response.code(), error);
                            showToast(getApplicationContext(), restResult.getMessage());
                        } else {
                            RestResult restResult = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), restResult.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<EntityList<Membership>> call, Throwable t) {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();
                    // The SDK's synchronous status is read but not relied on, as the note above
                    // advises; the outcome comes from querying the server for the order.
                    String resultStatus = payResult.getResultStatus();
                    // The key "orderid" must match the one getAlipay writes into the message data.
                    Long l1 = msg.getData().getLong("orderid");
                    getOrderInfoData(l1);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Fetches the order by id. Status 1 shows the success dialog; any other status leaves the
     * screen unchanged with no message. A null body or a failure closes the progress dialog.
     */
    void getOrderInfoData(Long orderId) {
        try {
            RestClientNew.getApi().getOrderById(orderId).enqueue(new Callback<Order>() {
                @Override
                public void onResponse(Call<Order> call, Response<Order> response) {
                    Order o = response.body();
                    if (o != null) {
                        if (o.getStatus() == 1) {
                            stopProgressDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(MemberOpenVIPActivity.this);
                            // The dialog cannot be cancelled, so the only way out is its button,
                            // which records the grade and returns a result.
                            builder.setMessage(getString(R.string.pay_success)).setTitle("提示").setCancelable(false)
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Records the grade of the first membership type,
                                                    // the one that supplied the order's title and goods
                                                    // id.
                                                    myApp.setVipGrade(mMembershipDao.getGrade());

                                                    Bundle b = new Bundle();
                                                    b.putString("result", "ok");
                                                    mIntent.putExtras(b);
                                                    // Returns result code 1 with the extra result=ok to
                                                    // the activity that started this screen, then
                                                    // closes.
                                                    setResult(1, mIntent);
                                                    finish();
                                                }
                                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }

                    } else {
                        stopProgressDialog();
                        String error = "";
                        if (response.code() == 400) {
                            try {
                                error = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult restResult = RestClientNew.handleError(response.code(), error);
                            showToast(getApplicationContext(), restResult.getMessage());
                        } else {
                            RestResult restResult = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), restResult.getMessage());
                        }

                    }
                }

                @Override
                public void onFailure(Call<Order> call, Throwable t) {
                    stopProgressDialog();
                }
            });
        } catch (Exception e) {
            stopProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views, sets the title bar, wires every clickable row to onClick, and shows
     * Alipay as the selected channel to match the starting mPayType.
     */
    private void init() {
        linRight = (LinearLayout) findViewById(R.id.lin_right);
        linLeft = (LinearLayout) findViewById(R.id.lin_left);

        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);

        txtLeft = (TextView) findViewById(R.id.txt_left);
        txtRight = (TextView) findViewById(R.id.txt_right);
        txtTitle = (TextView) findViewById(R.id.txt_title);

        txtOK = (TextView) findViewById(R.id.dialog_openvip_ok);
        linAlipay = (LinearLayout) findViewById(R.id.dialog_openvip_lin_alipay);
        linWechatAlipay = (LinearLayout) findViewById(R.id.dialog_openvip_lin_wechat_pay);
        linMonthPrice = (LinearLayout) findViewById(R.id.dialog_openvip_lin_month_price);
        linYearPrice = (LinearLayout) findViewById(R.id.dialog_openvip_lin_year_price);
        txtTagAlipay = (TextView) findViewById(R.id.dialog_openvip_tag_alipay);
        txtTagWechatAlipay = (TextView) findViewById(R.id.dialog_openvip_tag_wechat_pay);
        txtMonthPrice = (TextView) findViewById(R.id.dialog_openvip_month_price);
        txtYearPrice = (TextView) findViewById(R.id.dialog_openvip_year_price);
        imgAlipay = (ImageView) findViewById(R.id.dialog_openvip_image_alipay);
        imgWechatAlipay = (ImageView) findViewById(R.id.dialog_openvip_image_wechat_pay);
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relatve_titile);
        //微信支付选项隐藏
        linWechatAlipay.setVisibility(View.INVISIBLE);
        mIntent = getIntent();

        txtTitle.setText("开通 VIP会员");
        txtTitle.setTextColor(getColorFromSrc(R.color.black));

        mMembershipList = new ArrayList<>();


        linLeft.setVisibility(View.VISIBLE);
        imgLeft.setVisibility(View.VISIBLE);

        txtLeft.setText("返回");
        txtLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.drawable.left_main);
        txtLeft.setTextColor(getColorFromSrc(R.color.main_tab));

        linLeft.setOnClickListener(this);

        try {
            relativeLayout.setBackgroundResource(R.color.bg_color) ;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        linLeft.setOnClickListener(this);
        txtOK.setOnClickListener(this);
        linAlipay.setOnClickListener(this);
        linWechatAlipay.setOnClickListener(this);
        linMonthPrice.setOnClickListener(this);
        linYearPrice.setOnClickListener(this);
        // No price row is highlighted at start, so mPayPrice stays null until the user taps one.
        TextPaint tp = txtTagAlipay.getPaint();
        imgAlipay.setBackgroundResource(R.drawable.alipay);
        txtTagAlipay.setTextColor(getResources().getColor(R.color.black));
        linAlipay.setBackground(getResources().getDrawable(R.drawable.buy_selected_color));
        tp.setFakeBoldText(true);
    }

    @Override
    public void onClick(View v) {
        TextPaint tp = txtTagAlipay.getPaint();
        TextPaint tp2 = txtTagWechatAlipay.getPaint();
        switch (v.getId()) {
            case R.id.lin_left:
                finish();
                break;
            case R.id.dialog_openvip_ok:
                if (mPayType == null) {
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                    return;
                } else if (mPayPrice == null || mPayPrice.floatValue() <= 0) {
                    Toast.makeText(this, "请选择会员类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                getOrderVip();
                break;
            case R.id.dialog_openvip_lin_alipay:
                linAlipay.setBackground(getResources().getDrawable(R.drawable.buy_selected_color));
                linWechatAlipay.setBackground(getResources().getDrawable(R.drawable.buy_color));
                mPayType = 1;
                tp.setFakeBoldText(true);
                tp2.setFakeBoldText(false);
                imgAlipay.setBackgroundResource(R.drawable.alipay);
                imgWechatAlipay.setBackgroundResource(R.drawable.wechat_pay_normal);
                txtTagAlipay.setTextColor(getResources().getColor(R.color.black));
                txtTagWechatAlipay.setTextColor(getResources().getColor(R.color.frame));
                break;
            case R.id.dialog_openvip_lin_wechat_pay:
                linAlipay.setBackground(getResources().getDrawable(R.drawable.buy_color));
                linWechatAlipay.setBackground(getResources().getDrawable(R.drawable.buy_selected_color));
                mPayType = 2;
                tp.setFakeBoldText(false);
                tp2.setFakeBoldText(true);
                txtTagWechatAlipay.setTextColor(getResources().getColor(R.color.black));
                txtTagAlipay.setTextColor(getResources().getColor(R.color.frame));
                imgAlipay.setBackgroundResource(R.drawable.alipay_normal);
                imgWechatAlipay.setBackgroundResource(R.drawable.wechat_pay);
                break;
            case R.id.dialog_openvip_lin_month_price:
                mPayTypePrice = 1;
                linMonthPrice.setBackground(getResources().getDrawable(R.drawable.buy_selected_color));
                linYearPrice.setBackground(getResources().getDrawable(R.drawable.buy_color));
                // Relies on the label holding the "¥ " form written by the membership callback;
                // what remains after the prefix is removed must be a plain decimal for BigDecimal
                // to parse.
                mPayPrice = new BigDecimal(txtMonthPrice.getText().toString().replace("¥ ", ""));
                break;
            case R.id.dialog_openvip_lin_year_price:
                mPayTypePrice = 2;
                linMonthPrice.setBackground(getResources().getDrawable(R.drawable.buy_color));
                linYearPrice.setBackground(getResources().getDrawable(R.drawable.buy_selected_color));
                mPayPrice = new BigDecimal(txtYearPrice.getText().toString().replace("¥ ", ""));

                break;

            default:
                break;
        }
    }

    //开通会员
    void getOrderVip() {
        // Builds the order from the current selections and posts it to the server. The progress
        // dialog shown here is closed when a channel takes over or when any error path runs.
        try {
            startProgressDialog("正在生成订单..");

            Order o = new Order();
            o.setVipType(1l);
            o.setMemberId(myApp.getmUserId());
            o.setTitle(mMembershipDao.getName());
            // Maps the channel to the order's payment code: 1 for Alipay, 2 for anything else.
            o.setPayment(mPayType == 1 ? 1l : 2l);
            o.setPaySource("android");
            o.setAmount(mPayPrice);
            o.setGoodsPrice(mPayPrice);
            o.setGoodsId(mMembershipDao.getId());
            o.setGoodsCount(1l);
            // Unit is 月 when the month row was chosen (mPayTypePrice 1) and 年 otherwise.
            o.setUnit(mPayTypePrice == 1 ? "月" : "年");

            RestClientNew.getApi().createOrder(o).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A successful body must carry "id" and, for Alipay, "orderInfo"; for WeChat
                    // it must carry the fields getWechat reads. A missing field throws inside this
                    // try, which closes the progress dialog and shows the creation-failed toast.
                    if (response.body() != null) {//成功
                        try {
                            if (mPayType == 1) {
                                // The payment app must be installed before the order is handed to
                                // it; if it is not, the dialog closes and an alert asks the user
                                // to install it or choose another channel.
                                if (FileCache.checkAliPayInstalled(MemberOpenVIPActivity.this)) {
                                    getAlipay(response.body().get("orderInfo").getAsString(), response.body().get("id").getAsLong());
                                } else {
                                    stopProgressDialog();
                                    showAlert("未安装支付宝客户端，请下载或使用其他支付方式。");
                                }
                            } else if (mPayType == 2) {
                                if (FileCache.isWeChatAppInstalled(MemberOpenVIPActivity.this)) {
                                    getWechat(response.body(), response.body().get("id").getAsLong());
                                } else {
                                    stopProgressDialog();
                                    showAlert("未安装微信客户端，请下载或使用其他支付方式。");
                                }
                            }

                        } catch (Exception e) {
                            stopProgressDialog();
                            e.printStackTrace();
                            showToast(getApplicationContext(), "err:创建订单失败");
                        }
                    } else {
                        stopProgressDialog();
                        String error = "";
                        if (response.code() == 400) {
                            try {
                                error = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult restResult = RestClientNew.handleError(response.code(), error);
                            showToast(getApplicationContext(), restResult.getMessage());
                        } else {
                            RestResult restResult = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), restResult.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    stopProgressDialog();
                    showToast(getApplicationContext(), "服务器请求失败");
                }
            });
        } catch (Exception e) {
            stopProgressDialog();
            e.printStackTrace();
            showToast(getApplicationContext(), "创建失败!");
        }
    }

    /**
     * Fills a PayReq from the server's order response, field by field. The server supplies the
     * signed request in full, so nothing is signed on the device.
     */
    public void getWechat(JsonObject body, Long orderId) {
        PayReq request = new PayReq();
        request.appId = body.get("appid").getAsString();
        request.partnerId = body.get("partnerid").getAsString();
        request.prepayId = body.get("prepay_id").getAsString();
        request.packageValue = body.get("package").getAsString();
        request.nonceStr = body.get("noncestr").getAsString();
        request.timeStamp = body.get("timestamp").getAsString();
        request.sign = body.get("sign").getAsString();

        // Hands the request to the WeChat app; the payment outcome comes back later through
        // onResp.
        wwchatApi.sendReq(request);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every response is logged, but only pay responses open a dialog, whose message is
        // formatted with the response's error code.
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MemberOpenVIPActivity.this);
            builder.setTitle("提示");
            builder.setMessage(getString(R.string.pay_result_callback_msg, String.valueOf(resp.errCode)));
            builder.show();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * The order string comes from the server's order response, and orderId2 is the order id used
     * to check the result afterwards.
     */
    public void getAlipay(String msg, Long orderId2 ) {
        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String orderInfo = msg;

        // PayTask.payV2 blocks until the user finishes in the Alipay flow, so it runs on a
        // separate thread rather than on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MemberOpenVIPActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The order id travels to the handler whole, as a long in the message's data.
                msg.getData().putLong("orderid", orderId2);
                // Sending the message to mHandler moves the result back to the main thread, where
                // the order status is then checked.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();


        // The progress dialog closes as soon as the worker thread starts, because the Alipay
        // payment screen takes over from this point.
        stopProgressDialog();
    }

}
