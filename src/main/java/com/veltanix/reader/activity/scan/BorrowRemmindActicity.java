/*
 * Shows the books the server rejected when a borrow order was created; they arrive as the "list"
 * extra and are displayed through BorrowRemmindAdapter. Every button, including recharge and
 * view-order, only closes this screen.
 */
package com.veltanix.reader.activity.scan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.green.tomato.R;
import com.veltanix.entity.BorrowCartBookInfo;
import com.veltanix.reader.adapter.BorrowRemmindAdapter;

import java.util.ArrayList;

public class BorrowRemmindActicity extends Activity implements View.OnClickListener {

	private ImageView cancel;// 左边取消按钮
	private TextView title;// 标题


	private BorrowRemmindAdapter adapter;
	private ListView listView;
	private Button returnBorrowCart;//返回借阅车
	private Button capacity_order_btn;//容量已满,点击查看借阅单
	private Button recharge_btn;//去充值
	ArrayList<BorrowCartBookInfo> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.borrow_remmind_layout);
		// 获取从借阅车进入本页面传入的数据(只有借阅失败的图书才会被传过来)
		list = (ArrayList<BorrowCartBookInfo>) getIntent().getSerializableExtra("list");
		// 初始化控件
		findView();
		
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		cancel = (ImageView) findViewById(R.id.title_left_button);
		title = (TextView) findViewById(R.id.title_text);
		title.setText("借阅提醒");
		findViewById(R.id.title_right_image).setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.borrow_cart_listview);
		returnBorrowCart = (Button) findViewById(R.id.return_btn);
		capacity_order_btn = (Button) findViewById(R.id.capacity_order_btn);
		recharge_btn = (Button) findViewById(R.id.recharge_btn);
		
		cancel.setOnClickListener(this);
		returnBorrowCart.setOnClickListener(this);
		capacity_order_btn.setOnClickListener(this);
		recharge_btn.setOnClickListener(this);

		adapter = new BorrowRemmindAdapter(this, list);
		listView.setAdapter(adapter);
	}

	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		// All four buttons fall through to one branch that only finishes the activity.
		switch (v.getId()) {
		case R.id.title_left_button:
		case R.id.return_btn: // 返回借阅车
		case R.id.capacity_order_btn: // 容量已满,点击查看借阅单
		case R.id.recharge_btn: // 去充值
			finish();
			break;
		}
	}

}
