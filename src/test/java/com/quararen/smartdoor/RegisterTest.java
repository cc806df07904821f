package com.quararen.smartdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.quararen.base.AppHelper;
import com.quararen.view.SysLoginActivity;
import com.quararen.view.SysRegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Register and reset password from the login screen (SysRegisterActivity) */
public class RegisterTest extends AppTestBase {

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void registerNewMobileThenItLogsIn() throws Exception {
        launch().findViewById(R.id.tvReg).performClick();
        SysRegisterActivity reg = next(SysRegisterActivity.class);
        type(reg, R.id.etMobile, "13900000009");
        reg.findViewById(R.id.btnVerifyMobile).performClick();
        assertTrue(waitFor(5000, () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        type(reg, R.id.etSmsVerifyCode, "2468");
        type(reg, R.id.etPassword, "abc123");
        type(reg, R.id.etPassword2, "abc123");
        type(reg, R.id.etRealName, "王五");
        reg.findViewById(R.id.rbtnFemale).performClick();
        reg.findViewById(R.id.btnRegister).performClick();
        assertTrue(dialogSays("注册成功。"));
        clickInDialog("确定");
        SysLoginActivity login = next(SysLoginActivity.class);
        assertEquals("13900000009", text(login, R.id.etUsername));
        login(login, "13900000009", "abc123");
        assertEquals("王五", AppHelper.LoginResult.RealName);
        assertEquals("女", AppHelper.LoginResult.Sex);
    }

    @Test
    public void resetPasswordRefusesOldAndAcceptsNew() throws Exception {
        launch().findViewById(R.id.tvResetPassword).performClick();
        SysRegisterActivity reset = next(SysRegisterActivity.class);
        type(reset, R.id.etMobile, "13800000002");
        type(reset, R.id.etSmsVerifyCode, "1357");
        type(reset, R.id.etPassword, "654321");
        type(reset, R.id.etPassword2, "654321");
        reset.findViewById(R.id.btnSubmit).performClick();
        assertTrue(dialogSays("密码重置成功。"));
        clickInDialog("确定");
        SysLoginActivity login = next(SysLoginActivity.class);
        type(login, R.id.etPassword, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(dialogSays("账号或密码错误"));
        login(login, "13800000002", "654321");
        assertEquals("李四", AppHelper.LoginResult.RealName);
    }

    @Test
    public void screenRefusesEmptyMobileDifferingPasswordsAndMalformedMobile() throws Exception {
        launch().findViewById(R.id.tvReg).performClick();
        SysRegisterActivity reg = next(SysRegisterActivity.class);
        reg.findViewById(R.id.btnRegister).performClick();
        assertTrue(dialogSays("手机号码不可为空。"));
        type(reg, R.id.etMobile, "13900000008");
        type(reg, R.id.etSmsVerifyCode, "2468");
        type(reg, R.id.etRealName, "王五");
        type(reg, R.id.etPassword, "abc123");
        type(reg, R.id.etPassword2, "abc124");
        reg.findViewById(R.id.btnRegister).performClick();
        assertTrue(dialogSays("密码确认不一致。"));
        type(reg, R.id.etMobile, "1390000");
        reg.findViewById(R.id.btnVerifyMobile).performClick();
        assertTrue(dialogSays("手机号码格式错误"));
    }
}
