/*
 * Lists books next to a reminder line chosen from each book's result code. The list is kept as
 * passed and read by the count, item lookup and row binding. getView reuses rows through a holder
 * stored in the view's tag. Codes 4010 through 4014 each map to a fixed message, and any other
 * code shows empty text.
 */
package com.veltanix.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.entity.BorrowCartBookInfo;

import java.util.List;

public class BorrowRemmindAdapter extends BaseAdapter {

	private List<BorrowCartBookInfo> list ;
	private LayoutInflater mInflater ;

	public BorrowRemmindAdapter(Context context, List<BorrowCartBookInfo> list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		// The record for this position is read before the view is set up, and it is used for both
		// the name and the code.
		BorrowCartBookInfo bcInfo = list.get(position);
		ViewHolder holder = null ;
		if(convertView==null){
			convertView = mInflater.inflate(
                    R.layout.borrow_remmind_item_layout, parent, false);
			holder = new ViewHolder();
			holder.borrow_book_name = (TextView) convertView.findViewById(R.id.br_book_name);
			holder.remmind_text = (TextView) convertView.findViewById(R.id.br_remmind_content_text);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.borrow_book_name.setText(bcInfo.getBook_name());
		// The final else branch clears the text, so a recycled row does not keep the previous
		// book's message.
		int code = bcInfo.getResultCode();
		
		if(code == 4010){//没有权限借阅此书，请升级你的阅读尺码
			holder.remmind_text.setText("没有权限借阅此书，请升级你的阅读尺码");
		}else if(code == 4011){//未充值押金或阅读尺码不足，请升级你的阅读尺码
			holder.remmind_text.setText("未充值押金或阅读尺码不足，请升级你的阅读尺码");
		}else if(code == 4012){//该书超过借阅权限，请升级你的阅读尺码
			holder.remmind_text.setText("该书超过借阅权限，请升级你的阅读尺码");
		}else if(code == 4013){//该类型的杂志只允许借阅1本
			holder.remmind_text.setText("该类型的杂志只允许借阅1本");
		}else if(code == 4014){//图书已被捷足先登
			holder.remmind_text.setText("图书已被捷足先登");
		}else{
			holder.remmind_text.setText("");
		}
		
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView borrow_book_name ;
		public TextView remmind_text ;
	}

}
