package com.veltanix.company.manager.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.component.CustomListView;
import com.green.tomato.R;
import com.veltanix.company.manager.adapter.CompanyAllActivityAdapter;
import com.veltanix.company.manager.entity.CompanyActivityEntity;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of company activities. pageIndex starts at 1; refresh resets it and load-more
 * advances it.
 */
public class CompanyAllActivityFragment extends Fragment implements
        CustomListView.ICustomListViewListener, AdapterView.OnItemClickListener
{

    private CustomListView mListView;
    private int pageIndex = 1;
    private DialogUtils mDialogUtils;
    
    private CompanyAllActivityAdapter adapter;
    private List<CompanyActivityEntity> datas;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.list_view, container, false);
        mListView = (CustomListView) view.findViewById(R.id.listView);
        mDialogUtils = new DialogUtils(getActivity());
        mListView.setPullRefreshEnable(true);
        mListView.setCustomListViewListener(this, 11);
        
        datas = new ArrayList<CompanyActivityEntity>();
        adapter = new CompanyAllActivityAdapter(getActivity(),datas);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        // The first page is requested as soon as the view is built.
        new GetAllActivity().execute();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        
        
        
    }
    
    class GetAllActivity extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            mDialogUtils.show();
            mDialogUtils.cancleDialog();
        }
        
        @Override
        protected String doInBackground(Void... params)
        {
            return WorkBenchLogic.getCompanyActivity(pageIndex);
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            
            mDialogUtils.dismiss();
            mListView.stopLoadMore();
            mListView.stopRefresh();
            if (TextUtils.isEmpty(result))
            {
                ToastUtils.show(getActivity(), R.string.workbench_failrequest);
                if (pageIndex > 1)
                {
                    pageIndex = pageIndex - 1;
                }
            }
            else
            {
                JSONObject json = JSON.parseObject(result);
                // A 404 on page 1 replaces the list with one placeholder row flagged ifNoContent
                // and removes the item listener. A 404 on a later page leaves the rows as they
                // are.
                if (json.getIntValue("iResultCode")==404&&pageIndex==1)
                {
                    datas.clear();
                    CompanyActivityEntity  entity = new CompanyActivityEntity();
                    entity.setIfNoContent(true);
                    datas.add(entity);
                    mListView.setOnItemClickListener(null);
                    adapter.notifyDataSetChanged();
                }
                // A true result from checkReturnCode turns load-more off. Rows are added only when
                // it returns false and the code is 200.
                if (!WorkbenchUtiles.checkReturnCode(getActivity(), result))
                {
                    if (json.getIntValue("iResultCode")==200)
                    {
                        List<CompanyActivityEntity>  list = JSON.parseArray(json.getString("oResultContent"), CompanyActivityEntity.class);
                        if (pageIndex==1)
                        {
                            datas.clear();
                        }
                        // A page of fewer than 20 rows is treated as the last one: 20 rows keeps
                        // load-more on, while 7 turns it off until the next refresh.
                        if (list.size()<20)
                        {
                            mListView.setPullLoadEnable(false);
                        }
                        datas.addAll(list);
                        // Restores the item listener that the 404 placeholder path may have
                        // removed.
                        mListView.setOnItemClickListener(CompanyAllActivityFragment.this);
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    mListView.setPullLoadEnable(false);
                }
                
                
            }
            
        }
    }

    @Override
    public void onRefresh()
    {
        pageIndex = 1;
        // Re-enabled here because a short page or a failed check may have disabled it.
        mListView.setPullLoadEnable(true);
        new GetAllActivity().execute();
    }

    @Override
    public void onLoadMore()
    {
        pageIndex=pageIndex+1;
        new GetAllActivity().execute();
    }
    
  
}
