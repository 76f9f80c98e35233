/*
 * Builds the main screen, which has a title, a city label, a WebView and buttons to the search
 * screen and to RecommendCityActivity with flag 1. init inflates a separate layout into a
 * focusable PopupWindow holding the city ListView. It fills that list with fifteen fixed strings
 * through SelectCityAdapter and caps the list's height. The WebView runs JavaScript, allows zoom,
 * and keeps link navigation inside itself through the client field. Tapping the city label drops
 * the popup below it.
 */
package com.veltanix.subway.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.green.tomato.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.veltanix.subway.adapter.SelectCityAdapter;
import com.veltanix.workbench.more.RecommendCityActivity;

import java.util.ArrayList;
import java.util.List;

/** 地铁图书馆主Activity
 */
public class SubwayMainActivity extends Activity implements View.OnClickListener{
    @ViewInject(R.id.subway_webview1)
    private WebView webView_showsubway;
    @ViewInject(R.id.title_subwayselectcity)
    private TextView view_selectCity;
    private PopupWindow popwindow_city;
    private SelectCityAdapter adapter;
    private PopupWindow popwindow_subway;
    private ListView listView_selectCity;
    private List<String> list = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_subwaymain);
        ViewUtils.inject(this);
        init();
    }

    @JavascriptInterface
    private void init() {
        findViewById(R.id.title_left_button).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText("地铁图书馆");
        view_selectCity.setVisibility(View.VISIBLE);
        view_selectCity.setOnClickListener(this);
        findViewById(R.id.subway_search).setOnClickListener(this);
        findViewById(R.id.subway_apply).setOnClickListener(this);
        // Inflated with no parent because the view becomes the content of the popup rather than
        // part of this layout.
        View view1 = LayoutInflater.from(this).inflate(R.layout.item_subway_selectcity, null);
        listView_selectCity = (ListView) view1.findViewById(R.id.subway_citylistview);
        // Passing true makes the popup focusable, so it takes key input such as Back while shown.
        popwindow_city = new PopupWindow(view1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is what lets outside touches and Back dismiss the popup on older
        // platform versions.
        popwindow_city.setBackgroundDrawable(new ColorDrawable());
        popwindow_city.setOutsideTouchable(true);
        popwindow_city.setAnimationStyle(android.R.style.Animation_Translucent);
        webView_showsubway.getSettings().setJavaScriptEnabled(true);//javascript
        webView_showsubway.getSettings().setBuiltInZoomControls(true);//support zoom
        webView_showsubway.getSettings().supportZoom();
        webView_showsubway.setWebViewClient(client);
        webView_showsubway.loadUrl("http://www.baidu.com");
        // Fifteen entries, "1" through "15", make up the city list shown in the popup.
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        list.add("7");
        list.add("8");
        list.add("9");
        list.add("10");
        list.add("11");
        list.add("12");
        list.add("13");
        list.add("14");
        list.add("15");
        adapter = new SelectCityAdapter(SubwayMainActivity.this, list);
        // The ListView's params come from its parent in the inflated layout; setting the height to
        // 500 pixels fixes the popup list's height whatever the item count.
        ViewGroup.LayoutParams params = listView_selectCity.getLayoutParams();
        params.height = 500;
        listView_selectCity.setLayoutParams(params);
        listView_selectCity.setAdapter(adapter);
    }
    
    
    /**
     * Returning false lets the WebView load tapped links itself instead of passing them to another
     * app.
     */
    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_button: onBackPressed(); break;
        case R.id.subway_search: startActivity(new Intent(this, SubwaySearchActivity.class)); break;
        case R.id.subway_apply: startActivity(new Intent(this, RecommendCityActivity.class).putExtra("flag", 1)); break; 
        // Anchors the popup just below the tapped city label.
        case R.id.title_subwayselectcity: popwindow_city.showAsDropDown(v); break;
        }
    }
}
