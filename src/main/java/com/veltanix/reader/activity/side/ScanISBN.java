/*
 * Lists the entries carried in the "resultJson" extra and lets the user open one or hand the same
 * data to a map screen. findView parses the oResultContent field of that JSON into RecInLibInfo
 * objects, binds them to RecInLibAdapter and wires three listeners: a row opens InLibDetail for
 * that entry, the title's left button finishes the activity, and the map button starts
 * ActivityMap. The JSON and the bookName title are read once in onCreate and reused unchanged by
 * the map button.
 */
package com.veltanix.reader.activity.side;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.entity.RecInLibInfo;
import com.veltanix.reader.adapter.RecInLibAdapter;

import java.util.List;

/**
 * 扫描ISBN
 * 
 */
@SuppressWarnings("deprecation")
public class ScanISBN extends Activity
{
	public final String TAG = "ScanISBN";
	private ImageView cancel;

	private ListView mListView;
	private String resultJson;
	private String bookName;
	private Button have_book_map_button;
	private RecInLibAdapter adapter;
	List<RecInLibInfo> info;

	protected void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_isbn);

		Bundle bundle = getIntent().getExtras();
		resultJson = bundle.getString("resultJson");
		bookName = bundle.getString("bookName");
		// findView needs resultJson and bookName set first, since it parses one and shows the
		// other as the title.
		findView();
	}

	private void findView()
	{
		cancel = (ImageView) findViewById(R.id.title_left_button);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(bookName);

		mListView = (ListView) findViewById(R.id.isbn_lv);
		have_book_map_button = (Button) findViewById(R.id.have_book_map_button);
		JSONObject resultJsonObject = JSON.parseObject(resultJson);
		// The adapter and the row click listener share this same info list, so a row position
		// indexes both alike.
		info = JSON.parseArray(resultJsonObject.getString("oResultContent"), RecInLibInfo.class);

		adapter = new RecInLibAdapter(this, info, true);

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent libtent = new Intent(ScanISBN.this, InLibDetail.class);
				// The row position indexes info directly, and the library id is sent as a string
				// extra named "libId".
				libtent.putExtra("libId", String.valueOf(info.get(position).getInLibraryId()));
				startActivity(libtent);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				ScanISBN.this.finish();
			}
		});

		have_book_map_button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent map = new Intent(ScanISBN.this, ActivityMap.class);
				// Passes the unparsed JSON rather than the parsed list, together with type "3" and
				// the book name.
				map.putExtra("type", "3");
				map.putExtra("resultJson", resultJson);
				map.putExtra("bookName", bookName);
				startActivity(map);
			}
		});
	}
}
