/*
 * Replacement backend, messages area: the member's notices (owner createUserid; type 1
 * assessment, 2 marking, 3 scores, 4 system), their unread counts, lists by type, and marking one
 * read.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class Messages {

    static void register(Backend b) {
        b.route("GET", "common/noticeinfo/unreadcount", req ->
                Backend.obj("unreadCount", notices(b, req.memberId(), 0).stream().filter(n -> Backend.num(n, "readFlag") == 0).count()));

        // One row per type that has notices, 0 for all of them: the latest notice, with deFlag
        // carrying the unread count (the app reads it so) and readFlag 0 while any is unread.
        b.route("GET", "common/noticeinfo/unread/report", req -> {
            JsonArray report = new JsonArray();
            for (int type = 0; type <= 4; type++) {
                List<JsonObject> notices = notices(b, req.memberId(), type);
                if (notices.isEmpty()) {
                    continue;
                }
                long unread = notices.stream().filter(n -> Backend.num(n, "readFlag") == 0).count();
                JsonObject row = notices.get(0).deepCopy();
                row.addProperty("type", type);
                row.addProperty("deFlag", unread);
                row.addProperty("readFlag", unread > 0 ? 0 : 1);
                report.add(row);
            }
            return report;
        });

        b.route("GET", "common/noticeinfo/paged_list", req ->
                Backend.paged(notices(b, req.memberId(), req.qInt("type", 0)), req));

        b.route("PUT", "common/noticeinfo/read", req -> {
            long id = Backend.num(req.body(), "id");
            JsonObject notice = b.first("notices", n -> Backend.num(n, "id") == id && Backend.num(n, "createUserid") == req.memberId());
            if (notice == null) {
                throw Backend.refuse(5001, "消息不存在");
            }
            notice.addProperty("readFlag", 1);
            notice.addProperty("readUserid", req.memberId());
            return Backend.obj("id", id, "readFlag", 1);
        });
    }

    /** The member's notices of the type (0 = all), newest first. */
    private static List<JsonObject> notices(Backend b, long memberId, int type) {
        List<JsonObject> rows = b.rows("notices", n -> Backend.num(n, "createUserid") == memberId
                && (type == 0 || Backend.num(n, "type") == type));
        rows.sort(Comparator.comparingLong((JsonObject n) -> Backend.num(n, "createTime")).reversed());
        return rows;
    }
}
