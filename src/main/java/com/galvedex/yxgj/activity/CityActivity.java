/*
 * Lets the user pick a region from a list and returns it to the caller as result code 1 with the
 * extras index, cityid and cityname. The "activity" extra picks the mode: with "infofragment" it
 * loads grouped regions from getData and shows an extra row that returns an empty choice, and
 * otherwise it loads the regions of one province through getCityData. Both loaders give each
 * region a one-letter header from the pinyin of its first character, fill the shared static
 * mRegionDatas and hand it to the adapter. A row click maps its position straight back into
 * mRegionDatas.
 */
package com.galvedex.yxgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.util.HanziToPinyin;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.adapter.RegionAdapter;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.activity.entity.Region;
import com.galvedex.yxgj.activity.entity.Sidebar;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CityActivity extends BaseActivity implements View.OnClickListener{
    protected static final String TAG = "CityActivity";
    private LinearLayout linRight,linLeft,linAll;
    private ImageView imgRight,imgLeft;
    private TextView txtLeft,txtRight,txtCancel,txtTitle;
    private RegionAdapter regionAdapter;
    /**
     * Public and static, so the list is shared by all instances; row positions from the ListView
     * index into it, so it must stay in the same order the adapter was given.
     */
    public static List<Region> mRegionDatas;
    private ListView listView;
    private Intent mIntent;
    private int mSelectIndex;
    private String mFromeActivity;
    private Long mSelectId,mProvince=0l;
    private Sidebar sidebar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        init();
        // init must run first, because it reads the "activity" extra that picks the loader.
        if("infofragment".equals(mFromeActivity)){
            linAll.setVisibility(View.VISIBLE);
            getData();
        }else{

            linAll.setVisibility(View.GONE);
            getCityData();
        }
    }

    private void init(){

        linRight = (LinearLayout) findViewById(R.id.lin_right);
        linLeft = (LinearLayout) findViewById(R.id.lin_left);
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        txtLeft = (TextView) findViewById(R.id.txt_left);
        txtRight= (TextView) findViewById(R.id.txt_right);
        txtTitle= (TextView) findViewById(R.id.txt_title);
        linAll= (LinearLayout) findViewById(R.id.lin_city_all);

        mIntent=getIntent();
        mSelectId=mIntent.getLongExtra("selectid",0);
        mSelectIndex=mIntent.getIntExtra("index",0);
        // Province id sent as the third query value in getCityData.
        mProvince=mIntent.getLongExtra("provinceid",0);
        String provinceName=mIntent.getStringExtra("provincename");
        mFromeActivity=mIntent.getStringExtra("activity");
        mRegionDatas = new ArrayList<Region>();
        regionAdapter = new RegionAdapter(CityActivity.this,"");
        listView = (ListView) findViewById(R.id.listview_region_list);
        listView.setAdapter(regionAdapter);

        txtLeft.setText("\u8fd4\u56de");
        imgLeft.setImageResource(R.drawable.left_white);
        imgLeft.setVisibility(View.VISIBLE);

        sidebar = (Sidebar) findViewById(R.id.sidebar);
        // mSelectIndex is also passed to the adapter and used to scroll the list after loading.
        sidebar.setListView(listView,mSelectIndex,"city");

        // A title from the Intent is used only when neither known source value matches.
        if("infofragment".equals(mFromeActivity)) {
            txtTitle.setText("\u9009\u62e9\u57ce\u5e02");
        }else if("province".equals(mFromeActivity)) {
            txtTitle.setText("\u9009\u62e9\u7701\u4efd");
        }else{
            txtTitle.setText(provinceName);
        }
        txtLeft.setVisibility(View.VISIBLE);
        linLeft.setOnClickListener(this);
        linAll.setOnClickListener(this);

        //触发listview点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
                Bundle b = new Bundle();
                b.putInt("index",position);
                // Uses position directly, so the adapter's rows must line up one to one with
                // mRegionDatas, header rows included in infofragment mode.
                b.putLong("cityid",mRegionDatas.get(position).getId());
                b.putString("cityname",mRegionDatas.get(position).getName());
                mIntent.putExtras(b);
                // Reuses the launching Intent as the result, so the extras it came with are sent
                // back alongside the new ones.
                setResult(1, mIntent);
                finish();
            }
        });
    }

    /**
     * 加载市列表
     * */
    void getData() {
        startProgressDialog();
        RestClientNew.getApi().getRegionList().enqueue(new Callback<List<List<Region>>>() {
            @Override
            public void onResponse(Call<List<List<Region>>> call, Response<List<List<Region>>> response) {
                stopProgressDialog();
                if (response.body() != null) {
                    List<List<Region>> regionGroups=response.body();
                    try{
                        // A new list replaces the one from init; the adapter gets it only after
                        // the loop has finished.
                        mRegionDatas = new ArrayList<Region>();

                        for (List<Region> regions:regionGroups){
                            // Each inner list gets exactly one header row, placed before its first
                            // region and labelled with that region's header, so the server's
                            // groups are expected to share a first letter.
                            boolean isHead=false;
                            for(Region region:regions){
                                String name = region.getName();
                                // Assumes a non-empty name: an empty one throws here, the catch
                                // below logs it, and the adapter keeps its earlier data.
                                if(Character.isDigit(name.charAt(0))){
                                    region.setHeader("#");
                                }else{
                                    // Takes the first letter of the first token's pinyin target in
                                    // upper case; for example a target of "bei" gives "B".
                                    String header = HanziToPinyin.getInstance().get(name.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase();
                                    region.setHeader(header);
                                    char c = region.getHeader().toLowerCase().charAt(0);
                                    // Any letter outside a to z, such as a non-Latin character
                                    // returned unchanged by the converter, falls back to "#".
                                    if (c < 'a' || c > 'z') {
                                        region.setHeader("#");
                                    }
                                }
                                if(!isHead){
                                    Region head=new Region();
                                    head.setHeader(region.getHeader());
                                    head.setName(region.getHeader());
                                    mRegionDatas.add(head);
                                    isHead=true;
                                }
                                mRegionDatas.add(region);

                            }
                        }
                        regionAdapter.setDatas(mRegionDatas, mSelectIndex);
                        listView.setSelection(mSelectIndex);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    return;
                } else {
                    // A 400 carries a readable error body, which handleError turns into a toast;
                    // any other code goes through logoutMessage with an empty body.
                    if (response.code() == 400) {
                        String errBody = "";
                        try {
                            errBody = response.errorBody().string();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        RestResult restResult = RestClientNew.handleError(response.code(), errBody);
                        showToast(getApplicationContext(), restResult.getMessage());
                    } else {
                        RestResult restResult = RestClientNew.handleError(response.code(), "");
                        logoutMessage(CityActivity.this, restResult.getMessage(), number_1);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<List<Region>>> call, Throwable t) {
                // On a network failure only the dialog is dismissed, and the list keeps whatever
                // it showed before.
                stopProgressDialog();
            }
        });
    }


    /**
     * 加载市列表
     * */
    void getCityData() {
        startProgressDialog();
        // Appends to the list created in init, with no new list made here.
        RestClientNew.getApi().getRegionList(0l,3000l,mProvince).enqueue(new Callback<EntityList<Region>>() {
            @Override
            public void onResponse(Call<EntityList<Region>> call, Response<EntityList<Region>> response) {
                stopProgressDialog();
                if (response.body() != null) {
                    mRegionDatas.addAll(response.body().getList());
                    // Headers must be set before sorting, since the comparator reads them.
                    diyHeadAndName();
                    Collections.sort(mRegionDatas, new Comparator<Region>(){
                        /**
                         * 排序(升序)
                         * */
                        @Override
                        public int compare(Region o1, Region o2) {
                            // Compares header strings only; Collections.sort is stable, so regions
                            // with the same letter keep their server order, and "#" (0x23) sorts
                            // ahead of "A" (0x41).
                            return o1.getHeader().compareTo(o2.getHeader());
                        }
                    });
                    regionAdapter.setDatas(mRegionDatas, mSelectIndex);
                    listView.setSelection(mSelectIndex);
                    return;
                } else {
                    if (response.code() == 400) {
                        String errBody = "";
                        try {
                            errBody = response.errorBody().string();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        RestResult restResult = RestClientNew.handleError(response.code(), errBody);
                        showToast(getApplicationContext(), restResult.getMessage());
                    } else {
                        RestResult restResult = RestClientNew.handleError(response.code(), "");
                        logoutMessage(CityActivity.this, restResult.getMessage(), number_1);
                    }
                }
            }

            @Override
            public void onFailure(Call<EntityList<Region>> call, Throwable t) {
                stopProgressDialog();
            }
        });
    }
    /**
     * Applies the same rule getData uses to every region in place, without adding header rows;
     * here there is no catch, so an empty name throws out of onResponse.
     */
    private void diyHeadAndName(){
        for (int i = 0; i < mRegionDatas.size(); i++) {
            String name = mRegionDatas.get(i).getName();

            if(Character.isDigit(name.charAt(0))){
                mRegionDatas.get(i).setHeader("#");
            }else{
                String header = HanziToPinyin.getInstance().get(name.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase();
                mRegionDatas.get(i).setHeader(header);
                char c = mRegionDatas.get(i).getHeader().toLowerCase().charAt(0);
                if (c < 'a' || c > 'z') {
                    mRegionDatas.get(i).setHeader("#");
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.lin_left:
                finish();
                break;

            // The empty choice is returned as index 0, cityid 0 and an empty name.
            case R.id.lin_city_all:
                Bundle c = new Bundle();
                c.putInt("index",0);
                c.putLong("cityid",0l);
                c.putString("cityname","");
                mIntent.putExtras(c);
                setResult(1, mIntent);
                finish();
                break;
        }
    }


}
