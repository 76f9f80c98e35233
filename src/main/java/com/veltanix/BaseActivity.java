/*
 * Base activity that connects each screen to an ExchangeBase and shows a loading dialog around its
 * background work. onCreate builds both objects before calling super.onCreate and clears
 * BaseApp.isMain. beforeThreadRun shows the dialog and onAfterUIRun hides it. onDestroy hides any
 * showing dialog, stops the exchange and sets isMain back to true.
 */
package com.veltanix;

import android.app.Activity;
import android.os.Bundle;

import com.veltanix.utils.LoadingProgressDialog;
import com.windwolf.common.exchange.ExchangeBase;
import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.exchange.IExchangeListener;

public class BaseActivity extends Activity implements IExchangeListener {

    public LoadingProgressDialog loadingProgressDialog;
    public ExchangeBase exchangeBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        exchangeBase = new ExchangeBase();
        exchangeBase.setContext(this);
        loadingProgressDialog = LoadingProgressDialog
                .createDialog(BaseActivity.this);
        loadingProgressDialog.setMessage("正在加载中...");
        super.onCreate(savedInstanceState);
        BaseApp.isMain = false;
    }

    /**
     * Left empty, so a cancelled action neither hides nor changes the dialog here.
     */
    @Override
    public void onCancelLoad(String action) {
    }

    @Override
    public void beforeThreadRun() {
        System.out.println("============>>之前");
        loadingProgressDialog.show();
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        loadingProgressDialog.dismiss();
        System.out.println("============>>后");
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        System.out.println("---------------------------在此类中解析数据");
    }

    /**
     * The null check lets this be called before onCreate has built the dialog without throwing.
     */
    public void setDialogMessage(String msg) {
        if (loadingProgressDialog != null) {
            loadingProgressDialog.setMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(loadingProgressDialog.isShowing()){
    		loadingProgressDialog.dismiss();
    	}
        exchangeBase.stop();
        BaseApp.isMain = true;
    }
}
