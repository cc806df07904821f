/*
 * Lets the logged-in user change their password through CMRCC_ChangePasswordService. onCreate
 * binds the views and calls doInit, which fills the read-only mobile field from
 * AppHelper.LoginResult and attaches m_onClickListener to the submit button and to the titlebar.
 * On submit, the password fields are checked in order, the first problem found stops the submit,
 * and otherwise the service is started and a progress dialog is shown. When the service answers
 * with code "0", OnSuccess updates the cached password hash in LoginResult and the LOGIN_PASSWORD
 * value that the login screen prefills.
 */
package com.quararen.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quararen.base.AppConfig;
import com.quararen.base.AppHelper;
import com.quararen.base.BaseActivity;
import com.quararen.base.IBaseServiceListener;
import com.quararen.base.MRTitlebar;
import com.quararen.mrcc.controller.CMRCC_ChangePasswordService;
import com.quararen.mrcc.controller.CMRCC_WebServiceResult;
import com.quararen.smartdoor.R;

@SuppressLint("ShowToast")
public class SysChangePasswordActivity extends BaseActivity implements
        IBaseServiceListener {

    public MRTitlebar titlebar;

    public EditText etMobile;
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etNewPassword2;

    public Button btnSubmit;

    /**
     * These hold the form values captured at submit. OnSuccess reuses m_mobile and m_newPassword
     * to rebuild the stored credentials.
     */
    private String m_mobile;
    private String m_oldPassword;
    private String m_newPassword;
    private String m_newPassword2;

    /**
     * This is null until the first submit. Afterwards it holds the last request so that
     * startSubmit can detect one that is still running.
     */
    CMRCC_ChangePasswordService m_changePasswordService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and SetTitlebar needs
        // the layout to already be in place.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_account_change_password);
        this.titlebar = MRTitlebar.SetTitlebar(this);

        getControllers();
        doInit();
    }

    @Override
    public void getControllers() {

        etMobile = (EditText) this.findViewById(R.id.etMobile);
        etOldPassword = (EditText) this.findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) this.findViewById(R.id.etNewPassword);
        etNewPassword2 = (EditText) this.findViewById(R.id.etNewPassword2);

        btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
    }

    @Override
    public void doInit() {
        initTitlebar();
        this.setFinishOnTouchOutside(false);
        btnSubmit.setOnClickListener(m_onClickListener);
        // The field is filled from the cached login and disabled. startSubmit still reads the
        // number back from this field.
        etMobile.setText(AppHelper.LoginResult.Mobile);
        etMobile.setEnabled(false);
    }

    /**
     * Runs only when a titlebar exists. It shows the left button for going back, hides the right
     * one and sends titlebar clicks to m_onClickListener.
     */
    private void initTitlebar() {
        if (this.titlebar != null) {
            this.titlebar.tvTitleCaption.setText("修改密码");
            this.titlebar.btnLeftButton.setVisibility(View.VISIBLE);
            this.titlebar.btnRightButton.setVisibility(View.INVISIBLE);
            this.titlebar.setOnClickListenter(this.m_onClickListener);
        }
    }

    @Override
    public void onBarCodeReadCompleted(String barcode) {
    }

    /**
     * Dispatches by view identity. The left titlebar button closes the screen and the submit
     * button starts the change.
     */
    public View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (titlebar.isLeftButtonOnClick(v)) {
                getThisActivity().finish();
            } else if (titlebar.isRightButtonOnClick(v)) {

            } else if (v == btnSubmit) {
                startSubmit();
            }
        }
    };

    /**
     * 启动提交
     */
    private void startSubmit() {
        // While a request is running, a toast is shown and the else branch, which would start
        // another request, is skipped.
        if (m_changePasswordService != null && m_changePasswordService.inRunning()) {
            Toast.makeText(this, "正在提交...", Toast.LENGTH_LONG).show();
        } else {
            boolean checkOk = true;
            m_mobile = etMobile.getText().toString();
            m_oldPassword = etOldPassword.getText().toString();
            m_newPassword = etNewPassword.getText().toString();
            m_newPassword2 = etNewPassword2.getText().toString();
            // The checks are nested, so only the first failure gets an alert and focus. Emptiness
            // is tested after trim, but the match test compares the untrimmed text, so "abc " and
            // "abc" count as different.
            if (m_oldPassword == null || m_oldPassword.trim().equals("")) {
                checkOk = false;
                showAlert("提示", "旧密码不可为空。");
                etOldPassword.requestFocus();
            } else {
                if (m_newPassword == null || m_newPassword.trim().equals("")) {
                    checkOk = false;
                    showAlert("提示", "新密码不可为空。");
                    etNewPassword.requestFocus();
                } else {
                    if (!m_newPassword.equals(m_newPassword2)) {
                        checkOk = false;
                        showAlert("提示", "新密码确认不一致。");
                        etNewPassword2.requestFocus();
                    }
                }
            }
            if (checkOk) {
                // 启动服务
                m_changePasswordService = new CMRCC_ChangePasswordService();
                m_changePasswordService.AddServiceListener(this);
                // The mobile number, the old password and the new password are sent, with an empty
                // string as the fourth argument.
                m_changePasswordService.startRequest(m_mobile, m_oldPassword, m_newPassword, "");
                m_progressDialog = AppHelper.showProgressDialog(this, "正在修改密码....", "提示");
            }
        }
    }

    @Override
    public void getBundles() {
        if (this.getIntent().getExtras() != null) {

        }
    }


    /**
     * 成功
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void OnSuccess(Object object) {
        // The progress dialog is closed before the result is examined.
        this.closeDialog();
        if (object instanceof CMRCC_WebServiceResult) {
            CMRCC_WebServiceResult wsResult = (CMRCC_WebServiceResult) object;
            if (wsResult.Service instanceof CMRCC_ChangePasswordService) {
                // On code "0", the password stored in LoginResult is rebuilt with getPasswordMd5
                // from the mobile number and the new password. The plain new password replaces
                // LOGIN_PASSWORD, so the login screen prefills the new value. The activity stays
                // open after the dialog.
                if (wsResult.Code.equals("0")) {
                    AppHelper.LoginResult.Password = AppHelper.getPasswordMd5(m_mobile, m_newPassword);
                    AppConfig.SetValueByKey(this, "LOGIN_PASSWORD", m_newPassword);
                    AppHelper.showDialog(this, "修改成功", "提示");
                } else {
                    // A non-zero code shows the service's own message and leaves the stored
                    // credentials unchanged.
                    AppHelper.showDialog(this, wsResult.Message, "提示");
                }
            } else {
                //如果返回的是Error抛出提示
                AppHelper.showDialog(this, wsResult.Message, "提示");
            }

        } else {
            // Any object that is not a CMRCC_WebServiceResult is reported with a fixed message.
            AppHelper.showDialog(this, "接口返回值错误，请联系管理员", "提示");
        }
    }

    @Override
    public void OnFail(String errorDescription) {
        // A network failure closes the progress dialog and shows the error text.
        this.closeDialog();
        AppHelper.showDialog(this, "网络访问出错，内容：" + errorDescription, "错误");
    }

    @Override
    public void onObjectUpdate(Object object) {

    }

}
