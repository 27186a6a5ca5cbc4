/*
 * Shows the photo just captured and lets the user retake or accept it. The image comes from the
 * static TakePictureRunnable.nowshowbitmap, while the intent's "path" names the file on disk.
 * Retake deletes that file, clears ImageUpActivity.camera_open and starts a new CaptureActivity.
 * Accept stores the path as the front picture in PicPath and sets camera_open to true. Both
 * buttons finish this activity, so returning from it never comes back to the preview.
 */
package com.galvedex.yxgj.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.BaseActivity;
import com.galvedex.yxgj.activity.ImageUpActivity;

import java.io.File;

public class PreviewActivity extends BaseActivity {
    private ImageView picImageView;
    private ImageView back;
    private ImageView ok;
    private String path;
    private String frontOrBackString = "front";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preview);

        picImageView = (ImageView) findViewById(R.id.camera_pic_iv);
        back = (ImageView) findViewById(R.id.camera_pic_exit);
        ok = (ImageView) findViewById(R.id.camera_pic_ok);
        Intent intent = getIntent();// 获得启动该界面的Intent
        // path is the file that CaptureActivity's saveHandler passed in obj.
        path = intent.getStringExtra("path"); // 获得path在值
        // 显示图片
        picImageView.setImageBitmap(TakePictureRunnable.nowshowbitmap);
        picImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // 返回触发
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The saved file is removed before the retake so the discarded photo does not stay
                // on storage. delete's boolean result is ignored.
                new File(path).delete();

                Intent intent = new Intent(PreviewActivity.this, CaptureActivity.class);
                intent.putExtra("frontOrBack", "front");
                ImageUpActivity.camera_open = false;
                startActivity(intent);
                finish();
            }
        });
        // 确定触发
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is always stored as the front picture, whichever side was shot.
                PicPath.setPicFront(path);
                // ImageUpActivity can read this flag to learn that a picture was accepted.
                ImageUpActivity.camera_open = true;
                finish();
            }
        });

    }

}
