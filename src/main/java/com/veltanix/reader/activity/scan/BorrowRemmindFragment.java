/*
 * Fragment form of the borrow reminder screen: it inflates the same layout, reads the
 * rejected-book list from the host activity's intent and shows it through BorrowRemmindAdapter.
 * Each of the four buttons finishes the host activity, so the fragment never navigates anywhere on
 * its own.
 */
package com.veltanix.reader.activity.scan;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.entity.BorrowCartBookInfo;
import com.veltanix.reader.adapter.BorrowRemmindAdapter;

import java.util.ArrayList;

@SuppressLint("NewApi") public class BorrowRemmindFragment extends Fragment implements View.OnClickListener {

	private ImageView cancel;// 左边取消按钮
	private TextView title;// 标题


	private ListView listView;
	private Button returnBorrowCart;//返回借阅车
	private Button capacity_order_btn;//容量已满,点击查看借阅单
	private Button recharge_btn;//去充值
	ArrayList<BorrowCartBookInfo> list;

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.borrow_remmind_layout, container, false);
		// 获取从借阅车进入本页面传入的数据
		list = (ArrayList<BorrowCartBookInfo>) getActivity().getIntent().getSerializableExtra("list");
		
		findView(view);
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void findView(View view) {
		cancel = (ImageView) view.findViewById(R.id.title_left_button);
		title = (TextView) view.findViewById(R.id.title_text);
		// Unlike BorrowRemmindActicity, which titles this layout 借阅提醒, the fragment shows 借阅车.
		title.setText("借阅车");
		view.findViewById(R.id.title_right_image).setVisibility(View.GONE);

		listView = (ListView) view.findViewById(R.id.borrow_cart_listview);
		returnBorrowCart = (Button) view.findViewById(R.id.return_btn);
		capacity_order_btn = (Button) view.findViewById(R.id.capacity_order_btn);
		recharge_btn = (Button) view.findViewById(R.id.recharge_btn);
		
		cancel.setOnClickListener(this);
		returnBorrowCart.setOnClickListener(this);
		capacity_order_btn.setOnClickListener(this);
		recharge_btn.setOnClickListener(this);

		// The adapter uses the host activity as its context.
		listView.setAdapter(new BorrowRemmindAdapter(getActivity(), list));
	}

	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		// Every case finishes the host activity, whichever button was tapped.
		switch (v.getId()) {
		case R.id.title_left_button:
			getActivity().finish();
			break;
		case R.id.return_btn:
			// 返回借阅车
			getActivity().finish();
			break;
		case R.id.capacity_order_btn:
			// 容量已满,点击查看借阅单
			getActivity().finish();
			break;
		case R.id.recharge_btn:
			// 去充值
			getActivity().finish();
			break;

		}
	}

}
