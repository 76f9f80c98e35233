/*
 * Stand-in for the zxing scan library's CaptureActivityHandler (com.zxing.scan.decoding).
 * Here, as in the real one: a decode thread takes preview frames from CameraManager (the image file
 * of system property scan.image), decodes them with zxing core (pixels -> RGBLuminanceSource ->
 * HybridBinarizer -> MultiFormatReader), and this handler, on the main looper, hands the Result to the
 * activity's handleDecode(Result, Bitmap). The activity is called by method name, as the real handler
 * calls its capture activity. A frame that yields no code (an empty frame, nothing found) asks, after a
 * short pause, for the next preview frame, until a code is read or the handler quits.
 */
package com.zxing.scan.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.scan.camera.CameraManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

public class CaptureActivityHandler extends Handler {

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private static final long FRAME_PAUSE_MS = 100;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final Activity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private State state;

	public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((Bitmap) msg.obj);
				}
			}
		};
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	/** Runs on the decode thread. */
	private void decode(Bitmap frame) {
		if (frame == null) {
			sendEmptyMessageDelayed(DECODE_FAILED, FRAME_PAUSE_MS);
			return;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			Result result = reader.decodeWithState(bitmap);
			obtainMessage(DECODE_SUCCEEDED, new Object[] { result, frame }).sendToTarget();
		} catch (ReaderException e) {
			sendEmptyMessageDelayed(DECODE_FAILED, FRAME_PAUSE_MS);
		} finally {
			reader.reset();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == DECODE_SUCCEEDED && state != State.DONE) {
			state = State.SUCCESS;
			Object[] decoded = (Object[]) message.obj;
			callActivity("handleDecode", new Class<?>[] { Result.class, Bitmap.class }, decoded);
		} else if (message.what == DECODE_FAILED && state == State.PREVIEW) {
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			callActivity("drawViewfinder", new Class<?>[0], new Object[0]);
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	private void callActivity(String name, Class<?>[] types, Object[] args) {
		try {
			activity.getClass().getMethod(name, types).invoke(activity, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(activity.getClass().getName() + " has no public " + name, e);
		}
	}
}
