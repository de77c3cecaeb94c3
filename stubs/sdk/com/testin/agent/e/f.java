// Stand-in for an internal class of the Testin crash SDK (not served by any registry): its logger.
package com.testin.agent.e;

import android.util.Log;

public class f {
    public static void b(String message) {
        Log.d("Bugout", message);
    }
}
