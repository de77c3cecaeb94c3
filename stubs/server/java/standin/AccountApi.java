// Part of the stand-in backend server (see StandInServer.java): the account endpoints, i.e. login by password or
// SMS code, the SMS codes themselves (stands in for the SMS gateway: the code is printed on the console), password
// recovery and the registration state of a phone; the drawer's account screens: personal information, change of
// password or mobile, and the application to leave the company.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

public class AccountApi {

    /** Countdown the app shows after a code was sent, and how long a code stays valid (seconds). */
    static final int CODE_COUNTDOWN = 60;
    static final int CODE_VALID = 300;
    /**
     * The employee_status of a stored registration that waits for review (the last of the states 20..70 the
     * register button resumes at): login answers 241 for it. Other stored registrations are "not registered" (240).
     */
    public static final int UNDER_REVIEW = 70;

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StandInServer s) {
        s.api("employee/makecode", r -> makeCode(s, r));

        s.api("employee/login", r -> {
            JsonObject e = account(s, r.str("mobile"));
            if (!r.str("code").isEmpty()) {
                useCode(s, r.str("mobile"), r.str("code"));
            } else if (!StandInServer.str(e, "password").equals(r.str("password"))) {
                return StandInServer.result(243, "密码错误");
            }
            if ("0".equals(StandInServer.str(e, "status"))) {
                return StandInServer.result(244, "此账号已被冻结");
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("token", s.newToken(e));
            o.addProperty("employee_id", StandInServer.str(e, "employee_id"));
            o.addProperty("name", StandInServer.str(e, "name"));
            o.addProperty("photo", r.baseUrl + StandInServer.str(e, "photo"));
            return o;
        });

        s.api("employee/forgetenpassword", r -> {
            JsonObject e = account(s, r.str("mobile"));
            if ("0".equals(StandInServer.str(e, "status"))) {
                return StandInServer.result(244, "此账号已被冻结");
            }
            useCode(s, r.str("mobile"), r.str("code"));
            e.addProperty("password", r.str("password"));
            return StandInServer.ok();
        });

        // the state of the registration the app keeps for this phone (LoginActivity's register button)
        s.api("employee/validateMobile", r -> {
            JsonObject e = s.employeeBy("mobile", r.str("mobile"));
            JsonObject reg = registration(s, r.str("mobile"));
            JsonObject o = StandInServer.ok();
            if (e == null && reg == null) {
                // none on record: the app wipes the registration it kept and starts a new one
                o.addProperty("employee_status", RegisterApi.NONE);
                return o;
            }
            JsonObject info = new JsonObject();
            String photo = StandInServer.str(e != null ? e : reg, "photo");
            info.addProperty("photo", photo.isEmpty() ? "" : r.baseUrl + photo);
            o.add("info", info);
            // an employee: 1 active, 0 frozen (the app then starts a new registration); else the registration's state
            o.addProperty("employee_status", e != null ? Integer.parseInt(StandInServer.str(e, "status"))
                    : reg.get("employee_status").getAsInt());
            return o;
        });

        // the drawer's account screens (logged in)
        s.api("employee/infomation", r -> {
            JsonObject e = s.employee(r);
            JsonObject o = StandInServer.ok();
            o.add("login_info", fields(e, "mobile"));
            o.add("cert_info", fields(e, "name", "idcard", "sex", "nation", "birthday"));
            o.add("basic_info", fields(e, "cert_number", "company_name", "join_company_time", "education", "school",
                    "political", "address", "created_at"));
            return o;
        });

        // the code went to the login phone (makecode "changepwd"); a wrong old password leaves the code unused
        s.api("employee/changepwd", r -> {
            JsonObject e = s.employee(r);
            if (!StandInServer.str(e, "mobile").equals(r.str("mobile"))) {
                return StandInServer.result(230, "验证码错误");
            }
            if (!StandInServer.str(e, "password").equals(r.str("old_password"))) {
                return StandInServer.result(243, "密码错误");
            }
            useCode(s, r.str("mobile"), r.str("code"));
            e.addProperty("password", r.str("password"));
            return StandInServer.ok();
        });

        // the code went to the new phone (makecode "changemobile"); the new mobile is the login from now on
        s.api("employee/changemobile", r -> {
            JsonObject e = s.employee(r);
            String mobile = r.str("mobile");
            if (s.employeeBy("mobile", mobile) != null || registration(s, mobile) != null) {
                return StandInServer.result(201, "手机号已存在");
            }
            useCode(s, mobile, r.str("code"));
            e.addProperty("mobile", mobile);
            return StandInServer.ok();
        });

        // with a reason: stores the application; without: a query. Both answer the stored reason ("" for none).
        s.api("employee/dimissionapply", r -> {
            JsonObject e = s.employee(r);
            if (!r.str("reason").isEmpty()) {
                e.addProperty("dimission_reason", r.str("reason"));
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("reason", StandInServer.str(e, "dimission_reason"));
            return o;
        });
    }

    /** The named fields of a record, as strings. */
    private static JsonObject fields(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, StandInServer.str(from, k));
        }
        return o;
    }

    /** employee/makecode for login, forgetenpassword, changepwd and changemobile (the `method` of the request). */
    private static JsonObject makeCode(StandInServer s, StandInServer.Request r) {
        String phone = r.str("phone");
        JsonObject owner = s.employeeBy("mobile", phone);
        switch (r.str("method")) {
            case "login":
                if (owner == null && registration(s, phone) == null) {
                    return StandInServer.result(202, "手机号不存在");
                }
                break;
            case "phonevalidate":
                // a new registration (RegisterNewActivity): not for an employee's phone
                if (owner != null) {
                    return StandInServer.result(201, "手机号已存在");
                }
                break;
            case "forgetenpassword":
                if (owner == null) {
                    return StandInServer.result(202, "手机号不存在");
                }
                break;
            case "changepwd": {
                // the code goes to the login phone of the employee only
                JsonObject me = s.employeeBy("employee_id", r.str("employee_id"));
                if (me == null || owner != me) {
                    return StandInServer.result(203, "修改密码输入手机号不是登录手机号");
                }
                break;
            }
            case "changemobile": {
                JsonObject me = s.employeeBy("employee_id", r.str("employee_id"));
                if (me == null) {
                    return StandInServer.result(310, "登录已失效,请重新登录");
                }
                if (owner == me) {
                    return StandInServer.result(203, "输入手机号是登录手机号");
                }
                if (owner != null || registration(s, phone) != null) {
                    return StandInServer.result(201, "手机号已存在");
                }
                break;
            }
            default:
                return StandInServer.result(400, "参数错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject sent = new JsonObject();
        sent.addProperty("code", code);
        sent.addProperty("sent_at", s.now());
        codes(s).add(phone, sent);
        System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
        JsonObject o = StandInServer.ok();
        o.addProperty("time", CODE_COUNTDOWN);
        return o;
    }

    /** The last SMS codes sent, by phone: {"138...": {"code": "123456", "sent_at": seconds}} (tests read them). */
    public static JsonObject codes(StandInServer s) {
        if (!s.data().has("sms_codes")) {
            s.data().add("sms_codes", new JsonObject());
        }
        return s.data().getAsJsonObject("sms_codes");
    }

    /** The last code sent to that phone, or "" (tests read it as the user reads the SMS). */
    public static String lastCode(StandInServer s, String phone) {
        return StandInServer.str(codes(s).getAsJsonObject(phone), "code");
    }

    /** Checks a code against the last one sent to the phone and uses it up; else answers 230 or 231. */
    public static void useCode(StandInServer s, String phone, String code) {
        JsonObject sent = codes(s).getAsJsonObject(phone);
        if (sent == null || !StandInServer.str(sent, "code").equals(code)) {
            throw new StandInServer.Reply(230, "验证码错误");
        }
        codes(s).remove(phone);
        if (s.now() - sent.get("sent_at").getAsLong() > CODE_VALID) {
            throw new StandInServer.Reply(231, "验证码过期");
        }
    }

    /** The employee with that mobile; else 241 for a registration under review, 240 for none. */
    static JsonObject account(StandInServer s, String mobile) {
        JsonObject e = s.employeeBy("mobile", mobile);
        if (e != null) {
            return e;
        }
        JsonObject reg = registration(s, mobile);
        if (reg != null && reg.get("employee_status").getAsInt() == UNDER_REVIEW) {
            throw new StandInServer.Reply(241, "此账号审核中");
        }
        throw new StandInServer.Reply(240, "此账号未注册");
    }

    /** The stored registration (seed key "registrations") of that mobile, or null. */
    public static JsonObject registration(StandInServer s, String mobile) {
        for (JsonElement r : s.data().getAsJsonArray("registrations")) {
            if (!mobile.isEmpty() && mobile.equals(StandInServer.str(r.getAsJsonObject(), "mobile"))) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }
}
