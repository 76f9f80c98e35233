/*
 * Shows a paged list of BookInfo rows from a web endpoint in a CustomListView, ten per page. init
 * copies area and distance from SideMoreList, wires the adapter and the detail-page click, then
 * requests page one through onRefresh. onRefresh and onLoadMore each build a parameter map and
 * start a GetBookTask; its onPostExecute parses the JSON reply on the main thread and replaces or
 * extends mData. Message 0 on the static myHandler rebuilds everything via init when
 * SideMoreList's values have changed.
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
import com.veltanix.entity.BookInfo;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.adapter.SideMoreBookAdapter;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  查询附近热门图书
 */
public class PopBookFragment extends Fragment implements CustomListView.ICustomListViewListener {
    String TAG = "PopBookFragment";

    private CustomListView mListView;
    private SideMoreBookAdapter mAdapter;
    List<BookInfo> mData;
    private int mPageIndex = 1;
    private final int PAGE_SIZE = 10;
    private boolean mRefreshFlag;
    HashMap<String, String> params;
    /**
     * Instance fields here, unlike the static ones in the sibling fragments, so each instance
     * keeps its own copy of SideMoreList's values.
     */
    String distance;
    String areaId;
    String url;

    public static Handler myHandler;
    /**
     * Kept so onDestroyView can tell whether the static myHandler still belongs to this instance.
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

        // Each init, including one triggered from PopHandler, installs a fresh handler and points
        // the static field at it.
        myHandler = mOwnHandler = new PopHandler();

        mListView = (CustomListView) getView().findViewById(R.id.listView);

        mListView.setPullLoadEnable(true);
        mListView.setCustomListViewListener(this, PAGE_SIZE);

        // New list and adapter objects on every init drop any rows a previous load added.
        mData = new ArrayList<>();
        mAdapter = new SideMoreBookAdapter(getActivity(), mData);
        mListView.setAdapter(mAdapter);
        // Must be copied before onRefresh below, which reads both fields to build the request.
        distance = SideMoreList.distance;
        areaId = SideMoreList.userPosition;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one from mData: position 1 reads mData.get(0).
                BookInfo data = mData.get(position - 1);
                Intent intent = new Intent(getActivity(), BookDetail.class);
                intent.putExtra("bookId", data.getBookId());
                startActivity(intent);
            }
        });

        // Runs last, after the list, adapter and click listener are in place, so the first
        // response has somewhere to land.
        onRefresh();

    }

    @Override
    public void onRefresh() {
        mPageIndex = 1;
        mRefreshFlag = true;
        // Re-enabling load-more undoes the disable set when an earlier response was short or
        // failed.
        mListView.setPullLoadEnable(true);

        params = new HashMap<String, String>();
        // When located, the /1/ endpoint is called with UserPosition and, unless distance is "0",
        // Distance; otherwise the /0/ endpoint gets only AreaId, PageIndex and PageSize.
        if (BaseApp.isLocation) {
            if (!distance.equals("0"))
                params.put("Distance", distance);
            params.put("AreaId", areaId);
            params.put("UserPosition", Common.userPosition);
            params.put("PageIndex", String.valueOf(mPageIndex));
            params.put("PageSize", String.valueOf(PAGE_SIZE));
            url = "https://api.reader-app.example/MostLove/MostBookInfo/1/";
        } else {
            params.put("AreaId", areaId);
            params.put("PageIndex", String.valueOf(mPageIndex));
            params.put("PageSize", String.valueOf(PAGE_SIZE));
            url = "https://api.reader-app.example/MostLove/MostBookInfo/0/";
        }

        new GetBookTask(url).execute(params);
    }

    @Override
    public void onLoadMore() {
        mRefreshFlag = false;
        // Raised before the request so the parameters below ask for the next page, e.g. 1 becomes
        // 2.
        mPageIndex++;

        params = new HashMap<String, String>();
        if (BaseApp.isLocation) {
            if (!distance.equals("0"))
                params.put("Distance", distance);
            params.put("AreaId", areaId);
            params.put("UserPosition", Common.userPosition);
            params.put("PageIndex", String.valueOf(mPageIndex));
            params.put("PageSize", String.valueOf(PAGE_SIZE));
            url = "https://api.reader-app.example/MostLove/MostBookInfo/1/";
        } else {
            params.put("AreaId", areaId);
            params.put("PageIndex", String.valueOf(mPageIndex));
            params.put("PageSize", String.valueOf(PAGE_SIZE));
            url = "https://api.reader-app.example/MostLove/MostBookInfo/0/";
        }
        new GetBookTask(url).execute(params);
    }

    class GetBookTask extends AsyncTask<HashMap<String, String>, Void, String> {

        private String url;
        /**
         * Field initializers run during construction in onRefresh or onLoadMore, after those
         * methods set the flag and page, so they record this request's own values.
         */
        private final boolean refresh = mRefreshFlag;
        private final int pageIndex = mPageIndex;

        public GetBookTask(String URL) {
            this.url = URL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            // HttpUtils.request runs off the main thread; onPostExecute treats an empty or null
            // body as a network failure.
            return HttpUtils.request(this.url, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "SideList result =" + result);
            if (mRefreshFlag) {
                mListView.stopRefresh();
            }

            mListView.stopLoadMore();
            mListView.stopRefresh();

            if (TextUtils.isEmpty(result)) {
                // A failed load-more steps the page back only if no later request has changed it,
                // so the next attempt repeats the same page.
                if (!refresh && mPageIndex == pageIndex)
                    mPageIndex--;
                ToastUtils.show(getActivity(), R.string.check_intent);
            } else {

                JSONObject json = JSON.parseObject(result);
                int iResultCode = json.getIntValue("iResultCode");

                if (iResultCode == 200) {
                    List<BookInfo> datas = JSON.parseArray(json.getString("oResultContent"), BookInfo.class);

                    // Old items are cleared only by a refresh that returned rows, so an empty
                    // refresh keeps the previous books. The refresh flag is the one captured when
                    // the request was sent.
                    if (refresh && datas.size() > 0) {
                        mData.clear();
                    }
                    // Fewer than PAGE_SIZE rows marks the end, e.g. 4 rows disable load-more.
                    if (datas.size() < PAGE_SIZE) {
                        mListView.setPullLoadEnable(false);
                    }
                    mData.addAll(datas);
                    mAdapter.notifyDataSetChanged();
                } else if (iResultCode == 404) {
                    // 404 turns load-more off without a toast; only other non-200 codes show the
                    // server message.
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
                    // No page reset is needed here because init ends in onRefresh, which sets
                    // mPageIndex to 1.
                    if (!areaId.equals(SideMoreList.userPosition) || !distance.equals(SideMoreList.distance)) {
                        init();
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the End call in onPause on the same string resource, bracketing each visible
        // period.
        WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng76));
    }

    @Override
    public void onPause() {
        super.onPause();
        WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng76));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mOwnHandler != null) {
            mOwnHandler.removeCallbacksAndMessages(null);
            // Clears the static field only if no later init has replaced it with another handler.
            if (myHandler == mOwnHandler) {
                myHandler = null;
            }
            mOwnHandler = null;
        }
    }
}
