/*
 * Drives the question-bank screens end to end under Robolectric: each test signs in, walks the
 * screens by clicking views and waiting on shown text, then checks both the screens and the
 * backend rows they changed. Helpers find views by exact visible text and click the nearest
 * ancestor that has a listener. They also follow started intents into the next screen and build
 * one practice paper of five questions from bank 1, so the paper tests share a starting point.
 * Static timers and the answer card's static handler and clock view are cleared before and after
 * every test, because they outlive the screens that set them.
 */
package com.galvedex.yxgj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvedex.yxgj.activity.BankTestTypeActivity;
import com.galvedex.yxgj.activity.ExamPaperActivity;
import com.galvedex.yxgj.activity.ExamPaperCartActivity;
import com.galvedex.yxgj.activity.ExamPaperCartResultActivity;
import com.galvedex.yxgj.activity.QuestionBankTypeActivity;
import com.galvedex.yxgj.activity.QuestionCorrectionActivity;
import com.galvedex.yxgj.activity.QuestionInfoActivity;
import com.galvedex.yxgj.activity.CourseInfoActivity;
import com.galvedex.yxgj.activity.CompetitionInfoActivity;
import com.galvedex.yxgj.activity.SearchActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Question banks, practice papers, the answer card, the report, review, corrections and search. */
public class BankTest extends Harness {

    /**
     * Robolectric leaves finished screens undestroyed, so the answer card's statics are reset as
     * its onDestroy would, and the paper screens' clocks are stopped.
     */
    @Before
    @After
    public void stopClocks() {
        // Clearing these before each test as well as after means nothing left from an earlier test
        // can be reached through them.
        ExamPaperCartActivity.cartHandler = null;
        ExamPaperCartActivity.txtTimes = null;
        // Either timer is null when its screen never ran, hence the check. Timer.cancel drops any
        // scheduled runs, so a finished paper's clock stops updating views once the test ends.
        for (Timer timer : new Timer[]{ExamPaperActivity.timer, BankTestTypeActivity.timer}) {
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    // ---- helpers ----

    static boolean popupShows(String text) {
        // Only the most recent popup is examined, so an older popup that is still showing is not
        // seen. The text must also be in a visible view of that popup's content.
        PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return latest != null && latest.isShowing() && withText(latest.getContentView(), text) != null;
    }

    /** The next screen the app starts (other intents, such as permission requests, are passed over). */
    static Intent startedScreen(Activity from) {
        // A one-element array lets the lambda hand the intent back out, because a lambda can only
        // capture effectively final locals.
        Intent[] found = new Intent[1];
        waitFor("a screen after " + from.getClass().getSimpleName(), () -> {
            // Each call removes one intent from the shadow's queue. Intents with no component,
            // such as permission requests, are therefore consumed and lost to later calls.
            // Returning false once the queue is empty leaves the wait to try again.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static Activity screen(Activity from) {
        // Takes the next component intent started from the given screen and passes it to open to
        // get the new screen.
        return open(startedScreen(from));
    }

    /** The visible view showing exactly the text. */
    static View withText(View view, String text) {
        // A match needs this view to be visible and its whole text to be equal, so a partial match
        // or a hidden TextView does not count. Visibility of ancestors is not checked, because the
        // recursion below descends into groups whatever their visibility.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first in child order, so when several views show the same text the first in layout
        // order wins. For a view that is not a group, the instanceof test ends the loop before it
        // starts.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null means no visible view anywhere under the root shows exactly this text.
        return null;
    }

    /** The grid's cell that shows the text. */
    static View cellOf(View grid, String text) {
        // Precondition: the text is shown somewhere under the grid. Otherwise withText gives null
        // and the climb throws. The loop stops at the grid's direct child, which is the cell
        // itself.
        View view = withText(grid, text);
        while (view.getParent() != grid) {
            view = (View) view.getParent();
        }
        return view;
    }

    static void tap(View root, String text) {
        View view = withText(root, text);
        // The failure lists every visible text under the root, so the message shows what the
        // screen held instead.
        if (view == null) {
            fail("no view shows " + text + " in " + visibleTexts(root));
        }
        // Row and cell texts may have no listener of their own, so the click goes to the first
        // view, from the text upward, that has one. If none has one, the climb stops at the
        // topmost view and clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static void confirm(String message) {
        // Presses the positive button of the dialog that alert returns for this message, so the
        // screen's accept handler runs.
        alert(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the paper shows its n-th question. */
    static Activity at(Activity paper, int n) {
        // Titles begin with the 1-based position followed by 、, so the separator keeps n = 1 from
        // matching a title that starts 11、, whose second character is 1.
        waitFor("question " + n, () -> text(paper, R.id.txt_title_exampaper).startsWith(n + "、"));
        // Returns the same screen so calls can be chained, as in at(screen(setup), 1).
        return paper;
    }

    /** Ticks the options whose values are given. */
    static void choose(Activity paper, String... values) {
        for (String value : values) {
            // The visible group decides where to look: the checkbox group for multiple-answer
            // questions, otherwise the radio group. Options are found by tag, so the values are
            // option values, not letters; choosing "3" shows C on question 1.
            ViewGroup options = paper.findViewById(R.id.lin_checkbox_exampaper_item).getVisibility() == View.VISIBLE
                    ? paper.findViewById(R.id.lin_checkbox_exampaper_item) : paper.findViewById(R.id.radio_radiobutton_exampaper_item);
            View option = options.findViewWithTag(value);
            // Fails when no option carries the tag, since null is not a CompoundButton.
            assertTrue(option instanceof CompoundButton);
            // performClick toggles a checkbox, so passing the same value twice would untick it.
            option.performClick();
        }
    }

    static Intent qbt(String bank, int type) {
        // The title is 题库 followed by the bank string, so qbt("1", 1) shows 题库1. The set-up test
        // expects that text on screen.
        return new Intent(RuntimeEnvironment.getApplication(), QuestionBankTypeActivity.class)
                .putExtra("banktype", type).putExtra("banktitle", "题库" + bank).putExtra("bankid", bank);
    }

    /** A practice of bank 1's choice questions in 药剂学 (3, 11, 12 single; 5, 15 multiple), at its first question. */
    static Activity practice() {
        // Only the category is set, to 药剂学; the question-count choice is left as the screen offers
        // it.
        Activity setup = open(qbt("1", 1));
        click(setup, R.id.lin_banktype_typeset);
        waitFor("categories", () -> popupShows("药剂学"));
        tap(popup(), "药剂学");
        popup().findViewById(R.id.item_testnummenu_ok).performClick();
        click(setup, R.id.txt_banktype_ok);
        // Waits for question 1, so callers start with the first question showing.
        return at(screen(setup), 1);
    }

    JsonObject paper(Activity screen) {
        // The stored paper is found by the exampaperid extra the screen was started with; 0 is
        // read when the extra is absent.
        return backend.find("exampaper_results", screen.getIntent().getLongExtra("exampaperid", 0));
    }

    static JsonObject item(JsonObject paper, int index) {
        // index is 0-based, unlike the question numbers that at waits for.
        return paper.getAsJsonArray("examQuestionResults").get(index).getAsJsonObject();
    }

    /** Submits the paper from its answer card and opens the report. */
    static Activity submitFromCard(Activity paper) {
        click(paper, R.id.lin_right);
        // The card's intent is taken before answered() runs and before the card opens, the same
        // order the answer-card test uses.
        Intent toCard = startedScreen(paper);
        answered();
        Activity card = open(toCard);
        click(card, R.id.lin_cart_commit);
        // The two dialogs must appear in this order: first the warning that questions remain, then
        // the notice that the practice was submitted. The report is then the next screen the card
        // starts.
        confirm("还有试题没有做完,确定提交吗?");
        confirm("本次练习提交完成");
        return screen(card);
    }

    // ---- jobs ----

    @Test
    public void bankTabShowsTheBanksLetsAnotherBeChosenAndOpensTypesAndSearch() {
        Activity index = signIn("13800000001", "123456");
        click(index, R.id.lin_main_3);
        // The tab loads its bank asynchronously, so the wait is on the first bank's title before
        // the switch is tried.
        waitFor("first bank", () -> "药学综合题库".equals(text(index, R.id.txt_bank_title)));
        click(index, R.id.lin_bank_change);
        assertTrue(visibleTexts(popup()).containsAll(List.of("药学综合题库", "临床药学题库")));
        tap(popup(), "临床药学题库");
        // Picking a bank in the popup updates the title on the same screen.
        assertEquals("临床药学题库", text(index, R.id.txt_bank_title));

        click(index, R.id.lin_bank_type_4);
        Intent types = startedScreen(index);
        assertEquals(QuestionBankTypeActivity.class.getName(), types.getComponent().getClassName());
        assertEquals(4, types.getIntExtra("banktype", 0));
        // bankid 2 shows that the type and search intents follow the bank chosen after the switch,
        // not the one first shown.
        assertEquals("2", types.getStringExtra("bankid"));
        click(index, R.id.lin_bank_search);
        Intent search = startedScreen(index);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The default passed here is true, so the check holds only if the extra was actually set
        // to false.
        assertFalse(search.getBooleanExtra("viewtable", true));
        assertEquals("2", search.getStringExtra("bankid"));
    }

    @Test
    public void practiceSetUpOffersTheBanksCategoriesAndTheMembersCountsAndBuildsThePaperFromThem() {
        signIn("13800000001", "123456");
        // Question 3 was answered and marked wrong (markResult 0); question 5 was answered and
        // marked right.
        JsonElement history = JsonParser.parseString("[{\"id\":901,\"questionId\":3,\"qType\":1,\"result\":\"1\",\"markStatus\":1,"
                + "\"markResult\":0,\"updateTime\":1},{\"id\":902,\"questionId\":5,\"qType\":2,\"result\":\"1,2,3\",\"markStatus\":1,"
                + "\"markResult\":1,\"updateTime\":2}]");
        // A finished paper of member 1 (endTime nonzero) carries that history. This is where the
        // done and wrong counts below come from.
        JsonObject done = backend.insert("exampaper_results", JsonParser.parseString("{\"memberId\":1,\"endTime\":1}").getAsJsonObject());
        done.add("examQuestionResults", history);

        Activity setup = open(qbt("1", 1));
        assertTrue(visibleTexts(setup).containsAll(List.of("题库1", "选择题")));
        click(setup, R.id.lin_banktype_typeset);
        waitFor("categories", () -> popupShows("药理学"));
        assertTrue(visibleTexts(popup()).containsAll(List.of("全部", "药理学", "药剂学")));
        // The existing note holds: confirming with nothing ticked leaves 全部.
        popup().findViewById(R.id.item_testnummenu_ok).performClick();   // nothing picked: all stays chosen
        assertEquals("全部", text(setup, R.id.txt_banktype_typeset));
        click(setup, R.id.lin_banktype_typeset);
        waitFor("categories", () -> popupShows("药剂学"));
        tap(popup(), "药剂学");
        popup().findViewById(R.id.item_testnummenu_ok).performClick();
        assertEquals("药剂学", text(setup, R.id.txt_banktype_typeset));

        click(setup, R.id.lin_banktype_numset);
        waitFor("counts", () -> popupShows("全部(5)"));
        // 药剂学 holds questions 3, 11, 12, 5 and 15, so it shows 全部(5). With 3 and 5 done the popup
        // shows 已做(2), and with only 3 wrong it shows 错题(1). That leaves 5 − 2 = 3 for 未做(3).
        assertTrue(visibleTexts(popup()).containsAll(List.of("已做(2)", "错题(1)", "未做(3)")));
        tap(popup(), "错题(1)");
        popup().findViewById(R.id.item_testnummenu_ok).performClick();
        // The label then reads 错题(10) rather than the popup's count of 1. Yet the paper built from
        // it holds just the one wrong question, 3.
        assertEquals("错题(10)", text(setup, R.id.txt_banktype_numset));

        click(setup, R.id.txt_banktype_ok);
        Intent start = startedScreen(setup);
        assertEquals(ExamPaperActivity.class.getName(), start.getComponent().getClassName());
        // A practice is started with −1 for both exam id and duration. The default of 0 makes each
        // check fail if its extra is missing.
        assertEquals(-1L, start.getLongExtra("examinationid", 0));
        assertEquals(-1L, start.getLongExtra("examduration", 0));
        JsonObject paper = backend.find("exampaper_results", start.getLongExtra("exampaperid", 0));
        assertEquals(1, paper.getAsJsonArray("examQuestionResults").size());
        assertEquals(3, item(paper, 0).get("questionId").getAsLong());
        // A practice paper's stored row has a null examinationId.
        assertTrue(paper.get("examinationId").isJsonNull());
    }

    @Test
    public void answersAreSavedOnPreviousAndNextAndMarkedByTheBackendWhileTheClockCountsUp() {
        signIn("13800000001", "123456");
        Activity paper = practice();
        JsonObject row = paper(paper);
        // The stored row keeps the order 3, 11, 12, 5, 15: three single-answer questions, then two
        // multiple-answer ones.
        assertEquals("当前第 1 题/共 5 题", text(paper, R.id.txt_num_exampaper));
        for (int i = 0; i < 5; i++) {
            assertEquals(new long[]{3, 11, 12, 5, 15}[i], item(row, i).get("questionId").getAsLong());
        }
        assertTrue(visibleTexts(paper).contains("C: 制剂通则检查"));
        choose(paper, "3");
        assertEquals("C", text(paper, R.id.txt_select_answer_exampaper));
        click(paper, R.id.txt_next_exampaper);
        at(paper, 2);
        choose(paper, "1");
        click(paper, R.id.txt_next_exampaper);
        at(paper, 3);
        // Stepping back must restore the answer saved when next was pressed, so the radio tagged 1
        // is checked again on question 2.
        click(paper, R.id.txt_previous_exampaper);
        at(paper, 2);
        assertTrue(((CompoundButton) paper.findViewById(R.id.radio_radiobutton_exampaper_item).findViewWithTag("1")).isChecked());
        click(paper, R.id.txt_next_exampaper);
        at(paper, 3);
        click(paper, R.id.txt_next_exampaper);
        at(paper, 4);
        // Ticking 3, 1, 2 still shows A, B, C in order, and the stored result is 1,2,3.
        choose(paper, "3", "1", "2");
        assertEquals("A, B, C", text(paper, R.id.txt_select_answer_exampaper));
        click(paper, R.id.txt_next_exampaper);
        at(paper, 5);
        assertEquals("我要交卷", text(paper, R.id.txt_next_exampaper));

        // Each answer was saved on leaving its question. Question 1 is marked right and question
        // 2's answer 1 wrong. Question 3, skipped, keeps a null result, and question 4 is marked
        // right.
        assertEquals("3", item(row, 0).get("result").getAsString());
        assertEquals(1, item(row, 0).get("markResult").getAsLong());
        assertEquals(0, item(row, 1).get("markResult").getAsLong());
        assertTrue(item(row, 2).get("result").isJsonNull());
        assertEquals("1,2,3", item(row, 3).get("result").getAsString());
        assertEquals(1, item(row, 3).get("markResult").getAsLong());
        String shown = text(paper, R.id.txt_title);
        // A practice has no duration, so the title clock counts up. A later reading in the same
        // format therefore sorts after the earlier one as a string.
        waitFor("clock counting up", () -> text(paper, R.id.txt_title).compareTo(shown) > 0);
    }

    @Test
    public void writtenQuestionsShowTheirPictureLargeAndKeepTheTextForAMarker() {
        signIn("13800000001", "123456");
        // Type 3 builds a paper of written questions, shown as 处方审核题.
        Activity setup = open(qbt("1", 3));
        assertTrue(visibleTexts(setup).contains("处方审核题"));
        click(setup, R.id.txt_banktype_ok);
        Activity paper = at(screen(setup), 1);
        JsonObject row = paper(paper);
        assertEquals(2, row.getAsJsonArray("examQuestionResults").size());
        TextView answer = paper.findViewById(R.id.edit_text_exampaper_item);
        assertEquals(View.VISIBLE, paper.findViewById(R.id.lin_text_exampaper_item).getVisibility());
        // Tapping the picture opens a popup holding the large image view.
        click(paper, R.id.txt_img_exampaper_item);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNotNull(popup().findViewById(R.id.dialog_img_big));
        answer.setText("剂量过大,应减量。");
        click(paper, R.id.txt_next_exampaper);
        at(paper, 2);
        assertEquals("剂量过大,应减量。", item(row, 0).get("result").getAsString());
        // A written answer is stored unmarked, with markStatus 0 and markResult null, leaving the
        // marking to a person.
        assertEquals(0, item(row, 0).get("markStatus").getAsLong());
        assertTrue(item(row, 0).get("markResult").isJsonNull());
    }

    @Test
    public void answerCardSavesTheCurrentAnswerShowsSectionsJumpsBackAndSubmits() {
        signIn("13800000001", "123456");
        Activity paper = practice();
        JsonObject row = paper(paper);
        click(paper, R.id.txt_next_exampaper);
        at(paper, 2);
        choose(paper, "2");
        // Opening the answer card saves the current answer without pressing next. Question 2's
        // answer 2 is stored and marked right.
        click(paper, R.id.lin_right);
        Intent toCard = startedScreen(paper);
        answered();
        assertEquals("2", item(row, 1).get("result").getAsString());
        assertEquals(1, item(row, 1).get("markResult").getAsLong());

        Activity card = open(toCard);
        List<String> shown = visibleTexts(card);
        // The card groups questions by type. Of 5 questions, 1 is done; the single-answer section
        // has 3 with 2 undone, and the multiple-answer section has 2.
        assertTrue(shown.toString(), shown.containsAll(List.of("已做  1  题/共  5  题", "单选题", "共 3 题", "未做 2 题", "多选题", "共 2 题")));
        // A section header cell with a non-negative left edge has been laid out inside the grid.
        assertTrue(cellOf(card.findViewById(R.id.sg_cart), "单选题").getLeft() >= 0);
        // Tapping cell 4 finishes the card with a result. Robolectric does not deliver it by
        // itself, so receiveResult hands it to the paper, which then moves to question 4.
        tap(card.findViewById(R.id.sg_cart), "4");
        assertTrue(card.isFinishing());
        shadowOf(paper).receiveResult(toCard, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        at(paper, 4);
        assertTrue(text(paper, R.id.txt_title_exampaper).endsWith("影响药物吸收的因素有?"));

        Activity report = submitFromCard(paper);
        assertEquals(ExamPaperCartResultActivity.class, report.getClass());
        // Submitting sets the paper's endTime to a nonzero value.
        assertNotEquals(0, row.get("endTime").getAsLong());
    }

    @Test
    public void submittingScoresThePaperAndTheReportShowsTimeRateAndWrongOnesAndAgainBuildsAnother() {
        signIn("13800000001", "123456");
        Activity paper = practice();
        choose(paper, "3");
        click(paper, R.id.txt_next_exampaper);
        at(paper, 2);
        choose(paper, "1");
        for (int n = 3; n <= 5; n++) {
            click(paper, R.id.txt_next_exampaper);
            at(paper, n);
        }
        JsonObject row = paper(paper);
        row.addProperty("endTime", 1);   // the backend refuses the last answer once, and the submit can be sent again
        click(paper, R.id.txt_next_exampaper);
        confirm("还有试题没有做完,确定提交吗?");
        // The refusal comes back as a toast, and the paper stays open so the submit can be
        // repeated.
        toast("试卷已提交,不能再作答");
        // With endTime back at 0, the next submit is accepted and the report screen follows.
        row.addProperty("endTime", 0);
        click(paper, R.id.txt_next_exampaper);
        confirm("还有试题没有做完,确定提交吗?");
        Activity report = screen(paper);
        assertEquals(2, row.get("status").getAsLong());
        // Question 1 is the only right answer, so the score is 1 and the status becomes 2.
        assertEquals(1, row.get("score").getAsLong());

        answered();
        assertEquals("练习报告", text(report, R.id.txt_title));
        // One right out of five questions gives 20%.
        assertEquals("20%", text(report, R.id.txt_examper_result_right_rate));
        // The time used is shown as zero, then zero, then the seconds, each part followed by ’.
        assertTrue(text(report, R.id.txt_examper_result_usetimes).matches("0’0’\\d+"));
        List<String> shown = visibleTexts(report);
        // In the single-answer section, 3 questions give 错误 2 题: question 2 was answered wrong and
        // question 3 was left unanswered.
        assertTrue(shown.toString(), shown.containsAll(List.of("共 3 题", "错误 2 题", "共 2 题")));
        assertTrue(cellOf(report.findViewById(R.id.sg_cart_result), "单选题").getLeft() >= 0);

        click(report, R.id.txt_cart_result_examper_again);
        Intent again = startedScreen(report);
        assertEquals(ExamPaperActivity.class.getName(), again.getComponent().getClassName());
        JsonObject another = backend.find("exampaper_results", again.getLongExtra("exampaperid", 0));
        assertNotEquals(row.get("id"), another.get("id"));
        // Practising again stores a new paper under a different id, with five questions again.
        assertEquals(5, another.getAsJsonArray("examQuestionResults").size());
    }

    @Test
    public void reviewShowsMyAnswerTheRightOneAndTheExplanationTogglesTheFavouriteAndTakesAnErrorReport() {
        // The explanation of question 11 is given an inline picture, so the review has an image to
        // load.
        backend.find("questions", 11).addProperty("explanation", "注射剂pH一般控制在4~9。<img src=\"/files/recipe.png\">");
        signIn("13800000001", "123456");
        Activity paper = practice();
        click(paper, R.id.txt_next_exampaper);
        at(paper, 2);
        choose(paper, "1");
        Activity report = submitFromCard(paper);
        waitFor("grid", () -> withText(report.findViewById(R.id.sg_cart_result), "2") != null);
        tap(report.findViewById(R.id.sg_cart_result), "2");
        Intent toReview = startedScreen(report);
        // The index extra is 0-based, so cell 2 sends 1.
        assertEquals(1, toReview.getIntExtra("index", 0));
        Activity review = at(open(toReview), 2);
        assertTrue(text(review, R.id.txt_title_exampaper).endsWith("注射剂的pH一般应控制在?"));
        // The stored answer 1 is shown as A, and the right answer as B.
        assertEquals("A", text(review, R.id.txt_select_answer_exampaper_result));
        assertEquals("B", text(review, R.id.txt_select_answer_exampaper_result_right));
        assertTrue(text(review, R.id.txt_exampaper_result_answerdo).contains("注射剂pH一般控制在4~9。"));
        // The wait is on one ImageSpan whose drawable has non-empty bounds, meaning the picture
        // has been given a size.
        waitFor("the explanation's picture", () -> {
            CharSequence explanation = ((TextView) review.findViewById(R.id.txt_exampaper_result_answerdo)).getText();
            ImageSpan[] pictures = explanation instanceof Spanned ? ((Spanned) explanation).getSpans(0, explanation.length(), ImageSpan.class) : new ImageSpan[0];
            return pictures.length == 1 && !pictures[0].getDrawable().getBounds().isEmpty();
        });

        answered();
        assertEquals("收藏", text(review, R.id.txt_exampaper_fav));
        click(review, R.id.lin_exampaper_fav);
        waitFor("favourite", () -> "已收藏".equals(text(review, R.id.txt_exampaper_fav)));
        // Favouriting stores a row for member 1 and question 11; pressing again removes it,
        // leaving the table empty.
        assertNotNull(backend.first("question_favors", f -> f.get("memberId").getAsLong() == 1 && f.get("questionId").getAsLong() == 11));
        click(review, R.id.lin_exampaper_fav);
        waitFor("not favourite", () -> "收藏".equals(text(review, R.id.txt_exampaper_fav)));
        assertTrue(backend.rows("question_favors", f -> true).isEmpty());

        click(review, R.id.lin_exampaper_error_correction);
        Activity correction = screen(review);
        assertEquals(QuestionCorrectionActivity.class, correction.getClass());
        // Checks run in order: the feedback type first, then the content. Each missing item gives
        // its own toast.
        click(correction, R.id.btn_question_correction_commit);
        toast("请选择反馈类型");
        click(correction, R.id.txt_question_correction_type_1);
        click(correction, R.id.btn_question_correction_commit);
        toast("请输入反馈内容");
        type(correction, R.id.edit_question_correction_content, "答案应为B");
        click(correction, R.id.btn_question_correction_commit);
        confirm("反馈成功");
        waitFor("closed", correction::isFinishing);
        JsonObject stored = backend.first("question_corrections", c -> true);
        assertEquals(11, stored.get("questionId").getAsLong());
        assertEquals(1, stored.get("feedbackType").getAsLong());
        assertEquals("答案应为B", stored.get("feedbackText").getAsString());
        // The report is stored against question 11, with type 1, the typed text and the signed-in
        // member 1 as creator.
        assertEquals(1, stored.get("createUserid").getAsLong());
    }

    @Test
    public void searchWithinTheBankCountsPagesFiltersClearsAndOpensTheQuestion() {
        Activity index = signIn("13800000001", "123456");
        click(index, R.id.lin_main_3);
        waitFor("first bank", () -> "药学综合题库".equals(text(index, R.id.txt_bank_title)));
        click(index, R.id.lin_bank_search);
        Activity search = screen(index);
        ListView list = search.findViewById(R.id.listview_search_list);
        assertEquals("药学综合题库", text(search, R.id.txt_search_bank_title));
        // The search screen sets the status bar to the app's bar colour.
        assertEquals(search.getResources().getColor(R.color.myBarColor), search.getWindow().getStatusBarColor());
        waitFor("all questions", () -> "17个相关内容".equals(text(search, R.id.txt_search_resultcount)));
        // 17 questions match, but the first page holds 10 rows; loading more brings the list to
        // 17.
        assertEquals(10, rows(list).getCount());
        loadMore(list);
        waitFor("next page", () -> rows(list).getCount() == 17);

        type(search, R.id.edit_input_search, "药");
        click(search, R.id.txt_search);
        // The keyword 药 narrows the results to 8, all shown on one page.
        waitFor("hits", () -> "8个相关内容".equals(text(search, R.id.txt_search_resultcount)));
        assertEquals(8, rows(list).getCount());
        // Cancelling clears the filter, and the list goes back to the first page of all 17.
        click(search, R.id.txt_cancel_search);
        waitFor("all again", () -> "17个相关内容".equals(text(search, R.id.txt_search_resultcount)));
        assertEquals(10, rows(list).getCount());

        type(search, R.id.edit_input_search, "华法林");
        click(search, R.id.txt_search);
        waitFor("one hit", () -> rows(list).getCount() == 1);
        // The row text begins with a space, so the exact match needs it.
        waitFor("row", () -> withText(list, " 华法林过量时的拮抗药物是?") != null);
        tap(list, " 华法林过量时的拮抗药物是?");
        Activity info = screen(search);
        assertEquals(QuestionInfoActivity.class, info.getClass());
        waitFor("question", () -> "华法林过量时的拮抗药物是?".equals(text(info, R.id.txt_title_question_info)));
        assertTrue(visibleTexts(info).contains("A: 维生素K1"));
        assertEquals("A", text(info, R.id.txt_select_answer_question_info_right));
        assertTrue(text(info, R.id.txt_question_info_answerdo).contains("维生素K1可拮抗华法林的抗凝作用。"));
    }

    @Test
    public void searchFromHomeFindsCoursesAndCompetitionsAndOpensThem() {
        Activity index = signIn("13800000001", "123456");
        click(index, R.id.lin_search);
        Activity search = screen(index);
        ListView list = search.findViewById(R.id.listview_search_list);
        click(search, R.id.lin_course_search);
        // All 16 courses are counted before any keyword is typed.
        waitFor("all courses", () -> "16个相关内容".equals(text(search, R.id.txt_search_resultcount)));
        // a page that failed to load is asked for again, with the keyword of the rows shown, not one typed since
        unreachable(() -> loadMore(list));
        type(search, R.id.edit_input_search, "药物");
        // The retry after typing 药物 still loads page two of all courses, giving 16 rows, because
        // the keyword only applies once searched.
        loadMore(list);
        waitFor("the second page of all courses", () -> rows(list).getCount() == 16);
        click(search, R.id.txt_search);
        // Searching then applies 药物, giving 6 courses on one page.
        waitFor("courses", () -> "6个相关内容".equals(text(search, R.id.txt_search_resultcount)) && rows(list).getCount() == 6);
        waitFor("row", () -> withText(list, "药物分析方法与实践") != null);
        tap(list, "药物分析方法与实践");
        Intent course = startedScreen(search);
        assertEquals(CourseInfoActivity.class.getName(), course.getComponent().getClassName());
        // A tapped course row starts the course screen with its id, here 5.
        assertEquals(5L, course.getLongExtra("courseid", 0));

        type(search, R.id.edit_input_search, "药学");
        click(search, R.id.lin_competition_search);
        // The keyword typed before switching to competitions is applied to them, giving 4.
        waitFor("competitions", () -> "4个相关内容".equals(text(search, R.id.txt_search_resultcount)) && rows(list).getCount() == 4);
        waitFor("row", () -> withText(list, "药学技能竞赛") != null);
        tap(list, "药学技能竞赛");
        Intent competition = startedScreen(search);
        assertEquals(CompetitionInfoActivity.class.getName(), competition.getComponent().getClassName());
        assertEquals(1L, competition.getLongExtra("competionid", 0));
    }
}
