// Part of the stand-in backend server (stubs/server), area "exams": the exam list and its history, the pre-exam
// training, the online exam and the mock exam with their stored attempts, the practice banks, the exam reminder.
// The exam calls carry no token: the employee is the one of `employee_id`.
// Seed: "exams" [{id, type ("0" regular, "1" new staff, "2" annual: one record a year), name, word (the reminder's
// badge), year, exam_date_start, exam_date_end ("yyyy.MM.dd"), remind, introduce, before_exam_remind, count_down
// (seconds), minute, pass_score, makeup_exam (attempts an employee has), employees [employee_id], question [{title,
// type, options, answer (indices from 0), question_score}]}]; "exam_attempts" (stored attempts); "exam_sessions"
// (employee_id/exam_id -> Unix second the paper was given); "exam_training" {title, read, remind, finishes,
// introduce, questions, trained [employee_id]}; "question_banks" {single, multiple, judge}; "mock_exam"
// {before_exam_remind, count_down, minute, pass_score, question_score {question type -> score}}; "mock_attempts".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static standin.StandInServer.str;

final class ExamApi {
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final String[] STATE_NAMES = {"待测评", "未通过", "已通过", "补考未通过", "补考通过"};

    private ExamApi() {
    }

    static void register(StandInServer s) {
        s.api("exam/exam_list", r -> {
            JsonObject e = employee(s, r);
            JsonObject training = s.data().getAsJsonObject("exam_training");
            JsonObject head = new JsonObject();
            head.addProperty("title", str(training, "title"));
            head.addProperty("name", str(e, "name"));
            head.addProperty("read", str(training, "read"));
            head.addProperty("idcard", str(e, "idcard"));
            head.addProperty("is_before_exam", trained(s, e) ? "1" : "0");
            // annual exams: one record a year; the list shows the year asked for, else the latest
            List<String> years = new ArrayList<>();
            for (JsonObject x : exams(s, e)) {
                if (str(x, "type").equals("2")) {
                    years.add(str(x, "year"));
                }
            }
            years.sort((a, b) -> b.compareTo(a));
            String year = years.contains(r.str("date_year")) || years.isEmpty() ? r.str("date_year") : years.get(0);
            JsonArray rows = new JsonArray();
            for (JsonObject x : exams(s, e)) {
                if (str(x, "type").equals("2") && !str(x, "year").equals(year)) {
                    continue;
                }
                List<JsonObject> done = attempts(s, e, str(x, "id"));
                JsonObject last = done.isEmpty() ? null : done.get(done.size() - 1);
                JsonObject row = pick(x, "id", "type", "name", "exam_date_start", "exam_date_end", "remind", "introduce");
                row.addProperty("state", last == null ? "0" : str(last, "state"));
                row.addProperty("type_name", last == null ? STATE_NAMES[0] : str(last, "state_name"));
                row.addProperty("score", last == null ? "" : str(last, "score"));
                row.addProperty("makeup_exam", String.valueOf(x.get("makeup_exam").getAsInt() - done.size()));
                row.addProperty("selected", str(x, "year"));
                if (str(x, "type").equals("2")) {
                    JsonArray select = new JsonArray();
                    years.forEach(select::add);
                    row.add("select_data", select);
                }
                rows.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("before_exam", head);
            data.add("exam", rows);
            return ok(data);
        });
        s.api("exam/exam_history", r -> {
            JsonObject e = employee(s, r);
            JsonObject exam = exam(s, r.str("exam_id"));
            List<JsonObject> done = attempts(s, e, str(exam, "id"));
            JsonArray history = new JsonArray();
            for (int i = done.size() - 1; i >= 0; i--) {
                JsonObject row = pick(done.get(i), "state", "state_name", "success_num", "error_num", "score",
                        "time_use", "exam_begins_date", "exam_finishes_date");
                row.addProperty("_index_", history.size());
                history.add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("name", str(exam, "name"));
            data.add("history", history);
            return ok(data);
        });
        s.api("exam/before_exam", r -> {
            JsonObject e = employee(s, r);
            JsonObject training = s.data().getAsJsonObject("exam_training");
            JsonObject data = pick(training, "title", "introduce", "remind", "finishes", "questions");
            data.addProperty("name", str(e, "name"));
            data.addProperty("idcard", str(e, "idcard"));
            data.addProperty("num", training.getAsJsonArray("questions").size());
            return ok(data);
        });
        s.api("exam/is_before_exam", r -> {
            JsonObject e = employee(s, r);
            if (!trained(s, e)) {
                s.data().getAsJsonObject("exam_training").getAsJsonArray("trained").add(str(e, "employee_id"));
            }
            return StandInServer.ok();
        });
        s.api("exam/before_exam_remind", r -> {
            employee(s, r);
            JsonObject from = r.str("exam_id").isEmpty() ? s.data().getAsJsonObject("mock_exam") : exam(s, r.str("exam_id"));
            return ok(pick(from, "before_exam_remind", "count_down"));
        });
        s.api("exam/exam", r -> {
            JsonObject e = employee(s, r);
            JsonObject exam = exam(s, r.str("exam_id"));
            s.data().getAsJsonObject("exam_sessions").addProperty(str(e, "employee_id") + "/" + str(exam, "id"), s.now());
            return ok(paper(s, str(exam, "minute"), exam.getAsJsonArray("question").deepCopy()));
        });
        s.api("exam/get_time_stamp", r -> {
            employee(s, r);
            JsonObject data = new JsonObject();
            data.addProperty("time", s.now());
            return ok(data);
        });
        s.api("exam/save_question", r -> {
            JsonObject e = employee(s, r);
            JsonObject exam = exam(s, r.str("exam_id"));
            JsonElement began = s.data().getAsJsonObject("exam_sessions").remove(str(e, "employee_id") + "/" + str(exam, "id"));
            JsonObject a = attempt(r, exam.get("pass_score").getAsDouble());
            // a retake (any attempt after the first) is stored as 3 failed / 4 passed, a first attempt as 1 / 2
            int state = (a.get("pass").getAsBoolean() ? 2 : 1) + (attempts(s, e, str(exam, "id")).isEmpty() ? 0 : 2);
            a.remove("pass");
            a.addProperty("employee_id", str(e, "employee_id"));
            a.addProperty("exam_id", str(exam, "id"));
            a.addProperty("state", String.valueOf(state));
            a.addProperty("state_name", STATE_NAMES[state]);
            a.addProperty("exam_begins_date", time(began == null ? s.now() : began.getAsLong()));
            a.addProperty("exam_finishes_date", time(s.now()));
            s.data().getAsJsonArray("exam_attempts").add(a);
            return StandInServer.ok();
        });
        s.api("exam/imitate_exam", r -> {
            employee(s, r);
            JsonObject mock = s.data().getAsJsonObject("mock_exam");
            JsonArray question = new JsonArray();
            for (String bank : new String[]{"single", "multiple", "judge"}) {
                for (JsonElement q : s.data().getAsJsonObject("question_banks").getAsJsonArray(bank)) {
                    JsonObject copy = q.getAsJsonObject().deepCopy();
                    copy.addProperty("question_score", str(mock.getAsJsonObject("question_score"), str(copy, "type")));
                    question.add(copy);
                }
            }
            return ok(paper(s, str(mock, "minute"), question));
        });
        s.api("exam/save_imitate_question", r -> {
            JsonObject e = employee(s, r);
            JsonObject a = attempt(r, s.data().getAsJsonObject("mock_exam").get("pass_score").getAsDouble());
            a.addProperty("state", a.remove("pass").getAsBoolean() ? "1" : "0");
            a.addProperty("employee_id", str(e, "employee_id"));
            a.addProperty("created_at", time(s.now()));
            s.data().getAsJsonArray("mock_attempts").add(a);
            return StandInServer.ok();
        });
        s.api("exam/imitate_exam_history", r -> {
            JsonObject e = employee(s, r);
            JsonArray rows = new JsonArray();
            JsonArray all = s.data().getAsJsonArray("mock_attempts");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject a = all.get(i).getAsJsonObject();
                if (str(a, "employee_id").equals(str(e, "employee_id"))) {
                    JsonObject row = pick(a, "state", "success_num", "error_num", "score", "time_use", "created_at");
                    row.addProperty("_index_", rows.size());
                    rows.add(row);
                }
            }
            return ok(rows);
        });
        String[][] banks = {{"exam/get_single_choice", "single"}, {"exam/get_multiple_choice", "multiple"},
                {"exam/get_judge", "judge"}};
        for (String[] bank : banks) {
            s.api(bank[0], r -> {
                employee(s, r);
                return ok(s.data().getAsJsonObject("question_banks").getAsJsonArray(bank[1]));
            });
        }
        // the exams still due for the employee: not ended, not passed, attempts left
        s.api("exam/exam_remind", r -> {
            JsonObject e = employee(s, r);
            String today = DateTimeFormatter.ofPattern("yyyy.MM.dd").format(Instant.ofEpochSecond(s.now()).atZone(ZONE));
            JsonArray rows = new JsonArray();
            for (JsonObject x : exams(s, e)) {
                List<JsonObject> done = attempts(s, e, str(x, "id"));
                String state = done.isEmpty() ? "0" : str(done.get(done.size() - 1), "state");
                if (str(x, "exam_date_end").compareTo(today) >= 0 && !state.equals("2") && !state.equals("4")
                        && x.get("makeup_exam").getAsInt() > done.size()) {
                    JsonObject row = pick(x, "name", "word", "type");
                    row.addProperty("exam_date", str(x, "exam_date_start") + " 至 " + str(x, "exam_date_end"));
                    rows.add(row);
                }
            }
            return ok(rows);
        });
    }

    private static JsonObject employee(StandInServer s, StandInServer.Request r) {
        JsonObject e = s.employeeBy("employee_id", r.str("employee_id"));
        if (e == null) {
            throw new StandInServer.Reply(310, "登录已失效,请重新登录");
        }
        return e;
    }

    private static boolean trained(StandInServer s, JsonObject e) {
        return s.data().getAsJsonObject("exam_training").getAsJsonArray("trained").contains(e.get("employee_id"));
    }

    /** The exams the employee takes, in seed order. */
    private static List<JsonObject> exams(StandInServer s, JsonObject e) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement x : s.data().getAsJsonArray("exams")) {
            if (x.getAsJsonObject().getAsJsonArray("employees").contains(e.get("employee_id"))) {
                list.add(x.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject exam(StandInServer s, String id) {
        for (JsonElement x : s.data().getAsJsonArray("exams")) {
            if (str(x.getAsJsonObject(), "id").equals(id)) {
                return x.getAsJsonObject();
            }
        }
        throw new StandInServer.Reply(201, "测评不存在");
    }

    /** The employee's stored attempts at an exam, oldest first. */
    private static List<JsonObject> attempts(StandInServer s, JsonObject e, String examId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement a : s.data().getAsJsonArray("exam_attempts")) {
            if (str(a.getAsJsonObject(), "employee_id").equals(str(e, "employee_id"))
                    && str(a.getAsJsonObject(), "exam_id").equals(examId)) {
                list.add(a.getAsJsonObject());
            }
        }
        return list;
    }

    /** A paper: its questions (with their answers: the app grades on the device) and when its time runs out. */
    private static JsonObject paper(StandInServer s, String minute, JsonArray question) {
        JsonObject data = new JsonObject();
        data.addProperty("minute", minute);
        data.addProperty("num", question.size());
        data.addProperty("exam_finishes_time", s.now() + Long.parseLong(minute) * 60);
        data.add("question", question);
        return data;
    }

    /** The submitted result; "pass" says whether the score reaches the pass mark. */
    private static JsonObject attempt(StandInServer.Request r, double passScore) {
        BigDecimal score = new BigDecimal(r.str("score"));
        long used = Long.parseLong(r.str("time_use"));
        JsonObject a = new JsonObject();
        a.addProperty("success_num", r.str("success_num"));
        a.addProperty("error_num", r.str("error_num"));
        a.addProperty("score", score.stripTrailingZeros().toPlainString());
        a.addProperty("time_use", used / 60 + "分" + used % 60 + "秒");
        a.addProperty("pass", score.doubleValue() >= passScore);
        return a;
    }

    private static String time(long seconds) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochSecond(seconds).atZone(ZONE));
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.add(key, from.get(key).deepCopy());
        }
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = StandInServer.ok();
        o.add("data", data);
        return o;
    }
}
