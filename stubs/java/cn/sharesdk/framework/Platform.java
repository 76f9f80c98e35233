/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework): one share target (WeChat, Weibo, QQ, SMS).
 * Here no share client is installed and nothing leaves the device: share() reports the share done
 * (onComplete with ACTION_SHARE and the shared fields) to the listener on the main looper.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_SHARE = 9;

	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		final HashMap<String, Object> res = new HashMap<String, Object>(params.fields);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onComplete(Platform.this, ACTION_SHARE, res);
				}
			}
		});
	}

	/** What to share: text, an image by URL or as a bitmap. */
	public static class ShareParams {

		final HashMap<String, Object> fields = new HashMap<String, Object>();

		public void setText(String text) {
			fields.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			fields.put("imageUrl", imageUrl);
		}

		public void setImageData(Bitmap imageData) {
			fields.put("imageData", imageData);
		}
	}
}
