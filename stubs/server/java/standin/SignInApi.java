// Part of the stand-in backend server (stubs/server), area "sign-in": Employee/signRemind says which of the
// employee's daily sign-ins are still due today.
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
