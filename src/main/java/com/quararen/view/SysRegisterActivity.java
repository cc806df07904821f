package com.quararen.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.quararen.base.AppConfig;
import com.quararen.base.AppHelper;
import com.quararen.base.BaseActivity;
import com.quararen.base.BaseWebService;
import com.quararen.base.IBaseServiceListener;
import com.quararen.base.MRTitlebar;
import com.quararen.mrcc.controller.CMRCC_ChangePasswordService;
import com.quararen.mrcc.controller.CMRCC_RegisterService;
import com.quararen.mrcc.controller.CMRCC_SMSSDK_ErrorMessage;
import com.quararen.mrcc.controller.CMRCC_WebServiceResult;
import com.quararen.smartdoor.R;

/**
 * 注册(FunctionType "0") / 重置密码(FunctionType "1")
 */
@SuppressLint("ShowToast")
public class SysRegisterActivity extends BaseActivity implements
        IBaseServiceListener {

    public static final String FunctionTypeKey = "FunctionType";

    public MRTitlebar titlebar;

    public EditText etMobile;
    private EditText etSmsVerifyCode;
    private EditText etPassword;
    private EditText etPassword2;
    private EditText etRealName;
    private RadioButton rbtnFemale;

    public Button btnVerifyMobile;
    public Button btnSubmit;

    private boolean m_isRegister;
    private String m_mobile;

    BaseWebService m_service;

    private EventHandler m_smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, final int result, final Object data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        Toast.makeText(SysRegisterActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
                    } else {
                        CMRCC_SMSSDK_ErrorMessage msg = CMRCC_SMSSDK_ErrorMessage.parse(data);
                        showAlert("提示", msg != null ? msg.description : "获取验证码失败。");
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundles();
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(m_isRegister ? R.layout.activity_account_register : R.layout.activity_account_reset_password);
        this.titlebar = MRTitlebar.SetTitlebar(this);

        getControllers();
        doInit();
    }

    @Override
    public void getControllers() {
        etMobile = (EditText) this.findViewById(R.id.etMobile);
        etSmsVerifyCode = (EditText) this.findViewById(R.id.etSmsVerifyCode);
        etPassword = (EditText) this.findViewById(R.id.etPassword);
        etPassword2 = (EditText) this.findViewById(R.id.etPassword2);
        btnVerifyMobile = (Button) this.findViewById(R.id.btnVerifyMobile);
        if (m_isRegister) {
            etRealName = (EditText) this.findViewById(R.id.etRealName);
            rbtnFemale = (RadioButton) this.findViewById(R.id.rbtnFemale);
            btnSubmit = (Button) this.findViewById(R.id.btnRegister);
        } else {
            btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
        }
    }

    @Override
    public void doInit() {
        initTitlebar();
        this.setFinishOnTouchOutside(false);
        btnVerifyMobile.setOnClickListener(m_onClickListener);
        btnSubmit.setOnClickListener(m_onClickListener);
        SMSSDK.registerEventHandler(m_smsEventHandler);
    }

    private void initTitlebar() {
        if (this.titlebar != null) {
            this.titlebar.tvTitleCaption.setText(m_isRegister ? "注册" : "重置密码");
            this.titlebar.btnLeftButton.setVisibility(View.VISIBLE);
            this.titlebar.btnRightButton.setVisibility(View.INVISIBLE);
            this.titlebar.setOnClickListenter(this.m_onClickListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    public void onBarCodeReadCompleted(String barcode) {
    }

    public View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (titlebar.isLeftButtonOnClick(v)) {
                getThisActivity().finish();
            } else if (v == btnVerifyMobile) {
                startGetVerifyCode();
            } else if (v == btnSubmit) {
                startSubmit();
            }
        }
    };

    /**
     * 获取短信验证码
     */
    private void startGetVerifyCode() {
        String mobile = etMobile.getText().toString().trim();
        if (mobile.equals("")) {
            showAlert("提示", "手机号码不可为空。");
            etMobile.requestFocus();
        } else {
            SMSSDK.getVerificationCode("86", mobile);
        }
    }

    /**
     * 启动提交
     */
    private void startSubmit() {
        if (m_service != null && m_service.inRunning()) {
            Toast.makeText(this, "正在提交...", Toast.LENGTH_LONG).show();
            return;
        }
        m_mobile = etMobile.getText().toString().trim();
        String verifyCode = etSmsVerifyCode.getText().toString().trim();
        String password = etPassword.getText().toString();
        String realName = m_isRegister ? etRealName.getText().toString().trim() : "";
        if (m_mobile.equals("")) {
            showAlert("提示", "手机号码不可为空。");
            etMobile.requestFocus();
        } else if (verifyCode.equals("")) {
            showAlert("提示", "验证码不可为空。");
            etSmsVerifyCode.requestFocus();
        } else if (m_isRegister && realName.equals("")) {
            showAlert("提示", "姓名不可为空。");
            etRealName.requestFocus();
        } else if (password.trim().equals("")) {
            showAlert("提示", "密码不可为空。");
            etPassword.requestFocus();
        } else if (!password.equals(etPassword2.getText().toString())) {
            showAlert("提示", "密码确认不一致。");
            etPassword2.requestFocus();
        } else if (m_isRegister) {
            CMRCC_RegisterService service = new CMRCC_RegisterService();
            m_service = service;
            service.AddServiceListener(this);
            service.startRequest(realName, m_mobile, verifyCode, password, rbtnFemale.isChecked() ? "女" : "男");
            m_progressDialog = AppHelper.showProgressDialog(this, "正在注册....", "提示");
        } else {
            CMRCC_ChangePasswordService service = new CMRCC_ChangePasswordService();
            m_service = service;
            service.AddServiceListener(this);
            service.startRequest(m_mobile, "", password, verifyCode);
            m_progressDialog = AppHelper.showProgressDialog(this, "正在重置密码....", "提示");
        }
    }

    @Override
    public void getBundles() {
        m_isRegister = !"1".equals(AppConfig.GetValueFromBundle(this.getIntent().getExtras(), FunctionTypeKey, "0"));
    }

    /**
     * 成功：记录手机号，回到登录页
     */
    @Override
    public void OnSuccess(Object object) {
        this.closeDialog();
        if (object instanceof CMRCC_WebServiceResult) {
            CMRCC_WebServiceResult wsResult = (CMRCC_WebServiceResult) object;
            if (wsResult.Code.equals("0")) {
                AppConfig.SetValueByKey(this, "LOGIN_USERNAME", m_mobile);
                AppHelper.showDialog(this, m_isRegister ? "注册成功。" : "密码重置成功。", "提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(SysRegisterActivity.this, SysLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                });
            } else {
                AppHelper.showDialog(this, wsResult.Message, "提示");
            }
        } else {
            AppHelper.showDialog(this, "接口返回值错误，请联系管理员", "提示");
        }
    }

    @Override
    public void OnFail(String errorDescription) {
        this.closeDialog();
        AppHelper.showDialog(this, "网络访问出错，内容：" + errorDescription, "错误");
    }

    @Override
    public void onObjectUpdate(Object object) {

    }

}
