/*
 * Replacement backend, competitions area: the published competitions with their filters, one
 * competition as the member sees it, sign-up (left awaiting an administrator's approval), the
 * member's sign-ups and the examinations of a competition with the member's state in each.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

class Competitions {

    static void register(Backend b) {
        b.route("GET", "competition/paged_list", req -> {
            long me = req.memberId();
            long now = System.currentTimeMillis();
            String title = req.q("title").trim();
            long[] range = dateRange(req.q("sdate"));
            List<JsonObject> rows = b.rows("competitions", c -> {
                JsonObject signUp = signUp(b, Backend.num(c, "id"), me);
                return Backend.num(c, "publishStatus") == 1
                        && Backend.str(c, "title").contains(title)
                        && (req.q("progressStatus").isEmpty() || req.q("progressStatus").equals(String.valueOf(progress(c, now))))
                        && (req.q("applied").isEmpty() || req.q("applied").equals(signUp == null ? "0" : "1"))
                        && (req.q("cityId").isEmpty() || req.q("cityId").equals(Backend.str(c, "cityId")))
                        && (range == null || Backend.num(c, "startTime") >= range[0] && Backend.num(c, "startTime") <= range[1]);
            });
            rows.sort(Comparator.comparingLong((JsonObject c) -> Backend.num(c, "startTime")).reversed());
            return Backend.paged(rows.stream().map(c -> view(b, c, me, now)).collect(Collectors.toList()), req);
        });

        b.route("GET", "competition/{id}", req -> {
            JsonObject c = published(b, req.pathLong("id"));
            return view(b, c, req.memberId(), System.currentTimeMillis());
        });

        b.route("POST", "competition/member", req -> {
            long now = System.currentTimeMillis();
            JsonObject c = published(b, Long.parseLong(req.q("competitionId")));
            for (String id : req.q("memberIds").split(",")) {
                if (!id.trim().isEmpty() && Long.parseLong(id.trim()) != req.memberId()) {
                    throw Backend.refuse(3004, "只能为本人报名");
                }
            }
            if (progress(c, now) == 1) {
                throw Backend.refuse(3002, "比赛已结束");
            }
            if (now > Backend.num(c, "applyDeadline")) {
                throw Backend.refuse(3003, "报名已截止");
            }
            JsonObject signUp = signUp(b, Backend.num(c, "id"), req.memberId());
            if (signUp != null && Backend.num(signUp, "auditStatus") != 2) {
                throw Backend.refuse(3005, "您已报名该比赛");
            }
            if (signUp == null) {
                signUp = b.insert("competition_members", Backend.obj("competitionId", Backend.num(c, "id"),
                        "memberId", req.memberId()));
            }
            // Awaiting an administrator's approval, which this app does not give.
            signUp.addProperty("auditStatus", 0);
            signUp.addProperty("createTime", now);
            return Backend.obj("id", signUp.get("id"), "auditStatus", 0);
        });

        b.route("GET", "competition/member/paged_list", req -> {
            if (!req.q("memberId").isEmpty() && Long.parseLong(req.q("memberId")) != req.memberId()) {
                throw Backend.refuse(3006, "无权查看他人的报名");
            }
            long now = System.currentTimeMillis();
            String title = req.q("title").trim();
            List<JsonObject> rows = b.rows("competition_members", m -> Backend.num(m, "memberId") == req.memberId()).stream()
                    .map(m -> {
                        JsonObject c = b.find("competitions", Backend.num(m, "competitionId"));
                        JsonArray exams = new JsonArray();
                        if (Backend.num(m, "auditStatus") == 1) {
                            examinations(b, c, req.memberId(), now).forEach(exams::add);
                        }
                        JsonObject row = Backend.obj("id", m.get("id"), "competitionId", c.get("id"),
                                "competitionName", Backend.str(c, "title"), "competitionImgUrl", small(Backend.str(c, "bannerUrl")),
                                "competitionStartTime", c.get("startTime"), "auditStatus", m.get("auditStatus"),
                                "competitionProgressStatus", progress(c, now),
                                "competitionApplyStatus", now > Backend.num(c, "applyDeadline") ? 1 : 0);
                        row.add("competitionExaminationMemberList", exams);
                        return row;
                    })
                    .filter(row -> Backend.str(row, "competitionName").contains(title))
                    .sorted(Comparator.comparingLong((JsonObject row) -> Backend.num(row, "competitionStartTime")).reversed())
                    .collect(Collectors.toList());
            return Backend.paged(rows, req);
        });

        b.route("GET", "competition/member/examination/paged_list", req -> {
            JsonObject c = published(b, Long.parseLong(req.q("competitionId")));
            JsonObject signUp = signUp(b, Backend.num(c, "id"), req.memberId());
            if (signUp == null || Backend.num(signUp, "auditStatus") != 1) {
                throw Backend.refuse(3007, "报名审核通过后才能进入考场");
            }
            return Backend.paged(examinations(b, c, req.memberId(), System.currentTimeMillis()), req);
        });
    }

    private static JsonObject published(Backend b, long id) {
        JsonObject c = b.find("competitions", id);
        if (c == null || Backend.num(c, "publishStatus") != 1) {
            throw Backend.refuse(3001, "比赛不存在");
        }
        return c;
    }

    private static JsonObject signUp(Backend b, long competitionId, long memberId) {
        return b.first("competition_members", m -> Backend.num(m, "competitionId") == competitionId
                && Backend.num(m, "memberId") == memberId);
    }

    /** 0 until the competition's end, then 1. */
    private static int progress(JsonObject c, long now) {
        return now > Backend.num(c, "endTime") ? 1 : 0;
    }

    /** "a.png" becomes "a_small.png", as the app derives it for the list; no banner gives none. */
    private static String small(String url) {
        int dot = url.lastIndexOf('.');
        return url.isEmpty() ? null : dot < 0 ? url : url.substring(0, dot) + "_small" + url.substring(dot);
    }

    /** The competition as the member sees it: sign-up and audit state, the number signed up, the closing of sign-up. */
    private static JsonObject view(Backend b, JsonObject c, long me, long now) {
        JsonObject row = c.deepCopy();
        JsonObject signUp = signUp(b, Backend.num(c, "id"), me);
        row.addProperty("progressStatus", progress(c, now));
        row.addProperty("applyStatus", now > Backend.num(c, "applyDeadline") ? 1 : 0);
        row.addProperty("applyOrNot", signUp == null ? 0 : 1);
        if (signUp != null) {
            row.add("auditOrNot", signUp.get("auditStatus"));
        }
        row.addProperty("memberNumber", b.rows("competition_members", m -> Backend.num(m, "competitionId") == Backend.num(c, "id")).size());
        return row;
    }

    /** The competition's examinations by start, each with the member's latest paper in it. */
    private static List<JsonObject> examinations(Backend b, JsonObject c, long me, long now) {
        return b.rows("examinations", e -> Backend.num(e, "competitionId") == Backend.num(c, "id")).stream()
                .sorted(Comparator.comparingLong(e -> Backend.num(e, "examstartTime")))
                .map(e -> {
                    JsonObject result = b.rows("exampaper_results", r -> Backend.num(r, "memberId") == me
                            && Backend.num(r, "examinationId") == Backend.num(e, "id")).stream()
                            .max(Comparator.comparingLong(r -> Backend.num(r, "id"))).orElse(null);
                    int status = now < Backend.num(e, "examstartTime") ? 0 : now <= Backend.num(e, "examendTime") ? 1 : 2;
                    JsonObject row = Backend.obj("examinationId", e.get("id"), "examPaperId", e.get("exampaperId"),
                            "examinationName", Backend.str(e, "title"), "examDuration", e.get("duration"),
                            "examinationStartTime", e.get("examstartTime"), "examinationStatus", status);
                    if (result != null) {
                        row.add("id", result.get("id"));
                        row.add("examPaperResultId", result.get("id"));
                        if (result.has("endTime") && !result.get("endTime").isJsonNull()) {
                            row.add("endTime", result.get("endTime"));
                        }
                    }
                    return row;
                })
                .collect(Collectors.toList());
    }

    /**
     * The app's date filter, "from至to": days as "yyyy-MM-dd" (to counts to the day's end) or
     * times as "yyyy-M-d HH:mm:ss". Null when there is none.
     */
    private static long[] dateRange(String sdate) throws ParseException {
        String[] parts = sdate.split("至");
        if (parts.length != 2) {
            return null;
        }
        return new long[]{time(parts[0].trim(), false), time(parts[1].trim(), true)};
    }

    private static long time(String text, boolean end) throws ParseException {
        if (text.contains(" ")) {
            return new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(text).getTime() + (end ? 999 : 0);
        }
        return new SimpleDateFormat("yyyy-M-d").parse(text).getTime() + (end ? 86399999L : 0);
    }
}
