/*
 * Shows a paged list of nearby activities, fetched ten at a time from a web endpoint into a
 * CustomListView. init copies area and distance from SideMoreList, builds the adapter over mData
 * and loads page one. Pull-to-refresh calls onRefresh and reaching the end calls onLoadMore; both
 * build a parameter map and start a GetActivityTask whose onPostExecute updates mData on the main
 * thread. Message 0 sent to the static myHandler re-runs init when SideMoreList's area or distance
 * has changed, and onDestroyView detaches that handler again.
 */
package com.veltanix.reader.activity.side;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.constants.Common;
import com.veltanix.entity.SideMoreActivityInfo;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.adapter.SideMoreActivityAdapter;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  查询附近热门主题
 */
public class PopActivityFragment extends Fragment implements CustomListView.ICustomListViewListener {
    String TAG = "PopActivityFragment";

    private CustomListView mListView;
    private SideMoreActivityAdapter mAdapter;
    List<SideMoreActivityInfo> mData;
    private int mPageIndex = 1;
    private final int PAGE_SIZE = 10;
    private boolean mRefreshFlag;
    HashMap<String, String> params;
    /**
     * Static, so distance and areaId are shared by every instance of this class; they hold
     * SideMoreList's values from the last init and are compared with it in PopHandler to decide
     * whether to reload.
     */
    static String distance;
    static String areaId;
    String url;
    public static Handler myHandler;
    /**
     * The handler this instance created, kept so onDestroyView can clear its messages and null
     * myHandler only while it still points here.
     */
    private Handler mOwnHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.side_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {

        myHandler = mOwnHandler = new PopHandler();

        mListView = (CustomListView) getView().findViewById(R.id.listView);

        mListView.setPullLoadEnable(true);
        mListView.setCustomListViewListener(this, PAGE_SIZE);

        mData = new ArrayList<>();
        mAdapter = new SideMoreActivityAdapter(getActivity(), mData, 0);
        mListView.setAdapter(mAdapter);
        distance = SideMoreList.distance;
        areaId = SideMoreList.userPosition;
        // 加载第一页
        onRefresh();
        // 点击进入详情
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of mData indexes: a tap at position 3 opens
                // mData.get(2).
                SideMoreActivityInfo info = mData.get(position - 1);
                Intent intent = new Intent();
                intent.putExtra("activityId", String.valueOf(info.getActivityID()));
                intent.putExtra("type", 1);
                // The flag is a string compared with "true"; any other value, such as "false",
                // opens ThemeActivity instead.
                if (info.getIsSingleActivity().equals("true")) {
                    intent.setClass(getActivity(), SingleActivity.class);
                } else {
                    intent.setClass(getActivity(), ThemeActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        mPageIndex = 1;
        mRefreshFlag = true;
        mListView.setPullLoadEnable(true);

        params = new HashMap<String, String>();
        if (BaseApp.isLocation) {
            // A distance of "0" sends no Distance key: "5" adds Distance=5 while "0" leaves it
            // out.
            if (!distance.equals("0"))
                params.put("Distance", distance);
            params.put("AreaId", areaId);
            params.put("UserPosition", Common.userPosition);
            params.put("PageIndex", String.valueOf(mPageIndex));
            params.put("PageSize", String.valueOf(PAGE_SIZE));
            url = "https://api.reader-app.example/MostLove/HeppingActivityInfo/1/";
        } else {
            params.put("AreaId", areaId);
            params.put("PageIndex", String.valueOf(mPageIndex));
            params.put("PageSize", String.valueOf(PAGE_SIZE));
            url = "https://api.reader-app.example/MostLove/HeppingActivityInfo/0/";
        }

        // The task's field initializers run here, after the page and flag were reset, so this
        // request carries refresh=true and page 1.
        new GetActivityTask(url).execute(params);
    }

    @Override
    public void onLoadMore() {
        mRefreshFlag = false;
        // The page is raised before the request; if the response is empty, onPostExecute lowers it
        // again so the next load-more asks for the same page.
        mPageIndex++;

        params = new HashMap<String, String>();
        if (BaseApp.isLocation) {
            if (!distance.equals("0"))
                params.put("Distance", distance);
            params.put("AreaId", areaId);
            params.put("UserPosition", Common.userPosition);
            params.put("PageIndex", String.valueOf(mPageIndex));
            params.put("PageSize", String.valueOf(PAGE_SIZE));
            url = "https://api.reader-app.example/MostLove/HeppingActivityInfo/1/";
        } else {
            params.put("AreaId", areaId);
            params.put("PageIndex", String.valueOf(mPageIndex));
            params.put("PageSize", String.valueOf(PAGE_SIZE));
            url = "https://api.reader-app.example/MostLove/HeppingActivityInfo/0/";
        }

        new GetActivityTask(url).execute(params);
    }

    class GetActivityTask extends AsyncTask<HashMap<String, String>, Void, String> {

        private String url;
        /**
         * Copied when the task is constructed, so the response is judged by the request that
         * produced it even if another refresh or load-more ran since.
         */
        private final boolean refresh = mRefreshFlag;
        private final int pageIndex = mPageIndex;

        public GetActivityTask(String URL) {
            this.url = URL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            return HttpUtils.request(this.url, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "SideList activity result =" + result);
            if (mRefreshFlag) {
                mListView.stopRefresh();
            }

            mListView.stopLoadMore();
            mListView.stopRefresh();

            if (TextUtils.isEmpty(result)) {
                // Undo the increment only for a failed load-more that is still the latest: a
                // failed page 3 with mPageIndex still 3 returns it to 2, but if a refresh has
                // since reset it to 1 it is left alone.
                if (!refresh && mPageIndex == pageIndex)
                    mPageIndex--;
                ToastUtils.show(getActivity(), R.string.check_intent);
            } else {
                JSONObject json = JSON.parseObject(result);
                // 200 carries rows in oResultContent, 404 means no data, and any other code shows
                // the server's sResultMsgCN text.
                int iResultCode = json.getIntValue("iResultCode");

                if (iResultCode == 200) {
                    List<SideMoreActivityInfo> datas = JSON.parseArray(json.getString("oResultContent"), SideMoreActivityInfo.class);

                    // Old items are cleared only by a refresh that returned rows, so an empty
                    // refresh leaves the previous list visible. The refresh flag is the one
                    // captured when the request was sent.
                    if (refresh && datas.size() > 0) {
                        mData.clear();
                    }
                    // A short page is taken as the last one: 7 rows turn load-more off, 10 rows
                    // leave it on until the next request.
                    if (datas.size() < PAGE_SIZE) {
                        mListView.setPullLoadEnable(false);
                    }
                    mData.addAll(datas);
                    mAdapter.notifyDataSetChanged();
                } else if (iResultCode == 404) {
                    ToastUtils.show(getActivity(), "暂无活动");
                    mListView.setPullLoadEnable(false);
                } else {
                    ToastUtils.show(getActivity(), json.getString("sResultMsgCN"));
                    mListView.setPullLoadEnable(false);
                }
            }
        }
    }

    private class PopHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handlemessage-->" + msg);
            switch (msg.what) {
                case 0:
                    // Reload only when SideMoreList's area or distance differs from the copy taken
                    // at the last init; an unchanged pair keeps the current list and page.
                    if (!areaId.equals(SideMoreList.userPosition) || !distance.equals(SideMoreList.distance)) {
                        mPageIndex = 1;
                        init();
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng75));
    }

    @Override
    public void onPause() {
        super.onPause();
        WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng75));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mOwnHandler != null) {
            mOwnHandler.removeCallbacksAndMessages(null);
            // A later init may have replaced the static handler, so it is cleared only if it still
            // points to this instance's handler.
            if (myHandler == mOwnHandler) {
                myHandler = null;
            }
            mOwnHandler = null;
        }
    }

}
