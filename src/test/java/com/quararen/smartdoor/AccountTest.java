package com.quararen.smartdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.quararen.base.AppHelper;
import com.quararen.base.IBaseServiceListener;
import com.quararen.mrcc.controller.CMRCC_AccountReadService;
import com.quararen.mrcc.controller.CMRCC_ServerIpResult;
import com.quararen.mrcc.controller.CMRCC_ServerIpService;
import com.quararen.mrcc.controller.CMRCC_WebServiceResult;
import com.quararen.view.SysAccountDetailActivity;
import com.quararen.view.SysChangePasswordActivity;
import com.quararen.view.SysLoginActivity;
import com.quararen.view.SysTabMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Account screens from the me tab, and the account/server-ip API calls */
public class AccountTest extends AppTestBase {

    @Test
    public void accountDetailSavesNameSexAndBirthday() throws Exception {
        SysTabMainActivity main = MeTabTest.meTab();
        MeTabTest.clickMeRow(main, "账号管理");
        SysAccountDetailActivity detail = next(SysAccountDetailActivity.class);
        assertEquals("13800000001", RegisterTest.text(detail, R.id.etMobile));
        assertEquals("张三", RegisterTest.text(detail, R.id.etRealName));
        assertEquals("1990-01-01", RegisterTest.text(detail, R.id.tvBirthday));
        RegisterTest.type(detail, R.id.etRealName, "张三丰");
        detail.findViewById(R.id.rbtnFemale).performClick();
        detail.findViewById(R.id.tvBirthday).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ((DatePicker) ((ViewGroup) picker.getContentView()).getChildAt(0)).updateDate(1985, 4, 6);
        withText(picker.getContentView(), "确定").get(0).performClick();
        assertEquals("1985-05-06", RegisterTest.text(detail, R.id.tvBirthday));
        detail.findViewById(R.id.btnSave).performClick();
        assertTrue(dialogSays("修改成功。"));
        clickInDialog("确定");
        assertTrue(waitFor(2000, detail::isFinishing));
        MeTabTest.clickMeRow(main, "账号管理");
        SysAccountDetailActivity again = next(SysAccountDetailActivity.class);
        assertEquals("张三丰", RegisterTest.text(again, R.id.etRealName));
        assertEquals("1985-05-06", RegisterTest.text(again, R.id.tvBirthday));
        assertTrue(((RadioButton) again.findViewById(R.id.rbtnFemale)).isChecked());
    }

    @Test
    public void changePasswordRefusesDifferingThenOldFailsNewLogsIn() throws Exception {
        SysTabMainActivity main = MeTabTest.meTab();
        MeTabTest.clickMeRow(main, "修改密码");
        SysChangePasswordActivity change = next(SysChangePasswordActivity.class);
        RegisterTest.type(change, R.id.etOldPassword, "123456");
        RegisterTest.type(change, R.id.etNewPassword, "abcdef");
        RegisterTest.type(change, R.id.etNewPassword2, "abcdeg");
        change.findViewById(R.id.btnSubmit).performClick();
        assertTrue(dialogSays("新密码确认不一致。"));
        RegisterTest.type(change, R.id.etNewPassword2, "abcdef");
        change.findViewById(R.id.btnSubmit).performClick();
        assertTrue(dialogSays("修改成功"));
        MeTabTest.clickMeRow(main, "退出登录");
        SysLoginActivity login = next(SysLoginActivity.class);
        RegisterTest.type(login, R.id.etPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(dialogSays("账号或密码错误"));
        RegisterTest.type(login, R.id.etPassword, "abcdef");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(waitFor(10000, () -> AppHelper.LoginResult != null && login.isFinishing()));
        assertEquals("张三", AppHelper.LoginResult.RealName);
    }

    @Test
    public void accountReadAndServerIpAnswerFromCloud() throws Exception {
        login(launch(), "13800000002", "123456");
        final List<CMRCC_WebServiceResult> answers = new ArrayList<CMRCC_WebServiceResult>();
        IBaseServiceListener listener = new IBaseServiceListener() {
            public void OnSuccess(Object object) {
                answers.add((CMRCC_WebServiceResult) object);
            }

            public void OnFail(String errorDescription) {
            }
        };
        CMRCC_AccountReadService read = new CMRCC_AccountReadService();
        read.AddServiceListener(listener);
        read.startRequest("13800000002");
        CMRCC_ServerIpService ip = new CMRCC_ServerIpService();
        ip.AddServiceListener(listener);
        ip.startRequest("door.example");
        assertTrue(waitFor(10000, () -> answers.size() == 2));
        for (CMRCC_WebServiceResult r : answers) {
            assertEquals("0", r.Code);
            if (r.Service == read) {
                assertEquals("李四", r.JsonResultObject.getString("RealName"));
            } else {
                assertEquals("127.0.0.1", ((CMRCC_ServerIpResult) r.Result).Ip);
                assertEquals("door.example", ((CMRCC_ServerIpResult) r.Result).Host);
            }
        }
    }
}
