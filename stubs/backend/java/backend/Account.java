/*
 * Replacement backend, account area: the app's latest version, phone pins, registration, log-in
 * sessions, password change with a pin, and the member's own record.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.Random;

class Account {

    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        b.open("GET", "system/config/android/latest_version/{code}", req -> {
            JsonObject latest = b.rows("app_versions", row -> true).stream()
                    .max(Comparator.comparingLong(row -> Backend.num(row, "latest_version_code"))).get();
            return latest;
        });

        b.open("POST", "system/runtime/pin/noToken", req -> {
            String phone = Backend.str(req.body(), "phone").trim();
            if (!phone.matches("1\\d{10}")) {
                throw Backend.refuse(1001, "手机号格式不正确");
            }
            String pin = String.format("%06d", RANDOM.nextInt(1000000));
            b.pins.put(phone, pin);
            return Backend.obj("pin", pin);
        });

        b.open("POST", "member/register", req -> {
            JsonObject body = req.body();
            String phone = Backend.str(body, "phone").trim();
            if (memberByPhone(b, phone) != null) {
                throw Backend.refuse(1002, "该手机号已注册");
            }
            checkPin(b, phone, Backend.str(body, "pin"));
            if (Backend.str(body, "password").isEmpty()) {
                throw Backend.refuse(1004, "密码不能为空");
            }
            JsonObject member = Backend.obj("phoneNumber", phone, "password", Backend.str(body, "password"),
                    "firstName", phone, "grade", 0, "auditState", 0, "type", 0);
            b.insert("members", member);
            return Backend.obj("id", member.get("id"));
        });

        b.open("POST", "member/session", req -> {
            JsonObject body = req.body();
            JsonObject member = memberByPhone(b, Backend.str(body, "phone").trim());
            if (member == null || !Backend.str(member, "password").equals(Backend.str(body, "password"))) {
                throw Backend.refuse(1005, "手机号或密码错误");
            }
            boolean firstLogin = !member.has("lastLogin");
            member.addProperty("lastLogin", System.currentTimeMillis());
            return Backend.obj("session_id", b.newSession(Backend.num(member, "id")), "id", member.get("id"),
                    "type", Backend.str(member, "type"), "devicedisable", 0, "deviceaudit", 0,
                    "avatar_url", Backend.str(member, "avatarUrl"), "vip_grade", Backend.num(member, "grade"),
                    "first_login", firstLogin);
        });

        b.open("POST", "member/password/pin", req -> {
            JsonObject body = req.body();
            String phone = Backend.str(body, "phone").trim();
            JsonObject member = memberByPhone(b, phone);
            if (member == null) {
                throw Backend.refuse(1006, "该手机号未注册");
            }
            checkPin(b, phone, Backend.str(body, "pin"));
            if (Backend.str(body, "password").isEmpty()) {
                throw Backend.refuse(1004, "密码不能为空");
            }
            member.addProperty("password", Backend.str(body, "password"));
            return Backend.obj("result", true);
        });

        b.route("GET", "member/{id}", req -> {
            if (req.pathLong("id") != req.memberId()) {
                throw Backend.refuse(1007, "无权查看该会员");
            }
            return publicMember(req.member());
        });
    }

    /** A pin is used once: the right one is taken, a wrong one is refused. */
    private static void checkPin(Backend b, String phone, String pin) {
        if (pin.isEmpty() || !pin.equals(b.pins.get(phone))) {
            throw Backend.refuse(1003, "验证码错误");
        }
        b.pins.remove(phone);
    }

    static JsonObject memberByPhone(Backend b, String phone) {
        return b.first("members", row -> phone.equals(Backend.str(row, "phoneNumber")));
    }

    /** The member as the app reads it, without the password. */
    static JsonObject publicMember(JsonObject member) {
        JsonObject copy = member.deepCopy();
        copy.remove("password");
        return copy;
    }
}
