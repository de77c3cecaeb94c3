/*
 * Runs the login screen and its find-password screen against the test server, whose data holds
 * employees, registrations and SMS codes. Each test types into the fields, taps a button, and
 * reads back either the message the tap produces or, on success, the login stored in the
 * USERTOKENID preferences and the start of MainActivity. Password mode must be chosen first with
 * the login_pass_t switch; the SMS code login is used without it. Refusals, local checks and
 * server failures are each expected to leave the screen open.
 */
package com.sollatix.jbxg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollatix.jbxg.ui.activity.FindPasswordActivity;
import com.sollatix.jbxg.ui.activity.LoginActivity;
import com.sollatix.jbxg.ui.activity.RegisterNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.AccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends StandIn {

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills the password-mode fields and returns the message the login tap produces.
     */
    private static String passwordLogin(LoginActivity a, String mobile, String password) {
        type(a, R.id.userTel, mobile);
        type(a, R.id.userPassword, password);
        return tapForMessage(a, R.id.btnLogin);
    }

    /** The SMS code the server sent to the phone, as the user reads it. */
    private static String sms(String phone) {
        // Reads the code the test server recorded for that phone, as if taken from the SMS.
        return AccountApi.lastCode(server, phone);
    }

    private static String wrong(String code) {
        // Adds one modulo a million and pads back to six digits, so the result always differs from
        // the code yet keeps its form: 000123 gives 000124, and 999999 wraps to 000000.
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }

    private static SharedPreferences prefs(Activity a) {
        // Login data lives in the USERTOKENID preferences file.
        return a.getSharedPreferences("USERTOKENID", Context.MODE_PRIVATE);
    }

    /** Login finished: the login is stored and MainActivity opened. */
    private static void assertLoggedIn(LoginActivity a) {
        // Login finishes asynchronously, so the test waits for the screen to close before reading
        // what it stored.
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences p = prefs(a);
        assertEquals("13800000001", p.getString("USERTEL", ""));
        // Only the token's length is fixed: 32 characters.
        assertEquals(32, p.getString("USERTOKEN", "").length());
        assertEquals("1001", p.getString("USERID", ""));
        assertEquals("张三", p.getString("USERNAME", ""));
        // The photo is stored as a full URL under the server address taken from the jbxg.server
        // system property.
        assertEquals(System.getProperty("jbxg.server") + "files/photo_1001.png", p.getString("USERPHOTO", ""));
    }

    private static void addRegistration(String mobile, int state) {
        // Appends a registration with just a mobile and an employee status to the server's
        // registrations list.
        JsonObject reg = new JsonObject();
        reg.addProperty("mobile", mobile);
        reg.addProperty("employee_status", state);
        server.data().getAsJsonArray("registrations").add(reg);
    }

    @Test
    public void passwordLoginStoresTheLoginAndOpensMain() {
        LoginActivity a = login();
        // Switches the screen to password mode; without this click, the SMS code fields are the
        // ones in use.
        a.findViewById(R.id.login_pass_t).performClick();
        type(a, R.id.userTel, "13800000001");
        type(a, R.id.userPassword, "Abcd1234");
        a.findViewById(R.id.btnLogin).performClick();
        assertLoggedIn(a);
    }

    @Test
    public void passwordChecksShowTheirMessagesAndSendNothing() {
        LoginActivity a = login();
        a.findViewById(R.id.login_pass_t).performClick();
        // Local checks run in order: an empty phone, a phone one digit short, and a password
        // without an upper-case letter.
        assertEquals("请输入手机号码", tapForMessage(a, R.id.btnLogin));
        assertEquals("请输入正确手机号码", passwordLogin(a, "1380000000", "Abcd1234"));
        assertEquals("请输入密码,包含大小写字母、数字", passwordLogin(a, "13800000001", "abcd1234"));
        // None of these checks reached the server.
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void refusedLoginsShowTheServersReason() {
        // Status 0 freezes this employee, and 13900000009 gets a registration still under review,
        // so each refusal below has its own cause.
        server.employeeBy("mobile", "13800000002").addProperty("status", "0");
        addRegistration("13900000009", AccountApi.UNDER_REVIEW);
        LoginActivity a = login();
        a.findViewById(R.id.login_pass_t).performClick();
        assertEquals("密码错误", passwordLogin(a, "13800000001", "Abcd12345"));
        assertEquals("此账号未注册", passwordLogin(a, "13900000001", "Abcd1234"));
        assertEquals("此账号审核中", passwordLogin(a, "13900000009", "Abcd1234"));
        assertEquals("此账号已被冻结", passwordLogin(a, "13800000002", "Efgh5678"));
        // Every refusal leaves the screen open for another try.
        assertFalse(a.isFinishing());
    }

    @Test
    public void aReplyWhoseTwoDoesNotMatchIsNotUsed() {
        // With wrongTwo set, the server's login reply fails the screen's check, so it counts as a
        // failed login and no token is stored.
        server.wrongTwo = true;
        LoginActivity a = login();
        a.findViewById(R.id.login_pass_t).performClick();
        assertEquals("登录失败,请稍后重试", passwordLogin(a, "13800000001", "Abcd1234"));
        assertEquals("", prefs(a).getString("USERTOKEN", ""));
        assertFalse(a.isFinishing());
    }

    @Test
    public void aServerErrorIsToldAsAFailure() {
        // Each override replaces the handler for that path with one that throws, so both calls
        // fail on the server side.
        server.overrides.put("employee/login", r -> {
            throw new IllegalStateException("login down");
        });
        server.overrides.put("employee/validateMobile", r -> {
            throw new IllegalStateException("phone state down");
        });
        LoginActivity a = login();
        a.findViewById(R.id.login_pass_t).performClick();
        assertEquals("登录失败,请稍后重试", passwordLogin(a, "13800000001", "Abcd1234"));
        assertFalse(a.isFinishing());
        // the register button asks for the state of the registration kept on the device
        a.getSharedPreferences("userInFormations", Context.MODE_PRIVATE).edit().putString("mobile", "13900000009")
                .commit();
        // A failed state request gets its own message, distinct from the login failure.
        assertEquals("数据读取失败,请稍后重试", tapForMessage(a, R.id.textRegister));
    }

    @Test
    public void smsCodeLoginCountsDownAndUsesTheCodeOnce() {
        LoginActivity a = login();
        TextView getCode = a.findViewById(R.id.btnGetSessionCode);
        type(a, R.id.userTel_code, "13900000001");
        // An unknown phone gets no code, and the button stays enabled.
        assertEquals("手机号不存在", tapForMessage(a, R.id.btnGetSessionCode));
        assertTrue(getCode.isEnabled());
        type(a, R.id.userTel_code, "13800000001");
        assertEquals("验证码已下发至您的手机", tapForMessage(a, R.id.btnGetSessionCode));
        // Once a code is sent, the button is disabled and counts down; the wait ends when it shows
        // 59 seconds left.
        assertFalse(getCode.isEnabled());
        waitFor(() -> "重新获取59s".equals(getCode.getText().toString()));
        String code = sms("13800000001");
        // An empty code field is caught before any request is sent.
        assertEquals("请输入6位验证码", tapForMessage(a, R.id.btnLogin));
        type(a, R.id.userPassword_code, wrong(code));
        // A code that is off by one is refused by the server.
        assertEquals("登录失败,请稍后重试", tapForMessage(a, R.id.btnLogin));
        type(a, R.id.userPassword_code, code);
        a.findViewById(R.id.btnLogin).performClick();
        assertLoggedIn(a);

        // A fresh screen with the same code fails: the server accepts each code only once.
        LoginActivity again = login();
        type(again, R.id.userTel_code, "13800000001");
        type(again, R.id.userPassword_code, code);
        assertEquals("登录失败,请稍后重试", tapForMessage(again, R.id.btnLogin));
    }

    @Test
    public void passwordEyeTogglesAndTwoBackPressesLeave() {
        LoginActivity a = login();
        a.findViewById(R.id.login_pass_t).performClick();
        EditText password = a.findViewById(R.id.userPassword);
        a.findViewById(R.id.passwordState).performClick();
        // Each tap on the eye button switches the password between shown and hidden.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        a.findViewById(R.id.passwordState).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns; the second, right after, closes the screen.
        a.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void findPasswordSetsANewPasswordThatLogsIn() {
        LoginActivity a = login();
        a.findViewById(R.id.findPassword).performClick();
        FindPasswordActivity f = next(a, FindPasswordActivity.class);
        type(f, R.id.telPhoneNumber, "13800000001");
        assertEquals("验证码已下发至您的手机", tapForMessage(f, R.id.btnGetSessionCode));
        String code = sms("13800000001");
        // A wrong code is refused with its own message, and the password is not changed.
        type(f, R.id.SessionCode, wrong(code));
        type(f, R.id.telPassword, "Newpass99");
        type(f, R.id.telSuPassword, "Newpass99");
        assertEquals("验证码错误", tapForMessage(f, R.id.btnSession01));
        type(f, R.id.SessionCode, code);
        f.findViewById(R.id.btnSession01).performClick();
        waitFor(f::isFinishing);

        a.findViewById(R.id.login_pass_t).performClick();
        // After the reset, the old password is refused and the new one logs in.
        assertEquals("密码错误", passwordLogin(a, "13800000001", "Abcd1234"));
        type(a, R.id.userPassword, "Newpass99");
        a.findViewById(R.id.btnLogin).performClick();
        assertLoggedIn(a);
    }

    @Test
    public void registerButtonResumesTheStoredRegistration() {
        // A registration in state 30 for the phone kept in userInFormations makes the register
        // button reopen it at that state.
        addRegistration("13900000009", 30);
        LoginActivity a = login();
        SharedPreferences info = a.getSharedPreferences("userInFormations", Context.MODE_PRIVATE);
        info.edit().putString("mobile", "13900000009").commit();
        a.findViewById(R.id.textRegister).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent register = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterNewActivity.class.getName(), register.getComponent().getClassName());
        // The state reaches the register screen as a string extra.
        assertEquals("30", register.getStringExtra("Sesssionstate"));

        // an employee's phone: the registration kept on the device is wiped and a new one starts
        info.edit().putString("mobile", "13800000001").commit();
        a.findViewById(R.id.textRegister).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // For a phone that already belongs to an employee, the registration starts at state 1 and
        // the stored mobile is cleared to an empty string.
        assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("Sesssionstate"));
        assertEquals("", info.getString("mobile", null));
    }
}
