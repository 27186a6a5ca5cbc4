/*
 * Shows one course and lets the user study it. It loads the course details, the user's join and
 * study state, the favourite flag and the class list, each through an asynchronous Retrofit call,
 * and redraws the views in each callback. Tapping a class icon opens a text page, plays a video
 * inline with an on-screen seek bar, or shows an exam summary. While a video plays, a 100 ms
 * handler loop moves the seek bar and reports watched time to the server every minute. The
 * full-screen player is started for a result with the position and counters, and they are restored
 * when it returns. isopt decides whether classes can be opened; it is set only by the join query,
 * which runs after the course details arrive because it reads them.
 */
package com.galvedex.yxgj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Course;
import com.galvedex.yxgj.activity.entity.CourseClass;
import com.galvedex.yxgj.activity.entity.CourseClassRecord;
import com.galvedex.yxgj.activity.entity.CourseFile;
import com.galvedex.yxgj.activity.entity.EntityList;
import com.galvedex.yxgj.activity.entity.Examination;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.AsyncImageGetter;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.FileCache;
import com.galvedex.yxgj.wheel.BottomBuyMenu;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every clickable view in the layout is routed to this activity's onClick, and the seek bar's drag
 * events go to onProgressChanged.
 */
public class CourseInfoActivity extends BaseActivity implements OnClickListener, OnSeekBarChangeListener {
	/**
	 * 课程信息
	 */
	protected static final String TAG = "CourseInfoActivity";
	private ImageView imgLeft, imgHeard, imgCompetitionLeft, imgCourseCollect, imgVideoPlay, imgVideoSilen;
	private LinearLayout tabCourseInfo, tabCourseObject, linTagCourseInfo, linTagCourseObject, linCourseCollect, linCompetition, linVideoControl;
	private View viewCourseInfoLine, viewCourseObjectLine;
	private TextView txtCourseInfoLine, txtCourseObjectLine, txtCourseTitle, txtCoursePrice, txtCourseGrade, txtCourseContent, txtCourseCollect,
			txtCourseBuy, txtCourseMemberGrade, txtCompetition, txtCompetitionStart,txtVideoWindow;
	private RelativeLayout relatHeard,relateveVideo;
	/**
	 * Static, so it is shared by every instance of this screen; onCreate resets it to 0 so a new
	 * screen always opens on the details tab.
	 */
	private static int mTabNum;// 选择Tab页
	private Intent mIntent;
	private long mUserid;// 用户ID
	/**
	 * Read from the "courseid" intent extra in init, and -1 when the extra is missing; every
	 * course request sends it.
	 */
	private Long mCourseid;// 课程ID
	private Course mCourseDao;// 课程信息
	private List<CourseClass> mCourseClassDatas;// 课程列表信息
	/**
	 * Gate checked when a class icon is tapped. It becomes true only when the join response says
	 * the user has joined, or when a member with a high enough grade has already studied a paid
	 * course.
	 */
	private boolean isopt = false;// 有操作权限
	/**
	 * Parsed from the "join" field of the join response; the value 1 opens the course.
	 */
	private Long mCourseJoin;// 是否已加入课程
	private int mCourseStudy;// 是否已学习课程
	private BottomBuyMenu mBottomBuyMenu;
	/**
	 * 1 when the course is a favourite and 0 otherwise; the collect button reads it to choose
	 * between adding and removing the favourite.
	 */
	private int mFavor = 0;// 是否已收藏
	/**
	 * Maps each class icon to its course type. It is rebuilt on every list load, and a tap uses it
	 * to put every icon back to its disabled image before the tapped one is highlighted.
	 */
	Map<ImageView, Long> mViewMap;
	Examination mExamination;
	/**
	 * Static because the static setCourseClassRecordData reads it. It names the video class whose
	 * watch time is being reported.
	 */
	private static Long videoClassId;
	/**
	 * The file behind the current video class, passed to the full-screen player.
	 */
	private Long mCourseFileId;
	SurfaceView mSurfaceView;
	private AliyunVodPlayer mAliVodPlayer;
	private SeekBar seekBar;
	/**
	 * videoView is true while the video controls are shown, and videoPlay is true while playback
	 * should be counted; the update loop reads videoPlay.
	 */
	private boolean videoView=false;
	private boolean videoPlay=false;
	/**
	 * true means sound is on; the mute button flips it and the player's mute mode together.
	 */
	private boolean videoSilen=true;
	private boolean videoOpenAll=false;
	
	private long subtime=0,beginTime = 0 ,falgTime = 0,pauseTime = 0;
	/**
	 * times counts milliseconds within the current second in steps of 100, and second is the
	 * running count of played seconds starting at 1. Both are restored from the full-screen
	 * player's result.
	 */
	private int times = 0,second=1;
	/**
	 * Static values set just before a text class page is opened, next to the title and content
	 * intent extras.
	 */
	public static Long classId;
	public static String classContent,classTitle;
	/**
	 * Created with the activity on the main thread, so updateThread runs there and can touch the
	 * seek bar directly.
	 */
	Handler videoHandler = new Handler();
	/**
	 * Playback position returned by the full-screen player, used to seek and to set the seek bar.
	 */
	private int seekDuration;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courseinfo);
		mIntent = getIntent();
		// 初始化对象
		init();
		// init must run first because selectTab uses the views and the class list it creates. Tab
		// 0 loads the course details, and those in turn start the join query.
		mTabNum = 0;
		selectTab(mTabNum);
		// The player is created before initPlayer so the surface callback has a player to hand the
		// surface to.
		mAliVodPlayer = new AliyunVodPlayer(this);
		initPlayer();
		// The favourite state is fetched on its own, alongside the course details.
		getCourseCollectData();
	}
	
	/**
	 * Sends one watch record for videoClassId. It holds the counted seconds as duration and the
	 * seek bar value as position; the int-to-string-to-long parse only widens the numbers. A
	 * successful body is ignored. A 400 response passes its error text to handleError and other
	 * codes pass an empty message, and nothing is shown to the user. Failures and thrown
	 * exceptions are dropped, so a lost report is never retried.
	 */
	public static void setCourseClassRecordData(int second,int progress){
		try {
			
			CourseClassRecord courseClassRecord = new CourseClassRecord();
			courseClassRecord.setCourseClassId(videoClassId);
			courseClassRecord.setDuration(Long.parseLong(second+""));
			courseClassRecord.setPosition(Long.parseLong(progress+""));
			Call<CourseClassRecord> call = RestClientNew.getApi().setCourseClassRecord(courseClassRecord);
			call.enqueue(new Callback<CourseClassRecord>() {
				@Override
				public void onResponse(Call<CourseClassRecord> call, Response<CourseClassRecord> response) {
					if (response.body() != null) {
					}else{
						String message = "";
						if (response.code() == 400) {
							try {
								message = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestClientNew.handleError(response.code(), message);
						} else {
							RestResult result = RestClientNew.handleError(response.code(), "");
						}
					}
				}
				@Override
				public void onFailure(Call<CourseClassRecord> call, Throwable t) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek the player. The loop's own setProgress calls arrive with
		// fromUser false, so they do not seek back to where playback already is.
		if (fromUser) {
			if (mAliVodPlayer != null) {
				mAliVodPlayer.seekTo(progress);
				falgTime = SystemClock.elapsedRealtime();
				beginTime = falgTime - seekBar.getProgress();
			}
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Builds a play authorisation from the file's video id and play token at "SD" quality. It
	 * stops any current playback, then prepares the new video asynchronously. The prepared
	 * listener is registered before prepareAsync so it cannot miss the event. When it fires,
	 * playback starts, the seek bar range becomes the video duration, and the update loop is
	 * restarted.
	 */
	private void prepareAndStart(CourseFile data) {
		String vid = data.getVideoId();
		String playAuth = data.getVideoPlayAuth();
		AliyunPlayAuth.AliyunPlayAuthBuilder aliyunPlayAuthBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
		aliyunPlayAuthBuilder.setVid(vid);
		aliyunPlayAuthBuilder.setPlayAuth(playAuth);
		aliyunPlayAuthBuilder.setQuality("SD");
		AliyunPlayAuth aliyunPlayAuth = aliyunPlayAuthBuilder.build();
		mAliVodPlayer.stop();
		mAliVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
			@Override
			public void onPrepared() {
				videoPlay=true;
				videoView=false;
				mAliVodPlayer.start();
				seekBar.setMax((int) mAliVodPlayer.getDuration());
				// Removing pending runs before posting keeps a single loop alive; two loops would
				// count time twice as fast and report minutes early.
				videoHandler.removeCallbacks(updateThread);
				videoHandler.post(updateThread);
				seekBar.setEnabled(true);
			}
		});
		mAliVodPlayer.prepareAsync(aliyunPlayAuth);
		mAliVodPlayer.setOnChangeQualityListener(new IAliyunVodPlayer.OnChangeQualityListener() {
			@Override
			public void onChangeQualitySuccess(String respond) {
				System.out.println(respond);
			}

			@Override
			public void onChangeQualityFail(int code, String error) {
				System.out.println(code + "-" + error);
			}
		});
	}

	/**
	 * Reposts itself every 100 ms as long as the player exists, whether or not a video plays. It
	 * stops only when onDestroy or a new prepare removes it.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			if (mAliVodPlayer != null) {
				// Mirrors playback on the seek bar. The setProgress call reaches onProgressChanged
				// with fromUser false, so it does not seek.
				seekBar.setProgress((int)mAliVodPlayer.getCurrentPosition());
				videoHandler.postDelayed(updateThread, 100);
				//计时用时
				if(videoPlay){
					// Runs once per 100 ms tick while playing. times starts at 0, so it reaches
					// 1000 after ten ticks and is reset to 0; second therefore advances once per
					// second of playback.
					times= times+100;
					if(times==1000){
						System.out.println("time:>>>>"+(second++)+"、"+CommonUtils.getFromLong((new Date()).getTime(),"HH:mm:ss"));
						// Reports when the count lands on a multiple of 60. Example: the log shows
						// 59 and second becomes 60. A record with duration 60 and the current
						// position is sent, and the next report comes at 120, a minute later.
						if(second%60==0){
							setCourseClassRecordData(second,seekBar.getProgress());
						}
						times=0;
					}
				}
			}
		}
	};
	/**
	 * Ties the player's output to the surface's life. The screen stays on while the surface
	 * exists, the player is told about size changes, and the player's surface is cleared on
	 * destroy so it does not keep rendering into a released surface.
	 */
	private void initPlayer() {
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				surfaceHolder.setKeepScreenOn(true);
				if (mAliVodPlayer != null) {
					mAliVodPlayer.setSurface(surfaceHolder.getSurface());
				}

			}

			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
				if (mAliVodPlayer != null) {
					mAliVodPlayer.surfaceChanged();
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
				if (mAliVodPlayer != null) {
					mAliVodPlayer.setSurface(null);
				}

			}
		});
	}

	// 视频播放
	void addVoidListtener(CourseFile data) {
		// Adds another surface callback like the one in initPlayer, then prepares the given file
		// at "SD" quality and starts it once prepared. The other listeners only write to standard
		// output.
		try {
			mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

				@Override
				public void surfaceCreated(SurfaceHolder surfaceHolder) {
					surfaceHolder.setKeepScreenOn(true);
					if (mAliVodPlayer != null) {
						mAliVodPlayer.setSurface(surfaceHolder.getSurface());
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
					if (mAliVodPlayer != null) {
						mAliVodPlayer.surfaceChanged();
					}
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
					if (mAliVodPlayer != null) {
						mAliVodPlayer.setSurface(null);
					}
				}
			});

			String vid = data.getVideoId();
			String playAuth = data.getVideoPlayAuth();

			AliyunPlayAuth.AliyunPlayAuthBuilder aliyunPlayAuthBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
			aliyunPlayAuthBuilder.setVid(vid);
			aliyunPlayAuthBuilder.setPlayAuth(playAuth);
			aliyunPlayAuthBuilder.setQuality("SD");
			AliyunPlayAuth aliyunPlayAuth = aliyunPlayAuthBuilder.build();
			mAliVodPlayer.prepareAsync(aliyunPlayAuth);
			mAliVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {

				@Override
				public void onPrepared() {
					mAliVodPlayer.start();
				}
			});
			mAliVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {

				@Override
				public void onFirstFrameStart() {
					System.out.println("============");
				}
			});
			mAliVodPlayer.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {

				@Override
				public void onError(int arg0, int arg1, String arg2) {
					System.out.println("--------------" + arg2);
				}
			});
			mAliVodPlayer.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {

				@Override
				public void onCompletion() {
					System.out.println("*****************");
				}
			});
			mAliVodPlayer.setOnSeekCompleteListener(new IAliyunVodPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete() {
					System.out.println("++++++++++++++");
				}
			});
			mAliVodPlayer.setOnStoppedListner(new IAliyunVodPlayer.OnStoppedListener() {
				@Override
				public void onStopped() {
					System.out.println("11111111111111111111");
				}
			});
			mAliVodPlayer.setOnChangeQualityListener(new IAliyunVodPlayer.OnChangeQualityListener() {

				@Override
				public void onChangeQualitySuccess(String arg0) {
					System.out.println("222222222222222" + arg0);
				}

				@Override
				public void onChangeQualityFail(int arg0, String arg1) {
					System.out.println("333333333333" + arg1);

				}
			});
			mAliVodPlayer.setOnCircleStartListener(new IAliyunVodPlayer.OnCircleStartListener() {

				@Override
				public void onCircleStart() {
					System.out.println("00000000000000");

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 切换Tab页
	void selectTab(int mTabNum) {
		// Both tabs are first reset to black, plain text and a hidden underline; the switch then
		// highlights only the chosen one.
		viewCourseInfoLine.setVisibility(View.INVISIBLE);
		viewCourseObjectLine.setVisibility(View.INVISIBLE);
		txtCourseInfoLine.setTextColor(getColorFromSrc(R.color.black));
		txtCourseObjectLine.setTextColor(getColorFromSrc(R.color.black));
		TextPaint paint1 = txtCourseInfoLine.getPaint();
		paint1.setFakeBoldText(false);
		TextPaint paint2 = txtCourseObjectLine.getPaint();
		paint2.setFakeBoldText(false);
		switch (mTabNum) {
		case 0:
			viewCourseInfoLine.setVisibility(View.VISIBLE);
			linTagCourseInfo.setVisibility(View.VISIBLE);
			linTagCourseObject.setVisibility(View.GONE);
			txtCourseInfoLine.setTextColor(getColorFromSrc(R.color.main_tab));
			paint1.setFakeBoldText(true);
			// Data is requested only when the network check passes; otherwise a toast is shown and
			// the tab stays empty.
			if (myApp.initNetState()) {
				getCourseInfoData();
			} else {
				showToast(this, getStringFromSrc(R.string.net_is_not_visiable));
			}
			break;
		case 1:
			viewCourseObjectLine.setVisibility(View.VISIBLE);
			linTagCourseInfo.setVisibility(View.GONE);
			linTagCourseObject.setVisibility(View.VISIBLE);
			// The list and its rows are cleared before reloading, so tapping the tab again does
			// not duplicate rows and numbering restarts at 1.
			mCourseClassDatas.clear();
			linTagCourseObject.removeAllViews();
			txtCourseObjectLine.setTextColor(getColorFromSrc(R.color.main_tab));
			paint2.setFakeBoldText(true);
			if (myApp.initNetState()) {
				getCourseClassData();
			} else {
				showToast(this, getStringFromSrc(R.string.net_is_not_visiable));
			}
			break;
		}
	}

	void getCourseInfoData() {
		// The progress dialog is closed in onResponse and in onFailure, so it does not stay up
		// after either outcome.
		startProgressDialog();
		Call<Course> call = RestClientNew.getApi().getCourseInfo(mCourseid);
		call.enqueue(new Callback<Course>() {
			@Override
			public void onResponse(Call<Course> call, Response<Course> response) {
				stopProgressDialog();
				if (response.body() != null) {
					mCourseDao = response.body();
					// The default image is set first, so it stays when the course has no small
					// image URL and shows while Picasso loads.
					imgHeard.setImageResource(R.drawable.default_yxgj);
					if (mCourseDao.getImageSmallUrl() != null && mCourseDao.getImageSmallUrl().length() > 0) {
						Picasso.with(CourseInfoActivity.this).load(FileCache.apiUrl + mCourseDao.getImageSmallUrl()).into(imgHeard);
					}
					txtCourseTitle.setText(mCourseDao.getTitle());
					// Any price above zero, 0.5 as well, is shown as paid.
					if (mCourseDao.getPrice() != null && mCourseDao.getPrice().signum() > 0) {
						txtCoursePrice.setText("¥ " + mCourseDao.getPrice());
						// For a paid course, a member grade id above 0 shows the grade name in
						// upper case followed by the "free" suffix; otherwise the grade line is
						// cleared.
						if (mCourseDao.getMemberGradeId() != null && mCourseDao.getMemberGradeId() > 0) {
							txtCourseGrade.setText((mCourseDao.getMemberGrade() != null ? mCourseDao.getMemberGrade().toUpperCase() : "") + "免费");
						} else {
							txtCourseGrade.setText("");
						}
					} else {
						// A free course hides its price and always shows the grade suffix, with an
						// empty grade name when none is set.
						txtCoursePrice.setText("¥ 0");
						txtCoursePrice.setVisibility(View.GONE);
						txtCourseGrade.setText((mCourseDao.getMemberGrade() != null ? mCourseDao.getMemberGrade().toUpperCase() : "") + "免费");
					}
					if (mCourseDao.getAbstracts()!=null) {
						txtCourseContent.setMovementMethod(ScrollingMovementMethod.getInstance());
						// The second call replaces the first. LinkMovementMethod extends
						// ScrollingMovementMethod, so the text still scrolls and its links also
						// respond to taps.
						txtCourseContent.setMovementMethod(LinkMovementMethod.getInstance());
						txtCourseContent.setText(Html.fromHtml(mCourseDao.getAbstracts(), imgGetter, null));
					}
					
					// The join query is started only here because it reads mCourseDao's price type
					// and member grade; starting it earlier could find no course loaded.
					getCourseJoinData();
				} else {
					String message = "";
					// A 400 response shows the server's error text in a toast. Any other code goes
					// to logoutMessage with the message from handleError.
					if (response.code() == 400) {
						try {
							message = response.errorBody().string();
						} catch (Exception e) {
							e.printStackTrace();
						}
						RestResult restResult = RestClientNew.handleError(response.code(), message);
						showToast(getApplicationContext(), restResult.getMessage());
					} else {
						RestResult result = RestClientNew.handleError(response.code(), "");
						logoutMessage(CourseInfoActivity.this, result.getMessage(), number_1);
					}
				}
			}

			@Override
			public void onFailure(Call<Course> call, Throwable t) {
				// A transport failure is taken to mean the course cannot be shown, so the screen
				// closes after the toast.
				showToast(CourseInfoActivity.this, "没有此课程");
				finish();
				stopProgressDialog();
			}
		});
	}

	void getCourseClassData() {
		startProgressDialog();
		// Passes 0 and 30 with the course id. The returned entries are added to the list that
		// selectTab just cleared.
		Call<EntityList<CourseClass>> call = RestClientNew.getApi().getCourseClassList(0l, 30l, mCourseid);
		call.enqueue(new Callback<EntityList<CourseClass>>() {
			@Override
			public void onResponse(Call<EntityList<CourseClass>> call, Response<EntityList<CourseClass>> response) {
				stopProgressDialog();
				if (response.body() != null) {
					mCourseClassDatas.addAll(response.body().getList());
					int number = 1;
					// A fresh map for each load, so icons of rows removed by selectTab are not
					// reset or kept on later taps.
					mViewMap = new HashMap<ImageView, Long>();
					for (CourseClass data : mCourseClassDatas) {
						linTagCourseObject.addView(viewCourseClass(number++, data));
					}
				} else {
					String message = "";
					if (response.code() == 400) {
						try {
							message = response.errorBody().string();
						} catch (Exception e) {
							e.printStackTrace();
						}
						RestResult restResult = RestClientNew.handleError(response.code(), message);
						showToast(getApplicationContext(), restResult.getMessage());
					} else {
						RestResult result = RestClientNew.handleError(response.code(), "");
						logoutMessage(CourseInfoActivity.this, result.getMessage(), number_1);
					}
				}
			}

			@Override
			public void onFailure(Call<EntityList<CourseClass>> call, Throwable t) {
				stopProgressDialog();
			}
		});
	}

	// 生成课时列表项
	View viewCourseClass(int number, CourseClass data) {
		// Builds one list row. The row is numbered, and its icon and time text are set by course
		// type: 0 is text, 1 is video and 2 is exam. The type is also stored as the icon's tag,
		// because displayView reads the type back from the tag.
		String str;
		final CourseClass courseClass = data;
		View view = LinearLayout.inflate(CourseInfoActivity.this, R.layout.item_list_courseclass, null);
		TextView txtCID = (TextView) view.findViewById(R.id.txt_id_courseclass_item);
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title_courseclass_item);
		TextView txtTime = (TextView) view.findViewById(R.id.txt_id_courstime_item);
		final ImageView imgType = (ImageView) view.findViewById(R.id.image_type_courseclass_item);
		txtCID.setText(number + ".");
		txtTitle.setText(data.getTitle());
		if (data.getCourseType() == 0l) {
			imgType.setImageResource(R.drawable.ic_img_and_txt_disable);
			imgType.setTag("0");
			txtTime.setText("");
		} else if (data.getCourseType() == 1l) {
			imgType.setImageResource(R.drawable.ic_video_disable);
			// Videos and exams show their time formatted by getDiffTimes from 0, or nothing when
			// the time is null.
			str = data.getTime() != null ? CommonUtils.getDiffTimes(0, data.getTime(), true) : "";
			txtTime.setText(str);
			imgType.setTag("1");
		} else if (data.getCourseType() == 2l) {
			imgType.setImageResource(R.drawable.ic_start_test_disable);
			str = data.getTime() != null ? CommonUtils.getDiffTimes(0, data.getTime(), true) : "";
			txtTime.setText(str);
			imgType.setTag("2");
		} else {
			// An unknown type gets an empty tag, which displayView skips, so tapping that icon
			// changes nothing.
			imgType.setTag("");
		}
		mViewMap.put(imgType, data.getCourseType());
		imgType.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With access, every icon goes back to its disabled image, and then only this one
				// is drawn selected and opened. The loop passes selected as false, so it runs no
				// class action.
				if (isopt) {
					for (ImageView view : mViewMap.keySet()) {
						displayView(view, false, courseClass);
					}
					displayView(imgType, true, courseClass);
				} else {
					// 判断是否加入课程
					if ("加入学习".equals(txtCourseBuy.getText().toString())) {
						showToast(CourseInfoActivity.this, "请先加入学习");
					} else if ("立即购买".equals(txtCourseBuy.getText())) {
						showToast(CourseInfoActivity.this, "请先购买课程");
					} else if ("开通会员".equals(txtCourseMemberGrade.getText().toString())) {
						showToast(CourseInfoActivity.this, "请先开通会员");
					} else if ("升级会员".equals(txtCourseMemberGrade.getText().toString())) {
						showToast(CourseInfoActivity.this, "请先升级会员");
					} else {
						showToast(CourseInfoActivity.this, "请先加入学习");
					}
				}
			}
		});
		return view;
	}

	/**
	 * 课程显示效果
	 * 
	 * @param view
	 * @param selected
	 * @param data
	 */
	void displayView(ImageView view, boolean selected, CourseClass data) {
		// Type 0 stops the video and opens the text page. Type 1 shows the video area with its
		// controls hidden and fetches the video file. Type 2 stops the video and loads the exam.
		// Setting videoPlay to false in types 0 and 2 stops the watch count while the loop keeps
		// running.
		if (view.getTag().toString().length() > 0) {
			Long courseType = Long.parseLong(view.getTag().toString());
			if (courseType == 0l) {
				view.setImageResource(selected ? R.drawable.ic_img_and_txt : R.drawable.ic_img_and_txt_disable);
				if (selected) {
					linCompetition.setVisibility(View.GONE);
					relateveVideo.setVisibility(View.GONE);
					mAliVodPlayer.stop();
					videoPlay=false;
					classTitle=data.getTitle();
					classContent=data.getImageText();
					classId=data.getId();
					Intent intent = new Intent(CourseInfoActivity.this,CourseClassInfoActivity.class);
					intent.putExtra("classtitle", data.getTitle());
					intent.putExtra("classcontent", data.getImageText());
					startActivity(intent);
				}
			} else if (courseType == 1l) {
				view.setImageResource(selected ? R.drawable.ic_video : R.drawable.ic_video_disable);
				// 显示内容
				if (selected) {
					linCompetition.setVisibility(View.GONE);
					relateveVideo.setVisibility(View.VISIBLE);
					linVideoControl.setVisibility(View.GONE);
					videoView=false;
					// The count is one class's watch time, so another class starts it afresh.
					if (!data.getId().equals(videoClassId)) {
						times=0;
						second=1;
					}
					videoClassId=data.getId();
					mCourseFileId=data.getCourseFileId();
					getClassVoidData(data.getCourseFileId());// 录像
				}
			} else if (courseType == 2l) {
				view.setImageResource(selected ? R.drawable.ic_start_test : R.drawable.ic_start_test_disable);
				if (selected) {
					linCompetition.setVisibility(View.GONE);
					relateveVideo.setVisibility(View.GONE);
					mAliVodPlayer.stop();
					videoPlay=false;
					getCourseClassById(data.getId());// 考试
				}
			}
		}
	}

	/**
	 * Runs on imgGetter's thread, so the description does not wait for its images.
	 * Absolute sources, or those naming the media host, are used as given; others are resolved
	 * against FileCache.apiUrl.
	 */
	Html.ImageGetter imgFetcher = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			try {
				Drawable drawable = null;
				URL url;
				if (source.contains("http://") || source.contains("https://") || source.contains("media-host.example")) {
					url = new URL(source);
				} else {
					url = new URL(FileCache.apiUrl + source);
				}
				// try-with-resources closes the stream even when decoding throws.
				try (InputStream stream = url.openStream()) {
					drawable = Drawable.createFromStream(stream, ""); // 获取网路图片
				}
				if (drawable == null) {
					return null;
				} else {
					// Without bounds the drawable has zero size and would not show; the intrinsic
					// size keeps the image at its own dimensions. Returning null on any failure
					// leaves the image's placeholder empty.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}
				return drawable;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	};
	/** Shows the description at once and its images as they arrive, laid out again with their size. */
	Html.ImageGetter imgGetter = new AsyncImageGetter(this, imgFetcher, new Runnable() {
		public void run() {
			txtCourseContent.setText(txtCourseContent.getText());
		}
	});

	/**
	 * 初始化控件
	 */
	private void init() {
		// Binds all views and click targets. It must run before any data callback or selectTab
		// touches a view.
		imgLeft = (ImageView) findViewById(R.id.image_courseinfo_left);
		tabCourseInfo = (LinearLayout) findViewById(R.id.lin_courseinfo);
		tabCourseObject = (LinearLayout) findViewById(R.id.lin_courseinfo_object);
		viewCourseInfoLine = findViewById(R.id.viewline_courseinfo);
		viewCourseObjectLine = findViewById(R.id.viewline_courseinfo_object);
		txtCourseInfoLine = (TextView) findViewById(R.id.text_courseinfo);
		txtCourseObjectLine = (TextView) findViewById(R.id.text_courseinfo_object);
		txtCourseTitle = (TextView) findViewById(R.id.txt_title_course_item);
		txtCoursePrice = (TextView) findViewById(R.id.txt_price_courseinfo);
		txtCourseGrade = (TextView) findViewById(R.id.txt_grade_courseinfo);
		txtCourseContent = (TextView) findViewById(R.id.text_content_courseinfo);
		linTagCourseInfo = (LinearLayout) findViewById(R.id.lin_courseinfo_tag_content);
		linTagCourseObject = (LinearLayout) findViewById(R.id.lin_courseinfo_tag_objectlist);
		imgHeard = (ImageView) findViewById(R.id.image_courseinfo_heard);
		relatHeard = (RelativeLayout) findViewById(R.id.relat_courseinfo_heard);
		linCourseCollect = (LinearLayout) findViewById(R.id.lin_courseinfo_collect);
		imgCourseCollect = (ImageView) findViewById(R.id.image_courseinfo_collect);
		txtCourseCollect = (TextView) findViewById(R.id.text_courseinfo_collect);
		txtCourseBuy = (TextView) findViewById(R.id.text_courseinfo_buy);
		txtCourseMemberGrade = (TextView) findViewById(R.id.text_courseinfo_member);
		linCompetition = (LinearLayout) findViewById(R.id.lin_courseinfo_competition);
		relateveVideo= (RelativeLayout) findViewById(R.id.relateve_video);
		linVideoControl=(LinearLayout) findViewById(R.id.lin_video_control);
		imgCompetitionLeft = (ImageView) findViewById(R.id.image_courseinfo_competition_left);
		txtCompetition = (TextView) findViewById(R.id.text_courseinfo_competition);
		txtCompetitionStart = (TextView) findViewById(R.id.text_courseinfo_competition_start);
		mSurfaceView=(SurfaceView) findViewById(R.id.video_player_surface);
		imgVideoPlay=(ImageView) findViewById(R.id.image_info_video_play);
		imgVideoSilen=(ImageView) findViewById(R.id.image_info_video_silen);
		seekBar=(SeekBar) findViewById(R.id.seekbar_info_video_times);
		txtVideoWindow=(TextView) findViewById(R.id.image_info_video_window);
		// Disabled until a video is prepared, so the bar cannot be dragged with no video loaded.
		seekBar.setEnabled(false);
		seekBar.setOnSeekBarChangeListener(this);
		mUserid = myApp.getmUserId();
		mCourseid = mIntent.getLongExtra("courseid", -1);
		linCompetition.setVisibility(View.GONE);
		tabCourseInfo.setOnClickListener(this);
		tabCourseObject.setOnClickListener(this);
		imgLeft.setOnClickListener(this);
		linCourseCollect.setOnClickListener(this);
		txtCourseBuy.setOnClickListener(this);
		txtCourseMemberGrade.setOnClickListener(this);
		imgCompetitionLeft.setOnClickListener(this);
		txtCompetitionStart.setOnClickListener(this);
		relateveVideo.setOnClickListener(this);
		imgVideoPlay.setOnClickListener(this);
		imgVideoSilen.setOnClickListener(this);
		txtVideoWindow.setOnClickListener(this);
		// Created here because selectTab(1) clears this list before each load.
		mCourseClassDatas = new ArrayList<CourseClass>();
		try {
			// The header height is 50 pixels plus half the screen width; a 1080-pixel-wide screen
			// gives 50 + 540 = 590. The cast assumes a LinearLayout parent, and any exception is
			// caught so the default height stays.
			int width = getResources().getDisplayMetrics().widthPixels;
			LayoutParams param =(LayoutParams) relatHeard.getLayoutParams();
			param.height=(50+width/2);
			relatHeard.setLayoutParams(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stop the refresh loop before stopping and releasing the player, so no tick reads the
		// player or seek bar after teardown.
		videoHandler.removeCallbacks(updateThread);
		videoPlay=false;
		// The player is stopped before it is released.
		mAliVodPlayer.stop();
		mAliVodPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no intent data is ignored.
		if (data != null) {
			// The full-screen player returns its position and both watch counters. Restoring them
			// makes the minute reports carry on. Example: second = 45 with times = 300 sends the
			// next report after about 15 more seconds of playback.
			if (requestCode == 2) {
				seekDuration=data.getIntExtra("videoprogress", 0);
				times=data.getIntExtra("times", 0);
				second=data.getIntExtra("second", 1);
				seekBar.setProgress(seekDuration);
				mAliVodPlayer.seekTo(seekDuration);
				videoPlay=true;
				mAliVodPlayer.start();
				seekBar.setEnabled(true);
			} 
			else if (requestCode == 1) {
				String result = data.getStringExtra("result");
				// Membership returns "ok" after a change; reloading the details also reruns the
				// join query and updates the action buttons.
				if ("ok".equals(result)) {
					getCourseInfoData();// 刷新数据
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each case handles one view id; ids with no case do nothing.
		switch (v.getId()) {
		case R.id.lin_courseinfo:
			mTabNum = 0;
			selectTab(mTabNum);
			break;
		case R.id.lin_courseinfo_object:
			mTabNum = 1;
			selectTab(mTabNum);
			break;
		case R.id.image_courseinfo_left:
			finish();
			break;
		case R.id.lin_courseinfo_collect:
			// Adds or removes the favourite depending on mFavor; the button text changes only
			// after the server answers.
			if (mFavor != 0) {
				unCourseCollectData();
			} else {
				CourseCollectData();
			}
			break;
		case R.id.text_courseinfo_buy:
			// The bottom menu gets the course id and the title, price and grade texts as shown;
			// its confirm button reports back through itemsOnClick.
			if ("立即购买".equals(txtCourseBuy.getText().toString())) {
				mBottomBuyMenu = new BottomBuyMenu(mCourseid, txtCourseTitle.getText().toString(), txtCoursePrice.getText().toString(), txtCourseGrade.getText().toString(),
						CourseInfoActivity.this, itemsOnClick);
				mBottomBuyMenu.show();
			} else if ("加入学习".equals(txtCourseBuy.getText().toString())) {
				addCourseJoinStudy();
			}
			break;
		case R.id.text_courseinfo_member:
			Intent intentb = new Intent();
			intentb.putExtra("courseid", mCourseid);
			intentb.setClass(CourseInfoActivity.this, MemberOpenVIPActivity.class);
			// Request code 1 is matched in onActivityResult to reload the details.
			startActivityForResult(intentb, 1);
			break;
		case R.id.image_courseinfo_competition_left:
			linCompetition.setVisibility(View.GONE);
			break;
		case R.id.text_courseinfo_competition_start:
			Intent intenta = new Intent();
			// mExamination is set by getCourseClassById, which also makes this start button's
			// panel visible.
			intenta.putExtra("examinationid", mExamination.getId()); 
			intenta.putExtra("exampaperid", mExamination.getExampaperId());
			intenta.putExtra("examduration", mExamination.getDuration());
			intenta.setClass(CourseInfoActivity.this, ExamPaperActivity.class);
			startActivity(intenta);
			break;
		case R.id.relateve_video:

			// While videoOpenAll is set, a tap on the video area changes nothing; otherwise each
			// tap shows or hides the controls.
			if(videoOpenAll){
				return ;
			}
			if(videoView){
				videoView=false;
				linVideoControl.setVisibility(View.GONE);
			}else{
				videoView=true;
				linVideoControl.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.image_info_video_play:
			// Pausing also disables the seek bar and stops the watch count; resuming enables and
			// restarts both.
			if(videoPlay){
				videoPlay=false;
				mAliVodPlayer.pause();
				seekBar.setEnabled(false);
				imgVideoPlay.setImageResource(R.drawable.video_play);
			}else{
				videoPlay=true;
				mAliVodPlayer.start();
				seekBar.setEnabled(true);
				imgVideoPlay.setImageResource(R.drawable.video_stop);
			}
			break;
		case R.id.image_info_video_silen:
			if(videoSilen){
				videoSilen=false;
				mAliVodPlayer.setMuteMode(true);
				imgVideoSilen.setImageResource(R.drawable.video_silent_off);
			}else{
				videoSilen=true;
				mAliVodPlayer.setMuteMode(false);
				imgVideoSilen.setImageResource(R.drawable.video_silent_on);
			}
			break;
		case R.id.image_info_video_window:
			// Pauses inline playback and stops the count, then hands the file, position and
			// counters to the full-screen player. Request code 2 brings them back to
			// onActivityResult.
			videoPlay=false;
			mAliVodPlayer.pause();
			seekBar.setEnabled(false);
			Intent intent = new Intent(CourseInfoActivity.this,AliyunVideoActivity.class);
			intent.putExtra("coursefileid", mCourseFileId);
			intent.putExtra("videoduration", seekBar.getProgress());
			intent.putExtra("times", times);
			intent.putExtra("second", second);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		// The buy menu tags its confirm button "ok" on success; reloading the details then
		// refreshes the buttons through the join query.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_buy_ok:
				if ("ok".equals(v.getTag().toString())) {
					getCourseInfoData();
				}
			default:
				break;
			}
		}
	};

	/**
	 * 考核测试
	 * 
	 * @param courseClassId
	 */
	void getCourseClassById(final Long courseClassId) {
		try {
			startProgressDialog();
			Call<CourseClass> call = RestClientNew.getApi().getCourseClassByIdList(courseClassId);
			call.enqueue(new Callback<CourseClass>() {
				@Override
				public void onResponse(Call<CourseClass> call, Response<CourseClass> response) {
					stopProgressDialog();
					if (response.body() != null) {
						// The panel is shown as soon as a body arrives and is hidden again when
						// the class has no exam.
						linCompetition.setVisibility(View.VISIBLE);
						mExamination = response.body().getExamination();
						if (mExamination != null) {
							// The score text is split at its dot; a whole number such as 100 gets
							// ".0". For example, 100.0 gives qScoreWhole=100 and qScoreFraction=0 and
							// shows 100, while 99.5 gives qScoreFraction=5 and shows 99.5.
							String qScore = "" + mExamination.getqScore();
							if (!qScore.contains(".")) qScore += ".0";
							int dian = qScore.indexOf(".");
							int qScoreWhole = Integer.parseInt(qScore.substring(0, dian));
							int qScoreFraction = Integer.parseInt(qScore.substring(dian + 1, qScore.length()));
							String score = "" + mExamination.getScore();
							// With no pass score, the summary leaves the pass mark blank.
							if (mExamination.getScore() != null) {
								if (!score.contains(".")) score += ".0";
								int dians = score.indexOf(".");
								int scoreWhole = Integer.parseInt(score.substring(0, dians));
								int scoreFraction = Integer.parseInt(score.substring(dians + 1, score.length()));
								txtCompetition.setText("本次考试共 " + mExamination.getQuantity() + " 道题，总分 " + (qScoreFraction <= 0 ? qScoreWhole : qScore) + " 分，及格为 " + (scoreFraction <= 0 ? scoreWhole : score) + " 分。");
							} else {
								txtCompetition.setText("本次考试共 " + mExamination.getQuantity() + " 道题，总分 " + (qScoreFraction <= 0 ? qScoreWhole : qScore) + " 分，及格为 " + "" + " 分。");
							}
							// Opening the exam summary records the class as visited.
							setExamClassRecordData(courseClassId);
						} else {
							linCompetition.setVisibility(View.GONE);
							showAlert("无相关考试信息");
						}
					} else {
						String message = "";
						if (response.code() == 400) {
							try {
								message = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestResult restResult = RestClientNew.handleError(response.code(), message);
							showToast(getApplicationContext(), restResult.getMessage());
						} else {
							RestResult result = RestClientNew.handleError(response.code(), "");
							showToast(getApplicationContext(), result.getMessage());
						}
					}
				}

				@Override
				public void onFailure(Call<CourseClass> call, Throwable t) {
					stopProgressDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			stopProgressDialog();
		}
	}

	/**
	 * 记录考试课时
	 * 
	 * @param courseClassId
	 */
	void setExamClassRecordData(Long courseClassId) {
		// Sends a record with only the class id, with no duration or position. Every response and
		// failure is ignored.
		try {
			CourseClassRecord courseClassRecord = new CourseClassRecord();
			courseClassRecord.setCourseClassId(courseClassId);
			Call<CourseClassRecord> call = RestClientNew.getApi().setCourseClassRecord(courseClassRecord);
			call.enqueue(new Callback<CourseClassRecord>() {
				@Override
				public void onResponse(Call<CourseClassRecord> call, Response<CourseClassRecord> response) {
					if (response.body() != null) {
					}
				}

				@Override
				public void onFailure(Call<CourseClassRecord> call, Throwable t) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 课程录像集
	 * 
	 * @param courseFileId
	 */
	void getClassVoidData(Long courseFileId) {
		// Fetches the file holding the video id and play token; a successful body goes straight to
		// prepareAndStart.
		try {
			startProgressDialog();
			Call<CourseFile> call = RestClientNew.getApi().getCourseFileById(courseFileId);
			call.enqueue(new Callback<CourseFile>() {
				@Override
				public void onResponse(Call<CourseFile> call, Response<CourseFile> response) {
					stopProgressDialog();
					if (response.body() != null) {
						prepareAndStart(response.body());
					} else {
						String message = "";
						if (response.code() == 400) {
							try {
								message = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestResult restResult = RestClientNew.handleError(response.code(), message);
							showToast(getApplicationContext(), restResult.getMessage());
						} else {
							RestResult result = RestClientNew.handleError(response.code(), "");
							showToast(getApplicationContext(), result.getMessage());
						}
					}
				}

				@Override
				public void onFailure(Call<CourseFile> call, Throwable t) {
					stopProgressDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			stopProgressDialog();
		}
	}

	/**
	 * 获取是否已收藏 响应结果 mFavor 1 0
	 */
	void getCourseCollectData() {
		try {
			Call<JsonObject> call = RestClientNew.getApi().getCourseCollect(mCourseid);
			call.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					if (response.body() != null) {
						// Any non-zero "favor" value counts as a favourite, and mFavor is stored
						// as exactly 1 or 0.
						if (response.body().get("favor").getAsInt() != 0) {
							mFavor = 1;
							txtCourseCollect.setText("已收藏");
							imgCourseCollect.setImageResource(R.drawable.fav_selected);
						} else {
							mFavor = 0;
							txtCourseCollect.setText("收藏");
							imgCourseCollect.setImageResource(R.drawable.fav);
						}
					} else {
						String message = "";
						if (response.code() == 400) {
							try {
								message = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestResult restResult = RestClientNew.handleError(response.code(), message);
							showToast(getApplicationContext(), restResult.getMessage());
						} else {
							RestResult result = RestClientNew.handleError(response.code(), "");
							showToast(getApplicationContext(), result.getMessage());
						}

					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收藏课程
	 */
	void CourseCollectData() {
		// On success, mFavor becomes 1 and the button shows the favourite state; errors show a
		// toast and leave it unchanged.
		startProgressDialog();
		try {
			Call<JsonObject> call = RestClientNew.getApi().courseCollect(mCourseid);
			call.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					stopProgressDialog();
					if (response.body() != null) {
						mFavor = 1;
						txtCourseCollect.setText("已收藏");
						imgCourseCollect.setImageResource(R.drawable.fav_selected);
					} else {
						String message = "";
						if (response.code() == 400) {
							try {
								message = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestResult restResult = RestClientNew.handleError(response.code(), message);
							showToast(getApplicationContext(), restResult.getMessage());
						} else {
							RestResult result = RestClientNew.handleError(response.code(), "");
							showToast(getApplicationContext(), result.getMessage());
						}
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					stopProgressDialog();
					showToast(getApplicationContext(), "收藏失败");
				}
			});
		} catch (Exception e) {
			stopProgressDialog();
			e.printStackTrace();
			showToast(getApplicationContext(), "提交收藏失败");
		}
	}

	/**
	 * Mirrors CourseCollectData: on success mFavor becomes 0 and the plain button returns, and on
	 * failure the state stays as it was.
	 */
	void unCourseCollectData() {
		startProgressDialog();
		try {
			Call<JsonObject> call = RestClientNew.getApi().unCourseCollect(mCourseid);
			call.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					stopProgressDialog();
					if (response.body() != null) {
						mFavor = 0;
						txtCourseCollect.setText("收藏");
						imgCourseCollect.setImageResource(R.drawable.fav);
					} else {
						String message = "";
						if (response.code() == 400) {
							try {
								message = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestResult restResult = RestClientNew.handleError(response.code(), message);
							showToast(getApplicationContext(), restResult.getMessage());
						} else {
							RestResult result = RestClientNew.handleError(response.code(), "");
							showToast(getApplicationContext(), result.getMessage());
						}
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					stopProgressDialog();
					showToast(getApplicationContext(), "取消收藏失败");
				}
			});
		} catch (Exception e) {
			stopProgressDialog();
			e.printStackTrace();
			showToast(getApplicationContext(), "提交取消收藏失败");
		}
	}

	/**
	 * Sets isopt and chooses which action label to show from the "join" and "study" fields, the
	 * course's price type and member grade, and the user's VIP grade. It must run after
	 * getCourseInfoData has stored mCourseDao.
	 */
	void getCourseJoinData() {
		try {
			Call<JsonObject> call = RestClientNew.getApi().courseJoin(mCourseid);
			call.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					if (response.body() != null) {
						mCourseJoin = Long.parseLong(response.body().get("join").toString());
						mCourseStudy = Integer.parseInt(response.body().get("study").toString());//完成课程
						// A joined user gets full access, and both action labels are emptied and
						// hidden.
						if (mCourseJoin == 1) {
							isopt = true;
							txtCourseBuy.setText("");
							txtCourseBuy.setVisibility(View.INVISIBLE);
							txtCourseMemberGrade.setText("");
							txtCourseMemberGrade.setVisibility(View.GONE);
						}else if (mCourseDao.getPriceType() != null && mCourseDao.getPriceType()==0) {
							if (mCourseDao.getMemberGradeId() == null) {
								isopt = false;
								txtCourseBuy.setText("加入学习");
								txtCourseBuy.setVisibility(View.VISIBLE);
								txtCourseMemberGrade.setText("");
								txtCourseMemberGrade.setVisibility(View.GONE);
							} else {
								isopt = false;
								if (myApp.getVipGrade() == 0) {
									txtCourseMemberGrade.setText("开通会员");
									txtCourseMemberGrade.setVisibility(View.VISIBLE);
									txtCourseBuy.setText("");
									txtCourseBuy.setVisibility(View.GONE);
								} else if (mCourseDao.getMemberGradeId() != null && myApp.getVipGrade() < mCourseDao.getMemberGradeId()) {
									txtCourseMemberGrade.setText("升级会员");
									txtCourseMemberGrade.setVisibility(View.VISIBLE);
									txtCourseBuy.setText("");
									txtCourseBuy.setVisibility(View.GONE);
								} else {
									txtCourseBuy.setText("加入学习");
									txtCourseBuy.setVisibility(View.VISIBLE);
									txtCourseMemberGrade.setText("");
									txtCourseMemberGrade.setVisibility(View.GONE);
								}
							}
						} else if (mCourseDao.getPriceType() != null && mCourseDao.getPriceType()==1) {
							if (mCourseDao.getMemberGradeId()!=null&&mCourseDao.getMemberGradeId()>0L) {
								if (myApp.getVipGrade()==0) {
									isopt = false;
									txtCourseMemberGrade.setText("");
									txtCourseMemberGrade.setVisibility(View.GONE);
									txtCourseBuy.setText("立即购买");
									txtCourseBuy.setVisibility(View.VISIBLE);
								}else if (myApp.getVipGrade() < mCourseDao.getMemberGradeId()) {
									isopt = false;
									txtCourseMemberGrade.setText("升级会员");
									txtCourseMemberGrade.setVisibility(View.VISIBLE);
									txtCourseBuy.setText("立即购买");
									txtCourseBuy.setVisibility(View.VISIBLE);
								} else {
									if (mCourseStudy == 1) {
										isopt = true;
										txtCourseBuy.setText("已经学习");
										txtCourseBuy.setVisibility(View.VISIBLE);
										txtCourseMemberGrade.setText("");
										txtCourseMemberGrade.setVisibility(View.GONE);
									} else {
										isopt = false;
										txtCourseBuy.setText("加入学习");
										txtCourseBuy.setVisibility(View.VISIBLE);
										txtCourseMemberGrade.setText("");
										txtCourseMemberGrade.setVisibility(View.GONE);
									}
								}
							} else {
								isopt = false;
								txtCourseBuy.setText("立即购买");
								txtCourseBuy.setVisibility(View.VISIBLE);
								txtCourseMemberGrade.setText("");
								txtCourseMemberGrade.setVisibility(View.GONE);
							}
						}
					} else {
						String message = "";
						if (response.code() == 400) {
							try {
								message = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestResult restResult = RestClientNew.handleError(response.code(), message);
							showToast(getApplicationContext(), restResult.getMessage());
						} else {
							RestResult result = RestClientNew.handleError(response.code(), "");
							showToast(getApplicationContext(), result.getMessage());
						}
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					// Network failures show an empty toast and leave the buttons as they were.
					showToast(getApplicationContext(), "");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the course. The success dialog cannot be dismissed without its button, and that button
	 * reloads the details so the join query grants access.
	 */
	void addCourseJoinStudy() {
		startProgressDialog();
		try {
			Call<JsonObject> call = RestClientNew.getApi().courseJoinStudy(mCourseid);
			call.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					stopProgressDialog();
					if (response.body() != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(CourseInfoActivity.this);
						builder.setMessage("加入学习成功").setTitle("提示").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								getCourseInfoData();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						String message = "";
						if (response.code() == 400) {
							try {
								message = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestResult restResult = RestClientNew.handleError(response.code(), message);
							showToast(getApplicationContext(), restResult.getMessage());
						} else {
							RestResult result = RestClientNew.handleError(response.code(), "");
							showToast(getApplicationContext(), result.getMessage());
						}
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					stopProgressDialog();
					showToast(getApplicationContext(), "收藏失败");
				}
			});
		} catch (Exception e) {
			stopProgressDialog();
			e.printStackTrace();
			showToast(getApplicationContext(), "提交收藏失败");
		}
	}
}
