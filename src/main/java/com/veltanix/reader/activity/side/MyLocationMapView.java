package com.veltanix.reader.activity.side;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapView;

/**
 * The map of the nearby screen (SideMap), which shows the reader's location; a MapView declared
 * in popular_map_layout.
 */
public class MyLocationMapView extends MapView {

	public MyLocationMapView(Context context) {
		super(context);
	}

	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
