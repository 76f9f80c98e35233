/*
 * Stand-in for the zxing scan library's CirculateCaptureActivityHandler (com.zxing.scan.decoding),
 * the handler of the library's repeated-scan screen. It works as CaptureActivityHandler does: frames
 * of the image file in system property scan.image, decoded by zxing core, each Result handed to the
 * activity's handleDecode(Result, Bitmap) on the main looper.
 */
package com.zxing.scan.decoding;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

public final class CirculateCaptureActivityHandler extends CaptureActivityHandler {

	public CirculateCaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(activity, decodeFormats, characterSet);
	}
}
