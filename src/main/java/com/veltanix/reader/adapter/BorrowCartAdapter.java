/*
 * Child adapter that lists one library's books in the borrow cart, each row with a checkbox. It
 * reads and writes state held statically in BorrowCartActivity: libInfoList with every library and
 * its books, the handler, and the parent adapter mAdapter. A checkbox click flips the book's check
 * flag and recomputes the flag of the library at mParentIndex. It then clears the checks in every
 * other library so that only one library's books stay selected. Finally it posts message 1 to the
 * handler and refreshes the parent adapter and all child adapters.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.BorrowCartBookInfo;
import com.veltanix.entity.BorrowCartInfo;
import com.veltanix.reader.activity.scan.BorrowCartActivity;
import com.veltanix.utils.ToastUtils;

import java.util.List;

public class BorrowCartAdapter extends BaseAdapter {

	private final String TAG = "BorrowCartAdapter";

	private List<BorrowCartBookInfo> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private BorrowCartSelectAdapter mBorrowCartSelectAdapter;
	private int mParentIndex;
	BaseApp mApp;
	
	/**
	 * iParentPosition is this library's index in BorrowCartActivity.libInfoList; clicks use it to
	 * update that library's check flag.
	 */
	public BorrowCartAdapter(Context context, List<BorrowCartBookInfo> list, BorrowCartSelectAdapter adapter, int iParentPosition) {
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.mList = list;
		this.mBorrowCartSelectAdapter = adapter;
		mParentIndex = iParentPosition;
		// The application context is cast to BaseApp so each bind can check the login state.
		mApp = (BaseApp) (context.getApplicationContext()) ;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		OnBorrowCartClickListener changeListener;

		// Each new row gets its own click listener, stored as a keyed tag under the checkbox id
		// beside the holder tag. A recycled row gets its listener back this way, and only the
		// position needs updating.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.borrow_cart_item_layout,parent, false);
			holder = new ViewHolder();

			holder.select = (CheckBox) convertView.findViewById(R.id.select_checkbox);
			holder.borrow_book_cover = (ImageView) convertView.findViewById(R.id.borrow_book_cover);
			holder.borrow_book_name = (TextView) convertView.findViewById(R.id.borrow_book_name);		
			holder.read_size_text = (TextView) convertView.findViewById(R.id.read_size_text);		
			holder.borrow_time_text = (TextView) convertView.findViewById(R.id.borrow_time_text);		
			
			changeListener = new OnBorrowCartClickListener();
			holder.select.setOnClickListener(changeListener);

			convertView.setTag(holder.select.getId(), changeListener);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
			changeListener = (OnBorrowCartClickListener)convertView.getTag(holder.select.getId());
		}
		
		// The position is reset on every bind, so a click always acts on the book the row
		// currently shows.
		changeListener.setPosition(position);
		holder.borrow_book_name.setText(mList.get(position).book_name);
		
		// The cover bytes are decoded on every bind. If reading them throws, for example because
		// the byte array is null, the image is cleared. Undecodable bytes make decodeByteArray
		// return null, which also leaves the cover empty.
		try{
			Bitmap bitmap = BitmapFactory.decodeByteArray(mList.get(position).getBook_cover(), 0, mList.get(position).getBook_cover().length);
			holder.borrow_book_cover.setImageBitmap(bitmap);
		} catch(Exception e){
			holder.borrow_book_cover.setImageBitmap(null);
			
		}
		
		holder.borrow_book_name.setText(mList.get(position).getBook_name());
		holder.read_size_text.setText(mList.get(position).getBook_purview());

		// If either the card id or the user key is null, the row shows the not-logged-in text
		// instead of the borrow-day count.
		if(mApp.getCardId() == null || mApp.getUserKey() == null)
		{
			holder.borrow_time_text.setText("未登录");
		}
		else
		{
			holder.borrow_time_text.setText(String.valueOf(Common.borrowDay));
		}
		
		// The checkbox state is restored from the model on every bind, because a recycled view
		// still carries the previous row's state.
		boolean isChecked = mList.get(position).isCheck();
		holder.select.setChecked(isChecked);
		
		return convertView;
	}

	public final class ViewHolder {
		public CheckBox select;
		public ImageView borrow_book_cover;
		public TextView borrow_book_name;
		public TextView read_size_text;
		public TextView borrow_time_text;
	}
	
	class OnBorrowCartClickListener implements View.OnClickListener{

		/**
		 * This is the index into mList of the book whose row this listener currently serves.
		 */
		private int m_iPostion;

		private void setPosition(int iPosition) {
			m_iPostion = iPosition;
		}
		
		@Override
		public void onClick(View view) {
			
			boolean isChecked = mList.get(m_iPostion).isCheck();
			
			if (isChecked) {
				isChecked = false;
			}
			else
			{
				isChecked = true;
			}
			
			mList.get(m_iPostion).setCheck(isChecked);
	
			// 设置父节点checkbox状态
			if (isChecked) {
				// 点击的是选中
				
				boolean bIsLibCheck = true;
				
				// The library counts as checked only when every book is checked. For example, with
				// 3 books of which 2 are checked, checking the third sets the library flag to
				// true.
				for (int i = 0; i < mList.size(); i++) {
					if (!mList.get(i).isCheck()) {
						bIsLibCheck = false;
						break;
					}
				}
				
				BorrowCartActivity.libInfoList.get(mParentIndex).setCheck(bIsLibCheck);
			}
			else
			{
				// 如果当前点的是是未选中
				BorrowCartActivity.libInfoList.get(mParentIndex).setCheck(false);
			}
			
			BorrowCartBookInfo clickLibraryInfo = mList.get(m_iPostion);
			// The clicked book's library id is compared with each library's id to find the
			// libraries that must be cleared.
			int iCheckLibraryId = clickLibraryInfo.getInlibrary_id();
			boolean isShowToast = false;
			
			// Only a newly checked book clears the other libraries and all their books.
			// isShowToast becomes true only if one of those books was checked, so the warning
			// appears only when a selection was actually dropped.
			if (isChecked) {
				for (int i = 0; i < BorrowCartActivity.libInfoList.size(); i++) {
					//如果是其他的，则全部置false
					
					BorrowCartInfo itemInfo = BorrowCartActivity.libInfoList.get(i);
					
					if (Integer.valueOf(itemInfo.getLibID()) != iCheckLibraryId) {
						itemInfo.setCheck(false);
						
						for (int j = 0; j < itemInfo.getList().size(); j++) {
							
							BorrowCartBookInfo bookInfo = itemInfo.getList().get(j);
							
							if (!isShowToast && bookInfo.isCheck()) {
								isShowToast = true;
							}
							
							bookInfo.setCheck(false);
						}
					}
				}
			}
			
			// Message 1 goes to the activity's static handler after the model has changed and
			// before the lists are refreshed.
			Message msg = new Message();
			msg.what = 1;
			BorrowCartActivity.handler.sendMessage(msg);
			
			if (isShowToast) {
				ToastUtils.show(mContext, "只能选择同一个图书馆的图书");
			}
			
			// The parent is notified first, then every child adapter, because clearing other
			// libraries changes rows that this adapter does not own.
			BorrowCartActivity.mAdapter.notifyDataSetChanged();
			BorrowCartActivity.mAdapter.updateChildAdapter();
		}
	}
}
