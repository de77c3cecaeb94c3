/*
 * Checks the learning tab of the main screen against the test server. The tab loads the server's
 * education page into its bridge web view, and a tapped course link opens the course detail
 * screen. An empty learning list shows the no-data panel instead of the loading panel.
 */
package com.sollatix.jbxg;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonArray;
import com.sollatix.jbxg.fragment.mainFragment.StudyOnLineNewFragment;
import com.sollatix.jbxg.ui.activity.SignDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LearningTest extends StandIn {

    @Test
    public void learningTabShowsThePageWhoseLinksOpenACourse() throws Exception {
        loggedIn("13800000001");
        MainActivity a = MainTest.main();
        View tab = CommitmentTest.tab(a, R.id.rb_studyOnLine, StudyOnLineNewFragment.class);
        assertEquals("在线学习", ((TextView) tab.findViewById(R.id.textTitle)).getText().toString());
        BridgeWebView web = (BridgeWebView) tab.findViewById(R.id.webView);
        assertTrue(CommitmentTest.page(web).contains("物业服务礼仪"));
        // The page comes from the server base address plus education/page.
        assertEquals(CommitmentTest.base() + "education/page", shadowOf(web).getLastLoadedUrl());
        CommitmentTest.assertLoaded(tab);

        CommitmentTest.tap(web, "消防安全常识");
        SignDetailActivity course = next(a, SignDetailActivity.class);
        assertEquals("消防安全常识", CommitmentTest.title(course));
        assertTrue(CommitmentTest.page((WebView) course.findViewById(R.id.webView)).contains("对准火焰根部喷射"));
    }

    @Test
    public void nothingToLearnShowsTheNoDataPanel() {
        // The learning list is emptied before the screen opens, so the first load already finds
        // nothing.
        server.data().add("learning", new JsonArray());
        loggedIn("13800000001");
        View tab = CommitmentTest.tab(MainTest.main(), R.id.rb_studyOnLine, StudyOnLineNewFragment.class);
        waitFor(() -> tab.findViewById(R.id.noDataRelative).getVisibility() == View.VISIBLE);
        // The loading panel must be hidden once the empty answer arrives.
        assertEquals(View.GONE, tab.findViewById(R.id.relativeLoading).getVisibility());
    }
}
