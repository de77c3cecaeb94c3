/*
 * Tests the commitment screens: the main screen's commitment tab, the drawer's records and
 * certificate entries, and the signing list and contract detail screens. Robolectric's web view
 * only records the URL it is given. So page fetches that URL over HTTP as the web view would, and
 * tap finds a link in the fetched HTML with LINK and calls the bridge handler the page's script
 * would call. Several tests hold the server's monitor so a screen can be left before its answer
 * arrives. Employee 13800000001 has one letter signed and one not, while 13800000002 has signed
 * and has a certificate.
 */
package com.sollatix.jbxg;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollatix.jbxg.fragment.mainFragment.SignListNewFragment;
import com.sollatix.jbxg.ui.activity.CredentialsActivity;
import com.sollatix.jbxg.ui.activity.DetailsOfTheContractActivity;
import com.sollatix.jbxg.ui.activity.GoodFaithSigningActivity;
import com.sollatix.jbxg.ui.activity.LoginActivity;
import com.sollatix.jbxg.ui.activity.SignDetailActivity;
import com.sollatix.jbxg.ui.activity.SignListActivity;
import com.sollatix.jbxg.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class CommitmentTest extends StandIn {
    /**
     * Matches one link of the page. Group 1 is the handler name, groups 2 and 3 are the url and
     * name of an object argument, group 4 is a plain string argument, and group 5 is the link
     * text. In callHandler('h', 'x');return false;">Go</a>, group 1 is h, group 4 is x, group 5 is
     * Go, and groups 2 and 3 are null.
     */
    private static final Pattern LINK = Pattern.compile("callHandler\\('(\\w+)', (?:JSON\\.stringify\\(\\{url: "
            + "'([^']*)', name: '([^']*)'\\}\\)|'([^']*)')\\);return false;\">([^<]*)</a>");

    /** The stand-in server's base URL, as the app has it. */
    static String base() {
        return System.getProperty("jbxg.server");
    }

    /** The view of the fragment a tab of the main screen shows. */
    static View tab(MainActivity a, int tab, Class<? extends Fragment> type) {
        // Idling the main looper lets the tab's fragment transaction run before the fragments are
        // searched. The first fragment of the given type wins.
        a.findViewById(tab).performClick();
        shadowOf(getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type);
    }

    /** The page a web view was given, once it is given, fetched as the web view fetches it. */
    static String page(WebView web) throws IOException {
        // The wait ends on the first URL loaded, and the page is then fetched fresh. Calling this
        // again after a change on the server returns the new content.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return request(shadowOf(web).getLastLoadedUrl(), null);
    }

    /** A tap on the page's link with that text: the page's script calls the app's handler through the bridge. */
    static void tap(BridgeWebView web, String text) throws Exception {
        // Only the first link whose text matches is tapped. An object argument is rebuilt as JSON
        // from the url and name groups, the way JSON.stringify would send it, and a plain argument
        // is passed as is. Idling the looper then runs what the handler queued, such as starting a
        // screen.
        Matcher m = LINK.matcher(page(web));
        while (m.find()) {
            if (m.group(5).equals(text)) {
                ((BridgeWebView.Bridge) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge")).callHandler(
                        m.group(1), m.group(2) == null ? m.group(4)
                                : new JSONObject().put("url", m.group(2)).put("name", m.group(3)).toString());
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail("no link " + text);
    }

    /** GET, or POST of the form's fields when given (the page's form as the web view posts it). */
    static String request(String url, String form) throws IOException {
        // Setting doOutput turns the request into a POST, and the form must already be
        // URL-encoded. A non-2xx answer makes getInputStream throw an IOException, so a failing
        // page fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.textTitle)).getText().toString();
    }

    static void assertLoaded(View screen) {
        // Each state panel must be GONE; INVISIBLE would not pass.
        for (int id : new int[]{R.id.relativeLoading, R.id.noDataRelative, R.id.noNetRelative, R.id.loadFailRelative}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
    }

    private static MainActivity openDrawer(MainActivity a) {
        // Taps imageViewZK and lets MainTest.settle finish the drawer's work before the caller
        // reads it.
        a.findViewById(R.id.imageViewZK).performClick();
        MainTest.settle(a);
        return a;
    }

    @Test
    public void commitmentTabShowsThePageWhoseLinksOpenALetterAndTheCertificate() throws Exception {
        loggedIn("13800000002");
        MainActivity a = MainTest.main();
        // 13800000002 has signed, so the page shows the letter as signed and the tab's URL carries
        // the login token.
        View tab = tab(a, R.id.rb_leaveMessage, SignListNewFragment.class);
        assertEquals("诚信建设", ((TextView) tab.findViewById(R.id.textTitle)).getText().toString());
        BridgeWebView web = (BridgeWebView) tab.findViewById(R.id.webView);
        assertTrue(page(web).contains("员工诚信承诺书</a> 已签署"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(base() + "commitment/list?token="));
        assertLoaded(tab);

        tap(web, "员工诚信承诺书");
        // The letter link opens SignDetailActivity titled with the link's name. Its page carries
        // the signer and the signing time.
        SignDetailActivity letter = next(a, SignDetailActivity.class);
        assertEquals("员工诚信承诺书", title(letter));
        String html = page((WebView) letter.findViewById(R.id.webView));
        assertTrue(html.contains("本人承诺：遵守国家法律法规"));
        assertTrue(html.contains("李四，已于 2024-03-01 09:00:00 签署"));

        // The certificate link on the same page opens CredentialsActivity.
        tap(web, "查看诚信承诺证书");
        next(a, CredentialsActivity.class);
    }

    @Test
    public void theCommitmentTabLeftBeforeItsPageArrives() {
        loggedIn("13800000001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for exam_remind lets the main screen's own startup requests go out before the
        // server is held.
        waitFor(() -> server.calls.contains("exam/exam_remind"));
        // opened and left while the server holds its answers (the tab asks when made and again when resumed)
        View tab;
        synchronized (server) {
            tab = tab(main.get(), R.id.rb_leaveMessage, SignListNewFragment.class);
            main.pause().stop().destroy();
        }
        // Two getListUrl calls mean both requests were answered. The tab's view, kept after the
        // screen is gone, must end on the load-failure panel.
        waitFor(() -> Collections.frequency(server.calls, "commitment/getListUrl") == 2
                && tab.findViewById(R.id.loadFailRelative).getVisibility() == View.VISIBLE);
        // A further half second lets any answer still under way reach the destroyed screen before
        // the test ends.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void recordsFromTheDrawerShowTheSamePageAndItsLetters() throws Exception {
        loggedIn("13800000001");
        MainActivity a = openDrawer(MainTest.main());
        // opened and left before the page arrives (the server's answer waits while the test holds the server)
        a.findViewById(R.id.sign).performClick();
        ActivityController<SignListActivity> left;
        synchronized (server) {
            // The records screen is built from the intent the drawer started, then destroyed while
            // its request waits on the held server.
            left = Robolectric.buildActivity(SignListActivity.class, shadowOf(a).getNextStartedActivity()).setup();
            left.pause().stop().destroy();
        }
        waitFor(() -> left.get().findViewById(R.id.loadFailRelative).getVisibility() == View.VISIBLE);

        // A second visit, with the server free, must load normally and show one letter unsigned
        // and one signed.
        a.findViewById(R.id.sign).performClick();
        SignListActivity records = next(a, SignListActivity.class);
        assertEquals("诚信签约", title(records));
        BridgeWebView web = (BridgeWebView) records.findViewById(R.id.webView);
        String html = page(web);
        assertTrue(html.contains("员工诚信承诺书</a> 未签署"));
        assertTrue(html.contains("廉洁从业承诺书</a> 已签署"));
        assertLoaded(records.getWindow().getDecorView());

        tap(web, "廉洁从业承诺书");
        SignDetailActivity letter = next(records, SignDetailActivity.class);
        assertEquals("廉洁从业承诺书", title(letter));
        assertTrue(page((WebView) letter.findViewById(R.id.webView)).contains("张三，已于 2024-03-05 10:00:00 签署"));
    }

    @Test
    public void certificateFromTheDrawerShowsThePageAndShares() throws Exception {
        loggedIn("13800000002");
        MainActivity a = openDrawer(MainTest.main());
        // The drawer's certificate state is filled from the server, so it is awaited before the
        // entry is tapped.
        waitFor(() -> "已承诺".equals(((TextView) a.findViewById(R.id.credentials_state)).getText().toString()));
        a.findViewById(R.id.credentials).performClick();
        CredentialsActivity cert = next(a, CredentialsActivity.class);
        assertEquals("诚信承诺", title(cert));
        String html = page((WebView) cert.findViewById(R.id.webView));
        // The certificate page is loaded straight from commitment/cert/1002, with no token in the
        // URL.
        assertEquals(base() + "commitment/cert/1002", shadowOf((WebView) cert.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(html.contains("李四（示例物业服务有限公司）已签署"));
        Matcher img = Pattern.compile("<img src=\"([^\"]*)\"").matcher(html);
        assertTrue(img.find());
        // Bytes 1 to 3 of a PNG file read PNG, so this shows the image URL serves a PNG.
        assertEquals("PNG", request(img.group(1), null).substring(1, 4));

        // 分享 once the share data is there: the system's share chooser with the title, text, link and image
        View share = cert.findViewById(R.id.shareBtn);
        assertEquals(View.VISIBLE, share.getVisibility());
        // A one-element array carries the intent out of the lambda. The share data arrives after
        // the page, so the loop taps share until the inner SEND intent has a subject. Each tap's
        // chooser is taken off the queue.
        Intent[] send = new Intent[1];
        waitFor(() -> {
            share.performClick();
            Intent chooser = shadowOf(cert).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            send[0] = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            return send[0].getStringExtra(Intent.EXTRA_SUBJECT) != null;
        });
        assertLoaded(cert.getWindow().getDecorView());
        assertEquals(Intent.ACTION_SEND, send[0].getAction());
        assertEquals("诚信承诺证书", send[0].getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("李四已签署诚信承诺，承诺诚实守信、爱岗敬业。\n" + base() + "commitment/cert/1002",
                send[0].getStringExtra(Intent.EXTRA_TEXT));
        // The image is passed as its URL in the imageUrl extra, the same src the page shows.
        assertEquals(img.group(1), send[0].getStringExtra("imageUrl"));
    }

    @Test
    public void signingTheLastLetterMakesTheCommitmentSigned() throws Exception {
        loggedIn("13800000001");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = openDrawer(main.get());
        // The employee has not signed, so the certificate entry only shows a toast and opens no
        // screen.
        waitFor(() -> "未承诺".equals(((TextView) a.findViewById(R.id.credentials_state)).getText().toString()));
        a.findViewById(R.id.credentials).performClick();
        assertEquals("尚未承诺", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        MainTest.settle(a);

        View tab = tab(a, R.id.rb_leaveMessage, SignListNewFragment.class);
        BridgeWebView web = (BridgeWebView) tab.findViewById(R.id.webView);
        assertTrue(page(web).contains("签署全部承诺书后可查看诚信承诺证书"));
        tap(web, "员工诚信承诺书");
        // The main screen is paused and stopped as it would be behind the letter screen, so its
        // restart below triggers the reload.
        main.pause().stop();
        SignDetailActivity letter = next(a, SignDetailActivity.class);
        // The letter page's form has one hidden field. Posting it URL-encoded, as the web view
        // would, signs the letter, and the answer shows the signer and no form.
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"><input type=\"hidden\" "
                + "name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(page((WebView) letter.findViewById(R.id.webView)));
        assertTrue(form.find());
        String signed = request(form.group(1), form.group(2) + "=" + URLEncoder.encode(form.group(3), "UTF-8"));
        assertTrue(signed.contains("张三，已于 "));
        assertFalse(signed.contains("<form"));

        // back on the main screen: the page and the drawer say signed, and both open the certificate
        letter.finish();
        // The load count is taken before restarting, so the wait can prove the tab asked again on
        // resume.
        int loads = Collections.frequency(server.calls, "commitment/getListUrl");
        main.restart().resume();
        waitFor(() -> Collections.frequency(server.calls, "commitment/getListUrl") > loads);
        waitFor(() -> "已承诺".equals(((TextView) a.findViewById(R.id.credentials_state)).getText().toString()));
        assertEquals("已签约", ((TextView) a.findViewById(R.id.signing_state)).getText().toString());
        // The same web view is tapped again. page refetches its URL, which now carries the
        // certificate link.
        tap(web, "查看诚信承诺证书");
        next(a, CredentialsActivity.class);
        openDrawer(a).findViewById(R.id.credentials).performClick();
        next(a, CredentialsActivity.class);
    }

    @Test
    public void noLettersOrNoCertificateShowTheNoDataPanel() {
        // The empty commitments array is set before login, so every screen below finds no letters.
        server.data().add("commitments", new JsonArray());
        loggedIn("13800000001");
        MainActivity a = MainTest.main();
        View tab = tab(a, R.id.rb_leaveMessage, SignListNewFragment.class);
        waitFor(() -> tab.findViewById(R.id.noDataRelative).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.relativeLoading).getVisibility());
        SignListActivity records = Robolectric.buildActivity(SignListActivity.class).setup().get();
        waitFor(() -> records.findViewById(R.id.noDataRelative).getVisibility() == View.VISIBLE);
        // not signed: no certificate yet
        CredentialsActivity cert = Robolectric.buildActivity(CredentialsActivity.class).setup().get();
        waitFor(() -> cert.findViewById(R.id.noDataRelative).getVisibility() == View.VISIBLE);
        // With nothing signed there is no certificate, and the certificate web view is never given
        // a URL.
        assertNull(shadowOf((WebView) cert.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void anExpiredLoginOpensTheLoginScreen() {
        JsonObject e = loggedIn("13800000002");
        MainActivity a = MainTest.main();
        // A new token is issued after the main screen is up, so the tab's first request uses the
        // old one.
        server.newToken(e);
        tab(a, R.id.rb_leaveMessage, SignListNewFragment.class);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Each of these screens, started on its own, must also open the login screen on the old
        // token.
        for (Class<? extends Activity> screen : new Class[]{SignListActivity.class,
                CredentialsActivity.class, GoodFaithSigningActivity.class}) {
            Activity s = Robolectric.buildActivity(screen).setup().get();
            waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void goodFaithSigningListsTheLettersAndATapOpensTheDetail() {
        loggedIn("13800000001");
        GoodFaithSigningActivity list = Robolectric.buildActivity(GoodFaithSigningActivity.class).setup().get();
        assertEquals("诚信签约", title(list));
        XListView rows = (XListView) list.findViewById(R.id.activity_good_faith_signing_list);
        // NoticeTest.rows and NoticeTest.row read the list's rows. The first row must be unsigned
        // and the second signed.
        waitFor(() -> NoticeTest.rows(rows) == 2);
        View first = NoticeTest.row(rows, 0);
        assertEquals("员工诚信承诺书", ((TextView) first.findViewById(R.id.noticeTitle)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.textContent)).getText().toString().startsWith("本人承诺：遵守"));
        assertEquals("未签约", ((TextView) first.findViewById(R.id.is_sign)).getText().toString());
        assertEquals("已签约", ((TextView) NoticeTest.row(rows, 1).findViewById(R.id.is_sign)).getText().toString());

        // Tapping the second row's relativeMain opens DetailsOfTheContractActivity with that
        // letter's id, 2, as a string extra.
        NoticeTest.row(rows, 1).findViewById(R.id.relativeMain).performClick();
        DetailsOfTheContractActivity detail = next(list, DetailsOfTheContractActivity.class);
        assertEquals("2", detail.getIntent().getStringExtra("id"));
    }

    @Test
    public void contractDetailShowsTheLetterOrNoData() throws Exception {
        loggedIn("13800000001");
        // id 1 with type 0 shows the first letter with its signing button text.
        DetailsOfTheContractActivity detail = Robolectric.buildActivity(DetailsOfTheContractActivity.class,
                new Intent().putExtra("id", "1").putExtra("type", "0")).setup().get();
        assertEquals("详情", title(detail));
        String html = page((WebView) detail.findViewById(R.id.webView));
        assertTrue(html.contains("<h3>员工诚信承诺书</h3>"));
        assertTrue(html.contains("我已阅读，签署承诺"));
        assertLoaded(detail.getWindow().getDecorView());

        // With id 9 and no type extra, the screen ends on the no-data panel.
        DetailsOfTheContractActivity none = Robolectric.buildActivity(DetailsOfTheContractActivity.class,
                new Intent().putExtra("id", "9")).setup().get();
        waitFor(() -> none.findViewById(R.id.noDataRelative).getVisibility() == View.VISIBLE);
    }
}
