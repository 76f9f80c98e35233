/*
 * Stand-in for ShareSDK's SMS platform (cn.sharesdk.system.text.ShortMessage); shares as Platform does.
 */
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

	public static final String NAME = "ShortMessage";
}
