/*
 * Shows the logged-in user's profile from AppHelper.LoginResult for editing and sends the changes
 * to CMRCC_AccountSaveService. onCreate runs getBundles, getControllers and doInit in that order,
 * so the views are bound before doInit fills them and attaches the shared m_onClickListener. A
 * save click copies the form into the m_ fields, starts the service with this activity as its
 * listener and shows a progress dialog, which OnSuccess or OnFail then closes. The m_ values are
 * copied back into the shared LoginResult only when the service answers with code "0", so a failed
 * save leaves the cached profile as it was.
 */
package com.quararen.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePopupWindow;
import com.quararen.base.AppHelper;
import com.quararen.base.BaseActivity;
import com.quararen.base.IBaseServiceListener;
import com.quararen.base.MRTitlebar;
import com.quararen.mrcc.controller.CMRCC_AccountSaveService;
import com.quararen.mrcc.controller.CMRCC_WebServiceResult;
import com.quararen.smartdoor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("ShowToast")
public class SysAccountDetailActivity extends BaseActivity implements
        IBaseServiceListener {

    public MRTitlebar titlebar;
    public EditText etMobile;
    public EditText etRealName;
    public TextView tvBirthday;
    public RadioButton rbtnMale;
    public RadioButton rbtnFemale;
    public Button btnSave;

    /**
     * These hold the values captured when save was pressed, and OnSuccess reuses them. The cached
     * profile is therefore updated with what was sent, not with later edits to the form.
     */
    private String m_mobile;
    private String m_realName;
    private String m_birthday;
    private String m_sex;

    /**
     * This stays null until the first save. Afterwards it holds the last request so that
     * startSaveAccountDetail can tell whether that request is still running.
     */
    CMRCC_AccountSaveService m_accountSaveService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and the layout has
        // to be set before MRTitlebar.SetTitlebar can attach to this window.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_account_detail);
        this.titlebar = MRTitlebar.SetTitlebar(this);
        getBundles();
        getControllers();
        doInit();
    }

    @Override
    public void getControllers() {
        // Any exception from the view lookups is shown in a dialog, using the application context,
        // instead of being thrown.
        try {
            etMobile = (EditText) this.findViewById(R.id.etMobile);
            etRealName = (EditText) this.findViewById(R.id.etRealName);
            tvBirthday = (TextView) this.findViewById(R.id.tvBirthday);
            rbtnMale = (RadioButton) this.findViewById(R.id.rbtnMale);
            rbtnFemale = (RadioButton) this.findViewById(R.id.rbtnFemale);
            btnSave = (Button) this.findViewById(R.id.btnSave);
        } catch (Exception ex) {
            AppHelper.showDialog(this.getApplicationContext(), "getControllers ex=" + ex.toString(), "提示");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void doInit() {
        initTitlebar();
        // Keeps the activity open when a touch lands outside its window.
        this.setFinishOnTouchOutside(false);
        btnSave.setOnClickListener(m_onClickListener);

        etMobile.setText(AppHelper.LoginResult.Mobile);
        // The mobile number is display-only here. startSaveAccountDetail reads it from
        // LoginResult, not from this field.
        etMobile.setEnabled(false);
        etRealName.setText(AppHelper.LoginResult.RealName);
        tvBirthday.setText(AppHelper.LoginResult.Birthday);
        tvBirthday.setOnClickListener(m_onClickListener);
        // If the cached sex matches the value that startSaveAccountDetail writes for the female
        // button, that button is checked. Any other text checks the male button.
        if (AppHelper.LoginResult.Sex.equals("女")) {
            rbtnFemale.setChecked(true);
        } else {
            rbtnMale.setChecked(true);
        }
    }

    /**
     * Runs only when SetTitlebar returned a titlebar. The left button stays visible for going back
     * and the right button is hidden. Titlebar clicks go to the same listener as the form.
     */
    private void initTitlebar() {
        if (this.titlebar != null) {
            this.titlebar.tvTitleCaption.setText("个人信息");
            this.titlebar.btnLeftButton.setVisibility(View.VISIBLE);
            this.titlebar.btnRightButton.setVisibility(View.INVISIBLE);
            this.titlebar.setOnClickListenter(this.m_onClickListener);
        }
    }

    @Override
    public void onBarCodeReadCompleted(String barcode) {
    }

    /**
     * One listener serves the titlebar, the save button and the birthday text. It dispatches by
     * comparing the clicked view against each of them.
     */
    public View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        @SuppressLint("SimpleDateFormat")
        public void onClick(View v) {
            if (titlebar.isLeftButtonOnClick(v)) {
                getThisActivity().finish();
            } else if (titlebar.isRightButtonOnClick(v)) {

            } else if (v == btnSave) {
                startSaveAccountDetail();
            } else if (v == tvBirthday) {


                // The year-month-day picker allows the hundred years up to now. If the current
                // year is N, setRange receives N-100 and N.
                TimePopupWindow pwTime = new TimePopupWindow(SysAccountDetailActivity.this, TimePopupWindow.Type.YEAR_MONTH_DAY);
                //控制时间范围
                Calendar calendar = Calendar.getInstance();
                int endY = calendar.get(Calendar.YEAR);
                int startY = endY - 100;

                pwTime.setRange(startY, endY);

                // The picker opens on today's date unless the birthday text parses with the
                // yyyy-MM-dd pattern. When parsing fails, the exception is swallowed and d stays
                // as today.
                Date d = new Date();
                if (tvBirthday.getText().toString() != null && !tvBirthday.getText().toString().equals("")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        d = sdf.parse(tvBirthday.getText().toString());
                    } catch (ParseException e) {

                    }
                }


                // The chosen date is written back in the same yyyy-MM-dd pattern, so the next
                // click can parse it again and a save sends text in that form.
                pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onTimeSelect(Date date) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        tvBirthday.setText(sdf.format(date));
                    }
                });
                // The picker is anchored to the bottom of the window and starts at d.
                pwTime.showAtLocation(tvBirthday, Gravity.BOTTOM, 0, 0, d);
            }

        }
    };

    /**
     * 启动保存
     */
    private void startSaveAccountDetail() {
        // If the previous request is still running, a toast is shown and nothing else happens, so
        // two saves never overlap. Before the first save the field is null and this check is
        // skipped.
        if (m_accountSaveService != null && m_accountSaveService.inRunning()) {
            Toast.makeText(this, "正在修改中...", Toast.LENGTH_LONG).show();
            return;
        } else {
            // The mobile number is taken from the cached login rather than from the form.
            boolean checkOk = true;
            // 验证
            m_mobile = AppHelper.LoginResult.Mobile;
            m_realName = etRealName.getText().toString();
            m_birthday = tvBirthday.getText().toString();
            // The female value is stored only when its button is checked. Every other state,
            // including neither button being checked, stores the male value.
            if (rbtnFemale.isChecked()) {
                m_sex = "女";
            } else {
                m_sex = "男";
            }
            // Only the mobile number is checked. Name and birthday may be sent empty. Because the
            // number comes from LoginResult, this alert appears only if the cached login has no
            // mobile.
            if (m_mobile == null || m_mobile.trim().equals("")) {
                checkOk = false;
                this.showAlert("提示", "请填写手机。");
                etMobile.requestFocus();
            }
            if (checkOk) {
                // 启动服务
                m_accountSaveService = new CMRCC_AccountSaveService();
                // The listener is registered before startRequest, so the result callbacks reach
                // this activity.
                m_accountSaveService.AddServiceListener(this);
                m_accountSaveService.startRequest(m_mobile, m_realName,m_sex,m_birthday);

                // m_progressDialog is closed through closeDialog in OnSuccess and in OnFail.
                m_progressDialog = AppHelper.showProgressDialog(this, "正在保存....", "提示");

            }
        }
    }

    @Override
    public void getBundles() {
        // The extras are checked but nothing is read from them.
        if (this.getIntent().getExtras() != null) {

        }
    }


    /**
     * 成功
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void OnSuccess(Object object) {
        // The progress dialog is closed first, whatever the result turns out to be.
        this.closeDialog();
        if (object instanceof CMRCC_WebServiceResult) {
            CMRCC_WebServiceResult wsResult = (CMRCC_WebServiceResult) object;

            // A result whose Service is some other type only shows its Message.
            if (wsResult.Service instanceof CMRCC_AccountSaveService) {
                // Code "0" means success. The snapshot values update the shared LoginResult, any
                // exception during that update is ignored, and pressing OK in the dialog finishes
                // this activity.
                if (wsResult.Code.equals("0")) {
                    try {
                        AppHelper.LoginResult.Birthday = m_birthday;
                        AppHelper.LoginResult.Sex = m_sex;
                        AppHelper.LoginResult.RealName = m_realName;
                    } catch (Exception ex) {

                    }
                    AppHelper.showDialog(this, "修改成功。", "提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else if (wsResult.Code.equals("-5")) {
                    // Code "-5" opens the login screen through the application context. This
                    // activity is not finished.
                    AppHelper.ShowActivity(getApplicationContext(),
                            SysLoginActivity.class);
                } else {
                    //如果返回的是Error抛出提示
                    AppHelper.showDialog(this, wsResult.Message, "提示");
                }
            } else {
                AppHelper.showDialog(this, wsResult.Message, "提示");
            }

        } else {
            // Any object that is not a CMRCC_WebServiceResult is reported with a fixed message.
            AppHelper.showDialog(this, "接口返回值错误，请联系管理员", "提示");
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
