// Stand-in for an internal class of the Testin crash SDK (not served by any registry): the result of a
// post made by com.testin.agent.d.a.d (path, data, answer, error, success).
package com.testin.agent.d.a;

public class e {
    private final String path;
    private final String data;
    private String response;
    private Throwable error;
    private boolean success;

    public e(String path, String data) {
        this.path = path;
        this.data = data;
    }

    public void a(Throwable error) {
        this.error = error;
    }

    public void a(String response) {
        this.response = response;
    }

    public void a(boolean success) {
        this.success = success;
    }

    public boolean a() {
        return success;
    }

    @Override
    public String toString() {
        return "post " + path + " (" + (data == null ? 0 : data.length()) + " chars): "
                + (success ? "ok " : "failed ") + (error != null ? error : response);
    }
}
