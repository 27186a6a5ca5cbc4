/*
 * Replacement backend, bank area: question banks, their categories and questions, question search,
 * and the exam engine: practice papers built from a bank, exams started from an examination,
 * answers saved and marked, papers submitted and scored (exampaper_results). The member's done
 * and wrong questions are read from the answers saved there. Also favourite questions and
 * question corrections.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

class Bank {

    private static final Random RANDOM = new Random();
    /** Questions in a practice paper when the app asks for no count. */
    private static final int PRACTICE_COUNT = 10;

    static void register(Backend b) {
        b.route("GET", "question/bank/paged_list", req -> Backend.paged(b.rows("question_banks", row -> true), req));

        // The bank's top-level categories (pid 0) that hold questions of the asked type; a bare array.
        b.route("GET", "category/get-list", req -> {
            Set<Long> types = types(req.q("questionType"));
            String bank = req.q("questionBankId");
            String pid = req.q("pid");
            List<JsonObject> rows = b.rows("bank_categories", c -> (bank.isEmpty() || bank.equals(Backend.str(c, "bankId")))
                    && (pid.isEmpty() || Long.parseLong(pid) == Backend.num(c, "pid"))
                    && Backend.str(c, "name").contains(req.q("key"))
                    && !questions(b, bank, Backend.str(c, "id"), types).isEmpty());
            JsonArray list = new JsonArray();
            Backend.paged(rows, req).getAsJsonArray("list").forEach(list::add);
            return list;
        });

        b.route("GET", "question/paged_list", req -> {
            String bank = req.q("questionBankId");
            return Backend.paged(b.rows("questions", q -> (bank.isEmpty() || bank.equals(Backend.str(q, "bankId")))
                    && Backend.str(q, "title").contains(req.q("title"))), req);
        });

        b.route("GET", "question/{id}", req -> question(b, req.pathLong("id")));

        b.route("GET", "question/report/{mid}", req -> {
            if (req.pathLong("mid") != req.memberId()) {
                throw Backend.refuse(3001, "无权查看该会员的做题记录");
            }
            List<JsonObject> questions = questions(b, req.q("bankid"), req.q("categoryid"), types(req.q("type")));
            Map<Long, JsonObject> last = lastAnswers(b, req.memberId());
            long done = questions.stream().filter(q -> last.containsKey(Backend.num(q, "id"))).count();
            long wrong = questions.stream().filter(q -> wrong(last.get(Backend.num(q, "id")))).count();
            return Backend.obj("memberId", req.memberId(), "sumNum", questions.size(), "doneNum", done,
                    "errorNum", wrong, "unDoneNum", questions.size() - done);
        });

        // A practice paper: up to count questions of the bank, category and type, chosen at random
        // among all (type 0), not done (1), done (2) or wrong (3) ones.
        b.route("POST", "exampaperresult/practice/{questionType}", req -> {
            JsonObject bank = req.q("bankId").isEmpty() ? null : b.find("question_banks", Long.parseLong(req.q("bankId")));
            if (bank == null) {
                throw Backend.refuse(3002, "题库不存在");
            }
            Map<Long, JsonObject> last = lastAnswers(b, req.memberId());
            int filter = req.qInt("type", 0);
            List<JsonObject> pool = questions(b, req.q("bankId"), req.q("categoryId"), types(req.path.get("questionType"))).stream()
                    .filter(q -> {
                        JsonObject answer = last.get(Backend.num(q, "id"));
                        return filter == 1 ? answer == null : filter == 2 ? answer != null : filter != 3 || wrong(answer);
                    }).collect(Collectors.toList());
            if (pool.isEmpty()) {
                throw Backend.refuse(3003, "没有符合条件的题目");
            }
            Collections.shuffle(pool, RANDOM);
            int count = req.qInt("count", 0) > 0 ? req.qInt("count", 0) : PRACTICE_COUNT;
            List<JsonObject> chosen = new ArrayList<>(pool.subList(0, Math.min(count, pool.size())));
            chosen.sort(Comparator.comparingLong((JsonObject q) -> Backend.num(q, "type")).thenComparingLong(q -> Backend.num(q, "id")));
            JsonArray items = new JsonArray();
            for (JsonObject q : chosen) {
                items.add(item(b, items, Backend.num(q, "id"), Backend.num(q, "type"), 1));
            }
            JsonObject row = Backend.obj("memberId", req.memberId(), "examinationId", null, "examPaperId", null,
                    "examPaperName", Backend.str(bank, "name") + " 练习", "examinationName", null, "eventName", null,
                    "startTime", System.currentTimeMillis(), "endTime", null, "latestSubmitTime", null, "status", 0,
                    "score", 0, "examinationScore", chosen.size(), "examinationPassScore", null);
            row.add("examQuestionResults", items);
            return view(b.insert("exampaper_results", row), System.currentTimeMillis());
        });

        // Starts the member's exam of an examination from its paper, or resumes the one in progress.
        b.route("POST", "exampaperresult", req -> {
            long now = System.currentTimeMillis();
            JsonObject exam = b.find("examinations", Backend.num(req.body(), "examinationId"));
            if (exam == null) {
                throw Backend.refuse(3004, "考试不存在");
            }
            JsonObject row = b.first("exampaper_results", r -> Backend.num(r, "memberId") == req.memberId()
                    && Backend.num(r, "examinationId") == Backend.num(exam, "id"));
            if (row != null) {
                expire(row, now);
                if (Backend.num(row, "endTime") != 0) {
                    throw Backend.refuse(3005, "您已完成本场考试");
                }
            } else {
                if (now < Backend.num(exam, "examstartTime")) {
                    throw Backend.refuse(3006, "考试尚未开始");
                }
                if (now >= Backend.num(exam, "examendTime")) {
                    throw Backend.refuse(3007, "考试已结束");
                }
                long competitionId = Backend.num(exam, "competitionId");
                if (competitionId != 0 && b.first("competition_members", m -> Backend.num(m, "competitionId") == competitionId
                        && Backend.num(m, "memberId") == req.memberId() && Backend.num(m, "auditStatus") == 1) == null) {
                    throw Backend.refuse(3008, "报名审核通过后才能参加考试");
                }
                JsonObject paper = b.find("exampapers", Backend.num(exam, "exampaperId"));
                List<JsonObject> parts = new ArrayList<>();
                paper.getAsJsonArray("questions").forEach(p -> parts.add(p.getAsJsonObject()));
                parts.sort(Comparator.comparingLong(p -> Backend.num(question(b, Backend.num(p, "questionId")), "type")));
                JsonArray items = new JsonArray();
                for (JsonObject p : parts) {
                    long id = Backend.num(p, "questionId");
                    items.add(item(b, items, id, Backend.num(question(b, id), "type"), Backend.num(p, "score")));
                }
                JsonObject competition = b.find("competitions", Backend.num(exam, "competitionId"));
                row = Backend.obj("memberId", req.memberId(), "examinationId", exam.get("id"), "examPaperId", paper.get("id"),
                        "examPaperName", Backend.str(paper, "title"), "examinationName", Backend.str(exam, "title"),
                        "eventName", competition == null ? null : Backend.str(competition, "title"),
                        "startTime", now, "endTime", null,
                        "latestSubmitTime", Math.min(now + Backend.num(exam, "duration") * 1000, Backend.num(exam, "examendTime")),
                        "status", 0, "score", 0, "examinationScore", paper.get("totalScore"),
                        "examinationPassScore", paper.get("passScore"));
                row.add("examQuestionResults", items);
                b.insert("exampaper_results", row);
            }
            JsonObject answer = view(row, now);
            answer.addProperty("duration", Backend.num(row, "latestSubmitTime") - now);
            return answer;
        });

        b.route("GET", "exampaperresult/result/{examPaperResultId}", req -> {
            long now = System.currentTimeMillis();
            JsonObject row = own(b, req, req.pathLong("examPaperResultId"));
            expire(row, now);
            return view(row, now);
        });

        // Saves one answer; a choice answer is marked at once against the question's answer.
        b.route("POST", "exampaper/question/result", req -> {
            long now = System.currentTimeMillis();
            JsonObject body = req.body();
            JsonObject row = null;
            JsonObject item = null;
            for (JsonObject r : b.rows("exampaper_results", r -> Backend.num(r, "memberId") == req.memberId())) {
                for (JsonElement e : items(r)) {
                    JsonObject i = e.getAsJsonObject();
                    if (body.has("id") ? Backend.num(i, "id") == Backend.num(body, "id")
                            : Backend.num(r, "id") == Backend.num(body, "examPaperResultId")
                            && Backend.num(i, "questionId") == Backend.num(body, "questionId")) {
                        row = r;
                        item = i;
                    }
                }
            }
            if (item == null) {
                throw Backend.refuse(3008, "答题记录不存在");
            }
            expire(row, now);
            if (Backend.num(row, "endTime") != 0) {
                throw Backend.refuse(3009, "试卷已提交,不能再作答");
            }
            String result = Backend.str(body, "result");
            item.add("result", result.isEmpty() ? JsonNull.INSTANCE : body.get("result"));
            item.addProperty("updateTime", now);
            boolean choice = Backend.num(item, "qType") <= 2;
            if (result.isEmpty() || !choice) {
                mark(item, 0L, null, 0);
            } else {
                boolean right = answerSet(result).equals(answerSet(Backend.str(question(b, Backend.num(item, "questionId")), "answer")));
                mark(item, 1L, right ? 1L : 0L, right ? Backend.num(item, "maxScore") : 0);
                item.addProperty("markTime", now);
            }
            return itemView(row, item);
        });

        b.route("PUT", "exampaperresult/submit/{id}", req -> {
            long now = System.currentTimeMillis();
            JsonObject row = own(b, req, req.pathLong("id"));
            expire(row, now);
            if (Backend.num(row, "endTime") == 0) {
                finish(row, now, 1);
            }
            return Backend.obj("result", true);
        });

        b.route("GET", "exampaper/{id}", req -> {
            JsonObject paper = b.find("exampapers", req.pathLong("id"));
            if (paper == null) {
                throw Backend.refuse(3010, "试卷不存在");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : paper.getAsJsonArray("questions")) {
                JsonObject q = question(b, Backend.num(e.getAsJsonObject(), "questionId"));
                list.add(Backend.obj("questionId", q.get("id"), "qType", q.get("type"), "title", q.get("title"),
                        "score", e.getAsJsonObject().get("score")));
            }
            return Backend.obj("list", list, "rowAmount", list.size(), "header", new JsonArray());
        });

        // The member's questions whose latest answer was marked wrong, latest first.
        b.route("GET", "member/question/error/paged_list", req -> {
            List<JsonObject> wrong = lastAnswers(b, req.memberId()).values().stream().filter(Bank::wrong)
                    .sorted(Comparator.comparingLong((JsonObject i) -> Backend.num(i, "updateTime")).reversed())
                    .map(i -> question(b, Backend.num(i, "questionId"))).collect(Collectors.toList());
            return Backend.paged(wrong, req);
        });

        b.route("GET", "member/question/favor/report", req -> {
            List<JsonObject> favors = favors(b, req.memberId());
            JsonArray report = new JsonArray();
            for (long type = 1; type <= 5; type++) {
                long t = type;
                long n = favors.stream().filter(f -> Backend.num(question(b, Backend.num(f, "questionId")), "type") == t).count();
                report.add(Backend.obj("key", String.valueOf(type), "value", String.valueOf(n)));
            }
            return report;
        });

        b.route("GET", "member/question/favor/paged_list", req -> {
            Set<Long> types = types(req.q("type"));
            List<JsonObject> list = favors(b, req.memberId()).stream()
                    .map(f -> question(b, Backend.num(f, "questionId")))
                    .filter(q -> types.contains(Backend.num(q, "type"))).collect(Collectors.toList());
            return Backend.paged(list, req);
        });

        b.route("GET", "member/question/favor/{questionId}", req ->
                Backend.obj("favor", favor(b, req.memberId(), req.pathLong("questionId")) == null ? 0 : 1));

        b.route("POST", "member/question/favor/{questionId}", req -> {
            long id = Backend.num(question(b, req.pathLong("questionId")), "id");
            if (favor(b, req.memberId(), id) == null) {
                b.insert("question_favors", Backend.obj("memberId", req.memberId(), "questionId", id,
                        "createTime", System.currentTimeMillis()));
            }
            return Backend.obj("result", true);
        });

        b.route("DELETE", "member/question/favor/{questionId}", req -> {
            JsonObject favor = favor(b, req.memberId(), req.pathLong("questionId"));
            if (favor != null) {
                b.table("question_favors").remove(favor);
            }
            return Backend.obj("result", true);
        });

        b.route("POST", "question/correction", req -> {
            JsonObject body = req.body();
            long type = Backend.num(body, "feedbackType");
            if (!body.has("feedbackType") || type < 0 || type > 5) {
                throw Backend.refuse(3011, "请选择反馈类型");
            }
            if (Backend.str(body, "feedbackText").trim().isEmpty()) {
                throw Backend.refuse(3012, "请输入反馈内容");
            }
            long id = Backend.num(question(b, Backend.num(body, "questionId")), "id");
            b.insert("question_corrections", Backend.obj("questionId", id, "feedbackType", type,
                    "feedbackText", Backend.str(body, "feedbackText"), "createUserid", req.memberId(),
                    "createUsername", Backend.str(body, "createUsername"), "createTime", System.currentTimeMillis()));
            return Backend.obj("result", true);
        });
    }

    /** The question types a request names: "0" and "1" stand for the choice types 1 and 2, "" for all. */
    static Set<Long> types(String types) {
        if (types.isEmpty()) {
            return new HashSet<>(Arrays.asList(1L, 2L, 3L, 4L, 5L));
        }
        if (types.equals("0") || types.equals("1")) {
            return new HashSet<>(Arrays.asList(1L, 2L));
        }
        return Arrays.stream(types.split(",")).map(t -> Long.parseLong(t.trim())).collect(Collectors.toSet());
    }

    /** Questions of the bank and category ("" for any) whose type is one of types, by id. */
    static List<JsonObject> questions(Backend b, String bank, String category, Set<Long> types) {
        return b.rows("questions", q -> (bank.isEmpty() || bank.equals(Backend.str(q, "bankId")))
                && (category.isEmpty() || category.equals(Backend.str(q, "categoryId")))
                && types.contains(Backend.num(q, "type")));
    }

    static JsonObject question(Backend b, long id) {
        JsonObject question = b.find("questions", id);
        if (question == null) {
            throw Backend.refuse(3013, "题目不存在");
        }
        return question;
    }

    /** A paper's answer row for one question, unanswered, with an id unique over all papers. */
    private static JsonObject item(Backend b, JsonArray siblings, long questionId, long type, long maxScore) {
        long max = 0;
        for (JsonObject row : b.rows("exampaper_results", r -> true)) {
            for (JsonElement e : items(row)) {
                max = Math.max(max, Backend.num(e.getAsJsonObject(), "id"));
            }
        }
        for (JsonElement e : siblings) {
            max = Math.max(max, Backend.num(e.getAsJsonObject(), "id"));
        }
        return Backend.obj("id", max + 1, "questionId", questionId, "qType", type, "maxScore", maxScore,
                "result", null, "markStatus", 0, "markResult", null, "markScore", 0, "markUserid", null);
    }

    /** A paper's answer rows (none when a row was written without them). */
    private static JsonArray items(JsonObject row) {
        return row.has("examQuestionResults") ? row.getAsJsonArray("examQuestionResults") : new JsonArray();
    }

    private static void mark(JsonObject item, long status, Long result, long score) {
        item.addProperty("markStatus", status);
        item.add("markResult", result == null ? JsonNull.INSTANCE : Backend.GSON.toJsonTree(result));
        item.addProperty("markScore", score);
    }

    /** The option values of a choice answer such as "1,3", as a set, so order does not matter. */
    private static Set<String> answerSet(String answer) {
        return Arrays.stream(answer.split(",")).map(String::trim).filter(v -> !v.isEmpty()).collect(Collectors.toSet());
    }

    /** The member's own paper, or a refusal. */
    private static JsonObject own(Backend b, Backend.Req req, long id) {
        JsonObject row = b.find("exampaper_results", id);
        if (row == null || Backend.num(row, "memberId") != req.memberId()) {
            throw Backend.refuse(3014, "试卷不存在");
        }
        return row;
    }

    /** An exam left unsubmitted past its latest submit time is submitted by the system at that time. */
    private static void expire(JsonObject row, long now) {
        if (Backend.num(row, "endTime") == 0 && Backend.num(row, "latestSubmitTime") > 0
                && now >= Backend.num(row, "latestSubmitTime")) {
            finish(row, Backend.num(row, "latestSubmitTime"), 2);
        }
    }

    /**
     * Submits the paper: unanswered questions are marked wrong with no score, the score is the sum
     * of the marks, and the paper is marked (status 2) unless a written answer awaits a marker (1).
     */
    private static void finish(JsonObject row, long end, long submitterType) {
        long score = 0;
        boolean waiting = false;
        for (JsonElement e : items(row)) {
            JsonObject item = e.getAsJsonObject();
            if (Backend.str(item, "result").isEmpty()) {
                mark(item, 1L, 0L, 0);
            }
            waiting |= Backend.num(item, "markStatus") == 0;
            score += Backend.num(item, "markScore");
        }
        row.addProperty("endTime", end);
        row.addProperty("submitterType", submitterType);
        row.addProperty("score", score);
        row.addProperty("status", waiting ? 1 : 2);
    }

    /**
     * The paper as the app reads it: an unsubmitted one shows the time used so far as its end; a
     * row written without answer rows comes without them.
     */
    private static JsonObject view(JsonObject row, long now) {
        JsonObject view = row.deepCopy();
        if (Backend.num(view, "endTime") == 0) {
            view.addProperty("endTime", now);
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : items(row)) {
            items.add(itemView(row, e.getAsJsonObject()));
        }
        if (row.has("examQuestionResults")) {
            view.add("examQuestionResults", items);
        }
        return view;
    }

    private static JsonObject itemView(JsonObject row, JsonObject item) {
        JsonObject view = item.deepCopy();
        view.add("examPaperResultId", row.get("id"));
        view.add("memberId", row.get("memberId"));
        return view;
    }

    /** The member's latest saved answer to each question, over all their papers: question id to answer. */
    static Map<Long, JsonObject> lastAnswers(Backend b, long memberId) {
        Map<Long, JsonObject> last = new HashMap<>();
        for (JsonObject row : b.rows("exampaper_results", r -> Backend.num(r, "memberId") == memberId)) {
            for (JsonElement e : items(row)) {
                JsonObject item = e.getAsJsonObject();
                JsonObject before = last.get(Backend.num(item, "questionId"));
                if (!Backend.str(item, "result").isEmpty()
                        && (before == null || Backend.num(item, "updateTime") >= Backend.num(before, "updateTime"))) {
                    last.put(Backend.num(item, "questionId"), item);
                }
            }
        }
        return last;
    }

    static boolean wrong(JsonObject answer) {
        return answer != null && Backend.num(answer, "markStatus") == 1 && answer.has("markResult")
                && !answer.get("markResult").isJsonNull() && answer.get("markResult").getAsLong() == 0;
    }

    /** The member's favourites, latest first. */
    private static List<JsonObject> favors(Backend b, long memberId) {
        List<JsonObject> favors = b.rows("question_favors", f -> Backend.num(f, "memberId") == memberId);
        favors.sort(Comparator.comparingLong((JsonObject f) -> Backend.num(f, "createTime"))
                .thenComparingLong(f -> Backend.num(f, "id")).reversed());
        return favors;
    }

    private static JsonObject favor(Backend b, long memberId, long questionId) {
        return b.first("question_favors", f -> Backend.num(f, "memberId") == memberId && Backend.num(f, "questionId") == questionId);
    }
}
