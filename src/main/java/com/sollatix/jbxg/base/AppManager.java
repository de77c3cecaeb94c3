/*
 * Keeps static lists of live activities so that all of them can be finished at once. BaseActivity
 * registers itself in onCreate and unregisters in onDestroy, and finishAllActivity closes whatever
 * is still registered. FragmentActivity objects are kept in a separate list through instance
 * methods.
 */
package com.sollatix.jbxg.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * activity管理: 记录打开的界面, 退出应用时统一关闭
 */
public class AppManager {

    /**
     * Static, so every caller in the process shares it; it holds activities in the order they were
     * added, duplicates included.
     */
    private static List<Activity> activityStack = new ArrayList<>();
    private static List<FragmentActivity> fragmentActivitys = new ArrayList<>();

    /**
     * 添加Activity
     */
    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 移除Activity
     */
    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivity() {
        // Walks a copy, so removeActivity calls made while activities finish cannot change the
        // list being looped over; activities already finishing are skipped.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 添加FragmentActivity
     */
    public void addFragmentActivittys(FragmentActivity activity) {
        fragmentActivitys.add(activity);
    }

    /**
     * 结束所有FragmentActivity
     */
    public void exitFragmetactivitys() {
        for (FragmentActivity activity : fragmentActivitys) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        fragmentActivitys.clear();
    }
}
