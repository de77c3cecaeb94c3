/*
 * Robolectric tests that drive the company tab of the main screen against a local server whose
 * data and replies each test can change: the company profile page, the paged rules list and the
 * paged notices list. companyTab logs in, opens the tab and waits for its rows, and open taps one
 * row and returns the screen it starts. pages runs one shared paging script on either list. It
 * counts the server calls for a path and ends by opening a detail screen, whose web page is
 * fetched again over HTTP because the shadowed web view only records the URL it was given. The
 * other tests empty the server's lists, make replies unreadable or drop the active network before
 * checking how the screens react.
 */
package com.sollatix.jbxg;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.sollatix.jbxg.ui.activity.CompanyInformationListDataActivity;
import com.sollatix.jbxg.ui.activity.CompanyIntroductionActivity;
import com.sollatix.jbxg.ui.activity.CompanyZDActivity;
import com.sollatix.jbxg.ui.activity.NoticeDetailActivity;
import com.sollatix.jbxg.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyTest extends StandIn {

    /** MainActivity of a logged-in employee (company 11), on the company tab. */
    private static MainActivity companyTab() {
        loggedIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_conpanyName).performClick();
        // The notices row is looked up after the click, so waiting until it can be found keeps
        // open() from tapping rows of a tab whose views are not yet in place.
        waitFor(() -> main.findViewById(R.id.gsMessage) != null);
        return main;
    }

    /** Taps a row of the company tab and starts the screen it opens. */
    private static <T extends Activity> T open(MainActivity main, int row, Class<T> type) {
        main.findViewById(row).performClick();
        return next(main, type);
    }

    /** Waits until the web view got a URL, and reads the page the server serves there. */
    private static String loaded(WebView web) throws IOException {
        // The URL is set once the screen's own request has come back, so it can be null for a
        // while after the screen starts.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            // The page is decoded as UTF-8 so that the callers' Chinese substrings can be matched.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int rows(XListView list) {
        // The pull-down header and the "more" footer are list items too, so both are subtracted.
        // For example, with one header and one footer, 12 items give 10 data rows. Before any
        // adapter is set there are no rows.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text of a view in the row shown at that list position (the pull-down header is position 0). */
    private static String text(XListView list, int position, int id) {
        // getChildAt indexes only the children laid out on screen, so the first visible position
        // is subtracted to turn a list position into a child index.
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    /** Pulls the list down beyond its header's height, as a finger moves, and lets go. */
    static void pull(XListView list) {
        // All events share the down time t and only their event times grow, so the list reads them
        // as one gesture.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves run from y 40 to 400 in steps of 30, which is 13 moves at 5 to 50 ms after the
        // touch. The finger ends 390 px below where it went down.
        for (int y = 40; y <= 400; y += 30) {
            list.onTouchEvent(MotionEvent.obtain(t, t + y / 8, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /**
     * On a list screen: page 1 (10 rows), "查看更多" appends page 2 (the rest), a third tap finds no more, a pull
     * reloads page 1; then the row at `tap` opens the detail, which loads the page of that entry.
     */
    private static String pages(Activity screen, String path, int all, int tap) throws IOException {
        XListView list = (XListView) screen.findViewById(R.id.ListView);
        // The second condition waits until at least one row is laid out beside the header, so
        // text() below has a child to read.
        waitFor(() -> rows(list) == 10 && list.getChildCount() > 1);
        // The first row's text is kept so the check after page 2 shows that rows were appended and
        // not replaced.
        String first = text(list, 1, R.id.textViewContent);
        View more = screen.findViewById(R.id.xlistview_footer_content);
        TextView hint = (TextView) screen.findViewById(R.id.xlistview_footer_hint_textview);
        more.performClick();
        // Page 2 has arrived when the row count reaches the total and the footer shows "查看更多"
        // again.
        waitFor(() -> rows(list) == all && "查看更多".equals(hint.getText().toString()));
        assertEquals(first, text(list, 1, R.id.textViewContent));
        // Without any wait, the hint must switch at once to "没有更多数据了", and the call count below
        // stays at 2 (first load plus page 2), so this tap sends no request.
        more.performClick();
        assertEquals("没有更多数据了", hint.getText().toString());
        assertEquals(2, server.calls.stream().filter(path::equals).count());
        pull(list);
        // The pull is the third request for this path, and it brings the list back to page 1's 10
        // rows.
        waitFor(() -> server.calls.stream().filter(path::equals).count() == 3 && rows(list) == 10);
        assertEquals("查看更多", hint.getText().toString());
        waitFor(() -> list.getChildCount() > tap);
        // Child 0 is the header here, so tap 1 is the first entry and tap 2 the second.
        list.getChildAt(tap).findViewById(R.id.relativeMain).performClick();
        NoticeDetailActivity detail = next(screen, NoticeDetailActivity.class);
        return loaded((WebView) detail.findViewById(R.id.webView));
    }

    @Test
    public void introductionShowsTheCompanyProfile() throws IOException {
        CompanyIntroductionActivity intro = open(companyTab(), R.id.introduce, CompanyIntroductionActivity.class);
        String page = loaded((WebView) intro.findViewById(R.id.webview));
        assertTrue(page.contains("示例物业服务有限公司") && page.contains("主要从事住宅小区和写字楼的物业服务"));
        // (?s) lets . cross line breaks, and the greedy leading .* makes this capture the src of
        // the page's last img tag. With no img tag the page comes back unchanged and the next
        // check fails.
        String logo = page.replaceAll("(?s).*<img src=\"([^\"]+)\".*", "$1");
        assertEquals(System.getProperty("jbxg.server") + "files/company_11.png", logo);
        // Fetching the logo shows that the server really serves a non-empty file at that URL.
        try (InputStream in = new URL(logo).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void rulesListPageByPageAndOpenAnArticle() throws IOException {
        CompanyZDActivity zd = open(companyTab(), R.id.guizhang, CompanyZDActivity.class);
        XListView list = (XListView) zd.findViewById(R.id.ListView);
        // More than two children means the header and at least two rows exist, so position 2 can
        // be read.
        waitFor(() -> list.getChildCount() > 2);
        // the title's HTML is stripped; publisher and time shown
        assertEquals("员工考勤管理办法", text(list, 2, R.id.textViewContent));
        assertEquals("人力资源部", text(list, 2, R.id.textName));
        assertEquals("2019-03-08 10:30", text(list, 2, R.id.textTime));
        // With 12 entries page 2 holds 2 rows. Child 2 is the same second entry checked above, so
        // its detail page must carry that title.
        String page = pages(zd, "company/articlelist", 12, 2);
        assertTrue(server.calls.contains("company/articleinfo"));
        assertTrue(page.contains("员工考勤管理办法") && page.contains("完成人脸签到"));
    }

    @Test
    public void companyNoticesListPageByPageAndOpenANotice() throws IOException {
        CompanyInformationListDataActivity notices = open(companyTab(), R.id.gsMessage, CompanyInformationListDataActivity.class);
        // 11 entries leave a single row for page 2. Child 1 opens the first notice.
        String page = pages(notices, "company/noticelist", 11, 1);
        assertTrue(server.calls.contains("company/noticeinfo"));
        assertTrue(page.contains("关于春季消防演练的通知") && page.contains("请全体员工参加"));
    }

    @Test
    public void emptyCompanyShowsTheNoDataPanels() {
        // Company 11's profile is removed and both lists are emptied before the tab loads, so each
        // of the three screens gets an empty reply.
        server.data().getAsJsonObject("companies_profile").remove("11");
        server.data().add("articles", new JsonArray());
        server.data().add("company_notices", new JsonArray());
        MainActivity main = companyTab();
        Activity[] screens = {open(main, R.id.introduce, CompanyIntroductionActivity.class),
                open(main, R.id.guizhang, CompanyZDActivity.class),
                open(main, R.id.gsMessage, CompanyInformationListDataActivity.class)};
        for (Activity screen : screens) {
            waitFor(() -> screen.findViewById(R.id.noDataRelative).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void aLoadThatFailsKeepsTheListAndItsPageAndAPullWithoutNetworkFoldsItsHeader() {
        MainActivity main = companyTab();
        Activity[] screens = {open(main, R.id.guizhang, CompanyZDActivity.class),
                open(main, R.id.gsMessage, CompanyInformationListDataActivity.class)};
        // The totals follow the order of screens: 12 rules and 11 notices.
        int[] all = {12, 11};
        for (int i = 0; i < screens.length; i++) {
            XListView list = (XListView) screens[i].findViewById(R.id.ListView);
            TextView hint = (TextView) screens[i].findViewById(R.id.xlistview_footer_hint_textview);
            // It is copied into a local so the lambda below can capture it.
            int rows = all[i];
            waitFor(() -> rows(list) == 10);
            // page 2 comes back unreadable: the list stays, the footer stops, and page 2 is asked for again
            server.wrongTwo = true;
            screens[i].findViewById(R.id.xlistview_footer_content).performClick();
            // The footer returning to "查看更多" means it stopped loading and accepts another tap.
            waitFor(() -> "查看更多".equals(hint.getText().toString()));
            assertEquals(View.VISIBLE, list.getVisibility());
            server.wrongTwo = false;
            screens[i].findViewById(R.id.xlistview_footer_content).performClick();
            // The retry with readable replies brings the whole second page, so page 1 was neither
            // lost nor skipped.
            waitFor(() -> rows(list) == rows);
        }
        XListView rules = (XListView) screens[0].findViewById(R.id.ListView);
        // The active network is removed only after both lists have loaded, so just the pull below
        // runs offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(rules);
        // A header height of 0 shows that the header folded back after the pull with no network.
        assertEquals(0, rules.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
    }
}
