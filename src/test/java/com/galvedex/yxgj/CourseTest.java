/*
 * Robolectric tests that drive the app's home screen, course tab, course detail, lesson and
 * full-screen video against the harness's test backend. The home and course tabs are reached
 * through static fragment fields of IndexActivity. The course helper opens a detail screen and
 * waits until its action button shows a given label. lessons opens the lesson tab and returns the
 * lesson icons that most detail tests tap. Time-dependent behaviour such as video progress and
 * learning records is advanced with idle, which runs the main looper's clock on. Tests check
 * backend rows (records, favourites, memberships) after acting on a screen to prove the app sent
 * its changes.
 */
package com.galvedex.yxgj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvedex.yxgj.activity.AliyunVideoActivity;
import com.galvedex.yxgj.activity.CourseClassInfoActivity;
import com.galvedex.yxgj.activity.CourseInfoActivity;
import com.galvedex.yxgj.activity.ExamPaperActivity;
import com.galvedex.yxgj.activity.IndexActivity;
import com.galvedex.yxgj.activity.MemberOpenVIPActivity;
import com.galvedex.yxgj.activity.SearchActivity;
import com.galvedex.yxgj.xlistview.XListView;
import com.google.gson.JsonObject;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseTest extends Harness {

    // ---- home and course tabs ----

    @Test
    public void homeShowsBannersAndCoursesTwoToARowAndOpensThem() {
        // signIn returns the home screen, which here is an IndexActivity.
        IndexActivity index = (IndexActivity) signIn("13800000001", "123456");
        View home = IndexActivity.mainFragment.getView();
        ViewGroup hot = home.findViewById(R.id.main_hotcourse_lin);
        ViewGroup fresh = home.findViewById(R.id.main_newcourse_lin);
        // Each child is one row holding two courses, so three rows show up to six courses in each
        // section.
        waitFor("hot and new courses", () -> hot.getChildCount() == 3 && fresh.getChildCount() == 3);
        // the three enabled banners of location 9, each through the image loader, with its title
        Banner banner = home.findViewById(R.id.main_banner);
        assertEquals(3, ((ViewGroup) banner.getChildAt(0)).getChildCount());
        assertTrue(visibleTexts(index).contains("执业药师考前冲刺班火热报名"));
        // hottest first: a paid course free for VIP beside a free one
        View row = hot.getChildAt(0);
        // In each row, item1 is the left course and item2 the right.
        assertEquals(Arrays.asList("执业药师考前冲刺", "¥ 299", "VIP免费"), texts(row, R.id.txt_title_hotcourse_item1,
                R.id.txt_price_hotcourse_item1, R.id.txt_grade_hotcourse_item1));
        assertEquals("抗菌药物合理使用", texts(row, R.id.txt_title_hotcourse_item2).get(0));
        // A free course hides its price altogether instead of showing zero.
        assertEquals(View.GONE, row.findViewById(R.id.txt_price_hotcourse_item2).getVisibility());
        assertEquals("免费", texts(row, R.id.txt_grade_hotcourse_item2).get(0));
        // newest first: a paid course without VIP, then a VIP course
        assertEquals(Arrays.asList("临床药学查房实务", "¥ 149", ""), texts(fresh.getChildAt(0), R.id.txt_title_hotcourse_item2,
                R.id.txt_price_hotcourse_item2, R.id.txt_grade_hotcourse_item2));
        assertEquals(Arrays.asList("药品质量标准解读", "VIP免费"), texts(fresh.getChildAt(1), R.id.txt_title_hotcourse_item1,
                R.id.txt_grade_hotcourse_item1));

        // The right-hand course of the first hot row is course 2, so its id must reach the detail.
        row.findViewById(R.id.main_hotcourse_lin2_item).performClick();
        assertEquals(2L, started(index).getLongExtra("courseid", -1));
        // The advertisement opens the detail of the advertised course; next() gives the created
        // screen, so its loaded title can be checked.
        home.findViewById(R.id.lin_fragment_main_adv).performClick();
        Activity ad = next(index);
        assertEquals(CourseInfoActivity.class, ad.getClass());
        waitFor("the advertised course", () -> text(ad, R.id.txt_title_course_item).equals("执业药师考前冲刺"));
        home.findViewById(R.id.lin_search).performClick();
        Intent search = started(index);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search is opened with the viewtable flag set.
        assertTrue(search.getBooleanExtra("viewtable", false));
    }

    @Test
    public void homeLeftBeforeItsCoursesArriveClosesQuietly() {
        // The intent that would start the home screen after sign-in, built here by hand so its
        // whole life can run inside the lock.
        Intent home = started(logIn("13800000001", "123456"));
        // the backend answers only once the home screen is gone
        synchronized (backend) {
            // The whole lifecycle up to destroy runs while the test holds the backend's monitor,
            // which the comment above relies on to keep replies back.
            Robolectric.buildActivity(IndexActivity.class, home).setup().pause().stop().destroy();
        }
        // The test has no assertion: it passes if the replies that arrive for the destroyed screen
        // are handled without throwing.
        answered();
    }

    @Test
    public void moreLinksSwitchToTheCourseTabSortedAsTheySay() {
        IndexActivity index = (IndexActivity) signIn("13800000001", "123456");
        View home = IndexActivity.mainFragment.getView();
        // The hot link switches to the course tab sorted hottest first, and the list must show its
        // second course before the checks.
        home.findViewById(R.id.txt_fragment_main_hotmore).performClick();
        View tab = courseTab("抗菌药物合理使用");
        assertEquals("最热", text(tab, R.id.txt_course_type_3));
        assertEquals(Arrays.asList("执业药师考前冲刺", "抗菌药物合理使用", "儿童用药安全"), titles(tab).subList(0, 3));

        // Returns to the home tab, so the next link's tab switch is a real change.
        click(index, R.id.lin_main_1);
        home.findViewById(R.id.txt_fragment_main_newmore).performClick();
        tab = courseTab("临床药学查房实务");
        assertEquals("最新", text(tab, R.id.txt_course_type_3));
        assertEquals(Arrays.asList("执业药师考前冲刺", "临床药学查房实务", "药品质量标准解读"), titles(tab).subList(0, 3));

        // "more" keeps the sort chosen last
        click(index, R.id.lin_main_1);
        // The plain more link, after the newest sort was chosen, keeps that sort instead of
        // resetting it.
        home.findViewById(R.id.lin_fragment_main_morecourse).performClick();
        assertEquals("最新", text(courseTab("临床药学查房实务"), R.id.txt_course_type_3));
    }

    @Test
    public void courseListPagesAndSearchesFromTheFirstPage() {
        IndexActivity index = (IndexActivity) signIn("13800000001", "123456");
        click(index, R.id.lin_main_2);
        View tab = courseTab(null);
        XListView list = tab.findViewById(R.id.listview_fragment_course_list);
        // One load-more brings the list from ten to 16 courses.
        loadMore(list);
        waitFor("the second page", () -> titles(tab).size() == 16);
        // Pulling down reloads only the first page, dropping the second.
        pullDown(list);
        waitFor("the first page again", () -> titles(tab).size() == 10);

        loadMore(list);
        waitFor("the second page", () -> titles(tab).size() == 16);
        ((TextView) tab.findViewById(R.id.edit_input_search)).setText("药物");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txt_cancel_search).getVisibility());
        tab.findViewById(R.id.txt_search).performClick();
        waitFor("the courses named with the keyword", () -> titles(tab).size() == 6);
        for (String title : titles(tab)) {
            assertTrue(title, title.contains("药物"));
        }
        // Cancelling clears the keyword and reloads the first page of ten.
        tab.findViewById(R.id.txt_cancel_search).performClick();
        waitFor("all courses", () -> titles(tab).size() == 10);
        assertEquals(View.GONE, tab.findViewById(R.id.txt_cancel_search).getVisibility());

        // Row 1 is used because row 0 of an XListView may be its header.
        row(courses(tab), 1).performClick();
        assertEquals(CourseInfoActivity.class.getName(), started(index).getComponent().getClassName());
    }

    /** On a phone's screen: the category popup is the screen's height less 400 px. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void categoryFilterNarrowsToASubcategoryOrAWholeCategory() {
        IndexActivity index = (IndexActivity) signIn("13800000001", "123456");
        click(index, R.id.lin_main_2);
        View tab = courseTab(null);
        // a top category, then all of it
        View panel = popup(tab, R.id.lin_course_type_1);
        ListView top = panel.findViewById(R.id.listview_selecttype_itme);
        frames("top categories", () -> top.getChildCount() == 3);
        // Picking the third top category and then its all option lists that category's seven
        // courses.
        top.performItemClick(top.getChildAt(2), 2, 2);
        panel.findViewById(R.id.text_selecttype_all).performClick();
        waitFor("the whole category's courses", () -> titles(tab).size() == 7);
        assertTrue(titles(tab).containsAll(Arrays.asList("执业药师考前冲刺", "用药咨询沟通技巧", "老年人合理用药")));

        // another top category, then one of its subcategories
        View again = popup(tab, R.id.lin_course_type_1);
        ListView tops = again.findViewById(R.id.listview_selecttype_itme);
        ViewGroup subs = again.findViewById(R.id.lin_selecttype_info_item);
        // The popup reopens with the last picked category's two subcategories already shown.
        frames("the picked category's subcategories", () -> tops.getChildCount() == 3 && subs.getChildCount() == 2);
        assertEquals("处方审核", texts(subs.getChildAt(0), R.id.txt_title_typeinfo_item1).get(0));
        // Picking the first top category replaces the subcategories with its own two.
        tops.performItemClick(tops.getChildAt(0), 0, 0);
        assertEquals(2, subs.getChildCount());
        assertEquals("心血管药物", texts(subs.getChildAt(1), R.id.txt_title_typeinfo_item1).get(0));
        subs.getChildAt(1).findViewById(R.id.typeinfo_lin1_item).performClick();
        waitFor("the subcategory's courses", () -> titles(tab).size() == 3);
        assertTrue(titles(tab).containsAll(Arrays.asList("抗凝药物管理", "心律失常药物治疗", "心血管药物治疗进展")));

        // The second all option clears the category filter and restores the first page of ten.
        popup(tab, R.id.lin_course_type_1).findViewById(R.id.text_selecttype_all_1).performClick();
        waitFor("all courses", () -> titles(tab).size() == 10);

        // more categories than the popup shows: a row tapped further down is marked, and the popup
        // opens again on it
        for (int i = 1; i <= 12; i++) {
            // Twelve extra top categories make fifteen with the three existing ones, more than the
            // popup shows at once.
            backend.insert("course_categories", Backend.obj("name", "分类" + i, "pid", 0, "olevel", 0));
        }
        View longer = popup(tab, R.id.lin_course_type_1);
        ListView all = longer.findViewById(R.id.listview_selecttype_itme);
        frames("all top categories", () -> all.getCount() == 15 && all.getChildCount() > 0);
        // Scrolls to the last of the fifteen so its row view exists, then waits for the layout.
        all.setSelection(14);
        frames("the list scrolled down", () -> all.getLastVisiblePosition() == 14);
        View last = all.getChildAt(all.getChildCount() - 1);
        all.performItemClick(last, 14, 14);
        // The tapped row is marked by a background of the highlight color.
        assertEquals(tab.getResources().getColor(R.color.more_bg_color10), ((ColorDrawable) last.getBackground()).getColor());
        longer.findViewById(R.id.text_selecttype_all).performClick();
        View reopened = popup(tab, R.id.lin_course_type_1);
        // The test takes a tag on the all option as the sign that the reopened popup remembers the
        // category picked lower down.
        frames("the picked category again", () -> reopened.findViewById(R.id.text_selecttype_all).getTag() != null);
    }

    @Test
    public void vipAndFreeFiltersWithNewestOrHottestSort() {
        IndexActivity index = (IndexActivity) signIn("13800000001", "123456");
        click(index, R.id.lin_main_2);
        View tab = courseTab(null);
        // The sort is set to newest first before the VIP filter, so the filter is applied with
        // that sort.
        popup(tab, R.id.lin_course_type_3).findViewById(R.id.lin_selecttype_new).performClick();
        popup(tab, R.id.lin_course_type_2).findViewById(R.id.lin_selectfree_member).performClick();
        // Six courses are VIP courses, and each shows the VIP-free grade.
        waitFor("VIP courses", () -> titles(tab).size() == 6);
        assertEquals("VIP课程", text(tab, R.id.txt_course_type_2));
        for (String grade : column(courses(tab), R.id.txt_grade_course_item)) {
            assertEquals("VIP免费", grade);
        }
        popup(tab, R.id.lin_course_type_2).findViewById(R.id.lin_selectfree_free).performClick();
        // The same eight free courses come in newest order here and in hottest order after the
        // sort changes.
        waitFor("free courses, newest first", () -> titles(tab).equals(Arrays.asList("心律失常药物治疗", "老年人合理用药",
                "儿童用药安全", "抗菌药物合理使用", "药事管理法规", "中药饮片调剂", "药物制剂工艺入门", "药理学基础")));
        popup(tab, R.id.lin_course_type_3).findViewById(R.id.lin_selecttype_hot).performClick();
        waitFor("free courses, hottest first", () -> titles(tab).equals(Arrays.asList("抗菌药物合理使用", "儿童用药安全",
                "药理学基础", "老年人合理用药", "药物制剂工艺入门", "中药饮片调剂", "药事管理法规", "心律失常药物治疗")));
        assertEquals("最热", text(tab, R.id.txt_course_type_3));
        // All clears the VIP or free filter, bringing back the first page of ten.
        popup(tab, R.id.lin_course_type_2).findViewById(R.id.lin_selectfree_all).performClick();
        waitFor("all courses", () -> titles(tab).size() == 10);
    }

    // ---- course detail ----

    @Test
    public void freeCourseIsJoinedAndItsTextLessonIsShownAndRecorded() {
        signIn("13800000001", "123456");
        // Course 1 is free, so its button offers to join.
        Activity course = course(1L, "加入学习");
        assertEquals("药理学基础", text(course, R.id.txt_title_course_item));
        assertEquals(View.GONE, course.findViewById(R.id.txt_price_courseinfo).getVisibility());
        assertEquals("免费", text(course, R.id.txt_grade_courseinfo));
        // Before joining, the video and exam lessons show disabled icons, and the text lesson only
        // toasts.
        List<ImageView> icons = lessons(course, 3);
        assertEquals(R.drawable.ic_video_disable, icon(icons.get(1)));
        assertEquals(R.drawable.ic_start_test_disable, icon(icons.get(2)));
        icons.get(0).performClick();
        toast("请先加入学习");

        click(course, R.id.text_courseinfo_buy);
        alert("加入学习成功").getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After joining, the button is made invisible, not gone, and a membership row exists on
        // the backend.
        waitFor("access", () -> course.findViewById(R.id.text_courseinfo_buy).getVisibility() == View.INVISIBLE);
        assertTrue(visibleTexts(course).indexOf("加入学习") < 0);
        assertTrue(backend.first("course_members", row -> row.get("memberId").getAsLong() == 1
                && row.get("courseId").getAsLong() == 1) != null);

        icons.get(0).performClick();
        // The text lesson's icon turns to its enabled form once joined.
        assertEquals(R.drawable.ic_img_and_txt, icon(icons.get(0)));
        Activity lesson = next(course);
        assertEquals(CourseClassInfoActivity.class, lesson.getClass());
        assertEquals("第一节 药物作用的基本规律", text(lesson, R.id.txt_title));
        waitFor("the lesson's text", () -> text(lesson, R.id.txt_courseclass_info).trim().equals("药物作用具有选择性，剂量决定效应。"));
        // Opening the lesson stores a learning record for member 1 and lesson 1.
        assertTrue(record(1, 1) != null);
    }

    @Test
    public void descriptionAndLessonImagesLoadWithoutHoldingTheScreen() {
        // Signs in without building the home screen, so only the detail and lesson screens talk to
        // the backend.
        started(logIn("13800000002", "123456"));
        String image = "<img src=\"/files/course1.png\">";
        // The description and the first lesson's text both carry the same image, so each screen's
        // image load is checked in turn.
        backend.find("courses", 1).addProperty("abstracts", "<p>简介</p>" + image);
        backend.find("course_classes", 1).addProperty("imageText", "<p>正文</p>" + image);
        // the screen and its text show while the image is on its way, and the image follows
        backend.hold("course1.png");
        // The second member's button label on course 1 is empty, so the wait is for that empty
        // label.
        Activity course = course(1L, "");
        assertTrue(text(course, R.id.text_content_courseinfo).startsWith("简介"));
        // With the image held, the text is already shown but has no fetched picture.
        assertFalse(image(course, R.id.text_content_courseinfo));
        backend.letGo("course1.png");
        waitFor("the description with its image", () -> image(course, R.id.text_content_courseinfo));
        // Holding the image again makes the lesson screen load it afresh, not from the
        // description's finished load.
        backend.hold("course1.png");
        lessons(course, 3).get(0).performClick();
        Activity lesson = next(course);
        waitFor("the lesson's text", () -> text(lesson, R.id.txt_courseclass_info).startsWith("正文"));
        assertFalse(image(lesson, R.id.txt_courseclass_info));
        backend.letGo("course1.png");
        waitFor("the lesson with its image", () -> image(lesson, R.id.txt_courseclass_info));
    }

    @Test
    public void vipCourseOffersVipToANonMemberAndJoiningToAVipMember() {
        signIn("13800000001", "123456");
        // Course 3 is a VIP course, so for a non-member the join button is hidden and the VIP
        // offer shows.
        Activity course = course(3L, "");
        waitFor("open VIP", () -> text(course, R.id.text_courseinfo_member).equals("开通会员"));
        assertEquals(View.GONE, course.findViewById(R.id.text_courseinfo_buy).getVisibility());
        assertEquals("VIP免费", text(course, R.id.txt_grade_courseinfo));
        // Tapping the video lesson only toasts, because the member has no VIP.
        lessons(course, 2).get(1).performClick();
        toast("请先开通会员");
        click(course, R.id.text_courseinfo_member);
        org.robolectric.shadows.ShadowActivity.IntentForResult vip = shadowOf(course).getNextStartedActivityForResult();
        assertEquals(MemberOpenVIPActivity.class.getName(), vip.intent.getComponent().getClassName());
        // The VIP screen is started for a result with request code 1.
        assertEquals(1, vip.requestCode);

        // a VIP member may join a paid course that is free for VIP
        signIn("13800000002", "123456");
        // A paid course that is free for VIP still shows its price, but a VIP member can join it.
        Activity paid = course(428L, "加入学习");
        assertEquals("¥ 299", text(paid, R.id.txt_price_courseinfo));
        click(paid, R.id.text_courseinfo_buy);
        alert("加入学习成功").getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("access", () -> paid.findViewById(R.id.text_courseinfo_buy).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void favouriteTogglesOnTheBackend() {
        signIn("13800000001", "123456");
        Activity course = course(2L, "加入学习");
        assertEquals("收藏", text(course, R.id.text_courseinfo_collect));
        click(course, R.id.lin_courseinfo_collect);
        waitFor("favourite", () -> text(course, R.id.text_courseinfo_collect).equals("已收藏"));
        assertEquals(R.drawable.fav_selected, icon(course.findViewById(R.id.image_courseinfo_collect)));
        // Exactly one favourite row exists for member 1 after the tap.
        assertEquals(1, backend.rows("course_favors", row -> row.get("memberId").getAsLong() == 1).size());

        // A newly opened detail reads the favourite state from the backend, and a second tap
        // removes the row.
        Activity again = course(2L, "加入学习");
        waitFor("favourite state", () -> text(again, R.id.text_courseinfo_collect).equals("已收藏"));
        click(again, R.id.lin_courseinfo_collect);
        waitFor("not favourite", () -> text(again, R.id.text_courseinfo_collect).equals("收藏"));
        assertEquals(0, backend.rows("course_favors", row -> row.get("memberId").getAsLong() == 1).size());
    }

    @Test
    public void videoPlaysPausesMutesSeeksRecordsAndComesBackFromFullScreen() {
        signIn("13800000002", "123456");
        // The second member has VIP, so the video lessons of course 3 are playable.
        CourseInfoActivity course = (CourseInfoActivity) course(3L, "");
        // another video lesson plays a while first
        backend.insert("course_classes", Backend.obj("courseId", 3, "title", "第三节 心衰病例", "courseType", 1, "courseFileId", 2, "time", 900));
        List<ImageView> icons = lessons(course, 3);
        icons.get(2).performClick();
        SeekBar seek = course.findViewById(R.id.seekbar_info_video_times);
        assertEquals(View.VISIBLE, course.findViewById(R.id.relateve_video).getVisibility());
        // The seek bar's maximum is the video length in milliseconds, 600000 being ten minutes,
        // and it is enabled once the video is ready.
        waitFor("the video", () -> seek.getMax() == 600000 && seek.isEnabled());
        idle(5);
        // this one then plays afresh, counted once and from its own start
        icons.get(1).performClick();
        answered();
        // Tapping the video area shows the playback controls.
        click(course, R.id.relateve_video);
        assertEquals(View.VISIBLE, course.findViewById(R.id.lin_video_control).getVisibility());

        click(course, R.id.image_info_video_play);
        assertEquals(R.drawable.video_play, icon(course.findViewById(R.id.image_info_video_play)));
        idle(1);
        // While paused, the progress stays the same over the next five seconds.
        int paused = seek.getProgress();
        idle(5);
        assertEquals(paused, seek.getProgress());
        click(course, R.id.image_info_video_play);
        assertEquals(R.drawable.video_stop, icon(course.findViewById(R.id.image_info_video_play)));
        click(course, R.id.image_info_video_silen);
        assertEquals(R.drawable.video_silent_off, icon(course.findViewById(R.id.image_info_video_silen)));
        // Calls the seek listener directly with fromUser true, as a user's drag would, to jump to
        // 300000 ms.
        course.onProgressChanged(seek, 300000, true);
        idle(1);
        assertTrue(seek.getProgress() >= 300000);

        // a record after a minute of playing (the count starts at 1), 59 s past the seek
        idle(59);
        waitFor("the first record, past the seek", () -> record(2, 5) != null && record(2, 5).get("duration").getAsLong() == 60
                && record(2, 5).get("position").getAsLong() > 300000);
        long minute = record(2, 5).get("position").getAsLong();
        // The position recorded is the seek target plus the 59 seconds played after it, 359000 ms
        // give or take 500.
        assertEquals(300000 + 59000, minute, 500);

        click(course, R.id.image_info_video_window);
        Intent full = started(course);
        // Full screen starts the player screen for the same course file, id 2.
        assertEquals(2L, full.getLongExtra("coursefileid", -1));
        ActivityController<AliyunVideoActivity> screen = Robolectric.buildActivity(AliyunVideoActivity.class, full).setup();
        AliyunVideoActivity player = screen.get();
        SeekBar fullSeek = player.findViewById(R.id.seekbar_info_video_times_aliyun);
        waitFor("the full-screen video", () -> fullSeek.isEnabled());
        // The full-screen seek bar starts within 200 of the videoduration extra passed in.
        assertEquals(full.getIntExtra("videoduration", 0), fullSeek.getProgress(), 200);
        idle(61);
        // Another 61 s of playing in full screen adds a record at 120 s, one minute past the
        // first.
        waitFor("the full screen's record", () -> record(2, 5).get("duration").getAsLong() == 120);
        long twoMinutes = record(2, 5).get("position").getAsLong();
        assertEquals(minute + 60000, twoMinutes, 500);
        click(player, R.id.image_info_video_window_aliyun);
        assertTrue(player.isFinishing());
        screen.pause().stop().destroy();
        // Leaving full screen finishes the player with the position reached in its result.
        int reached = shadowOf(player).getResultIntent().getIntExtra("videoprogress", 0);
        assertTrue(reached > 400000);
        // Hands the player's result back to the detail, which must continue from that position.
        shadowOf(course).receiveResult(full, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(reached, seek.getProgress());
        idle(61);
        // The count goes on in the detail, reaching 180 s one minute later.
        waitFor("the count going on after full screen", () -> record(2, 5).get("duration").getAsLong() == 180);
        assertTrue(seek.getProgress() > reached);
        assertEquals(twoMinutes + 60000, record(2, 5).get("position").getAsLong(), 500);

        // a text lesson stops the video and its count
        icons.get(0).performClick();
        // After a text lesson is opened, a further 61 s adds nothing to the record.
        idle(61);
        answered();
        assertEquals(180, record(2, 5).get("duration").getAsLong());
    }

    @Test
    public void lessonExamShowsItsScoresAndStartsThePaper() {
        backend.find("examinations", 1).addProperty("qScore", 100); // a whole number, without ".0"
        signIn("13800000002", "123456");
        Activity course = course(1L, "");
        List<ImageView> icons = lessons(course, 3);
        icons.get(2).performClick();
        // The panel text is built from the examination's question count, total score and pass
        // mark.
        waitFor("the exam panel", () -> text(course, R.id.text_courseinfo_competition).equals("本次考试共 2 道题，总分 100 分，及格为 60 分。"));
        assertEquals(View.VISIBLE, course.findViewById(R.id.lin_courseinfo_competition).getVisibility());
        // Opening the exam lesson stores a learning record for lesson 3.
        waitFor("the exam's record", () -> record(2, 3) != null);
        click(course, R.id.text_courseinfo_competition_start);
        Intent paper = started(course);
        assertEquals(ExamPaperActivity.class.getName(), paper.getComponent().getClassName());
        assertEquals(1L, paper.getLongExtra("examinationid", -1));
        assertEquals(1L, paper.getLongExtra("exampaperid", -1));
        // The exam duration is passed in seconds, 1800 for half an hour.
        assertEquals(1800L, paper.getLongExtra("examduration", -1));
        click(course, R.id.image_courseinfo_competition_left);
        assertEquals(View.GONE, course.findViewById(R.id.lin_courseinfo_competition).getVisibility());

        // Without an examination id on the lesson, tapping it only shows an alert and the panel
        // stays hidden.
        backend.find("course_classes", 3).remove("examinationId");
        icons.get(2).performClick();
        alert("无相关考试信息");
        assertEquals(View.GONE, course.findViewById(R.id.lin_courseinfo_competition).getVisibility());
    }

    // ---- helpers ----

    /** Opens the course detail as the app does and waits for its action button to read the label. */
    private static Activity course(long id, String buy) {
        // Opens the detail with the same extra the app's own links use.
        Activity course = open(new Intent(RuntimeEnvironment.getApplication(), CourseInfoActivity.class).putExtra("courseid", id));
        // All three texts fill only after the course, its membership and its favourite state have
        // loaded, so their labels are final when the wait ends.
        waitFor("the course", () -> text(course, R.id.txt_title_course_item).length() > 0 && text(course, R.id.text_courseinfo_buy).equals(buy)
                && text(course, R.id.text_courseinfo_collect).length() > 0);
        answered();
        return course;
    }

    /** Opens the lesson tab and returns the lessons' type icons. */
    static List<ImageView> lessons(Activity course, int count) {
        // The tab's lesson rows are built after the tap, so the wait is for exactly the expected
        // count.
        click(course, R.id.lin_courseinfo_object);
        ViewGroup list = course.findViewById(R.id.lin_courseinfo_tag_objectlist);
        waitFor("the lessons", () -> list.getChildCount() == count);
        List<ImageView> icons = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            icons.add(list.getChildAt(i).findViewById(R.id.image_type_courseclass_item));
        }
        return icons;
    }

    /**
     * Returns the first learning record of the member for the lesson, or null when none exists
     * yet.
     */
    private JsonObject record(long member, long lesson) {
        return backend.first("course_class_records", row -> row.get("memberId").getAsLong() == member
                && row.get("courseClassId").getAsLong() == lesson);
    }

    /** Runs the main looper on for the given seconds of the app's clock (and a frame). */
    private static void idle(int seconds) {
        // Adds 20 ms for a frame, so idle(59) runs the clock on by 59020 ms and idle(0) still runs
        // 20 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 20));
    }

    /** Waits as waitFor does, letting the app's clock run on so that views are laid out. */
    private static void frames(String what, java.util.function.BooleanSupplier condition) {
        waitFor(what, () -> {
            // Runs the clock a frame before each check, since layout of popups and scrolled lists
            // happens only as the looper runs.
            idle(0);
            return condition.getAsBoolean();
        });
    }

    /** Whether the text shows the image the app fetched, at the picture's size. */
    private static boolean image(Activity screen, int id) {
        CharSequence text = ((TextView) screen.findViewById(id)).getText();
        // Plain text has no spans, so it counts as showing no image.
        ImageSpan[] images = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class) : new ImageSpan[0];
        // A width of 160 marks the fetched picture; before it arrives the span's drawable has
        // empty bounds.
        return images.length == 1 && images[0].getDrawable().getBounds().width() == 160;
    }

    private static int icon(ImageView view) {
        // The resource id the drawable was created from, which identifies which icon is shown.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The course tab's view once its list shows the title (or any rows). */
    private static View courseTab(String title) {
        // Waits for the static fragment, its view and a non-empty list, and when a title is given,
        // for that title to be among the rows.
        waitFor("the course tab", () -> IndexActivity.courseFragment != null && IndexActivity.courseFragment.getView() != null
                && !titles(IndexActivity.courseFragment.getView()).isEmpty()
                && (title == null || titles(IndexActivity.courseFragment.getView()).contains(title)));
        return IndexActivity.courseFragment.getView();
    }

    /** Taps a filter tab and returns the popup's panel. */
    private static View popup(View tab, int id) {
        tab.findViewById(id).performClick();
        // The popup is taken as the latest one the application opened, so the tap must open one
        // each time.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // Runs a frame, so the popup's content is laid out before the caller reads its children.
        idle(0);
        return window.getContentView();
    }

    private static ListView courses(View tab) {
        return tab.findViewById(R.id.listview_fragment_course_list);
    }

    private static List<String> titles(View tab) {
        return column(courses(tab), R.id.txt_title_course_item);
    }

    /** Scrolls the list to its top, drags it down past its header and lets go. */
    private static void pullDown(ListView list) {
        // Starts from the top, since a pull-down only refreshes when the list is already scrolled
        // to its start.
        list.setSelection(0);
        idle(0);
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Ten move events of 60 px each drag the finger from y = 10 down to 600, far enough to
        // pass the header.
        for (int y = 60; y <= 600; y += 60) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 10, 600, 0));
    }
}
