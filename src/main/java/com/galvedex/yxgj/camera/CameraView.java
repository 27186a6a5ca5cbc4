/*
 * Wraps the legacy android.hardware.Camera so that the camera's lifetime follows the surface's
 * lifetime. surfaceCreated opens and binds the camera, and surfaceChanged sets JPEG output and
 * auto focus before the preview starts. goPaiZhao and takePicture form a two-step capture that is
 * guarded by ispaizhao. releaseCamera resets both mCamera and ispaizhao, so a capture still
 * pending when the surface goes away does not block the next one.
 */
package com.galvedex.yxgj.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Camera preview surface. The owner adds it as its own holder callback
 * (getHolder().addCallback(view)); the camera is opened when the surface is created and released
 * when it is destroyed. goPaiZhao focuses and then takes a JPEG, handed as a Bitmap to the
 * TakePictureListener.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    /** null while the surface does not exist or the camera could not be opened */
    public Camera mCamera;
    /** true from goPaiZhao until the picture has been delivered */
    public boolean ispaizhao;
    /**
     * May stay null, in which case a captured picture is decoded and then dropped.
     */
    private TakePictureListener mTakePictureListener;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTakePictureListener(TakePictureListener listener) {
        mTakePictureListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any failure while opening or binding is caught here. releaseCamera then leaves mCamera
        // null, and every other method skips its work in that case.
        try {
            mCamera = Camera.open();
            // Rotates the preview by 90 degrees so that it appears upright in portrait.
            mCamera.setDisplayOrientation(90);   //竖屏预览
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) {
            return;
        }
        try {
            // The preview is stopped before the parameters change and restarted after them, so the
            // new format and focus mode take effect.
            mCamera.stopPreview();
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            // Auto focus is set only when the device lists it. Otherwise the default mode stays,
            // and goPaiZhao falls back to its catch branch if autoFocus throws.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera = null;
        }
        // Cleared even when no camera was open, so the guard in goPaiZhao cannot stay stuck.
        ispaizhao = false;
    }

    /** 拍照: 先对焦, 对焦结束(成功与否)后拍摄 */
    public void goPaiZhao() {
        // Ignores taps while a capture is already running, or while no camera is open.
        if (mCamera == null || ispaizhao) {
            return;
        }
        ispaizhao = true;
        try {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // Runs whether focusing succeeded or not, so a failed focus still produces a
                    // picture.
                    takePicture();
                }
            });
        } catch (Exception e) {
            // 不支持自动对焦时直接拍摄
            takePicture();
        }
    }

    private void takePicture() {
        // The surface may have been destroyed between the focus request and this call.
        if (mCamera == null) {
            ispaizhao = false;
            return;
        }
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // If decoding fails the bitmap is null; the flag is still cleared, but the
                    // listener is not called.
                    Bitmap bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
                    // 预览在拍照后停止, 重新开始以便再拍
                    try {
                        camera.startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared before the listener runs, so the listener can start another capture
                    // straight away.
                    ispaizhao = false;
                    if (bitmap != null && mTakePictureListener != null) {
                        mTakePictureListener.onTakePicture(bitmap);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ispaizhao = false;
        }
    }

    public interface TakePictureListener {
        void onTakePicture(Bitmap bitmap);
    }
}
