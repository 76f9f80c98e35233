/*
 * Runs a camera code scanner for five circulation modes chosen by the "flag" extra, and also
 * accepts the same code typed into an edit box. A decoded or typed string is stored in scanResult
 * and checked against an exact length for the current flag. An accepted code is either sent to
 * WorkBenchLogic in a background task or matched against ReturnBookOrder.datas. Rejected codes and
 * failed responses resume decoding after a one-second message on stopHandler. Camera setup depends
 * on lifecycle order: onResume opens the camera once a surface exists, and onPause tears down the
 * decode handler and closes the driver.
 */
package com.veltanix.workbench.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.TomatoApplication;
import com.veltanix.company.manager.activity.NewHelpCatalog;
import com.veltanix.entity.BookInfo;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.more.AboutInLib;
import com.zxing.scan.camera.CameraManager;
import com.zxing.scan.decoding.CirculateCaptureActivityHandler;
import com.zxing.scan.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 扫描界面
 */
public class CirculateScan extends Activity implements SurfaceHolder.Callback,
        View.OnClickListener {

    /**
     * Created only in initCamera, and only when null. onPause sets it back to null, so each resume
     * with a live surface builds a fresh one, and every restart call first checks it for null.
     */
    private CirculateCaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume reads it to decide whether to
     * open the camera at once or wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Nothing in the shown code sets these to a value other than null. They are passed as they are
     * to the capture handler, and onResume resets them to null.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on every resume from the ringer mode, so a beep is allowed only while the ringer
     * is in normal mode.
     */
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    private static final long VIBRATE_DURATION = 200L;
    private TomatoApplication mApp;
    /**
     * The one input that every task shares: each doInBackground reads this field when it runs, and
     * the flag-4 dialog forwards it to the next screen.
     */
    private String scanResult;// 解析后的数据
    /**
     * Values 1 to 5 pick the title texts, the accepted code length and the action. Any other value
     * keeps the layout defaults and makes scanned or typed input do nothing.
     */
    private int flag;// 扫描类型
    /**
     * Read from the launching intent. Bundle.getInt gives 0 for a missing key, and with 0 the
     * flag-4 path never adds a book because info.size() < 0 is false.
     */
    private int CanBorrowCount;// 剩余可借书数量
    /**
     * Books collected in flag-4 mode across several scans. The whole list is handed to BorrowBook
     * as the "info" extra.
     */
    private ArrayList<BookInfo> info = new ArrayList<BookInfo>();
    private EditText hand_edit;
    private DialogUtils mDialogUtils;
    private ImageView cancel;// 关闭预览
    private TextView bar_text;
    private Button help; // 帮助

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circulate_scan);

        // Must run before any CameraManager.get() call in initCamera or onPause.
        CameraManager.init(getApplication());
        // Both values come from the launching intent's extras, so the screen must be started with
        // them.
        Bundle bundle = getIntent().getExtras();
        flag = bundle.getInt("flag");
        CanBorrowCount = bundle.getInt("CanBorrowCount");
        mApp = (TomatoApplication) getApplication();

        findView();
        // Stays false until surfaceCreated fires, so the first onResume registers the callback
        // instead of opening the camera.
        hasSurface = false;
    }

    // 初始化控件
    @SuppressWarnings("deprecation")
    private void findView() {
        mDialogUtils = new DialogUtils(this);
        viewfinderView = (ViewfinderView) findViewById(R.id.circulate_viewfinder_view);
        findViewById(R.id.title_right_image).setVisibility(View.GONE);

        cancel = (ImageView) findViewById(R.id.title_left_button);
        TextView title = (TextView) findViewById(R.id.title_text);
        bar_text = (TextView) findViewById(R.id.circulate_bar_text);
        help = (Button) findViewById(R.id.circulate_freshman_help_btn);
        hand_edit = (EditText) findViewById(R.id.circulate_hand_edit);

        // Each flag sets the title, the bar label and the tip text. Flags 1 and 2 also hide the
        // bottom area, and flags 3 and 4 switch to the company title style with a blue help
        // button.
        if (flag == 1) {
            title.setText(R.string.workbench_string46);
            bar_text.setText(R.string.workbench_string20);
            findViewById(R.id.workbench_circulate_scan_bottom).setVisibility(View.INVISIBLE);
            TextView tip = (TextView) findViewById(R.id.workbench_circulate_tip);
            tip.setText(R.string.workbench_string39);

        } else if (flag == 2) {
            title.setText(R.string.workbench_string61);
            bar_text.setText(R.string.workbench_string34);
            findViewById(R.id.workbench_circulate_scan_bottom).setVisibility(View.INVISIBLE);
            TextView tip = (TextView) findViewById(R.id.workbench_circulate_tip);
            tip.setText(R.string.workbench_string40);
        } else if (flag == 3) {// 单位还书
            title.setText(R.string.workbench_string61);
            bar_text.setText(R.string.workbench_string98);
            TextView tip = (TextView) findViewById(R.id.workbench_circulate_tip);
            tip.setText(R.string.workbench_string41);

            // title部分的切换
            WorkbenchUtiles.changeToCompanyTitle(CirculateScan.this, null);
            help.setBackgroundResource(R.drawable.bg_workbench_blue_select);

        } else if (flag == 4) { // 单位借书扫描二维码
            title.setText(R.string.workbench_string46);
            bar_text.setText(R.string.workbench_string97);
            TextView tip = (TextView) findViewById(R.id.workbench_circulate_tip);
            tip.setText(R.string.workbench_string41);

            // title部分的切换
            WorkbenchUtiles.changeToCompanyTitle(CirculateScan.this, null);
            help.setBackgroundResource(R.drawable.bg_workbench_blue_select);
        } else if (flag == 5) {
			title.setText(R.string.workbench_string38);
			bar_text.setText(R.string.workbench_string21);
			TextView tip = (TextView) findViewById(R.id.workbench_circulate_tip);
			tip.setText(R.string.workbench_string41);
		}

        cancel.setOnClickListener(this);
        help.setOnClickListener(this);
        // Applies the same length rules as resultReduction. Unlike scanning, a rejected typed code
        // does not schedule a preview restart. Returning false lets the default editor action go
        // on.
        hand_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // The emptiness check runs before trim, so input made only of spaces passes it,
                // becomes an empty scanResult and then fails every length check.
                if (TextUtils.isEmpty(hand_edit.getText())) {
                    ToastUtils.show(CirculateScan.this, R.string.workbench_string16);
                    return false;
                } else {
                    scanResult = hand_edit.getText().toString().trim();
                    if (flag == 1) {
                        // Example: a 28-character order code with flag 1 starts GetOrderInfoTask,
                        // while a 27-character code gets the wrong-length toast.
                        if (scanResult.length() == 28) {
                            new GetOrderInfoTask().execute();
                        } else {
                            ToastUtils.show(CirculateScan.this, R.string.workbench_string42);
                        }
                    } else if (flag == 2) {
                        if (scanResult.length() == 27) {
                            new BookReturnInfoTask().execute();
                        } else if (scanResult.length() == 9) {
                            ToastUtils.show(CirculateScan.this, R.string.workbench_string35);
                        } else {
                            ToastUtils.show(CirculateScan.this, R.string.workbench_string43);
                        }
                    } else if (flag == 3) { // 单位还书
                        if (scanResult.length() == 9) {
                            new CompanyReturnBookTask().execute();
                        } else {
                            ToastUtils.show(CirculateScan.this, R.string.workbench_string29);
                        }
                    } else if (flag == 4) {
                        if (scanResult.length() == 9) {
                            new CompanyBorrowBookTask().execute();
                        } else {
                            ToastUtils.show(CirculateScan.this, R.string.workbench_string29);
                        }
                    } else if (flag == 5) {
                        if (scanResult.length() == 9) {
                            scanSingleBook(scanResult);
                        } else {
                            ToastUtils.show(CirculateScan.this, R.string.workbench_string29);
                        }
                    }
                    return false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 隐藏软键盘
        WorkbenchUtiles.closeSoftKeyboard(CirculateScan.this, null);

        switch (v.getId()) {
            case R.id.title_left_button:
                finish();
                break;

            case R.id.circulate_freshman_help_btn://帮助按钮
                // BaseApp.LOGINFLAG decides which help screen opens: 1 opens AboutInLib with flag
                // 2, and 2 opens NewHelpCatalog with flag 1. Any other value does nothing.
                if (BaseApp.LOGINFLAG == 1) { //个人用户点击新手帮助，跳到图书馆介绍界面
                    Intent intentHelp = new Intent(CirculateScan.this, AboutInLib.class);
                    intentHelp.putExtra("flag", 2);
                    startActivity(intentHelp);
                } else if (BaseApp.LOGINFLAG == 2) {  //单位用户点击帮助跳到新手帮助目录界面
                    Intent intentHelp = new Intent(CirculateScan.this, NewHelpCatalog.class);
                    intentHelp.putExtra("flag", 1);
                    startActivity(intentHelp);
                }
                break;
        }
    }

    /**
     * 判断扫一扫返回的图书馆码
     */
    private void resultReduction(String result) {
        // Every rejection posts message 1 with a 1000 ms delay so decoding resumes after the
        // toast. An accepted code posts nothing, so the preview stays paused until a task result
        // or dialog restarts it, or the screen resumes.
        int lenght = result.length();
        if (flag == 1) {// 订单
            if (lenght == 28) {
                new GetOrderInfoTask().execute();
            } else {
                ToastUtils.show(CirculateScan.this, R.string.workbench_string42);
                stopHandler.sendEmptyMessageDelayed(1, 1000);
            }
        } else if (flag == 2) {// 还书
            if (lenght == 27) {
                new BookReturnInfoTask().execute();
            } else if (lenght == 9) {
                ToastUtils.show(CirculateScan.this, R.string.workbench_string35);
                stopHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                ToastUtils.show(CirculateScan.this, R.string.workbench_string43);
                stopHandler.sendEmptyMessageDelayed(1, 1000);
            }
        } else if (flag == 3) {// 单位还书
            if (lenght == 9) {
                new CompanyReturnBookTask().execute();
            } else {
                ToastUtils.show(CirculateScan.this, R.string.workbench_string29);
                stopHandler.sendEmptyMessageDelayed(1, 1000);
            }
        } else if (flag == 4) { // 单位借书
            if (lenght == 9) {
                new CompanyBorrowBookTask().execute();
            } else {
                ToastUtils.show(CirculateScan.this, R.string.workbench_string29);
                stopHandler.sendEmptyMessageDelayed(1, 1000);
            }
        } else if (flag == 5) {
            if (lenght == 9) {
                scanSingleBook(result);
            } else {
                ToastUtils.show(CirculateScan.this, R.string.workbench_string29);
                stopHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }

    }

    @Override
    protected void onResume() {
        // Clears any code typed before the screen was left, so stale input is not resent.
        hand_edit.setText("");
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.circulate_preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // After a pause the surface may still exist, and then no surfaceCreated callback will
        // come, so the camera has to be opened here.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces were needed for camera preview on older Android versions. The
            // constant is deprecated and ignored on newer ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Silent and vibrate ringer modes turn off the beep only. The vibrate flag below is set to
        // true no matter what the ringer mode is.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

        if (handler != null) {
            handler.restartPreviewAndDecode();
        }

        // 友盟应用统计
        WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng8));
        WorkbenchUtiles.youMentTimeBegin(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped before the camera driver is closed, so decoding is not
        // left running on a released camera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();

        // 友盟应用统计
        WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng8));
        WorkbenchUtiles.youMentTimeEnd(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only here. It survives pause and resume, which is why
        // initBeepSound checks for null and skips building a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Handler scan result
     *
     * @param result
     * @param barcode
     */
    public void handleDecode(com.google.zxing.Result result, Bitmap barcode) {
        // Feedback plays before the text is checked, so even an empty or rejected code beeps and
        // vibrates.
        playBeepSoundAndVibrate();
        scanResult = result.getText();
        if (TextUtils.isEmpty(scanResult)) {
            ToastUtils.show(CirculateScan.this, R.string.workbench_string23);
            stopHandler.sendEmptyMessageDelayed(1, 1000);
        } else {
            resultReduction(scanResult);
        }
    }

    /**
     * Any message restarts the preview, because msg.what is not checked. Built during field
     * initialisation, so it is tied to the thread that creates the activity.
     */
    private Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            continuePreview();
        }

    };

    /**
     * Does nothing while handler is null, for example after onPause, so delayed messages that
     * arrive after a pause are harmless.
     */
    private void continuePreview() {
        if (handler != null) {
            handler.restartPreviewAndDecode();
        }
    }

    /**
     * If opening the driver throws any exception, a failure is reported and handler stays null, so
     * later restart calls do nothing. The handler is created once and restarted to begin decoding.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception ioe) {
            WorkbenchUtiles.openCameraFail(CirculateScan.this);
            return;
        }

        if (handler == null) {
            handler = new CirculateCaptureActivityHandler(CirculateScan.this,
                    decodeFormats, characterSet);
            handler.restartPreviewAndDecode();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against repeated callbacks, so the camera is opened only once per surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here, because onPause already does that.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * Builds the player only when a beep is allowed and none exists yet. An IOException leaves
     * mediaPlayer null, and playBeepSoundAndVibrate then skips the sound. setVolumeControlStream
     * makes the volume keys adjust the music stream while this screen is shown.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Play the beep on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor is closed once setDataSource has taken it. Both channels are then
                // set to 0.10 volume before prepare.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * The sound needs both playBeep and a prepared player. Vibration lasts 200 ms and depends only
     * on vibrate, which onResume always sets to true.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds the sound after each play, so the next start() plays it again from the
            // beginning.
            mediaPlayer.seekTo(0);
        }
    };

    // 在还书单中标记扫描到的图书
    public void scanSingleBook(String result) {
        for (BookInfo bordInfo : ReturnBookOrder.datas) {
            if (bordInfo.getBookCode().equals(result)) {
                bordInfo.setScanFlag(true);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(CirculateScan.this);
        builder.setTitle(R.string.workbench_string44);
        builder.setCancelable(false);
        builder.setMessage(R.string.workbench_string45);
        builder.setNegativeButton(R.string.workbench_string62,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        continuePreview();
                        hand_edit.setText("");
                    }
                });

        builder.setPositiveButton(R.string.workbench_string70,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Used in flag-2 mode for a 27-character return code.
     */
    class BookReturnInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The progress dialog opens on the UI thread before the request starts.
            mDialogUtils.show();
            mDialogUtils.cancleDialog();

        }

        @Override
        protected String doInBackground(Void... arg0) {
            String result = WorkBenchLogic.returnBookScanQRCode(scanResult);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mDialogUtils.dismiss();

            // When checkReturnCode returns true, the response is treated as failed and decoding
            // resumes after one second. Otherwise the body is parsed as JSON.
            if (WorkbenchUtiles.checkReturnCode(CirculateScan.this, result)) {
                stopHandler.sendEmptyMessageDelayed(1, 1000);

            } else {
                JSONObject json = JSON.parseObject(result);
                int iResultCode = json.getIntValue("iResultCode");
                // Only code 200 moves on. Any other code leaves the screen as it is, with decoding
                // not restarted.
                if (iResultCode == 200) {
                    Intent intent = new Intent(CirculateScan.this,
                            ReturnBookOrder.class);
                    // The next screen receives both the scanned code and the raw oResultContent
                    // string.
                    intent.putExtra("resultString", scanResult);
                    intent.putExtra("requestResult",
                            json.getString("oResultContent"));
                    CirculateScan.this.startActivity(intent);
                }
            }
        }
    }

    // 单位借书扫描二维码
    class CompanyBorrowBookTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            mDialogUtils.show();
            mDialogUtils.cancleDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = WorkBenchLogic.companyBorrowBook(scanResult);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mDialogUtils.dismiss();
            if (WorkbenchUtiles.checkReturnCode(CirculateScan.this, result)) {
                stopHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                JSONObject json = JSON.parseObject(result);
                int iResultCode = json.getIntValue("iResultCode");
                if (iResultCode == 200) {
                    JSONObject returnJson = JSON.parseObject(json.getString("oResultContent"));
                    BookInfo entity = new BookInfo();
                    entity.setBookAuthor(returnJson.getString("BookAuthor"));
                    entity.setBookClass(returnJson.getString("BookClass"));
                    entity.setBookCode(returnJson.getString("BookCode"));
                    entity.setBookCover(returnJson.getString("BookCover"));
                    entity.setBookName(returnJson.getString("BookName"));
                    entity.setExpireDay(returnJson.getString("ExpireDay"));

                    // Entries are matched by book code. Example: with CanBorrowCount 3 and one
                    // book in info, a new code is added, size becomes 2, and the dialog says 1
                    // more book can be borrowed and offers to continue. The third book fills the
                    // list, and that dialog has no continue button.
                    boolean ifAdd = true;
                    for (BookInfo returnBookInfo : info) {
                        if (returnBookInfo.getBookCode().equals(entity.getBookCode())) {
                            chooise("此书已在借阅单，还可以借阅" + (CanBorrowCount - info.size()) + "本图书，下一步操作", true);
                            ifAdd = false;
                        }
                    }
                    // A new code that arrives after the list is already full is neither added nor
                    // announced.
                    if (ifAdd && info.size() < CanBorrowCount) {
                        info.add(entity);
                        if (info.size() >= CanBorrowCount) {
                            chooise("扫描成功，该员工图书可借阅数已满", false);
                        } else {
                            chooise("扫描成功，还可以借阅" + (CanBorrowCount - info.size()) + "本图书，下一步操作", true);
                        }
                    }
                }
            }
        }
    }

    /**
     * The flag parameter hides the field of the same name. When it is true, a continue button
     * clears the input and resumes scanning. The other button always opens BorrowBook with the
     * collected list and the last scanned code, then finishes this screen.
     */
    public void chooise(String string, boolean flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CirculateScan.this);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage(string);
        if (flag) {
            builder.setPositiveButton(R.string.workbench_string62, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    hand_edit.setText("");
                    continuePreview();
                }
            });
        }
        builder.setNegativeButton(R.string.workbench_string63, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {

                Intent intent = new Intent(CirculateScan.this, BorrowBook.class);
                intent.putExtra("resultString", scanResult);
                intent.putExtra("info", info);
                CirculateScan.this.startActivity(intent);
                finish();
            }
        });
        builder.show();
    }

    // 团队还书扫描二维码
    class CompanyReturnBookTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            mDialogUtils.show();
            mDialogUtils.cancleDialog();

        }

        @Override
        protected String doInBackground(Void... arg0) {
            String result = WorkBenchLogic.companyReturnBook(scanResult);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mDialogUtils.dismiss();

            if (WorkbenchUtiles.checkReturnCode(CirculateScan.this, result)) {
                stopHandler.sendEmptyMessageDelayed(1, 1000);

            } else {
                JSONObject json = JSON.parseObject(result);
                int iResultCode = json.getIntValue("iResultCode");
                if (iResultCode == 200) {
                    Intent intent = new Intent(CirculateScan.this,
                            ReturnBook.class);
                    intent.putExtra("resultString", result);
                    intent.putExtra("scanResult", scanResult);
                    CirculateScan.this.startActivity(intent);
                }
            }
        }
    }

    /**
     * Used in flag-1 mode with a 28-character code. On success it opens BorrowBook with only the
     * scanned code and no info list.
     */
    class GetOrderInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            mDialogUtils.show();
            mDialogUtils.cancleDialog();

        }

        @Override
        protected String doInBackground(Void... arg0) {
            String result = WorkBenchLogic.borrowBook(scanResult);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            mDialogUtils.dismiss();

            if (WorkbenchUtiles.checkReturnCode(CirculateScan.this, result)) {
                stopHandler.sendEmptyMessageDelayed(1, 1000);

            } else {
                JSONObject json = JSON.parseObject(result);
                int iResultCode = json.getIntValue("iResultCode");
                if (iResultCode == 200) {
                    Intent intent = new Intent(CirculateScan.this,
                            BorrowBook.class);
                    intent.putExtra("resultString", scanResult);
                    CirculateScan.this.startActivity(intent);
                }
            }
        }
    }

}
