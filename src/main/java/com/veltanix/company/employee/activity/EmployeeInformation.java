/*
 * Shows the signed-in employee's profile as fetched from the server, opens editor screens for
 * single fields, and replaces the avatar. onCreate binds and styles the views, then starts
 * GetUserInfoTask, whose result fills the rows, masks the name and phone, and sets canGoOn, which
 * every handled row except back checks before acting. Editor screens are started for a result, and
 * onActivityResult reloads the profile according to the result code they return. An avatar change
 * goes chooser, then camera or gallery, then crop, then UploadImgTask, then changeHeadImage, then
 * a reload; the three tasks share the dialog field.
 */
package com.veltanix.company.employee.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.BaseApp;
import com.veltanix.handler.CrashHandler;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.my.PhoneUpdate;
import com.veltanix.reader.activity.my.SetUserName;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.taptwo.android.widget.CircularImage;

public class EmployeeInformation extends Activity implements View.OnClickListener {
	public static final String TAG = "EmployeeInformation";

	private final static int CHANGETEL_CODE = 1 ;


	//头部标题
	private TextView title;
	
	private RelativeLayout layout_title_rl;
	
	/** 返回 **/
	private ImageView cancel;
	
	private ImageView el_crecle_bg;
	/**  头像 **/
	private CircularImage head_img;
	/**  修改头像 **/
	private RelativeLayout head_img_rl;
	
	/** 设置用户姓名 **/
	private RelativeLayout name_rl;
	/**  设置性别 **/
	private RelativeLayout sex_rl;
	/**  绑定手机  **/
	private RelativeLayout phone_rl;
	/**  设置职位 **/
	private RelativeLayout location_rl;
	/**  邮箱 **/
	private RelativeLayout email_rl;
	
	/** 修改用户名 **/
	private RelativeLayout user_name_rl;
	/** 已加入文库 **/
	private RelativeLayout lib_rl;
	/** 工号 **/
	private RelativeLayout jobnumber_rl;
	
	/**  用户名 **/
	private TextView user_name_text;
	/**  用户ID **/
	private TextView card_id_text;
	/**  姓名 **/
	private TextView name_text;
	/**  性别 **/
	private TextView sex_text;
	/**  手机号 **/
	private TextView phone_text;
	/**  职位 **/
	private TextView location_text;
	/**  邮箱 **/
	private TextView email_text;
	/**  工号 **/	
	private TextView jobnumber_text;
	/**  已加入文库 **/
	private TextView in_library;
	private TextView line_divider_8;
	private TextView line_divider_6;
	
	
	private TextView tr_text01;
	private TextView tr_text02;
	private TextView tr_text03;
	private TextView tr_text04;
	private TextView tr_text05;
	private TextView tr_text06;
	private TextView tr_text07;
	private TextView tr_text08;
	private TextView tr_text;
	

	
	/**
	 * Relative path taken from the response's Face field; the host is prefixed to it to build the
	 * URL that is loaded.
	 */
	private String headUrl = null;
	//从服务器获取的手机号
	private String mobilePhone;
	
	/**
	 * Single shared image file: the camera writes into it, the gallery and crop steps output to
	 * it, and the upload reads from it.
	 */
	public File tempFile;
	/**
	 * True only after a fetch returns iResultCode 200, set false on any other code, and left
	 * unchanged when the response is empty.
	 */
	private boolean canGoOn = false;
	/** 照相的uri **/
	private Uri uri;
	private Bitmap bitmap;
	private BaseApp mApp;
	/** 选择相片类型 */
	private int photoRequestType = 0;

	HashMap<String, String> param = new HashMap<String, String>();

	/**
	 * One dialog reference shared by all three tasks; changeHeadImage shows the instance
	 * UploadImgTask created, so it must only run after an upload.
	 */
	private DialogUtils dialog;
	/**
	 * Filled from UserRealName on each successful fetch and handed unmasked to the name editor.
	 */
	String userRealName = "";
	String sex = "";
	private Bundle bundle;
	/**
	 * Reused by onClick and by the chooser dialog for whichever screen is launched next.
	 */
	private Intent intent;
	/**
	 *  职位
	 */
	private String position;
	
	/**
	 * 工号
	 * */
	private String jobNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_information);
		mApp = (BaseApp) getApplication();
		// Fixed file name in the external cache dir, so each new capture or crop overwrites the
		// previous image.
		tempFile = new File(getExternalCacheDir(), "logo.jpg");
		findView();
	}

	/** 实例化view等控件 **/
	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		el_crecle_bg = (ImageView) findViewById(R.id.el_crecle_bg);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("个人信息");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);

		head_img = (CircularImage) findViewById(R.id.head_img);
		head_img_rl=(RelativeLayout) findViewById(R.id.head_img_rl);

		name_rl = (RelativeLayout) findViewById(R.id.name_rl);

		sex_rl = (RelativeLayout) findViewById(R.id.sex_rl);

		phone_rl = (RelativeLayout) findViewById(R.id.phone_rl);

		location_rl = (RelativeLayout) findViewById(R.id.location_rl);

		email_rl = (RelativeLayout) findViewById(R.id.email_rl);

		user_name_rl = (RelativeLayout) findViewById(R.id.user_name_rl);
		
		lib_rl = (RelativeLayout) findViewById(R.id.lib_rl);
		
		layout_title_rl = (RelativeLayout) findViewById(R.id.layout_title_rl);

		jobnumber_rl = (RelativeLayout) findViewById(R.id.jobnumber_rl);
		
		user_name_text = (TextView) findViewById(R.id.user_name_text);

		card_id_text = (TextView) findViewById(R.id.card_id_text);

		name_text = (TextView) findViewById(R.id.name_text);

		sex_text = (TextView) findViewById(R.id.sex_text);

		phone_text = (TextView) findViewById(R.id.phone_text);

		location_text = (TextView) findViewById(R.id.location_text);

		email_text = (TextView) findViewById(R.id.email_text);

		jobnumber_text = (TextView) findViewById(R.id.jobnumber_text);

		in_library = (TextView) findViewById(R.id.in_library);

		line_divider_8 = (TextView) findViewById(R.id.line_divider_8);

		line_divider_6 = (TextView) findViewById(R.id.line_divider_6);
		
		title.setTextColor(getResources().getColor(R.color.white));
		
		tr_text05 = (TextView) findViewById(R.id.tr_text05);
		tr_text01 = (TextView) findViewById(R.id.tr_text01);
		tr_text02 = (TextView) findViewById(R.id.tr_text02);
		tr_text03 = (TextView) findViewById(R.id.tr_text03);
		tr_text04 = (TextView) findViewById(R.id.tr_text04);
		tr_text06 = (TextView) findViewById(R.id.tr_text06);
		tr_text07 = (TextView) findViewById(R.id.tr_text07);
		tr_text08 = (TextView) findViewById(R.id.tr_text08);
		tr_text = (TextView) findViewById(R.id.tr_text);
		
		// These four views are made visible explicitly here rather than left to their layout
		// state.
		lib_rl.setVisibility(View.VISIBLE);
		jobnumber_rl.setVisibility(View.VISIBLE);
		line_divider_8.setVisibility(View.VISIBLE);
		line_divider_6.setVisibility(View.VISIBLE);
		
		layout_title_rl.setBackgroundResource(R.color.qiye_title_bg);
		cancel.setBackgroundResource(R.drawable.employee_left_btn);
		tr_text05.setText("职位");
		tr_text05.setTextColor(getResources().getColor(R.color.information_title));
		tr_text.setTextColor(getResources().getColor(R.color.information_title));
		tr_text01.setTextColor(getResources().getColor(R.color.information_title));
		tr_text02.setTextColor(getResources().getColor(R.color.information_title));
		tr_text03.setTextColor(getResources().getColor(R.color.information_title));
		tr_text04.setTextColor(getResources().getColor(R.color.information_title));
		tr_text06.setTextColor(getResources().getColor(R.color.information_title));
		tr_text07.setTextColor(getResources().getColor(R.color.information_title));
		tr_text08.setTextColor(getResources().getColor(R.color.information_title));
		user_name_text.setTextColor(getResources().getColor(R.color.information_content));
		card_id_text.setTextColor(getResources().getColor(R.color.information_content));
		in_library.setTextColor(getResources().getColor(R.color.information_content));
		name_text.setTextColor(getResources().getColor(R.color.information_content));
		sex_text.setTextColor(getResources().getColor(R.color.information_content));
		phone_text.setTextColor(getResources().getColor(R.color.information_content));
		location_text.setTextColor(getResources().getColor(R.color.information_content));
		jobnumber_text.setTextColor(getResources().getColor(R.color.information_content));
		email_text.setTextColor(getResources().getColor(R.color.information_content));
		
		// The fetch starts before the listeners are attached; rows stay inert until canGoOn turns
		// true in onPostExecute.
		new GetUserInfoTask().execute();

		head_img_rl.setOnClickListener(this);
		name_rl.setOnClickListener(this);
		sex_rl.setOnClickListener(this);
		phone_rl.setOnClickListener(this);
		location_rl.setOnClickListener(this);
		email_rl.setOnClickListener(this);
		cancel.setOnClickListener(this);
		user_name_rl.setOnClickListener(this);
		jobnumber_rl.setOnClickListener(this);
	}

	/**
	 * Request codes are 6 for position and job number, 4 for name and sex, 8 for user name and 5
	 * for phone; onActivityResult branches on the returned result code, not on these.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.location_rl://职位
			if(canGoOn){
				intent=new Intent(this, ModifyInformation.class);
				intent.putExtra("position", position);
				intent.putExtra("flag", "4");
				startActivityForResult(intent, 6);
			}
			break;
		
		case R.id.head_img_rl://头像
			if(canGoOn){
				chooseImage();
			}
			break;
		
		case R.id.user_name_rl://用户名
			if(canGoOn){
				intent=new Intent(this, SetUserName.class);
				intent.putExtra("type", 2);
				startActivityForResult(intent, 8);
			}
			break;
		
		case R.id.name_rl://姓名
			if(canGoOn){
				intent=new Intent(this, ModifyInformation.class);
				intent.putExtra("flag", "1");
				intent.putExtra("name", userRealName);
				startActivityForResult(intent, 4);
			}
			break;
		
		case R.id.sex_rl://性别
			if(canGoOn){
				intent=new Intent(this, ModifyInformation.class);
				intent.putExtra("flag", "2");
				intent.putExtra("sex", sex);
				startActivityForResult(intent, 4);
			}
			break;
		
		case R.id.phone_rl://手机
			if(canGoOn){
				intent=new Intent(this, PhoneUpdate.class);
				intent.putExtra("tag",2);
				// Flag "2" is sent when no phone is bound, and flag "1" with the current number
				// otherwise.
				if(TextUtils.isEmpty(mobilePhone)){
					intent.putExtra("flag", "2");
				}else{
					intent.putExtra("mobilePhone", mobilePhone);
					intent.putExtra("flag", "1");
				}
				startActivityForResult(intent, 5);
			}
			break;
		
		case R.id.jobnumber_rl://工号
			if(canGoOn){
				intent=new Intent(this, ModifyInformation.class);
				intent.putExtra("jobNumber", jobNumber);
				intent.putExtra("flag", "3");
				startActivityForResult(intent, 6);
			}
			break;
		}
	}

	/**
	 * 选择头像
	 */
	public void chooseImage() {
		// The items are indexed 0 camera, 1 gallery, 2 cancel, and the listener's which argument
		// matches these indexes.
		String[] items = new String[3];
		items[0] = "拍照";
		items[1] = "从相册选择";
		items[2]="取消";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("修改个人头像");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:

					// The camera is started only when external storage is mounted, because its
					// output target is tempFile in the external cache dir.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// 启动拍照,并保存到临时文件
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("orientation", 0);
						// With EXTRA_OUTPUT set, the full image is written to tempFile, and
						// onActivityResult crops that file under request code 1.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
						startActivityForResult(intent, 1);
						photoRequestType = 1;
					} else {
						ToastUtils.show(EmployeeInformation.this, "外部存储不可用");
					}
					break;
				case 1:
					// The gallery request asks for a square crop written to tempFile, under
					// request code 2.
					photoRequestType = 2;
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					intent.putExtra("outputFormat", "jpg");
					startActivityForResult(intent, 2);
					break;
				
				case 2:
					break;
				}

			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Editor screens report success through custom result codes 4, 5, 7, 8, 9, 10 and 11,
		// distinct from RESULT_OK (-1) and RESULT_CANCELED (0). Each one shows a toast where one
		// is defined, reloads the profile, and returns before any avatar handling. For example,
		// the job-number editor returning 10 shows its toast and refetches.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		//修改性别
		case 4:
			ToastUtils.show(this, "修改性别成功");
			new GetUserInfoTask().execute();
			return;
		//修改手机
		case 5:
			ToastUtils.show(this, "修改手机成功");
			new GetUserInfoTask().execute();
			return;
		//修改姓名
		case 7:
			ToastUtils.show(this, "修改姓名成功");
			new GetUserInfoTask().execute();
			return;
		//修改用户名
		case 8:
			new GetUserInfoTask().execute();
			return;
		case 9:
			ToastUtils.show(this, "绑定手机成功");
			new GetUserInfoTask().execute();
			return;
		case 10:
			ToastUtils.show(this, "修改工号成功");
			new GetUserInfoTask().execute();
			return;
		case 11:
			ToastUtils.show(this, "修改职位成功");
			new GetUserInfoTask().execute();
			return;
		}
		
		// Upload endpoint built from the app's card id and user key, used only by the branch that
		// uploads tempFile.
		String url = "https://api.bookapp.example/Upload/UploadPicture/" + mApp.getCardId() + "/" + mApp.getUserKey();
		// A gallery image returned as data is cropped into tempFile, as a photo is.
		if ((requestCode == 1 || requestCode == 2 && data != null && data.getData() != null) && resultCode == RESULT_OK) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			// A camera result crops tempFile itself, and a gallery result crops the URI it
			// returned.
			intent.setDataAndType(requestCode == 1 ? Uri.fromFile(tempFile) : data.getData(), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			intent.putExtra("outputFormat", "jpg");
			// Request code 3 routes the cropped result to the upload branch below.
			startActivityForResult(intent, 3);
		}else if ((requestCode == 2 || requestCode == 3) && resultCode == RESULT_OK) {
			if (!TextUtils.isEmpty(tempFile.getAbsolutePath())) {
				// Stores the upload path in CrashHandler's static field before the upload starts.
				CrashHandler.UploadImagePath = tempFile.getAbsolutePath();
				// tempFile's path becomes filePath, and the upload URL reaches doInBackground as
				// params[0]; the null map adds no extra fields.
				new UploadImgTask(tempFile.getAbsolutePath(), null).execute(url);
			} else {
				ToastUtils.show(EmployeeInformation.this, "出错，请重新选择图片");
			}

		}

	}

	/**
	 * Fetches the full profile with a GET on a background thread, then parses it and fills the
	 * rows on the UI thread.
	 */
	class GetUserInfoTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// Each run creates a new dialog and stores it in the shared field, replacing any
			// earlier reference.
			dialog = new DialogUtils(EmployeeInformation.this);
			dialog.setResId(R.string.workbench_isloading);
			dialog.show();
			dialog.cancleDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "https://api.bookapp.example/Member/Info/GetUserInfo/" + mApp.getCardId() + "/" + mApp.getUserKey();
			return HttpConnect.doGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			Log.e(TAG, "load information " + result);
			// A null or empty response only shows the network toast and leaves canGoOn as it was.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(EmployeeInformation.this, R.string.check_intent);
				return;
			}
			// The response is expected to carry an integer iResultCode and an oResultContent
			// object holding the profile fields.
			JSONObject json = JSON.parseObject(result);
			if (json.getIntValue("iResultCode") == 200) {
				canGoOn = true;
				JSONObject obj = json.getJSONObject("oResultContent");

				/**
				 * 有效存放用户信息的 值
				 * */
				headUrl = obj.getString("Face");
				String faceURL = "http://www.bookapp.example/" + headUrl;
				String userName =  obj.getString("UserName");
				String cardId = obj.getString("CardId");
				userRealName =  obj.getString("UserRealName");
				sex =  obj.getString("Sex");
				mobilePhone = obj.getString("MobilePhone");
				
				//用户名
				if(!TextUtils.isEmpty(obj.getString("UserName"))&&obj.getString("UserName").length() != 0){
					user_name_text.setText(userName);
					user_name_rl.setClickable(false);
				}else{
					user_name_text.setText(mobilePhone);
					user_name_rl.setClickable(true);
				}
				
				//是否有邮箱
				if(TextUtils.isEmpty(obj.getString("Mailbox"))){
					email_rl.setVisibility(View.GONE);
				}else{
					String mailBox = obj.getString("Mailbox");
					email_text.setText(mailBox);
				}
				
				//头像
				if (!TextUtils.isEmpty(headUrl))
					ImageLoader.getInstance().displayImage(faceURL, head_img);
				
				//姓名
				if(TextUtils.isEmpty(userRealName)){
					name_text.setText(userRealName);
				}else{
					//只显示首字，其余用**代替
					String rs = userRealName.substring(0, userRealName.length() - userRealName.substring(1).length())+"**";
					name_text.setText(rs);
				}
				//用户ID
				card_id_text.setText(cardId);
				//性别
				sex_text.setText(sex);
				//手机号
				if(TextUtils.isEmpty(mobilePhone)){
					phone_text.setText("待绑定");
				}else{
					//中间四位用****代替
					String rs = mobilePhone.substring(0, mobilePhone.length() - mobilePhone.substring(3).length())+"****"+mobilePhone.substring(7);
					phone_text.setText(rs);
				}
				//职位
				location_text.setText(obj.getString("Position"));
				// Position and jobNumber are kept so the editor screens open with the current
				// values.
				position = obj.getString("Position");
				//工号
				jobnumber_text.setText(obj.getString("JobNumber"));
				jobNumber = obj.getString("JobNumber");
				
				//已加入文库
				in_library.setText(obj.getString("LibraryName"));
			} else {
				// Any non-200 code disables every gated row until a later fetch succeeds.
				canGoOn = false;
				ToastUtils.show(EmployeeInformation.this, "获取用户信息失败，请重试");
			}
		}
	}

	/**
	 * 上传图片
	 */
	class UploadImgTask extends AsyncTask<String, Void, String> {
		String filePath;
		HashMap<String, String> hashMap;

		/**
		 * filePath is the image to compress and send; map is passed through as extra form fields
		 * (null when called from onActivityResult).
		 */
		public UploadImgTask(String filePath, HashMap<String, String> map) {
			super();
			this.filePath = filePath;
			hashMap = map;
		}

		@Override
		protected void onPreExecute() {
			dialog = new DialogUtils(EmployeeInformation.this);
			dialog.setResId(R.string.isuploading);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// A timestamped name puts the compressed copy in a separate file and leaves tempFile
			// intact.
			String imagePath = getExternalCacheDir() + "/" + System.currentTimeMillis() + ".jpg";
			// WorkbenchUtiles builds a reduced bitmap from filePath and saves it to imagePath, and
			// that single file is posted to the URL given to execute.
			Bitmap map = WorkbenchUtiles.revitionImageSize(filePath, 70 * 1000);
			WorkbenchUtiles.saveBitmap(map, imagePath);
			List<String> fileurl = new ArrayList<String>();
			fileurl.add(imagePath);
			return WorkbenchUtiles.submitImageText(params[0], fileurl, hashMap);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// The response is parsed only when checkReturnCode returns false. On 200, the
			// server-side filePath from oResultContent becomes the new avatar path.
			if (!WorkbenchUtiles.checkReturnCode(EmployeeInformation.this, result)) {
				JSONObject json = JSON.parseObject(result);
				if (json.getIntValue("iResultCode") == 200) {
					JSONObject entity = JSON.parseObject(json.getString("oResultContent"));
					new changeHeadImage().execute(entity.getString("filePath"));
				}
			}
		}
	}

	/**
	 * Second step of an avatar change: tells the profile service to use the uploaded picture path,
	 * then refreshes.
	 */
	class changeHeadImage extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Shows the dialog UploadImgTask created, because this task creates none of its own.
			dialog.show();
			dialog.cancleDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("PicturePath", params[0]);
			// Sends PicturePath as a form field with no file list.
			return WorkbenchUtiles.submitImageText("https://api.bookapp.example/Member/Midify/ModifyPicture/" + mApp.getCardId() + "/" + mApp.getUserKey(), null, map);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			dialog.dismiss();
			if (!WorkbenchUtiles.checkReturnCode(EmployeeInformation.this, s)) {
				JSONObject json = JSON.parseObject(s);
				if (json.getIntValue("iResultCode") == 200) {
					ToastUtils.show(EmployeeInformation.this, R.string.upload_success);
					// The cache entry keyed by the brief-info URL is cleared so later loads of
					// that URL fetch fresh data. This screen then reloads the full profile to show
					// the new avatar.
					String clearUrl = "https://api.bookapp.example/Member/Info/GetBriefUserInfo/" + mApp.getCardId() + "/" + mApp.getUserKey();
					HttpUtils.clearCacheByKey(EmployeeInformation.this, clearUrl);
					new GetUserInfoTask().execute();
				}
			}
		}

	}
}
