/*
 * Runs the login screen. It prefills the username and password saved by the last successful login,
 * checks that both are present and sends them to CMRCC_LoginService together with the device type
 * and device token. On code "0" with a CMRCC_LoginResult, OnSuccess stores the result in
 * AppHelper.LoginResult with a hashed password, saves the entered values under LOGIN_USERNAME and
 * LOGIN_PASSWORD, opens SysTabMainActivity when no main activity is registered, and finishes.
 * Other controls switch to local mode or open SysRegisterActivity with a function type of "0" or
 * "1". The automatic update check runs only when no password is saved.
 */
package com.quararen.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quararen.base.AppConfig;
import com.quararen.base.AppHelper;
import com.quararen.base.BaseActivity;
import com.quararen.base.IBaseServiceListener;
import com.quararen.base.MR_AppUpdateServiceListener;
import com.quararen.mrcc.controller.CMRCC_LoginResult;
import com.quararen.mrcc.controller.CMRCC_LoginService;
import com.quararen.mrcc.controller.CMRCC_WebServiceResult;
import com.quararen.smartdoor.R;

@SuppressLint("ShowToast")
public class SysLoginActivity extends BaseActivity implements IBaseServiceListener {

    private TextView tvReg;
    private TextView tvAppVer;
    private EditText etUsername;
    private EditText etPassword;
    private Button btnLogin;
    private Button btnLocal;
    private TextView tvResetPassword;
    private ImageView ivHidePassword;

    private String m_username;
    private String m_password;
    public String m_title;

    /**
     * This keeps a reference to the activity for code that needs it from inside the listeners.
     */
    public SysLoginActivity thisActivity = this;

    /**
     * This is null until the first login attempt. It is kept so that a running request can be
     * detected.
     */
    CMRCC_LoginService m_loginService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, while the
        // window can still accept it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_login);
        getControllers();
        doInit();
    }

    @Override
    public void getControllers() {
        // The flag is cleared before initView, which receives the same click listener as the form
        // controls.
        this.HasInnerTitlebar = false;
        initView(m_onClickListener);
        etUsername = (EditText) this.findViewById(R.id.etUsername);
        etPassword = (EditText) this.findViewById(R.id.etPassword);
        btnLogin = (Button) this.findViewById(R.id.btnLogin);
        btnLocal = (Button) this.findViewById(R.id.btnLocal);
        tvReg = (TextView) this.findViewById(R.id.tvReg);
        tvAppVer = (TextView) this.findViewById(R.id.tvAppVer);
        tvResetPassword = (TextView) this.findViewById(R.id.tvResetPassword);
        ivHidePassword = (ImageView) this.findViewById(R.id.ivHidePassword);
    }

    @Override
    public void doInit() {
        this.setFinishOnTouchOutside(false);
        m_title = getString(com.quararen.mrcclibs.R.string.app_name);
        tvAppVer.setText("版本号：" + AppHelper.getVersion(this));

        // Both values default to an empty string, which means no earlier login has been saved.
        String lastLoginUsername = AppConfig.GetValueByKey(this, "LOGIN_USERNAME", "");
        String lastLoginPassword = AppConfig.GetValueByKey(this, "LOGIN_PASSWORD", "");
        etUsername.setText(lastLoginUsername);
        etPassword.setText(lastLoginPassword);

        btnLogin.setOnClickListener(m_onClickListener);
        btnLocal.setOnClickListener(m_onClickListener);
        tvReg.setOnClickListener(m_onClickListener);
        tvResetPassword.setOnClickListener(m_onClickListener);
        tvResetPassword.setClickable(true);
        ivHidePassword.setOnClickListener(m_onClickListener);
        tvAppVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // An empty saved password sets HasAutoCheckUpdate and runs the update check now. When a
        // password is saved, the flag is cleared and no check is started here.
        if (lastLoginPassword == null || lastLoginPassword.equals("")) {
            AppHelper.HasAutoCheckUpdate = true;
            checkUpdate();
        } else {
            AppHelper.HasAutoCheckUpdate = false;
        }
    }

    private void checkUpdate() {
        // onlyCheckVer is passed as false. All three callbacks are empty, so this screen does
        // nothing further with the outcome.
        boolean onlyCheckVer = false;
        AppHelper.startCheckUpdate(this, onlyCheckVer, new MR_AppUpdateServiceListener() {
            @Override
            public void onNeedUpdate() {

            }

            @Override
            public void onNoUpdate() {

            }

            @Override
            public void checkUpdateOnError(String error) {

            }
        });
    }


    @Override
    public void onBarCodeReadCompleted(String barcode) {
    }

    /**
     * Dispatches by view identity to login, local mode, registration, password reset or the
     * password-visibility toggle.
     */
    public View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == btnLogin) {
                startLogin();
            } else if (v == btnLocal) {
                startLocal();
            } else if (v == tvReg) {
                startReg();
            } else if (v == tvResetPassword) {
                startResetPassword();
            } else if (v == ivHidePassword) {
                showOrHidePassword(etPassword);
            }
        }
    };

    /**
     * 启动登录
     */
    private void startLogin() {
        // Any exception during login setup is shown as a toast instead of being thrown.
        try {

            // While a login is running, a short toast is shown and a second request is not
            // started.
            if (m_loginService != null && m_loginService.inRunning()) {
                Toast.makeText(this, "正在登录中...", Toast.LENGTH_SHORT).show();
                return;
            }
            Boolean checkOk = true;
            // 验证
            m_username = etUsername.getText().toString();
            m_password = etPassword.getText().toString();
            // The username is checked before the password, and both are tested after trim. Only
            // the first empty field gets an alert and focus.
            if (m_username == null || m_username.trim().equals("")) {
                checkOk = false;
                showAlert("登录提示", "登录账号不可为空。");
                etUsername.requestFocus();
            } else if (m_password == null || m_password.trim().equals("")) {
                checkOk = false;
                showAlert("登录提示", "登录密码不可为空。");
                etPassword.requestFocus();
            }
            if (checkOk) {
                // 启动服务
                m_loginService = new CMRCC_LoginService();
                m_loginService.AddServiceListener(this);

                // The listener is registered before the request starts, so OnSuccess or OnFail
                // reach this activity. The device type and token are sent along with the
                // credentials.
                m_loginService.startRequest(m_username, m_password, AppHelper.getMobileDeviceType(), AppHelper.getDeviceToken());

                // The progress dialog stays up until closeDialog runs in OnSuccess or OnFail.
                m_progressDialog = AppHelper.showProgressDialog(this,
                        "正在加载....", "提示");
            }
        } catch (Exception ex) {
            Toast.makeText(getThisActivity(),"登录错误,ex="+ex.toString(),Toast.LENGTH_LONG).show();
        }
    }

    private void startLocal() {
        // Local mode is set without contacting the service. The main screen opens only if none is
        // registered, and this screen finishes in either case.
        AppHelper.IsLocalMode = true;
        if (AppHelper.MainActivity == null) {
            AppHelper.ShowActivity(thisActivity, SysTabMainActivity.class);
        }
        finish();
    }


    public void startReg() {
        Bundle bundle = new Bundle();
        // The same registration activity serves both purposes. Function type "0" is used here and
        // "1" for password reset.
        bundle.putSerializable(SysRegisterActivity.FunctionTypeKey, "0");
        AppHelper.ShowActivity(this, SysRegisterActivity.class, bundle);
    }

    public void startResetPassword() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(SysRegisterActivity.FunctionTypeKey, "1");
        AppHelper.ShowActivity(this, SysRegisterActivity.class, bundle);
    }


    @Override
    public void getBundles() {

    }

    @Override
    public void OnSuccess(Object object) {
        this.closeDialog();
        if (object instanceof CMRCC_WebServiceResult) {
            CMRCC_WebServiceResult wsResult = (CMRCC_WebServiceResult) object;
            // The code is checked before the result type. A zero code with some other result type
            // shows the message, just as a non-zero code does.
            if (wsResult.Code.equals("0")) {
                if (wsResult.Result instanceof CMRCC_LoginResult) {
                    CMRCC_LoginResult loginResult = (CMRCC_LoginResult) wsResult.Result;
                    // The password in the result is replaced with getPasswordMd5 of the username
                    // and password. The plain entries are then saved for the next prefill.
                    loginResult.Password = AppHelper.getPasswordMd5(m_username, m_password);
                    //记录用户名和密码
                    AppConfig.SetValueByKey(this, "LOGIN_USERNAME", m_username);
                    AppConfig.SetValueByKey(this, "LOGIN_PASSWORD", m_password);
                    AppHelper.LoginResult = loginResult;
                    // The result becomes the shared session that the other screens read, and
                    // IsLoginFirst is set.
                    AppHelper.IsLoginFirst = true;
                    if (AppHelper.MainActivity == null) {
                        AppHelper.ShowActivity(thisActivity, SysTabMainActivity.class);
                    }
                    finish();
                } else {
                    AppHelper.showDialog(this, wsResult.Message, "提示");
                }
            } else {
                AppHelper.showDialog(this, wsResult.Message, "提示");
            }
        } else {
            // Any object that is not a CMRCC_WebServiceResult is reported with a fixed message.
            AppHelper.showDialog(this, "返回未处理的服务类型对象，请联系管理员", "登录提示");
        }
    }

    @Override
    public void OnFail(String errorDescription) {
        // A network failure closes the progress dialog and shows the error description.
        this.closeDialog();
        AppHelper.showDialog(this, "网络访问出错，内容：" + errorDescription, "错误");
    }

    @Override
    public void onObjectUpdate(Object object) {

    }

}
