package com.galvedex.yxgj.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;

import java.io.InputStream;
import java.net.URL;

/**
 * 异步加载 HTML 中的图片: gives Html.fromHtml an empty placeholder for each image, whose source is
 * a path under FileCache.apiUrl, and fetches the image on a thread of its own, so the text shows at
 * once. When the image arrives the placeholder takes it and relayout runs on the UI thread; an
 * image that can't be read leaves its placeholder empty.
 */
public class AsyncImageGetter implements Html.ImageGetter {

	private final Activity mActivity;
	private final Runnable mRelayout;

	public AsyncImageGetter(Activity activity, Runnable relayout) {
		mActivity = activity;
		mRelayout = relayout;
	}

	@Override
	public Drawable getDrawable(final String source) {
		final LevelListDrawable placeholder = new LevelListDrawable();
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(FileCache.apiUrl + source);
					final Drawable drawable;
					try (InputStream stream = url.openStream()) {
						drawable = Drawable.createFromStream(stream, ""); // 获取网路图片
					}
					if (drawable == null)
						return;
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							// Without bounds, the drawable has zero size and does not appear in the text.
							drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							placeholder.addLevel(1, 1, drawable);
							placeholder.setBounds(drawable.getBounds());
							placeholder.setLevel(1);
							mRelayout.run();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return placeholder;
	}
}
