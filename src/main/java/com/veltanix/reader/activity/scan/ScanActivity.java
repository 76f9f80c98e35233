/*
 * Scans book codes with the camera or takes them typed in, then routes each code by the type
 * chosen on the radio buttons. The camera opens only once a preview surface exists, either
 * directly in onResume or later in surfaceCreated. Decoded text reaches handleDecode, and both
 * scanned and typed codes pass through resultReduction: nine characters go to a borrow or
 * problem-report screen, thirteen start a network ISBN lookup, and QR text opens a web view. Each
 * rejected or failed path posts a delayed message to stopHandler, which restarts preview and
 * decoding so scanning resumes. The shared Common.problemFlag switches the screen into
 * problem-report mode and is cleared in onDestroy.
 */
package com.veltanix.reader.activity.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpConnect;
import com.veltanix.reader.activity.AllWebView;
import com.veltanix.reader.activity.side.ScanISBN;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.more.AboutInLib;
import com.zxing.scan.camera.CameraManager;
import com.zxing.scan.decoding.CaptureActivityHandler;
import com.zxing.scan.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * ClassDescription: 二维码扫码界面
 */
@SuppressLint("NewApi")
public class ScanActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Created in initCamera and set to null in onPause after it quits; while it is null,
	 * continuePreview and onResume have nothing to restart.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Tells onResume whether the preview surface already exists, so it can open the camera at once
	 * instead of waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Both this and characterSet are reset to null on every resume and passed to
	 * CaptureActivityHandler when it is created.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private Button help;
	private EditText hand_edit;
	private ImageView cancel;
	private TextView bar_text;
	private TextView title;
	private RadioButton qfqBar;
	private RadioButton isbnBar;
	private RadioButton twoBar;
	/**
	 * Shared by every navigation path, so each path overwrites it before use.
	 */
	Intent intent;
	private RelativeLayout readio_rl, read_rl;
	/**
	 * Shared by both lookup tasks; each onPreExecute replaces it and the matching onPostExecute
	 * dismisses it.
	 */
	private DialogUtils mDialogUtils;

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_layout);
		// A failed camera init only shows a toast; the views are still set up, so typed codes keep
		// working.
		try {
			CameraManager.init(getApplication());
		} catch (Exception e) {
			ToastUtils.show(this, "请确认已打开摄像头权限");
		}
		findView();
		hasSurface = false;

	}

	private void findView() {
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.scan_book_title);
		bar_text = (TextView) findViewById(R.id.bar_text);
		help = (Button) findViewById(R.id.freshman_help_btn);
		hand_edit = (EditText) findViewById(R.id.hand_edit);
		qfqBar = (RadioButton) findViewById(R.id.barcode_radiobutton);
		isbnBar = (RadioButton) findViewById(R.id.isbn_radiobutton);
		twoBar = (RadioButton) findViewById(R.id.two_dimmensioncode_radiobutton);
		readio_rl = (RelativeLayout) findViewById(R.id.readio_rl);
		read_rl = (RelativeLayout) findViewById(R.id.read_rl);
		// In problem-report mode the type selectors and their panel are hidden, so only the
		// default code type is offered.
		if (Common.problemFlag) {
			readio_rl.setVisibility(View.GONE);
			read_rl.setVisibility(View.GONE);
		} else {
			readio_rl.setVisibility(View.VISIBLE);
			read_rl.setVisibility(View.VISIBLE);
		}
		cancel.setOnClickListener(this);
		help.setOnClickListener(this);
		qfqBar.setOnClickListener(this);
		isbnBar.setOnClickListener(this);
		twoBar.setOnClickListener(this);
		hand_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false on every path leaves the editor action unconsumed, so the
				// keyboard's default handling still runs.
				if (TextUtils.isEmpty(hand_edit.getText())) {
					Toast.makeText(ScanActivity.this, "输入内容不能为空", 1000).show();
				} else {
					String code = hand_edit.getText().toString().trim();
					// In problem-report mode the typed code skips the length and type checks and
					// goes straight to ShootBookCover under "codeRes".
					if (Common.problemFlag) {
						intent = new Intent(ScanActivity.this, ShootBookCover.class);
						Bundle bundle = new Bundle();
						bundle.putString("codeRes", code);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else {
						resultReduction(code);
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//取消按钮
		case R.id.title_left_button:
			finish();
			break;
		//新手帮助
		case R.id.freshman_help_btn:
			intent = new Intent(ScanActivity.this, AboutInLib.class);
			intent.putExtra("flag", 3);
			startActivity(intent);
			break;
		//青番茄条码
		case R.id.barcode_radiobutton:
			bar_text.setText("青番茄条码是图书翻开第一页的9位数条码，\n扫书后按照提示操作即可免费借书");
			title.setText(R.string.scan_book_title);
			hand_edit.setVisibility(View.VISIBLE);
			help.setVisibility(View.VISIBLE);
			break;
			//isbn码识别
		case R.id.isbn_radiobutton:
			bar_text.setText("ISBN是置于图书封底的13位标准书号，扫描后即\n可查询附近是否有IN LIBRARY可免费借阅这本书");
			title.setText("扫书-ISBN码");
			hand_edit.setVisibility(View.VISIBLE);
			help.setVisibility(View.GONE);
			break;
			//二维码识别
		case R.id.two_dimmensioncode_radiobutton:
			title.setText("扫书-二维码");
			bar_text.setText("请将二维码置于扫描框内");
			// INVISIBLE keeps the input's layout space, so the rest of the screen does not shift
			// when switching to QR mode.
			hand_edit.setVisibility(View.INVISIBLE);
			help.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 接收扫码信息，先回收内存，再按所选码类型处理
	 * @param result 扫码结果字符串
	 */

	private void resultReduction(String result) {
		System.gc();
		Log.i("", "codeString = " + result);
		// Only the length is checked. For example, a 13-character ISBN passes the ISBN branch,
		// while a 12-character one shows a toast and scanning restarts 1000 ms later.
		int lenght = result.length();
		//判断是否为青番茄条码
		if (qfqBar.isChecked()) {
			if (lenght == 9) {
				// Both branches finish this activity, so back navigation skips the scanner.
				if (Common.problemFlag) {
					intent = new Intent(ScanActivity.this, ShootBookCover.class);
					intent.putExtra("codeRes", result);
					startActivity(intent);
					finish();
				} else {
					intent = new Intent(ScanActivity.this, BorrowCartActivity.class);
					intent.putExtra("codeRes", result);
					startActivity(intent);
					finish();
				}
			} else {
				ToastUtils.show(this, R.string.invalid_qfqcode);
				stopHandler.sendEmptyMessageDelayed(1, 1000);
			}
		//ISBN码
		} else if (isbnBar.isChecked()) {
			if (lenght == 13) {
				// The activity is not finished here, so returning from ScanISBN comes back to the
				// scanner.
				new IsHaveBookTask(result).execute();//任务执行

			} else {
				ToastUtils.show(this, R.string.invalid_isbncode);
				stopHandler.sendEmptyMessageDelayed(1, 1000);
			}
		//二维码
		} else if (twoBar.isChecked()) {
			// The decoded text is passed unchanged as the page URL.
			intent = new Intent(ScanActivity.this, AllWebView.class);
			intent.putExtra("url", result);
			startActivity(intent);
			finish();
		} else {
			ToastUtils.show(this, R.string.scan_type_choose);
			stopHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	/**
	 * ClassDescription:ISBN任务,实现者
	 */
	class IsHaveBookTask extends AsyncTask<Void, Void, String> {
		private String code;

		public IsHaveBookTask(String code) {
			this.code = code;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(ScanActivity.this);
			mDialogUtils.setResId(R.string.searching);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String url = "";
			// The last path segment is Common.userPosition when a location is known, otherwise
			// "0"; the code is URI-encoded, so plain ISBN digits pass through unchanged.
			if (BaseApp.isLocation) {//已定位时带上用户位置
				url = "https://api.library-app.example/Borrow/ScanTheISBN/" + Uri.encode(code) + "/" + Common.areaId + "/"
						+ Common.userPosition;
			} else {
				url = "https://api.library-app.example/Borrow/ScanTheISBN/" + Uri.encode(code) + "/" + Common.areaId + "/0";
			}
			// Runs on a background thread; an empty return value is treated as a failure in
			// onPostExecute.
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			Log.i("", "ScanTheISBN result = " + result);
			// An empty response silently resumes scanning after one second.
			if (TextUtils.isEmpty(result)) {
				stopHandler.sendEmptyMessageDelayed(1, 1000);
			} else {
				JSONObject json;
				try {
					json = JSON.parseObject(result);
				} catch (Exception e) {
					stopHandler.sendEmptyMessageDelayed(1, 1000);
					// Returning here stops any further use of a response that is not valid JSON.
					return;
				}
				// A result code of 200 counts as found: sResultMsg becomes the book name and the
				// full JSON is passed along. Any other code offers the fallback dialog instead.
				if (json.getIntValue("iResultCode") == 200) {
					Intent intent = new Intent(ScanActivity.this, ScanISBN.class);
					intent.putExtra("bookName", json.getString("sResultMsg"));
					intent.putExtra("resultJson", result);
					startActivity(intent);
				} else {
					dialog(code);
				}
			}
		}
	}

	/**
	 * The negative button restarts scanning after one second; the positive button starts the
	 * second lookup, whose failure paths restart scanning instead.
	 */
	private void dialog(final String code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("青番茄暂无这本书，请去豆瓣看看");
		builder.setTitle("去豆瓣看看");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new DoubanISBNTask(code).execute();//任务
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stopHandler.sendEmptyMessageDelayed(1, 1000);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * ClassDescription:豆瓣ISBN任务
	 */
	class DoubanISBNTask extends AsyncTask<Void, Void, String> {
		private String code;

		public DoubanISBNTask(String code) {
			this.code = code;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialogUtils = new DialogUtils(ScanActivity.this);
			mDialogUtils.setResId(R.string.searching);
			mDialogUtils.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Looks the ISBN up on a public book API; the code is URI-encoded into the path.
			String url = "https://api.douban.com/v2/book/isbn/" + Uri.encode(code);
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// An empty response shows a toast, then resumes scanning.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(ScanActivity.this, "豆瓣暂无此书");
				stopHandler.sendEmptyMessageDelayed(1, 1000);
			} else {
				try {
					JSONObject object = JSON.parseObject(result);
					// The "alt" field of the response is opened as the page URL. Any exception
					// while parsing or starting the page falls through to the catch, which shows a
					// toast and resumes scanning.
					String url = object.getString("alt");
					intent = new Intent(ScanActivity.this, AllWebView.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} catch (Exception e) {
					ToastUtils.show(ScanActivity.this, R.string.have_not_book);
					stopHandler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera opens now; otherwise this activity waits
		// as the surface callback and opens it in surfaceCreated.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode, while vibration is turned on every time the
		// screen resumes.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		// This also reaches a handler created just above by initCamera, so decoding restarts
		// immediately after resume.
		if (handler != null) {
			handler.restartPreviewAndDecode();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The handler is quit and cleared before the camera driver closes, so initCamera
			// builds a fresh one on the next resume.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared flag makes later scanner screens start in normal mode.
		Common.problemFlag = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Beep and vibration come before validation, so even a rejected or empty code gives feedback.
	 */
	public void handleDecode(com.google.zxing.Result result, Bitmap barcode) {
		// 播放扫码声音
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		if (resultString.equals("")) {
			Toast.makeText(ScanActivity.this, "扫码失败，请重试或手动输入！", Toast.LENGTH_SHORT).show();
			stopHandler.sendEmptyMessageDelayed(1, 1000);
		} else {
			resultReduction(resultString);
		}
	}

	private void continuePreview() {
		// 设置继续扫码
		if (handler != null) {
			handler.restartPreviewAndDecode();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler stopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			continuePreview();
		}
	};

	private void initCamera(SurfaceHolder surfaceHolder) {
		//开启摄像头
		try {
			// If the camera fails to open, the failure is reported and no decode handler is
			// created, so nothing is scanned until the next resume.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (Exception e) {
			WorkbenchUtiles.openCameraFail(this);
			return;
		}
		// The null check keeps one handler per resume cycle, even when both onResume and
		// surfaceCreated reach initCamera.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard opens the camera only once for each surface lifetime.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Resetting the flag makes the next resume wait for a new surface before opening the
		// camera.
		hasSurface = false;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private boolean playBeep;
	private boolean vibrate;
	/**
	 * 200 ms of vibration per decode; the beep plays at 0.10 of full volume on both channels.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private static final float BEEP_VOLUME = 0.10f;
	private MediaPlayer mediaPlayer;

	private void initBeepSound() {
		// The player is built once and reused. If loading the sound throws IOException, it stays
		// null, so playBeepSoundAndVibrate skips the sound.
		if (playBeep && mediaPlayer == null) {
			// While this screen is active, the volume keys adjust the music stream the beep plays
			// on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * ClassDescription:提示音播放完后回到开头
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next start() plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
}
