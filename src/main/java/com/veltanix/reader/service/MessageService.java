/*
 * Runs a background loop that repeatedly polls a message endpoint for the current card. It keeps
 * the highest message id seen for each card in the "login" SharedPreferences. onCreate loads that
 * id and starts one worker thread. Each pass posts lastMessageId and reacts to each returned
 * status: 500 reconnects after 5 seconds, 3011 stops the service, and 200 clears two cached
 * responses, broadcasts an unread count and advances the id. A stored message type of 6 or 7 then
 * fetches preferential data and opens the borrow-success or return-success screen. onDestroy
 * clears the flag so the loop ends at its next check.
 */
package com.veltanix.reader.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.MessageInfo;
import com.veltanix.http.HttpConnect;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.my.BorrowSuccessPreferential;
import com.veltanix.reader.activity.my.ReturnBookSuccessPreferential;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageService extends Service {
	
	public static final String TAG="MessageService";
	/**
	 * The flag is volatile because onDestroy writes it on the main thread while the worker thread
	 * reads it on every pass.
	 */
	private volatile boolean flag = true;
	/**
	 * The value "0" is used when nothing is stored for the card. It is compared numerically at
	 * 327, so it must hold an integer string.
	 */
	private String lastMessageId = "0";
	List<MessageInfo> info = new ArrayList<MessageInfo>();
	Map<String, String> parms = new HashMap<String, String>();
	private BaseApp mApp;
	private SharedPreferences loginSp;
	/**
	 * type and content come from the highest-id status-200 message accepted at 327. type is reset
	 * to 0 once a type 6 or 7 message has been handled.
	 */
	private int type = 0;
	private String content = "";
	private Thread mThread;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mApp = (BaseApp) getApplication();
		loginSp = getSharedPreferences("login", MODE_PRIVATE);
		if(loginSp.getString(mApp.getCardId(), null)!=null){
			lastMessageId = loginSp.getString(mApp.getCardId(),null);
		}
		// This check ensures a single worker thread per service instance.
		if(mThread == null){
			mThread = new Thread(runnable);
			mThread.start();
		}
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The connection is opened once before polling begins, and its response is not used.
			HttpConnect.doGet("https://api.qingfanqie.com/Message/ConnectionMessage/"+mApp.getCardId()+"/"+mApp.getUserKey());
			while(flag){
				if(mApp.getCardId() ==null||mApp.getUserKey()==null){
					flag = false;
					stopSelf();
				}else{
					// parms is reused and refilled on every pass. privateToken carries the card
					// id.
					parms.clear();
					parms.put("privateToken", mApp.getCardId());
					parms.put("type", "0");
					parms.put("lastMessageId", lastMessageId);
					String result = HttpConnect.doPost("https://api.qingfanqie.com/Message/GetMessage", parms);
					Log.i(TAG, "Get Message Result = "+result);
					// An empty result goes to the 5-second wait at 382. If the result cannot be
					// parsed, continue retries the poll immediately without waiting.
					if(!TextUtils.isEmpty(result)){
						try {
							info = JSON.parseArray(result, MessageInfo.class);
						} catch (Exception e) {
							continue;
						}
						for(int i=0;i<info.size();i++){
							if(info.get(i).getStatus() == 500){
								//需要reconnection
								HttpConnect.doGet("https://api.qingfanqie.com/Message/KillConnection/"+mApp.getCardId()+"/"+mApp.getUserKey());
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
									return;
								}
								HttpConnect.doGet("https://api.qingfanqie.com/Message/ConnectionMessage/"+mApp.getCardId()+"/"+mApp.getUserKey());
							}else if(info.get(i).getStatus() == 3011){
								// The for loop still finishes the remaining items; the while loop
								// exits at its next check.
								flag = false;
								stopSelf();
							}else if(info.get(i).getStatus() == 200){
								//请求成功
								String url = "https://api.qingfanqie.com/Member/Info/GetBriefUserInfo/"+mApp.getCardId()+"/"+mApp.getUserKey();
								String clearReturnBook = "https://api.qingfanqie.com/BookReturn/List/BookReturnList/"+mApp.getCardId()+"/"+mApp.getUserKey();
								// Removing these two cached responses forces the user info and the
								// return list to be fetched again on their next load.
								HttpUtils.clearCacheByKey(getApplicationContext(), clearReturnBook);
								HttpUtils.clearCacheByKey(getApplicationContext(), url);
								// The count is set to 1 rather than incremented, then broadcast
								// with the action "MessageService" and the extra "Count".
								Common.unReadCount = 1;
								Intent intent = new Intent();
								intent.putExtra("Count", Common.unReadCount);
								intent.setAction("MessageService");
								sendBroadcast(intent);
								// A message only replaces lastMessageId when its id is numerically
								// larger. For example, if the last id is "41", message "42" is
								// stored and its type and content are kept, while message "40"
								// changes nothing. commit writes the new id to preferences before
								// the next poll.
								if(Integer.valueOf(info.get(i).getID())>Integer.valueOf(lastMessageId)){
									lastMessageId = info.get(i).getID();
									type = info.get(i).getType();
									content = info.get(i).getContent();
									loginSp.edit().putString(mApp.getCardId(), lastMessageId).commit();
								}
							}
						}
						// The decision is made after the whole batch: type 6 opens
						// BorrowSuccessPreferential, and type 7 opens
						// ReturnBookSuccessPreferential with the content.
						if(type == 6 || type == 7){
							String getPf = HttpConnect.doGet("https://api.qingfanqie.com/Borrow/Preferential/GetPreferentialByCardId/"+mApp.getCardId()+"/"+mApp.getUserKey());
							Intent intent;
							if(TextUtils.isEmpty(getPf)){
								if (type == 6) {
									intent = new Intent(getApplicationContext(),BorrowSuccessPreferential.class);
									// FLAG_ACTIVITY_NEW_TASK is required to start an activity from
									// a Service context.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								} else {
									intent = new Intent(getApplicationContext(),ReturnBookSuccessPreferential.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("content", content);
								}
								intent.putExtra("preferential", "");
								startActivity(intent);
							}else{
								int iResultCode;
								try {
									// If the response cannot be parsed, the code is treated as 0.
									// Only a code of 200 passes the raw JSON on as "preferential";
									// otherwise an empty string is passed.
									iResultCode = JSONObject.parseObject(getPf).getIntValue("iResultCode");
								} catch (Exception e) {
									iResultCode = 0;
								}
								if (type == 6) {
									intent = new Intent(getApplicationContext(),BorrowSuccessPreferential.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									if (iResultCode == 200) {
										intent.putExtra("preferential", getPf);
									} else {
										intent.putExtra("preferential", "");
									}
									startActivity(intent);
								} else {
									intent = new Intent(getApplicationContext(),ReturnBookSuccessPreferential.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("content", content);
									if (iResultCode == 200) {
										intent.putExtra("preferential", getPf);
									} else {
										intent.putExtra("preferential", "");
									}
									startActivity(intent);
								}
							}
							// Resetting type stops the same message from reopening the screen on
							// the next pass.
							type = 0;
						}
					}else{
						// 没有网络：等一会儿再连，不空转
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
				}
			}
		}
	};
	@Override
	public void onDestroy() {
		// A worker that is mid-request or sleeping finishes that step before it sees the flag and
		// exits.
		flag = false;
		super.onDestroy();
	}
}
