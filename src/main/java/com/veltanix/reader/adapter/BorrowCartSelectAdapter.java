/*
 * Parent adapter of the borrow cart, with one row per library in BorrowCartActivity.libInfoList.
 * Each row has a library checkbox, the library name, and a NoScrollListView filled by a
 * BorrowCartAdapter over that library's books. Count and items read the static list directly, so
 * its contents decide what the list shows. A library click selects or clears a whole library and
 * its books, one library at a time. A book tap opens BookDetail, and a long press asks to delete
 * the book from the cart database and then posts message 0 to the activity handler.
 */
package com.veltanix.reader.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.database.BorrowCartDBManager;
import com.veltanix.entity.BorrowCartBookInfo;
import com.veltanix.reader.activity.scan.BorrowCartActivity;
import com.veltanix.reader.activity.side.BookDetail;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.NoScrollListView;

public class BorrowCartSelectAdapter extends BaseAdapter{

	String TAG = "BorrowCartSelectAdapter";
	
	private LayoutInflater mInflater;
	/**
	 * The database manager is created once in the constructor and used by the delete dialog.
	 */
	private BorrowCartDBManager manager ;
	private Context mContext;

	/**
	 * This holds the child adapter created by the most recent getView call.
	 */
	BorrowCartAdapter bookAdapter;
	

	
	public static boolean bIsCanCheck = true;
	/**
	 * This is overwritten on every bind, so it holds whichever position was bound last.
	 */
	public static int index;
	Handler handler;

	/**
	 * Holds the child adapter currently bound to each row view; a row's previous adapter is
	 * removed when the row is rebound. updateChildAdapter walks all of them.
	 */
	public List<BorrowCartAdapter> listBorrowCartAdapter = new ArrayList<BorrowCartAdapter>();
	
	public BorrowCartSelectAdapter(Context context) {
		this.mContext = context;
		manager = new BorrowCartDBManager(context);

		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return BorrowCartActivity.libInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return BorrowCartActivity.libInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		OnLibraryClickListener libClickListener;
		
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.borrow_cart_sel_item,parent, false);
			holder = new ViewHolder();
			
			holder.sel_checkbox = (CheckBox) convertView.findViewById(R.id.sel_checkbox);
			holder.sel_lib_name = (TextView) convertView.findViewById(R.id.sel_lib_name);
			holder.noScrollListView = (NoScrollListView) convertView.findViewById(R.id.noScrollListView);
			convertView.setTag(holder);//绑定ViewHolder对象
			
			// These listeners are set once per inflated row. They read the clicked item from the
			// inner list's own adapter, so they stay correct after the row is rebound to another
			// library.
			holder.noScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parentView, View itemView,
						int arg, long id) {
					
					Intent intent = new Intent(mContext,BookDetail.class);
			    	// The book id is passed to BookDetail as a string under the "bookId" extra.
			    	intent.putExtra("bookId", String.valueOf(((BorrowCartBookInfo) parentView.getItemAtPosition(arg)).getBook_id()));				        	
					mContext.startActivity(intent);
				}
			});
			
			holder.noScrollListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parentView, View itemView,
						int arg, long id) {
					
					// Returning true consumes the long press, so the item click does not also fire
					// and open the detail screen.
					dialog((BorrowCartBookInfo) parentView.getItemAtPosition(arg));
					
					return true;
				}
			});
			
			// 绑定
			libClickListener = new OnLibraryClickListener();
			// The listener is stored under the checkbox id so that recycled rows can fetch it back
			// and only update its position.
			holder.sel_checkbox.setOnClickListener(libClickListener);
			convertView.setTag(holder.sel_checkbox.getId(), libClickListener);

		} else {
			holder = (ViewHolder) convertView.getTag();
			libClickListener = (OnLibraryClickListener)convertView.getTag(holder.sel_checkbox.getId());
		}

		// The checkbox listener receives the current position on each bind.
		libClickListener.setPosition(position);
		// The child adapter is bound to the book list of the library at this position on each bind.
		bookAdapter = new BorrowCartAdapter(mContext, BorrowCartActivity.libInfoList.get(position).getList(), this, position);
		// The row's previous child adapter is removed before the new one is added, so the list
		// keeps one adapter per row view. On a fresh row holder.bookAdapter is null, and the
		// remove simply finds nothing.
		listBorrowCartAdapter.remove(holder.bookAdapter);
		holder.bookAdapter = bookAdapter;
		listBorrowCartAdapter.add(bookAdapter);
		holder.noScrollListView.setAdapter(bookAdapter);
		
		index = position;
		holder.sel_lib_name.setText(BorrowCartActivity.libInfoList.get(position).getLibName());
		// The library checkbox is restored from the model on every bind, because recycled rows
		// keep their old state.
		boolean isChecked = BorrowCartActivity.libInfoList.get(position).isCheck();
		holder.sel_checkbox.setChecked(isChecked);
		
		return convertView;
	}


	public final class ViewHolder {
		public CheckBox sel_checkbox;
		public TextView sel_lib_name;

		public NoScrollListView noScrollListView;
		public BorrowCartAdapter bookAdapter;
	}
	
	
	//删除对话框
	private void dialog(final BorrowCartBookInfo info){
		
		// The confirmation dialog uses the book name as both its title and part of its message.
		AlertDialog.Builder builder  = new AlertDialog.Builder(mContext);
		builder.setMessage("删除"+info.getBook_name()+"？");
		builder.setTitle(info.getBook_name());
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				// The book is deleted from the cart database by book id, and message 0 is posted
				// to the handler. This method leaves libInfoList itself untouched.
				manager.delete(info.getBook_id());
				
				Message msg = new Message();
				msg.what = 0;
				BorrowCartActivity.handler.sendMessage(msg);
			}

		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	
	/**
	 * Every child adapter that is currently bound is notified, so check changes made across
	 * libraries show up in all visible book lists.
	 */
	public void updateChildAdapter(){
		
		for (int i = 0; i < listBorrowCartAdapter.size(); i++) {
			BorrowCartAdapter item =  listBorrowCartAdapter.get(i);
			item.notifyDataSetChanged();
		}
	}
	
	class OnLibraryClickListener implements View.OnClickListener {

			private int m_iPostion;
			
			private void setPosition(int iPosition) {
				m_iPostion = iPosition;
			}
			
			@Override
			public void onClick(View view) {
				// This flips the library's own check flag before the other libraries and books are
				// adjusted.
				boolean isChecked = BorrowCartActivity.libInfoList.get(m_iPostion).isCheck();

				if (isChecked) {
					isChecked = false;
				}
				else
				{
					isChecked = true;
				}

				BorrowCartActivity.libInfoList.get(m_iPostion).setCheck(isChecked);
				
				// Checking a library unchecks every library with a different id and clears all of
				// their books. It also checks every book in libraries with the same id, including
				// the clicked one.
				if (isChecked) {
					// 循环遍历所有的libInfoList，如果inlibrary_id不等于当前值的，都要置为false，
					for (int i = 0; i < BorrowCartActivity.libInfoList.size(); i++) {
						
						if (BorrowCartActivity.libInfoList.get(i).getLibID() != BorrowCartActivity.libInfoList.get(m_iPostion).getLibID()) 
						{
							BorrowCartActivity.libInfoList.get(i).setCheck(false);
							
							for (int j = 0; j < BorrowCartActivity.libInfoList.get(i) .getList().size(); j++) {
								BorrowCartBookInfo bookInfo = BorrowCartActivity.libInfoList.get(i) .getList().get(j);
								bookInfo.setCheck(false);
							}
						} else {
							for (int j = 0; j < BorrowCartActivity.libInfoList.get(i) .getList().size(); j++) {
								BorrowCartBookInfo bookInfo = BorrowCartActivity.libInfoList.get(i) .getList().get(j);
								bookInfo.setCheck(true);
							}
						}
					}
				} else {
					// Unchecking clears only this library's books; the other libraries are left as
					// they were.
					for (int a = 0; a < BorrowCartActivity.libInfoList.get(m_iPostion) .getList().size(); a++) {
						BorrowCartBookInfo bookInfo = BorrowCartActivity.libInfoList.get(m_iPostion) .getList().get(a);
						bookInfo.setCheck(false);
					}
				}
				
				// Message 1 is posted, then the parent rows are refreshed, then every child list,
				// so that both the library checkboxes and the book checkboxes redraw.
				Message msg = new Message();
				msg.what = 1;
				BorrowCartActivity.handler.sendMessage(msg);
				
				notifyDataSetChanged();
				
				updateChildAdapter();
		}
	}
}
