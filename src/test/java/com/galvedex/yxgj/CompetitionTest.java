/*
 * Robolectric tests that drive the app's competition screens against the test backend held by the
 * harness. These screens are the home screen's competition tab, the competition detail, the exam
 * rooms, the member's own sign-ups and the member list screen. competitionTab must run first in
 * the tab tests, because it fills the home, tab and list fields that titles, showsOnly and
 * chooseStatus read. openDetail (or open) sets the detail field that introduction and
 * confirmSignUp use. Several tests edit a row returned by backend.find or backend.first and then
 * reopen a screen, so they rely on that row being the one the backend serves.
 */
package com.galvedex.yxgj;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvedex.yxgj.activity.CityActivity;
import com.galvedex.yxgj.activity.CompetitionInfoActivity;
import com.galvedex.yxgj.activity.CompetitionMyActivity;
import com.galvedex.yxgj.activity.ExamPaperActivity;
import com.galvedex.yxgj.activity.ExamPaperCartResultActivity;
import com.galvedex.yxgj.activity.ExaminationRoomActivity;
import com.galvedex.yxgj.activity.IndexActivity;
import com.galvedex.yxgj.activity.MainActivity;
import com.galvedex.yxgj.fragment.InfoFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompetitionTest extends Harness {

    /**
     * The home screen opened by competitionTab, also the activity whose started intents the tab
     * tests inspect.
     */
    private Activity home;
    /**
     * Root view of the competition tab's fragment, from which filters, search box and list are
     * looked up.
     */
    private View tab;
    private ListView list;

    /** The competition tab of the member's home screen, its first page shown. */
    private void competitionTab(String phone, int firstPage) {
        // home(phone) yields a controller, so get() is needed to reach the running activity.
        home = home(phone).get();
        click(home, R.id.lin_main_4);
        // The fragment is reached through a static field of IndexActivity, so the wait requires
        // both that it exists and that it is visible before its view is read.
        waitFor("the competition tab", () -> IndexActivity.infoFragment != null && IndexActivity.infoFragment.isVisible());
        tab = fragment(home, InfoFragment.class).getView();
        list = tab.findViewById(R.id.listview_fragment_info_list);
        // The caller passes the size of the first page, so every tab test starts with a fully
        // loaded first page.
        waitForRows(list, firstPage);
    }

    private List<String> titles() {
        return column(list, R.id.txt_title_main_item);
    }

    private void showsOnly(String... titles) {
        // Equality on the whole list checks order as well as content, and waiting covers a reload
        // that arrives after the tap.
        waitFor(Arrays.toString(titles), () -> titles().equals(Arrays.asList(titles)));
    }

    @Test
    public void tabListsPublishedCompetitionsPagedAndSearches() {
        // The first page holds ten competitions, in the order asserted below.
        competitionTab("13800000001", 10);
        assertEquals(Arrays.asList("抗菌药物合理使用竞赛", "医院药学论文评比", "青年药师演讲比赛", "合理用药知识竞赛", "处方审核挑战赛",
                "药学技能竞赛", "药学服务技能大赛", "临床药师案例大赛", "中药鉴别大赛", "药物警戒知识赛"), titles());
        // After one load-more the list reaches 12 rows, which is all of them, so the title checked
        // next is absent from every page and not merely from an unloaded one.
        loadMore(list);
        waitForRows(list, 12);
        assertFalse(titles().contains("院内药学选拔赛"));

        ((EditText) tab.findViewById(R.id.edit_input_search)).setText("药学");
        // The cancel control appears as soon as text is typed, before the search is run.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txt_cancel_search).getVisibility());
        tab.findViewById(R.id.txt_search).performClick();
        // The last expected title is not among the first ten, so the search covers all
        // competitions, not only the rows already loaded.
        showsOnly("医院药学论文评比", "药学技能竞赛", "药学服务技能大赛", "药学科普创作大赛");

        // Cancelling drops the keyword, reloads the first page of ten and hides the cancel control
        // again.
        tab.findViewById(R.id.txt_cancel_search).performClick();
        waitForRows(list, 10);
        assertEquals(View.GONE, tab.findViewById(R.id.txt_cancel_search).getVisibility());
    }

    @Test
    public void dateFilterTakesWeekMonthOrACalendarDay() {
        competitionTab("13800000001", 10);
        tab.findViewById(R.id.lin_info_type_time).performClick();
        inPopup(R.id.txt_dialog_bottom_date_week).performClick();
        // The week filter is proven by one title that must be present and one that must be gone,
        // since the exact set depends on the current date.
        waitFor("this week", () -> titles().contains("处方审核挑战赛") && !titles().contains("合理用药知识竞赛"));
        assertFalse(titles().contains("中药鉴别大赛"));
        assertEquals("本周", ((TextView) tab.findViewById(R.id.txt_info_type_time)).getText().toString());

        tab.findViewById(R.id.lin_info_type_time).performClick();
        inPopup(R.id.txt_dialog_bottom_date_month).performClick();
        waitFor("this month", () -> titles().contains("处方审核挑战赛") && !titles().contains("合理用药知识竞赛"));
        assertEquals("本月", ((TextView) tab.findViewById(R.id.txt_info_type_time)).getText().toString());

        tab.findViewById(R.id.lin_info_type_time).performClick();
        // Opening the filter again shows a month grid in the same popup.
        GridView days = (GridView) inPopup(R.id.gridview_date);
        Calendar today = Calendar.getInstance();
        // Grid position d holds day d + 1 of the month, so today's cell is DAY_OF_MONTH − 1, for
        // example position 14 on the 15th.
        int day = today.get(Calendar.DAY_OF_MONTH) - 1;
        days.performItemClick(days.getAdapter().getView(day, null, days), day, 0);
        showsOnly("处方审核挑战赛");
        // The label is year-month-day without zero padding, with Calendar's zero-based month
        // shifted by one, so March reads 3.
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH),
                ((TextView) tab.findViewById(R.id.txt_info_type_time)).getText().toString());

        tab.findViewById(R.id.lin_info_type_time).performClick();
        // Choosing all removes the date filter and brings back the first page of ten.
        inPopup(R.id.txt_dialog_bottom_date_all).performClick();
        waitForRows(list, 10);

        tab.findViewById(R.id.lin_info_type_time).performClick();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The popup's next-month arrow and the Calendar move together, so first always names the
        // month the grid shows.
        while (first.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) { // a month that starts on a Monday reads right either way
            inPopup(R.id.img_dialog_bottom_date_right).performClick();
            first.add(Calendar.MONTH, 1);
        }
        GridView month = (GridView) inPopup(R.id.gridview_date);
        StringBuilder weekdays = new StringBuilder(), shown = new StringBuilder();
        // Builds the weekday characters of the month's first seven days: DAY_OF_WEEK runs from
        // Sunday = 1, so a month starting on a Wednesday (4) begins with index 3 of the string.
        for (int d = 0; d < 7; d++, first.add(Calendar.DATE, 1)) {
            weekdays.append("日一二三四五六".charAt(first.get(Calendar.DAY_OF_WEEK) - 1));
            // The grid's first seven cells must show the weekdays of days 1 to 7, which proves the
            // grid lines up each day with its weekday.
            shown.append(text(month.getAdapter().getView(d, null, month), R.id.txtWeekDateMB));
        }
        assertEquals(weekdays.toString(), shown.toString());
    }

    @Test
    public void areaFilterTakesTheCityChosenOrAll() {
        competitionTab("13800000001", 10);
        tab.findViewById(R.id.lin_info_type_area).performClick();
        // Tapping the area filter starts the city picker instead of a popup, so the check is on
        // the intent.
        Intent city = started(home);
        assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());
        assertEquals("infofragment", city.getStringExtra("activity"));
        // No city has been chosen yet, so selectid is 0; the default of −1 tells a missing extra
        // apart from that.
        assertEquals(0L, city.getLongExtra("selectid", -1));

        // Delivers the picker's answer with result code 1 as if the user picked a city, which
        // filters the list down to two competitions and relabels the filter.
        shadowOf(home).receiveResult(city, 1, new Intent().putExtra("index", 3).putExtra("cityid", 31L).putExtra("cityname", "广州市"));
        showsOnly("处方审核挑战赛", "药物警戒知识赛");
        assertEquals("广州市", ((TextView) tab.findViewById(R.id.txt_info_type_area)).getText().toString());

        tab.findViewById(R.id.lin_info_type_area).performClick();
        city = started(home);
        // Reopening the picker passes the city chosen before as selectid.
        assertEquals(31L, city.getLongExtra("selectid", -1));
        // A city id of 0 with an empty name clears the area filter, and the label returns to its
        // default.
        shadowOf(home).receiveResult(city, 1, new Intent().putExtra("index", 0).putExtra("cityid", 0L).putExtra("cityname", ""));
        waitForRows(list, 10);
        assertEquals("地区", ((TextView) tab.findViewById(R.id.txt_info_type_area)).getText().toString());
    }

    /**
     * Opens the status popup, picks a status option and then a sign-up option, and applies both
     * with OK; both picks must come before OK.
     */
    private void chooseStatus(int status, int join) {
        tab.findViewById(R.id.lin_info_type_status).performClick();
        inPopup(status).performClick();
        inPopup(join).performClick();
        inPopup(R.id.item_rightmenu_ok).performClick();
    }

    @Test
    public void statusAndSignUpFilterAndWhereARowLeads() {
        // This member has sign-ups in several audit states, which the status filter and the row
        // labels depend on.
        competitionTab("13800000002", 10);
        chooseStatus(R.id.item_rightmenu_status_2, R.id.item_rightmenu_join_2);
        showsOnly("处方审核挑战赛", "药学技能竞赛", "药学服务技能大赛");
        // The status and action columns line up with the titles above: only the approved row
        // offers the exam, the pending and rejected rows offer viewing.
        assertEquals(Arrays.asList("审核中", "报名成功", "审核未通过"), column(list, R.id.txt_status_main_item));
        assertEquals(Arrays.asList("查看", "去考试", "查看"), column(list, R.id.txt_commit_main_item));

        // Row 1's action leads to the exam rooms of competition 1, and carries the title so the
        // rooms screen can show it without a request.
        row(list, 1).findViewById(R.id.lin_commit_main_item).performClick();
        Intent rooms = started(home);
        assertEquals(ExaminationRoomActivity.class.getName(), rooms.getComponent().getClassName());
        assertEquals(1L, rooms.getLongExtra("competionid", 0));
        assertEquals("药学技能竞赛", rooms.getStringExtra("examinationtitle"));
        // A non-approved row's action goes to the detail instead.
        row(list, 0).findViewById(R.id.lin_commit_main_item).performClick();
        assertEquals(CompetitionInfoActivity.class.getName(), started(home).getComponent().getClassName());
        // Tapping the row itself, not its action, always opens the detail with the competition's
        // id.
        row(list, 1).performClick();
        Intent detail = started(home);
        assertEquals(CompetitionInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, detail.getLongExtra("competionid", 0));

        // The third status choices list the ended competitions, each showing the ended label.
        chooseStatus(R.id.item_rightmenu_status_3, R.id.item_rightmenu_join_3);
        showsOnly("中药鉴别大赛", "药物警戒知识赛", "静脉用药调配技能赛", "药学科普创作大赛");
        assertEquals(Arrays.asList("已结束", "已结束", "已结束", "已结束"), column(list, R.id.txt_status_main_item));
    }

    @Test
    public void anAppliedRowWithoutAnAuditStateShowsItPendingNotTheRowBefore() {
        // Adds a sign-up of the first member for competition 4 with no auditStatus field.
        backend.insert("competition_members", Backend.obj("competitionId", 4, "memberId", 1));
        competitionTab("13800000001", 10);
        // Binds row 3 into row 0's view, as the list does on recycling; any field the adapter left
        // unset would still show row 0's status or action.
        View recycled = rows(list).getView(3, row(list, 0), list);
        assertEquals(Arrays.asList("合理用药知识竞赛", "审核中", "查看"),
                texts(recycled, R.id.txt_title_main_item, R.id.txt_status_main_item, R.id.txt_commit_main_item));
    }

    /**
     * The detail screen under test, set by openDetail or directly, and read by introduction and
     * confirmSignUp.
     */
    private Activity detail;

    /**
     * Returns the raw CharSequence, not a String, so the caller can read its ImageSpans.
     */
    private CharSequence introduction() {
        return ((TextView) detail.findViewById(R.id.txt_competition_info_content)).getText();
    }

    /**
     * The action button's label appears only once the member's state for that competition has
     * loaded, so waiting for it makes later checks see the finished screen.
     */
    private void openDetail(long id, String button) {
        detail = open(to(CompetitionInfoActivity.class).putExtra("competionid", id));
        waitFor(button, () -> button.equals(text(detail, R.id.txt_competition_examnation_type)));
    }

    /**
     * Taps the action button, finds the confirmation dialog by its question and presses its
     * positive button.
     */
    private void confirmSignUp(String question) {
        click(detail, R.id.txt_competition_examnation_type);
        alert(question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void detailSignUpAwaitsApprovalThenTheApprovedMemberGoesToTheExamRooms() {
        competitionTab("13800000001", 10);
        // Row 5 of the first page is the competition with id 1, as the ten titles asserted earlier
        // show.
        row(list, 5).performClick();
        detail = open(started(home));
        waitFor("the sign-up button", () -> "立即报名".equals(text(detail, R.id.txt_competition_examnation_type)));
        assertEquals("药学技能竞赛", text(detail, R.id.txt_competition_info_title));
        assertEquals("北京北京市朝阳区药学会议中心", text(detail, R.id.txt_competition_info_address));
        // The expected times come from the stored millisecond values, formatted by day() in UTC+8,
        // so they hold whatever the machine's time zone.
        JsonObject competition = backend.find("competitions", 1);
        assertEquals(day(competition, "startTime") + " 至 " + day(competition, "endTime"), text(detail, R.id.txt_competition_info_time));
        assertEquals(day(competition, "applyDeadline"), text(detail, R.id.txt_competition_info_endtime));
        assertTrue(text(detail, R.id.txt_competition_info_content).contains("报名经审核通过后即可进入考场"));
        // The join count starts at one existing sign-up and rises to two after this member signs
        // up.
        assertEquals("已报名 1 人", text(detail, R.id.txt_competition_info_joinnum));

        confirmSignUp("是否立即报名?");
        waitFor("pending", () -> "审核中".equals(text(detail, R.id.txt_competition_examnation_type)));
        // While the sign-up is pending, the button is disabled, so it cannot be sent twice.
        assertFalse(detail.findViewById(R.id.txt_competition_examnation_type).isEnabled());
        assertEquals("已报名 2 人", text(detail, R.id.txt_competition_info_joinnum));
        JsonObject signUp = backend.first("competition_members", m -> Backend.num(m, "memberId") == 1);
        // A new sign-up is stored with auditStatus 0, the state the screen shows as pending.
        assertEquals(0, Backend.num(signUp, "auditStatus"));

        // Approving the stored sign-up and reopening the detail turns the button into the way to
        // the exam.
        signUp.addProperty("auditStatus", 1);
        openDetail(1, "去考试");
        click(detail, R.id.txt_competition_examnation_type);
        Intent rooms = started(detail);
        assertEquals(ExaminationRoomActivity.class.getName(), rooms.getComponent().getClassName());
        assertEquals(1L, rooms.getLongExtra("competionid", 0));
        assertEquals("药学技能竞赛", rooms.getStringExtra("examinationtitle"));
        // Going to the exam rooms finishes the detail, so going back does not return to it.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailShowsWhileItsIntroductionsPictureLoads() {
        signIn("13800000001", "123456");
        // Holding the picture keeps its download pending, so the detail must show without it.
        backend.hold("competition1_small.png");
        detail = open(to(CompetitionInfoActivity.class).putExtra("competionid", 1L));
        waitFor("the sign-up button", () -> "立即报名".equals(text(detail, R.id.txt_competition_examnation_type)));
        assertTrue(introduction().toString().contains("报名经审核通过后即可进入考场"));
        // The introduction is HTML, and its picture becomes an ImageSpan whose drawable starts
        // with empty bounds.
        ImageSpan picture = ((Spanned) introduction()).getSpans(0, introduction().length(), ImageSpan.class)[0];
        assertTrue("shown before its picture arrives", picture.getDrawable().getBounds().isEmpty());
        backend.letGo("competition1_small.png");
        // The same span object is checked after release, so the picture must be filled into its
        // drawable in place rather than through new text.
        waitFor("the introduction with its picture", () -> !picture.getDrawable().getBounds().isEmpty());
    }

    /**
     * Formats a millisecond field of a backend row as the detail screen is expected to show it, in
     * UTC+8.
     */
    private static String day(JsonObject row, String field) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(Backend.num(row, field)));
    }

    @Test
    public void detailButtonFollowsTheCompetitionAndTheBackendRefusesALateSignUp() {
        // The second member's sign-ups set the labels below: competition 2 has ended, 6 is past
        // its deadline and 3 is pending.
        signIn("13800000002", "123456");
        openDetail(2, "活动已结束");
        openDetail(6, "报名结束");
        openDetail(3, "审核中");
        // auditStatus 2 makes competition 3's sign-up one that can be made again, and confirming
        // sends it back to pending.
        backend.first("competition_members", m -> Backend.num(m, "competitionId") == 3).addProperty("auditStatus", 2);
        openDetail(3, "重新报名");
        confirmSignUp("是否重新报名?");
        waitFor("pending again", () -> "审核中".equals(text(detail, R.id.txt_competition_examnation_type)));

        openDetail(1, "去考试");
        openDetail(4, "立即报名");
        // The deadline moves one second into the past after the screen loaded, so the screen still
        // offers sign-up but the backend must refuse it, and no sign-up row may be stored.
        backend.find("competitions", 4).addProperty("applyDeadline", System.currentTimeMillis() - 1000);
        confirmSignUp("是否立即报名?");
        toast("报名已截止");
        assertNull(backend.first("competition_members", m -> Backend.num(m, "competitionId") == 4));
    }

    @Test
    public void examRoomsShowTheMembersExaminationsAndOpenTheExamOrTheResult() {
        signIn("13800000001", "123456");
        // The first member's sign-up is not approved, so the rooms screen only shows a toast.
        open(to(ExaminationRoomActivity.class).putExtra("competionid", 1L).putExtra("examinationtitle", "药学技能竞赛"));
        toast("报名审核通过后才能进入考场");

        signIn("13800000002", "123456");
        // A kept controller lets the test pause and resume the same screen later, to reload its
        // list.
        ActivityController<ExaminationRoomActivity> kept = openKept(ExaminationRoomActivity.class,
                to(ExaminationRoomActivity.class).putExtra("competionid", 1L).putExtra("examinationtitle", "药学技能竞赛"));
        Activity rooms = kept.get();
        ListView exams = rooms.findViewById(R.id.listview_examination_room_list);
        waitForRows(exams, 2);
        assertEquals("药学技能竞赛", text(rooms, R.id.txt_examination_title));
        assertEquals(Arrays.asList("初赛 第一场", "初赛 第二场"), column(exams, R.id.txt_num_examinationroom_item));
        assertEquals(Arrays.asList("60 分钟", "60 分钟"), column(exams, R.id.txt_mins_examinationroom_item));
        // The first examination is open, the second has not started.
        assertEquals(Arrays.asList("去考试", "考试未开始"), column(exams, R.id.txt_commint_examinationroom_item));

        // The not-started row is tapped first; the intent checked next must come from row 0, so
        // that tap is expected to start nothing.
        row(exams, 1).findViewById(R.id.lin_commint_examinationroom_item).performClick();
        row(exams, 0).findViewById(R.id.lin_commint_examinationroom_item).performClick();
        Intent exam = started(rooms);
        assertEquals(ExamPaperActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(2L, exam.getLongExtra("examinationid", 0));
        assertEquals(2L, exam.getLongExtra("exampaperid", 0));
        // The duration is in seconds: 3600 is the 60 minutes shown in the list.
        assertEquals(3600L, exam.getLongExtra("examduration", 0));

        long now = System.currentTimeMillis();
        // A finished result for examination 2, started ten minutes ago and ended now.
        JsonObject result = backend.insert("exampaper_results", Backend.obj("memberId", 2, "examinationId", 2, "examPaperId", 2,
                "startTime", now - 600000, "endTime", now, "status", 1));
        // A third examination of competition 1, which ran for an hour three days ago, so this
        // member missed it.
        backend.insert("examinations", Backend.obj("title", "预赛", "type", 3, "competitionId", 1, "exampaperId", 2,
                "duration", 1800, "examstartTime", now - 3 * 86400000L, "examendTime", now - 3 * 86400000L + 3600000));
        // Pausing and resuming reloads the list, which now shows three rows: the missed one, the
        // one with a result to view, and the one not started.
        kept.pause().resume();
        waitFor("the paper to view", () -> rows(exams).getCount() == 3
                && column(exams, R.id.txt_commint_examinationroom_item).equals(Arrays.asList("缺考", "查看试卷", "考试未开始")));
        row(exams, 1).findViewById(R.id.lin_commint_examinationroom_item).performClick();
        Intent paper = started(rooms);
        assertEquals(ExamPaperCartResultActivity.class.getName(), paper.getComponent().getClassName());
        // Viewing the paper opens the result screen for the inserted result, by its backend id.
        assertEquals(Backend.num(result, "id"), paper.getLongExtra("exampaperResultId", 0));
        assertTrue(paper.getBooleanExtra("exampaperresultactivity", false));
    }

    @Test
    public void myCompetitionsFromTheMineTabExpandToTheirExaminations() {
        home = home("13800000002").get();
        click(home, R.id.lin_main_5);
        // The mine tab's view is created only after the tap, so the wait is for the entry row to
        // exist.
        waitFor("the mine tab", () -> home.findViewById(R.id.lin_competition_mine) != null);
        click(home, R.id.lin_competition_mine);
        Activity mine = next(home);
        assertEquals(CompetitionMyActivity.class, mine.getClass());
        ListView signUps = mine.findViewById(R.id.listview_mycompetition_list);
        waitForRows(signUps, 4);
        assertEquals(Arrays.asList("处方审核挑战赛", "药学技能竞赛", "药学服务技能大赛", "临床药师案例大赛"),
                column(signUps, R.id.txt_title_mycompetition_item));
        assertEquals(Arrays.asList("审核中", "报名成功", "审核未通过", "已结束"), column(signUps, R.id.txt_status_mycompetition_item));

        row(signUps, 1).findViewById(R.id.lin_mycompetition_item).performClick();
        // Tapping a sign-up expands it in place and fills a container with one child view per
        // examination.
        ViewGroup exams = row(signUps, 1).findViewById(R.id.lin_mycompetition_item_view);
        assertEquals(View.VISIBLE, exams.getVisibility());
        assertEquals(2, exams.getChildCount());
        assertEquals("初赛 第一场", ((TextView) exams.getChildAt(0).findViewById(R.id.txt_title_mycompetition_child_item)).getText().toString());
        // trim() is needed because the status text of a child carries extra whitespace.
        assertEquals("未开始", ((TextView) exams.getChildAt(1).findViewById(R.id.txt_status_mycompetition_child_item)).getText().toString().trim());
        exams.getChildAt(0).findViewById(R.id.txt_status_mycompetition_child_item).performClick();
        Intent exam = started(mine);
        assertEquals(ExamPaperActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(2L, exam.getLongExtra("examinationid", 0));

        // A finished result for examination 2, after which a fresh screen is opened so the list
        // loads again.
        JsonObject result = backend.insert("exampaper_results", Backend.obj("memberId", 2, "examinationId", 2, "examPaperId", 2,
                "endTime", System.currentTimeMillis(), "status", 1));
        mine = open(to(CompetitionMyActivity.class));
        ListView again = mine.findViewById(R.id.listview_mycompetition_list);
        waitForRows(again, 4);
        row(again, 1).findViewById(R.id.lin_mycompetition_item).performClick();
        View view = ((ViewGroup) row(again, 1).findViewById(R.id.lin_mycompetition_item_view)).getChildAt(0)
                .findViewById(R.id.txt_status_mycompetition_child_item);
        // The first examination now offers the paper instead of the exam.
        assertEquals("查看试卷", ((TextView) view).getText().toString());
        view.performClick();
        Intent paper = started(mine);
        assertEquals(ExamPaperCartResultActivity.class.getName(), paper.getComponent().getClassName());
        assertEquals(Backend.num(result, "id"), paper.getLongExtra("exampaperResultId", 0));
    }

    @Test
    public void competitionMembersScreenListsTheMembersCompetitionsPaged() {
        signIn("13800000002", "123456");
        // Adds approved sign-ups for competitions 4 to 12 except 6, eight rows, which with the
        // member's four existing ones give the 12 rows loaded below.
        for (long id = 4; id <= 12; id++) {
            if (id != 6) {
                backend.insert("competition_members", Backend.obj("competitionId", id, "memberId", 2, "auditStatus", 1));
            }
        }
        Activity members = open(to(MainActivity.class));
        // The member screen shows the member's phone number as the name.
        assertEquals("13800000002", text(members, R.id.txt_name_main));
        ListView competitions = members.findViewById(R.id.listview_main_list);
        waitForRows(competitions, 10);
        assertEquals("抗菌药物合理使用竞赛", column(competitions, R.id.txt_title_main_item).get(0));
        // Ten rows, then a failed page, then the two remaining rows.
        loadMoreAfterALostPage(competitions, 12);
        // Looks the row up by title, since its place depends on the server's order across pages.
        int skills = column(competitions, R.id.txt_title_main_item).indexOf("药学技能竞赛");
        assertEquals("报名成功", column(competitions, R.id.txt_status_main_item).get(skills));
        row(competitions, skills).findViewById(R.id.lin_commit_main_item).performClick();
        Intent rooms = started(members);
        assertEquals(ExaminationRoomActivity.class.getName(), rooms.getComponent().getClassName());
        assertEquals("药学技能竞赛", rooms.getStringExtra("examinationtitle"));
        row(competitions, skills).performClick();
        assertEquals(1L, started(members).getLongExtra("competionid", 0));
        // The avatar loads separately, so it is waited for on its own.
        waitFor("the avatar", () -> ((ImageView) members.findViewById(R.id.profile_image)).getDrawable() != null);

        Activity mine = open(to(CompetitionMyActivity.class));
        ListView signUps = mine.findViewById(R.id.listview_mycompetition_list);
        // The member's own sign-ups screen uses the same paged request and must recover from the
        // same lost page.
        waitForRows(signUps, 10);
        loadMoreAfterALostPage(signUps, 12);
    }

    /** The next page is lost to the network once, which the screen says; the next load-more brings it. */
    private void loadMoreAfterALostPage(ListView list, int rows) {
        // Clears earlier toasts so that toast() sees the failure message.
        ShadowToast.reset();
        backend.lose("GET competition/member/paged_list", true);
        loadMore(list);
        toast("服务器请求失败");
        backend.lose("GET competition/member/paged_list", false);
        loadMore(list);
        waitForRows(list, rows);
    }

    @Test
    public void aRecycledMemberRowKeepsNoPictureOfTheRowBefore() {
        signIn("13800000002", "123456");
        // Competition 3 gets a picture and competition 2 has none, so a row view can be recycled
        // from one to the other.
        backend.find("competitions", 3).addProperty("bannerUrl", "/files/recipe.png?recycled");
        backend.find("competitions", 2).remove("bannerUrl");
        // The picture is held under the name the app is expected to fetch, so it stays in flight
        // while rows are recycled.
        backend.hold("recipe_small.png");
        ListView competitions = open(to(MainActivity.class)).findViewById(R.id.listview_main_list);
        waitForRows(competitions, 4);
        View recycled = row(competitions, 0); // 处方审核挑战赛, its picture held back
        // Row 0's view, still waiting for its picture, is rebound to row 3, which has none.
        rows(competitions).getView(3, recycled, competitions); // 临床药师案例大赛, without one
        ImageView picture = recycled.findViewById(R.id.img_heard_main_item);
        // Right after rebinding, the view still has a background set.
        assertNotNull(picture.getBackground());
        // A fresh view for row 0, which should receive the picture once it arrives.
        View shown = row(competitions, 0);
        backend.letGo("recipe_small.png");
        waitFor("the picture", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the image loader hands pictures over in batches 200 ms apart
            return ((ImageView) shown.findViewById(R.id.img_heard_main_item)).getDrawable() != null;
        });
        // The recycled view, now showing a row without a picture, must not get the late picture of
        // the row it showed before.
        assertNull(picture.getDrawable());
        // Binding the recycled view back to row 0 clears its background.
        rows(competitions).getView(0, recycled, competitions);
        assertNull(picture.getBackground());
    }
}
