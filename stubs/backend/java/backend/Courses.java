/*
 * Replacement backend, courses area: home banners, the course lists (hot, newest, filtered and
 * sorted), course categories, a course with its lessons, video files and lesson exams, and the
 * member's course state: joined courses, study records of lessons, favourites and learning tasks.
 *
 * Tables: banners, courses, course_categories, course_classes, course_files, course_members
 * ({memberId, courseId, joinTime, expireDate}), course_class_records ({memberId, courseClassId,
 * courseId, duration, position, time}), course_favors ({memberId, courseId, time}) and
 * learning_jobs ({title, memberIds, endTime, groups: [{title, classIds}]}).
 *
 * A course is free (priceType 0, no memberGradeId), free for a VIP grade (priceType 0 with
 * memberGradeId) or paid (priceType 1; with memberGradeId also free for that VIP grade). A member
 * has a course when joined (course_members) or bought (a paid course order in "orders").
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class Courses {

    private static final long DAY = 86400000L;
    /** How long a joined or bought course stays valid. */
    private static final long VALID_DAYS = 365;

    static void register(Backend b) {
        b.route("GET", "system/banner/paged_list", req -> Backend.paged(b.rows("banners", row ->
                (req.q("location").isEmpty() || req.q("location").equals(Backend.str(row, "location")))
                        && (req.q("disabled").isEmpty() || Long.parseLong(req.q("disabled")) == Backend.num(row, "disabled"))), req));

        b.route("GET", "course/hot/paged_list", req -> Backend.paged(sorted(b.rows("courses", row -> true), "memberNum"), req));

        b.route("GET", "course/newest/paged_list", req -> Backend.paged(sorted(b.rows("courses", row -> true), "publishTime"), req));

        b.route("GET", "course/site/paged_list", req -> {
            String title = req.q("title").trim();
            String category = req.q("category");
            List<JsonObject> rows = b.rows("courses", row -> Backend.str(row, "title").contains(title)
                    && (category.isEmpty() || inCategory(b, row, Long.parseLong(category)))
                    && (!"1".equals(req.q("free")) || isFree(row))
                    && (req.q("grade").isEmpty() || Backend.num(row, "memberGradeId") == Long.parseLong(req.q("grade"))));
            return Backend.paged(sorted(rows, "1".equals(req.q("hottest")) ? "memberNum" : "publishTime"), req);
        });

        b.route("GET", "category/paged_list", req -> Backend.paged(b.rows("course_categories", row ->
                Backend.str(row, "name").contains(req.q("key"))), req));

        b.route("GET", "course/{id}", req -> course(b, req.pathLong("id")));

        b.route("GET", "member/course/join/{courseId}", req -> {
            JsonObject course = course(b, req.pathLong("courseId"));
            return Backend.obj("join", has(b, req.memberId(), course) ? 1 : 0,
                    "study", progress(b, req.memberId(), course) >= 100 ? 1 : 0);
        });

        b.route("POST", "course/user/site/{courseId}", req -> {
            JsonObject course = course(b, req.pathLong("courseId"));
            long member = req.memberId();
            if (!has(b, member, course)) {
                long grade = Backend.num(req.member(), "grade");
                long needed = Backend.num(course, "memberGradeId");
                if (needed > 0 && grade < needed) {
                    throw Backend.refuse(3001, grade == 0 ? "请先开通会员" : "请先升级会员");
                }
                if (needed == 0 && Backend.num(course, "priceType") == 1) {
                    throw Backend.refuse(3002, "请先购买课程");
                }
                join(b, member, course);
            }
            return Backend.obj("result", true);
        });

        b.route("GET", "course/class/paged_list", req -> Backend.paged(b.rows("course_classes", row ->
                Backend.num(row, "courseId") == Long.parseLong(req.q("courseId"))).stream()
                .map(row -> lesson(b, req.memberId(), row)).collect(Collectors.toList()), req));

        b.route("GET", "course/class/getclass/{id}", req -> lesson(b, req.memberId(), openLesson(b, req.memberId(), req.pathLong("id"))));

        b.route("GET", "course/file/{id}", req -> {
            long id = req.pathLong("id");
            JsonObject file = b.find("course_files", id);
            if (file == null) {
                throw Backend.refuse(3003, "没有此视频");
            }
            if (b.rows("course_classes", row -> Backend.num(row, "courseFileId") == id).stream()
                    .noneMatch(lesson -> has(b, req.memberId(), course(b, Backend.num(lesson, "courseId"))))) {
                throw Backend.refuse(3006, "请先加入学习");
            }
            return Backend.obj("id", id, "videoId", Backend.str(file, "videoId"), "videoPlayAuth", Backend.str(file, "videoPlayAuth"));
        });

        b.route("POST", "course/class/record", req -> {
            JsonObject body = req.body();
            long member = req.memberId();
            JsonObject lesson = openLesson(b, member, Backend.num(body, "courseClassId"));
            long lessonId = Backend.num(lesson, "id");
            JsonObject record = b.first("course_class_records", row -> Backend.num(row, "memberId") == member
                    && Backend.num(row, "courseClassId") == lessonId);
            if (record == null) {
                record = b.insert("course_class_records", Backend.obj("memberId", member, "courseClassId", lessonId,
                        "courseId", Backend.num(lesson, "courseId"), "duration", 0, "position", 0));
            }
            if (body.has("duration") && !body.get("duration").isJsonNull()) {
                record.addProperty("duration", Math.max(Backend.num(record, "duration"), Backend.num(body, "duration")));
                record.addProperty("position", Backend.num(body, "position"));
            }
            record.addProperty("time", System.currentTimeMillis());
            JsonObject course = course(b, Backend.num(lesson, "courseId"));
            if (membership(b, member, course) == null) {
                join(b, member, course);
            }
            return record;
        });

        b.route("GET", "member/course/favor/paged_list", req -> {
            List<JsonObject> favors = b.rows("course_favors", row -> Backend.num(row, "memberId") == req.memberId());
            favors.sort(Comparator.comparingLong((JsonObject row) -> Backend.num(row, "time")).reversed());
            return Backend.paged(favors.stream().map(row -> b.find("courses", Backend.num(row, "courseId")))
                    .collect(Collectors.toList()), req);
        });

        b.route("GET", "member/course/favor/{courseId}", req ->
                Backend.obj("favor", favor(b, req.memberId(), course(b, req.pathLong("courseId"))) == null ? 0 : 1));

        b.route("POST", "member/course/favor/{courseId}", req -> {
            JsonObject course = course(b, req.pathLong("courseId"));
            if (favor(b, req.memberId(), course) == null) {
                b.insert("course_favors", Backend.obj("memberId", req.memberId(), "courseId", Backend.num(course, "id"),
                        "time", System.currentTimeMillis()));
            }
            return Backend.obj("favor", 1);
        });

        b.route("DELETE", "member/course/favor/{courseId}", req -> {
            JsonObject favor = favor(b, req.memberId(), course(b, req.pathLong("courseId")));
            if (favor != null) {
                b.table("course_favors").remove(favor);
            }
            return Backend.obj("favor", 0);
        });

        b.route("GET", "course/paged_list/mine", req -> {
            long member = req.memberId();
            int status = req.qInt("progressStatus", 0);
            List<JsonObject> mine = new ArrayList<>();
            for (Map.Entry<Long, Long> owned : owned(b, member).entrySet()) {
                JsonObject course = course(b, owned.getKey()).deepCopy();
                long progress = progress(b, member, course);
                long progressStatus = progress == 0 ? 1 : progress < 100 ? 2 : 3;
                if (status == 0 || status == progressStatus) {
                    course.addProperty("expireDate", owned.getValue() + VALID_DAYS * DAY);
                    course.addProperty("progress", progress);
                    course.addProperty("progressStatus", progressStatus);
                    course.addProperty("lastStudyTime", lastStudy(b, member, Backend.num(course, "id")));
                    mine.add(course);
                }
            }
            mine.sort(Comparator.comparingLong((JsonObject row) -> Backend.num(row, "lastStudyTime")).reversed());
            return Backend.paged(mine, req);
        });

        b.route("GET", "learning/job/mine/paged_list", req -> {
            long member = req.memberId();
            List<JsonObject> jobs = jobs(b, member).stream().map(job -> task(b, member, job, false)).collect(Collectors.toList());
            long today = today(b, member);
            List<JsonObject> others = b.rows("members", row -> Backend.num(row, "id") != member);
            long exceeded = others.stream().filter(row -> today(b, Backend.num(row, "id")) < today).count();
            JsonObject page = Backend.paged(jobs, req);
            JsonArray header = new JsonArray();
            header.add(String.valueOf(jobs.size()));
            header.add(String.valueOf(today / 60));
            header.add(String.valueOf(others.isEmpty() ? 0 : exceeded * 100 / others.size()));
            page.add("header", header);
            return page;
        });

        b.route("GET", "learning/job/task/detail/{id}", req -> {
            long id = req.pathLong("id");
            JsonObject job = jobs(b, req.memberId()).stream().filter(row -> Backend.num(row, "id") == id).findFirst()
                    .orElseThrow(() -> Backend.refuse(3004, "没有此学习任务"));
            return task(b, req.memberId(), job, true);
        });
    }

    /** The rows, latest first by the field (publishTime for newest, memberNum for hottest). */
    private static List<JsonObject> sorted(List<JsonObject> rows, String field) {
        rows.sort(Comparator.comparingLong((JsonObject row) -> Backend.num(row, field)).reversed());
        return rows;
    }

    /** A course in the category or in one of its subcategories. */
    private static boolean inCategory(Backend b, JsonObject course, long category) {
        long own = Backend.num(course, "category");
        JsonObject parent = b.find("course_categories", own);
        return own == category || parent != null && Backend.num(parent, "pid") == category;
    }

    private static boolean isFree(JsonObject course) {
        return Backend.num(course, "priceType") == 0 && Backend.num(course, "memberGradeId") == 0;
    }

    static JsonObject course(Backend b, long id) {
        JsonObject course = b.find("courses", id);
        if (course == null) {
            throw Backend.refuse(3000, "没有此课程");
        }
        return course;
    }

    private static JsonObject membership(Backend b, long member, JsonObject course) {
        long id = Backend.num(course, "id");
        return b.first("course_members", row -> Backend.num(row, "memberId") == member && Backend.num(row, "courseId") == id);
    }

    private static void join(Backend b, long member, JsonObject course) {
        b.insert("course_members", Backend.obj("memberId", member, "courseId", Backend.num(course, "id"),
                "joinTime", System.currentTimeMillis()));
        course.addProperty("memberNum", Backend.num(course, "memberNum") + 1);
    }

    /** The member's courses, joined or bought, each with the time it was had from. */
    private static Map<Long, Long> owned(Backend b, long member) {
        Map<Long, Long> owned = new LinkedHashMap<>();
        for (JsonObject row : b.rows("course_members", row -> Backend.num(row, "memberId") == member)) {
            owned.put(Backend.num(row, "courseId"), Backend.num(row, "joinTime"));
        }
        for (JsonObject order : b.rows("orders", row -> Backend.num(row, "memberId") == member
                && Backend.num(row, "type") == 1 && Backend.num(row, "status") == 1)) {
            owned.putIfAbsent(Backend.num(order, "goodsId"), Backend.num(order, "createTime"));
        }
        return owned;
    }

    private static boolean has(Backend b, long member, JsonObject course) {
        return owned(b, member).containsKey(Backend.num(course, "id"));
    }

    /** The lesson, if the member has its course; a lesson of a course not had is refused. */
    private static JsonObject openLesson(Backend b, long member, long id) {
        JsonObject lesson = b.find("course_classes", id);
        if (lesson == null) {
            throw Backend.refuse(3005, "没有此课时");
        }
        if (!has(b, member, course(b, Backend.num(lesson, "courseId")))) {
            throw Backend.refuse(3006, "请先加入学习");
        }
        return lesson;
    }

    private static JsonObject favor(Backend b, long member, JsonObject course) {
        long id = Backend.num(course, "id");
        return b.first("course_favors", row -> Backend.num(row, "memberId") == member && Backend.num(row, "courseId") == id);
    }

    private static JsonObject record(Backend b, long member, long lesson) {
        return b.first("course_class_records", row -> Backend.num(row, "memberId") == member
                && Backend.num(row, "courseClassId") == lesson);
    }

    /** How far the member is through a lesson, 0-100: a video by the seconds watched, others once opened. */
    private static int lessonProgress(Backend b, long member, JsonObject lesson) {
        JsonObject record = record(b, member, Backend.num(lesson, "id"));
        if (record == null) {
            return 0;
        }
        if (Backend.num(lesson, "courseType") == 1 && Backend.num(lesson, "time") > 0) {
            return (int) Math.min(100, Backend.num(record, "duration") * 100 / Backend.num(lesson, "time"));
        }
        return 100;
    }

    private static int average(Backend b, long member, List<JsonObject> lessons) {
        if (lessons.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (JsonObject lesson : lessons) {
            sum += lessonProgress(b, member, lesson);
        }
        return sum / lessons.size();
    }

    private static long progress(Backend b, long member, JsonObject course) {
        long id = Backend.num(course, "id");
        return average(b, member, b.rows("course_classes", row -> Backend.num(row, "courseId") == id));
    }

    private static long lastStudy(Backend b, long member, long course) {
        return b.rows("course_class_records", row -> Backend.num(row, "memberId") == member && Backend.num(row, "courseId") == course)
                .stream().mapToLong(row -> Backend.num(row, "time")).max().orElse(0);
    }

    /** Seconds of video the member studied in lessons last studied today. */
    private static long today(Backend b, long member) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return b.rows("course_class_records", row -> Backend.num(row, "memberId") == member
                && Backend.num(row, "time") >= midnight.getTimeInMillis()).stream().mapToLong(row -> Backend.num(row, "duration")).sum();
    }

    /** A lesson as the app reads it: with the member's progress and, for an exam, its examination. */
    private static JsonObject lesson(Backend b, long member, JsonObject row) {
        JsonObject lesson = row.deepCopy();
        lesson.addProperty("classDuration", lessonProgress(b, member, row));
        JsonObject record = record(b, member, Backend.num(row, "id"));
        if (record != null) {
            lesson.addProperty("completeTime", Backend.num(record, "duration"));
        }
        if (row.has("examinationId")) {
            lesson.add("examination", b.find("examinations", Backend.num(row, "examinationId")));
        }
        return lesson;
    }

    private static List<JsonObject> jobs(Backend b, long member) {
        return b.rows("learning_jobs", row -> {
            for (JsonElement id : row.getAsJsonArray("memberIds")) {
                if (id.getAsLong() == member) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A learning job as the app's Task: counts and progress, and with its groups for the detail. */
    private static JsonObject task(Backend b, long member, JsonObject job, boolean detail) {
        List<JsonObject> all = new ArrayList<>();
        JsonArray groups = new JsonArray();
        for (JsonElement g : job.getAsJsonArray("groups")) {
            List<JsonObject> lessons = new ArrayList<>();
            JsonArray list = new JsonArray();
            for (JsonElement id : g.getAsJsonObject().getAsJsonArray("classIds")) {
                JsonObject lesson = b.find("course_classes", id.getAsLong());
                lessons.add(lesson);
                list.add(lesson(b, member, lesson));
            }
            all.addAll(lessons);
            groups.add(Backend.obj("title", Backend.str(g.getAsJsonObject(), "title"),
                    "progress", average(b, member, lessons), "courseClassList", list));
        }
        long exams = all.stream().filter(lesson -> Backend.num(lesson, "courseType") == 2).count();
        JsonObject task = Backend.obj("id", Backend.num(job, "id"), "title", Backend.str(job, "title"),
                "endTime", Backend.num(job, "endTime"), "progress", average(b, member, all),
                "courseCount", all.size() - exams, "examCount", exams);
        if (detail) {
            task.add("learningTaskList", groups);
        }
        return task;
    }
}
