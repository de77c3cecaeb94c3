// Part of the stand-in backend server (see StandInServer.java): the registration of a new employee, step by step
// (seed keys "registrations", "register_options", "company_tree"), employee/apply (the application in one call, with
// its photo) and employee/facevalidate (is_real from StandInServer.isPhoto: a face-matching service cannot be rebuilt
// here).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import javax.imageio.ImageIO;

public class RegisterApi {

    /** employee_status after each step: phone verified 20, personal data 30, ID card photos 40, company 50, education 60. */
    static final int PHONE = 20, PERSON = 30, ID_PHOTOS = 40, COMPANY = 50, EDUCATION = 60;
    /** No registration on record for the phone: the app wipes the data it kept and starts a new registration. */
    public static final int NONE = 100;

    static void register(StandInServer s) {
        s.api("employee/beforapply", r -> {
            JsonObject o = StandInServer.ok();
            for (String key : s.data().getAsJsonObject("register_options").keySet()) {
                o.add(key, s.data().getAsJsonObject("register_options").get(key));
            }
            return o;
        });

        s.api("employee/getcompany", r -> {
            JsonObject o = StandInServer.ok();
            o.add("info", s.data().getAsJsonArray("company_tree"));
            return o;
        });

        // the phone and the SMS code sent for "phonevalidate": opens the registration, or answers the stored one's state
        s.api("employee/phonevalidate", r -> {
            String mobile = r.str("mobile");
            if (s.employeeBy("mobile", mobile) != null) {
                return StandInServer.result(201, "手机号已存在");
            }
            AccountApi.useCode(s, mobile, r.str("code"));
            JsonObject reg = AccountApi.registration(s, mobile);
            if (reg == null) {
                reg = new JsonObject();
                reg.addProperty("mobile", mobile);
                reg.addProperty("employee_status", PHONE);
                s.data().getAsJsonArray("registrations").add(reg);
            }
            return state(reg);
        });

        s.api("employee/applyFirst", r -> {
            JsonObject reg = open(s, r);
            String idcard = r.str("idcard").toUpperCase();
            if (!validIdNumber(idcard)) {
                return StandInServer.result(250, "身份证号码有误");
            }
            for (JsonElement other : s.data().getAsJsonArray("registrations")) {
                if (other != reg && idcard.equals(StandInServer.str(other.getAsJsonObject(), "idcard"))) {
                    return StandInServer.result(251, "该身份证号已注册");
                }
            }
            save(reg, r, "name", "sex", "nation", "birthday", "idcard", "address");
            return advance(reg, PERSON);
        });

        // the two sides of the ID card, Base64 in the JSON
        s.api("employee/applyFirstSave", r -> {
            JsonObject reg = open(s, r);
            for (String side : new String[]{"idcard_face", "idcard_back"}) {
                byte[] bytes = Base64.getDecoder().decode(r.str(side));
                if (image(bytes) == null) {
                    return StandInServer.result(250, "身份证照片无效,请重新拍摄");
                }
                reg.addProperty(side, s.putFile(side + "_" + r.str("mobile") + ".png", bytes));
            }
            return advance(reg, ID_PHOTOS);
        });

        s.api("employee/applySecond", r -> {
            JsonObject reg = open(s, r);
            if (company(s, r.str("company_id")) == null) {
                return StandInServer.result(250, "所属公司不存在");
            }
            save(reg, r, "company_id", "company_tree", "area_id", "company_type", "cert_number", "join_company_time");
            return advance(reg, COMPANY);
        });

        s.api("employee/applyThird", r -> {
            JsonObject reg = open(s, r);
            save(reg, r, "education", "political", "school");
            return advance(reg, EDUCATION);
        });

        // submits the registration for review: login then answers 241 until it is reviewed
        s.api("employee/applyLast", r -> {
            JsonObject reg = open(s, r);
            if (reg.get("employee_status").getAsInt() < EDUCATION || StandInServer.str(reg, "photo").isEmpty()) {
                return StandInServer.result(250, "请先完成人脸识别");
            }
            return advance(reg, AccountApi.UNDER_REVIEW);
        });

        // the application in one call (APIService.register): multipart, the face photo as the file part "photo"
        s.api("employee/apply", r -> {
            JsonObject reg = open(s, r);
            byte[] photo = r.files.get("photo");
            if (photo == null || !StandInServer.isPhoto(photo)) {
                return StandInServer.result(250, "请上传本人照片");
            }
            reg.addProperty("photo", s.putFile("face_" + r.str("mobile") + ".png", photo));
            return StandInServer.ok();
        });

        // multipart with the photo as "image": the registration's face photo (mobile, cert_number, idcard, company_id),
        // or a face checked against the ID card photo stored by applyFirstSave (interface_id_face, idcard)
        s.api("employee/facevalidate", r -> {
            byte[] photo = r.files.get("image");
            boolean real = StandInServer.isPhoto(photo);
            JsonObject info = new JsonObject();
            info.addProperty("is_real", real);
            if (r.json.has("interface_id_face")) {
                JsonObject reg = null;
                for (JsonElement e : s.data().getAsJsonArray("registrations")) {
                    if (r.str("idcard").equals(StandInServer.str(e.getAsJsonObject(), "idcard"))) {
                        reg = e.getAsJsonObject();
                    }
                }
                if (reg == null || !r.str("interface_id_face").equals(StandInServer.str(reg, "idcard_face"))) {
                    return StandInServer.result(240, "身份证信息不存在");
                }
                if (!real) {
                    return notReal(info);
                }
                info.addProperty("interface_id_photo", s.putFile("face_" + r.str("idcard") + ".png", photo));
                JsonObject o = StandInServer.ok();
                o.add("info", info);
                return o;
            }
            JsonObject reg = open(s, r);
            if (!r.str("idcard").equals(StandInServer.str(reg, "idcard"))) {
                return StandInServer.result(250, "身份证号与注册信息不符");
            }
            JsonObject o = real ? StandInServer.ok() : notReal(info);
            if (real) {
                reg.addProperty("photo", s.putFile("face_" + r.str("mobile") + ".png", photo));
                info.addProperty("photo", r.baseUrl + StandInServer.str(reg, "photo"));
                o.add("info", info);
            }
            o.addProperty("employee_status", reg.get("employee_status").getAsInt());
            return o;
        });
    }

    /** The registration of the request's mobile; 240 when the phone was never verified. */
    private static JsonObject open(StandInServer s, StandInServer.Request r) {
        JsonObject reg = AccountApi.registration(s, r.str("mobile"));
        if (reg == null) {
            throw new StandInServer.Reply(240, "此手机号未注册");
        }
        return reg;
    }

    /** Copies the fields into the registration; every one of them is required. */
    private static void save(JsonObject reg, StandInServer.Request r, String... keys) {
        for (String key : keys) {
            if (r.str(key).trim().isEmpty()) {
                throw new StandInServer.Reply(250, "注册信息不完整");
            }
        }
        for (String key : keys) {
            reg.addProperty(key, r.str(key).trim());
        }
    }

    private static JsonObject advance(JsonObject reg, int status) {
        reg.addProperty("employee_status", Math.max(status, reg.get("employee_status").getAsInt()));
        return state(reg);
    }

    /** Register03Bean: result, employee_status. */
    private static JsonObject state(JsonObject reg) {
        JsonObject o = StandInServer.ok();
        o.addProperty("employee_status", reg.get("employee_status").getAsInt());
        return o;
    }

    private static JsonObject notReal(JsonObject info) {
        JsonObject o = StandInServer.result(252, "未检测到人脸,请重新拍摄");
        o.add("info", info);
        return o;
    }

    static JsonObject company(StandInServer s, String id) {
        for (JsonElement c : s.data().getAsJsonArray("company_tree")) {
            if (StandInServer.str(c.getAsJsonObject(), "id").equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** 18 characters whose last is the GB 11643 check character of the first 17 digits. */
    static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    static BufferedImage image(byte[] bytes) {
        try {
            return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

}
