// Stand-in for an internal class of the Testin crash SDK (not served by any registry): the queue of
// reports to send again later.
package com.testin.agent.d.b;

import java.util.ArrayList;
import java.util.List;

public class a {
    private static final a INSTANCE = new a();
    private final List<String> pending = new ArrayList<String>();

    public static a a() {
        return INSTANCE;
    }

    public synchronized void a(String data) {
        pending.add(data);
    }
}
