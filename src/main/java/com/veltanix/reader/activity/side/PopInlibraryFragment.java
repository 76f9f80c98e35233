/*
 * Shows a paged list of InLibInfo rows fetched ten at a time from a web endpoint into a
 * CustomListView. init copies area and distance from SideMoreList, sets up the adapter and item
 * click, and loads page one. onRefresh resets to page one and onLoadMore asks for the next; each
 * starts a GetLibTask that fetches off the main thread and, in onPostExecute, clears, appends or
 * stops paging based on the JSON status. Message 0 on the static myHandler re-runs init when
 * SideMoreList's area or distance differ from the stored copy.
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
import com.veltanix.entity.InLibInfo;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.adapter.SideMoreInLibAdapter;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  查询附近热门图书馆
 */
public class PopInlibraryFragment extends Fragment implements CustomListView.ICustomListViewListener {
    String TAG = "PopInlibraryFragment";

    private CustomListView mListView;
    private SideMoreInLibAdapter mAdapter;
    List<InLibInfo> mData;
    private int mPageIndex = 1;
    private final int PAGE_SIZE = 10;
    private boolean mRefreshFlag;
    HashMap<String, String> params;
    /**
     * Static, so every instance of this class shares these two values; the last init to run
     * decides what PopHandler compares against.
     */
    static String distance;
    static String areaId;
    String url;

    /**
     * Public static so other code can send message 0; it refers to the handler made by the most
     * recent init.
     */
    public static Handler myHandler;
    private Handler mOwnHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.side_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init reads getView(), so it cannot run before onCreateView has returned the inflated
        // layout.
        init();
    }

    private void init() {

        myHandler = mOwnHandler = new PopHandler();

        mListView = (CustomListView) getView().findViewById(R.id.listView);

        mListView.setPullLoadEnable(true);
        mListView.setCustomListViewListener(this, PAGE_SIZE);

        mData = new ArrayList<>();
        mAdapter = new SideMoreInLibAdapter(getActivity(), mData);
        mListView.setAdapter(mAdapter);
        distance = SideMoreList.distance;
        areaId = SideMoreList.userPosition;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is one more than the mData index: position 2 opens
                // mData.get(1).
                InLibInfo data = mData.get(position - 1);
                Intent intent = new Intent(getActivity(), InLibDetail.class);
                intent.putExtra("libId", data.getLibraryId());
                startActivity(intent);
            }
        });

        // Called after the listener is attached, so the first page loads into a fully wired list.
        onRefresh();

    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 and re-enabling load-more lets a list that hit its end page further
        // again.
        mPageIndex = 1;
        mRefreshFlag = true;
        mListView.setPullLoadEnable(true);

        params = new HashMap<String, String>();
        if (BaseApp.isLocation) {
            // The string "0" means no Distance parameter is sent, while "3" sends Distance=3.
            if (!distance.equals("0"))
                params.put("Distance", distance);
            params.put("AreaId", areaId);
            params.put("UserPosition", Common.userPosition);
            params.put("PageIndex", String.valueOf(mPageIndex));
            params.put("PageSize", String.valueOf(PAGE_SIZE));
            url = "https://api.reader-app.example/MostLove/MostLibraryInfo/1/";
        } else {
            params.put("AreaId", areaId);
            params.put("PageIndex", String.valueOf(mPageIndex));
            params.put("PageSize", String.valueOf(PAGE_SIZE));
            url = "https://api.reader-app.example/MostLove/MostLibraryInfo/0/";
        }

        // The request's refresh flag and page are taken from the fields set just above when the
        // task is constructed.
        new GetLibTask(url).execute(params);
    }

    @Override
    public void onLoadMore() {
        mRefreshFlag = false;
        // Raised before sending; an empty reply lowers it again in onPostExecute.
        mPageIndex++;

        params = new HashMap<String, String>();
        if (BaseApp.isLocation) {
            if (!distance.equals("0"))
                params.put("Distance", distance);
            params.put("AreaId", areaId);
            params.put("UserPosition", Common.userPosition);
            params.put("PageIndex", String.valueOf(mPageIndex));
            params.put("PageSize", String.valueOf(PAGE_SIZE));
            url = "https://api.reader-app.example/MostLove/MostLibraryInfo/1/";
        } else {
            params.put("AreaId", areaId);
            params.put("PageIndex", String.valueOf(mPageIndex));
            params.put("PageSize", String.valueOf(PAGE_SIZE));
            url = "https://api.reader-app.example/MostLove/MostLibraryInfo/0/";
        }
        new GetLibTask(url).execute(params);
    }

    class GetLibTask extends AsyncTask<HashMap<String, String>, Void, String> {

        private String url;
        /**
         * Snapshots taken at construction, so later calls to onRefresh or onLoadMore do not change
         * how this reply is handled.
         */
        private final boolean refresh = mRefreshFlag;
        private final int page = mPageIndex;

        public GetLibTask(String URL) {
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
            Log.i(TAG, "SideList result =" + result);
            if (mRefreshFlag) {
                mListView.stopRefresh();
            }

            // Both list indicators are stopped whichever kind of request finished.
            mListView.stopLoadMore();
            mListView.stopRefresh();

            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(getActivity(), R.string.check_intent);
                // Step back only for a failed load-more whose page is still current: page 4
                // failing with mPageIndex 4 returns to 3, but a refresh in between (mPageIndex 1)
                // is left untouched.
                if (!refresh && mPageIndex == page) mPageIndex--;
            } else {

                JSONObject json = JSON.parseObject(result);
                int iResultCode = json.getIntValue("iResultCode");

                // On 200, rows come from oResultContent; 404 and every other code stop further
                // paging until the next refresh.
                if (iResultCode == 200) {
                    List<InLibInfo> datas = JSON.parseArray(json.getString("oResultContent"), InLibInfo.class);

                    // Old items are cleared only by a refresh that returned rows, so an empty
                    // refresh keeps the previous libraries. The refresh flag is taken when the
                    // request was sent, not when the response arrives.
                    if (refresh && datas.size() > 0) {
                        mData.clear();
                    }
                    // A reply shorter than PAGE_SIZE is treated as the final page, e.g. 9 rows
                    // turn load-more off.
                    if (datas.size() < PAGE_SIZE) {
                        mListView.setPullLoadEnable(false);
                    }
                    mData.addAll(datas);
                    mAdapter.notifyDataSetChanged();
                } else if (iResultCode == 404) {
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
                    // An unchanged area and distance leave the list as it is; otherwise init
                    // rebuilds it from page 1.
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
        WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng77));
    }

    @Override
    public void onPause() {
        super.onPause();
        WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng77));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mOwnHandler != null) {
            mOwnHandler.removeCallbacksAndMessages(null);
            // Only the handler this instance installed is removed from the static field; a newer
            // instance's handler stays.
            if (myHandler == mOwnHandler) {
                myHandler = null;
            }
            mOwnHandler = null;
        }
    }
}
