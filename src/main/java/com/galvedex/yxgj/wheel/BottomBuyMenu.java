/*
 * Bottom-sheet purchase dialog for a single course. The constructor inflates the layout and
 * preselects Alipay, show() pops it up at the screen bottom, and the two payment rows toggle
 * mPayType. Confirming calls getOrderCourse, which posts an order to the server and then, from the
 * reply, either runs the Alipay SDK on a worker thread or sends a WeChat PayReq. The Alipay result
 * comes back through mHandler, which asks the server for the order status via getOrderInfoData. A
 * paid order tags txtOK with "ok", forwards it to the caller's listener and dismisses the popup,
 * while WeChat results arrive through onResp and are only reported in a dialog.
 */
package com.galvedex.yxgj.wheel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Order;
import com.galvedex.yxgj.alipay.PayResult;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.DialogUtils;
import com.galvedex.yxgj.utils.FileCache;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BottomBuyMenu implements View.OnClickListener, View.OnTouchListener, IWXAPIEventHandler{
	private View mMenuView;
	private PopupWindow popupWindow;
	private TextView txtCancel,txtTagAlipay,txtTagWechatAlipay,txtUsername;
	private TextView txtCourseTitle,txtCoursePrice,txtCourseGrade;
	private LinearLayout linAlipay,linWechatAlipay;
	private ImageView imgAlipay, imgWechatAlipay,imgHead;
	private TextView txtOK;
	private View.OnClickListener clickListener;
	
	private Activity mContext;
	private Integer mPayType = 1;//支付方式：1或者2(1=支付宝，2=微信)
	private Long mCourseid;
	private String valueTitle,mValuePrice;
	Integer mPayPrice;
	
	/**
	 * Created in the constructor with the app id from FileCache; getWechat hands prepared payment
	 * requests to it.
	 */
	IWXAPI wwchatApi;

	public BottomBuyMenu(Long courseid, String text, String price, String grade, Activity context, View.OnClickListener listener) {
		mCourseid = courseid;
		valueTitle = text;
		mValuePrice = price;
		LayoutInflater inflater = LayoutInflater.from(context);
		clickListener = listener;
		mContext = context;
		wwchatApi = WXAPIFactory.createWXAPI(mContext, FileCache.WXAPPID);
		mMenuView = inflater.inflate(R.layout.dialog_bottom_buy, null);
		txtCourseTitle = (TextView) mMenuView.findViewById(R.id.dialog_buy_title);
		txtCancel = (TextView) mMenuView.findViewById(R.id.dialog_buy_cancel);
		txtOK = (TextView) mMenuView.findViewById(R.id.dialog_buy_ok);
    	txtCoursePrice = (TextView) mMenuView.findViewById(R.id.dialog_buy_price);
    	txtCourseGrade = (TextView) mMenuView.findViewById(R.id.dialog_buy_price_grade);
		linAlipay = (LinearLayout) mMenuView.findViewById(R.id.dialog_buy_lin_alipay);
		linWechatAlipay = (LinearLayout) mMenuView.findViewById(R.id.dialog_buy_lin_wechat_pay);
		txtTagAlipay = (TextView) mMenuView.findViewById(R.id.dialog_buy_tag_alipay);
		txtTagWechatAlipay = (TextView) mMenuView.findViewById(R.id.dialog_buy_tag_wechat_pay);
		imgAlipay = (ImageView) mMenuView.findViewById(R.id.dialog_buy_image_alipay);
		imgWechatAlipay = (ImageView) mMenuView.findViewById(R.id.dialog_buy_image_wechat_pay);

		// The empty tag marks the unpaid state; getOrderInfoData changes it to "ok" before
		// forwarding txtOK, so the caller can tell a completed purchase from other clicks.
		txtOK.setTag("");
		txtCourseTitle.setText(text);
		// A price string of exactly "¥ 0" hides the price view; any other value, including null,
		// is shown as given.
		if ((mValuePrice != null) && ("¥ 0".equals(mValuePrice))) {
			txtCoursePrice.setVisibility(View.GONE);
		}else{
			txtCoursePrice.setVisibility(View.VISIBLE);
			txtCoursePrice.setText(mValuePrice);
		}
		txtCourseGrade.setText(grade);
		// An invisible view receives no taps, so only the Alipay row can be chosen while the
		// WeChat row stays invisible.
		linWechatAlipay.setVisibility(View.INVISIBLE);
		txtCancel.setOnClickListener(this);
		txtOK.setOnClickListener(this);
		linAlipay.setOnClickListener(this);
		linWechatAlipay.setOnClickListener(this);
		popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.blak_color60)));
		// Touches on the root view go to onTouch, which dismisses the popup when they land above
		// the content panel.
		mMenuView.setOnTouchListener(this
		);
    	// This initial highlight matches the Alipay branch of onClick, which fits the default
    	// mPayType of 1.
    	TextPaint tp = txtTagAlipay.getPaint();
    	imgAlipay.setBackgroundResource(R.drawable.alipay);
    	txtTagAlipay.setTextColor(mContext.getResources().getColor(R.color.black));
		linAlipay.setBackground(this.mContext.getResources().getDrawable(R.drawable.buy_selected_color));
    	tp.setFakeBoldText(true);
	}

    public void show() {
    	// The sheet is anchored to the activity's first content child, and the gravity places it
    	// at the bottom centre of the window.
    	View view = ((ViewGroup) this.mContext.findViewById(android.R.id.content)).getChildAt(0);
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

	@Override
	public void onClick(View v) {
		TextPaint tpalipay = this.txtTagAlipay.getPaint();
    	TextPaint tpwechat = this.txtTagWechatAlipay.getPaint();
		// Cancel dismisses the popup, the two payment rows swap their selection styling and set
		// mPayType, and confirm starts the order. Any other id is forwarded to the caller's
		// listener.
		switch (v.getId()) {
		case R.id.dialog_buy_cancel:
			popupWindow.dismiss();
			break;
        case R.id.dialog_buy_lin_alipay://支付宝支付
			mPayType = 1;
			linAlipay.setBackground(this.mContext.getResources().getDrawable(R.drawable.buy_selected_color));
			linWechatAlipay.setBackground(this.mContext.getResources().getDrawable(R.drawable.buy_color));
			tpalipay.setFakeBoldText(true);
			tpwechat.setFakeBoldText(false);
			imgAlipay.setBackgroundResource(R.drawable.alipay);
			imgWechatAlipay.setBackgroundResource(R.drawable.wechat_pay_normal);
			txtTagAlipay.setTextColor(mContext.getResources().getColor(R.color.black));
			txtTagWechatAlipay.setTextColor(mContext.getResources().getColor(R.color.frame));
			break;
		case R.id.dialog_buy_lin_wechat_pay://微信支付
			mPayType = 2;
			linAlipay.setBackground(this.mContext.getResources().getDrawable(R.drawable.buy_color));
			linWechatAlipay.setBackground(this.mContext.getResources().getDrawable(R.drawable.buy_selected_color));
			tpalipay.setFakeBoldText(false);
			tpwechat.setFakeBoldText(true);
			txtTagWechatAlipay.setTextColor(mContext.getResources().getColor(R.color.black));
			txtTagAlipay.setTextColor(mContext.getResources().getColor(R.color.frame));
			imgAlipay.setBackgroundResource(R.drawable.alipay_normal);
			imgWechatAlipay.setBackgroundResource(R.drawable.wechat_pay);
			break;
		case R.id.dialog_buy_ok:			//购买
			if (mPayType == null) {
				Toast.makeText(this.mContext, "请选择支付方式", Toast.LENGTH_SHORT).show();
				return;
			}
	        getOrderCourse();//生成订单
			break;
		default:
			clickListener.onClick(v);
			break;
		}
	}

    private ProgressDialog progressDialog = null;
    /**
     * Shows a non-cancelable spinner, builds a course Order and enqueues the request
     * asynchronously. The spinner is dismissed and nulled in every outcome, so the next call
     * creates a fresh one.
     */
    void getOrderCourse() {
		try {
			if (progressDialog == null){
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("正在生成订单..");
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.show();

	        Order order = new Order();
	        order.setType(1L); // type=1(课程)
	        order.setTitle(txtCourseTitle.getText().toString());
	        order.setPayment(mPayType == 1 ?1L:2L); // payment 1=支付宝，2=微信
	        order.setPaySource("android");
			// Prices are parsed by stripping the "¥ " prefix, so "¥ 12.50" becomes BigDecimal
			// 12.50. For WeChat a fixed 2.01 is used instead, unless FileCache.urlPath names the
			// production host. A price without that exact prefix throws NumberFormatException,
			// which the outer catch reports.
			if (mPayType == 2){
				// 非正式环境使用固定金额
				order.setAmount(!FileCache.urlPath.contains("www.yxgj.net") ? new BigDecimal("2.01") : new BigDecimal(mValuePrice.replace("¥ ", "")));
				order.setGoodsPrice(!FileCache.urlPath.contains("www.yxgj.net") ? new BigDecimal("2.01") : new BigDecimal(mValuePrice.replace("¥ ", ""))); // 与amount值一样
			}else{
				order.setAmount(new BigDecimal(mValuePrice.replace("¥ ", "")));
				order.setGoodsPrice(new BigDecimal(mValuePrice.replace("¥ ", ""))); // 与amount值一样
			}
			order.setGoodsId(mCourseid);
	        order.setGoodsCount(1L);
	        order.setUnit("课");

	        // Retrofit's enqueue delivers these callbacks on the Android main thread by default,
	        // so dialogs can be shown directly inside them.
	        RestClientNew.getApi().createCourseOrder(order).enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					// A non-null body is treated as success. If a field is missing, get(...)
					// returns null and the getAs call throws, which the catch turns into an
					// order-creation alert.
					if (response.body()!=null) {
						try {
							if (mPayType == 1) { // 支付宝支付
								if (FileCache.checkAliPayInstalled(mContext)) {
									// Alipay needs only the signed orderInfo string and the new
									// order id; the id is later used to check the payment status.
									getAlipay(response.body().get("orderInfo").getAsString(),response.body().get("id").getAsLong());
								} else {
									DialogUtils.showAlert(mContext, "未安装支付宝客户端，请下载或使用其他支付方式。");
								}
							}else if (mPayType == 2) {	// 微信支付
								if (FileCache.isWeChatAppInstalled(mContext)) {
									// WeChat receives the whole reply, because getWechat reads
									// several signing fields from it.
									getWechat(response.body(),response.body().get("id").getAsLong());
								}else{
									DialogUtils.showAlert(mContext, "未安装微信客户端，请下载或使用其他支付方式。");
								}
							}
						}catch(Exception ex){
							ex.printStackTrace();
							DialogUtils.showAlert(mContext, "err:创建订单失败");
						}
		            }
		            else {
						// Only a 400 reply has its error body read and passed to handleError;
						// other codes pass handleError an empty string.
						if(response.code() == 400) {
							String errorString = "";
							try{
								errorString = response.errorBody().string();
							}catch (Exception ex){
								ex.printStackTrace();
							}
							RestResult ret = RestClientNew.handleError(response.code(), errorString);
							DialogUtils.showAlert(mContext, ret.getMessage());
						}
						else{
							RestResult ret = RestClientNew.handleError(response.code(), "");
							DialogUtils.showAlert(mContext, ret.getMessage());
						}
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					DialogUtils.showAlert(mContext, "服务器请求失败");
				}
	        });
		} catch(Exception ex){
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			ex.printStackTrace();
			DialogUtils.showAlert(mContext, "创建失败");
		}
    }

	/**
	 * A "failed" result is shown as a purchase failure. Any other value is treated as success, and
	 * the seven payment fields are copied into a PayReq that sendReq hands to the WeChat client.
	 */
	public void getWechat(JsonObject jsonWechat, final Long orderid){
		String resultStr = jsonWechat.get("result").getAsString();
		if ("failed".equals(resultStr)){
			// 异步支付 - 支付失败
			DialogUtils.showAlert(mContext, "购买失败");
		} else {
			// 异步支付 - 返还微信支付参数
			PayReq request = new PayReq();
			request.appId = jsonWechat.get("appid").getAsString();
			request.partnerId = jsonWechat.get("partnerid").getAsString();
			request.prepayId = jsonWechat.get("prepay_id").getAsString();
			request.packageValue = jsonWechat.get("package").getAsString();
			request.nonceStr = jsonWechat.get("noncestr").getAsString();
			request.timeStamp = jsonWechat.get("timestamp").getAsString();
			request.sign = jsonWechat.get("sign").getAsString();

			wwchatApi.sendReq(request);
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("wechat", "onPayFinish, errCode = " + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage(mContext.getString(R.string.pay_result_callback_msg, String.valueOf(resp.errCode)));
			builder.show();
		}
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	/**
	 * Message code that routes the Alipay result from the worker thread to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// The order status is checked on the server whatever the SDK reported, so success
				// is decided by the server's status and not by resultStatus.
				getOrderInfoData(msg.getData().getLong("orderid"));
				// 6001 表示用户中途取消
				if (TextUtils.equals(resultStatus, "6001")) {
					DialogUtils.showAlert(mContext, payResult.getMemo());
				}
				break;
			}
			default:
				break;
			}
		};
	};

	//支付宝支付
	public void getAlipay(final String orderInfo, final Long orderid){
		// payV2 blocks until the Alipay flow ends, so it runs on a new thread; the result map and
		// the order id travel back in a Message.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(mContext);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// getData() creates the message's Bundle on first access, so the id can be put in
				// without calling setData.
				msg.getData().putLong("orderid", orderid);
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Fetches the order by id. Status 1 opens a non-cancelable success dialog whose button tags
	 * txtOK "ok", forwards it to the caller's listener and dismisses the popup. Any other status
	 * does nothing, a null body is reported the same way as in getOrderCourse, and a network
	 * failure is silent.
	 */
	void getOrderInfoData(Long orderId){
		try {
			RestClientNew.getApi().getOrderById(orderId).enqueue(new Callback<Order>() {
				@Override
				public void onResponse(Call<Order> call, Response<Order> response) {
					Order order = response.body();
					if (order != null) {
						if (order.getStatus() == 1L) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setMessage(mContext.getString(R.string.pay_success)).setTitle("提示").setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											txtOK.setTag("ok");
											clickListener.onClick(txtOK);
											popupWindow.dismiss();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}
					} else {
						if (response.code() == 400) {
							String errorString = "";
							try {
								errorString = response.errorBody().string();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							RestResult ret = RestClientNew.handleError(response.code(), errorString);
							DialogUtils.showAlert(mContext, ret.getMessage());
						} else {
							RestResult ret = RestClientNew.handleError(response.code(), "");
							DialogUtils.showAlert(mContext, ret.getMessage());
						}
					}
				}

				@Override
				public void onFailure(Call<Order> call, Throwable t) {
				}
			});
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// The top of pop_layout is the boundary. If the panel starts at y=900, lifting the
			// finger at y=400 on the dimmed area closes the popup. Returning true consumes every
			// touch that reaches the root.
			int height = mMenuView.findViewById(R.id.pop_layout).getTop();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (y < height) {
					popupWindow.dismiss();
				}
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

}
