// Part of the stand-in backend server (stubs/server), area "commitments": Commitment/is_sign says whether the
// employee has signed the commitment (employee field "is_sign": "1" signed, "0" not); commitment/getListUrl hands out
// the employee's commitment page (GET commitment/list?token=..: the letters, each opening its page in the app through
// the bridge handler JSJumpToNewPage, and once signed a link to the certificate, JSJumpToCredentials); a letter's
// page (GET commitment/letter/ID?token=..) carries the signing form, posted to commitment/sign/ID: it records the
// signature, and once every letter is signed the employee's is_sign becomes "1". commitment/getCertUrl and
// Commitment/getShare answer the certificate page (GET commitment/cert/EMPLOYEE_ID) and the share data, 241 before
// the commitment is signed; Commitment/getList (10 a page) and Commitment/getInfo give the letters as a list.
// Seed "commitments": [{id, title, content (HTML), signed_by: {employee_id: time}}];
// "commitment_share": {title, content, image (a file under data/files/, also shown on the certificate)}.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static standin.StandInServer.str;

final class CommitmentApi {
    static final int PAGE_SIZE = 10;

    private CommitmentApi() {
    }

    static void register(StandInServer s) {
        s.api("Commitment/is_sign", r -> {
            JsonObject info = new JsonObject();
            info.addProperty("is_sign", "1".equals(StandInServer.str(s.employee(r), "is_sign")) ? "1" : "0");
            JsonObject o = StandInServer.ok();
            o.add("info", info);
            return o;
        });
        s.api("commitment/getListUrl", r -> {
            s.employee(r);
            if (s.data().getAsJsonArray("commitments").size() == 0) {
                return StandInServer.result(241, "暂无承诺书");
            }
            return url(r.baseUrl + "commitment/list?token=" + r.str("token"));
        });
        s.api("Commitment/getList", r -> {
            String employeeId = str(s.employee(r), "employee_id");
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("commitments")) {
                JsonObject c = e.getAsJsonObject();
                String signed = c.getAsJsonObject("signed_by").has(employeeId) ? "1" : "0";
                JsonObject notice = new JsonObject();
                notice.addProperty("title", str(c, "title"));
                notice.addProperty("is_sign", signed);
                notice.addProperty("content", str(c, "content"));
                JsonObject row = new JsonObject();
                row.addProperty("_index_", rows.size() + 1);
                row.addProperty("id", str(c, "id"));
                row.addProperty("is_sign", signed);
                row.add("notice", notice);
                rows.add(row);
            }
            return StandInServer.paged(rows, r.str("page"), PAGE_SIZE);
        });
        s.api("Commitment/getInfo", r -> {
            s.employee(r);
            if (letter(s, r.str("id")) == null) {
                return StandInServer.result(241, "承诺书不存在");
            }
            return url(r.baseUrl + "commitment/letter/" + r.str("id") + "?token=" + r.str("token"));
        });
        s.api("commitment/getCertUrl", r -> {
            JsonObject e = signed(s.employee(r));
            return url(r.baseUrl + "commitment/cert/" + str(e, "employee_id"));
        });
        s.api("Commitment/getShare", r -> {
            JsonObject e = signed(s.employee(r));
            JsonObject share = s.data().getAsJsonObject("commitment_share");
            JsonObject info = new JsonObject();
            info.addProperty("url", r.baseUrl + "commitment/cert/" + str(e, "employee_id"));
            info.addProperty("title", str(share, "title"));
            info.addProperty("content", str(e, "name") + str(share, "content"));
            info.addProperty("images", r.baseUrl + str(share, "image"));
            JsonObject o = StandInServer.ok();
            o.add("info", info);
            return o;
        });

        s.page("commitment/list", (rest, query, form) -> {
            JsonObject e = employee(s, query.get("token"));
            if (e == null) {
                return null;
            }
            StringBuilder html = new StringBuilder("<h3>诚信承诺</h3>");
            for (JsonElement x : s.data().getAsJsonArray("commitments")) {
                JsonObject c = x.getAsJsonObject();
                html.append("<p>").append(jump("JSJumpToNewPage", form.baseUrl + "commitment/letter/" + str(c, "id")
                        + "?token=" + query.get("token"), str(c, "title")))
                        .append(c.getAsJsonObject("signed_by").has(str(e, "employee_id")) ? " 已签署" : " 未签署")
                        .append("</p>");
            }
            html.append("1".equals(str(e, "is_sign"))
                    ? "<p>" + jump("JSJumpToCredentials", null, "查看诚信承诺证书") + "</p>"
                    : "<p>签署全部承诺书后可查看诚信承诺证书。</p>");
            return StandInServer.Response.html(StandInServer.article(html.toString()));
        });
        s.page("commitment/letter/", (rest, query, form) ->
                letterPage(s, letter(s, rest), employee(s, query.get("token")), query.get("token"), form.baseUrl));
        // the signing form of a letter's page, posted (form fields: token)
        s.page("commitment/sign/", (rest, query, form) -> {
            JsonObject c = letter(s, rest);
            JsonObject e = employee(s, form.fields.get("token"));
            if (c == null || e == null) {
                return null;
            }
            String id = str(e, "employee_id");
            if (!c.getAsJsonObject("signed_by").has(id)) {
                c.getAsJsonObject("signed_by").addProperty(id,
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.now() * 1000)));
            }
            boolean all = true;
            for (JsonElement x : s.data().getAsJsonArray("commitments")) {
                all &= x.getAsJsonObject().getAsJsonObject("signed_by").has(id);
            }
            if (all) {
                e.addProperty("is_sign", "1");
            }
            return letterPage(s, c, e, form.fields.get("token"), form.baseUrl);
        });
        s.page("commitment/cert/", (rest, query, form) -> {
            JsonObject e = s.employeeBy("employee_id", rest);
            if (e == null || !"1".equals(str(e, "is_sign"))) {
                return null;
            }
            StringBuilder html = new StringBuilder("<h3>诚信承诺证书</h3><p>").append(str(e, "name")).append("（")
                    .append(str(e, "company_name")).append("）已签署：</p>");
            for (JsonElement x : s.data().getAsJsonArray("commitments")) {
                JsonObject c = x.getAsJsonObject();
                html.append("<p>").append(str(c, "title")).append(" ")
                        .append(str(c.getAsJsonObject("signed_by"), str(e, "employee_id"))).append("</p>");
            }
            html.append("<p><img src=\"").append(form.baseUrl)
                    .append(str(s.data().getAsJsonObject("commitment_share"), "image"))
                    .append("\" width=\"160\" alt=\"诚信承诺\"></p>");
            return StandInServer.Response.html(StandInServer.article(html.toString()));
        });
    }

    /** A reply whose info carries the page's url. */
    static JsonObject url(String url) {
        JsonObject info = new JsonObject();
        info.addProperty("url", url);
        JsonObject o = StandInServer.ok();
        o.add("info", info);
        return o;
    }

    /** A link that calls the app's bridge handler: with {url, name} (a page to open), or with no data. */
    static String jump(String handler, String url, String name) {
        String data = url == null ? "''" : "JSON.stringify({url: '" + url + "', name: '" + name + "'})";
        return "<a href=\"#\" onclick=\"WebViewJavascriptBridge.callHandler('" + handler + "', " + data
                + ");return false;\">" + name + "</a>";
    }

    private static JsonObject signed(JsonObject employee) {
        if (!"1".equals(str(employee, "is_sign"))) {
            throw new StandInServer.Reply(241, "尚未承诺");
        }
        return employee;
    }

    /** The logged-in employee of a token, or null. */
    private static JsonObject employee(StandInServer s, String token) {
        JsonObject json = new JsonObject();
        json.addProperty("token", token == null ? "" : token);
        try {
            return s.employee(new StandInServer.Request(json, null, null, ""));
        } catch (StandInServer.Reply e) {
            return null;
        }
    }

    private static JsonObject letter(StandInServer s, String id) {
        for (JsonElement e : s.data().getAsJsonArray("commitments")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A letter's page: its text, and the signing form until the employee has signed it. */
    private static StandInServer.Response letterPage(StandInServer s, JsonObject c, JsonObject e, String token,
                                                     String baseUrl) {
        if (c == null || e == null) {
            return null;
        }
        String signedAt = str(c.getAsJsonObject("signed_by"), str(e, "employee_id"));
        String html = "<h3>" + str(c, "title") + "</h3>" + str(c, "content") + (signedAt.isEmpty()
                ? "<form method=\"post\" action=\"" + baseUrl + "commitment/sign/" + str(c, "id") + "\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + token + "\">"
                + "<p>承诺人：" + str(e, "name") + "</p><button type=\"submit\">我已阅读，签署承诺</button></form>"
                : "<p>承诺人：" + str(e, "name") + "，已于 " + signedAt + " 签署。</p>");
        return StandInServer.Response.html(StandInServer.article(html));
    }
}
