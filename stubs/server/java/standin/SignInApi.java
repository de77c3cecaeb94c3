// Part of the stand-in backend server (stubs/server), area "sign-in": Employee/signRemind says which of the
// employee's daily sign-ins are still due today; Employee/signSystem records the system sign-in and
// employee/faceValidatesign (xUtils multipart: one, two, image) the face sign-in: the upload is judged by
// StandInServer.isPhoto; a real photo is stored and its URL handed out.
// Seed: each employee's "sign_ins" lists the kinds of sign-in due every day ("system", "face"); "sign_records" holds
// the sign-ins made, {employee_id, kind, time (Unix seconds)}.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;


import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import static standin.StandInServer.str;

final class SignInApi {
    private SignInApi() {
    }

    static void register(StandInServer s) {
        s.api("Employee/signRemind", r -> {
            JsonObject e = s.employee(r);
            boolean system = due(s, e, "system");
            boolean face = due(s, e, "face");
            JsonObject info = new JsonObject();
            info.addProperty("system_status", system ? "1" : "0");
            info.addProperty("face_status", face ? "1" : "0");
            info.addProperty("message", system || face ? "您今天还未完成" + (system ? "系统签到" : "")
                    + (system && face ? "和" : "") + (face ? "人脸签到" : "") + "，请及时签到" : "今日签到已完成");
            JsonObject o = StandInServer.ok();
            o.add("info", info);
            return o;
        });
        s.api("Employee/signSystem", r -> {
            JsonObject e = s.employee(r);
            if (!due(s, e, "system")) {
                return StandInServer.result(250, "今日无需系统签到或已签到");
            }
            record(s, e, "system");
            return StandInServer.ok();
        });
        s.api("employee/faceValidatesign", r -> {
            JsonObject e = s.employee(r);
            if (!due(s, e, "face")) {
                return StandInServer.result(250, "今日无需人脸签到或已签到");
            }
            byte[] image = r.files.get("image");
            JsonObject info = new JsonObject();
            info.addProperty("is_real", image != null && StandInServer.isPhoto(image));
            if (!info.get("is_real").getAsBoolean()) {
                JsonObject o = StandInServer.result(251, "未识别到人脸，请正对摄像头重新拍照");
                o.add("info", info);
                return o;
            }
            String path = s.putFile("sign_" + str(e, "employee_id") + "_" + s.now() + ".png", image);
            record(s, e, "face");
            info.addProperty("photo", r.baseUrl + path);
            JsonObject o = StandInServer.ok();
            o.add("info", info);
            return o;
        });
    }

    private static void record(StandInServer s, JsonObject employee, String kind) {
        JsonObject record = new JsonObject();
        record.addProperty("employee_id", str(employee, "employee_id"));
        record.addProperty("kind", kind);
        record.addProperty("time", s.now());
        s.data().getAsJsonArray("sign_records").add(record);
    }

    /** Whether that kind of sign-in is due for the employee and not yet recorded today. */
    static boolean due(StandInServer s, JsonObject employee, String kind) {
        if (!employee.has("sign_ins") || !employee.getAsJsonArray("sign_ins").contains(new JsonPrimitive(kind))) {
            return false;
        }
        for (JsonElement e : s.data().getAsJsonArray("sign_records")) {
            JsonObject record = e.getAsJsonObject();
            if (str(record, "employee_id").equals(str(employee, "employee_id")) && str(record, "kind").equals(kind)
                    && day(record.get("time").getAsLong()).equals(day(s.now()))) {
                return false;
            }
        }
        return true;
    }

    static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
