/*
 * Shows and edits the signed-in user's profile: the nickname, the avatar, and a link to the
 * security settings screen. The launching intent supplies the current avatar path and nickname.
 * Leaving by either back control returns result code 1 with the latest nickname in "firstname".
 * Nickname edits go through a child screen under request code 1. For the avatar, a bottom menu
 * picks a gallery or camera image, onActivityResult shows it at once, and postImage writes it as a
 * JPEG to external storage for updateImg to upload. On success updateImg chains into
 * updateMemberHead to save the returned URL.
 */
package com.galvedex.yxgj.activity;

import android.Manifest;
import android.content.ContentResolver;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.Document;
import com.galvedex.yxgj.activity.entity.Member;
import com.galvedex.yxgj.activity.entity.StsFile;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.FileCache;
import com.galvedex.yxgj.wheel.BottomCameraMenu;
import com.galvedex.yxgj.wheel.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit.mime.TypedFile;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonSetActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout linLeft;
	private LinearLayout linRight;
	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView txtLeft;
	private TextView txtRight;
	private TextView txtTitle;
	
	private CircleImageView imageHead;
	private TextView txtNickName;
	
	private LinearLayout linNickName;//昵称模块
	private LinearLayout linSafe;//安全设置模块
	
	//底部弹出框
	private BottomCameraMenu menuWindow;
	/**
	 * Request codes 2 and 3 route camera and gallery results in onActivityResult; both differ from
	 * 1, which the nickname screen uses.
	 */
	public static final int CAMERA_REQUEST_CODE = 2;
	
	private Intent mIntent = null;
	/**
	 * Avatar path from the launching intent, appended to FileCache.apiUrl to form the image
	 * address; it stays null when the extra is absent.
	 */
	private String mMemberHead = "";
	/**
	 * Nickname sent back to the caller on exit; it starts as the intent's value and is replaced by
	 * each nickname the child screen returns.
	 */
	private String mFirstname = "";
	private String mNewFirstname = "";

	protected static final String TAG = "PersonSetActivity";
	
	public static final int IMAGE_REQUEST_CODE = 3;
	
	RelativeLayout relaHead;
	
	/**
	 * Set to 1 after a gallery pick and 2 after a camera shot; onActivityResult sets it just
	 * before calling postImage, which uses it to choose how to read the image from the intent.
	 */
	private int imgType;
	
	private PackageManager mPackageManager;
	boolean		mCamera;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personset);
		mPackageManager = this.getPackageManager();
		// The camera permission is checked by package name. The flag gates the whole avatar menu
		// in onClick. Request code 1 here is for the permission dialog, whose answer sets the flag.
		mCamera = mPackageManager.checkPermission(Manifest.permission.CAMERA, "com.galvedex.yxgj") == PackageManager.PERMISSION_GRANTED;
		if (!mCamera)
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
		init();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the request made in onCreate is handled; grantResults is empty when the dialog is
		// interrupted without an answer, which leaves the flag false.
		if (requestCode == 1)
			mCamera = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
	}

	private void init() {
		linRight = (LinearLayout)findViewById(R.id.lin_right);
		linLeft = (LinearLayout)findViewById(R.id.lin_left);
		
		imgLeft = (ImageView)findViewById(R.id.img_left);
		imgRight = (ImageView)findViewById(R.id.img_right);
		
		txtLeft = (TextView)findViewById(R.id.txt_left);
		txtRight = (TextView)findViewById(R.id.txt_right);
		txtTitle = (TextView)findViewById(R.id.txt_title);
		
		relaHead = (RelativeLayout)findViewById(R.id.rela_personset_head);
		
		imageHead = (CircleImageView)findViewById(R.id.image_personset_head);
		txtNickName = (TextView)findViewById(R.id.txt_personset_nickname);
		
		linNickName = (LinearLayout)findViewById(R.id.lin_personset_nickname);
		linSafe = (LinearLayout)findViewById(R.id.lin_personset_safe);
		
		// The same intent object is reused as the result intent on exit, so the extras it arrived
		// with go back to the caller along with "result" and "firstname".
		mIntent = getIntent();
		
		mMemberHead = mIntent.getStringExtra("memberhead");
		mFirstname = mIntent.getStringExtra("firstname");
		
		txtTitle.setText("个人设置");
		
		linLeft.setVisibility(View.VISIBLE);
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setText("返回");
		txtLeft.setVisibility(View.VISIBLE);
		
		imgLeft.setImageResource(R.drawable.left_white);
		
		linLeft.setOnClickListener(this);
		
		linNickName.setOnClickListener(this);
		linSafe.setOnClickListener(this);
		
		relaHead.setOnClickListener(this);
		
		txtNickName.setText(mFirstname);
		// With no avatar path, the layout's own image stays in place.
		if(mMemberHead != null && mMemberHead.length() > 0)
			Picasso.with(this).load(FileCache.apiUrl + mMemberHead).into(imageHead);
		
	}
	
	/*
	 * 在Activity中重写onKeyDown()方法，返回点击事件的代码
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The hardware back key must return the same result as the title-bar back button. It sends
        // mFirstname, which onActivityResult sets to the edited nickname.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
       	 Bundle _bundle = new Bundle();
   		_bundle.putString("result", "ok");
   		_bundle.putString("firstname", mFirstname);
   		mIntent.putExtras(_bundle);
   		setResult(1, mIntent);
   		finish();
   		return true;
       }  
        return super.onKeyDown(keyCode, event);  
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_left:
			// Same result as the hardware back key in onKeyDown, so the caller sees one outcome
			// whichever control is used.
			Bundle _bundle = new Bundle();
			_bundle.putString("result", "ok");
			_bundle.putString("firstname", mFirstname);
			mIntent.putExtras(_bundle);
			setResult(1, mIntent);
			finish();
			break;
		case R.id.lin_personset_nickname:
			Intent intent = new Intent(PersonSetActivity.this,PersonNikeNameActivity.class);
			// The child screen starts from the nickname currently shown; its answer comes back
			// under request code 1 and is read in onActivityResult.
			intent.putExtra("firstname", txtNickName.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.lin_personset_safe:
			Intent safe = new Intent(PersonSetActivity.this,PersonSafeActivity.class);
			startActivity(safe);
			break;
		case R.id.rela_personset_head://更换头像
			// Without camera permission neither choice is offered, the gallery one included.
			if(!mCamera)
			{
				showAlert("请先允许软件打开相机权限");
				return;
			}
			String [] menu = {"从相册中选择","相机"}; 
        	menuWindow = new BottomCameraMenu("请选择图片",menu, PersonSetActivity.this, new View.OnClickListener() {
 				@Override
				public void onClick(View v) {
					// The first label, the gallery, belongs to dialog_camera1 and the second, the
					// camera, to dialog_camera2.
					switch (v.getId()) {
					case R.id.dialog_camera1:{
						Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        
                        startActivityForResult(intent, IMAGE_REQUEST_CODE);
						break;
					}
					case R.id.dialog_camera2:{
                        // 跳转到调用系统相机
        	            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	            // With no output location given, the camera app returns only a small
        	            // bitmap in the "data" extra, which is what onActivityResult and postImage
        	            // read.
        	            startActivityForResult(intent, CAMERA_REQUEST_CODE);
						break;
					}
					default:
						break;
					}
					
				}
			});
 			
        	menuWindow.show();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The nickname case runs whenever an intent comes back, whatever the result code; if the
		// intent lacks "firstname", both the label and mFirstname become null.
		if(data != null)
		{
			switch (requestCode) {
			case 1:
				mNewFirstname = data.getStringExtra("firstname");
				txtNickName.setText(mNewFirstname);
				mFirstname = mNewFirstname;
				break;
			}
		}
		
		// The photo cases run only when the picker or camera was not cancelled.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
	        case CAMERA_REQUEST_CODE:
	        	
				if(data != null)
				{
					try{
						imgType = 2;
		           // The thumbnail is shown at once, before any upload, so the avatar changes on
		           // screen even if the upload later fails.
		           Bitmap bitmap_photo = (Bitmap) data.getExtras().get("data");
					   
					   imageHead.setImageBitmap(bitmap_photo);

					   // postImage reads the same extra again from this intent, now that imgType
					   // is 2.
					   postImage(data);
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}
	        	break;	
	        case IMAGE_REQUEST_CODE:
	        	if (data != null) {
				try{
					imgType = 1;
					Uri originalUri = data.getData(); 
					
					 // 显示图片  
		        	
		        	String[] proj = {MediaStore.Images.Media.DATA};  

		        	ContentResolver resolver = this.getContentResolver(); 

		        	// The picked content URI is turned into a file path through the MediaStore
		        	// DATA column; postImage repeats this query to get the same path.
		        	Cursor cursor = resolver.query(originalUri, proj, null, null, null);  

		        	cursor.moveToFirst();  

		        	String imgPath = cursor.getString(cursor.getColumnIndex(proj[0]));  
		        	Log.e("图片路径",Environment.getExternalStorageDirectory()+File.separator+"temp.jpg");
		        	Log.e("图片路径", imgPath);
		        	//将路径转换成bitmap 
		           try {  
		        	            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(imgPath));  
		 
		        	//将bitmap设置到imageview 
		        	   imageHead.setImageBitmap(bitmap);  
		        	   postImage(data);
		        	         } catch (FileNotFoundException e) {  
		        	             e.printStackTrace();  
		        	         }  
					
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			break;	
			}
		}
		// The base class gets every result after this handling, including the nickname and photo
		// codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only the first intent is used; its content and imgType decide which branch builds the upload
	 * file.
	 */
	void postImage (Intent... intents)
	{
		Intent _data = intents[0];
		if (_data == null)
			return;
		Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;
		
		try{
			if(imgType == 2)
			{
				Bitmap bitmap = (Bitmap) _data.getExtras().get("data");
				FileOutputStream fOut = null;
				// The target folder is the external storage root, created if missing.
				File file = new File(Environment.getExternalStorageDirectory() + File.separator);
	            if(!file.exists()){
	            	file.mkdir();
	            }
	            String str = Environment.getExternalStorageDirectory() + File.separator + "tempxhk.jpg";
	            File tempFile = new File(str);
	            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));

	            // The thumbnail is saved at quality 80, read back, then written again at quality
	            // 100 into the same tempxhk.jpg, which is the file uploaded.
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
	            bos.flush();  
	            bos.close();
	            Bitmap bm = BitmapFactory.decodeStream(new FileInputStream(Environment.getExternalStorageDirectory() + File.separator + "tempxhk.jpg"));
	            File fle = new File(Environment.getExternalStorageDirectory() + File.separator + "tempxhk.jpg");
	            try {
	        		fOut = new FileOutputStream(fle);
	        	} catch (FileNotFoundException e) {
	        		e.printStackTrace();
	        	}
	        	// The upload starts only when compress reports success; otherwise nothing is sent
	        	// and no message appears.
	        	if(bm.compress(mFormat, 100, fOut))
	        	{
	        		TypedFile image = new TypedFile(Document.MimeType.IMAGE_JPEG, fle);
		    		RequestBody uploadBody = RequestBody.create(MediaType.parse("application/otcet-stream"), fle);
		    		// The server receives the image as a multipart part named "file" carrying the
		    		// file's own name, tempxhk.jpg in this branch.
		    		MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("file", fle.getName(), uploadBody); 
		    		updateImg (uploadFile);
	        	}
			}
			else
			{
				Uri originalUri = _data.getData(); 
	        	
	        	String[] proj = {MediaStore.Images.Media.DATA};  

	        	ContentResolver resolver = this.getContentResolver(); 

	        	Cursor cursor = resolver.query(originalUri, proj, null, null, null);  

	        	cursor.moveToFirst();  

	        	String imgPath = cursor.getString(cursor.getColumnIndex(proj[0]));  
	        	
	        	//将路径转换成bitmap 
	            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(imgPath)); 
	        	FileOutputStream fOut = null;
	        	Log.e("图片路径werwer", imgPath);
	        	// In the gallery branch the re-encoded JPEG is written to a copy beside the camera's,
	        	// leaving the picture at the path the cursor returned as it was, and the copy is uploaded.
	        	File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.jpg");
	        	try {
	    			fOut = new FileOutputStream(file);
	    		} catch (FileNotFoundException e) {
	    			e.printStackTrace();
	    		}
	    		if(bitmap.compress(mFormat, 100, fOut))
	    		{
	    			TypedFile image = new TypedFile(Document.MimeType.IMAGE_JPEG, file);
	    			RequestBody uploadBody = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
	    			MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("file", file.getName(), uploadBody); 
	    			updateImg (uploadFile);
	    		}
			}
	            
		}catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	private void updateImg (MultipartBody.Part file)
	{
		// The user id is sent as text by prefixing an empty string, and the call is enqueued so
		// the result arrives in the callbacks below.
		RestClientNew.getApi().uploadImage(file, "" + myApp.getmUserId()).enqueue(new Callback<StsFile>() {
			@Override
			public void onResponse(Call<StsFile> call, Response<StsFile> response) {
				// A missing body means an HTTP error: for 400 the error body text goes to
				// handleError, for other codes an empty message does, and either way its message
				// is shown as a toast.
				if(response.body() == null)
				{
					stopProgressDialog();
					int code = response.code();
					String errmessage = "";
					if(code == 400)
					{
						try {
							errmessage = response.errorBody().string();
						} catch (Exception e) {
							e.printStackTrace();
						}
						RestResult result = RestClientNew.handleError(response.code(), errmessage);
						showToast(getApplicationContext(), result.getMessage());
					}
					else
					{
						RestResult result = RestClientNew.handleError(response.code(), "");
						showToast(getApplicationContext(), result.getMessage());
					}
				}else
				{
					// On success the progress dialog is left running; updateMemberHead stops it
					// when the second request finishes.
					StsFile data = response.body();
					Member _member = new Member ();
					_member.setId(myApp.getmUserId());
					_member.setAvatarUrl(data.getUrl());
					updateMemberHead(_member);
				}
			}
			@Override
			public void onFailure(Call<StsFile> call, Throwable t) {
				stopProgressDialog();
				showToast(getApplicationContext(), "服务器请求失败");
			}
		});
	}
	
	private void updateMemberHead (Member _member)
	{
		// Saves the uploaded image URL as the member's avatar; this second step after updateImg
		// closes the progress dialog on every outcome and confirms success with an alert.
		RestClientNew.getApi().uploadHeadImage(_member).enqueue(new Callback<JsonObject>() {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				stopProgressDialog();
				showToast(getApplicationContext(), "服务器请求失败");
			}

			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				stopProgressDialog();
				if(response.body() == null)
				{
					int code = response.code();
					String errmessage = "";
					if(code == 400)
					{
						try {
							errmessage = response.errorBody().string();
						} catch (Exception e) {
							e.printStackTrace();
						}
						RestResult result = RestClientNew.handleError(response.code(), errmessage);
						showToast(getApplicationContext(), result.getMessage());
					}
					else
					{
						RestResult result = RestClientNew.handleError(response.code(), "");
						showToast(getApplicationContext(), result.getMessage());
					}
				}
				else
					showAlert("更新头像成功");
			}
		});
	}
}
