/*
 * Lets the user pick a hospital from a server list filtered by province, city and grade, and hands
 * the choice back to the screen that opened it. onCreate calls init, which reads the starting
 * province, city and hospital ids from the launching intent, and then calls getData. getData
 * requests up to 2000 hospitals and appends them to the static mDatas. It then tags each with a
 * pinyin initial in diyHeadAndName, sorts by that initial and highlights the preselected hospital.
 * Tapping a filter drops the preselection and opens CityActivity or the grade menu; each new
 * choice clears mDatas and calls getData again. Tapping a row writes the filters and the chosen
 * hospital into the launching intent and finishes with result code 1.
 */
package com.galvedex.yxgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.util.HanziToPinyin;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.adapter.HospitalAdapter;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.activity.entity.Hospital;
import com.galvedex.yxgj.activity.entity.Sidebar;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.wheel.BottomZhiChengMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//此类中获取医院列表后按拼音规则排序，并判断选择的医院是否存在，如果存在，获取选择的医院位置，并显示在上面
public class HospitalActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "HospitalActivity";
	private TextView txtTitle,txtRight,txtLeft;
	private LinearLayout linRight,linLeft;
	private ImageView imgRight,imgLeft;
	private RelativeLayout relatveTitle;

	private ListView listView;
	private Sidebar sidebar;
	
	/**
	 * Static, so it outlives this screen; init gives it a new empty list each time the screen is
	 * created. getData appends to it rather than replacing it, which is why every filter change
	 * clears it before refetching.
	 */
	public static List<Hospital> mDatas;

	private HospitalAdapter mHospitalAdapter;

	/**
	 * mPageIndex stays 0 and mRows stays 2000, so every request asks for a single page of up to
	 * 2000 hospitals and no further pages are fetched.
	 */
	private int mPageIndex = 0;
	private int mRows = 2000;
	private Intent mIntent;

	private TextView txtTypeCity,txtTypeProvince,txtTypeGrade;
	private LinearLayout linTypeCity,linTypeProvince,linTypeGrade;
	private ImageView imgTypeCity,imgTypeProvince,imgTypeGrade;

	/**
	 * For city and grade, 0 means no filter, and getData sends null in its place.
	 * mProvinceSelectId has no default here; init sets it from the intent before the first
	 * request.
	 */
	private Long mCitySelectId = 0L,mProvinceSelectId,mGradeSelectId = 0L;
	private int mSelectProvinceIndex,mSelectIndex,mSelectGradeIndex;
	private String mCityName,mProvinceName,mGradeName;
	private Long mHospitalId;
	/**
	 * Position of the preselected hospital in the sorted mDatas, or -1 when there is none; the
	 * adapter, the list selection and the sidebar all receive it.
	 */
	private int mHospitalSelectIndex = -1;
	private BottomZhiChengMenu bottomZhiChengMenu;
	
	/**
	 * Grade keys 0 to 10 map to the labels shown on the grade filter and in the grade menu; a
	 * hospital's grade string is parsed into one of these keys.
	 */
	private static Map<Long, String> mGradeMap = new HashMap<Long, String>(); 
	static{
		mGradeMap.put((long) 0, "全部");
		mGradeMap.put((long) 1, "三甲");
		mGradeMap.put((long) 2, "三乙");
		mGradeMap.put((long) 3, "三级");
		mGradeMap.put((long) 4, "二甲");
		mGradeMap.put((long) 5, "二乙");
		mGradeMap.put((long) 6, "二级");
		mGradeMap.put((long) 7, "一甲");
		mGradeMap.put((long) 8, "一乙");
		mGradeMap.put((long) 9, "一级");
		mGradeMap.put((long) 10, "其他");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
		mIntent = getIntent();
		// 初始化view
		init();
		getData();
	}

	/**
	 * Opens a progress dialog, which each callback closes. City 0 and grade 0 go out as null, so
	 * the server gets no filter for them; any other grade is sent as text, e.g. grade 4 becomes
	 * "4". The reply arrives later through the enqueued callback.
	 */
	void getData() {
		this.startProgressDialog();
		RestClientNew.getApi().getHospitalList(mPageIndex, mRows,
				mProvinceSelectId, mCitySelectId==0?null:mCitySelectId, mGradeSelectId==0?null:""+mGradeSelectId)
				.enqueue(new Callback<EntityList<Hospital>>() {
					@Override
					public void onResponse(Call<EntityList<Hospital>> call,
							Response<EntityList<Hospital>> response) {
						stopProgressDialog();

						if (response.body() != null) {
							response.body().getList();

							try {
								// New hospitals are appended, so callers clear mDatas first to
								// keep entries from doubling. The headers are then recomputed and
								// the sort repeated over the whole list.
								mDatas.addAll(response.body().getList());
								
								diyHeadAndName();
								
								// Compares only the one-letter header, so "#" (character code 35)
								// sorts ahead of "A" (65). Collections.sort is stable, so
								// hospitals sharing an initial keep the order the server sent them
								// in.
								Collections.sort(mDatas, new Comparator<Hospital>() {
								    @Override
								    public int compare(final Hospital object1, final Hospital object2) {
								    	return object1.getHeader().compareTo(object2.getHeader());
								    }
								});

								// selectIndex counts positions in the sorted list. On a match, the
								// filters are restored from that hospital. Its city fills the
								// province slot and its county fills the city slot; no grade is grade
								// 0, "全部". With no match, mHospitalSelectIndex keeps its previous value.
								int selectIndex = 0;
								for (Hospital hospital : mDatas) {
									if (hospital.getId().equals(mHospitalId)) {
										txtTypeProvince.setText(hospital.getCityName());
										txtTypeCity.setText(hospital.getCountyName());
										mProvinceSelectId = hospital.getCity();
										mCitySelectId = hospital.getCounty();
										// A null grade counts as 0, "全部". A grade that is not a
										// number throws here, and the catch below then skips the
										// adapter update.
										mGradeSelectId = Long.parseLong(hospital.getGrade()!=null?hospital.getGrade():"0");
										txtTypeGrade.setText(mGradeMap.get(mGradeSelectId));
										mHospitalSelectIndex = selectIndex;
										
										break;
									} else {
										selectIndex = selectIndex + 1;
									}
								}

								// Hands the whole list and the highlight index to the adapter,
								// then scrolls the list to that row.
								mHospitalAdapter.setDatas(mDatas, mHospitalSelectIndex);
								listView.setSelection(mHospitalSelectIndex);
								
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							
							// A null body means a non-success reply. For code 400 the error body
							// text goes to RestClientNew.handleError and its message is shown as a
							// toast. Any other code passes an empty body, and the message goes to
							// logoutMessage with number_1.
							RestResult restResult = null;
							if (response.code() == 400) {
								String _responseString = "";
								try {
									// If reading the error body throws, the empty string set above
									// is passed on instead.
									_responseString = response.errorBody().string();
								} catch (Exception e) {
									e.printStackTrace();
								}
								restResult = RestClientNew.handleError(
										response.code(), _responseString);
								showToast(getApplicationContext(),
										restResult.getMessage());
							} else {
								restResult = RestClientNew.handleError(
										response.code(), "");
								
								logoutMessage(HospitalActivity.this, restResult.getMessage(), number_1);
							}
						}
					}

					@Override
					public void onFailure(Call<EntityList<Hospital>> call, Throwable t) {
						// On a network failure only the dialog is closed. The list keeps whatever
						// it held, which is empty right after a filter change.
						stopProgressDialog();
					}
				});
	}
	
	//根据医院名称第一个字的拼音首字母设置header，用于将医院按照拼音规则排序后显示
		private void diyHeadAndName() {
			// A name starting with a digit gets "#". Otherwise the first character is turned into
			// pinyin and the first letter of the result, uppercased, becomes the header; e.g. a
			// name starting with "北" gives "B". An empty name throws at charAt(0), and getData's
			// catch ends that update.
			for (int i = 0; i < mDatas.size(); i++) {
				String hospitalName = mDatas.get(i).getName();
				if (Character.isDigit(hospitalName.charAt(0))) {
					mDatas.get(i).setHeader("#");
				} else {
					mDatas.get(i)
							.setHeader(
									HanziToPinyin.getInstance()
											.get(hospitalName.substring(0, 1)).get(0).target
											.substring(0, 1).toUpperCase());
					
					// The letter test runs on the lowercase form, so only the 26 Latin letters
					// keep their header; any other result, such as punctuation, becomes "#".
					char header = mDatas.get(i).getHeader().toLowerCase().charAt(0);
					if (header < 'a' || header > 'z') {
						mDatas.get(i).setHeader("#");
					}
				}
			}
		}

	/**
	 * Must run before getData, because it creates mDatas and the adapter and loads the filter ids
	 * that getData sends. Missing id extras default to 0 and missing names to null, which shows
	 * the labels "省份" and "城市".
	 */
	private void init() {
		linRight = (LinearLayout) findViewById(R.id.lin_right);
		linLeft =(LinearLayout) findViewById(R.id.lin_left);
		imgLeft=(ImageView) findViewById(R.id.img_left);
		imgRight=(ImageView) findViewById(R.id.img_right);
		txtLeft = (TextView) findViewById(R.id.txt_left);
		txtRight = (TextView) findViewById(R.id.txt_right);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		relatveTitle = (RelativeLayout) findViewById(R.id.relatve_titile);
		
		linTypeProvince = (LinearLayout) findViewById(R.id.lin_unit_type_province);
		linTypeCity = (LinearLayout) findViewById(R.id.lin_unit_type_city);
		linTypeGrade = (LinearLayout) findViewById(R.id.lin_unit_type_grade);
		imgTypeProvince = (ImageView) findViewById(R.id.image_unit_type_province);
		imgTypeCity = (ImageView) findViewById(R.id.image_unit_type_city);
		imgTypeGrade = (ImageView) findViewById(R.id.image_unit_type_grade);
		txtTypeProvince = (TextView) findViewById(R.id.txt_unit_type_province);
		txtTypeCity = (TextView) findViewById(R.id.txt_unit_type_city);
		txtTypeGrade = (TextView) findViewById(R.id.txt_unit_type_grade);
		
		linTypeProvince.setOnClickListener(this);
		linTypeCity.setOnClickListener(this);
		linTypeGrade.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview_hospital_list);
		
		mProvinceSelectId = mIntent.getLongExtra("provinceid", 0);
		mCitySelectId = mIntent.getLongExtra("cityid", 0);
		mHospitalId = mIntent.getLongExtra("hospitalid", 0);
		mProvinceName = mIntent.getStringExtra("provincename");
		mCityName = mIntent.getStringExtra("cityname");
		
		txtTypeProvince.setText(mProvinceName==null?"省份":mProvinceName);
		txtTypeCity.setText(mCityName==null?"城市":mCityName);
		
		mHospitalAdapter = new HospitalAdapter(this, "");
        mDatas=new ArrayList<Hospital>();
		listView.setAdapter(mHospitalAdapter);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		// The sidebar receives mHospitalSelectIndex as it stands now, -1, because no data has
		// loaded yet.
		sidebar.setListView(listView,mHospitalSelectIndex,"hospital");
		
		txtTitle.setText("选择医院");
		txtTitle.setTextColor(this.getColorFromSrc(R.color.black));
		try {
			relatveTitle.setBackgroundResource(R.color.bg_color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		linLeft.setVisibility(View.VISIBLE);
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setText("返回");
		txtLeft.setVisibility(View.VISIBLE);
		

		imgLeft.setImageResource(R.drawable.left_main);
		txtLeft.setTextColor(getColorFromSrc(R.color.main_tab));
		linLeft.setOnClickListener(this);
		
		try {
			relatveTitle.setBackgroundResource(R.color.bg_color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//单击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
            	
            	// The result goes into the same intent that started this screen, so its original
            	// extras travel back too, overwritten where the keys match. "index" is the row's
            	// position in the sorted mDatas, and the id goes under "hospital_id", a different
            	// key from the "hospitalid" read in init.
            	Bundle bundle = new Bundle();
				bundle.putInt("index", position);
				bundle.putLong("provinceid", mProvinceSelectId);
				bundle.putLong("cityid", mCitySelectId);
				bundle.putString("provincename", mProvinceName);
				bundle.putString("cityname", mCityName);
                bundle.putString("hospitalname", mDatas.get(position).getName());
                bundle.putLong("hospital_id", mDatas.get(position).getId());
            	mIntent.putExtras(bundle);
            	setResult(1, mIntent);
                HospitalActivity.this.finish();
            }
        });
		
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the province picker and 2 from the city picker, both started
		// in onClick. CityActivity returns "cityid" and "cityname" in both cases, so for code 1
		// those keys fill the province fields. A result without data changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		
		if(data!=null){
			if (requestCode == 1) {
				mSelectProvinceIndex = data.getIntExtra("index", 0);
				mProvinceName = data.getStringExtra("cityname");
				mProvinceSelectId = data.getLongExtra("cityid", 0);

				txtTypeProvince.setText(mProvinceName);
				txtTypeCity.setText("城市");
				// A new province makes the old city invalid, so the city filter goes back to 0,
				// which means no filter, before the refetch.
				mCitySelectId = (long) 0;
				mSelectIndex = 0;
				mCityName = "";
				mDatas.clear();
				mHospitalAdapter.setDatas(mDatas, mHospitalSelectIndex);
				listView.setSelection(mHospitalSelectIndex);
				getData();
			} else if (requestCode == 2) {
				mSelectIndex = data.getIntExtra("index", 0);
				mCityName = data.getStringExtra("cityname");
				mCitySelectId = data.getLongExtra("cityid", 0);

				txtTypeCity.setText(mCityName);
				mDatas.clear();
				mHospitalAdapter.setDatas(mDatas, mHospitalSelectIndex);
				listView.setSelection(mHospitalSelectIndex);
				getData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each filter tap drops the preselected hospital (id null, index -1), so the next fetch
		// highlights nothing. City needs a province above 0 and grade needs a city above 0, so
		// filters are chosen from the top down.
		switch (v.getId()) {
		case R.id.lin_left:// 左上角回退
			finish();
			break;
		case R.id.lin_unit_type_province:
			mHospitalId = null;
			mHospitalSelectIndex =-1;
			Intent intent = new Intent(this,CityActivity.class);
			intent.putExtra("activity", "province");
			intent.putExtra("selectid", mProvinceSelectId);
			intent.putExtra("index", mSelectProvinceIndex);
			startActivityForResult(intent, 1);	
			break;
		case R.id.lin_unit_type_city:
			if (mProvinceSelectId <= 0) {
				showToast(this, "请先选择省份");
				return;
			}
			mHospitalId = null;
			mHospitalSelectIndex =-1;
			Intent intent1 = new Intent(this,CityActivity.class);
			intent1.putExtra("activity", "city");
			intent1.putExtra("provinceid", mProvinceSelectId);
			intent1.putExtra("provincename", mProvinceName);
			intent1.putExtra("selectid", mCitySelectId);
			intent1.putExtra("index", mSelectIndex);
			startActivityForResult(intent1, 2);			
			break;
		case R.id.lin_unit_type_grade:
			if (mCitySelectId <= 0) {
				showToast(this, "请先选择城市");
				return;
			}
			mHospitalId = null;
			mHospitalSelectIndex =-1;
			bottomZhiChengMenu = new BottomZhiChengMenu(mGradeSelectId,mGradeMap, this,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.item_testnummenu_ok:
								// The tag holds the chosen grade key as text. E.g. "4" becomes
								// mGradeSelectId 4 and the label "二甲", then the list is cleared
								// and fetched again with that grade.
								String gradeKey = v.getTag().toString();
								if(gradeKey ==null || gradeKey.length()<=0){
									return;
								}
								
								mGradeSelectId = Long.parseLong(gradeKey);
								txtTypeGrade.setText(mGradeMap.get(mGradeSelectId));
								
								mDatas.clear();
								mHospitalAdapter.setDatas(mDatas, mSelectIndex);
								listView.setSelection(mSelectIndex);
								getData();
								break;
							}
						}
					});
			bottomZhiChengMenu.show();
			break;
		}
	}

}
