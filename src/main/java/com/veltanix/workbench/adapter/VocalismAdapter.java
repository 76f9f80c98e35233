/*
 * Feeds a list of voice entries into a list view, one inflated row per entry, and lets at most one
 * row be checked at a time. getView either draws a grey placeholder row when the entry's flag is
 * set, or draws title, image and a check mark. Tapping a check mark updates the shared index
 * field, recolors the external button given to the constructor, and calls notifyDataSetChanged so
 * every row redraws against the new index. Rows already pushed by the library hide the check mark,
 * show the pushed label and record their position in updatePosition.
 */
package com.veltanix.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.TomatoApplication;
import com.veltanix.workbench.entity.VocalismEntity;

import java.util.List;

/**
 * 声音列表adapter
 *
 */
public class VocalismAdapter extends BaseAdapter {
	

	/*用于记录选中的position*/
	private int index = -1;

	private List<VocalismEntity> mDatas;
	private TomatoApplication mApp;
	private LayoutInflater mInflater;

	private ViewHolder mHolder;
	private Button button;
	private Context context;

	/**
	 * The button is kept so the check listener can switch its background between grey and the
	 * selectable drawable as the selection toggles.
	 */
	public VocalismAdapter(Context context, List<VocalismEntity> datas, Button button) {
		mDatas = datas;
		mApp = (TomatoApplication) context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		this.button = button;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public VocalismEntity getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_vocalism, null);
			mHolder = new ViewHolder();
			mHolder.root = convertView.findViewById(R.id.root);
			mHolder.title = (TextView) convertView
					.findViewById(R.id.layout_title);
			mHolder.image = (ImageView) convertView.findViewById(R.id.image);
			mHolder.borrowPush = (TextView) convertView
					.findViewById(R.id.borrow_push);
			mHolder.check = (ImageView) convertView.findViewById(R.id.check);
			mHolder.novocalism = (TextView) convertView
					.findViewById(R.id.workbench_novocalism);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final VocalismEntity entity = getItem(position);

		// Views are recycled, so every visibility and background is set in both branches; leaving
		// one out would show state left over from an earlier row.
		if (entity.isFlag()) {
			mHolder.novocalism.setVisibility(View.VISIBLE);
			mHolder.root.setBackgroundColor(0xFFF7F7F7); // 设置背景颜色
			mHolder.title.setVisibility(View.INVISIBLE);
			mHolder.image.setVisibility(View.INVISIBLE);
			mHolder.borrowPush.setVisibility(View.INVISIBLE);
			mHolder.check.setVisibility(View.INVISIBLE);
		} else {
			mHolder.novocalism.setVisibility(View.GONE);
			mHolder.root.setBackgroundResource(R.drawable.bg_white_select);
			mHolder.title.setVisibility(View.VISIBLE);
			mHolder.image.setVisibility(View.VISIBLE);
			mHolder.borrowPush.setVisibility(View.VISIBLE);
			mHolder.check.setVisibility(View.VISIBLE);
			mHolder.title.setText(entity.getVoiceTitle());
			ImageLoader.getInstance().displayImage(
					"http://www.bookstation.example" + entity.getVoiceMainImage(),
					mHolder.image);
			// The pushed state arrives as text and must be non-null here; any case of "true"
			// counts as pushed. Each such row drawn overwrites updatePosition, so it holds the
			// last pushed position rendered.
			if (entity.getIsInLibraryPushedVoice().equalsIgnoreCase("true")) {
				setUpdatePosition(position);
				mHolder.check.setVisibility(View.INVISIBLE); // 如果该声音已推荐，则无法选中
				mHolder.borrowPush.setVisibility(View.VISIBLE);
			} else {
				mHolder.check.setVisibility(View.VISIBLE);
				mHolder.check.setBackgroundResource(R.drawable.unchecked);
				mHolder.borrowPush.setVisibility(View.INVISIBLE);
			}
			// Tapping the row that is already checked clears index to -1 and greys the button;
			// tapping another row moves the check there. E.g. with index 3, tapping row 5 sets
			// index to 5 and row 3 redraws unchecked.
			mHolder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flag = !flag;
					if (index == position) { 
						setIndex(-1);
						button.setBackgroundColor(0xFFC2C1C1);
					} else { 
						setIndex(position);
						button.setBackgroundResource(R.drawable.collect_book);
					}
					notifyDataSetChanged();
				}
			});

			// The mark comes from index rather than from the click itself, so a recycled view
			// shows the right mark after notifyDataSetChanged.
			if (position == index) {
				mHolder.check.setBackgroundResource(R.drawable.checked);
			} else {
				mHolder.check.setBackgroundResource(R.drawable.unchecked);
			}
		}
		return convertView;
	}

	private boolean flag = false;

	static class ViewHolder {
		View root;
		ImageView image;
		TextView title;
		TextView borrowPush;
		ImageView check;
		TextView novocalism;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Starts at -2, which no row position or cleared index takes, so callers can tell that no
	 * pushed row has been drawn yet.
	 */
	private int updatePosition = -2;

	public int getUpdatePosition() {
		return updatePosition;
	}

	public void setUpdatePosition(int updatePosition) {
		this.updatePosition = updatePosition;
	}

}
