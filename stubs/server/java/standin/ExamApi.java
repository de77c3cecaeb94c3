// Part of the stand-in backend server (stubs/server), area "exams": exam/exam_remind lists the employee's exams that
// have not ended yet.
// Seed "exams": [{id, name, type ("0", "1", other: the reminder's badge), word (the badge's character),
// exam_date_start, exam_date_end ("yyyy-MM-dd"), employees: [employee_id, ...]}].
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.StandInServer.str;

final class ExamApi {
    private ExamApi() {
    }

    static void register(StandInServer s) {
        s.api("exam/exam_remind", r -> {
            String today = SignInApi.day(s.now()).toString();
            JsonArray data = new JsonArray();
            for (JsonElement e : s.data().getAsJsonArray("exams")) {
                JsonObject exam = e.getAsJsonObject();
                if (exam.getAsJsonArray("employees").contains(r.json.get("employee_id"))
                        && str(exam, "exam_date_end").compareTo(today) >= 0) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"name", "word", "type"}) {
                        row.addProperty(key, str(exam, key));
                    }
                    row.addProperty("exam_date", str(exam, "exam_date_start") + " 至 " + str(exam, "exam_date_end"));
                    data.add(row);
                }
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("msg", "");
            o.add("data", data);
            return o;
        });
    }
}
