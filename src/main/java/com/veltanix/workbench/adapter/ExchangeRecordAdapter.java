/*
 * Lists exchange records with two kinds of row: an entity flagged as no-content gets a freshly
 * inflated placeholder row, and every other entity gets a record row reused through its ViewHolder
 * tag.
 */
package com.veltanix.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.workbench.entity.ExchangeRecordEntity;

import java.util.List;

/**
 * 换书记录列表adapter：申请数量、申请时间、状态；ifNoContent 的一项显示“暂无记录”
 */
public class ExchangeRecordAdapter extends BaseAdapter {

	/**
	 * Read directly; callers change it and then notify the adapter.
	 */
	private List<ExchangeRecordEntity> mDatas;
	private LayoutInflater mInflater;

	public ExchangeRecordAdapter(Context context, List<ExchangeRecordEntity> mDatas) {
		this.mDatas = mDatas;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public ExchangeRecordEntity getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExchangeRecordEntity entity = mDatas.get(position);
		// The placeholder is inflated on every call and never reused, so the flag alone decides
		// the layout, whatever convertView is.
		if (entity.isIfNoContent()) {
			convertView = mInflater.inflate(R.layout.workbench_item_novocalism, null);
			TextView noContent = (TextView) convertView.findViewById(R.id.workbench_item_novocalism_content);
			noContent.setText("暂无记录");
			return convertView;
		}
		ViewHolder holder;
		// The "no content" view carries no holder tag, so it is not reused here
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_exchange_record, null);
			holder = new ViewHolder();
			holder.count = (TextView) convertView.findViewById(R.id.exchange_count_text);
			holder.time = (TextView) convertView.findViewById(R.id.exchange_time_text);
			holder.status = (TextView) convertView.findViewById(R.id.exchange_status_text);
			convertView.setTag(holder);
		}
		// Example: an exchange count of 3 shows 申请换书：3本; the time and status text come straight
		// from the entity.
		holder.count.setText("申请换书：" + entity.getExchangeCount() + "本");
		holder.time.setText(entity.getApplyTime());
		holder.status.setText(entity.getStatusText());
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter; only record rows carry it as their tag.
	 */
	static class ViewHolder {
		TextView count, time, status;
	}
}
