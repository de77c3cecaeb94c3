// Part of the stand-in backend server (stubs/server), area "notices": the platform notices list (notice/getlist,
// 10 a page, newest first as in the seed), a notice's page (notice/getinfo answers its URL and marks the notice read
// for the employee), the notice pages and their attachments (GET notice/page/ID, notice/attach/ID).
// Seed "notices": [{id, title, published_name, published_at, content (HTML), attach_name, attach_content (HTML),
// read_by: {employee_id: read time}}]; attach_* only where the notice has an attachment.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static standin.StandInServer.str;

final class NoticeApi {
    static final int PAGE_SIZE = 10;

    private NoticeApi() {
    }

    static void register(StandInServer s) {
        s.api("notice/getlist", r -> {
            String employeeId = str(s.employee(r), "employee_id");
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("notices")) {
                JsonObject n = e.getAsJsonObject();
                JsonObject notice = new JsonObject();
                for (String key : new String[]{"title", "published_name", "published_at", "content"}) {
                    notice.addProperty(key, str(n, key));
                }
                JsonObject row = new JsonObject();
                row.addProperty("_index_", rows.size() + 1);
                row.addProperty("id", str(n, "id"));
                row.add("read_at", n.getAsJsonObject("read_by").get(employeeId));
                row.add("notice", notice);
                rows.add(row);
            }
            return StandInServer.paged(rows, r.str("page"), PAGE_SIZE);
        });
        s.api("notice/getinfo", r -> {
            String employeeId = str(s.employee(r), "employee_id");
            JsonObject n = notice(s, r.str("id"));
            if (n == null) {
                return StandInServer.result(241, "公告不存在");
            }
            if (!n.getAsJsonObject("read_by").has(employeeId)) {
                n.getAsJsonObject("read_by").addProperty(employeeId,
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.now() * 1000)));
            }
            JsonObject info = new JsonObject();
            info.addProperty("url", r.baseUrl + "notice/page/" + str(n, "id"));
            JsonObject o = StandInServer.ok();
            o.add("info", info);
            return o;
        });
        s.page("notice/page/", (rest, query, form) -> {
            JsonObject n = notice(s, rest);
            if (n == null) {
                return null;
            }
            String html = "<h3>" + str(n, "title") + "</h3><p>" + str(n, "published_name") + " "
                    + str(n, "published_at") + "</p>" + str(n, "content");
            if (n.has("attach_name")) {
                // the page hands the attachment to the app, which shows it (FileShowActivity)
                html += "<p>附件：<a href=\"#\" onclick=\"WebViewJavascriptBridge.callHandler('JSGetAttachUrl', "
                        + "JSON.stringify({url: '" + form.baseUrl + "notice/attach/" + str(n, "id") + "', name: '"
                        + str(n, "attach_name") + "'}));return false;\">" + str(n, "attach_name") + "</a></p>";
            }
            return StandInServer.Response.html(StandInServer.article(html));
        });
        s.page("notice/attach/", (rest, query, form) -> {
            JsonObject n = notice(s, rest);
            return n == null || !n.has("attach_name") ? null
                    : StandInServer.Response.html(StandInServer.article(str(n, "attach_content")));
        });
    }

    private static JsonObject notice(StandInServer s, String id) {
        for (JsonElement e : s.data().getAsJsonArray("notices")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
