/*
 * Robolectric tests of the notice tab and the notice detail screen, plus static helpers that the
 * message tests reuse. openNotices waits for the main screen's exam request, checks that the cover
 * is shown and no notice request has gone out, then taps the notice tab and returns the list once
 * it has rows. rows counts data rows without the list's header and footer, and row scrolls to a
 * position and runs frames so that row is laid out. The detail test follows the notice page's
 * script bridge to the attachment screen and reads both pages over HTTP with get.
 */
package com.sollatix.jbxg;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonArray;
import com.sollatix.jbxg.ui.activity.FileShowActivity;
import com.sollatix.jbxg.ui.activity.NoticeDetailActivity;
import com.sollatix.jbxg.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticeTest extends StandIn {

    /** The notice tab as the user opens it after login: the cover first, the list after a tap on 通知公告. */
    static XListView openNotices(MainActivity a) {
        // The exam reminder request marks the main screen as loaded; the notice list is fetched
        // only after the tab is tapped, which the next two checks confirm.
        waitFor(() -> server.calls.contains("exam/exam_remind"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.relView).getVisibility());
        assertTrue(!server.calls.contains("notice/getlist"));
        a.findViewById(R.id.rb_notice).performClick();
        XListView list = (XListView) a.findViewById(R.id.ListView);
        waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list) > 0);
        assertEquals(View.GONE, a.findViewById(R.id.relView).getVisibility());
        return list;
    }

    static int rows(XListView list) {
        // XListView wraps its adapter in a HeaderViewListAdapter for its header and footer, so the
        // wrapped adapter gives the data count; before the first load the adapter is null and 0 is
        // returned.
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A row as the list lays it out when scrolled to it (frames run as the display would run them). */
    static View row(XListView list, int position) {
        // setSelection only asks for the scroll; the looper must run frames before children exist
        // at the new place.
        list.setSelection(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The child index counts from the first visible position and includes headers: position 9
        // with one header and first visible 5 gives child 5.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /**
     * Reads the whole response body as UTF-8, so the Chinese page text can be matched with
     * contains.
     */
    private static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void listPagesOnLoadMoreEndsWithNoMoreAndRefreshes() {
        loggedIn("13800000001");
        XListView list = openNotices(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(10, rows(list));
        // at rest the pull-to-refresh header takes no room above the first row
        assertEquals(0, ((View) list.findViewById(R.id.xlistview_header_content).getParent()).getHeight());
        assertEquals("关于端午节放假安排的通知", ((TextView) row(list, 0).findViewById(R.id.noticeTitle)).getText());
        assertEquals("根据国家规定，端午节放假一天，请各部门提前安排好值班工作。",
                ((TextView) row(list, 0).findViewById(R.id.textContent)).getText().toString());
        // notice 6 was read before
        assertEquals(View.VISIBLE, row(list, 6).findViewById(R.id.relativeMainHasRead).getVisibility());
        assertEquals(View.GONE, row(list, 6).findViewById(R.id.relativeMain).getVisibility());

        View more = list.findViewById(R.id.xlistview_footer_content);
        TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
        more.performClick();
        waitFor(() -> rows(list) == 12);
        // the list itself was told: 12 rows, the header and the footer
        assertEquals(12 + 2, list.getCount());
        assertEquals("关于办公用品申领的通知", ((TextView) row(list, 11).findViewById(R.id.noticeTitle)).getText());
        assertEquals("查看更多", hint.getText().toString());
        more.performClick();
        assertEquals("没有更多数据了", hint.getText().toString());
        // Two requests: the third footer tap, after a short page, asks for nothing.
        assertEquals(2, Collections.frequency(server.calls, "notice/getlist"));

        // pull down from the top: page 1 again
        row(list, 0);
        // A synthetic downward drag from the top: down at y 10, thirteen moves from y 40 to 400 in
        // steps of 30, then up at 400. Each event time is t plus y, so the moves arrive in order.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 400, 0));
        // The refresh brings page 1 back and replaces the twelve rows with ten.
        waitFor(() -> rows(list) == 10);
        // The third notice request is the pull refresh; the footer hint is reset to "查看更多" with
        // it.
        assertEquals(3, Collections.frequency(server.calls, "notice/getlist"));
        assertEquals("查看更多", hint.getText().toString());
    }

    @Test
    public void noNoticesShowsTheNoDataPanel() {
        // Emptied before the screen is built, so the very first load finds no notices.
        server.data().add("notices", new JsonArray());
        loggedIn("13800000001");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> server.calls.contains("exam/exam_remind"));
        a.findViewById(R.id.rb_notice).performClick();
        waitFor(() -> a.findViewById(R.id.noDataRelative).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.relativeLoading).getVisibility());
    }

    @Test
    public void detailShowsThePageMarksItReadAndOpensTheAttachment() throws Exception {
        loggedIn("13800000001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        XListView list = openNotices(main.get());
        // Row 3 is an unread notice here, so its unread block is the one that can be tapped.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.relativeMain).getVisibility());
        row(list, 3).findViewById(R.id.relativeMain).performClick();
        // The main screen is stopped as the detail opens over it, so it can be restarted below.
        main.pause().stop();
        NoticeDetailActivity detail = next(main.get(), NoticeDetailActivity.class);
        // Row 3 carries notice id 9, and it is sent as a string extra along with type "0".
        assertEquals("9", detail.getIntent().getStringExtra("id"));
        assertEquals("0", detail.getIntent().getStringExtra("type"));
        BridgeWebView web = (BridgeWebView) detail.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page URL is the server base from the jbxg.server system property plus notice/page/
        // and the id.
        assertEquals(System.getProperty("jbxg.server") + "notice/page/9", page);

        // the page's attachment link, as its script calls the app
        String html = get(page);
        assertTrue(html.contains("员工考勤制度修订公告"));
        // Pulls the attachment url (group 1) and its name (group 2) out of the page's callHandler
        // call, so the test invokes the bridge exactly as that script would.
        Matcher m = Pattern.compile("callHandler\\('JSGetAttachUrl', JSON.stringify\\(\\{url: '([^']*)', name: '([^']*)'\\}\\)\\)")
                .matcher(html);
        assertTrue(m.find());
        ((BridgeWebView.Bridge) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge")).callHandler(
                "JSGetAttachUrl", new JSONObject().put("url", m.group(1)).put("name", m.group(2)).toString());
        // The bridge handler's work is posted to the main looper; idling runs it, so the file
        // screen is started.
        shadowOf(getMainLooper()).idle();
        FileShowActivity file = next(detail, FileShowActivity.class);
        assertEquals("员工考勤制度", ((TextView) file.findViewById(R.id.textTitle)).getText().toString());
        String attachment = shadowOf((BridgeWebView) file.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(System.getProperty("jbxg.server") + "notice/attach/9", attachment);
        assertTrue(get(attachment).contains("第一条 员工应按时上下班"));

        // back on the list, the notice shows read
        ListAdapter before = list.getAdapter();
        detail.finish();
        main.restart().resume().visible();
        waitFor(() -> list.getAdapter() != before);
        View read = row(list, 3);
        assertEquals(View.VISIBLE, read.findViewById(R.id.relativeMainHasRead).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.relativeMain).getVisibility());
    }

    @Test
    public void aDetailLeftBeforeItsPageArrivesTakesNoReply() {
        loggedIn("13800000001");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class)
                .putExtra("id", "9").putExtra("type", "0");
        // opened and left before the page arrives (the server's answer waits while the test holds the server)
        ActivityController<NoticeDetailActivity> left;
        // The detail screen is created and destroyed while the test holds the server's monitor, so
        // its page request cannot be answered until the block ends.
        synchronized (server) {
            left = Robolectric.buildActivity(NoticeDetailActivity.class, i).setup();
            left.pause().stop().destroy();
        }
        // Once the server is released, the check waits on the destroyed screen's view for the
        // load-fail panel to become visible.
        waitFor(() -> left.get().findViewById(R.id.loadFailRelative).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aLoadThatFailsOrFindsNoPageKeepsTheListAndStopsItsSpinner() {
        loggedIn("13800000001");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        XListView list = openNotices(a);
        View more = list.findViewById(R.id.xlistview_footer_content);
        TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
        View header = list.findViewById(R.id.xlistview_header_content);
        // the notices went down to one page meanwhile: page 2 finds none, the footer stops
        JsonArray notices = server.data().getAsJsonArray("notices");
        // With the list emptied, the request for page 2 returns no rows, and the footer has to
        // leave its loading state.
        server.data().add("notices", new JsonArray());
        more.performClick();
        waitFor(() -> "查看更多".equals(hint.getText().toString()));
        server.data().add("notices", notices);
        // page 2 comes back unreadable: the list stays, the footer stops, and page 2 is asked for again
        server.wrongTwo = true;
        more.performClick();
        waitFor(() -> "查看更多".equals(hint.getText().toString()));
        assertEquals(View.VISIBLE, list.getVisibility());
        server.wrongTwo = false;
        // With the flag cleared, the same page 2 is requested again and adds the two rows.
        more.performClick();
        waitFor(() -> rows(list) == 12);

        // a pull that comes back unreadable, then one without network: the header folds away, the list stays
        row(list, 0);
        server.wrongTwo = true;
        CompanyTest.pull(list);
        // After an unreadable refresh reply, the header is waited on until its height is back to
        // zero.
        waitFor(() -> header.getLayoutParams().height == 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CompanyTest.pull(list);
        // Without a network the collapse happens within the pull, so it is checked with no
        // waiting.
        assertEquals(0, header.getLayoutParams().height);
    }
}
