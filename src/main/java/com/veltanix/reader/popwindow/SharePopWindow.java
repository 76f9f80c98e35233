/*
 * Shows a full-screen popup over a semi-transparent background that shares caller-supplied text
 * and an image URL through ShareSDK to WeChat friends, WeChat Moments, Sina Weibo, QQ or SMS. The
 * constructor inflates share_popup_layout, restyles it when qiye is 2, shows the download row only
 * for type 1, and then wires each button. Each share button builds a ShareParams object, attaches
 * a new PaListenerCallBack, calls share and dismisses the popup. Releasing a touch above the share
 * panel also dismisses it. The download button instead opens a dialog built from the
 * down_app_dialog layout.
 */
package com.veltanix.reader.popwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.green.tomato.R;

import java.util.HashMap;

public class SharePopWindow extends PopupWindow{
	Activity context;
	private View mMenuView;
	private TextView line;
	private TextView line7;
	private TextView textView1;
	private Button weixin_btn;//微信好友
	private Button weixinfriend_btn;//微信朋友圈
	private Button sina_btn;//微博
	private Button qq_btn;//QQ好友
	private Button message_btn;//短信
	private Button download_app;//发送APP下载链接
	
	private Button cancel;//取消
	
	/**
	 * 
	 * @param context //上下文
	 * @param OnClick
	 * @param text//内容
	 * @param imgUrl//图片路径
	 * @param type //0直接分享图片,1分享app
	 */
	public SharePopWindow(final Activity context,OnClickListener OnClick,final String text,final String imgUrl,final int type,int qiye) {
		// The listeners below capture the final constructor parameters text, imgUrl, type and
		// context directly, so those values are fixed for the life of this popup.
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_popup_layout, null);
		cancel = (Button) mMenuView.findViewById(R.id.share_cancel_btn);
		weixin_btn = (Button) mMenuView.findViewById(R.id.weixin_btn);
		weixinfriend_btn = (Button) mMenuView.findViewById(R.id.weixinfriend_btn);
		sina_btn = (Button) mMenuView.findViewById(R.id.sina_btn);
		qq_btn = (Button) mMenuView.findViewById(R.id.qq_btn);
		message_btn = (Button) mMenuView.findViewById(R.id.message_btn);
		textView1 = (TextView) mMenuView.findViewById(R.id.textView1);
		line = (TextView) mMenuView.findViewById(R.id.line);
		download_app = (Button) mMenuView.findViewById(R.id.download_app);
		line7 = (TextView) mMenuView.findViewById(R.id.line7);
		// Only qiye equal to 2 swaps the title colour, the divider and the button backgrounds. Any
		// other value keeps the colours defined in the layout.
		if(qiye == 2){
			textView1.setTextColor(mMenuView.getResources().getColor(R.color.qiye_title_bg));
			line.setBackgroundResource(R.drawable.line_blue_divider);
			cancel.setBackgroundResource(R.drawable.qiye_share_bg);
			weixin_btn.setBackgroundResource(R.drawable.qiye_share_bg);
			weixinfriend_btn.setBackgroundResource(R.drawable.qiye_share_bg);
			qq_btn.setBackgroundResource(R.drawable.qiye_share_bg);
			message_btn.setBackgroundResource(R.drawable.qiye_share_bg);
			download_app.setBackgroundResource(R.drawable.qiye_share_bg);
		}
		// Type 1 shows the download button and its divider line7. Any other type hides both with
		// GONE, so they take up no space in the panel.
		if(type == 1){
			download_app.setVisibility(View.VISIBLE);
			line7.setVisibility(View.VISIBLE);
		}else{
			download_app.setVisibility(View.GONE);
			line7.setVisibility(View.GONE);
		}
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
		
			// Only ACTION_UP is checked, and y is measured from the top of mMenuView. For example,
			// if the panel top is at 900 px, releasing at y=400 dismisses the popup, while
			// releasing at y=1000 does not. Returning true consumes every touch, including those
			// inside the panel area.
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.share_pop_rl).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});
		//发送APP下载链接
		download_app.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The popup is dismissed before the dialog opens, so the dialog is not stacked on
				// top of the share sheet.
				dismiss();
				showDialog(context);
			}
		});
		//取消
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		//微信
		weixin_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The same SinaWeibo.ShareParams type is used as the parameter object for every
				// platform in this class, not only for Weibo.
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				sp.setText(text);
				sp.setImageUrl(imgUrl);
				
				Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
				weixin.setPlatformActionListener(new PaListenerCallBack());
				// Any result of the share is reported to the PaListenerCallBack set just above.
				// The popup closes right after share is called.
				weixin.share(sp);
				dismiss();
			}
		});
		//微信朋友圈
		weixinfriend_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				sp.setText(text);
				Platform weixinfriend = ShareSDK.getPlatform(WechatMoments.NAME);
				// For app shares (type 1), Moments receives the app_logo bitmap decoded from
				// resources as image data. For every other type it receives imgUrl instead.
				if(type == 1 ){
					Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
					sp.setImageData(thumb);
				}else{
					sp.setImageUrl(imgUrl);
				}
				weixinfriend.setPlatformActionListener(new PaListenerCallBack());
				weixinfriend.share(sp);
				dismiss();
			}
		});
		//新浪
		sina_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				sp.setText(text);
				sp.setImageUrl(imgUrl);
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				weibo.setPlatformActionListener(new PaListenerCallBack());
				weibo.share(sp);
				dismiss();
			}
		});
		//QQ
		qq_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				// QQ receives text only, with each space replaced by a newline. For example, "Good
				// book" becomes "Good" and "book" on two lines.
				String ssString = text.replaceAll(" ", "\n");
				Log.i("share", "ssString = "+text);
				sp.setText(ssString);
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				qq.setPlatformActionListener(new PaListenerCallBack());
				qq.share(sp);
				dismiss();
			}
		});
		//短信
		message_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				sp.setText(text);
				sp.setImageUrl(imgUrl);
				Platform message = ShareSDK.getPlatform(ShortMessage.NAME);
				message.setPlatformActionListener(new PaListenerCallBack());
				message.share(sp);
				dismiss();
			}
		});
	}
	
	/**
	 * The dialog is shown first, and only then is its window made transparent and given
	 * down_app_dialog as its content. The cast means context must be an Activity; the only caller
	 * passes the Activity given to the constructor.
	 */
	private void showDialog(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View  loading = ((Activity) context).getLayoutInflater().inflate(R.layout.down_app_dialog, null);
		dialog.getWindow().setContentView(loading);
	}
	
	/**
	 * A new instance is created for every share. Its three callbacks have empty bodies, so
	 * completion, cancellation and errors produce no visible effect.
	 */
	class PaListenerCallBack implements PlatformActionListener{

		public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) {
				 
		}

		public void onCancel(Platform arg0, int arg1) {
			
		}

		public void onError(Platform arg0, int arg1,Throwable arg2) {
	    	  
		}
		
	}
}
