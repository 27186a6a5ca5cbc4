/*
 * Lets the user choose an ID-card or work-card photo (image_type 1 or 2 from the launching
 * intent), preview it, and upload it, then return the server's file URL to the caller. The picture
 * comes either from the gallery, whose result intent is kept in mData, or from CaptureActivity,
 * whose file is read back through PicPath.getPicFront() while the static camera_open flag is true.
 * onResume, onActivityResult and the upload button all branch on that flag. Uploading goes through
 * getBitmap, which downscales the picture; the result is written to temp.jpg on external storage
 * and sent as a multipart part named file. On success, the image_type and file_url extras are put
 * on the launching intent, which is returned with result code 2.
 */
package com.galvedex.yxgj.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.StsFile;
import com.galvedex.yxgj.camera.CaptureActivity;
import com.galvedex.yxgj.camera.PicPath;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.FileCache;
import com.galvedex.yxgj.wheel.BottomCameraMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for the back area, the preview image, the upload button and the view link in one
 * onClick; the picture menu uses its own anonymous listener.
 */
public class ImageUpActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Only
     * IMAGE_REQUEST_CODE gets handling there, so a CAMERA_REQUEST_CODE result is only stored in
     * mData.
     */
    public static final int IMAGE_REQUEST_CODE = 1;
    public static final int CAMERA_REQUEST_CODE = 2;
    /**
     * Used only by startPhotoZoom; onActivityResult stores its result but does nothing with it.
     */
    private static final int ZOOM_REQUEST_CODE = 3;
    
    private LinearLayout linRight;
    private LinearLayout linLeft;
    private ImageView imgLeft;
    private ImageView imgRight;
    private TextView txtLeft;
    private TextView txtRight;
    private TextView txtTitle;
    private TextView txtImgLook;
    private ImageView mImgUp;
    private Button mBtnUp;
    /**
     * Result intent of the latest onActivityResult call, whatever its request or result code; the
     * upload button reads the gallery URI from it.
     */
    private Intent mData;
    private BottomCameraMenu menuWindow;
    private PackageManager mPackageManager;
    /**
     * Whether CAMERA is granted; it gates the whole picture menu in onClick, the gallery choice as
     * well as the camera.
     */
    boolean mCamera;

    private int mImageType = 1 ; //1 身份证，2工作证
    private Intent mIntent;
    /**
     * Path of an already uploaded image from the image_url extra, shown through Picasso and handed
     * to ImageActivity.
     */
    private String mImageUrl;
    /**
     * Static, so it is shared by every instance and outlives this one. When true, the camera file
     * at PicPath.getPicFront() is the current selection; this class only ever sets it to false, in
     * the gallery choice and in onDestroy.
     */
    public static boolean camera_open = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageup);
        mPackageManager = getPackageManager();
        // The answer to the request below sets mCamera again in onRequestPermissionsResult.
        mCamera = mPackageManager.checkPermission("android.permission.CAMERA","com.galvedex.yxgj") == PackageManager.PERMISSION_GRANTED;
        // Request code 1 here must match the check in onRequestPermissionsResult.
        if(!mCamera)
        {
            //动态权限问题
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
        }
       // mIntent must be set before initView, which reads its extras; it is later reused as the
       // result intent.
       mIntent =getIntent();
       initView();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1)
        {
            // An empty grantResults array, as when the request is interrupted, counts as denied.
            mCamera = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Clears the shared flag so that a later instance starts in gallery mode instead of
        // reloading the old camera picture.
        camera_open = false;
        super.onDestroy();
        finishActivity(ImageUpActivity.class);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
       // Runs on every resume, including the return from CaptureActivity, so the camera file is
       // decoded again each time while camera_open stays true.
       if(camera_open)
       {

            try {
                String path = PicPath.getPicFront();
                FileInputStream in = new FileInputStream(path);
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                mImgUp.setBackground(null);
                mImgUp.setImageBitmap(bmp);

                // The camera picture is always turned 270 degrees, whereas the gallery path turns
                // only portrait images.
                if (mImgUp.getRotation() != 270) {
                    mImgUp.setRotation(270f);
                }
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int width = dm.widthPixels;  // 屏幕宽度（像素）
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mImgUp.getLayoutParams();
                // Square preview 100 px narrower than the screen; a 1080 px wide screen gives 980
                // by 980.
                params.width = params.height = width - 100;
                mImgUp.setLayoutParams(params);

            } catch (IOException e) {
                // A missing file (FileNotFoundException is an IOException) is only logged and the
                // previous preview stays.
                e.printStackTrace();
            }
       }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_imageup:

                // The upload source follows camera_open: the gallery URI from mData when false,
                // the camera file otherwise.
                String filepath;
                if(!camera_open)
                {
                    //获取相册图片路径
                    if(mData == null)
                    {
                        // There is no gallery result, or the last result carried no intent, so
                        // nothing is uploaded and no message is shown.
                        return;
                    }
                    Uri selectedImage = mData.getData();
                    String[] filePathColunm = {MediaStore.Images.Media.DATA};
                    // Resolves the content URI to a file path through the MediaStore DATA column,
                    // the same lookup onActivityResult uses for the preview.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColunm, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColunm[0]);
                    filepath = cursor.getString(columnIndex);
                    cursor.close();
                } else
                {
                    filepath = PicPath.getPicFront();
                }
                postImage(filepath);
                break;
            case R.id.lin_left:
                finishActivity(ImageUpActivity.class);
                break;
            case R.id.txt_imageup_look:
                Intent intentView = new Intent(this,ImageActivity.class);
                // Passes the image_url extra given at launch, not a newly uploaded URL; the new
                // URL only goes back to the caller.
                intentView.putExtra("image_url",mImageUrl);
                startActivity(intentView);
                break;
            case R.id.img_imageup:
                // This checks the permission state read in onCreate or answered since.
                if(!mCamera)
                {
                    showAlert("请先允许软件打开相机权限");
                    return;
                }
                String[] arr = {"从相册中选择","相机"};
                // The menu is rebuilt on every tap, and its listener decides which source the next
                // upload uses.
                menuWindow = new BottomCameraMenu("请选择图片",arr , this,new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.dialog_camera1://从相册选择
                                // Switches to gallery mode; the camera choice leaves camera_open
                                // untouched in this class.
                                camera_open = false;
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                break;
                            case R.id.dialog_camera2: //相机拍照
                                Intent camera_intent = new Intent(ImageUpActivity.this, CaptureActivity.class);
                                startActivityForResult(camera_intent, CAMERA_REQUEST_CODE);
                                break;
                            default:
                                break;
                        }
                    }
                });
                menuWindow.show();


                break;
        }
    }

    /**
     * Asks a crop activity for a 1:1 crop of 320 by 320 pixels, returned as data under
     * ZOOM_REQUEST_CODE.
     */
    private void startPhotoZoom(Uri uri)
    {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, ZOOM_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Stored before the result code is checked, so a canceled or camera result also replaces
        // mData, and a null intent makes the upload button return early.
        mData = data;
        // 如果返回码是可以用的
        if (resultCode != RESULT_CANCELED) {
        switch (requestCode)
        {
            case ZOOM_REQUEST_CODE:
                break;
            case IMAGE_REQUEST_CODE:
                // A result without an intent leaves the preview as it was.
                if(mData == null)
                {
                    break;
                }
                //读取相册图片
            try {
                Uri selectedImage = mData.getData();
                String[] filePathColunm = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColunm, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColunm[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                // This path is only logged here; postImage builds the same temp.jpg path for the
                // file it uploads.
                String strpath = Environment.getExternalStorageDirectory() + File.separator + "temp.jpg";
                Log.e("图片路径",strpath);
                Log.e("图片路径",picturePath);
                try {
                    // The preview uses the same sampled decode as the upload, so large gallery
                    // images are reduced before display.
                    Bitmap bm = getBitmap(picturePath);
                    mImgUp.setBackground(null);
                    mImgUp.setImageBitmap(bm);
                    // Portrait images (taller than wide) are turned 270 degrees. Landscape ones
                    // are reset to 0, because a rotation from an earlier pick may remain on the
                    // view.
                    if (bm.getHeight() > bm.getWidth()) {
                        if (mImgUp.getRotation() != 270) {
                            mImgUp.setRotation(270f);
                        }
                    } else {
                        mImgUp.setRotation(0f);
                    }
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int width = dm.widthPixels;  // 屏幕宽度（像素）
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mImgUp.getLayoutParams();
                    // Preview box of width/2+200 by width/2+100; a 1080 px screen gives 740 wide
                    // by 640 high.
                    params.height = width/2 + 100;
                    params.width = width/2 + 200;
                    mImgUp.setLayoutParams(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                // The outer catch covers a failed lookup, such as a null cursor from the query.
                e.printStackTrace();
            }
        }
        }
        // Passes on the stored intent, which is the same object as data.
        super.onActivityResult(requestCode, resultCode, mData);
    }

    /**
     * Needs a readable file path. The progress dialog opened next is closed in the response
     * callback, the failure callback or the outer catch.
     */
    void postImage(String path)
    {
        startProgressDialogS("上传中...");
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        try {
            // The downscaled bitmap is written to temp.jpg at quality 100, leaving the picture at
            // path as it was. That copy is the one that gets uploaded.
            Bitmap bmpImg = getBitmap(path);
            //创建一个文件保存图片
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.jpg");
            // Every upload overwrites the same temp.jpg.
            FileOutputStream out = null;
            // 或得输出流以便写图片进去
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The upload call is made only when compress reports the file as written.
            boolean written = bmpImg.compress(format, 100, out);
            out.close();
            if (written) {
                //图片上传
                //图片是根据byte流上传   将图片转换成byte流  ==》  创建RequestBody来封装byte流
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"),
                                                             file);   //表明是二进制流
                //将requestBody 封装到multipartBody中
                //file 为服务端的key值
                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
                // The user id is sent as a string next to the file part; enqueue runs the request
                // off the main thread, and Retrofit on Android calls back on the main thread.
                RestClientNew.getApi().uploadImage(body,""+myApp.getmUserId())
                        .enqueue(new Callback<StsFile>() {
                            @Override
                            public void onResponse(Call<StsFile> call, Response<StsFile> response) {
                                stopProgressDialog();
                                // A non-null body is treated as success; error responses arrive
                                // with a null body and take the else branch.
                                if(response.body()!= null)
                                {
                                    StsFile stsFile = response.body();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("image_type",mImageType);
                                    bundle.putString("file_url",stsFile.getUrl());
                                    // The extras go onto the launching intent itself, so the
                                    // caller gets its own extras back plus image_type and
                                    // file_url.
                                    mIntent.putExtras(bundle);
                                    final AlertDialog.Builder normalDialog =
                                            new AlertDialog.Builder(ImageUpActivity.this);

                                    normalDialog.setTitle("提示").setMessage("上传成功").
                                            setPositiveButton("确定",
                                                              new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which) {
                                                                      dialog.dismiss();
                                                                      // Result code 2 is set only when the user confirms
                                                                      // the dialog; any other way out finishes without
                                                                      // this result.
                                                                      setResult(2,mIntent);
                                                                      finish();
                                                                  }
                                                              });
                                    normalDialog.create().show();

                                } else
                                {
                                    String error = "";
                                    // Only a 400 response has its error body read as text for
                                    // handleError; other codes give handleError the status code
                                    // and an empty string.
                                    if(response.code() == 400)
                                    {
                                        try
                                        {
                                            error = response.errorBody().string();

                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                        RestResult restResult =  RestClientNew.handleError(response.code() , error);
                                        showToast(getApplicationContext() , restResult.getMessage());
                                    } else
                                    {
                                        RestResult restResult =  RestClientNew.handleError(response.code() ,"" );
                                        showToast(getApplicationContext() ,restResult.getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<StsFile> call, Throwable t)
                            {
                                stopProgressDialog();
                                // Called for network or conversion failures, where no HTTP
                                // response is available.
                                showToast(getApplicationContext() , "服务器请求失败");
                            }
                        });


            }
        } catch (Exception e) {
            // Any exception while decoding, writing or building the request ends here; the dialog
            // closes and the user is shown no message.
            stopProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Decodes srcPath in two passes, bounds first and then pixels, with an inSampleSize chosen so
     * the longer side ends up at or under 1200 px.
     */
    private Bitmap getBitmap(String srcPath) {

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decode only fills outWidth and outHeight; the flag must
        // be false again before the second decode, or that decode would return no pixels either.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int size = 0;
        float hh = 1200f;//这里设置高度为1200f
        float ww = 1200f;//这里设置宽度为1200f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            // The +1 rounds up, so for example 4000x3000 gives (int)(4000/1200)=3, plus 1 = 4,
            // decoding at 1000x750. Android rounds inSampleSize down to a power of two, so a
            // computed 3 decodes at half size. An image whose longer side is 1200 px or less keeps
            // size 1.
            size = (int) (newOpts.outWidth / ww);//用宽除以固定值获取压缩比
            size += 1;
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            size = (int) (newOpts.outHeight / hh);///用高除以固定值获取压缩比
            size += 1;
        } else {
            size = 1;
        }
        newOpts.inSampleSize = size;//设置缩放比例
        //重新读入图片，这时我们需要把inJustDecodeBounds 设回 false了
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // inPurgeable and inInputShareable are deprecated flags that newer Android versions
        // ignore.
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int q = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
        // Lowers JPEG quality in steps of 5 until the encoded bytes fit in 102400, or the quality
        // reaches 5, which stops it after at most 19 re-encodes. Only the final size is logged,
        // and the bitmap returned is the one decoded above.
        while (baos.toByteArray().length > 102400) { //100kb

            baos.reset();
            q -= 5;
            if (q <= 5) {
                q = 5;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
            if (q == 5) {
                break;
            }
        }
        Log.i("getBytes", "size==" + baos.toByteArray().length);
        return bitmap;
    }

    private void initView()
    {
        linRight = (LinearLayout) findViewById(R.id.lin_right);
        linLeft = (LinearLayout) findViewById(R.id.lin_left);

        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgRight = (ImageView) findViewById(R.id.img_right);
        txtLeft = (TextView) findViewById(R.id.txt_left);
        txtRight = (TextView) findViewById(R.id.txt_right);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        RelativeLayout relatveLayout = (RelativeLayout)findViewById(R.id.relatve_titile);
        mImgUp = (ImageView)findViewById(R.id.img_imageup);
        mBtnUp = (Button)findViewById(R.id.btn_imageup);
        mImgUp.setImageResource(R.drawable.default_img);
        TextView txtImgTag =(TextView) findViewById(R.id.txt_image_tag);
        txtImgLook = (TextView)findViewById(R.id.txt_imageup_look);

        // The title and tag below treat any value other than 1 as a work card, while the raw value
        // is what goes back to the caller.
        mImageType = mIntent.getIntExtra("image_type",1);
        mImageUrl =mIntent.getStringExtra("image_url");

        String title = mImageType == 1 ? "上传身份证" :"上传工作证";
        txtTitle.setText(title);
        String strImgTag = mImageType == 1 ? "请上传清晰的身份证正面照片" : "请上传清晰的工作证正面照片";
        txtImgTag.setText(strImgTag);
        txtTitle.setTextColor(getColorFromSrc(R.color.black));
        try {
            relatveLayout.setBackgroundResource(R.color.bg_color);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        linLeft.setVisibility(View.VISIBLE);
        imgLeft.setVisibility(View.VISIBLE);
        txtLeft.setText("返回");
        txtLeft.setVisibility(View.VISIBLE);
        imgLeft.setImageResource(R.drawable.left_main);
        txtLeft.setTextColor(getColorFromSrc(R.color.main_tab));
        linLeft.setOnClickListener(this);
        mImgUp.setOnClickListener(this);
        mBtnUp.setOnClickListener(this);
        txtImgLook.setOnClickListener(this);
        mImgUp.setBackground(null);

        // Only a non-empty image_url triggers a load: FileCache.apiUrl plus the relative path,
        // which replaces default_img once loaded.
        if(mImageUrl!= null && mImageUrl.length() >0)
        {
            Picasso.with(this)
                            .load(FileCache.apiUrl+mImageUrl)
                            .into(mImgUp);
        }

    }
}
