/*
 * Drives the signed-in study screens against the local backend and its seeded data: study record,
 * favourites, learning tasks and a course's page. Each test signs in a member by phone and
 * password, reaches a screen from the Mine tab through mine, waits for lists to fill, then checks
 * row texts and the ids carried by the Intents those rows start. Two tests run a load-more under
 * unreachable, expect the failure toast, then load more again and get the eleventh row, so a
 * failed page must be requested anew rather than skipped.
 */
package com.galvedex.yxgj;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galvedex.yxgj.activity.CourseClassInfoActivity;
import com.galvedex.yxgj.activity.CourseInfoActivity;
import com.galvedex.yxgj.activity.FavRecordActivity;
import com.galvedex.yxgj.activity.IndexActivity;
import com.galvedex.yxgj.activity.LearnTaskActivity;
import com.galvedex.yxgj.activity.LearnTaskContentActivity;
import com.galvedex.yxgj.activity.StudyRecordActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import backend.Backend;

import static org.junit.Assert.assertEquals;

public class StudyTest extends Harness {

    @Test
    public void studyRecordListsMyCoursesWithValidityAndProgressAndLoadsMore() {
        // The cast holds only because sign-in ends on IndexActivity; its static fragments are read
        // later by mine.
        IndexActivity index = (IndexActivity) signIn("13800000002", "123456");
        Activity record = mine(index, R.id.lin_study_record_mine, StudyRecordActivity.class);
        assertEquals(record.getResources().getColor(R.color.myBarColor), record.getWindow().getStatusBarColor());
        answered();
        click(record, R.id.lin_course_studyrecord);
        ListView list = record.findViewById(R.id.listview_studyrecord_list);
        // Ten rows is the first page; the eleventh only appears after loadMore below.
        waitForRows(list, 10);
        // the course studied last first: its lessons are read, watched through and not yet tested
        String expires = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 325 * 86400000L));
        assertEquals(Arrays.asList("药理学基础", "有效期: " + expires, "进度: 66 %"), texts(row(list, 0),
                R.id.txt_title_course_item, R.id.txt_price_course_item, R.id.txt_grade_course_item));
        assertEquals("进度: 100 %", texts(row(list, 1), R.id.txt_grade_course_item).get(0));
        assertEquals("进度: 50 %", texts(row(list, 2), R.id.txt_grade_course_item).get(0));

        loadMore(list);
        waitForRows(list, 11);
        assertEquals("抗凝药物管理", texts(row(list, 10), R.id.txt_title_course_item).get(0));
        row(list, 0).performClick();
        // The default -1 makes a missing extra fail the comparison instead of passing by accident.
        assertEquals(1L, started(record).getLongExtra("courseid", -1));
    }

    @Test
    public void whatACourseRecordsShowsInStudyRecordAndFavourites() {
        IndexActivity index = (IndexActivity) signIn("13800000001", "123456");
        // mainFragment is a static field of IndexActivity, filled once the home tab is shown.
        ViewGroup hot = IndexActivity.mainFragment.getView().findViewById(R.id.main_hotcourse_lin);
        waitFor("hot courses", () -> hot.getChildCount() == 3);
        hot.getChildAt(0).findViewById(R.id.main_hotcourse_lin2_item).performClick();
        Activity course = next(index);
        // Both labels are checked in their not-joined, not-favourited state first, so the changes
        // awaited below can only come from these clicks.
        waitFor("the course", () -> text(course, R.id.text_courseinfo_buy).equals("加入学习")
                && text(course, R.id.text_courseinfo_collect).equals("收藏"));
        click(course, R.id.lin_courseinfo_collect);
        waitFor("favourite", () -> text(course, R.id.text_courseinfo_collect).equals("已收藏"));
        click(course, R.id.text_courseinfo_buy);
        alert("加入学习成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Joining is confirmed by the join button becoming INVISIBLE, not by its text.
        waitFor("access", () -> course.findViewById(R.id.text_courseinfo_buy).getVisibility() == View.INVISIBLE);
        click(course, R.id.lin_courseinfo_object);
        ViewGroup lessons = course.findViewById(R.id.lin_courseinfo_tag_objectlist);
        waitFor("the lessons", () -> lessons.getChildCount() == 2);
        // Opening the first of the two lessons is what puts this course into the study record
        // below at 50 %.
        lessons.getChildAt(0).findViewById(R.id.image_type_courseclass_item).performClick();
        Activity lesson = next(course);
        assertEquals(CourseClassInfoActivity.class, lesson.getClass());
        // Waiting for the lesson text lets the lesson finish loading before the study record is
        // opened and checked.
        waitFor("the lesson's text", () -> text(lesson, R.id.txt_courseclass_info).trim().length() > 0);

        Activity record = mine(index, R.id.lin_study_record_mine, StudyRecordActivity.class);
        answered();
        click(record, R.id.lin_course_studyrecord);
        ListView studied = record.findViewById(R.id.listview_studyrecord_list);
        waitForRows(studied, 1);
        assertEquals(Arrays.asList("抗菌药物合理使用", "进度: 50 %"), texts(row(studied, 0),
                R.id.txt_title_course_item, R.id.txt_grade_course_item));

        Activity favourites = mine(index, R.id.lin_collect_mine, FavRecordActivity.class);
        assertEquals(favourites.getResources().getColor(R.color.myBarColor), favourites.getWindow().getStatusBarColor());
        answered();
        click(favourites, R.id.lin_course_favrecord);
        ListView favoured = favourites.findViewById(R.id.listview_favrecord_list);
        waitForRows(favoured, 1);
        assertEquals("抗菌药物合理使用", texts(row(favoured, 0), R.id.txt_title_course_item).get(0));
        row(favoured, 0).performClick();
        // Course id 2 is the same course shown as studied, so both lists lead to one record.
        assertEquals(2L, started(favourites).getLongExtra("courseid", -1));
    }

    @Test
    public void favouritesAskAgainForAPageThatFailedToLoad() {
        // Adds nine favourites for member 2 (courses 7 through 15), so that together with the
        // seeded ones the list runs past one page of ten and a second page exists to fail and
        // retry.
        for (long course = 7; course <= 15; course++) {
            backend.insert("course_favors", Backend.obj("memberId", 2, "courseId", course, "time", System.currentTimeMillis()));
        }
        IndexActivity index = (IndexActivity) signIn("13800000002", "123456");
        Activity favourites = mine(index, R.id.lin_collect_mine, FavRecordActivity.class);
        answered();
        click(favourites, R.id.lin_course_favrecord);
        ListView list = favourites.findViewById(R.id.listview_favrecord_list);
        waitForRows(list, 10);
        // The toast text is the app's "server request failed" message, the only sign of the
        // failure the test checks.
        unreachable(() -> loadMore(list));
        toast("服务器请求失败");
        // The same load-more, tried again, must now bring the eleventh row.
        loadMore(list);
        waitForRows(list, 11);
    }

    @Test
    public void learningTasksShowTheirCountsPagesAndLessonsLeadingToTheirCourses() {
        IndexActivity index = (IndexActivity) signIn("13800000002", "123456");
        Activity tasks = mine(index, R.id.lin_learn_task_mine, LearnTaskActivity.class);
        ListView list = tasks.findViewById(R.id.xlv_tasks);
        waitForRows(list, 10);
        // eleven tasks, ten minutes watched today, more than the one other member
        assertEquals(Arrays.asList("11", "10", "100%"), Arrays.asList(text(tasks, R.id.txt_task_number),
                text(tasks, R.id.txt_duration_today), text(tasks, R.id.txt_exceed_other)));
        // The first task's row shows its title, 4 courses and 1 exam.
        assertEquals(Arrays.asList("新员工岗前培训", "4", "1"), texts(row(list, 0), R.id.tv_task_title,
                R.id.tv_course_count, R.id.tv_exam_count));
        // a page that failed to load is asked for again
        unreachable(() -> loadMore(list));
        toast("服务器请求失败");
        loadMore(list);
        waitForRows(list, 11);

        // Position 1 is passed with the view of row 0, and the started Intent carries task id 1.
        list.performItemClick(row(list, 0), 1, 0);
        Intent open = started(tasks);
        assertEquals(1L, open.getLongExtra("id", -1));
        // open starts the activity that the captured Intent names.
        Activity task = open(open);
        assertEquals(LearnTaskContentActivity.class, task.getClass());
        ExpandableListView groups = task.findViewById(R.id.elv_task_content);
        waitFor("the task", () -> text(task, R.id.tv_task_title).equals("新员工岗前培训"));
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        // Group 0 is unfinished while group 1 below is finished, so both status texts are covered.
        assertEquals(Arrays.asList("第一阶段 药理学基础", "未完成"), texts(adapter.getGroupView(0, false, null, groups),
                R.id.tv_task_group_title, R.id.tv_task_group_status));
        assertEquals("已完成", texts(adapter.getGroupView(1, false, null, groups), R.id.tv_task_group_status).get(0));
        assertEquals("第一节 抗菌药物分级管理", texts(adapter.getChildView(1, 0, false, null, groups), R.id.tv_task_child_title).get(0));
        // Children 1 and 2 of group 0 are a watched lesson (10 minutes, 10 watched) and an exam (2
        // questions, 100.0 points, 30 minutes), so both tip formats are checked.
        assertEquals(Arrays.asList("10分钟 已观看10分钟", "2题 100.0分 30分钟"), Arrays.asList(texts(adapter.getChildView(0, 1, false, null, groups),
                R.id.tv_task_child_tip).get(0), texts(adapter.getChildView(0, 2, false, null, groups), R.id.tv_task_child_tip).get(0)));

        // Expanding group 1 gives its children flat positions: with group 0 collapsed, 0 is group
        // 0, 1 is group 1 and 2 its first child, which is the position clicked next.
        groups.expandGroup(1);
        groups.performItemClick(adapter.getChildView(1, 0, false, null, groups), 2, 0);
        Intent course = started(task);
        assertEquals(CourseInfoActivity.class.getName(), course.getComponent().getClassName());
        // The child leads to CourseInfoActivity with course id 2, the course of that lesson.
        assertEquals(2L, course.getLongExtra("courseid", -1));
    }

    /** Opens the Mine tab and the screen its entry starts. */
    private static Activity mine(IndexActivity index, int entry, Class<? extends Activity> screen) {
        // lin_main_5 is the tab button that shows mineFragment.
        click(index, R.id.lin_main_5);
        // mineFragment is static and set only once the tab is shown, so reading its view earlier
        // would fail with null.
        waitFor("the Mine tab", () -> IndexActivity.mineFragment != null && IndexActivity.mineFragment.isVisible());
        IndexActivity.mineFragment.getView().findViewById(entry).performClick();
        Activity next = next(index);
        // Checking the class makes a wrong entry id fail here instead of in later lookups on the
        // wrong screen.
        assertEquals(screen, next.getClass());
        return next;
    }
}
