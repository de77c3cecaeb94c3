/*
 * Exercises the main screen with a logged-in employee. It covers the bottom tabs and the fragment
 * each shows, the drawer opened by swipe, button or guide, and the first-run guide pages. It also
 * covers the sign-in alert and exam reminder dialogs that follow startup, and the return to login
 * once the token is no longer known. Robolectric runs no drawing frames, so settle advances the
 * main looper in 16 ms steps and calls computeScroll itself to let a drawer slide finish. Tests
 * edit the server data before building the screen, because the startup requests read it.
 */
package com.sollatix.jbxg;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sollatix.jbxg.fragment.mainFragment.ConpanyInformationFragment;
import com.sollatix.jbxg.fragment.mainFragment.NoticeFragment;
import com.sollatix.jbxg.fragment.mainFragment.SLFragment;
import com.sollatix.jbxg.fragment.mainFragment.SignListNewFragment;
import com.sollatix.jbxg.fragment.mainFragment.StudyOnLineNewFragment;
import com.sollatix.jbxg.ui.activity.ApplyGoActivity;
import com.sollatix.jbxg.ui.activity.ChangeTelActivity;
import com.sollatix.jbxg.ui.activity.CredentialsActivity;
import com.sollatix.jbxg.ui.activity.ExamQuestionPracticeActivity;
import com.sollatix.jbxg.ui.activity.LoginActivity;
import com.sollatix.jbxg.ui.activity.ModifyPasswordActivity;
import com.sollatix.jbxg.ui.activity.NoticeDetailActivity;
import com.sollatix.jbxg.ui.activity.PersonalInformationActivity;
import com.sollatix.jbxg.ui.activity.SignInHomeActivity;
import com.sollatix.jbxg.ui.activity.SignListActivity;
import com.sollatix.jbxg.ui.activity.TestListActivity;
import com.sollatix.jbxg.widget.SigninAlertDialog;
import com.sollatix.jbxg.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends StandIn {

    /**
     * Builds and shows a new MainActivity on each call; the tests use a second instance to check
     * what a later start sees.
     */
    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Plays the drawer's slide frame by frame, as drawing would (Robolectric draws no frames). */
    static DrawerLayout settle(MainActivity a) {
        DrawerLayout d = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // Sixty 16 ms steps give the slide about 960 ms of clock time, and each computeScroll
        // moves the drawer panel to where that time puts it.
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            d.computeScroll();
        }
        return d;
    }

    private static void assertOpens(MainActivity a, int id, Class<?> screen) {
        a.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call checks only what that
        // click started.
        assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsShowTheirFragmentsAndBackClosesTheDrawerThenAsksTwice() {
        loggedIn("13800000001");
        // Dropping employee 1001 from every exam leaves the reminder with nothing to list.
        server.data().getAsJsonArray("exams").forEach(x ->
                x.getAsJsonObject().getAsJsonArray("employees").remove(new JsonPrimitive("1001")));
        MainActivity a = main();
        // nothing due for this employee: no sign-in alert, the exam reminder is asked and lists nothing
        waitFor(() -> server.calls.contains("exam/exam_remind"));
        assertNull(ShadowDialog.getLatestDialog());
        int[] tabs = {R.id.rb_leaveMessage, R.id.rb_studyOnLine, R.id.rb_conpanyName, R.id.rb_sL, R.id.rb_notice};
        Class<?>[] shown = {SignListNewFragment.class, StudyOnLineNewFragment.class,
                ConpanyInformationFragment.class, SLFragment.class, NoticeFragment.class};
        // For each tab, exactly one fragment in the content container may be visible, and it must
        // be of the expected class; assertNull catches a second one.
        for (int i = 0; i < tabs.length; i++) {
            a.findViewById(tabs[i]).performClick();
            shadowOf(getMainLooper()).idle();
            Fragment visible = null;
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (!f.isHidden() && f.getId() == R.id.main_entry_fl_content) {
                    assertNull(visible);
                    visible = f;
                }
            }
            assertEquals(shown[i], visible.getClass());
        }

        // a swipe from the left edge opens the drawer
        DrawerLayout d = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        long t = SystemClock.uptimeMillis();
        // The touch starts 2 px from the left edge, where the drawer catches edge drags. It then
        // moves right in 30 px steps to 240, at times t+10 through t+80 (x/3), and lifts at t+90.
        d.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 300, 0));
        for (int x = 30; x <= 240; x += 30) {
            d.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 3, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        d.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 240, 300, 0));
        assertTrue(settle(a).isDrawerOpen(Gravity.START));

        // Back first closes the open drawer, then warns, and only then leaves.
        a.onBackPressed();
        assertFalse(settle(a).isDrawerOpen(Gravity.START));
        a.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theFirstOpenWalksThroughTheGuideAndASecondShowsNone() {
        loggedIn("13800000001");
        MainActivity a = main();
        int[] pages = {R.id.boot_page_one_layout, R.id.boot_page_two_layout, R.id.boot_page_three_layout,
                R.id.boot_page_four_layout};
        for (int i = 0; i < pages.length; i++) {
            // On each round only page i is visible, and the rest are gone.
            for (int j = 0; j < pages.length; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, a.findViewById(pages[j]).getVisibility());
            }
            a.findViewById(pages[i]).performClick();
            // page three points into the drawer
            assertEquals(i == 1, settle(a).isDrawerOpen(Gravity.START));
        }
        // The guide is remembered as seen: the first screen hides every page after the last tap,
        // and a new MainActivity shows none.
        MainActivity again = main();
        for (int page : pages) {
            assertEquals(View.GONE, a.findViewById(page).getVisibility());
            assertEquals(View.GONE, again.findViewById(page).getVisibility());
        }
    }

    @Test
    public void drawerShowsTheUserAndCommitmentAndOpensItsScreensAndLogsOut() {
        // loggedIn returns the employee record from the server data, so editing it changes later
        // server answers.
        JsonObject e = loggedIn("13800000001");
        MainActivity a = main();
        a.findViewById(R.id.imageViewZK).performClick();
        assertTrue(settle(a).isDrawerOpen(Gravity.START));
        assertEquals("张三", text(a, R.id.userNames));
        // The commitment state arrives from the server after the drawer opens, hence the wait.
        waitFor(() -> "未承诺".equals(text(a, R.id.credentials_state)));
        assertEquals("未签约", text(a, R.id.signing_state));
        a.findViewById(R.id.credentials).performClick();
        assertEquals("尚未承诺", ShadowToast.getTextOfLatestToast());
        // Without a commitment, the certificate tap only shows a toast and starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        assertOpens(a, R.id.perfessionalInformation, PersonalInformationActivity.class);
        assertOpens(a, R.id.chanlePhone, ChangeTelActivity.class);
        assertOpens(a, R.id.changePassword, ModifyPasswordActivity.class);
        assertOpens(a, R.id.applayGo, ApplyGoActivity.class);
        assertOpens(a, R.id.sign, SignListActivity.class);
        assertOpens(a, R.id.signin, SignInHomeActivity.class);
        assertOpens(a, R.id.practice, ExamQuestionPracticeActivity.class);
        assertOpens(a, R.id.test, TestListActivity.class);

        // once the commitment is signed, the drawer says so on its next opening and the certificate opens
        e.addProperty("is_sign", "1");
        // Closing and reopening the drawer makes it ask the server again, so it picks up the
        // signed state.
        a.onBackPressed();
        settle(a);
        a.findViewById(R.id.imageViewZK).performClick();
        settle(a);
        waitFor(() -> "已承诺".equals(text(a, R.id.credentials_state)));
        assertEquals("已签约", text(a, R.id.signing_state));
        assertOpens(a, R.id.credentials, CredentialsActivity.class);

        assertOpens(a, R.id.exitAccountText, LoginActivity.class);
        // Logging out empties the stored token instead of removing the key.
        assertEquals("", a.getSharedPreferences("USERTOKENID", Context.MODE_PRIVATE).getString("USERTOKEN", null));
    }

    @Test
    public void dueSignInsAlertFirstThenTheExamReminder() {
        loggedIn("13800000002");
        MainActivity a = main();
        // Employee 13800000002 has sign-ins due today, so the alert comes first.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SigninAlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("您今天还未完成系统签到和人脸签到，请及时签到",
                ((TextView) alert.findViewById(R.id.signin_alert_layout_msg)).getText().toString());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.signin_alert_layout_sys_sign_icon).getVisibility());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.signin_alert_layout_face_sign_icon).getVisibility());
        // The exam reminder is not requested while the sign-in alert is up.
        assertFalse(server.calls.contains("exam/exam_remind"));

        alert.findViewById(R.id.signin_alert_layout_sign).performClick();
        assertFalse(alert.isShowing());
        assertEquals(SignInHomeActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The exam reminder dialog appears only after the alert is done.
        waitFor(() -> ShadowDialog.getLatestDialog() != alert);
        Dialog tip = ShadowDialog.getLatestDialog();
        ListView exams = (ListView) tip.findViewById(R.id.list_view);
        View row = exams.getAdapter().getView(0, null, exams);
        // Exactly one exam is listed for this employee, with its name and test period in the row.
        assertEquals(1, exams.getAdapter().getCount());
        assertEquals("安全生产知识测评", ((TextView) row.findViewById(R.id.tv_test_name)).getText().toString());
        assertEquals("测评时间：2024.06.01 至 2099.12.31",
                ((TextView) row.findViewById(R.id.tv_test_time)).getText().toString());
        // The look button closes the reminder and opens the test list.
        tip.findViewById(R.id.rl_look).performClick();
        assertFalse(tip.isShowing());
        assertEquals(TestListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredLoginOpensTheLoginScreen() {
        JsonObject e = loggedIn("13800000001");
        server.data().getAsJsonArray("exams").forEach(x -> // no exam reminder: the only dialog would be a wrong one
                x.getAsJsonObject().getAsJsonArray("employees").remove(new JsonPrimitive("1001")));
        MainActivity a = main();
        XListView list = NoticeTest.openNotices(a);
        server.newToken(e); // logged in on another phone: this token is no longer known
        // Opening a notice after the token was replaced makes the detail screen send the user to
        // login.
        NoticeTest.row(list, 0).findViewById(R.id.relativeMain).performClick();
        NoticeDetailActivity detail = next(a, NoticeDetailActivity.class);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // A tap on the notice tab also sends the user to login.
        a.findViewById(R.id.rb_notice).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A fresh main screen with the stale token goes straight to login without showing any
        // dialog.
        MainActivity again = main();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
