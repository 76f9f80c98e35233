/*
 * Reuses the driving route list and turns on the walking icon in every row.
 */
package com.veltanix.reader.adapter;

import android.content.Context;

/**
 * 步行方案列表：同驾车方案列表，行里显示步行图标
 */
public class WalkingAdapter extends DriveSchemedapter {

	public WalkingAdapter(Context context) {
		super(context);
		// Set after super returns; rows read it only in getView.
		walk = true;
	}
}
