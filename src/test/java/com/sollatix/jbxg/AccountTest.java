/*
 * Drives the drawer's account screens under Robolectric against the test server. Each test logs an
 * employee in through the base class and starts a screen through its full lifecycle. It then types
 * into the fields, taps buttons and checks the messages, the visibility of views and the next
 * started screen. Messages are read from the app's message dialog. server.calls shows which checks
 * stay on the device. The change-of-mobile and change-of-password tests end by logging in again,
 * so they check what the server stored and not only what the screen showed.
 */
package com.sollatix.jbxg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollatix.jbxg.ui.activity.ApplyGoActivity;
import com.sollatix.jbxg.ui.activity.ChangeTelActivity;
import com.sollatix.jbxg.ui.activity.LoginActivity;
import com.sollatix.jbxg.ui.activity.ModifyPasswordActivity;
import com.sollatix.jbxg.ui.activity.PersonalInformationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import standin.AccountApi;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's account screens, each started as the drawer starts it, by a logged-in employee. */
public class AccountTest extends StandIn {

    /**
     * setup() runs create, start, resume and the rest of the lifecycle, so the screen has already
     * sent its first request when this returns. The caller still has to wait for the answer.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Only VISIBLE counts. A view that is INVISIBLE or GONE reads as not shown, and an id missing
     * from the layout throws a NullPointerException.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Runs the action and waits for the next message the app shows (ToastDialog). */
    private static String message(Runnable action) {
        // The dialog shown before the action is kept so the wait below ends on a new dialog, not
        // on one left by an earlier step. The answer is read from that dialog's toastText view.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toastText)).getText().toString();
    }

    /**
     * Gives a six-digit code that always differs from the issued one. Adding one and wrapping at a
     * million keeps six digits, so 041236 becomes 041237 and 999999 becomes 000000.
     */
    private static String wrong(String code) {
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }

    /** The screen opened the login screen. */
    private static void opensLogin(Activity a) {
        // Waits for any start to be queued, then takes the first one. A start queued earlier by
        // the same screen would be taken instead of the login screen.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** On the login screen the screen opened: the old login is refused with that message, the new one logs in. */
    private static void onlyTheNewLoginWorks(Activity from, String oldMobile, String oldPassword, String refused,
                                             String mobile, String password) {
        // The old login must be refused first with the given text, which shows the server dropped
        // it. Then the new login must close the login screen and start MainActivity. login_pass_t
        // is tapped before the fields are filled.
        LoginActivity l = next(from, LoginActivity.class);
        l.findViewById(R.id.login_pass_t).performClick();
        type(l, R.id.userTel, oldMobile);
        type(l, R.id.userPassword, oldPassword);
        assertEquals(refused, tapForMessage(l, R.id.btnLogin));
        type(l, R.id.userTel, mobile);
        type(l, R.id.userPassword, password);
        l.findViewById(R.id.btnLogin).performClick();
        waitFor(l::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personalInformationShowsTheEmployeesData() {
        // Reading the texts in id order into one list lets a single comparison report every wrong
        // field at once. The mobile is expected masked, with its middle four digits starred.
        loggedIn("13800000001");
        PersonalInformationActivity a = start(PersonalInformationActivity.class);
        waitFor(() -> !shown(a, R.id.relativeLoading));
        int[] ids = {R.id.userLoginTel, R.id.userName, R.id.userIdCard, R.id.userSex, R.id.userNation,
                R.id.userBirthday, R.id.zyzbh, R.id.ssgs, R.id.rssj, R.id.whcd, R.id.byxx, R.id.zzmm, R.id.xzdz,
                R.id.register_time};
        String[] shownTexts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            shownTexts[i] = text(a, ids[i]);
        }
        assertEquals(Arrays.asList("138****0001", "张三", "110101199003070010", "男", "汉族", "1990-03-07",
                "ZY2015000101", "示例物业服务有限公司", "2015-06-01", "本科", "本市职业技术学院", "群众", "城东区和平路12号",
                "2018-04-02 09:30:00"), Arrays.asList(shownTexts));
        assertFalse(shown(a, R.id.loadFailRelative));
        // the profile stays out of the device log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains("110101199003070010"));
        }
    }

    @Test
    public void changeTelMakesTheNewMobileTheLogin() {
        loggedIn("13800000001");
        ChangeTelActivity a = start(ChangeTelActivity.class);
        type(a, R.id.telPhoneNumber, "13900000005");
        // The code is read straight from the server with AccountApi.lastCode, so the test needs no
        // SMS.
        assertEquals("验证码已下发至您的手机", tapForMessage(a, R.id.btnGetSessionCode));
        type(a, R.id.SessionCode, AccountApi.lastCode(server, "13900000005"));
        a.findViewById(R.id.btnSession01).performClick();
        waitFor(a::isFinishing);
        // After the change the stored token is an empty string rather than removed, so the
        // screen's next request cannot use the old login.
        assertEquals("", a.getSharedPreferences("USERTOKENID", Context.MODE_PRIVATE).getString("USERTOKEN", null));
        // The old mobile must now read as unregistered, while the same password works with the new
        // mobile.
        onlyTheNewLoginWorks(a, "13800000001", "Abcd1234", "此账号未注册", "13900000005", "Abcd1234");
    }

    @Test
    public void changeTelChecksAndRefusals() {
        loggedIn("13800000001");
        ChangeTelActivity a = start(ChangeTelActivity.class);
        // Each check in this first block runs on the device: the empty field, ten digits instead
        // of eleven, and a missing code. The empty call list below proves none of these taps
        // reached the server.
        assertEquals("请输入手机号", tapForMessage(a, R.id.btnGetSessionCode));
        assertEquals("请输入手机号", tapForMessage(a, R.id.btnSession01));
        type(a, R.id.telPhoneNumber, "1390000000");
        assertEquals("手机号码位数有误", tapForMessage(a, R.id.btnSession01));
        type(a, R.id.telPhoneNumber, "13900000005");
        assertEquals("请输入6位验证码", tapForMessage(a, R.id.btnSession01));
        assertTrue(server.calls.isEmpty());

        // These refusals come from the server. The first number is the employee's own login
        // number. 13800000002 is the mobile another test logs in with, so it is already taken.
        type(a, R.id.telPhoneNumber, "13800000001");
        assertEquals("修改密码输入手机号是登录手机号", tapForMessage(a, R.id.btnGetSessionCode));
        type(a, R.id.telPhoneNumber, "13800000002");
        assertEquals("手机号已存在", tapForMessage(a, R.id.btnGetSessionCode));
        type(a, R.id.telPhoneNumber, "13900000005");
        assertEquals("验证码已下发至您的手机", tapForMessage(a, R.id.btnGetSessionCode));
        // A code of the right format but the wrong value must be refused and must leave the screen
        // open.
        type(a, R.id.SessionCode, wrong(AccountApi.lastCode(server, "13900000005")));
        assertEquals("修改失败,请稍后重试", tapForMessage(a, R.id.btnSession01));
        assertFalse(a.isFinishing());
    }

    /**
     * Fills the four fields in form order: code, old password, new password, confirmation.
     */
    private static void fillModify(ModifyPasswordActivity a, String code, String old, String password, String again) {
        type(a, R.id.SessionCode, code);
        type(a, R.id.telOldPassword, old);
        type(a, R.id.telPassword, password);
        type(a, R.id.telSuPassword, again);
    }

    @Test
    public void modifyPasswordSetsTheNewPassword() {
        loggedIn("13800000001");
        ModifyPasswordActivity a = start(ModifyPasswordActivity.class);
        // Here the number typed must be the login number itself, the opposite of the
        // change-of-mobile screen.
        type(a, R.id.telPhoneNumber, "13800000001");
        assertEquals("验证码已下发至您的手机", tapForMessage(a, R.id.btnGetSessionCode));
        fillModify(a, AccountApi.lastCode(server, "13800000001"), "Abcd1234", "Newpass99", "Newpass99");
        a.findViewById(R.id.btnSession01).performClick();
        waitFor(a::isFinishing);
        // The old password must now be refused on the same mobile with the wrong-password message.
        onlyTheNewLoginWorks(a, "13800000001", "Abcd1234", "密码错误", "13800000001", "Newpass99");
    }

    @Test
    public void modifyPasswordChecksSendNothing() {
        loggedIn("13800000001");
        ModifyPasswordActivity a = start(ModifyPasswordActivity.class);
        // The cases follow the order in which the screen checks them, each later case filling what
        // the earlier one missed. 12345 has five digits, newpass99 lacks a capital letter, and the
        // last pair differ only in the final digit.
        assertEquals("请输入手机号", tapForMessage(a, R.id.btnGetSessionCode));
        assertEquals("请输入手机号", tapForMessage(a, R.id.btnSession01));
        type(a, R.id.telPhoneNumber, "1380000000");
        assertEquals("手机号码位数有误", tapForMessage(a, R.id.btnSession01));
        type(a, R.id.telPhoneNumber, "13800000001");
        assertEquals("请输入6位验证码", tapForMessage(a, R.id.btnSession01));
        fillModify(a, "12345", "", "", "");
        assertEquals("验证码位数有误", tapForMessage(a, R.id.btnSession01));
        fillModify(a, "123456", "", "", "");
        assertEquals("请输入旧密码", tapForMessage(a, R.id.btnSession01));
        fillModify(a, "123456", "Abcd1234", "newpass99", "");
        assertEquals("请输入8-16位密码,必须包含大小写字母及数字的组合", tapForMessage(a, R.id.btnSession01));
        fillModify(a, "123456", "Abcd1234", "Newpass99", "");
        assertEquals("请输入确认密码", tapForMessage(a, R.id.btnSession01));
        fillModify(a, "123456", "Abcd1234", "Newpass99", "Newpass98");
        assertEquals("两次密码不匹配", tapForMessage(a, R.id.btnSession01));
        // Code 123456 never reaches the server, since every one of these taps stops on the device.
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void modifyPasswordRefusals() {
        loggedIn("13800000001");
        ModifyPasswordActivity a = start(ModifyPasswordActivity.class);
        type(a, R.id.telPhoneNumber, "13800000002");
        // This is the reverse rule of the change-of-mobile screen: any number other than the login
        // number is refused.
        assertEquals("修改密码输入手机号不是登录手机号", tapForMessage(a, R.id.btnGetSessionCode));
        type(a, R.id.telPhoneNumber, "13800000001");
        assertEquals("验证码已下发至您的手机", tapForMessage(a, R.id.btnGetSessionCode));
        String code = AccountApi.lastCode(server, "13800000001");
        // Abcd12345 has one character too many, so only the old password is wrong here.
        fillModify(a, code, "Abcd12345", "Newpass99", "Newpass99");
        assertEquals("密码错误", tapForMessage(a, R.id.btnSession01));
        fillModify(a, wrong(code), "Abcd1234", "Newpass99", "Newpass99");
        assertEquals("验证码错误", tapForMessage(a, R.id.btnSession01));
        // With the server clock offset set to 301, the same correct code comes back as expired.
        // This case differs from the first only in time.
        server.clockOffset = 301;
        fillModify(a, code, "Abcd1234", "Newpass99", "Newpass99");
        assertEquals("验证码过期", tapForMessage(a, R.id.btnSession01));
        assertFalse(a.isFinishing());
        // Reading the password from the server's record shows that none of the three refusals
        // changed it.
        assertEquals("Abcd1234", server.employeeBy("mobile", "13800000001").get("password").getAsString());
    }

    /** Taps the submit button and answers the confirmation dialog with that button. */
    private static void submitApplication(ApplyGoActivity a, int button) {
        // The confirmation is an AlertDialog, so it is taken as the latest dialog right after the
        // tap. Its message is checked before the chosen button is pressed.
        a.findViewById(R.id.confimSure).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定要离职吗？", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(button).performClick();
        waitFor(() -> !d.isShowing());
    }

    @Test
    public void applyGoSendsTheReasonOnceConfirmedAndShowsItOnLaterVisits() {
        loggedIn("13800000001");
        ApplyGoActivity a = start(ApplyGoActivity.class);
        // idRelativeData becomes visible once the screen's data has loaded. With no reason stored
        // yet, the form is shown and the reason text is hidden.
        waitFor(() -> shown(a, R.id.idRelativeData));
        assertTrue(shown(a, R.id.editContent) && shown(a, R.id.confimSure) && !shown(a, R.id.textViewReason));
        assertEquals("请输入离职原因", tapForMessage(a, R.id.confimSure));
        type(a, R.id.editContent, "回老家照顾父母");
        submitApplication(a, DialogInterface.BUTTON_NEGATIVE);
        // The single call is the screen's load, so cancelling the confirmation sent nothing.
        assertEquals(1, server.calls.size());

        submitApplication(a, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shown(a, R.id.textViewReason));
        assertEquals("回老家照顾父母", text(a, R.id.textViewReason));
        assertFalse(shown(a, R.id.editContent) || shown(a, R.id.confimSure));

        // A fresh screen takes the reason from the server, not from the earlier instance, so the
        // reason must have been stored.
        ApplyGoActivity later = start(ApplyGoActivity.class);
        waitFor(() -> shown(later, R.id.textViewReason));
        assertEquals("回老家照顾父母", text(later, R.id.textViewReason));
        assertFalse(shown(later, R.id.editContent));
    }

    @Test
    public void aStaleLoginOpensTheLoginScreen() {
        JsonObject e = loggedIn("13800000001");
        server.newToken(e); // a login on another phone: the stored token is no longer valid
        opensLogin(start(PersonalInformationActivity.class));
        opensLogin(start(ApplyGoActivity.class));
        ModifyPasswordActivity m = start(ModifyPasswordActivity.class);
        // The fields are well formed, so the submit passes every device check and reaches the
        // server, which refuses the old token.
        type(m, R.id.telPhoneNumber, "13800000001");
        fillModify(m, "123456", "Abcd1234", "Newpass99", "Newpass99");
        m.findViewById(R.id.btnSession01).performClick();
        opensLogin(m);
        // the change of mobile has no such branch: it tells of a failure
        ChangeTelActivity c = start(ChangeTelActivity.class);
        type(c, R.id.telPhoneNumber, "13900000005");
        type(c, R.id.SessionCode, "123456");
        assertEquals("修改失败,请稍后重试", tapForMessage(c, R.id.btnSession01));
    }

    @Test
    public void aReplyWhoseTwoDoesNotMatchIsNotUsed() {
        loggedIn("13800000001");
        // With wrongTwo set, each screen's load answer is refused and each screen shows its own
        // failure text. The personal information screen shows the update-failure text, and the
        // apply screen shows the load-failure text.
        server.wrongTwo = true;
        assertEquals("修改失败,请稍后重试", message(() -> start(PersonalInformationActivity.class)));
        assertEquals("数据加载失败,请稍候重试", message(() -> start(ApplyGoActivity.class)));
    }

    @Test
    public void applyGoTellsOfAnAnswerItDoesNotKnow() {
        loggedIn("13800000001");
        // The override answers with result code 500 and its own text, which the screen does not
        // show. It shows its generic load-failure text instead.
        server.overrides.put("employee/dimissionapply", r -> StandInServer.result(500, "系统繁忙"));
        assertEquals("数据加载失败,请稍候重试", message(() -> start(ApplyGoActivity.class)));
    }
}
