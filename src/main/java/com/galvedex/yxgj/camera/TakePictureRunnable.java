package com.galvedex.yxgj.camera;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a captured picture as a JPEG under external storage, on a worker thread. On success it
 * keeps the bitmap in nowshowbitmap (shown by PreviewActivity) and sends what=1 with the file path
 * as obj; on failure it sends what=2.
 */
public class TakePictureRunnable implements Runnable {

    /** the last saved picture */
    public static Bitmap nowshowbitmap;

    private Bitmap mBitmap;
    private Handler mHandler;
    private String mFrontOrBack;

    public TakePictureRunnable(Bitmap bitmap, Handler handler, String frontOrBack) {
        this.mBitmap = bitmap;
        this.mHandler = handler;
        this.mFrontOrBack = frontOrBack;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "yxgj");
            dir.mkdirs();
            File file = new File(dir, mFrontOrBack + "_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("compress failed");
                }
            } finally {
                out.close();
            }
            nowshowbitmap = mBitmap;
            msg.what = 1;
            msg.obj = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 2;
        }
        mHandler.sendMessage(msg);
    }
}
