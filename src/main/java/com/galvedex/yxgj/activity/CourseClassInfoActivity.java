/*
 * Shows one lesson: its title, HTML content and id come from static fields of CourseInfoActivity,
 * not from the Intent. The screen posts a CourseClassRecord carrying that id. Only when the server
 * answers with a body does it render the content, with images downloaded by imgFetcher and handed
 * over through AsyncImageGetter. init must run before setCourseClassRecordData because the request
 * and its callback read mClassId and txtClassContent. Tapping the left bar item closes the screen.
 */
package com.galvedex.yxgj.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.activity.entity.CourseClassRecord;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.rest.RestResult;
import com.galvedex.yxgj.utils.AsyncImageGetter;
import com.galvedex.yxgj.utils.FileCache;

import java.io.InputStream;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseClassInfoActivity  extends BaseActivity implements View.OnClickListener {
	private LinearLayout linRight;
	private LinearLayout linLeft;
	private ImageView imgLeft;
	private ImageView imgRight;
	private TextView txtLeft;
	private TextView txtRight;
	private TextView txtTitle;
	private TextView txtClassContent;
	private String mClassTitle;
	private String mClassContent;
	private Long mClassId;

	private Intent mIntent;
	protected static final String TAG = "CourseClassInfoActivity";

	// 获取图片的方法, on imgGetter's thread
	Html.ImageGetter imgFetcher = new Html.ImageGetter() {

		// Builds a URL, downloads the image in a blocking call, then sets its bounds to its
		// intrinsic size so the HTML layout reserves its real width and height. Any failure
		// returns null: a malformed URL, a network error, or a stream that cannot be decoded
		// (createFromStream then yields null and setBounds throws).
		public Drawable getDrawable(String source) {
			// 相对路径拼接到接口地址
			Drawable drawable = null;
			try {
				URL url = null;
				// A source that already carries a scheme or the media host is opened as given.
				// Anything else is treated as a path under FileCache.apiUrl, so "/upload/a.png"
				// becomes FileCache.apiUrl + "/upload/a.png".
				if(source.contains("http://") || source.contains("https://") || source.contains("media-host.example")){
					url = new URL(source);
				}else{
					url = new URL(FileCache.apiUrl + source);
				}
				// try-with-resources closes the stream even when decoding throws.
				try (InputStream stream = url.openStream()) {
					drawable = Drawable.createFromStream(stream, ""); // 获取网路图片
				}
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
				return drawable;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
		}
	};
	/** Shows the lesson text at once and its images as they arrive, laid out again with their size. */
	Html.ImageGetter imgGetter = new AsyncImageGetter(this, imgFetcher, new Runnable() {
		public void run() {
			// Setting the current text again makes the TextView re-measure and redraw its image
			// spans.
			txtClassContent.setText(txtClassContent.getText());
		}
	});


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_courseclass_info);
		mIntent = getIntent();
		init();
		setCourseClassRecordData();
	}

	private void init() {
		linRight = (LinearLayout) findViewById(R.id.lin_right);
		linLeft = (LinearLayout) findViewById(R.id.lin_left);
		imgLeft = (ImageView) findViewById(R.id.img_left);
		imgRight = (ImageView) findViewById(R.id.img_right);
		txtLeft = (TextView) findViewById(R.id.txt_left);
		txtRight = (TextView) findViewById(R.id.txt_right);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtClassContent = (TextView) findViewById(R.id.txt_courseclass_info);
		// CourseInfoActivity must have filled these statics before this screen starts; null
		// content simply leaves the body empty (see initData).
		mClassTitle = CourseInfoActivity.classTitle;
		mClassContent = CourseInfoActivity.classContent;
		mClassId = CourseInfoActivity.classId;
		txtTitle.setText(mClassTitle);
		txtLeft.setText("目录");
		imgLeft.setVisibility(View.VISIBLE);
		txtLeft.setVisibility(View.VISIBLE);
		imgLeft.setImageResource(R.drawable.left_white);
		linLeft.setOnClickListener(this);
	}
	
	/**
	 * Rendering is gated on the server reply: a non-null body calls initData. A 400 passes the
	 * error body text to handleError for the toast, and other codes pass an empty string.
	 * onFailure does nothing, so after a network failure the content stays blank.
	 */
	void setCourseClassRecordData() {
		try {
			CourseClassRecord courseClassRecord = new CourseClassRecord();
			courseClassRecord.setCourseClassId(mClassId);
			RestClientNew.getApi().setCourseClassRecord(courseClassRecord).enqueue(new Callback<CourseClassRecord>() {
				
				@Override
				public void onResponse(Call<CourseClassRecord> call, Response<CourseClassRecord> response) {
					if (response.body() != null){
						initData();
					}else{
						if(response.code() == 400) {
							String error = "";
							try {
								error = response.errorBody().string();
							} catch (Exception e) {
								e.printStackTrace();
							}
							RestResult restResult = RestClientNew.handleError(response.code(), error);
							showToast(getApplicationContext(), restResult.getMessage());
						}else{
							RestResult restResult = RestClientNew.handleError(response.code(), "");
							showToast(getApplicationContext(), restResult.getMessage());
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
	
	void  initData(){
		// Null or empty content skips rendering entirely.
		if (mClassContent != null && mClassContent.length() > 0){
			txtClassContent.setMovementMethod(ScrollingMovementMethod
					.getInstance());
			// This replaces the scrolling method set just above; LinkMovementMethod also scrolls
			// and makes links in the HTML clickable.
			txtClassContent.setMovementMethod(LinkMovementMethod.getInstance());
			// Images go through imgGetter; the null tag handler leaves unknown tags to Html's
			// default handling.
			txtClassContent.setText(Html.fromHtml(mClassContent, imgGetter,null));
		}
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_left:
			finish();
			break;
		default:
			break;
		}
	}
}
