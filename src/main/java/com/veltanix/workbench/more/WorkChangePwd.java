/*
 * A password change screen for a manager account. changePwd checks the old, new and repeated
 * password text and, when every check passes, starts ChangePwdTask with the old and new values;
 * both the change button and any editor action on the repeat field call it. The task posts the map
 * to a URL built from the app's manager id and key and shows a wait dialog. On reply code 202 it
 * clears the stored login values, sets WorkbenchUtiles.RELOGIN, and opens the main screen that
 * matches BaseApp.LOGINFLAG.
 */
package com.veltanix.workbench.more;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.TomatoApplication;
import com.veltanix.company.manager.activity.CompanyMainActivity;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.main.HomeActivity;

import java.util.HashMap;

public class WorkChangePwd extends Activity implements View.OnClickListener {
    
    private ImageView cancel;
    private EditText old_pwd;
    private EditText new_pwd;
    private EditText pwdSure;
    private Button change;
    private TomatoApplication mApp;
    private DialogUtils mDialogUtils;
    /**
     * The "login" preferences whose saved manager values are reset after a successful change.
     */
    private SharedPreferences loginSp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_change_pwd);
        findViewById(R.id.mainscreen).setOnClickListener(this);
        findView();
        if (BaseApp.LOGINFLAG == 2) {
            WorkbenchUtiles.changeToCompanyBlueButton(change);
            WorkbenchUtiles.changeToCompanyTitle(this, null);
        }
    }

    private void findView() {
        // Loaded first so the task's success path can write to it.
        loginSp = getSharedPreferences("login",MODE_PRIVATE);
        mApp = (TomatoApplication)getApplication();
        mDialogUtils = new DialogUtils(this);
        mDialogUtils.setResId(R.string.change_pwd_please_wait);
        findViewById(R.id.title_right_image).setVisibility(View.GONE);
        cancel = (ImageView)findViewById(R.id.title_left_button);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.change_pwd);
        old_pwd = (EditText)findViewById(R.id.old_pwd);
        new_pwd = (EditText)findViewById(R.id.new_pwd);
        pwdSure = (EditText)findViewById(R.id.pwd_one_more);
        change = (Button)findViewById(R.id.change_btn);
        WorkbenchUtiles.autoCloseEditTextHint(old_pwd, R.string.workbench_string6);
        WorkbenchUtiles.autoCloseEditTextHint(new_pwd, R.string.workbench_string7);
        WorkbenchUtiles.autoCloseEditTextHint(pwdSure, R.string.workbench_string8);
        cancel.setOnClickListener(this);
        change.setOnClickListener(this);
        // Any editor action on the repeat field runs the same checks as the button; returning
        // false lets the system handle the action as well.
        pwdSure.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                changePwd();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before the switch picks an action.
        WorkbenchUtiles.closeSoftKeyboard(this, findViewById(R.id.mainscreen));
        switch (v.getId()) {
            case R.id.title_left_button:
                onBackPressed();
                break;
            case R.id.change_btn:
                changePwd();
                break;
        }
    }
    
    /**
     * The checks run in order and stop at the first failure with its own toast; all three fields
     * must be non-empty after trimming.
     */
    private void changePwd(){
        if (!TextUtils.isEmpty(old_pwd.getText().toString().trim())
                && !TextUtils.isEmpty(new_pwd.getText().toString().trim())
                && !TextUtils.isEmpty(pwdSure.getText().toString().trim())) {
            // The new value and the repeat must match after trimming, so "abc123 " and "abc123"
            // count as equal.
            if (!new_pwd.getText().toString().trim().equals(pwdSure.getText().toString().trim())) {
                ToastUtils.show(WorkChangePwd.this, R.string.workbench_string9);
                return;
            }
            // Both old and new must be 6 to 20 characters after trimming; for example a new
            // password "abc12" of length 5 fails here.
            if (new_pwd.getText().toString().trim().length() < 6
                    || new_pwd.getText().toString().trim().length() > 20
                    || old_pwd.getText().toString().trim().length() < 6
                    || old_pwd.getText().toString().trim().length() > 20) {
                ToastUtils.show(WorkChangePwd.this, R.string.workbench_string10);
                return;
            }
            // The format check runs before the space check, so a value failing both shows only
            // this toast.
            if (!WorkbenchUtiles.checkPassword(new_pwd.getText().toString().trim())) {
                ToastUtils.show(WorkChangePwd.this, R.string.workbench_string102);
                return;
            }
            // Trimming has already removed outer spaces, so this catches only inner ones, such as
            // "abc 123".
            if(new_pwd.getText().toString().trim().contains(" ")) {
                ToastUtils.show(WorkChangePwd.this, R.string.workbench_string103);
                return;
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("OldPassord", old_pwd.getText().toString().trim());
            params.put("NewPassword", new_pwd.getText().toString().trim());
            // The manager id and key are placed in the URL path, not in the parameter map.
            new ChangePwdTask("https://api.library.example/InLibraryConsole/Manager/ManagerChangePassword/" + mApp.getManagerId() + "/"
                    + mApp.getManagerKey()).execute(params);
        } else {
            ToastUtils.show(WorkChangePwd.this, R.string.pwd_null_tip);
        }
    }

    public class ChangePwdTask extends AsyncTask<HashMap<String, String>, Void, String> {
        
        private String url;

        public ChangePwdTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            mDialogUtils.show();
            mDialogUtils.cancleDialog();
        }

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            return HttpUtils.request(url, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mDialogUtils.dismiss();
            // The reply is parsed only when checkReturnCode returns false for it.
            if (!WorkbenchUtiles.checkReturnCode(WorkChangePwd.this, result)) {
                JSONObject jsonobject = JSON.parseObject(result);
                if (jsonobject.getIntValue("iResultCode") == 202) {
                    ToastUtils.show(WorkChangePwd.this, R.string.change_pwd_success);
                    // Only code 202 counts as success; the saved ids are set to 0 and the key to
                    // an empty string, and commit writes them at once.
                    loginSp.edit().putInt("inLibraryId", 0).putInt("managerId", 0).putString("managerKey", "").commit();
                    Intent intent = new Intent();
                    // LOGINFLAG 2 goes to the company main screen and 1 to the home screen.
                    if (BaseApp.LOGINFLAG == 2) {
                        intent.setClass(WorkChangePwd.this, CompanyMainActivity.class);
                    } else if (BaseApp.LOGINFLAG == 1) {
                        intent.setClass(WorkChangePwd.this, HomeActivity.class);
                    }
                    WorkbenchUtiles.RELOGIN = true;
                    // CLEAR_TOP removes the screens above the target if it is already in the back
                    // stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }
        
    }
    @Override
    public void onResume() {
        super.onResume();
        // Begins the tracking that onPause ends with the same string resource.
        WorkbenchUtiles.youMentUploadIdBegin(getResources().getString(R.string.youmeng6));
        WorkbenchUtiles.youMentTimeBegin(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        WorkbenchUtiles.youMentUploadIdEnd(getResources().getString(R.string.youmeng6));
        WorkbenchUtiles.youMentTimeEnd(this);
    }

}
