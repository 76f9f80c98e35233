/*
 * A form screen for submitting a location recommendation: a store name, a city picked on another
 * screen, an address, a contact name, phone and email, and one of four relation options. The city
 * picker and the map screen report back through onActivityResult, which fills in the city and its
 * id or the address. Pressing submit checks the fields, builds a parameter map and hands it to
 * RecCityTask, which posts it off the UI thread, shows a wait dialog, and closes the screen when
 * the reply code is 201. BaseApp.LOGINFLAG equal to 2 switches the title, button and radio
 * styling, and an intent extra "flag" of 1 shows four extra rows.
 */
package com.veltanix.workbench.more;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.TomatoApplication;
import com.veltanix.constants.Common;
import com.veltanix.http.HttpUtils;
import com.veltanix.reader.activity.side.SelectCityLocationActivity;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.custom.CustomScrollView;
import com.veltanix.workbench.custom.ScrollViewListener;

import java.util.HashMap;

public class RecommendCityActivity extends Activity implements View.OnClickListener, ScrollViewListener {
    
    private Button map_btn;
    private Button submit;
    private TomatoApplication mApp;
    private EditText store_name_edit;
    private EditText city_name_edit;
    private EditText specific_address_edit;
    private EditText linkman_name_edit;
    private EditText linkman_phone_edit;
    private EditText email_edit;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    private RadioButton radio4;
    /**
     * Set only by onActivityResult with result code 1 from the city picker; until then it stays
     * null and is sent as a null AreaId.
     */
    private String cityId;
    private CustomScrollView scrollview;
    /**
     * Recomputed on every submit press, so an earlier press does not leave it set.
     */
    boolean isRBChecked = false;
    /**
     * Holds "1" to "4" for the first checked radio; it can keep an earlier value, but isRBChecked
     * false then blocks sending.
     */
    String relation;
    private int flag;
    private DialogUtils mDialogUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_city_layout);
        // Read before findViews, because findViews uses flag to decide whether the extra rows are
        // shown; the default is 0, which keeps them hidden.
        flag = getIntent().getIntExtra("flag", 0);
        findViews();
        // Runs after findViews because it restyles submit and map_btn, which are null until
        // findViews assigns them.
        if (BaseApp.LOGINFLAG == 2) {
            WorkbenchUtiles.changeToCompanyBlueButton(submit);
            WorkbenchUtiles.changeToCompanyTitle(this, null);
            map_btn.setBackgroundResource(R.drawable.workbench_icon_positon);
            ((RadioButton)findViewById(R.id.radio1)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.workbenchcompany_checkbox_select), null, null, null);
            ((RadioButton)findViewById(R.id.radio2)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.workbenchcompany_checkbox_select), null, null, null);
            ((RadioButton)findViewById(R.id.radio3)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.workbenchcompany_checkbox_select), null, null, null);
            ((RadioButton)findViewById(R.id.radio4)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.workbenchcompany_checkbox_select), null, null, null);
            
        }
    }

    private void findViews() {
        mApp = (TomatoApplication)getApplication();
        mDialogUtils = new DialogUtils(this);
        mDialogUtils.setResId(R.string.please_wait);
        scrollview = (CustomScrollView)findViewById(R.id.scrollview);
        scrollview.setScrollViewListener(this);
        findViewById(R.id.title_left_button).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.recommend_city_title);
        // Only flag == 1 reveals these four views; any other value leaves them as the layout
        // defines them.
        if(flag == 1) {
            findViewById(R.id.nearestsubway).setVisibility(View.VISIBLE);
            findViewById(R.id.subwayacreage).setVisibility(View.VISIBLE);
            findViewById(R.id.recommend_line1).setVisibility(View.VISIBLE);
            findViewById(R.id.recommend_line2).setVisibility(View.VISIBLE);
        }
        store_name_edit = (EditText) findViewById(R.id.store_name_edit);
        city_name_edit = (EditText) findViewById(R.id.city_name_edit);
        specific_address_edit = (EditText) findViewById(R.id.specific_address_edit);
        linkman_name_edit = (EditText) findViewById(R.id.linkman_name_edit);
        linkman_phone_edit = (EditText) findViewById(R.id.linkman_phone_edit);
        email_edit = (EditText) findViewById(R.id.email_edit);
        findViewById(R.id.mainscreen).setOnClickListener(this);
        findViewById(R.id.city_rl).setOnClickListener(this);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        radio3 = (RadioButton) findViewById(R.id.radio3);
        radio4 = (RadioButton) findViewById(R.id.radio4);
        city_name_edit.setOnClickListener(this);
        WorkbenchUtiles.autoCloseEditTextHint(linkman_phone_edit, R.string.phone_number);
        WorkbenchUtiles.autoCloseEditTextHint(email_edit, R.string.contact_email);
        submit = (Button) findViewById(R.id.submit_btn);
        map_btn = (Button) findViewById(R.id.map_btn);
        store_name_edit.setOnClickListener(this);
        map_btn.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Every scroll moves the address cursor back to the start and hides the keyboard.
        specific_address_edit.setSelection(0);
        WorkbenchUtiles.closeSoftKeyboard(this, findViewById(R.id.mainscreen));
    }

    @Override
    public void onClick(View v) {
        // Runs on every click, including clicks on the background and on the form fields, before
        // the switch picks an action.
        specific_address_edit.setSelection(0);
        WorkbenchUtiles.closeSoftKeyboard(this, findViewById(R.id.mainscreen));
        switch (v.getId()) {
            case R.id.title_left_button:
                onBackPressed();
                break;
            case R.id.map_btn:
                // Request code 0 opens the map; its result is expected back with result code 0 and
                // an "addr" extra.
                Intent intent = new Intent(this, CitySpaceMap.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.city_rl:
                // The shared flag is raised before the city picker opens; both this row and the
                // city field open the same picker with request code 1.
                Common.recFlag = true;
                Intent cityIntent = new Intent(RecommendCityActivity.this, SelectCityLocationActivity.class);
                startActivityForResult(cityIntent, 1);
                break;
            case R.id.city_name_edit:
                Common.recFlag = true;
                Intent cityIntents = new Intent(RecommendCityActivity.this, SelectCityLocationActivity.class);
                startActivityForResult(cityIntents, 1);
                break;
            case R.id.submit_btn:
                // The first checked radio wins, in order 1 to 4, and sets relation to that number
                // as a string.
                if (radio1.isChecked()) {
                    relation = "1";
                    isRBChecked = true;
                } else if (radio2.isChecked()) {
                    relation = "2";
                    isRBChecked = true;
                } else if (radio3.isChecked()) {
                    relation = "3";
                    isRBChecked = true;
                } else if (radio4.isChecked()) {
                    relation = "4";
                    isRBChecked = true;
                } else {
                    isRBChecked = false;
                }
                // All six fields must be non-empty and one radio checked; otherwise the general
                // toast below is shown and nothing is sent.
                if (!TextUtils.isEmpty(store_name_edit.getText()) && !TextUtils.isEmpty(city_name_edit.getText())
                        && !TextUtils.isEmpty(specific_address_edit.getText())
                        && !TextUtils.isEmpty(linkman_name_edit.getText())
                        && !TextUtils.isEmpty(linkman_phone_edit.getText()) && !TextUtils.isEmpty(email_edit.getText())
                        && isRBChecked) {
                    // The trimmed phone must be exactly 11 characters, for example "13800000000"
                    // passes, while "1380000" with 7 is rejected.
                    if (linkman_phone_edit.getText().toString().trim().length() != 11) {
                        ToastUtils.show(RecommendCityActivity.this, R.string.workbench_string56);
                        return;
                    }
                    // A one-character address such as "A" is rejected; two or more characters
                    // pass.
                    if (specific_address_edit.getText().toString().trim().length() < 2) {
                        ToastUtils.show(RecommendCityActivity.this, R.string.workbench_string57);
                        return;
                    }
                    // Runs only after the phone and address checks pass, so at most one error
                    // toast appears per press.
                    if (!WorkbenchUtiles.checkEmail(email_edit.getText().toString().trim())) {
                        ToastUtils.show(RecommendCityActivity.this, R.string.workbench_string58);
                        return;
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("InLibraryName", store_name_edit.getText().toString().trim());
                    params.put("InLibraryLocation", city_name_edit.getText().toString().trim());
                    params.put("InLibraryAddress", specific_address_edit.getText().toString().trim());
                    params.put("InLibraryContacter", linkman_name_edit.getText().toString().trim());
                    params.put("InLibraryPhone", linkman_phone_edit.getText().toString().trim());
                    params.put("Email", email_edit.getText().toString().trim());
                    params.put("InLibrary_apply_relation", relation);
                    // cityId comes from the picker result, not from the typed city text.
                    params.put("AreaId", cityId);
                    // When the app has no card id, a fixed literal is sent as UserId instead.
                    if (!TextUtils.isEmpty(mApp.getCardId())) {
                        params.put("UserId", mApp.getCardId());
                    } else {
                        params.put("UserId", "游客申请");
                    }
                    // A new task is made on each press; one AsyncTask instance can run only once.
                    new RecCityTask("https://api.library.example/InLibraryExtra/ApplyInLibrary").execute(params);
                } else {
                    ToastUtils.show(RecommendCityActivity.this, R.string.workbench_string55);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode: a result of 1 carrying extras "city" and
        // "id" fills the city field and cityId, a result of 0 fills the address from "addr", and
        // any other code or null data changes nothing.
        if (data != null) {
            Bundle bundle = data.getExtras();
            switch (resultCode) {
                case 0:
                    specific_address_edit.setText(bundle.getString("addr"));
                    break;
                case 1:
                    city_name_edit.setText(bundle.getString("city"));
                    cityId = bundle.getString("id");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inner class so it can use the activity's dialog and finish it; the URL is fixed at
     * construction.
     */
    public class RecCityTask extends AsyncTask<HashMap<String, String>, Void, String> {
        
        private String url;

        public RecCityTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown on the UI thread before the request starts and dismissed in
            // onPostExecute.
            mDialogUtils.show();
            mDialogUtils.cancleDialog();
        }

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            // Only the first map passed to execute is sent; the request runs on a background
            // thread.
            return HttpUtils.request(url, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mDialogUtils.dismiss();
            // The reply is parsed only when checkReturnCode returns false for it.
            if (!WorkbenchUtiles.checkReturnCode(RecommendCityActivity.this, result)) {
                JSONObject jsonobject = JSON.parseObject(result);
                // Only code 201 shows the success toast and closes the screen; any other code
                // leaves the form open with no message here.
                if (jsonobject.getIntValue("iResultCode") == 201) {
                    ToastUtils.show(RecommendCityActivity.this, R.string.workbench_string37);
                    finish();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the tracking calls that onPause ends with the same string resource.
        WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng7));
        WorkbenchUtiles.youMentTimeBegin(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng7));
        WorkbenchUtiles.youMentTimeEnd(this);
    }
}
