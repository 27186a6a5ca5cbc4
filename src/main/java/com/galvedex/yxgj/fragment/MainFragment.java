/*
 * Builds the home screen: a banner carousel, a strip that opens one fixed course, and two sections
 * of hot and newest courses laid out two cards per row. onCreateView inflates the layout, binds
 * views through init, starts three independent network requests through getData, then sizes the
 * banner and strip from the screen width. Each request's callback fills its own list and builds
 * views from it. The course callbacks turn pairs of courses into rows via viewHotCourse. Taps on
 * cards and the strip open course details, while the search and 'more' entries either start the
 * search screen or swap in a course list through fragment state held statically on IndexActivity.
 */
package com.galvedex.yxgj.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.YxgjApp;
import com.galvedex.yxgj.activity.CourseInfoActivity;
import com.galvedex.yxgj.activity.IndexActivity;
import com.galvedex.yxgj.activity.SearchActivity;
import com.galvedex.yxgj.activity.entity.BannerYXGJ;
import com.galvedex.yxgj.activity.entity.Course;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.utils.FileCache;
import com.galvedex.yxgj.wheel.GlideImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener, and onClick tells sources apart by view id, so only the views
 * registered in init reach it.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MainFragment";
    View mainview;
    private LinearLayout mLinHotCourse, mLinNewCourse, mLinMore, mLinSearch, mLinBanner, mLinAdv;
    private TextView txtMoreHot, txtMoreNew;
    private ImageView mainAdv;
    /**
     * Screen width in pixels, read in onCreateView. The banner, strip and course image heights are
     * all derived from it, so it must be set before any course response is turned into rows.
     */
    private int mWindowWidth;
    private Context mContext;
    /**
     * Filled by the hot list response. onCreateView replaces it with a fresh empty list, and each
     * response appends to it.
     */
    private List<Course> mHotDatas;
    private List<Course> mNewDatas;
    YxgjApp myApp;
    private List<BannerYXGJ> mBannerDatas;
    private Banner mBanner;
    /**
     * Titles and full image addresses for the carousel, kept in the same order as mBannerDatas so
     * the nth title captions the nth image.
     */
    List<String> mTitles = new ArrayList<>();
    List<String> mImages = new ArrayList<>();

    /**
     * Fetches the application singleton up front so every request method can check network state
     * through it.
     */
    public MainFragment() {
        myApp = YxgjApp.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflated with a null root, so the root element's layout_ attributes are not applied
            // here; the fragment machinery attaches the returned view itself.
            mainview = inflater.inflate(R.layout.fragment_main, null);
            mContext = getActivity();
            init(mainview);
            //初始化数据
            getData();
            // These lists, like mWindowWidth below, are created after getData has started the
            // requests. This holds only because Retrofit on Android delivers enqueued callbacks
            // later on the main thread, after this method returns; any callback that ran before
            // this point would find them null.
            mHotDatas = new ArrayList<>();
            mNewDatas = new ArrayList<>();
            mBannerDatas = new ArrayList<>();

            mWindowWidth = this.getResources().getDisplayMetrics().widthPixels;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLinBanner.getLayoutParams();
            // The banner height is a third of the width plus 50 px, so a 1080 px wide screen gives
            // 360 + 50 = 410 px. The cast assumes the strip's parent is a LinearLayout; otherwise
            // the exception lands in the catch below.
            layoutParams.height = mWindowWidth / 3 + 50;
            mLinBanner.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mLinAdv.getLayoutParams();
            // The strip height is a fifth of the width plus 50 px, so a 1080 px wide screen gives
            // 216 + 50 = 266 px.
            layoutParams2.height = mWindowWidth / 5 + 50;
            mLinAdv.setLayoutParams(layoutParams2);

            mLinAdv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, CourseInfoActivity.class);
                    // Opens details for one fixed course id, cast so it is stored as a long extra
                    // rather than an int.
                    i.putExtra("courseid", (long) 428);
                    mContext.startActivity(i);
                }
            });
        } catch (Exception e) {
            // Any setup failure is only printed and the view is still returned. It is null if
            // inflation itself failed, or partly wired if a later step failed.
            e.printStackTrace();
        }
        return mainview;
    }

    /**
     * Binds the layout's views into fields and registers this fragment as click listener for the
     * search bar and the three 'more' entries; must run before anything reads those fields.
     */
    private void init(View view) {
        mLinSearch = view.findViewById(R.id.lin_search);
        mLinBanner = view.findViewById(R.id.lin_fragment_main_banner);
        mBanner = view.findViewById(R.id.main_banner);
        mLinAdv = view.findViewById(R.id.lin_fragment_main_adv);
        mainAdv = view.findViewById(R.id.main_adv);
        mLinHotCourse = view.findViewById(R.id.main_hotcourse_lin);
        mLinNewCourse = view.findViewById(R.id.main_newcourse_lin);
        mLinMore = view.findViewById(R.id.lin_fragment_main_morecourse);
        txtMoreHot = view.findViewById(R.id.txt_fragment_main_hotmore);
        txtMoreNew = view.findViewById(R.id.txt_fragment_main_newmore);

        mLinSearch.setOnClickListener(this);
        mLinMore.setOnClickListener(this);
        txtMoreHot.setOnClickListener(this);
        txtMoreNew.setOnClickListener(this);
    }

    /**
     * Starts the three requests one after another. Each runs independently, so responses can
     * arrive in any order and none depends on another.
     */
    private void getData() {
        //轮播图区
        BannerData();
        //热门课程
        HotCourseData();
        //最新课程
        NewCourseData();
    }

    /**
     * Requests carousel entries only when the app reports a network connection; with none, nothing
     * is requested and the banner is never configured.
     */
    private void BannerData() {
        if (myApp.initNetState()) {
            Call<EntityList<BannerYXGJ>> call = RestClientNew.getApi().getBannerList(0, 3, 0, "9");
            call.enqueue(new Callback<EntityList<BannerYXGJ>>() {
                @Override
                public void onResponse(Call<EntityList<BannerYXGJ>> call, Response<EntityList<BannerYXGJ>> response) {
                    if (response.body() != null) {
                        // New entries are appended and then the whole of mBannerDatas is walked,
                        // so every entry held at that point gets a title and address appended.
                        mBannerDatas.addAll(response.body().getList());
                        for (BannerYXGJ banner : mBannerDatas) {
                            mTitles.add(banner.getTitle());
                            // The image path from the response is joined to FileCache.apiUrl to
                            // form the address the image loader fetches.
                            mImages.add(FileCache.apiUrl + banner.getImgUrl());
                        }
                        viewBanner();
                    } else {
                        // A 400 reply's error body text is read and handed to handleError, and any
                        // other code is passed with an empty message. If reading the body throws,
                        // the empty message is still passed on.
                        if (response.code() == 400) {
                            String strerror = "";
                            try {
                                strerror = response.errorBody().string();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestClientNew.handleError(response.code(), strerror);
                        } else {
                            RestClientNew.handleError(response.code(), "");
                        }

                    }
                }

                @Override
                public void onFailure(Call<EntityList<BannerYXGJ>> call, Throwable t) {
                    // Network or parse failures are only logged, and the carousel is left empty.
                    Log.e(TAG, "onFailure: ", null);
                }
            });
        }
    }

    /**
     * Configures the carousel from mImages and mTitles and starts it, so it runs only after the
     * banner response has filled both lists; start must follow every setting.
     */
    void viewBanner() {
        try {
            //设置banner样式
            mBanner.setBannerStyle(1);
            //设置图片加载器
            mBanner.setImageLoader(new GlideImageLoader());
            //设置图片网址或地址的集合
            mBanner.setImages(mImages);
            //设置轮播的动画效果（详见动画Transformer）
            mBanner.setBannerAnimation(Transformer.DepthPage);
            //设置轮播图的标题集合
            mBanner.setBannerTitles(mTitles);
            //设置是否为自动轮播
            mBanner.isAutoPlay(true);
            //设置轮播的时间间隔
            mBanner.setDelayTime(5000);
            //设置指示器位置
            mBanner.setIndicatorGravity(6);
            //banner设置方法全部调用完毕时最后调用
            mBanner.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the hot course list with the arguments 0 and 6 and lays the result out two cards
     * per row in mLinHotCourse.
     */
    void HotCourseData() {
        if (myApp.initNetState()) {
            Call<EntityList<Course>> call = RestClientNew.getApi().getHotCourseList(0, 6);
            call.enqueue(new Callback<EntityList<Course>>() {
                @Override
                public void onResponse(Call<EntityList<Course>> call, Response<EntityList<Course>> response) {
                    // A home screen left before the answer has no activity to build rows with.
                    if (getActivity() == null) return;
                    if (response.body() != null) {
                        mHotDatas.addAll(response.body().getList());
                        // Courses are paired by index, with 2i and 2i+1 sharing a row. With 6
                        // courses the loop runs for i = 0..2, giving rows (0,1), (2,3), (4,5).
                        // With 5 it runs for i = 0..1, giving rows (0,1), (2,3); then n1 = 5 / 2 =
                        // 2, so index 4 gets a row alone. With 0 courses no row is added.
                        if (mHotDatas.size() >= 2) {
                            //课程数取的偶数：
                            if (mHotDatas.size() % 2 == 0) {
                                for (int i = 0; i < mHotDatas.size() / 2; i++) {
                                    mLinHotCourse.addView(viewHotCourse(mHotDatas.get(i + i), mHotDatas.get(i + i + 1)));
                                }
                            } else {//课程数取的奇数：
                                for (int i = 0; i < mHotDatas.size() / 2; i++) {
                                    mLinHotCourse.addView(viewHotCourse(mHotDatas.get(i + i), mHotDatas.get(i + i + 1)));
                                }
                                int n1;
                                //最后剩下的一项单独显示
                                n1 = mHotDatas.size() / 2;
                                mLinHotCourse.addView(viewHotCourse(mHotDatas.get(n1 + n1), null));
                            }
                        } else if (mHotDatas.size() == 1) {
                            // A single course gets one row with the second card hidden.
                            mLinHotCourse.addView(viewHotCourse(mHotDatas.get(0), null));

                        }
                    } else {
                        if (response.code() == 400) {
                            String strerror = "";
                            try {
                                strerror = response.errorBody().string();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestClientNew.handleError(response.code(), strerror);
                        } else {
                            RestClientNew.handleError(response.code(), "");
                        }

                    }
                }

                @Override
                public void onFailure(Call<EntityList<Course>> call, Throwable t) {
                    // Failures are only logged, so the hot section stays empty.
                    Log.e(TAG, "onFailure: ", null);
                }
            });
        }
    }

    /**
     * Same pairing as HotCourseData but for the newest course list, placed in mLinNewCourse and
     * built with the same row layout.
     */
    void NewCourseData() {
        if (myApp.initNetState()) {
            Call<EntityList<Course>> call = RestClientNew.getApi().getNewCourseList(0, 6);
            call.enqueue(new Callback<EntityList<Course>>() {
                @Override
                public void onResponse(Call<EntityList<Course>> call, Response<EntityList<Course>> response) {
                    // A home screen left before the answer has no activity to build rows with.
                    if (getActivity() == null) return;
                    if (response.body() != null) {
                        mNewDatas.addAll(response.body().getList());
                        if (mNewDatas.size() >= 2) {
                            //课程数取的偶数：
                            if (mNewDatas.size() % 2 == 0) {
                                for (int i = 0; i < mNewDatas.size() / 2; i++) {
                                    mLinNewCourse.addView(viewHotCourse(mNewDatas.get(i + i), mNewDatas.get(i + i + 1)));
                                }
                            } else {//课程数取的奇数：
                                for (int i = 0; i < mNewDatas.size() / 2; i++) {
                                    mLinNewCourse.addView(viewHotCourse(mNewDatas.get(i + i), mNewDatas.get(i + i + 1)));
                                }
                                int n1;
                                //最后剩下的一项单独显示
                                n1 = mNewDatas.size() / 2;
                                // For an odd count n1 + n1 is the last index; for example, 3
                                // courses give n1 = 1 and index 2 alone.
                                mLinNewCourse.addView(viewHotCourse(mNewDatas.get(n1 + n1), null));
                            }
                        } else if (mNewDatas.size() == 1) {
                            mLinNewCourse.addView(viewHotCourse(mNewDatas.get(0), null));

                        }
                    } else {
                        if (response.code() == 400) {
                            String strerror = "";
                            try {
                                strerror = response.errorBody().string();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestClientNew.handleError(response.code(), strerror);
                        } else {
                            RestClientNew.handleError(response.code(), "");
                        }

                    }
                }

                @Override
                public void onFailure(Call<EntityList<Course>> call, Throwable t) {
                    Log.e(TAG, "onFailure: ", null);
                }
            });
        }
    }

    /**
     * Inflates one row of two course cards. c1 must be non-null since it is read directly, while a
     * null c2 leaves the second card invisible. It inflates through getActivity() and opens
     * details through mContext, so it must run only while the fragment is attached, which the
     * callbacks' getActivity() check ensures.
     */
    View viewHotCourse(final Course c1, final Course c2) {
        View v = View.inflate(getActivity(), R.layout.item_list_hotcourse, null);
        LinearLayout lin1Item = v.findViewById(R.id.main_hotcourse_lin1_item);
        TextView txtTitle1 = v.findViewById(R.id.txt_title_hotcourse_item1);
        ImageView imgHead1 = v.findViewById(R.id.img_heard_hotcourse_item1);
        TextView txtPrice1 = v.findViewById(R.id.txt_price_hotcourse_item1);
        TextView txtGrade1 = v.findViewById(R.id.txt_grade_hotcourse_item1);

        LinearLayout lin2Item = v.findViewById(R.id.main_hotcourse_lin2_item);
        TextView txtTitle2 = v.findViewById(R.id.txt_title_hotcourse_item2);
        ImageView imgHead2 = v.findViewById(R.id.img_heard_hotcourse_item2);
        TextView txtPrice2 = v.findViewById(R.id.txt_price_hotcourse_item2);
        TextView txtGrade2 = v.findViewById(R.id.txt_grade_hotcourse_item2);

        txtTitle1.setText(c1.getTitle());
        // Any price above zero, 0.5 as well, is shown as paid.
        if (c1.getPrice().signum() > 0) {
            txtPrice1.setText("¥ " + c1.getPrice());
            // A paid course with a positive member grade id is labelled free for that grade, for
            // example grade "gold" becomes "GOLD免费"; a missing grade name leaves just "免费", and a
            // missing or non-positive id leaves the label empty.
            if (c1.getMemberGradeId() != null && c1.getMemberGradeId() > 0) {
                txtGrade1.setText(
                        (c1.getMemberGrade() != null ? c1.getMemberGrade().toUpperCase() : "") + "免费"
                );
            } else {
                txtGrade1.setText("");
            }
        } else {
            // For a zero or negative price the price text is set but hidden, and the grade label
            // always shows "免费", preceded by the upper-cased grade name when there is one.
            txtPrice1.setText("¥ 0");
            txtPrice1.setVisibility(View.GONE);
            txtGrade1.setText(
                    (c1.getMemberGrade() != null ? c1.getMemberGrade().toUpperCase() : "") + "免费"
            );
        }

        lin1Item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, CourseInfoActivity.class);
                // The click handler captures this row's course and opens its details by id.
                i.putExtra("courseid", c1.getId());
                mContext.startActivity(i);
            }
        });

        // Without an image path the card shows the default drawable as background; with one,
        // Picasso loads apiUrl plus the path into the image.
        if (c1.getImageSmallUrl() != null) {
            Picasso.with(mContext).load(FileCache.apiUrl + c1.getImageSmallUrl().toString()).into(imgHead1);
        } else {
            imgHead1.setBackgroundResource(R.drawable.default_yxgj);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgHead1.getLayoutParams();
        // The image height is width × 95 / 168 / 2 in integer steps, multiplying first to keep
        // precision; a 1080 px wide screen gives 102600 / 168 = 610, then 305 px.
        layoutParams.height = mWindowWidth * 95 / 168 / 2;
        imgHead1.setLayoutParams(layoutParams);

        if (c2 != null) {
            lin2Item.setVisibility(View.VISIBLE);
            txtTitle2.setText(c2.getTitle());
            if (c2.getPrice().signum() > 0) {
                txtPrice2.setText("¥ " + c2.getPrice());
                if (c2.getMemberGradeId() != null && c2.getMemberGradeId() > 0) {
                    txtGrade2.setText(
                            (c2.getMemberGrade() != null ? c2.getMemberGrade().toUpperCase() : "") + "免费"
                    );
                } else {
                    txtGrade2.setText("");
                }
            } else {
                txtPrice2.setText("¥ 0");
                txtPrice2.setVisibility(View.GONE);
                txtGrade2.setText(
                        (c2.getMemberGrade() != null ? c2.getMemberGrade().toUpperCase() : "") + "免费"
                );
            }

            if (c2.getImageSmallUrl() != null) {
                Picasso.with(mContext).load(FileCache.apiUrl + c2.getImageSmallUrl().toString()).into(imgHead2);
            } else {
                imgHead2.setBackgroundResource(R.drawable.default_yxgj);
            }

            lin2Item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, CourseInfoActivity.class);
                    i.putExtra("courseid", c2.getId());
                    mContext.startActivity(i);
                }
            });
        } else {
            // INVISIBLE, unlike GONE, keeps the second card's space in the row.
            lin2Item.setVisibility(View.INVISIBLE);
        }

        // The second image is sized even when its card is hidden, so both halves of every row
        // carry the same image height.
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) imgHead2.getLayoutParams();
        layoutParams2.height = mWindowWidth * 95 / 168 / 2;
        imgHead2.setLayoutParams(layoutParams2);

        return v;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id among the four views registered in init.
        switch (view.getId()) {
            case R.id.lin_search:
                Intent i = new Intent(mContext, SearchActivity.class);
                // Search opens with viewtable set to true and an empty banktitle, the extras
                // SearchActivity is handed.
                i.putExtra("viewtable", true);
                i.putExtra("banktitle", "");
                startActivity(i);
                break;
            case R.id.lin_fragment_main_morecourse:
                // Switches to the course list through static fields on IndexActivity. A new
                // transaction is stored in IndexActivity.transaction and resetAll gets it first;
                // then a fresh CourseFragment is added into menu_fragment and shown, and the
                // course tab is marked selected. The commit comes last so all these steps apply
                // together. CourseFragment.isnew is not touched, so it keeps whatever the last
                // 'more' tap set.
                IndexActivity.transaction = IndexActivity.fManager.beginTransaction();
                IndexActivity.resetAll(IndexActivity.transaction);
                IndexActivity.courseFragment = new CourseFragment();
                IndexActivity.transaction.add(R.id.menu_fragment, IndexActivity.courseFragment);
                IndexActivity.transaction.show(IndexActivity.courseFragment);
                IndexActivity.imgTab2.setImageResource(R.drawable.main_course_selected);
                IndexActivity.txtIndexCourse.setTextColor(getColorFromSrc(R.color.main_tab));
                IndexActivity.transaction.commit();
                break;
            case R.id.txt_fragment_main_hotmore:
                IndexActivity.transaction = IndexActivity.fManager.beginTransaction();
                IndexActivity.resetAll(IndexActivity.transaction);
                IndexActivity.courseFragment = new CourseFragment();
                // isnew is static and set before commit, so the new CourseFragment sees false when
                // it starts; otherwise the steps match the plain 'more' entry.
                CourseFragment.isnew = false;
                IndexActivity.transaction.add(R.id.menu_fragment, IndexActivity.courseFragment);
                IndexActivity.transaction.show(IndexActivity.courseFragment);
                IndexActivity.imgTab2.setImageResource(R.drawable.main_course_selected);
                IndexActivity.txtIndexCourse.setTextColor(getColorFromSrc(R.color.main_tab));
                IndexActivity.transaction.commit();
                break;
            case R.id.txt_fragment_main_newmore:
                IndexActivity.transaction = IndexActivity.fManager.beginTransaction();
                IndexActivity.resetAll(IndexActivity.transaction);
                IndexActivity.courseFragment = new CourseFragment();
                // true selects the newest list; the remaining steps are the same as for the hot
                // entry.
                CourseFragment.isnew = true;
                IndexActivity.transaction.add(R.id.menu_fragment, IndexActivity.courseFragment);
                IndexActivity.transaction.show(IndexActivity.courseFragment);
                IndexActivity.imgTab2.setImageResource(R.drawable.main_course_selected);
                IndexActivity.txtIndexCourse.setTextColor(getColorFromSrc(R.color.main_tab));
                IndexActivity.transaction.commit();
                break;
        }
    }

    @Override
    public void onResume() {
        // Adds nothing to BaseFragment's behaviour. Course and banner data are not refreshed on
        // resume, only when the view is created.
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
