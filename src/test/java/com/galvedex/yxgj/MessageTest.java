/*
 * Drives the message centre through the app and checks it against the backend's notice rows. A
 * member signs in, the mine tab's message icon opens the centre, and the tests check per-type
 * unread counts, the latest notice of each type, the paged list, and read marking. The home and
 * centre controllers are kept in fields so later steps can pause and resume them, which makes
 * those screens show fresh counts and badge. Expected latest rows are recomputed from the backend,
 * so changes to its notices carry through.
 */
package com.galvedex.yxgj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvedex.yxgj.activity.IndexActivity;
import com.galvedex.yxgj.activity.MessageActivity;
import com.galvedex.yxgj.activity.MessageListActivity;
import com.galvedex.yxgj.fragment.MineFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends Harness {

    /**
     * Controllers rather than bare activities. centre() sets them, and the read test calls
     * pause().resume() on them to make each screen reload.
     */
    private ActivityController<IndexActivity> home;
    private ActivityController<MessageActivity> centre;

    /** The mine tab's message icon, once it shows the unread badge or not. */
    private void badge(int icon) {
        // Polls until the mine fragment's icon has a drawable that Robolectric records as created
        // from the given resource. A null drawable counts as not shown yet rather than as a
        // failure.
        waitFor("the message icon", () -> {
            ImageView image = fragment(home.get(), MineFragment.class).getView().findViewById(R.id.image_message_mine);
            return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == icon;
        });
    }

    /** Opens the message centre from the mine tab's message icon. */
    private Activity centre(String phone) {
        home = home(phone);
        // Switches to the mine tab (lin_main_5) and waits for the new-message badge before tapping
        // the icon, so the unread state has loaded. The started intent must target MessageActivity
        // before it is opened as a kept controller.
        click(home.get(), R.id.lin_main_5);
        badge(R.drawable.message_new);
        click(home.get(), R.id.image_message_mine);
        Intent intent = started(home.get());
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        centre = openKept(MessageActivity.class, intent);
        return centre.get();
    }

    /**
     * Finds the member's notice with the greatest createTime, where type 0 means any type. It
     * returns that notice's content, a bar, a bullet and the time, matching what a centre row
     * shows. get() throws NoSuchElementException when no notice matches.
     */
    private String latest(long member, int type) {
        JsonObject notice = backend.rows("notices", n -> Backend.num(n, "createUserid") == member
                && (type == 0 || Backend.num(n, "type") == type)).stream()
                .max((a, b) -> Long.compare(Backend.num(a, "createTime"), Backend.num(b, "createTime"))).get();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The zone is fixed so the expected text does not depend on the machine's default zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return Backend.str(notice, "content") + "|● " + format.format(new Date(Backend.num(notice, "createTime")));
    }

    private static String row(Activity centre, int content, int date) {
        // Joins the two texts with the same bar that latest() uses, so one assertEquals covers
        // content and date together.
        return text(centre, content) + "|" + text(centre, date);
    }

    @Test
    public void centreShowsEachTypesUnreadCountAndLatestAndListsThemPaged() {
        Activity screen = centre("13800000001");
        // The counts arrive asynchronously, so the test waits on the total first. Once it reads 6,
        // the four type counts (2+1+2+1 = 6) are asserted in one go.
        waitFor("the counts", () -> "全部通知(6)".equals(text(screen, R.id.txt_message_type_all)));
        assertEquals(Arrays.asList("考核通知(2)", "批阅通知(1)", "成绩通知(2)", "系统通知(1)"), Arrays.asList(text(screen, R.id.txt_message_type_exam),
                text(screen, R.id.txt_message_type_mark), text(screen, R.id.txt_message_type_result), text(screen, R.id.txt_message_type_system)));
        assertEquals(latest(1, 0), row(screen, R.id.txt_message_content_all, R.id.txt_message_date_all));
        assertEquals(latest(1, 1), row(screen, R.id.txt_message_content_exam, R.id.txt_message_date_exam));
        assertEquals(latest(1, 3), row(screen, R.id.txt_message_content_result, R.id.txt_message_date_result));

        click(screen, R.id.lin_message_type_all);
        Activity all = next(screen);
        assertEquals("全部通知", text(all, R.id.txt_title));
        ListView list = all.findViewById(R.id.listview_message_list);
        // The first page holds 10 rows. loadMore fetches the rest, bringing the list to 12, so
        // index 11 is the last notice.
        waitForRows(list, 10);
        assertEquals("欢迎使用，完善资料并认证后可参加竞赛。", column(list, R.id.txt_content_message_list_item).get(0));
        loadMore(list);
        waitForRows(list, 12);
        assertEquals("新版本已发布，欢迎更新。", column(list, R.id.txt_content_message_list_item).get(11));
    }

    @Test
    public void readingTheUnreadMessagesOfATypeMarksThemReadAndTheCountsAndBadgeFollow() {
        // Marks every notice of member 1 read except the exam ones (type 1). Only the exam count
        // stays, and the mark type shows no bracketed count.
        backend.rows("notices", n -> Backend.num(n, "createUserid") == 1 && Backend.num(n, "type") != 1)
                .forEach(n -> n.addProperty("readFlag", 1));
        Activity screen = centre("13800000001");
        waitFor("the counts", () -> "考核通知(2)".equals(text(screen, R.id.txt_message_type_exam)));
        assertEquals("批阅通知", text(screen, R.id.txt_message_type_mark));

        click(screen, R.id.lin_message_type_exam);
        Intent intent = started(screen);
        // The type reaches the list screen as a string extra, not an int.
        assertEquals("1", intent.getStringExtra("messagetype"));
        Activity exams = open(intent);
        assertEquals(MessageListActivity.class, exams.getClass());
        ListView list = exams.findViewById(R.id.listview_message_list);
        waitForRows(list, 3);
        // Two exam notices are unread and listed first; the third was already read.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.INVISIBLE), dots(list));

        tapItem(list, 0);
        waitFor("the first read", () -> dots(list).equals(Arrays.asList(View.INVISIBLE, View.VISIBLE, View.INVISIBLE)));
        // Pausing and resuming the kept centre makes it show fresh counts; the wait below depends
        // on that reload.
        centre.pause().resume();
        waitFor("one unread", () -> "考核通知(1)".equals(text(screen, R.id.txt_message_type_exam)));
        assertEquals("全部通知(1)", text(screen, R.id.txt_message_type_all));

        tapItem(list, 1);
        waitFor("all read", () -> dots(list).equals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE)));
        // Checks the backend row for notice 2 itself, not only the dot on screen.
        assertEquals(1, Backend.num(backend.find("notices", 2), "readFlag"));
        centre.pause().resume();
        waitFor("no count", () -> "考核通知".equals(text(screen, R.id.txt_message_type_exam)));
        // Home is resumed too, so the mine tab reloads and its icon drops the new-message badge.
        home.pause().resume();
        badge(R.drawable.message_none);
    }

    /**
     * Collects the visibility of each row's unread marker in adapter order, one entry per row that
     * rows() reports.
     */
    private static List<Integer> dots(ListView list) {
        List<Integer> dots = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            dots.add(row(list, i).findViewById(R.id.txt_unread_message_list_item).getVisibility());
        }
        return dots;
    }
}
