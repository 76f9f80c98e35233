/*
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK): gives the platform of a name.
 */
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	/** The platform named name, or null for a name no platform has. */
	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		} else if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (ShortMessage.NAME.equals(name)) {
			return new ShortMessage();
		}
		return null;
	}
}
