/*
 * Stand-in for the camera driver of the zxing scan library (com.zxing.scan.camera.CameraManager).
 * Here the "camera" is the image file named by the system property scan.image: while the preview
 * runs, each requested frame is that file, decoded with android.graphics.BitmapFactory. With the
 * property unset or the file unreadable the frame is empty (null), as a camera that sees nothing.
 */
package com.zxing.scan.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CameraManager {

	private static CameraManager cameraManager;

	private boolean open;
	private volatile boolean previewing;

	private CameraManager() {
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** Opens the camera; the preview would be drawn on the given surface. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (holder == null) {
			throw new IOException("no preview surface");
		}
		open = true;
	}

	public void closeDriver() {
		stopPreview();
		open = false;
	}

	public void startPreview() {
		if (open) {
			previewing = true;
		}
	}

	public void stopPreview() {
		previewing = false;
	}

	/**
	 * Asks for one preview frame: on the handler's thread the frame is read and sent to the handler
	 * as a message with the given what and the Bitmap, or null for an empty frame, as obj.
	 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (!previewing) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				String path = System.getProperty("scan.image");
				if (!previewing) {
					return;
				}
				Bitmap frame = null;
				if (path != null) {
					try (InputStream in = new FileInputStream(path)) {
						frame = BitmapFactory.decodeStream(in);
					} catch (IOException e) {
						// an empty frame ("" names no file either)
					}
				}
				handler.obtainMessage(message, frame).sendToTarget();
			}
		});
	}
}
