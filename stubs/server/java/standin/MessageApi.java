// Part of the stand-in backend server (stubs/server), area "messages": the employee's own messages with the replies to
// them (message/getlist, 10 a page, newest first) and a new message (message/makemessage, unanswered, put first).
// Seed "messages": [{employee_id, created_at, content, reply, reply_at}], newest first; reply and reply_at are ""
// while a message has no reply.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static standin.StandInServer.str;

final class MessageApi {
    static final int PAGE_SIZE = 10;

    private MessageApi() {
    }

    static void register(StandInServer s) {
        s.api("message/getlist", r -> {
            String employeeId = str(s.employee(r), "employee_id");
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "employee_id").equals(employeeId)) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"created_at", "content", "reply", "reply_at"}) {
                        row.addProperty(key, str(m, key));
                    }
                    rows.add(row);
                }
            }
            return StandInServer.paged(rows, r.str("page"), PAGE_SIZE);
        });
        s.api("message/makemessage", r -> {
            JsonObject m = new JsonObject();
            m.addProperty("employee_id", str(s.employee(r), "employee_id"));
            m.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s.now() * 1000)));
            m.addProperty("content", r.str("message"));
            m.addProperty("reply", "");
            m.addProperty("reply_at", "");
            JsonArray all = new JsonArray();
            all.add(m);
            all.addAll(s.data().getAsJsonArray("messages"));
            s.data().add("messages", all);
            return StandInServer.ok();
        });
    }
}
