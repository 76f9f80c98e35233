// Stand-in for the Baidu map SDK's ItemizedOverlay: a list of OverlayItems on a MapView. Items
// are kept in order; MapView hands a tap near an item to onTap(index), else to onTap(point, map).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public ArrayList<Item> getAllItem() {
		return new ArrayList<Item>(items);
	}

	public int size() {
		return items.size();
	}

	/** The item at index was tapped; true if handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** The map was tapped at pt away from every item; true if handled. */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
