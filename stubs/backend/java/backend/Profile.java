/*
 * Replacement backend, profile area: the member's nickname, avatar and professional
 * authentication, image uploads, and the region and hospital lists the pickers read.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves the profile routes over the Backend's tables and its uploads map. An image upload is
 * stored under a generated name, and a later avatar change is accepted only when its /files/ path
 * names a stored upload. The authentication PUT copies the listed form fields onto the session's
 * member and sets auditState 1. For types other than 4 and 5, it fills in the hospital and its two
 * region names through hospitalWithNames, whose city and county fields hold province and city ids.
 * ownMember refuses a body whose id names another member. Region and hospital lists are paged, and
 * cities are grouped by letter.
 */
class Profile {

    /** The fields the authentication form sends and the member may set. */
    private static final String[] AUTH_FIELDS = {"firstName", "gender", "idCard", "idCardFrontUrl", "type", "title",
            "certificateUrl"};

    static void register(Backend b) {
        b.route("PUT", "member/nickname", req -> {
            JsonObject member = ownMember(req);
            String name = Backend.str(req.body(), "firstName").trim();
            if (name.isEmpty()) {
                throw Backend.refuse(1010, "昵称不能为空");
            }
            member.addProperty("firstName", name);
            return Account.publicMember(member);
        });

        b.route("PUT", "member/avatar", req -> {
            JsonObject member = ownMember(req);
            String url = Backend.str(req.body(), "avatarUrl");
            if (!url.startsWith("/files/") || !b.uploads.containsKey(url.substring("/files/".length()))) {
                throw Backend.refuse(1011, "头像文件不存在");
            }
            member.addProperty("avatarUrl", url);
            return Account.publicMember(member);
        });

        // The authentication form: stored as submitted, awaiting review; hospital, title and their
        // regions are named from their tables.
        b.route("PUT", "member", req -> {
            JsonObject member = ownMember(req);
            JsonObject body = req.body();
            for (String field : AUTH_FIELDS) {
                member.add(field, body.has(field) ? body.get(field) : null);
            }
            JsonObject title = b.find("titles", Backend.num(body, "title"));
            member.addProperty("titleName", title == null ? null : Backend.str(title, "name"));
            long type = Backend.num(body, "type");
            if (type == 4 || type == 5) {
                member.addProperty("unit", Backend.str(body, "unit"));
            } else {
                JsonObject hospital = b.find("hospitals", Backend.num(body, "hospital"));
                if (hospital == null) {
                    throw Backend.refuse(1012, "请选择您的工作单位");
                }
                JsonObject named = hospitalWithNames(b, hospital);
                member.add("hospital", named.get("id"));
                member.add("hospitalName", named.get("name"));
                member.add("province", named.get("city"));
                member.add("provinceName", named.get("cityName"));
                member.add("city", named.get("county"));
                member.add("cityName", named.get("countyName"));
            }
            member.addProperty("auditState", 1);
            return Account.publicMember(member);
        });

        b.route("POST", "common/file/images", req -> {
            byte[] file = multipartFile(req.raw(), req.header("Content-Type"));
            if (file == null || file.length == 0) {
                throw Backend.refuse(1013, "请选择要上传的图片");
            }
            String name = "upload" + (b.uploads.size() + 1) + "_" + req.memberId() + ".jpg";
            b.uploads.put(name, file);
            return Backend.obj("url", "/files/" + name);
        });

        b.route("GET", "system/region/paged_list", req -> {
            String pid = req.q("pid");
            List<JsonObject> rows = b.rows("regions", row -> pid.isEmpty() || pid.equals(Backend.str(row, "pid")));
            return Backend.paged(rows, req);
        });

        // Cities (regions under a province) in groups by the pinyin letter of their name, A to Z.
        b.route("GET", "system/region/list/city", req -> {
            Map<String, JsonArray> groups = new TreeMap<>();
            for (JsonObject city : b.rows("regions", row -> Backend.num(row, "pid") != 0)) {
                groups.computeIfAbsent(letter(Backend.str(city, "name")), k -> new JsonArray()).add(city);
            }
            JsonArray answer = new JsonArray();
            groups.values().forEach(answer::add);
            return answer;
        });

        // city is the province's id and county the city's, as the app names them; 0 or absent is
        // no filter.
        b.route("GET", "system/hospital/paged_list", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject hospital : b.rows("hospitals", row -> matches(req.q("city"), row, "city")
                    && matches(req.q("county"), row, "county") && matches(req.q("grade"), row, "grade"))) {
                rows.add(hospitalWithNames(b, hospital));
            }
            rows.sort(Comparator.comparingLong(row -> Backend.num(row, "id")));
            return Backend.paged(rows, req);
        });
    }

    /** The session's member; a body naming another member is refused. */
    private static JsonObject ownMember(Backend.Req req) {
        JsonObject body = req.body();
        if (body.has("id") && !body.get("id").isJsonNull() && body.get("id").getAsLong() != req.memberId()) {
            throw Backend.refuse(1007, "无权修改该会员");
        }
        return req.member();
    }

    private static boolean matches(String filter, JsonObject row, String field) {
        return filter.isEmpty() || "0".equals(filter) || filter.equals(Backend.str(row, field));
    }

    private static JsonObject hospitalWithNames(Backend b, JsonObject hospital) {
        JsonObject named = hospital.deepCopy();
        JsonObject province = b.find("regions", Backend.num(hospital, "city"));
        JsonObject city = b.find("regions", Backend.num(hospital, "county"));
        named.addProperty("cityName", province == null ? "" : Backend.str(province, "name"));
        named.addProperty("countyName", city == null ? "" : Backend.str(city, "name"));
        return named;
    }

    /** The upper-case pinyin letter of a name's first character, "#" for anything else. */
    static String letter(String name) {
        String[] pinyin = name.isEmpty() ? null : PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
        char c = pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : name.isEmpty() ? '#' : name.charAt(0);
        c = Character.toUpperCase(c);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** The bytes of the multipart part named "file", or null. */
    private static byte[] multipartFile(byte[] raw, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the bytes.
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(boundary); start >= 0; start = text.indexOf(boundary, start + boundary.length())) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, start + boundary.length());
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            if (text.substring(start, headersEnd).contains("name=\"file\"")) {
                byte[] file = new byte[next - headersEnd - 4];
                System.arraycopy(raw, headersEnd + 4, file, 0, file.length);
                return file;
            }
        }
        return null;
    }
}
