/*
 * Plays one course video with the Aliyun VOD player in a full-screen landscape window, resuming
 * from a given position and counting watched seconds. onCreate reads the course file id, start
 * position and the two watch counters from the launching intent, wires the views and the surface,
 * then fetches the course file over REST. On success, prepareAndStart builds a play-auth; once the
 * player is prepared it starts playback, seeks to the start position and posts updateThread.
 * updateThread runs on the main handler every 100 ms, moving the seek bar with the player and
 * counting played seconds while videoPlay is true. The back key and the window button both finish
 * with the progress and counters in the result intent, under result codes 2 and 1.
 */
package com.galvedex.yxgj.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.CourseFile;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.CommonUtils;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 视频播放类
 */
public class AliyunVideoActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    //课件视频ID
    private Long mCourseFileId;
    //起始播放进度，单位毫秒
    private int mDuration;

    /**
     * Created in onCreate and released in onDestroy; updateThread and the surface callbacks check
     * it for null before use.
     */
    private AliyunVodPlayer mAliVodPlayer;
    SurfaceView mSurfaceView;
    /**
     * 数据区
     **/
    private Intent mIntent;
    private RelativeLayout relateveVideo;
    private LinearLayout linVideoControl;
    private ImageView imgVideoPlay;//播放/停止
    private ImageView imgVideoSilen;//静音
    private TextView txtVideoWindow;
    private SeekBar seekBar;

    //控制栏显示标示
    private boolean videoView = false;
    //播放/暂停标示,和开始与结束无关
    private boolean videoPlay = false;
    //是否静音
    private boolean videoSilen = true;
    //是否全屏播放
    private boolean videoOpenAll = false;
    private long subtime = 0;
    private long beginTime = 0;

    private long falgTime = 0;
    private long pauseTime = 0;
    /**
     * Milliseconds counted toward the current played second, in 100 ms steps; it is restored from
     * and returned in the intent so counting can carry over between launches.
     */
    private int times = 0;
    /**
     * Count of played seconds, starting at 1 like the "second" extra's default, and returned with
     * the result.
     */
    private int second = 1;

    /**
     * 播放初始化时间
     * Handler线程及更新播放时间控制
     **/
    Handler videoHandler = new Handler();
    /**
     * Polls the player and reposts itself every 100 ms until removeCallbacks runs on back or in
     * onDestroy; while paused it keeps moving the seek bar but does not count.
     */
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            if (mAliVodPlayer != null) {
                seekBar.setProgress((int) mAliVodPlayer.getCurrentPosition());
                videoHandler.postDelayed(updateThread, 100);
                //播放记录统计时长
                //计数器单位1000毫秒，即1秒+1
                if (videoPlay) {
                    // times is a 100 ms step counter. Reaching exactly 1000, after ten ticks,
                    // advances second and resets it to 0.
                    times += 100;
                    if (times == 1000) {
                        // second++ prints the old value and then increments, so the check below
                        // sees the new value: starting from 1, the record call fires when second
                        // reaches 60, after 59 counted seconds, and then every 60 seconds, passing
                        // second and the current seek bar progress.
                        System.out.println("time:>>>>" + (second++) + "、" + CommonUtils.getFromLong(new Date().getTime(), "HH:mm:ss"));
                        //每60秒更新一次播放进度
                        if (second % 60 == 0) {
                            //传递课件播放记录时长参数--起始度数默认1，递增(+1)，总度数----精确到秒
                            CourseInfoActivity.setCourseClassRecordData(second, seekBar.getProgress());
                        }
                        times = 0;
                    }
                }
            }
        }
    };


    /**
     * Full-screen flags are set before super.onCreate; BaseActivity.onCreate forces portrait, so
     * the landscape request made after super overrides it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        //横向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_aliyunvideo);

        //aliyunvod
        mAliVodPlayer = new AliyunVodPlayer(this);
        //网络播放
        mIntent = getIntent();
        // A missing extra gives id 0 and start position 0.
        mCourseFileId = mIntent.getLongExtra("coursefileid", 0);
        mDuration = mIntent.getIntExtra("videoduration", 0);
        times = mIntent.getIntExtra("times", 0);
        second = mIntent.getIntExtra("second", 1);
        // init must run first: initPlayer uses mSurfaceView, and the fetch callback and onPrepared
        // use seekBar.
        init();
        initPlayer();
        getClassVoidData();
    }

    /**
     * Shows the progress dialog and fetches the CourseFile asynchronously. A body goes to
     * prepareAndStart; otherwise a 400 has its error body read and others pass an empty string,
     * and handleError's message is toasted. A network failure only dismisses the dialog.
     */
    void getClassVoidData() {
        try {
            startProgressDialog();
            RestClientNew.getApi().getCourseFileById(mCourseFileId).enqueue(new Callback<CourseFile>() {
                @Override
                public void onResponse(Call<CourseFile> call, Response<CourseFile> response) {
                    stopProgressDialog();
                    if (response.body() != null) {
                        prepareAndStart(response.body());
                    } else {
                        String errorBody = "";
                        if (response.code() == 400) {
                            try {
                                // If reading fails, errorBody stays empty and handleError still
                                // runs.
                                errorBody = response.errorBody().string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RestResult restResult = RestClientNew.handleError(response.code(), errorBody);
                            showToast(getApplicationContext(), restResult.getMessage());
                        } else {
                            RestResult restResult = RestClientNew.handleError(response.code(), "");
                            showToast(getApplicationContext(), restResult.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<CourseFile> call, Throwable t) {
                    stopProgressDialog();
                }
            });
        } catch (Exception ex) {
            // Reached only for exceptions thrown while building or enqueuing the call, not for
            // errors inside the callbacks.
            ex.printStackTrace();
            stopProgressDialog();
        }
    }

    /**
     * Builds the play-auth from the video id and play auth with quality "SD". The prepared
     * listener is set before prepareAsync so the prepared event is handled.
     */
    private void prepareAndStart(CourseFile courseFile) {
        String videoId = courseFile.getVideoId(), videoPlayAuth = courseFile.getVideoPlayAuth();
        AliyunPlayAuth.AliyunPlayAuthBuilder aliyunPlayAuthBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
        aliyunPlayAuthBuilder.setVid(videoId);
        aliyunPlayAuthBuilder.setPlayAuth(videoPlayAuth);
        aliyunPlayAuthBuilder.setQuality("SD");
        AliyunPlayAuth aliyunPlayAuth = aliyunPlayAuthBuilder.build();
        mAliVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // videoPlay true lets updateThread count seconds; videoView false records the
                // control bar as hidden.
                videoPlay = true;
                videoView = false;
                mAliVodPlayer.start();
                // The seek bar range becomes the video duration, then the bar and the player move
                // to the mDuration start offset.
                seekBar.setMax((int) mAliVodPlayer.getDuration());
                seekBar.setProgress(mDuration);
                mAliVodPlayer.seekTo(mDuration);
                // Starts the polling loop; the seek bar stayed disabled from init until this
                // point.
                videoHandler.post(updateThread);
                seekBar.setEnabled(true);
                stopProgressDialog();
            }
        });
        mAliVodPlayer.prepareAsync(aliyunPlayAuth);

        // The quality listener only logs success or failure.
        mAliVodPlayer.setOnChangeQualityListener(new IAliyunVodPlayer.OnChangeQualityListener() {
            @Override
            public void onChangeQualitySuccess(String s) {
                System.out.println("**********************" + s);
            }

            @Override
            public void onChangeQualityFail(int i, String s) {
                System.out.println(i + "---------------------" + s);
            }
        });
    }

    //画面及控件初始化
    void init() {
        relateveVideo = (RelativeLayout) this.findViewById(R.id.relateve_video_aliyun);
        linVideoControl = (LinearLayout) this.findViewById(R.id.lin_video_control_aliyun);
        mSurfaceView = (SurfaceView) this.findViewById(R.id.video_player_surface_aliyun);
        imgVideoPlay = (ImageView) this.findViewById(R.id.image_info_video_play_aliyun);
        imgVideoSilen = (ImageView) this.findViewById(R.id.image_info_video_silen_aliyun);
        seekBar = (SeekBar) this.findViewById(R.id.seekbar_info_video_times_aliyun);
        txtVideoWindow = (TextView) this.findViewById(R.id.image_info_video_window_aliyun);

        // Disabled so the user cannot seek before onPrepared enables it.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(this);
        relateveVideo.setOnClickListener(this);
        imgVideoPlay.setOnClickListener(this);
        imgVideoSilen.setOnClickListener(this);
        txtVideoWindow.setOnClickListener(this);
    }

    /**
     * Binds the player's output to the surface when it is created, tells the player when its size
     * changes, and clears the surface when it is destroyed.
     */
    private void initPlayer() {
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                holder.setKeepScreenOn(true);
                if (mAliVodPlayer != null) {
                    mAliVodPlayer.setSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mAliVodPlayer != null) {
                    mAliVodPlayer.surfaceChanged();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mAliVodPlayer != null) {
                    mAliVodPlayer.setSurface(null);
                }
            }
        });
    }

    /**
     * Only user drags seek the player; updateThread's setProgress reports fromUser false, so it
     * does not seek back into the player.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the runnable reposting itself after the activity is gone, and stops and releases the player.
        videoHandler.removeCallbacks(updateThread);
        videoPlay = false;
        mAliVodPlayer.stop();
        mAliVodPlayer.release();
    }

    //返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns code 2 with progress, times and second in the launching intent, then stops the
        // player and the polling loop; release is left to onDestroy. Returning true consumes the
        // key, so default back handling does not run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            Bundle bundleGet = new Bundle();
            bundleGet.putInt("videoprogress", seekBar.getProgress());
            bundleGet.putInt("times", times);
            bundleGet.putInt("second", second);
            mIntent.putExtras(bundleGet);
            setResult(2, mIntent);
            this.finish();
            mAliVodPlayer.stop();
            videoPlay = false;
            videoHandler.removeCallbacks(updateThread);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //事件控制
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relateve_video_aliyun:
                //正在全屏播放视频时
                if (videoOpenAll) {
                    return;
                }
                //控制栏显示时隐藏，否则显示
                if (videoView) {
                    // Tapping the video area toggles the control bar and the videoView flag
                    // together.
                    videoView = false;
                    this.linVideoControl.setVisibility(View.GONE);
                } else {
                    videoView = true;
                    this.linVideoControl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.image_info_video_play_aliyun:
                // Pausing also disables the seek bar; updateThread keeps running but stops
                // counting because videoPlay is false.
                if (videoPlay) {
                    videoPlay = false;
                    mAliVodPlayer.pause();
                    seekBar.setEnabled(false);
                    imgVideoPlay.setImageResource(R.drawable.video_play);
                } else {
                    videoPlay = true;
                    mAliVodPlayer.start();
                    seekBar.setEnabled(true);
                    imgVideoPlay.setImageResource(R.drawable.video_stop);
                }
                break;
            case R.id.image_info_video_silen_aliyun:
                // videoSilen starts true, and while true a tap turns mute mode on and sets it
                // false; the next tap turns mute off again.
                if (videoSilen) {
                    videoSilen = false;
                    mAliVodPlayer.setMuteMode(true);
                    imgVideoSilen.setImageResource(R.drawable.video_silent_off);
                } else {
                    videoSilen = true;
                    mAliVodPlayer.setMuteMode(false);
                    imgVideoSilen.setImageResource(R.drawable.video_silent_on);
                }
                break;
            // Result code 1 returns the progress and the counters, as the back key does.
            case R.id.image_info_video_window_aliyun:
                // Exceptions while building the result or stopping the player are printed, and the
                // click handler returns normally.
                try {
                    Bundle bundleGet = new Bundle();
                    //返回信息
                    bundleGet.putInt("videoprogress", seekBar.getProgress());
                    bundleGet.putInt("times", times);
                    bundleGet.putInt("second", second);
                    mIntent.putExtras(bundleGet);
                    setResult(1, mIntent);
                    this.finish();
                    mAliVodPlayer.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }
}
