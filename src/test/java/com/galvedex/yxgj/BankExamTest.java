/*
 * Tests the exam and question-bank screens under Robolectric. Tests seed or edit rows in the
 * backend object, open screens by intent with examination, paper and duration extras, and answer
 * through helpers shared with BankTest. They then check both the screens and the backend rows:
 * score, status, endTime and the saved answers. Rows are read once and checked again after
 * submission, so the tests rely on the backend updating those same objects. Timers are stopped
 * around every test through BankTest's stopClocks.
 */
package com.galvedex.yxgj;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvedex.yxgj.activity.BankTestTypeActivity;
import com.galvedex.yxgj.activity.ExamPaperActivity;
import com.galvedex.yxgj.activity.ExamPaperCartActivity;
import com.galvedex.yxgj.activity.ExamPaperCartResultActivity;
import com.galvedex.yxgj.activity.ExamPaperResultActivity;
import com.galvedex.yxgj.activity.LoginActivity;
import com.galvedex.yxgj.activity.QuestionBankActivity;
import com.galvedex.yxgj.activity.QuestionBankFavActivity;
import com.galvedex.yxgj.activity.QuestionInfoActivity;
import com.galvedex.yxgj.wheel.BottomTestNumMenu;
import com.galvedex.yxgj.wheel.RightMenu;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.TimerTask;

import static com.galvedex.yxgj.BankTest.at;
import static com.galvedex.yxgj.BankTest.choose;
import static com.galvedex.yxgj.BankTest.confirm;
import static com.galvedex.yxgj.BankTest.item;
import static com.galvedex.yxgj.BankTest.screen;
import static com.galvedex.yxgj.BankTest.startedScreen;
import static com.galvedex.yxgj.BankTest.tap;
import static com.galvedex.yxgj.BankTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exams, the exam screens opened by intent, the study record, favourite questions, a question's detail and the menus. */
public class BankExamTest extends Harness {

    @Before
    @After
    public void stopClocks() {
        // Runs both before and after each test, so a countdown left by one test cannot fire during
        // the next. A fresh BankTest is created only to reach that method.
        new BankTest().stopClocks();
    }

    static Intent exam(Class<?> screen, long examination, long paper, long duration) {
        // The duration is in seconds: 1800 gives a 1,800,000 ms gap between startTime and
        // latestSubmitTime in the result row, as the first test checks.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("examinationid", examination)
                .putExtra("exampaperid", paper).putExtra("examduration", duration);
    }

    JsonObject examResult(long examination) {
        // Rows with no examination are skipped before getAsLong, which would throw on a JSON null.
        // No match yields null, which the refused-exam test relies on.
        return backend.first("exampaper_results", r -> !r.get("examinationId").isJsonNull() && r.get("examinationId").getAsLong() == examination);
    }

    /** A submitted paper of member 1 whose answers to the questions were marked wrong, the last one latest. */
    void wrongAnswers(long... questions) {
        // Each item gets id 900 + i, the question's own type so the list can show its type icon,
        // result "4", markStatus 1, markResult 0 and updateTime i + 1. For questions (1, 2) that
        // gives ids 900 and 901 with updateTime 1 and 2.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < questions.length; i++) {
            long type = backend.find("questions", questions[i]).get("type").getAsLong();
            items.append(i == 0 ? "" : ",").append(String.format("{\"id\":%d,\"questionId\":%d,\"qType\":%d,\"result\":\"4\","
                    + "\"markStatus\":1,\"markResult\":0,\"updateTime\":%d}", 900 + i, questions[i], type, i + 1));
        }
        backend.insert("exampaper_results", JsonParser.parseString("{\"memberId\":1,\"endTime\":1,\"examQuestionResults\":["
                + items + "]}").getAsJsonObject());
    }

    @Test
    public void anExamStartsOnTheBackendCountsDownIsSubmittedAndShowsItsScoreAndPassLine() {
        signIn("13800000001", "123456");
        Activity paper = at(open(exam(ExamPaperActivity.class, 1, 1, 1800)), 1);
        JsonObject row = examResult(1);
        // The backend fixes the end of the attempt at its start plus the duration in milliseconds.
        assertEquals(1800000, row.get("latestSubmitTime").getAsLong() - row.get("startTime").getAsLong());
        // Less than 30 minutes remain once the clock shows, so the title starts at 00:29.
        waitFor("time left", () -> text(paper, R.id.txt_title).startsWith("00:29:"));
        String shown = text(paper, R.id.txt_title);
        // The text has a fixed mm:ss width, so a string that sorts lower means less time left.
        waitFor("countdown", () -> text(paper, R.id.txt_title).compareTo(shown) < 0);
        choose(paper, "1");
        click(paper, R.id.txt_next_exampaper);
        at(paper, 2);
        choose(paper, "1");
        // On the last question the next button turns into the submit label.
        assertEquals("我要交卷", text(paper, R.id.txt_next_exampaper));
        click(paper, R.id.txt_next_exampaper);
        confirm("试卷已经做完,确定提交吗?");
        confirm("本次考试提交完成");
        waitFor("closed", paper::isFinishing);
        // The row read before the submit now carries the score of 50 and status 2.
        assertEquals(50, row.get("score").getAsLong());
        assertEquals(2, row.get("status").getAsLong());

        Activity result = open(new Intent(RuntimeEnvironment.getApplication(), ExamPaperCartResultActivity.class)
                .putExtra("exampaperResultId", row.get("id").getAsLong()).putExtra("exampaperresultactivity", true));
        waitFor("score", () -> "50分".equals(text(result, R.id.txt_examper_result_score)));
        assertEquals("考试结果", text(result, R.id.txt_title));
        assertEquals("第一章 课后测验", text(result, R.id.txt_examper_result_exampapername));
        assertEquals("本次考试共 2 道题, 总分 100 分, 及格为 60 分", text(result, R.id.txt_examper_result_exampaperinfo));

        // Reopening a finished exam is refused with a dialog and the screen closes.
        Activity again = open(exam(ExamPaperActivity.class, 1, 1, 1800));
        confirm("您已完成本场考试");
        waitFor("closed", again::isFinishing);

        // a result that comes without its questions still shows its score
        JsonObject bare = backend.insert("exampaper_results", JsonParser.parseString(
                "{\"memberId\":1,\"examinationId\":3,\"endTime\":1,\"status\":2,\"score\":40}").getAsJsonObject());
        Activity listless = open(new Intent(RuntimeEnvironment.getApplication(), ExamPaperCartResultActivity.class)
                .putExtra("exampaperResultId", bare.get("id").getAsLong()).putExtra("exampaperresultactivity", true));
        waitFor("score", () -> "40分".equals(text(listless, R.id.txt_examper_result_score)));
    }

    @Test
    public void anExamSubmitsItselfWithTheAnswerLeftWhenItsTimeIsOverAndOnesNotOpenToTheMemberAreRefused() {
        signIn("13800000001", "123456");
        // Member 1 is not approved for exam 2, so the screen refuses and closes.
        Activity unapproved = open(exam(ExamPaperActivity.class, 2, 2, 3600));
        confirm("报名审核通过后才能参加考试");
        waitFor("closed", unapproved::isFinishing);

        signIn("13800000002", "123456");
        // The exam ends six seconds from now, so the paper submits by itself after the choice,
        // with no submit tap. The chosen answer "1" is saved, scoring 20.
        backend.find("examinations", 2).addProperty("examendTime", System.currentTimeMillis() + 6000);
        Activity paper = at(open(exam(ExamPaperActivity.class, 2, 2, 3600)), 1);
        choose(paper, "1");
        confirm("本次考试提交完成");
        JsonObject row = examResult(2);
        assertNotEquals(0, row.get("endTime").getAsLong());
        assertEquals("1", item(row, 0).get("result").getAsString());
        assertEquals(20, row.get("score").getAsLong());

        // Exam 3 has not started yet, and no result row is created for it.
        Activity later = open(exam(ExamPaperActivity.class, 3, 2, 3600));
        confirm("考试尚未开始");
        waitFor("closed", later::isFinishing);
        assertEquals(null, examResult(3));
    }

    @Test
    public void theBankListAndTheExamScreenOpenedByIntentDoWhatTheirCodeSetsOut() {
        signIn("13800000001", "123456");
        Activity banks = open(new Intent(RuntimeEnvironment.getApplication(), QuestionBankActivity.class));
        // Both bank names must appear among the visible texts.
        waitFor("banks", () -> visibleTexts(banks).containsAll(List.of("药学综合题库", "临床药学题库")));

        Activity paper = at(open(exam(BankTestTypeActivity.class, 1, 1, 1800)), 1);
        assertEquals("当前第 1 题/共 2 题", text(paper, R.id.txt_num_exampaper));
        assertEquals("单选题", text(paper, R.id.txt_type_exampaper));
        // BankTestTypeActivity counts down from 25 minutes for a 1800-second exam.
        waitFor("time left ending five minutes early", () -> text(paper, R.id.txt_title).startsWith("00:24:"));
        choose(paper, "1");
        click(paper, R.id.txt_next_exampaper);
        at(paper, 2);
        JsonObject row = examResult(1);
        row.addProperty("endTime", 1);   // the backend refuses the last answer once, and the submit can be sent again
        click(paper, R.id.txt_next_exampaper);
        confirm("是否交卷！");
        // While endTime is set, the submit is refused with the already-submitted toast.
        toast("试卷已提交,不能再作答");
        // Clearing endTime lets the second submit through.
        row.addProperty("endTime", 0);
        click(paper, R.id.txt_next_exampaper);
        confirm("是否交卷！");
        confirm("本次考试提交完成");
        assertNotEquals(0, row.get("endTime").getAsLong());
        assertEquals(50, row.get("score").getAsLong());

        // a paper of one question offers its submit at once
        signIn("13800000002", "123456");
        // Member 2 gets paper 1 with its second question removed, so the first question already
        // offers submit.
        backend.find("exampapers", 1).getAsJsonArray("questions").remove(1);
        Activity single = at(open(exam(BankTestTypeActivity.class, 1, 1, 1800)), 1);
        click(single, R.id.txt_next_exampaper);
        confirm("是否交卷！");
        confirm("本次考试提交完成");

        // the review screen opened for an exam starts the attempt, and its answer card shows that attempt
        Activity review = at(open(exam(ExamPaperResultActivity.class, 2, 2, 3600)), 1);
        click(review, R.id.lin_right);
        // The answer card is opened with the id of the attempt the review screen started.
        assertEquals(examResult(2).get("id").getAsLong(), startedScreen(review).getLongExtra("exampaperResultId", 0));

        // submitted from its answer card, the exam ends as its own 交卷 does; the answer on screen is saved first
        Activity second = at(open(exam(BankTestTypeActivity.class, 2, 2, 3600)), 1);
        click(second, R.id.txt_next_exampaper);
        choose(at(second, 2), "1");
        click(second, R.id.lin_right);
        // The card is built from the started intent but set up only later. This lets the saved
        // answer be checked and the calling activity be set before the card's onCreate runs.
        ActivityController<ExamPaperCartActivity> card = Robolectric.buildActivity(ExamPaperCartActivity.class, startedScreen(second));
        answered();
        assertEquals("1", item(examResult(2), 1).get("result").getAsString());
        shadowOf(card.get()).setCallingActivity(second.getComponentName());
        click(card.setup().get(), R.id.lin_cart_commit);
        confirm("还有试题没有做完,确定提交吗?");
        confirm("本次考试提交完成");
        waitFor("the card and the paper closed", () -> card.get().isFinishing() && second.isFinishing());
        assertNotEquals(0, examResult(2).get("endTime").getAsLong());
        // Timer.schedule throws IllegalStateException once a timer is cancelled, so this shows the
        // static countdown timer was stopped.
        assertThrows("the countdown stopped", IllegalStateException.class, () -> BankTestTypeActivity.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void theStudyRecordListsMyWrongQuestionsWithTheirTypesLoadsMoreAndOpensOne() {
        Activity index = signIn("13800000001", "123456");
        // Twelve wrong answers fill a first page of 10 rows, and loading more brings the count to
        // 12.
        wrongAnswers(1, 2, 3, 4, 5, 9, 10, 11, 12, 13, 14, 15);
        click(index, R.id.lin_main_5);
        waitFor("mine tab", () -> index.findViewById(R.id.lin_study_record_mine) != null);
        click(index, R.id.lin_study_record_mine);
        Activity record = screen(index);
        click(record, R.id.lin_error_studyrecord);
        ListView list = record.findViewById(R.id.listview_studyrecord_list);
        waitFor("first page", () -> rows(list).getCount() == 10 && withText(list, "1、缓控释制剂的特点有?") != null);
        View row = withText(list, "1、缓控释制剂的特点有?");
        ImageView icon = ((View) row.getParent()).findViewById(R.id.image_type_errorquestion_item);
        // The row's icon shows the qtype_2 drawable, which follows from the type copied into each
        // item.
        assertEquals(R.drawable.qtype_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        loadMore(list);
        waitFor("second page", () -> rows(list).getCount() == 12);

        waitFor("last row", () -> withText(list, "12、阿司匹林属于哪类药物?") != null);
        tap(list, "12、阿司匹林属于哪类药物?");
        Intent info = startedScreen(record);
        // Row 12 opens question 1, which has the lowest updateTime (1), so the list runs newest
        // first.
        assertEquals(1, info.getLongExtra("questionid", 0));
    }

    @Test
    public void favouritesAreCountedByTypeAndEachTypeListsItsQuestionsPagedAndOpensThem() {
        Activity index = signIn("13800000001", "123456");
        // Thirteen favourites: twelve count toward the type 1_2 badge and question 6 toward type
        // 3, while the type 4 badge is hidden.
        long[] favourites = {1, 2, 3, 4, 5, 9, 10, 11, 12, 13, 14, 15, 6};
        for (int i = 0; i < favourites.length; i++) {
            // createTime is i + 1, so the favourites are stored in array order, the last one
            // latest.
            backend.insert("question_favors", JsonParser.parseString(String.format("{\"memberId\":1,\"questionId\":%d,\"createTime\":%d}",
                    favourites[i], i + 1)).getAsJsonObject());
        }
        click(index, R.id.lin_main_5);
        waitFor("mine tab", () -> index.findViewById(R.id.lin_collect_mine) != null);
        click(index, R.id.lin_collect_mine);
        Activity fav = screen(index);
        click(fav, R.id.lin_error_favrecord);
        waitFor("badges", () -> "12".equals(text(fav, R.id.txt_favbank_type_1_2)));
        assertEquals("1", text(fav, R.id.txt_favbank_type_3));
        assertEquals(View.GONE, fav.findViewById(R.id.txt_favbank_type_4).getVisibility());

        click(fav, R.id.lin_favbank_type_1_2);
        Activity choice = screen(fav);
        assertEquals(QuestionBankFavActivity.class, choice.getClass());
        assertEquals("选择题", text(choice, R.id.txt_title));
        ListView list = choice.findViewById(R.id.listview_bankfav_list);
        waitFor("first page", () -> rows(list).getCount() == 10);
        loadMore(list);
        waitFor("second page", () -> rows(list).getCount() == 12);

        click(fav, R.id.lin_favbank_type_3);
        Activity written = screen(fav);
        ListView one = written.findViewById(R.id.listview_bankfav_list);
        waitFor("row", () -> withText(one, "1、请审核该处方是否合理并说明理由。") != null);
        tap(one, "1、请审核该处方是否合理并说明理由。");
        Activity info = screen(written);
        waitFor("answer", () -> text(info, R.id.txt_question_info_rightanswerdo).contains("不合理:剂量过大。"));
        assertTrue(text(info, R.id.txt_question_info_answerdo).contains("成人日剂量不应超过规定上限。"));
        click(info, R.id.txt_img_exampaper_item);
        // Tapping the picture view opens a popup window.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aQuestionShowsBeforeItsExplanationsPictureArrivesThenThePictureAndOneWithoutExplanationItsOptionsAndAnswer() {
        started(logIn("13800000001", "123456"));
        // The explanation holds an img tag with a relative path. While recipe.png is held, the
        // text must already show with a zero-sized picture; after letGo the picture gets bounds.
        backend.find("questions", 6).addProperty("explanation", "<p>见图<img src=\"/files/recipe.png\"></p>");
        backend.hold("recipe.png");
        Activity info = open(to(QuestionInfoActivity.class).putExtra("questionid", 6L));
        waitFor("question", () -> "请审核该处方是否合理并说明理由。".equals(text(info, R.id.txt_title_question_info)));
        CharSequence explanation = ((TextView) info.findViewById(R.id.txt_question_info_answerdo)).getText();
        assertTrue("the picture kept in the text", explanation instanceof Spanned);
        ImageSpan[] pictures = ((Spanned) explanation).getSpans(0, explanation.length(), ImageSpan.class);
        assertEquals(1, pictures.length);
        // Empty bounds mean the picture's drawable has no size yet.
        assertTrue("shown before its picture arrives", pictures[0].getDrawable().getBounds().isEmpty());
        backend.letGo("recipe.png");
        waitFor("the picture", () -> !pictures[0].getDrawable().getBounds().isEmpty());

        // Without an explanation, the screen shows the options and the right answer "A, B".
        backend.find("questions", 4).remove("explanation");
        Activity choice = open(to(QuestionInfoActivity.class).putExtra("questionid", 4L));
        waitFor("right answer", () -> "A, B".equals(text(choice, R.id.txt_select_answer_question_info_right)));
        assertTrue(visibleTexts(choice).contains("A: 普萘洛尔"));
    }

    @Test
    public void theCountMenuReportsTheCountItIsGivenAndTheRightMenuShowsItsTitleAndItemsAndPassesATap() {
        Activity screen = open(to(LoginActivity.class));
        View[] tapped = new View[1];
        // The confirm view's tag joins the second and third arguments, so 3 and 20 give "3,20".
        new BottomTestNumMenu(1, 3, 20, null, screen, v -> tapped[0] = v).show();
        inPopup(R.id.item_testnummenu_ok).performClick();
        assertEquals("3,20", tapped[0].getTag());

        // The popup shows the title and both items; tapping one passes its TextView to the
        // listener.
        new RightMenu("排序", new String[]{"最新", "最热"}, screen, v -> tapped[0] = v).show();
        assertTrue(visibleTexts(popup()).containsAll(List.of("排序", "最新", "最热")));
        tap(popup(), "最热");
        assertEquals("最热", ((TextView) tapped[0]).getText().toString());
    }
}
