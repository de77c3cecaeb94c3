// Part of the stand-in backend server (stubs/server), area "learning": Education/getUrl hands out the learning page
// (GET education/page: the courses, each opening its page in the app through the bridge handler JSJumpToNewPage),
// 241 when there is nothing to learn; a course's page is GET education/course/ID.
// Seed "learning": [{id, title, content (HTML)}].
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.StandInServer.str;

final class LearningApi {
    private LearningApi() {
    }

    static void register(StandInServer s) {
        s.api("Education/getUrl", r -> {
            s.employee(r);
            if (s.data().getAsJsonArray("learning").size() == 0) {
                return StandInServer.result(241, "暂无学习内容");
            }
            return CommitmentApi.url(r.baseUrl + "education/page");
        });
        s.page("education/page", (rest, query, form) -> {
            StringBuilder html = new StringBuilder("<h3>在线学习</h3>");
            for (JsonElement e : s.data().getAsJsonArray("learning")) {
                JsonObject c = e.getAsJsonObject();
                html.append("<p>").append(CommitmentApi.jump("JSJumpToNewPage",
                        form.baseUrl + "education/course/" + str(c, "id"), str(c, "title"))).append("</p>");
            }
            return StandInServer.Response.html(StandInServer.article(html.toString()));
        });
        s.page("education/course/", (rest, query, form) -> {
            for (JsonElement e : s.data().getAsJsonArray("learning")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "id").equals(rest)) {
                    return StandInServer.Response.html(StandInServer.article("<h3>" + str(c, "title") + "</h3>"
                            + str(c, "content")));
                }
            }
            return null;
        });
    }
}
