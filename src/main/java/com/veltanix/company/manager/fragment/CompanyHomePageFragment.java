package com.veltanix.company.manager.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.TomatoApplication;
import com.veltanix.company.manager.activity.BorrowingRecords;
import com.veltanix.company.manager.activity.CompanyLibraryBooksActivity;
import com.veltanix.company.manager.activity.CompanyMainActivity;
import com.veltanix.company.manager.activity.LogoInfo;
import com.veltanix.company.manager.activity.NewHelpCatalog;
import com.veltanix.company.manager.activity.RecommendBookList;
import com.veltanix.logic.WorkBenchLogic;
import com.veltanix.reader.activity.side.LibActivity;
import com.veltanix.utils.DialogUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.entity.LibraryInfoEntity;
import com.veltanix.workbench.fragment.ExchangeBookActivity;
import com.veltanix.workbench.fragment.MailBoxListFragment;
import com.veltanix.workbench.fragment.ShowWindowListActivity;
import com.veltanix.workbench.pulltorefresh.PullToRefreshLayout;

/**
 * Company library workbench home page. Library info loads on creation, on pull-to-refresh, and on
 * resume when WorkbenchUtiles.NEEDTOREFRESH is set. The tiles open their screens.
 */
public class CompanyHomePageFragment extends Fragment implements
        View.OnClickListener, PullToRefreshLayout.OnRefreshListener
{
    
    private TomatoApplication mApp;
    private ImageView mCover;
    private ImageView mLogo;
    private ImageView mailBox;
    private TextView myWelcome;
    private TextView myInLibraryName;
    private TextView myWindowCount;

    private PullToRefreshLayout pullToRefreshLayout;

    private DialogUtils mDialogUtils;

    private LibraryInfoEntity mLibraryInfoEntity;
    
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        view = inflater.inflate(
                R.layout.workbenchcompany_home_fragment, null);
        myWelcome = (TextView) view.findViewById(R.id.greet);
        myInLibraryName = (TextView) view
                .findViewById(R.id.wb_inlibrary_name);
        myWindowCount = (TextView) view.findViewById(R.id.pic_count);
        view.findViewById(R.id.title_left_button).setVisibility(View.GONE);
        mailBox = (ImageView)view.findViewById(R.id.title_right_image);
        mailBox.setOnClickListener(this);
        mailBox.setImageResource(R.drawable.workbenchcompany_icon_mail);
        mCover = (ImageView) view.findViewById(R.id.cover);
        mCover.setOnClickListener(this);
        mLogo = (ImageView) view.findViewById(R.id.logo);
        mLogo.setOnClickListener(this);
        pullToRefreshLayout = (PullToRefreshLayout) view
                .findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        mDialogUtils = new DialogUtils(getActivity());

        mApp = (TomatoApplication) getActivity().getApplication();
        // The greeting is set once from the application and is not updated by later loads.
        myWelcome.setText("图书管理员" + mApp.getManagerName() + "，欢迎你");
        WorkbenchUtiles.changeToCompanyTitle(null, view);
        
        view.findViewById(R.id.workbenchcompany_librarybook).setOnClickListener(this);
        view.findViewById(R.id.workbenchcompany_companyactivity).setOnClickListener(this);
        view.findViewById(R.id.workbenchcompany_applychangebook).setOnClickListener(this);
        view.findViewById(R.id.workbenchcompany_recommendbook).setOnClickListener(this);
        view.findViewById(R.id.workbenchcompany_borrowedrecord).setOnClickListener(this);
        view.findViewById(R.id.workbenchcompany_newhelp).setOnClickListener(this);
        
        
        
        updata();
        return view;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cover:
            {
                Intent intent = new Intent(getActivity(),
                        ShowWindowListActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.logo:
            {
                Intent intent = new Intent(getActivity(), LogoInfo.class);
                startActivity(intent);
                break;
            }
            
            case R.id.title_right_image:
            {
                startActivity(new Intent(getActivity(),MailBoxListFragment.class));
                break;
            }
            
            case R.id.nullpage:
            {
                updata();
                break;
            }
            
            case R.id.workbenchcompany_librarybook:
            {
                Intent intent = new Intent(getActivity(),CompanyLibraryBooksActivity.class);
                intent.putExtra("tag", 1);
                // Name and id are read from the application at click time, so the name reflects
                // the last successful info load.
                intent.putExtra("libraryName", mApp.getInLibraryName());
                intent.putExtra("libraryId", mApp.getInLibraryId());
                startActivity(intent);
                break;
            }
            
            case R.id.workbenchcompany_companyactivity:
            {
                Intent intent = new Intent(getActivity(),LibActivity.class);
                intent.putExtra("libName", WorkBenchLogic.mApp.getInLibraryName());
                // libId is sent as a String under a different key than the library-books tile
                // uses, which passes the id value as is.
                intent.putExtra("libId", String.valueOf(WorkBenchLogic.mApp.getInLibraryId()));
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            }
            case R.id.workbenchcompany_applychangebook:
            {
                startActivity(new Intent(getActivity(),ExchangeBookActivity.class));
                break;
            }
            case R.id.workbenchcompany_recommendbook:
            {
                startActivity(new Intent(getActivity(),RecommendBookList.class));
                break;
            }
            case R.id.workbenchcompany_borrowedrecord:
            {
                startActivity(new Intent(getActivity(),BorrowingRecords.class));
                break;
            }
            case R.id.workbenchcompany_newhelp:
            {
            	Intent intent3 = new Intent(getActivity(), NewHelpCatalog.class);
            	intent3.putExtra("flag", 1);
                 startActivity(intent3);
                break;
            }
            
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
    {
        updata();
    }

    /**
     * Nothing pages on this screen; only pull-to-refresh reloads.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
    {

    }

    /**
     * Each call starts a separate task, so a refresh during a load runs both requests.
     */
    public void updata()
    {
        GetInLibraryInfoTask task = new GetInLibraryInfoTask();
        task.execute();
    }
    

    class GetInLibraryInfoTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            // The dialog opened here is closed only by GetUnReadMessageCountTask, which every
            // finished info load starts.
            mDialogUtils.show();
            mDialogUtils.cancleDialog();
        }

        @Override
        protected String doInBackground(Void... arg0)
        {
            return WorkBenchLogic.getCompanyMainPageInfo();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String result)
        {
            // Started before the try, so the unread count is fetched and the dialog closed even
            // when the info result fails to parse.
            new GetUnReadMessageCountTask().execute();
            try
            {
                // The pull-to-refresh header is finished whatever the result holds.
                pullToRefreshLayout.refreshFinish(0);
                
                
                // Any exception below is swallowed; a null or malformed result leaves the previous
                // values on screen.
                if (!WorkbenchUtiles.checkReturnCode(getActivity(), result))
                {
                    
                    JSONObject json = JSON.parseObject(result);
                    
                    
                    
                    if (json.getIntValue("iResultCode")==200)
                    {
                        JSONObject  entity =  JSON.parseObject(json.getString("oResultContent"));
                    
                        // Logo is joined to the fixed host with no separator added, so the server
                        // path must begin where the host ends.
                        ImageLoader.getInstance().displayImage("http://www.library-host.example"+entity.getString("Logo"), mLogo);
                        // A ShowCaseCount of 5 shows "5张"; a missing value shows "null张".
                        myWindowCount.setText(entity.getString("ShowCaseCount")+"张");
                        // Stored in the application so the library-books tile passes the name from
                        // this load.
                        mApp.setInLibraryName(entity.getString("InLibraryName"));
                        ((TextView) view.findViewById(R.id.title_text)).setText(entity.getString("InLibraryName")+"企业馆工作台");
                        myInLibraryName.setText(entity.getString("InLibraryName"));
                    }
                }
            }
            catch (Exception e)
            {}

        }
    }
    
    @Override
    public void onResume()
    {
        if (WorkbenchUtiles.NEEDTOREFRESH)
        {
            // The shared flag is cleared before reloading, so each time the flag is set this page
            // reloads once.
            WorkbenchUtiles.NEEDTOREFRESH = false;
            updata();
        }
        
        
        super.onResume();
        // Begin here and end in onPause take the same string resource so the two calls pair up.
        WorkbenchUtiles.youMentUploadIdBegin(getActivity().getResources().getString(R.string.youmeng3));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        WorkbenchUtiles.youMentUploadIdEnd(getActivity().getResources().getString(R.string.youmeng3));
    }
    
    
  //--------------获取未读消息数量----------------------
    
    class GetUnReadMessageCountTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            return WorkBenchLogic.checkUnReadMessage();
        }
        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // Dismissed first so a parse failure below still closes the dialog opened by
                // GetInLibraryInfoTask.
                mDialogUtils.dismiss();
                JSONObject  json = JSON.parseObject(result);
                if (json.getIntValue("iResultCode")==200)
                {
                    JSONObject  contentJson =  json.getJSONObject("oResultContent");
                    int count = contentJson.getIntValue("Count");
                    // A count above 0 sets the unread mail icon, the shared haveUnreadMail flag
                    // and the unread home tab icon. A count of 0 or a missing Count restores the
                    // plain ones.
                    if (count>0)
                    {
                        mailBox.setImageResource(R.drawable.workbenchcompany_icon_mail_unread);
                        CompanyMainActivity.haveUnreadMail=true;
                        // mWorkpaceHome is a static view of CompanyMainActivity. If it is null,
                        // the exception is swallowed after the icon and flag have already changed.
                        CompanyMainActivity.mWorkpaceHome.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.workbenchcompany_home_select_unread), null, null);
                    }
                    else
                    {
                        mailBox.setImageResource(R.drawable.workbenchcompany_icon_mail);
                        CompanyMainActivity.haveUnreadMail = false;
                        CompanyMainActivity.mWorkpaceHome.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.workbenchcompany_home_select), null, null);
                    }
                }
            }
            catch (Exception e)
            {}
        }
    }
    
}
