/*
 * Robolectric tests of the exam area, run against a local server whose data, clock offset and
 * reply check each test can change. The screens covered are the exam list with its header, year
 * picker and history; the pre-exam training; the timed online and mock exams; the practice banks;
 * the loading-state panels; and the clock's spacing text view. Helpers lay lists out at a fixed
 * tall size so every row has a view. They tap only enabled views and then drain the main looper,
 * and they wait for a dialog by a view inside it, since an earlier dialog can still be the latest.
 * Pausing and resuming an ActivityController makes a screen load again after the server's data
 * changed.
 */
package com.sollatix.jbxg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollatix.jbxg.tools.DateUtil;
import com.sollatix.jbxg.ui.activity.BeforeFacingActivity;
import com.sollatix.jbxg.ui.activity.ExamQuestionPracticeActivity;
import com.sollatix.jbxg.ui.activity.OnlineTestActivity;
import com.sollatix.jbxg.ui.activity.SimulationTestActivity;
import com.sollatix.jbxg.ui.activity.TestListActivity;
import com.sollatix.jbxg.ui.activity.TestPracticeActivity;
import com.sollatix.jbxg.ui.activity.TestScoreActivity;
import com.sollatix.jbxg.widget.SpaceTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandInServer.str;

public class ExamTest extends StandIn {

    /** Row i of a list (-1: its header), laid out as on a tall screen. */
    private static View row(ListView list, int i) {
        // An exact 720 by 6000 size lays out all rows at once, so none are missing from the
        // children. Indexing past the header views makes i = -1 the last header, which is the only
        // header in these lists, and i = 0 the first data row.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list.getChildAt(list.getHeaderViewsCount() + i);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.list_view);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static void tap(View v) {
        // performClick runs the listener even on a disabled view, so the assertion is what shows a
        // button is really usable.
        assertTrue(v.isEnabled());
        v.performClick();
        // Idling the main looper runs what the click posted, so the next check sees the updated
        // screen.
        ShadowLooper.idleMainLooper();
    }

    /** Taps these options of the question on screen. */
    private static void pick(Activity a, int... options) {
        for (int i : options) {
            // Each option is looked up again after a fresh layout, because a tap can rebind the
            // rows.
            tap(row(list(a), i).findViewById(R.id.rl_item));
        }
    }

    private static Dialog dialogWith(int id) {
        // The latest dialog can still be an earlier one, so it is only taken once it holds the
        // wanted view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static ActivityController<TestListActivity> testList(String mobile) {
        loggedIn(mobile);
        ActivityController<TestListActivity> c = Robolectric.buildActivity(TestListActivity.class).setup();
        // An adapter appears only after the first load, so callers get a list that has its rows.
        waitFor(() -> list(c.get()).getAdapter() != null);
        return c;
    }

    private static <T extends Activity> T loaded(Activity from, Class<T> type) {
        T a = next(from, type);
        waitFor(() -> list(a).getAdapter() != null);
        return a;
    }

    /** The notice before a paper: its button enables after count_down seconds and fetches the paper. */
    private static void begin(Activity a) {
        TextView go = dialogWith(R.id.tv_count_down).findViewById(R.id.tv_count_down);
        // The start button begins disabled and only enables when the countdown ends, so waitFor
        // may run for the count_down seconds.
        assertFalse(go.isEnabled());
        waitFor(go::isEnabled);
        assertEquals("开始测评", text(go));
        tap(go);
        // The paper has loaded once the question list has an adapter.
        waitFor(() -> list(a).getAdapter() != null);
    }

    /** Submits through the confirmation; answers the score dialog's texts and closes it. */
    private static String submit(Activity a, String message) {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation's message differs when questions are unanswered, so callers pass the
        // exact expected text.
        assertEquals(message, shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog score = dialogWith(R.id.bt_apply);
        // The score, right count and wrong count are joined with single spaces, so callers compare
        // all three in one string.
        String shown = text(score.findViewById(R.id.tv_score)) + " " + text(score.findViewById(R.id.tv_yes)) + " "
                + text(score.findViewById(R.id.tv_wrong));
        tap(score.findViewById(R.id.bt_apply));
        // Closing the score dialog must also finish the exam screen.
        assertTrue(a.isFinishing());
        return shown;
    }

    @Test
    public void listShowsTheRowsReloadsForAPickedYearAndOpensTheHistory() {
        TestListActivity a = testList("13800000001").get();
        ListView lv = list(a);
        View head = row(lv, -1);
        assertEquals("岗前培训：诚信与安全", text(head, R.id.tv_title));
        assertEquals("张三 110101199003070010", text(head, R.id.tv_name) + " " + text(head, R.id.tv_id_card));
        assertEquals(R.mipmap.unbefore_learn,
                shadowOf(((ImageView) head.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());
        // The adapter's count includes the header view, so subtracting 1 leaves the 3 exam rows.
        assertEquals(3, lv.getAdapter().getCount() - 1);
        View r = row(lv, 0);
        assertEquals("常规测评 安全生产知识测评 2024.06.01-2099.12.31 请在测评时间内完成测评 待测评",
                text(r, R.id.tv_type) + " " + text(r, R.id.tv_name) + " " + text(r, R.id.tv_test_time) + " "
                        + text(r, R.id.tv_tip) + " " + text(r, R.id.tv_status));
        // An exam not yet taken hides its score.
        assertEquals(View.GONE, r.findViewById(R.id.tv_score).getVisibility());
        assertTrue(r.findViewById(R.id.tv_test_result).isEnabled());
        assertEquals("新注册人员测评", text(row(lv, 1), R.id.tv_type));
        // the annual exam shows its latest year: two failed attempts, no retake left
        r = row(lv, 2);
        assertEquals("员工年度测评 2025 补考未通过 55 补考上限", text(r, R.id.tv_type) + " " + text(r, R.id.tv_years) + " "
                + text(r, R.id.tv_status) + " " + text(r, R.id.tv_score) + " " + text(r, R.id.tv_test_result));
        assertFalse(r.findViewById(R.id.tv_test_result).isEnabled());

        tap(r.findViewById(R.id.rl_years));
        // The year picker is found by its cancel view. Its position 1 is the second year listed.
        ListView years = dialogWith(R.id.tv_cancel).findViewById(R.id.list_view);
        assertEquals("2024", text(years.getAdapter().getView(1, null, years), R.id.tv_year));
        // Picking the year makes the row reload, and the wait below holds until it shows that
        // year.
        years.performItemClick(null, 1, 1);
        waitFor(() -> text(row(lv, 2), R.id.tv_years).equals("2024"));
        r = row(lv, 2);
        assertEquals("已通过 90 已通过", text(r, R.id.tv_status) + " " + text(r, R.id.tv_score) + " "
                + text(r, R.id.tv_test_result));

        tap(r.findViewById(R.id.ll_history));
        TestScoreActivity h = loaded(a, TestScoreActivity.class);
        assertEquals("员工年度测评", text(h, R.id.tv_test_name));
        assertEquals(1, list(h).getAdapter().getCount());
        r = row(list(h), 0);
        assertEquals("90 用时12分5秒 2024-05-10 09:00 1 0", text(r, R.id.tv_score) + " " + text(r, R.id.tv_time) + " "
                + text(r, R.id.tv_start_time) + " " + text(r, R.id.tv_yes) + " " + text(r, R.id.tv_wrong));

        tap(a.findViewById(R.id.ll_practice));
        next(a, ExamQuestionPracticeActivity.class);
    }

    @Test
    public void preExamTrainingNeedsRightAnswersThenOpensTheExam() {
        ActivityController<TestListActivity> c = testList("13800000001");
        ListView lv = list(c.get());
        // Without finished training, the exam button shows a tip dialog instead of starting the
        // exam.
        tap(row(lv, 0).findViewById(R.id.tv_test_result));
        Dialog tip = dialogWith(R.id.rl_yes);
        assertEquals("您尚未完成岗前培训，请先完成培训再参加测评。", text(tip.findViewById(R.id.tv_content)));
        tap(tip.findViewById(R.id.rl_yes));

        BeforeFacingActivity b = next(c.get(), BeforeFacingActivity.class);
        assertEquals("张三 110101199003070010 2", text(b, R.id.tv_name) + " " + text(b, R.id.tv_id_card) + " "
                + text(b, R.id.tv_all_question));
        View next = b.findViewById(R.id.tv_next);
        // The next button stays disabled until the current question has been answered correctly,
        // so the wrong pick below keeps it disabled.
        assertFalse(next.isEnabled());
        pick(b, 1);
        assertEquals("回答错误", text(b, R.id.tv_result));
        assertFalse(next.isEnabled());
        pick(b, 0);
        assertEquals("回答正确", text(b, R.id.tv_result));
        tap(next);
        // On the last training question the button reads "去测评" and again needs a right answer
        // before it is enabled.
        assertEquals("判断题 去测评", text(b, R.id.tv_question_type) + " " + text(next));
        assertFalse(next.isEnabled());
        pick(b, 0);
        tap(next);

        Dialog done = dialogWith(R.id.tv_go);
        assertEquals("恭喜您已完成岗前培训，请确认后开始测评。", text(done.findViewById(R.id.tv_content)));
        // The start button of the done dialog stays disabled until ll_learn is tapped.
        assertFalse(done.findViewById(R.id.tv_go).isEnabled());
        tap(done.findViewById(R.id.ll_learn));
        tap(done.findViewById(R.id.tv_go));
        Intent exam = shadowOf(b).getNextStartedActivity();
        assertEquals(OnlineTestActivity.class.getName(), exam.getComponent().getClassName());
        // The exam screen receives the exam id and the test window from the list.
        assertEquals("1 2024.06.01 2099.12.31", exam.getStringExtra("id") + " " + exam.getStringExtra("start_time")
                + " " + exam.getStringExtra("end_time"));
        assertTrue(b.isFinishing());

        // back on the list the training counts as done: the button opens the exam at once
        c.pause().resume();
        // The header's status icon switching to before_learn shows the reload has seen the
        // finished training.
        waitFor(() -> shadowOf(((ImageView) row(lv, -1).findViewById(R.id.iv_status)).getDrawable())
                .getCreatedFromResId() == R.mipmap.before_learn);
        // Now the same button starts the exam screen without the tip dialog.
        tap(row(lv, 0).findViewById(R.id.tv_test_result));
        assertEquals(OnlineTestActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineExamIsGradedOnTheDeviceAndTheServerStoresTheAttempt() {
        ActivityController<TestListActivity> c = testList("13800000002");
        ListView lv = list(c.get());
        tap(row(lv, 0).findViewById(R.id.tv_test_result));
        OnlineTestActivity a = next(c.get(), OnlineTestActivity.class);
        begin(a);
        assertEquals("3 单选题", text(a, R.id.tv_all_question) + " " + text(a, R.id.tv_question_type));
        // Just after the paper opens, the countdown must be within 5 seconds of 30 minutes, that
        // is above 1795 seconds.
        assertTrue(DateUtil.formatToSeconds(text(a, R.id.tv_time)) > 30 * 60 - 5);
        pick(a, 1);
        tap(a.findViewById(R.id.tv_next));
        assertEquals("多选题", text(a, R.id.tv_question_type));
        // two of the three right options: a partly right answer counts as wrong
        pick(a, 0, 3);
        tap(a.findViewById(R.id.tv_next));
        assertEquals("判断题 交卷", text(a, R.id.tv_question_type) + " " + text(a, R.id.tv_next));
        pick(a, 1);
        // Going back to question 2 and forward again must keep the answers. The second next tap,
        // on the last question, opens the confirmation.
        tap(a.findViewById(R.id.tv_pre));
        assertEquals("2", text(a, R.id.tv_current_question));
        tap(a.findViewById(R.id.tv_next));
        tap(a.findViewById(R.id.tv_next));
        // 30 + 30 of the right questions' question_score
        assertEquals("60.0 2 1", submit(a, "交卷后答题内容将不能变更，您确定要交卷吗？"));

        // the server's verdict: under the pass mark 70, a retake is left
        c.pause().resume();
        waitFor(() -> text(row(lv, 0), R.id.tv_status).equals("未通过"));
        View r = row(lv, 0);
        // The server keeps the score as an integer, so the row shows 60 where the device's score
        // dialog showed 60.0.
        assertEquals("60 去测评", text(r, R.id.tv_score) + " " + text(r, R.id.tv_test_result));
        assertTrue(r.findViewById(R.id.tv_test_result).isEnabled());
        tap(r.findViewById(R.id.ll_history));
        TestScoreActivity h = loaded(c.get(), TestScoreActivity.class);
        r = row(list(h), 0);
        assertEquals("60 2 1", text(r, R.id.tv_score) + " " + text(r, R.id.tv_yes) + " " + text(r, R.id.tv_wrong));
        // The time used must begin with zero minutes, because the attempt took under a minute.
        assertTrue(text(r, R.id.tv_time).startsWith("用时0分"));
    }

    @Test
    public void theClockIsCorrectedAfterAPauseAndTimeRunningOutSubmits() {
        // A failed attempt with score 40 is stored for employee 1002 on exam 1 before the list
        // loads, so the attempt started below is the retake.
        server.data().getAsJsonArray("exam_attempts").add(JsonParser.parseString("{\"employee_id\": \"1002\", "
                + "\"exam_id\": \"1\", \"state\": \"1\", \"state_name\": \"未通过\", \"score\": \"40\"}"));
        ActivityController<TestListActivity> c = testList("13800000002");
        ListView lv = list(c.get());
        assertEquals("未通过 40", text(row(lv, 0), R.id.tv_status) + " " + text(row(lv, 0), R.id.tv_score));
        tap(row(lv, 0).findViewById(R.id.tv_test_result));
        // The exam is built through its own controller from the list's started intent, so the test
        // can pause and resume it.
        ActivityController<OnlineTestActivity> o = Robolectric.buildActivity(OnlineTestActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup();
        OnlineTestActivity a = o.get();
        begin(a);
        pick(a, 1);

        // a minute passes on the server's clock while the app is in the background
        o.pause();
        // Moving the server's clock 60 seconds on while paused must take a minute off the
        // countdown once it resumes.
        server.clockOffset += 60;
        o.resume();
        // The countdown must fall to at most 1740 seconds (30 minutes minus 60), but stay above
        // 1735 seconds, so the whole correction is the server's minute plus a few seconds.
        waitFor(() -> DateUtil.formatToSeconds(text(a, R.id.tv_time)) <= 30 * 60 - 60);
        assertTrue(DateUtil.formatToSeconds(text(a, R.id.tv_time)) > 30 * 60 - 65);

        o.pause();
        // A further 30 minutes puts the server's clock past the end of the paper, so resuming must
        // end the exam.
        server.clockOffset += 30 * 60;
        o.resume();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog over = ShadowAlertDialog.getLatestAlertDialog();
        // The time-up message comes with the clock showing zero.
        assertEquals("很抱歉，测评时间已结束 00:00:00", shadowOf(over).getMessage() + " " + text(a, R.id.tv_time));
        over.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(a::isFinishing);
        JsonArray attempts = server.data().getAsJsonArray("exam_attempts");
        JsonObject stored = attempts.get(attempts.size() - 1).getAsJsonObject();
        // The one answer picked earns 30 points, and the time used is stored as the full 30
        // minutes.
        assertEquals("30 30分0秒", str(stored, "score") + " " + str(stored, "time_use"));

        // that was the last attempt
        c.pause().resume();
        waitFor(() -> text(row(lv, 0), R.id.tv_status).equals("补考未通过"));
        assertEquals("补考上限", text(row(lv, 0), R.id.tv_test_result));
        assertFalse(row(lv, 0).findViewById(R.id.tv_test_result).isEnabled());
    }

    @Test
    public void practiceBanksKeepThePositionUntilTheBankChanges() {
        loggedIn("13800000001");
        ExamQuestionPracticeActivity hub = Robolectric.buildActivity(ExamQuestionPracticeActivity.class).setup().get();
        tap(hub.findViewById(R.id.ll_single));
        TestPracticeActivity p = loaded(hub, TestPracticeActivity.class);
        // The single-choice bank has 2 questions, and a fresh start shows question 1.
        assertEquals("单选题题库练习 1 2", text(p, R.id.tv_test_type) + " " + text(p, R.id.tv_current_question) + " "
                + text(p, R.id.tv_all_question));
        pick(p, 0);
        assertEquals("回答错误", text(p, R.id.tv_result));
        tap(p.findViewById(R.id.tv_show));
        // tv_show replaces the verdict with the right option's letter.
        assertEquals("正确答案: B", text(p, R.id.tv_result));
        tap(p.findViewById(R.id.tv_next));
        // On the last question the next button reads "结束", and tapping it finishes the screen.
        assertEquals("2 结束", text(p, R.id.tv_current_question) + " " + text(p, R.id.tv_next));
        tap(p.findViewById(R.id.tv_next));
        assertTrue(p.isFinishing());

        // opened again, it goes on at the question left (prefs QUESTION)
        tap(hub.findViewById(R.id.ll_single));
        assertEquals("2", text(loaded(hub, TestPracticeActivity.class), R.id.tv_current_question));
        // a changed bank starts again at the first question
        server.data().getAsJsonObject("question_banks").getAsJsonArray("single").get(1).getAsJsonObject()
                .addProperty("title", "请假须提前几个工作日提出申请？");
        tap(hub.findViewById(R.id.ll_single));
        assertEquals("1", text(loaded(hub, TestPracticeActivity.class), R.id.tv_current_question));
        assertEquals("题库更新，请从第一题开始练习!", ShadowToast.getTextOfLatestToast());

        tap(hub.findViewById(R.id.ll_more));
        p = loaded(hub, TestPracticeActivity.class);
        assertEquals("多选题题库练习 多选题 2", text(p, R.id.tv_test_type) + " " + text(p, R.id.tv_question_type) + " "
                + text(p, R.id.tv_all_select_num));
        pick(p, 0);
        // With 2 right options to pick, a single selection shows the count 1 and keeps the verdict
        // hidden until both are chosen.
        assertEquals("1 " + View.GONE, text(p, R.id.tv_has_select_num) + " " + p.findViewById(R.id.tv_result).getVisibility());
        pick(p, 1);
        assertEquals("回答正确", text(p, R.id.tv_result));

        tap(hub.findViewById(R.id.ll_judge));
        p = loaded(hub, TestPracticeActivity.class);
        tap(p.findViewById(R.id.tv_show));
        assertEquals("判断题题库练习 正确答案: 正确", text(p, R.id.tv_test_type) + " " + text(p, R.id.tv_result));
    }

    @Test
    public void mockExamIsSavedAndListedInThePracticeHistory() {
        loggedIn("13800000001");
        ActivityController<ExamQuestionPracticeActivity> c =
                Robolectric.buildActivity(ExamQuestionPracticeActivity.class).setup();
        ListView history = list(c.get());
        waitFor(() -> history.getAdapter() != null);
        // The practice history starts empty for this employee.
        assertEquals(0, history.getAdapter().getCount());
        tap(c.get().findViewById(R.id.tv_start_test));
        SimulationTestActivity s = next(c.get(), SimulationTestActivity.class);
        begin(s);
        assertEquals("5", text(s, R.id.tv_all_question));
        pick(s, 1);
        tap(s.findViewById(R.id.tv_next));
        pick(s, 0);
        tap(s.findViewById(R.id.tv_next));
        // The third question is multiple choice with 2 options to pick.
        assertEquals("多选题 2", text(s, R.id.tv_question_type) + " " + text(s, R.id.tv_all_select_num));
        pick(s, 0, 1);
        tap(s.findViewById(R.id.tv_next));
        pick(s, 0);
        // the fifth question is left unanswered
        tap(s.findViewById(R.id.tv_commit));
        // The mock paper is 5 questions. The unanswered fifth counts among the 2 wrong, and the 3
        // right answers score 65.0.
        assertEquals("65.0 3 2", submit(s, "题号\n【5】尚未作答，交卷后答题内容将不能变更，您确定要交卷吗？"));

        c.pause().resume();
        // Resuming the hub reloads the history with the saved mock exam.
        waitFor(() -> history.getAdapter().getCount() == 1);
        View r = row(history, 0);
        assertEquals("65 3 2", text(r, R.id.tv_score) + " " + text(r, R.id.tv_yes) + " " + text(r, R.id.tv_wrong));
        assertTrue(text(r, R.id.tv_time).startsWith("用时0分"));
    }

    @Test
    public void theStatePanelsGiveWayToTheListOnceALoadWorks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline start.
        NetworkInfo online = cm.getActiveNetworkInfo();
        loggedIn("13800000001");
        // The network is removed before both screens are built, so their first loads run offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<TestListActivity> c = Robolectric.buildActivity(TestListActivity.class).setup();
        ActivityController<ExamQuestionPracticeActivity> p =
                Robolectric.buildActivity(ExamQuestionPracticeActivity.class).setup();
        // Offline, the exam list hides itself and the practice hub shows its no-network panel.
        assertEquals(View.GONE, list(c.get()).getVisibility());
        assertEquals(View.VISIBLE, p.get().findViewById(R.id.noNetRelative).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // a reply that fails its check shows the failure panel first
        server.wrongTwo = true;
        // Resuming retries the load, now online, but with replies that fail the check.
        c.pause().resume();
        waitFor(() -> c.get().findViewById(R.id.loadFailRelative).getVisibility() == View.VISIBLE);
        server.wrongTwo = false;
        c.pause().resume();
        p.pause().resume();
        waitFor(() -> list(c.get()).getAdapter() != null && list(p.get()).getAdapter() != null);
        // After a load that works, both lists show and all three state panels are hidden again.
        for (Activity a : new Activity[]{c.get(), p.get()}) {
            assertEquals(View.VISIBLE, list(a).getVisibility());
            for (int id : new int[]{R.id.noNetRelative, R.id.loadFailRelative, R.id.noDataRelative}) {
                assertEquals(View.GONE, a.findViewById(id).getVisibility());
            }
        }
    }

    @Test
    public void practiceWithoutQuestionsDoesNotCrash() {
        loggedIn("13800000001");
        // The judge bank is emptied before the screen opened with type_id 3 loads, so it reports 0
        // questions.
        server.data().getAsJsonObject("question_banks").add("judge", new JsonArray());
        TestPracticeActivity empty = Robolectric.buildActivity(TestPracticeActivity.class, new Intent()
                .putExtra("type_id", 3)).setup().get();
        // The loading panel hiding marks the end of the load on both screens below.
        waitFor(() -> empty.findViewById(R.id.relativeLoading).getVisibility() == View.GONE);
        assertEquals("0", text(empty, R.id.tv_all_question));
        // a reply that fails its check leaves no bank: the buttons wait for one
        server.wrongTwo = true;
        // Without extras and with the check failing, this screen gets no bank at all.
        TestPracticeActivity none = Robolectric.buildActivity(TestPracticeActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.relativeLoading).getVisibility() == View.GONE);
        tap(none.findViewById(R.id.tv_next));
        tap(none.findViewById(R.id.tv_show));
        // Tapping next and show with no bank must neither crash nor finish the screen.
        assertFalse(none.isFinishing());
    }

    @Test
    public void theTrainingDoneDialogComesAgainAfterTheScreenIsMadeAnew() {
        ActivityController<TestListActivity> c = testList("13800000001");
        tap(row(list(c.get()), 0).findViewById(R.id.tv_test_result));
        tap(dialogWith(R.id.rl_yes).findViewById(R.id.rl_yes));
        // The training screen is built through a controller so it can be recreated below.
        ActivityController<BeforeFacingActivity> b = Robolectric.buildActivity(BeforeFacingActivity.class,
                shadowOf(c.get()).getNextStartedActivity()).setup();
        pick(b.get(), 0);
        tap(b.get().findViewById(R.id.tv_next));
        pick(b.get(), 0);
        tap(b.get().findViewById(R.id.tv_next));
        // The first done dialog is kept so the wait below can tell a new dialog from it.
        Dialog first = dialogWith(R.id.tv_go);
        // turned, the screen is made anew and the dialog goes with the old one
        b.recreate();
        pick(b.get(), 0);
        tap(b.get().findViewById(R.id.tv_next));
        pick(b.get(), 0);
        tap(b.get().findViewById(R.id.tv_next));
        // A dialog other than the first must appear after the recreated screen finishes its
        // training again.
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        Dialog done = dialogWith(R.id.tv_go);
        tap(done.findViewById(R.id.ll_learn));
        tap(done.findViewById(R.id.tv_go));
        assertTrue(b.get().isFinishing());
    }

    @Test
    public void theClockRunsOnAfterAPauseWhenItCannotBeCorrected() {
        loggedIn("13800000002");
        // The exam is opened straight from an intent with the exam id and test window, skipping
        // the list.
        ActivityController<OnlineTestActivity> o = Robolectric.buildActivity(OnlineTestActivity.class, new Intent()
                .putExtra("id", "1").putExtra("start_time", "2024.06.01").putExtra("end_time", "2099.12.31")).setup();
        OnlineTestActivity a = o.get();
        begin(a);
        o.pause();
        // Replies fail the check during the resume, so the clock cannot be corrected from the
        // server.
        server.wrongTwo = true;
        o.resume();
        String shown = text(a, R.id.tv_time);
        // The clock text must still change, so the countdown runs on without a correction.
        waitFor(() -> !text(a, R.id.tv_time).equals(shown));
    }

    @Test
    public void noClockRunsAgainOnceTheMockPaperIsHandedIn() {
        loggedIn("13800000001");
        ActivityController<SimulationTestActivity> c = Robolectric.buildActivity(SimulationTestActivity.class).setup();
        SimulationTestActivity s = c.get();
        begin(s);
        tap(s.findViewById(R.id.tv_commit));
        // The paper is handed in at once, with nothing answered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog score = dialogWith(R.id.bt_apply);
        String shown = text(s, R.id.tv_time);
        // the paper's time would be up by now
        c.pause();
        // 21 minutes on the server's clock is beyond the paper's time.
        server.clockOffset += 21 * 60;
        c.resume();
        long until = System.currentTimeMillis() + 2000;
        // The wait ends early if any new dialog appears, or else after 2 seconds.
        waitFor(() -> ShadowDialog.getLatestDialog() != score || System.currentTimeMillis() > until);
        // No time-up dialog may replace the score dialog, and the clock text must not move.
        assertSame(score, ShadowDialog.getLatestDialog());
        assertEquals(shown, text(s, R.id.tv_time));
        tap(score.findViewById(R.id.bt_apply));
    }

    @Test
    public void theClockTextKeepsTheLayoutTextAndSqueezesOnlyTheAddedSpaces() {
        SpaceTextView v = new SpaceTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "ab1").build());
        // getText keeps the text from the layout attribute, with no spacing added.
        assertEquals("ab1", v.getText().toString());
        v.setSpacing(9f);
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Spanned shown = (Spanned) v.getLayout().getText();
        // After measuring, the laid-out text has one no-break space at index 2, between "b" and
        // "1".
        assertEquals("ab\u00A01", shown.toString());
        ScaleXSpan[] spans = shown.getSpans(0, shown.length(), ScaleXSpan.class);
        assertEquals(1, spans.length);
        // The only ScaleXSpan starts at that added space, so the original characters are not
        // scaled.
        assertEquals(2, shown.getSpanStart(spans[0]));
    }
}
