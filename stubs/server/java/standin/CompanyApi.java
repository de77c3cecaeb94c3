// Stand-in server, company area (tab 公司信息): the employee's company profile, the company's articles (rules) and
// company notices, from the seed keys "companies_profile" (keyed by company_id), "articles" and "company_notices",
// and the pages their URLs point to.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.StandInServer.article;
import static standin.StandInServer.ok;
import static standin.StandInServer.paged;
import static standin.StandInServer.str;

final class CompanyApi {
    /** rows a page of the article and notice lists */
    static final int PAGE_SIZE = 10;

    private CompanyApi() {
    }

    static void register(StandInServer s) {
        s.api("company/getinfo", r -> {
            String company = str(s.employee(r), "company_id");
            if (!s.data().getAsJsonObject("companies_profile").has(company)) {
                return StandInServer.result(210, "暂无数据");
            }
            return url(r.baseUrl + "company/profile/" + company);
        });
        s.api("company/articlelist", r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject a : ofCompany(s, "articles", str(s.employee(r), "company_id"))) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"id", "title", "published_name", "published_at"}) {
                    row.addProperty(key, str(a, key));
                }
                rows.add(row);
            }
            return paged(rows, r.str("page"), PAGE_SIZE);
        });
        s.api("company/noticelist", r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject n : ofCompany(s, "company_notices", str(s.employee(r), "company_id"))) {
                JsonObject notice = new JsonObject();
                for (String key : new String[]{"title", "published_name", "published_at"}) {
                    notice.addProperty(key, str(n, key));
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", str(n, "id"));
                row.add("notice", notice);
                rows.add(row);
            }
            return paged(rows, r.str("page"), PAGE_SIZE);
        });
        s.api("company/articleinfo", r -> detail(s, r, "articles", "company/article/"));
        s.api("company/noticeinfo", r -> detail(s, r, "company_notices", "company/notice/"));

        s.page("company/profile/", (rest, query, form) -> {
            JsonObject p = s.data().getAsJsonObject("companies_profile").getAsJsonObject(rest);
            return p == null ? null : StandInServer.Response.html(article("<h3>" + str(p, "name") + "</h3><img src=\""
                    + form.baseUrl + str(p, "logo") + "\" width=\"96\" height=\"96\">" + str(p, "intro")));
        });
        s.page("company/article/", (rest, query, form) -> page(find(s, "articles", rest)));
        s.page("company/notice/", (rest, query, form) -> page(find(s, "company_notices", rest)));
    }

    /** The entries of a seed list that belong to that company, in the seed's order (newest first). */
    private static List<JsonObject> ofCompany(StandInServer s, String key, String company) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.data().getAsJsonArray(key)) {
            if (str(e.getAsJsonObject(), "company_id").equals(company)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject find(StandInServer s, String key, String id) {
        for (JsonElement e : s.data().getAsJsonArray(key)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The URL of one article or notice of the employee's company, or 241 when there is none. */
    private static JsonObject detail(StandInServer s, StandInServer.Request r, String key, String pagePrefix) {
        String company = str(s.employee(r), "company_id");
        JsonObject item = find(s, key, r.str("id"));
        if (item == null || !str(item, "company_id").equals(company)) {
            return StandInServer.result(241, "暂无数据");
        }
        return url(r.baseUrl + pagePrefix + r.str("id"));
    }

    private static JsonObject url(String url) {
        JsonObject info = new JsonObject();
        info.addProperty("url", url);
        JsonObject o = ok();
        o.add("info", info);
        return o;
    }

    private static StandInServer.Response page(JsonObject item) {
        return item == null ? null : StandInServer.Response.html(article("<h3>" + str(item, "title") + "</h3><p>"
                + str(item, "published_name") + " " + str(item, "published_at") + "</p>" + str(item, "content")));
    }
}
