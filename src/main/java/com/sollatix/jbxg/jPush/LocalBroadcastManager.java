/*
 * Keeps one process-wide registry that maps each BroadcastReceiver to the IntentFilters it was
 * registered with. The single instance is created lazily under a static lock. The receiver map is
 * guarded by its own monitor, so registering and unregistering may happen on different threads.
 */
package com.sollatix.jbxg.jPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 进程内广播管理(接收推送自定义消息)
 */
public class LocalBroadcastManager {

    private static final Object mLock = new Object();
    private static LocalBroadcastManager mInstance;

    /**
     * A receiver registered twice keeps one entry, and its list holds both filters.
     */
    private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> mReceivers = new HashMap<>();

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new LocalBroadcastManager();
            }
            return mInstance;
        }
    }

    private LocalBroadcastManager() {
    }

    /**
     * 注册接收者
     */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mReceivers) {
            ArrayList<IntentFilter> filters = mReceivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                mReceivers.put(receiver, filters);
            }
            filters.add(filter);
        }
    }

    /**
     * 注销接收者
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            // Drops all of the receiver's filters at once; removing a receiver that was never
            // registered changes nothing.
            mReceivers.remove(receiver);
        }
    }
}
