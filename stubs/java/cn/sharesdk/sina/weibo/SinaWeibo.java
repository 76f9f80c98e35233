/*
 * Stand-in for ShareSDK's Sina Weibo platform (cn.sharesdk.sina.weibo.SinaWeibo); shares as Platform
 * does.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	/** Weibo's share fields: those of Platform.ShareParams. */
	public static class ShareParams extends Platform.ShareParams {
	}
}
