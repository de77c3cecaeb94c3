/*
 * Robolectric tests of the message board fragment, which is placed in MainActivity's content frame
 * by host() and then driven through its XListView. Rows are read through NoticeTest.rows and
 * NoticeTest.row, and requests are counted by path in server.calls. Between steps the tests change
 * the server's data or its wrongTwo flag, then tap the list footer, pull the header or cycle the
 * activity's lifecycle. Each check then waits on a visible result: a row count, a footer hint, a
 * panel's visibility or a header height.
 */
package com.sollatix.jbxg;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.sollatix.jbxg.fragment.mainFragment.LeaveMessageFragment;
import com.sollatix.jbxg.ui.activity.AddMessageActivity;
import com.sollatix.jbxg.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message board: nothing in the app opens it, so it is hosted in the main screen the way its tabs are. */
public class MessageTest extends StandIn {

    /**
     * Hides whatever fragments the activity shows on this same transaction, so the board is the
     * only visible tab. commitNow runs the transaction at once, so f.getView() is already inflated
     * when it is returned; a plain commit would leave it null until the main looper ran.
     */
    static View host(MainActivity a, LeaveMessageFragment f) {
        FragmentTransaction t = a.getSupportFragmentManager().beginTransaction();
        a.hideFragments(t);
        t.add(R.id.main_entry_fl_content, f).commitNow();
        return f.getView();
    }

    /**
     * Reads the text of a TextView below row by id; a missing id fails with a NullPointerException
     * and a view that is not a TextView with a ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesPageAndANewOneShowsFirst() {
        loggedIn("13800000001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View board = host(main.get(), new LeaveMessageFragment());
        XListView list = (XListView) board.findViewById(R.id.ListView);
        // The first page holds ten messages; the waiting ends only once the adapter reports
        // exactly ten.
        waitFor(() -> NoticeTest.rows(list) == 10);
        View row = NoticeTest.row(list, 0);
        assertEquals("张三", text(row, R.id.userName));
        assertEquals("食堂晚餐时间能否延长到七点半？", text(row, R.id.textLeaveMessage));
        assertEquals("2024-06-18 16:20:00", text(row, R.id.createTime));
        assertEquals("已转后勤部研究，下月起延长至七点半。", text(row, R.id.replayContent));
        // The second message has no reply, so its reply block is hidden, while the first shows its
        // reply text above.
        assertEquals(View.GONE, NoticeTest.row(list, 1).findViewById(R.id.relativeRecoderMessage).getVisibility());

        // The footer view is both the load-more button and the holder of the hint text read later.
        View more = list.findViewById(R.id.xlistview_footer_content);
        more.performClick();
        // Page 2 appends two rows: 10 + 2 = 12.
        waitFor(() -> NoticeTest.rows(list) == 12);
        assertEquals("新员工的工牌什么时候发放？", text(NoticeTest.row(list, 11), R.id.textLeaveMessage));
        more.performClick();
        // This is asserted without waiting: after a short second page, the footer switches to "no
        // more" on the tap itself, with no round trip.
        assertEquals("没有更多数据了", text(list, R.id.xlistview_footer_hint_textview));

        // a new message, from the screen that adds one
        main.pause().stop();
        AddMessageActivity add = Robolectric.buildActivity(AddMessageActivity.class).setup().get();
        assertEquals("添加留言", text(add.getWindow().getDecorView(), R.id.textTitle));
        add.findViewById(R.id.confimSure).performClick();
        Dialog toast = ShadowDialog.getLatestDialog();
        // An empty message is refused with a toast dialog before any request.
        assertEquals("请输入信息", text(toast.getWindow().getDecorView(), R.id.toastText));
        assertFalse(server.calls.contains("message/makemessage"));
        ((EditText) add.findViewById(R.id.editContent)).setText("  会议室的投影仪无法连接电脑。 ");
        add.findViewById(R.id.confimSure).performClick();
        waitFor(add::isFinishing);
        main.restart().resume();
        // Three list requests: the first page, page 2, and the reload on resume. The third footer
        // tap made none.
        waitFor(() -> Collections.frequency(server.calls, "message/getlist") == 3);
        waitFor(() -> "会议室的投影仪无法连接电脑。".equals(text(NoticeTest.row(list, 0), R.id.textLeaveMessage)));
        // The reload replaces the list with a fresh first page of ten rather than adding to the
        // twelve.
        assertEquals(10, NoticeTest.rows(list));
        assertEquals(View.GONE, NoticeTest.row(list, 0).findViewById(R.id.relativeRecoderMessage).getVisibility());
        assertEquals("食堂晚餐时间能否延长到七点半？", text(NoticeTest.row(list, 1), R.id.textLeaveMessage));
    }

    @Test
    public void noMessagesShowTheNoDataPanel() {
        loggedIn("13800000002");
        View board = host(Robolectric.buildActivity(MainActivity.class).setup().get(), new LeaveMessageFragment());
        // An account with no messages gets the no-data panel, and the loading spinner must be gone
        // by then.
        waitFor(() -> board.findViewById(R.id.noDataRelative).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, board.findViewById(R.id.relativeLoading).getVisibility());
        assertTrue(server.calls.contains("message/getlist"));
    }

    @Test
    public void aFurtherPageKeepsThePlaceAndAFailedLoadKeepsTheList() {
        loggedIn("13800000001");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        XListView list = (XListView) host(a, new LeaveMessageFragment()).findViewById(R.id.ListView);
        waitFor(() -> NoticeTest.rows(list) == 10);
        View more = list.findViewById(R.id.xlistview_footer_content);
        TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
        // the messages were taken away meanwhile: page 2 finds none, the footer stops
        JsonArray messages = server.data().getAsJsonArray("messages");
        server.data().add("messages", new JsonArray());
        more.performClick();
        // The hint going back to "查看更多" shows the footer has left its loading state.
        waitFor(() -> "查看更多".equals(hint.getText().toString()));
        server.data().add("messages", messages);
        // page 2 comes back unreadable: the list stays, the footer stops, and page 2 is asked for again
        server.wrongTwo = true;
        more.performClick();
        waitFor(() -> "查看更多".equals(hint.getText().toString()));
        assertEquals(View.VISIBLE, list.getVisibility());
        server.wrongTwo = false;
        // scrolled down to the last row, page 2 comes in below it and the list stays where it was
        NoticeTest.row(list, 9);
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        more.performClick();
        waitFor(() -> NoticeTest.rows(list) == 12);
        // Frames run for 100 ms so any scroll the new rows might cause would have happened before
        // the position is compared.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(first, list.getFirstVisiblePosition());
        assertEquals("查看更多", hint.getText().toString());

        // a pull without network folds its header away
        NoticeTest.row(list, 0);
        // With no active network, the pull has nothing to request.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The pull gesture comes from CompanyTest.pull.
        CompanyTest.pull(list);
        // Checked at once: without a network, the header collapses to zero height within the
        // gesture.
        assertEquals(0, list.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
    }
}
