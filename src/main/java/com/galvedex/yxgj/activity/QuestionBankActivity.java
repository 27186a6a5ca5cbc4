/*
 * Lists question banks fetched from the server for the user to pick from. onCreate builds the
 * views, an empty static list and the adapter, then getBankData requests the entries
 * asynchronously. A reply with a body fills the list and rebinds the adapter. Error replies are
 * reported through the base class's toast or logoutMessage.
 */
package com.galvedex.yxgj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.adapter.QuestionBankAdapter;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.activity.entity.QuestionBank;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionBankActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout linLeft;
	private LinearLayout linRight;
	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView txtLeft;
	private TextView txtRight;
	private TextView txtTitle;
	
	private TextView txtCancel;
	
	/**
	 * Public and static, so it outlives this screen and is shared by every instance; init replaces
	 * it with a new empty list on each creation.
	 */
	public static List<QuestionBank> mQuestionBanks;
	private ListView listView;
	private QuestionBankAdapter questionBankAdapter;
	
	protected static final String TAG = "QuestionBankActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionbank);
		init();
		
		getBankData();

	}

	private void init() {
		linRight = (LinearLayout)findViewById(R.id.lin_right);
		linLeft = (LinearLayout)findViewById(R.id.lin_left);
		
		imgLeft = (ImageView)findViewById(R.id.img_left);
		imgRight = (ImageView)findViewById(R.id.img_right);
		
		txtLeft = (TextView)findViewById(R.id.txt_left);
		txtRight = (TextView)findViewById(R.id.txt_right);
		txtTitle = (TextView)findViewById(R.id.txt_title);
		
		mQuestionBanks = new ArrayList<QuestionBank>();
		questionBankAdapter = new QuestionBankAdapter(this);
		listView = (ListView)findViewById(R.id.listview_questionbank_list);

		listView.setDividerHeight(0);
		listView.setAdapter(questionBankAdapter);
		
		txtTitle.setText("选择题库");
		imgLeft.setVisibility(View.VISIBLE);
		imgLeft.setImageResource(R.drawable.left_white);
		
		linLeft.setOnClickListener(this);
		
	}
	
	void getBankData ()
	{
		startProgressDialog();
		
		// A progress dialog covers the request, and each callback closes it; the fixed arguments 0
		// and 100 are sent as they stand.
		RestClientNew.getApi().getQuestionBankList(0L, 100L).enqueue(new Callback<EntityList<QuestionBank>>() {
			@Override
			public void onFailure(Call<EntityList<QuestionBank>> call, Throwable t) {
				// A network failure only closes the dialog; the list stays empty and no message is
				// shown.
				stopProgressDialog();
			}

			@Override
			public void onResponse(Call<EntityList<QuestionBank>> call, Response<EntityList<QuestionBank>> response) {
				stopProgressDialog();
				if(response.body() != null)
				{
					// The list is static, so a reply meant for an earlier instance (for example one
					// recreated on rotation) may reach it too: it is emptied first, so entries are
					// not doubled.
					mQuestionBanks.clear();
					mQuestionBanks.addAll(response.body().getList());
					questionBankAdapter.setDatas(mQuestionBanks);
					// Setting the adapter again after setDatas makes the ListView rebuild its rows
					// from the new entries.
					listView.setAdapter(questionBankAdapter);
				}else
				{
					int code = response.code();
					// A 400 reply's error body text goes to handleError and its message appears as
					// a toast; the message for any other code goes to logoutMessage instead.
					if(code == 400)
					{
						String errmessage = "";
						try {
							errmessage = response.errorBody().string();
						} catch (Exception e) {
							e.printStackTrace();
						}
						RestResult result = RestClientNew.handleError(response.code(), errmessage);
						showToast(getApplicationContext(), result.getMessage());
					}
					else
					{
						RestResult result = RestClientNew.handleError(response.code(), "");
						logoutMessage(QuestionBankActivity.this, result.getMessage(), number_1);
					}
				}
			}
		});
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_left:
			finish();
			break;
		default:
			break;
		}
	}
}
