/*
 * Shows a portrait camera screen that asks for a document's front side; onClick toggles the torch,
 * starts a capture or leaves. The CameraView hands each captured bitmap to the
 * TakePictureListener, which runs a TakePictureRunnable on a new thread together with saveHandler.
 * saveHandler runs on the UI thread and either opens PreviewActivity with the saved file path or
 * shows an error toast. initView must run after setContentView because it looks up the layout's
 * views.
 */
package com.galvedex.yxgj.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.BaseActivity;
import com.galvedex.yxgj.activity.ImageUpActivity;

public class CaptureActivity extends BaseActivity implements View.OnClickListener {
    private ImageView tv_exit, iv_startCamera;// 退出，拍照
    private TextView opencamera_tv1;// 拍摄身份证正面提示，背面提示
    private ImageView tv_openLight, iv_openLight;// 开关灯
    private CameraView mSurfaceView; // CameraView
    // 提示文字动画
    private Animation mAnimationLeft;
    /**
     * true means the torch is off, so the next tap turns it on. The flag flips only after
     * setParameters succeeds.
     */
    private Boolean lightFlag = true;
    /**
     * No code in this class reassigns it, so the runnable and PreviewActivity always receive
     * "front".
     */
    private String frontOrBack = "front";// 正面或背面

    private Handler saveHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The orientation is fixed before the layout is inflated, so the preview surface is laid
        // out only in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 将当前页的显示模式设置为竖屏模式
        setContentView(R.layout.opencamera);

        initView();

    }// onCreate方法结束........................................................................

    private void initView() {

        mSurfaceView = (CameraView) findViewById(R.id.camera_surfaceview);
        mSurfaceView.getHolder().addCallback(mSurfaceView); // 必须，添加回调 -->
        // 所有方法都在回调里
        mSurfaceView.setTakePictureListener(new CameraView.TakePictureListener() {
            @Override
            public void onTakePicture(Bitmap bitmap) {

                // saveHandler is read when the picture arrives, not when this listener is created, so
                // assigning it later in initView still works.
                new Thread(new TakePictureRunnable(bitmap, saveHandler, frontOrBack)).start();
            }
        });
        // 提示文字动画
        mAnimationLeft = AnimationUtils.loadAnimation(this, R.anim.rotate_left);
        // Without fill-after the hint text would snap back to its start position when the rotate
        // animation ends.
        mAnimationLeft.setFillAfter(true);
        // 照相时上面的提示提示
        opencamera_tv1 = (TextView) findViewById(R.id.opencamera_tv1);
        opencamera_tv1.setText("请将证件正面冲上");

        tv_openLight = (ImageView) findViewById(R.id.camera_tv_openlight);
        tv_openLight.setOnClickListener(this);
        iv_openLight = (ImageView) findViewById(R.id.camera_iv_openlight);
        iv_openLight.setOnClickListener(this);
        tv_exit = (ImageView) findViewById(R.id.camera_tv_exit);
        tv_exit.setOnClickListener(this);
        iv_startCamera = (ImageView) findViewById(R.id.camera_iv_startcamera);
        iv_startCamera.setOnClickListener(this);
        // The static flag starts false for each capture. PreviewActivity sets it to true only when
        // the user confirms a picture, so leaving through exit or retake keeps it false.
        ImageUpActivity.camera_open = false;
        opencamera_tv1.setAnimation(mAnimationLeft);
        // handler
        saveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A non-String obj would throw ClassCastException at the cast below.
                if (msg.what == 1) {// 图片保存成功则跳转到预览图片界面
                    Intent intent = new Intent(CaptureActivity.this, PreviewActivity.class);// 跳转到PreviewActivity界面
                    intent.putExtra("path", (String) msg.obj);// 向该界面传递图片bitmap在路径
                    intent.putExtra("frontOrBack", frontOrBack);// 向PreviewActivity界面传递这个字符串，告诉他是哪一面的图片
                    startActivity(intent);
                    // Finishing here removes the camera from the back stack. A retake from
                    // PreviewActivity starts a fresh CaptureActivity.
                    finish();
                }
                if (msg.what == 2)
                    showToast(CaptureActivity.this, "保存图片异常!");
            }

        };

    }// initView方法结束.......................................................................

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both torch views share one toggle, so tapping either has the same effect.
            case R.id.camera_iv_openlight:
            case R.id.camera_tv_openlight:
                try {
                    Camera.Parameters parameter = mSurfaceView.mCamera.getParameters();
                    if (lightFlag) {
                        parameter = mSurfaceView.mCamera.getParameters();
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        mSurfaceView.mCamera.setParameters(parameter);
                        lightFlag = false;
                        tv_openLight.setImageResource(R.drawable.cameratvclose);
                    } else {
                        parameter = mSurfaceView.mCamera.getParameters();
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mSurfaceView.mCamera.setParameters(parameter);
                        lightFlag = true;
                        tv_openLight.setImageResource(R.drawable.cameratvopen);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.camera_iv_startcamera:// 拍照
                // A capture is refused before the camera is touched when external storage is not
                // mounted.
                if (!checkSDCard()) {
                    showToast(this, "没有SD卡！");
                    return;
                }
                // goPaiZhao is called only while mSurfaceView.ispaizhao is false. Otherwise a tap
                // just shows the toast below and starts nothing.
                if (!mSurfaceView.ispaizhao) {
                    showToast(this, "请稳定您的设备，正在拍照");
                    mSurfaceView.goPaiZhao();
                    return;
                }
                showToast(this, "正在拍照");
                break;
            case R.id.camera_tv_exit:
                finish();
                break;
            default:
                break;
        }

    }// onClick方法结束......................................................................

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only also returns false.
     */
    private boolean checkSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

}// CaptureActivity类结束.....................................................................
