/*
 * Shows the answer card for an exam or practice paper. The question results, ids, title and
 * elapsed duration arrive as Intent extras; initData sorts the questions into five type sections
 * with answered and unanswered counts, and a sticky-header grid shows one numbered cell per
 * question. Tapping a cell returns its index to the caller with result code 1. Committing asks for
 * confirmation and posts the exam result id; on success it stops the calling paper screen's timer,
 * shows a completion dialog, then finishes both screens and, for practice, opens the result
 * screen. The static cartHandler and txtTimes let other code reach this card only while it exists.
 * initView must precede initData (txtNum), and both must run before the adapter is set
 * (mapResult).
 */
package com.galvedex.yxgj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.ExamQuestionResult;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.wheel.PullToRefreshView;
import com.galvedex.yxgj.wheel.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.galvedex.yxgj.wheel.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExamPaperCartActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private LinearLayout linRight;
	private LinearLayout linLeft;
	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView txtLeft;
	private TextView txtRight;
	private TextView txtTitle;
	private TextView txtDone;
	private TextView txtUndone;
	private TextView txtNum;
	private LinearLayout linCommit;
	/**
	 * Public and static so code outside this class can write elapsed time into it; set in initView
	 * and cleared in onDestroy.
	 */
	public static TextView txtTimes;
	private String mPaperTitle = "";
	/**
	 * Unanswered counts for sections with qType 1 to 4, and for section 5, which takes every other
	 * qType; filled by initData and read by getHeaderView.
	 */
	private int undone1 = 0;
	private int undone2 = 0;
	private int undone3 = 0;
	private int undone4 = 0;
	private int undone5 = 0;

	private Intent mIntent;
	private Long mExamResultId;
	private Long mExampaperResultId;
	StickyGridHeadersGridView gridView;
	/**
	 * Grid position p shows the question at index p of this list.
	 */
	List<ExamQuestionResult> mExamQuestionResults = new ArrayList<ExamQuestionResult>();
	/**
	 * Keys 1 to 5 are the sections; header index h reads key h + 1.
	 */
	Map<Integer, List<ExamQuestionResult>> mapResult = new HashMap<Integer, List<ExamQuestionResult>>();
	PullToRefreshView mPullToRefreshView;
	/**
	 * Created in onCreate and nulled in onDestroy, so a null value means no card is showing.
	 */
	public static CartHandler cartHandler;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_cart_exampaper);
		mIntent = getIntent();
		// The extra must be present, since initData iterates this list without a null check.
		mExamQuestionResults = (List<ExamQuestionResult>) mIntent
				.getSerializableExtra("examQuestionResults");
		// Both ids default to 0 when the extra is absent.
		mExamResultId = mIntent.getLongExtra("examResultId", 0);
		mExampaperResultId = mIntent.getLongExtra("exampaperResultId", 0);
		mPaperTitle = mIntent.getStringExtra("papertitle");
		cartHandler = new CartHandler();
		initView();
		initData();

		gridView.setAdapter(new StickyGridHeadersBaseAdapter() {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = LinearLayout.inflate(getApplicationContext(),
						R.layout.item_list_question_cart, null);

				try {
					TextView txtItem = (TextView) view
							.findViewById(R.id.txt_item_question_cart);
					// Labels are 1-based: position 0 shows "1".
					txtItem.setText((position + 1) + "");
					ExamQuestionResult examQuestionResult = mExamQuestionResults
							.get(position);
					String answer = examQuestionResult.getResult();
					// A filled circle marks an answered question; a null or empty result gets the
					// hollow circle.
					if (answer != null && answer.length() > 0) {
						txtItem.setBackgroundResource(R.drawable.circle_selected);
						txtItem.setTextColor(getColorFromSrc(R.color.white));
					} else {
						txtItem.setBackgroundResource(R.drawable.circle_unselect);
						txtItem.setTextColor(getColorFromSrc(R.color.content_color));
					}

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The "index" extra is added to the launching Intent, so the caller
							// gets it back along with the extras it sent. Tapping cell "5" returns
							// index 4.
							Bundle bundle = new Bundle();
							bundle.putInt("index", position);
							mIntent.putExtras(bundle);
							setResult(1, mIntent);
							finish();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				return view;
			}

			@Override
			public boolean isEmpty() {
				return false;
			}

			@Override
			public int getCountForHeader(int header) {
				if (mapResult != null) {
					// initData always puts keys 1 to 5, so lookups for headers 0 to 4 find a list,
					// possibly empty.
					return mapResult.get(header + 1).size();
				} else {
					return 0;
				}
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
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEnabled(int position) {
				return false;
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {

			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {

			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}

			@Override
			public int getCount() {
				return 100;
			}

			@Override
			public int getNumHeaders() {
				if (mapResult != null) {
					// After initData this is 5.
					return mapResult.size();
				}else{
					return 0;
				}
			}

			@Override
			public View getHeaderView(int section, View convertView,
					ViewGroup parent) {
				View headerView = LinearLayout.inflate(getApplicationContext(),
						R.layout.item_cart, null);
				TextView txtTypeText = (TextView) headerView
						.findViewById(R.id.txt_cart_type);
				TextView txtNumText = (TextView) headerView
						.findViewById(R.id.txt_cart_num);
				TextView txtUndoneText = (TextView) headerView
						.findViewById(R.id.txt_cart_undone_num);
				// The undone line is set only when the count is above 0; otherwise that text view
				// keeps its layout default.
				int num = mapResult.get(section + 1).size();
				// Section index matches qType − 1 from initData, with section 4 also holding every
				// unknown type.
				switch (section) {
				case 0:
					txtTypeText.setText("单选题");
					txtNumText.setText("共 " + num + " 题");
					txtTypeText.setTextColor(getColorFromSrc(R.color.bg_color));
					txtTypeText.setBackgroundResource(R.drawable.button_green_radius_6);
					if (undone1 > 0) {
						txtUndoneText.setText("未做 " + undone1 + " 题");
					}
					break;
				case 1:
					txtTypeText.setText("多选题");
					txtNumText.setText("共 " + num + " 题");
					txtTypeText.setTextColor(getColorFromSrc(R.color.bg_color));
					txtTypeText.setBackgroundResource(R.drawable.button_zise_radius_6);
					if (undone2 > 0) {
						txtUndoneText.setText("未做 " + undone2 + " 题");
					}
					break;
				case 2:
					txtTypeText.setText("处方审核题");
					txtNumText.setText("共 " + num + " 题");
					txtTypeText.setTextColor(getColorFromSrc(R.color.black));
					txtTypeText.setBackgroundResource(R.drawable.tag_white_radius);
					if (undone3 > 0) {
						txtUndoneText.setText("未做 " + undone3 + " 题");
					}
					break;
				case 3:
					txtTypeText.setText("用药交代题");
					txtNumText.setText("共 " + num + " 题");
					txtTypeText.setTextColor(getColorFromSrc(R.color.black));
					txtTypeText.setBackgroundResource(R.drawable.tag_white_radius);
					if (undone4 > 0) {
						txtUndoneText.setText("未做 " + undone4 + " 题");
					}
					break;
				case 4:
					txtTypeText.setText("用药风险评估题");
					txtNumText.setText("共 " + num + " 题");
					txtTypeText.setTextColor(getColorFromSrc(R.color.black));
					txtTypeText.setBackgroundResource(R.drawable.tag_white_radius);
					if (undone5 > 0) {
						txtUndoneText.setText("未做 " + undone5 + " 题");
					}
					break;
				default:
					break;
				}
				return headerView;
			}
		});
	}

	/**
	 * Makes one pass over the results, filing each into a type list and counting unanswered (null
	 * or empty) and answered questions. Example: three questions with types 1, 1, 2 and results
	 * "A", "", null give list1 size 2 with undone1 = 1, list2 size 1 with undone2 = 1, and doneNum
	 * 1, shown as "已做 1 题/共 3 题".
	 */
	void initData() {
		List<ExamQuestionResult> list1 = new ArrayList<ExamQuestionResult>();
		List<ExamQuestionResult> list2 = new ArrayList<ExamQuestionResult>();
		List<ExamQuestionResult> list3 = new ArrayList<ExamQuestionResult>();
		List<ExamQuestionResult> list4 = new ArrayList<ExamQuestionResult>();
		List<ExamQuestionResult> list5 = new ArrayList<ExamQuestionResult>();
		int doneNum = 0;
		for (ExamQuestionResult examQuestionResult : mExamQuestionResults) {
			if (examQuestionResult.getqType() == 1) {
				list1.add(examQuestionResult);
				if (examQuestionResult.getResult() == null
						|| examQuestionResult.getResult().length() == 0) {
					undone1 += 1;
				}
			} else if (examQuestionResult.getqType() == 2) {
				list2.add(examQuestionResult);
				if (examQuestionResult.getResult() == null
						|| examQuestionResult.getResult().length() == 0) {
					undone2 += 1;
				}
			} else if (examQuestionResult.getqType() == 3) {
				list3.add(examQuestionResult);
				if (examQuestionResult.getResult() == null
						|| examQuestionResult.getResult().length() == 0) {
					undone3 += 1;
				}
			} else if (examQuestionResult.getqType() == 4) {
				list4.add(examQuestionResult);
				if (examQuestionResult.getResult() == null
						|| examQuestionResult.getResult().length() == 0) {
					undone4 += 1;
				}
			} else {
				list5.add(examQuestionResult);
				if (examQuestionResult.getResult() == null
						|| examQuestionResult.getResult().length() == 0) {
					undone5 += 1;
				}
			}

			// The answered count is kept apart from the sections so the header line covers every
			// question.
			if (examQuestionResult.getResult() != null
					&& examQuestionResult.getResult().length() > 0) {
				doneNum++;
			}
		}
		// All five keys are put even for empty lists, which keeps the adapter's map lookups from
		// returning null.
		mapResult.put(1, list1);
		mapResult.put(2, list2);
		mapResult.put(3, list3);
		mapResult.put(4, list4);
		mapResult.put(5, list5);

		txtNum.setText("已做  " + doneNum + "  题/共  "
				+ mExamQuestionResults.size() + "  题");

	}

	/**
	 * On what == 1, it stops the paper screen's timer and shows a dialog that cannot be cancelled.
	 * Pressing OK finishes both the paper screen and this screen. Other what values are ignored.
	 */
	public class CartHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				msg.getData();
				switch (msg.what) {
				case 1:
					(openedByBankTest() ? BankTestTypeActivity.timer : ExamPaperActivity.timer).cancel();
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(
							ExamPaperCartActivity.this)
							.setMessage(
									practice() ? "本次练习提交完成"
											: "本次考试提交完成")
							.setTitle("提示")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											(openedByBankTest() ? BankTestTypeActivity.instance
													: ExamPaperActivity.instance).finish();
											finish();
										}
									});
					mBuilder.create().show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/** Whether BankTestTypeActivity's exam opened this card; otherwise ExamPaperActivity did. */
	private boolean openedByBankTest() {
		// getCallingActivity is non-null only when this screen was started for a result. A card
		// started any other way counts as opened by ExamPaperActivity.
		return getCallingActivity() != null
				&& BankTestTypeActivity.class.getName().equals(getCallingActivity().getClassName());
	}

	/** A practice paper, not an exam: ExamPaperActivity opened this card in practice mode. */
	private boolean practice() {
		// Also depends on the static ExamPaperActivity.isExamPaper flag, so that screen must set
		// it before opening the card.
		return !ExamPaperActivity.isExamPaper && !openedByBankTest();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static handler and time view are cleared, so the paper screens no longer treat the
		// card as showing once it is destroyed.
		cartHandler = null;
		txtTimes = null;
		finishActivity(ExamPaperCartActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_left:
			finish();
			break;
		// Any single unanswered question switches the prompt and button text to the "still submit"
		// wording.
		case R.id.lin_cart_commit:
			String content = "试卷已经做完,确定提交吗?";
			String positive = "确定交卷";
			for (ExamQuestionResult examQuestionResult : mExamQuestionResults) {
				if (examQuestionResult.getResult() == null
						|| examQuestionResult.getResult().length() == 0) {
					content = "还有试题没有做完,确定提交吗?";
					positive = "仍然提交";
				}
			}

			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this)
					.setMessage(content)
					.setTitle("提示")
					.setCancelable(false)
					.setPositiveButton(positive,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the positive button commits; "取消" passes a null
									// listener and just dismisses.
									commitExamPaper();
								}
							}).setNegativeButton("取消", null);

			mBuilder.create().show();
			break;
		default:
			break;
		}
	}

	private void commitExamPaper() {
		try {
			// Only mExamResultId is sent; mExampaperResultId is kept for the practice result
			// screen.
			RestClientNew.getApi().commitExamPaper(mExamResultId).enqueue(new Callback<JsonObject>() {

				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					// The progress dialog is dismissed in the success, error and failure paths
					// alike.
					stopProgressDialog();
					if (response.body() != null){
						(openedByBankTest() ? BankTestTypeActivity.timer : ExamPaperActivity.timer).cancel();
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(
								ExamPaperCartActivity.this)
								.setMessage(
										practice() ? "本次练习提交完成"
												: "本次考试提交完成")
								.setTitle("提示")
								.setCancelable(false)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// For practice, the result screen is started with
												// exampaperResultId and the flag false before both
												// screens finish.
												if (practice()) {
													Intent intent = new Intent(
															ExamPaperCartActivity.this,
															ExamPaperCartResultActivity.class);
													intent.putExtra("exampaperResultId",
															mExampaperResultId);
													intent.putExtra(
															"exampaperresultactivity",
															false);
													startActivityForResult(intent, 1);
												}
												(openedByBankTest() ? BankTestTypeActivity.instance : ExamPaperActivity.instance).finish();
												finish();
											}
										});
						mBuilder.create().show();
					}else{
						// A 400 reply passes its error body text to handleError; other codes pass
						// an empty string.
						if(response.code() == 400) {
							String error = "";
							try {
								error = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestResult restResult = RestClientNew.handleError(response.code(), error);
							showToast(getApplicationContext(), restResult.getMessage());
						}else{
							RestResult restResult = RestClientNew.handleError(response.code(), "");
							showToast(getApplicationContext(), restResult.getMessage());
						}
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					stopProgressDialog();
					showToast(getApplicationContext(), "提交失败");
				}
			});
		} catch (Exception e) {
			stopProgressDialog();
			e.printStackTrace();
			showToast(
					getApplicationContext(),
					practice() ? "提交练习失败" : "提交试卷失败");
		}
	}

	// 加载
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Nothing loads on pull, so the footer and header refreshes end at once.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	// 刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	private void initView() {
		linRight = (LinearLayout) findViewById(R.id.lin_right);
		linLeft = (LinearLayout) findViewById(R.id.lin_left);
		imgLeft = (ImageView) findViewById(R.id.img_left);
		imgRight = (ImageView) findViewById(R.id.img_right);
		txtLeft = (TextView) findViewById(R.id.txt_left);
		txtRight = (TextView) findViewById(R.id.txt_right);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtDone = (TextView) findViewById(R.id.txt_done_cart);
		txtUndone = (TextView) findViewById(R.id.txt_undone_cart);
		txtNum = (TextView) findViewById(R.id.txt_num_cart);
		txtTimes = (TextView) findViewById(R.id.txt_time_cart);
		linCommit = (LinearLayout) findViewById(R.id.lin_cart_commit);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		gridView = (StickyGridHeadersGridView) findViewById(R.id.sg_cart);
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setVisibility(View.VISIBLE);
		// 计时
		long duration = mIntent.getLongExtra("duration", 0);
		txtTimes.setText(CommonUtils.getDiffTimes(0,duration, true));
		txtTitle.setText(mPaperTitle);
		txtLeft.setText("返回答题");
		imgLeft.setImageResource(R.drawable.left_white);
		txtLeft.setTextColor(getColorFromSrc(R.color.bg_color));
		linLeft.setOnClickListener(this);
		linCommit.setOnClickListener(this);
	}

}
