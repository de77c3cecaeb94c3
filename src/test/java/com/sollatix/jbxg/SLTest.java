/*
 * Checks the five-status screen that the main screen's rb_sL button opens. Tapping each status
 * label must move the ViewPager to its page, slide the imgLine underline by one tab width, colour
 * the label with appThemeColor and show the matching child page. The pages are found by the tags
 * FragmentPagerAdapter gives them, "android:switcher:<pager id>:<position>". The second test
 * detaches and reattaches the screen so its view is rebuilt, then checks that the rebuilt pager
 * still has all five pages.
 */
package com.sollatix.jbxg;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.fragment.mainFragment.SLFragment;
import com.sollatix.jbxg.fragment.sLFragment.AllFragment;
import com.sollatix.jbxg.fragment.sLFragment.HasPassedFragment;
import com.sollatix.jbxg.fragment.sLFragment.NoPassedFragment;
import com.sollatix.jbxg.fragment.sLFragment.WaitCheckFragment;
import com.sollatix.jbxg.fragment.sLFragment.WaitUpFragment;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.ui.activity.CreateTaskActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SLTest extends StandIn {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void statusTabsSwitchPagesAndMoveTheLineAndPlusOpensCreateTask() {
        // Writes the login preferences for this mobile's employee, so the main screen opens as
        // logged in.
        loggedIn("13800000001");
        MainActivity a = MainTest.main();
        a.findViewById(R.id.rb_sL).performClick();
        // Lets the fragment switch that the click queued run before the content container is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // the tab added last
        SLFragment sl = (SLFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_entry_fl_content);
        assertEquals("双录", ((TextView) sl.getView().findViewById(R.id.textTitle)).getText().toString());
        ViewPager vp = (ViewPager) sl.getView().findViewById(R.id.vp);
        RelativeLayout.LayoutParams line = (RelativeLayout.LayoutParams) sl.getView().findViewById(R.id.imgLine).getLayoutParams();
        // Each label takes a fifth of the screen width; at w360dp and xxhdpi (3x) that is 1080 / 5
        // = 216 px.
        int tab = StrUtils.widthPxiels / 5;
        // the line starts centred under 待上报
        assertEquals(1080, StrUtils.widthPxiels);
        // The formula implies a 150 px wide line centred in the first tab, so the margin is (216 -
        // 150) / 2 = 33.
        assertEquals((tab - 150) / 2, line.leftMargin);

        int[] tabs = {R.id.waitCheckText, R.id.hasPassedText, R.id.noPassedText, R.id.allText, R.id.waitToUpText};
        // The pager position of each label in the click order; 待上报 is position 0 but is clicked
        // last, so the loop has to move the line away from its start and then back to it.
        int[] index = {1, 2, 3, 4, 0};
        Class<?>[] pages = {WaitCheckFragment.class, HasPassedFragment.class, NoPassedFragment.class, AllFragment.class,
                WaitUpFragment.class};
        String[] names = {"待审核", "已通过", "未通过", "全部", "待上报"};
        int theme = a.getResources().getColor(R.color.appThemeColor);
        for (int i = 0; i < tabs.length; i++) {
            TextView t = (TextView) sl.getView().findViewById(tabs[i]);
            t.performClick();
            // Gives the page change and the line's move time to finish before the position and the
            // margin are read.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(index[i], vp.getCurrentItem());
            // For example 已通过 at position 2 gives 33 + 216 * 2 = 465.
            assertEquals((tab - 150) / 2 + tab * index[i], line.leftMargin);
            assertEquals(theme, t.getCurrentTextColor());
            // Finding the page under this tag in the child fragment manager shows that the pager's
            // own adapter made it, at the expected position.
            Fragment page = sl.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + index[i]);
            assertNotNull(page);
            assertEquals(pages[i], page.getClass());
            // The adapter marks only the current page as visible to the user.
            assertTrue(page.getUserVisibleHint());
            assertSame(sl, page.getParentFragment());
            // Each page's first child is a TextView that holds the page's name.
            assertEquals(names[i], ((TextView) ((ViewGroup) page.getView()).getChildAt(0)).getText().toString());
        }

        sl.getView().findViewById(R.id.addMessage).performClick();
        // next() waits for the activity the tap started and builds it, failing if it is of another
        // type.
        CreateTaskActivity task = next(a, CreateTaskActivity.class);
        assertEquals("创建任务", ((TextView) task.findViewById(R.id.textTitle)).getText().toString());
        assertNotNull(task.findViewById(R.id.relativeCaramer));
        assertNotNull(task.findViewById(R.id.relativeBDLX));
    }

    @Test
    public void theTabsViewMadeAgainKeepsTheFivePages() {
        loggedIn("13800000001");
        MainActivity a = MainTest.main();
        a.findViewById(R.id.rb_sL).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        SLFragment sl = (SLFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_entry_fl_content);
        // taken off the screen and put back: its view is made again
        a.getSupportFragmentManager().beginTransaction().detach(sl).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(sl).commitNow();
        ViewPager vp = (ViewPager) sl.getView().findViewById(R.id.vp);
        // The adapter of the new view must again hold all five pages.
        assertEquals(5, vp.getAdapter().getCount());
        sl.getView().findViewById(R.id.allText).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(4, vp.getCurrentItem());
        // The page is looked up again under the new pager, so this shows the new adapter made it.
        assertEquals(AllFragment.class,
                sl.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":4").getClass());
    }
}
