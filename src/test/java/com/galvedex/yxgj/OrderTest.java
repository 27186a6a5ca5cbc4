/*
 * Exercises buying through the app. It covers VIP membership from the mine tab, a paid course from
 * its detail screen, the orders screen's tabs, and exchanging a VIP card code. PayTask answers
 * paid or unpaid through a test switch, and the Alipay package is installed into the shadow
 * package manager only where a test needs it. Orders.paid marks the backend order paid before the
 * success dialog is confirmed. mine() keeps the home activity in a field so tests can read the
 * intents it starts and hand results back to it.
 */
package com.galvedex.yxgj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galvedex.yxgj.activity.CourseClassInfoActivity;
import com.galvedex.yxgj.activity.CourseInfoActivity;
import com.galvedex.yxgj.activity.ExchangeVIPActivity;
import com.galvedex.yxgj.activity.MemberOpenVIPActivity;
import com.galvedex.yxgj.fragment.MineFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import backend.Backend;
import backend.Orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends Harness {

    /**
     * Set by mine(). Later steps read the intents it starts and deliver results to it.
     */
    private Activity home;

    /**
     * Sets the pay answer back to unpaid after each test, so a test that switched it to paid
     * cannot carry over into the next one.
     */
    @After
    public void payAsTheStandInDoes() {
        PayTask.answerPaidForTest(false);
    }

    /**
     * Registers a package under Alipay's package name so the app finds the client installed. Tests
     * that skip this get the not-installed alert instead.
     */
    private static void installAlipay() {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
    }

    /** The mine tab of the member's home screen once the member is shown. */
    private View mine(String phone) {
        home = mineTab(phone);
        View mine = fragment(home, MineFragment.class).getView();
        // Either button text means the member's grade has loaded; this wait accepts a member or a
        // non-member.
        waitFor("the membership", () -> Arrays.asList("立即加入", "会员续费").contains(text(mine, R.id.txt_center_mine)));
        return mine;
    }

    /** The member's newest unpaid order once the backend has made it; the app's looper is not run meanwhile. */
    private JsonObject newOrder(long member) throws InterruptedException {
        // Checks every 10 ms for up to 15 seconds. The newest matching order is the one with the
        // highest id, so an older unpaid order of the same member cannot be mistaken for the new
        // one.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            JsonObject order = backend.rows("orders", o -> Backend.num(o, "memberId") == member && Backend.num(o, "status") == 0).stream()
                    .max((a, b) -> Long.compare(Backend.num(a, "id"), Backend.num(b, "id"))).orElse(null);
            if (order != null) {
                return order;
            }
            Thread.sleep(10);
        }
        // fail() throws, so the return below is never reached.
        fail("no new order");
        return null;
    }

    /** "会员到期:" and the date the given months from now, as the mine tab shows it. */
    private static String endIn(int months) {
        // Adds the months in the default zone but formats in GMT+08:00. For example, endIn(12)
        // gives the same calendar day one year ahead.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, months);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return "会员到期:" + day.format(end.getTime());
    }

    private void showsVip(View mine, int months) {
        // The button changing to 会员续费 shows that the member was reloaded with a grade.
        waitFor("the VIP", () -> "会员续费".equals(text(mine, R.id.txt_center_mine)));
        assertEquals("药学会员", text(mine, R.id.txt_grade_mine_tag));
        assertEquals(endIn(months), text(mine, R.id.txt_grade_expire_mine));
    }

    @Test
    public void openVipFromTheMineTabLeavesAnUnpaidOrderWhenAlipayAnswersUnpaid() throws Exception {
        View mine = mine("13800000001");
        assertEquals("您还不是会员", text(mine, R.id.txt_grade_mine_tag));
        installAlipay();
        mine.findViewById(R.id.txt_center_mine).performClick();
        Activity vip = next(home);
        assertEquals(MemberOpenVIPActivity.class, vip.getClass());
        // Prices come from the backend, so the test waits for the year price and then only asserts
        // the month price.
        waitFor("the prices", () -> "¥ 298".equals(text(vip, R.id.dialog_openvip_year_price)));
        assertEquals("¥ 30", text(vip, R.id.dialog_openvip_month_price));

        click(vip, R.id.dialog_openvip_lin_year_price);
        click(vip, R.id.dialog_openvip_ok);
        JsonObject order = newOrder(1);
        // After PayTask answers, the app asks for the order by its id. Waiting for that request
        // ensures the unpaid answer has been handled before anything is asserted.
        waitFor("the order asked back after paying", () -> backend.asked("GET order/" + Backend.num(order, "id")) > 0);
        answered();
        // Stored type, amount, payment and status, in that order. The status is still 0 because
        // the pay answer was unpaid.
        assertEquals(Arrays.asList(2L, 298L, 1L, 0L), Arrays.asList(Backend.num(order, "type"), Backend.num(order, "amount"),
                Backend.num(order, "payment"), Backend.num(order, "status")));
        assertEquals("年", Backend.str(order, "unit"));
        // Grade 0 on the member confirms that no membership was granted.
        assertEquals(0, Backend.num(backend.find("members", 1), "grade"));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // No dialog is left showing, and the VIP screen is still open.
        assertFalse(shown != null && shown.isShowing());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void vipPaymentIsStoppedWithoutAPeriodOrWithoutThePayApp() throws Exception {
        signIn("13800000001", "123456");
        // Opened directly from an intent after signing in, without going through the mine tab.
        Activity vip = open(new Intent(RuntimeEnvironment.getApplication(), MemberOpenVIPActivity.class));
        waitFor("the prices", () -> "¥ 30".equals(text(vip, R.id.dialog_openvip_month_price)));
        // With no period chosen, the tap only produces a toast.
        click(vip, R.id.dialog_openvip_ok);
        toast("请选择会员类型");

        click(vip, R.id.dialog_openvip_lin_month_price);
        click(vip, R.id.dialog_openvip_ok);
        // Alipay is never installed in this test, so choosing a period leads to the not-installed
        // alert.
        alert("未安装支付宝客户端，请下载或使用其他支付方式。");

        click(vip, R.id.dialog_openvip_lin_wechat_pay);
        click(vip, R.id.dialog_openvip_ok);
        alert("未安装微信客户端，请下载或使用其他支付方式。");
        // The newest unpaid order has payment 2, from the WeChat attempt that came after the
        // Alipay one.
        assertEquals(2, Backend.num(newOrder(1), "payment"));
        assertEquals(0, Backend.num(backend.find("members", 1), "grade"));
    }

    @Test
    public void paidVipGivesTheGradeAndEndDateTheMineTabShows() throws Exception {
        backend.find("orders", 1).addProperty("id", 3_000_000_000L); // the next order id is past the int range
        View mine = mine("13800000001");
        installAlipay();
        // Makes PayTask report paid, so the app continues to the success dialog.
        PayTask.answerPaidForTest(true);
        mine.findViewById(R.id.txt_center_mine).performClick();
        // The request is kept so the VIP screen's result can be handed back to home by hand.
        // Robolectric does not deliver activity results on its own.
        Intent request = started(home);
        Activity vip = open(request);
        waitFor("the prices", () -> "¥ 298".equals(text(vip, R.id.dialog_openvip_year_price)));
        click(vip, R.id.dialog_openvip_lin_year_price);
        click(vip, R.id.dialog_openvip_ok);
        // The order id is passed on as a long, and in this test it is above Integer.MAX_VALUE.
        Orders.paid(backend, Backend.num(newOrder(1), "id"));

        alert("支付成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the VIP screen to close", vip::isFinishing);
        // The VIP screen closes with result code 1, and the app-wide grade is already 1 before
        // home receives the result.
        assertEquals(1, shadowOf(vip).getResultCode());
        assertEquals(1L, YxgjApp.getInstance().getVipGrade());
        shadowOf(home).receiveResult(request, 1, shadowOf(vip).getResultIntent());
        // Twelve months, because the year period was bought.
        showsVip(mine, 12);
    }

    /** The paid course 处方审核要点 (6) on its detail screen, with its buy popup opened by 立即购买. */
    private Activity buyFromTheCourse() {
        // The course id goes in as a long extra.
        Activity course = open(new Intent(RuntimeEnvironment.getApplication(), CourseInfoActivity.class).putExtra("courseid", 6L));
        waitFor("立即购买", () -> "立即购买".equals(text(course, R.id.text_courseinfo_buy)));
        click(course, R.id.text_courseinfo_buy);
        // The price field lives in the latest popup window, not in the activity's own views.
        assertEquals("¥ 99", ((TextView) inPopup(R.id.dialog_buy_price)).getText().toString());
        return course;
    }

    @Test
    public void courseOrderCancelledInAlipayShowsTheMemoAndStaysUnpaid() throws Exception {
        signIn("13800000001", "123456");
        buyFromTheCourse();
        installAlipay();
        inPopup(R.id.dialog_buy_ok).performClick();
        // With PayTask answering unpaid, the alert shows the returned text, here 用户取消.
        alert("用户取消");
        JsonObject order = newOrder(1);
        // Type 1, goodsId 6 matching the course, amount 99, and status 0, still unpaid.
        assertEquals(Arrays.asList(1L, 6L, 99L, 0L), Arrays.asList(Backend.num(order, "type"), Backend.num(order, "goodsId"),
                Backend.num(order, "amount"), Backend.num(order, "status")));
        assertEquals("课", Backend.str(order, "unit"));
        // On a reopened course screen, tapping the first of 2 lessons is refused, which shows the
        // course is still locked.
        CourseTest.lessons(buyFromTheCourse(), 2).get(0).performClick();
        toast("请先购买课程");
    }

    @Test
    public void paidCourseOrderShowsSuccessAndOpensTheCourse() throws Exception {
        backend.find("orders", 1).addProperty("id", 3_000_000_000L); // the next order id is past the int range
        signIn("13800000001", "123456");
        Activity course = buyFromTheCourse();
        installAlipay();
        PayTask.answerPaidForTest(true);
        inPopup(R.id.dialog_buy_ok).performClick();
        Orders.paid(backend, Backend.num(newOrder(1), "id"));
        alert("支付成功").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The buy button turning INVISIBLE marks the course as reloaded and bought.
        waitFor("the course opened", () -> course.findViewById(R.id.text_courseinfo_buy).getVisibility() == View.INVISIBLE);
        CourseTest.lessons(course, 2).get(0).performClick();
        // The lesson now starts its class screen instead of showing the buy toast.
        assertEquals(CourseClassInfoActivity.class.getName(), started(course).getComponent().getClassName());
    }

    @Test
    public void ordersScreenTabsArePagedAndUnpaidOrdersOpenTheirPurchase() {
        View mine = mine("13800000002");
        mine.findViewById(R.id.lin_order_mine).performClick();
        Activity screen = next(home);
        answered();
        click(screen, R.id.lin_all_order);
        ListView orders = screen.findViewById(R.id.listview_order_list);
        // The first page holds 10 orders. loadMore adds one, so this member has 11 in all.
        waitForRows(orders, 10);
        assertEquals(Arrays.asList("待付款", "待付款", "已关闭", "已关闭", "已过期", "已关闭", "已支付", "已过期", "已关闭", "已支付"),
                column(orders, R.id.txt_status_order_item));
        assertEquals("处方审核要点", column(orders, R.id.txt_title_order_item).get(0));
        assertEquals("¥99", column(orders, R.id.txt_price_order_item).get(0));
        // An unpaid course order hides its payment line and leaves the validity text empty. The
        // paid year VIP at index 6 shows both.
        assertEquals(View.GONE, row(orders, 0).findViewById(R.id.txt_payment_order_item).getVisibility());
        assertEquals("", column(orders, R.id.txt_days_order_item).get(0));
        assertEquals("实付： ¥298", column(orders, R.id.txt_payment_order_item).get(6));
        assertEquals("有效期: 1年", column(orders, R.id.txt_days_order_item).get(6));
        loadMore(orders);
        waitForRows(orders, 11);

        click(screen, R.id.lin_over_order);
        // Each tab refills the same ListView, so every wait compares the whole column: 3 paid, 4
        // closed, 2 unpaid.
        waitFor("paid", () -> column(orders, R.id.txt_status_order_item).equals(Arrays.asList("已支付", "已支付", "已支付")));
        click(screen, R.id.lin_closed_order);
        waitFor("closed", () -> column(orders, R.id.txt_status_order_item).equals(Arrays.asList("已关闭", "已关闭", "已关闭", "已关闭")));
        click(screen, R.id.lin_notpay_order);
        waitFor("unpaid", () -> column(orders, R.id.txt_title_order_item).equals(Arrays.asList("处方审核要点", "药学会员")));
        // An unpaid course order opens the buy popup for that course, while the unpaid VIP order
        // at index 1 starts MemberOpenVIPActivity.
        tapItem(orders, 0);
        waitFor("the buy popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && "处方审核要点".equals(((TextView) inPopup(R.id.dialog_buy_title)).getText().toString()));
        tapItem(orders, 1);
        Intent vip = started(screen);
        assertEquals(MemberOpenVIPActivity.class.getName(), vip.getComponent().getClassName());
        // The VIP intent carries a courseid long extra of 1.
        assertEquals(1L, vip.getLongExtra("courseid", 0));
    }

    @Test
    public void cardExchangeRefusesEmptyWrongAndUsedCodesAndGivesTheCardsVip() {
        View mine = mine("13800000001");
        mine.findViewById(R.id.lin_changevip_mine).performClick();
        Intent request = started(home);
        // The member's phone number is passed as membername and shown on the exchange screen.
        assertEquals("13800000001", request.getStringExtra("membername"));
        Activity exchange = open(request);
        assertEquals(ExchangeVIPActivity.class, exchange.getClass());
        assertEquals("13800000001", text(exchange, R.id.txt_name_exchangevip));

        // Empty, unknown and already-used codes are each refused with their own toast before a
        // valid code is tried.
        click(exchange, R.id.txt_exchangevip_commit);
        toast("会员卡号不能为空");
        type(exchange, R.id.edit_exchangevip_code, "YXGJ00000000");
        click(exchange, R.id.txt_exchangevip_commit);
        toast("卡号不存在");
        type(exchange, R.id.edit_exchangevip_code, "YXGJ20230099");
        click(exchange, R.id.txt_exchangevip_commit);
        toast("该卡号已被使用");

        type(exchange, R.id.edit_exchangevip_code, "YXGJ20240001");
        click(exchange, R.id.txt_exchangevip_commit);
        alert("开通成功!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the exchange screen to close", exchange::isFinishing);
        // The card row records member 1 as its user.
        assertEquals(1, Backend.num(backend.find("vip_cards", 1), "usedBy"));
        shadowOf(home).receiveResult(request, 1, shadowOf(exchange).getResultIntent());
        showsVip(mine, 12);
        // With VIP granted, course 3 offers 加入学习.
        Activity vipCourse = open(to(CourseInfoActivity.class).putExtra("courseid", 3L));
        waitFor("joining offered", () -> "加入学习".equals(text(vipCourse, R.id.text_courseinfo_buy)));
    }
}
