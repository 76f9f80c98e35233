/*
 * Shows one of three screens chosen by the "flag" int extra, under a title taken from the "title"
 * extra. Flag 1 shows an empty-result panel with a message. Flag 2 shows the same panel plus an
 * apply button that opens RecommendCityActivity. Flag 3 shows the list and loads nearby libraries
 * on a background task. That task parses the JSON reply into the datas list, which the adapter
 * reads, so a refresh updates the list in place.
 */
package com.veltanix.subway.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veltanix.entity.InLibInfo;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.reader.adapter.SideMoreInLibAdapter;
import com.veltanix.utils.DialogUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.more.RecommendCityActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectSubway extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, CustomListView.ICustomListViewListener {
    @ViewInject(R.id.listview_showsubway)
    private CustomListView listView_showsubway;
    private DialogUtils mDialogUtils; // 显示进度条
    private SideMoreInLibAdapter adapter;
    /**
     * The adapter is built on this same list instance, so the task refills it in place rather than
     * handing the adapter a new list.
     */
    private List<InLibInfo> datas = new ArrayList<InLibInfo>();
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_subwayselectsubway);
        // Injection must follow setContentView so that listView_showsubway is bound before init
        // uses it.
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        mDialogUtils = new DialogUtils(this);
        ((TextView)findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.title_left_button).setOnClickListener(this);
        // Defaults to 0 when the extra is absent; then no branch runs, and only the title and back
        // button are set up.
        int flag = getIntent().getIntExtra("flag", 0);
        if (flag == 1) {
            findViewById(R.id.subway_searchnull).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.subway_searchnull_text)).setText(R.string.workbench_string100);
        }
        else if (flag == 2) {
            findViewById(R.id.subway_searchnull).setVisibility(View.VISIBLE);
            findViewById(R.id.subway_searchnull_apply).setVisibility(View.VISIBLE);
            findViewById(R.id.subway_searchnull_apply).setOnClickListener(this);
            ((TextView)findViewById(R.id.subway_searchnull_text)).setText(R.string.workbench_string101);
        }
        else if (flag == 3) {
            findViewById(R.id.listview_showsubway).setVisibility(View.VISIBLE);
            listView_showsubway.setCustomListViewListener(this, 1);
            adapter = new SideMoreInLibAdapter(this, datas);//  用自己配置的适配器
            listView_showsubway.setAdapter(adapter);
            // The first load runs on open; each load creates a new task because an AsyncTask
            // instance can execute only once.
            new searchArroundLibrary().execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_button: onBackPressed(); break;
        case R.id.subway_searchnull_apply: startActivity(new Intent(this, RecommendCityActivity.class).putExtra("flag", 1)); break;
        }
    }

    /** 搜索周边图书馆的异步任务
     */
    class searchArroundLibrary extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialogUtils.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return WorkBenchLogic.getAroundLibrary();
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog and the pull-refresh indicator are ended before the reply is checked, so
            // both also end on an error reply.
            mDialogUtils.dismiss();
            listView_showsubway.stopRefresh();
            // Parsing runs only when checkReturnCode returns false, so false is what marks the
            // reply as usable here.
            if (!WorkbenchUtiles.checkReturnCode(SelectSubway.this, result)) {
                // The reply is a JSON object whose "oResultContent" field holds a JSON array,
                // which is parsed into InLibInfo items.
                List<InLibInfo> data = JSON.parseArray(JSON.parseObject(result).getString("oResultContent"), InLibInfo.class);
                // Clearing before addAll replaces the old rows, so repeated refreshes do not
                // duplicate entries.
                datas.clear();
                datas.addAll(data);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        // Turns off load-more while a fresh first page is fetched.
        listView_showsubway.setPullLoadEnable(false);
        new searchArroundLibrary().execute();
    }

    @Override
    public void onLoadMore() {
        
    }
}
