// Stand-in for the Testin crash SDK (not served by any registry): init passes through; no reports are sent.
package com.testin.agent;

import android.app.Activity;

public class Bugout {
    public static void init(Activity activity, String appKey, String channel) {
    }
}
