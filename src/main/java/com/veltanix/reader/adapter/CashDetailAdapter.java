/*
 * Fills the rows of a funds-detail list, one payment record per row, showing its time, its amount
 * prefixed with a yen sign, its type and its status. A null list is treated as empty. Row views
 * are inflated once and then reused through a holder kept in the view tag.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.entity.CashDetailInfo;

import java.util.List;

/**
 * 资金明细适配器
 * 
 */
public class CashDetailAdapter extends BaseAdapter {
	private Context context;
	private List<CashDetailInfo> cashDetailList;

	public CashDetailAdapter(Context context, List<CashDetailInfo> cashDetailList) {
		super();
		this.context = context;
		this.cashDetailList = cashDetailList;
	}

	@Override
	public int getCount() {
		// With a null list no rows are reported, so the list view never asks getView for a
		// position.
		return cashDetailList == null ? 0 : cashDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return cashDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.cash_detail_item_layout, null);
			holder = new Holder();
			holder.time_text = (TextView) view.findViewById(R.id.time_text);
			holder.money_text = (TextView) view.findViewById(R.id.money_text);
			holder.type_text = (TextView) view.findViewById(R.id.type_text);
			holder.top_up_text = (TextView) view.findViewById(R.id.top_up_text);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// The list view only asks for positions below the size getCount reported, so the lookup
		// stays in range when the list is non-null.
		if (cashDetailList != null) {
			CashDetailInfo cdBean = cashDetailList.get(position);
			holder.time_text.setText(cdBean.getPayTime());
			// The amount is shown as received with the currency sign in front; a count of 12.5
			// shows as "￥12.5".
			holder.money_text.setText("￥" + cdBean.getPayCount());
			holder.type_text.setText(cdBean.getPayType());
			holder.top_up_text.setText(cdBean.getPayStates());
		}
		return view;
	}

	/**
	 * Caches the four text views of one row between binds.
	 */
	private class Holder {
		TextView time_text;
		TextView money_text;
		TextView type_text;
		TextView top_up_text;
	}
}
