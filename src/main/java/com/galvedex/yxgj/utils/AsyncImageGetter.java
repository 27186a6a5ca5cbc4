package com.galvedex.yxgj.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;

/**
 * 异步加载 HTML 中的图片: hands Html.fromHtml an empty placeholder for each image at once, so the
 * text shows without waiting, and has the screen's own getter fetch the image on a thread of its
 * own. When the image arrives the placeholder takes it and relayout runs on the UI thread; an image
 * the getter can't give leaves its placeholder empty.
 */
public class AsyncImageGetter implements Html.ImageGetter {

	private final Activity mActivity;
	private final Html.ImageGetter mGetter;
	private final Runnable mRelayout;

	public AsyncImageGetter(Activity activity, Html.ImageGetter getter, Runnable relayout) {
		mActivity = activity;
		mGetter = getter;
		mRelayout = relayout;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final LevelListDrawable placeholder = new LevelListDrawable();
		new Thread(new Runnable() {
			public void run() {
				final Drawable drawable = mGetter.getDrawable(source);
				if (drawable == null)
					return;
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						placeholder.addLevel(1, 1, drawable);
						placeholder.setBounds(drawable.getBounds());
						placeholder.setLevel(1);
						mRelayout.run();
					}
				});
			}
		}).start();
		return placeholder;
	}
}
