/*
 * Keeps a station search history in the "login" SharedPreferences under "subwaySearchHistory",
 * stored as a JSON string array. A trimmed, non-empty query submitted from the keyboard goes to
 * the front of the history. It then opens SelectSubway with flag 3 and the query as title. An
 * empty string is kept as the last entry, and tapping that last row clears the history and its
 * stored key. The history is written back in onStop, but only when it is non-empty.
 */
package com.veltanix.subway.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.green.tomato.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veltanix.subway.adapter.SearchAdapter;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

public class SubwaySearchActivity extends Activity implements View.OnClickListener , TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.subway_searchhistory)
    private ListView listView_history;
    private SearchAdapter adapter;
    /**
     * The adapter shares this list. Once any query is added, its last element is the ""
     * clear-history row.
     */
    private List<String> list = new ArrayList<String>();
    @ViewInject(R.id.subway_search)
    private EditText edit_search;
    private SharedPreferences loginSp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_subwaysearch);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        loginSp = getSharedPreferences("login", MODE_PRIVATE);
        findViewById(R.id.mainscreen).setOnClickListener(this);
        findViewById(R.id.subway_cancel).setOnClickListener(this);
        WorkbenchUtiles.autoCloseEditTextHint(edit_search, "搜索站点");
        edit_search.setOnEditorActionListener(this);
        // The stored string is parsed only when it is non-empty, so a first run starts with an
        // empty list.
        if (!TextUtils.isEmpty(loginSp.getString("subwaySearchHistory", "")))
            list.addAll(JSON.parseArray(loginSp.getString("subwaySearchHistory", ""),String.class));
        adapter = new SearchAdapter(this, list);
        listView_history.setAdapter(adapter);
        listView_history.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed on every click, including taps on the background, before the
        // switch runs.
        WorkbenchUtiles.closeSoftKeyboard(this, findViewById(R.id.mainscreen));
        switch (v.getId()) {
        case R.id.subway_cancel:onBackPressed();break;
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // An empty list is never written, so clearing the history depends on the key removal in
        // onItemClick.
        if (list.size() > 0)
        loginSp.edit().putString("subwaySearchHistory", JSON.toJSONString(list, true)).commit();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter fires on both down and up; only ACTION_DOWN goes on, so a single press
        // runs one search. IME actions come with a null event and go through.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (!TextUtils.isEmpty(edit_search.getText().toString().trim()))
        {
            // 空项放在列表末尾，点击它清空历史
            if (list.size() == 0) {
                list.add("");
            }
        // The newest query goes in at index 0, so the "" row stays last.
        list.add(0, edit_search.getText().toString().trim());
        // Example: 10 queries plus "" gives size 11. Adding one gives size 12, with 11 queries at
        // 0–10 and "" at 11. remove(10) then drops the oldest query, so there are at most 10
        // queries plus "".
        if (list.size()>11) list.remove(10);
        adapter.notifyDataSetChanged();
        startActivity(new Intent(this, SelectSubway.class).putExtra("flag", 3).putExtra("title", edit_search.getText().toString().trim()));
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last row is the "" entry, so only that row clears the history. Other rows do nothing
        // here.
        if (position == list.size()-1) {
            list.clear();
            // The key is removed at once because onStop would not overwrite it with an empty list.
            loginSp.edit().remove("subwaySearchHistory").commit();
            adapter.notifyDataSetChanged();
        }
    }
}
