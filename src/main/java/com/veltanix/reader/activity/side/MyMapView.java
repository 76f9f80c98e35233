package com.veltanix.reader.activity.side;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapView;

/**
 * The map of the activities screen (ActivityMap); a MapView declared in theme_ac_list_map.
 */
public class MyMapView extends MapView {

	public MyMapView(Context context) {
		super(context);
	}

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
