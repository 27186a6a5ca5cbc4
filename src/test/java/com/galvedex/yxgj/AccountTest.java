/*
 * Drives the app's account screens end to end under Robolectric. Tests seed the backend object,
 * open screens through the Harness helpers, tap views, and check the resulting toasts, dialogs,
 * started intents and stored preferences. The static helpers read the preferences file that holds
 * the remembered login, hand one activity's result back to the one that started it, and list the
 * tab host's fragments. Several tests chain screens by opening the intent an earlier screen
 * started.
 */
package com.galvedex.yxgj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvedex.yxgj.activity.CityActivity;
import com.galvedex.yxgj.activity.IndexActivity;
import com.galvedex.yxgj.activity.LoginActivity;
import com.galvedex.yxgj.activity.RegisterActivity;
import com.galvedex.yxgj.activity.Welcome;
import com.galvedex.yxgj.fragment.BankFragment;
import com.galvedex.yxgj.fragment.CourseFragment;
import com.galvedex.yxgj.fragment.InfoFragment;
import com.galvedex.yxgj.fragment.MainFragment;
import com.galvedex.yxgj.fragment.MineFragment;
import com.galvedex.yxgj.rest.RestClientNew;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, register, passwords, the agreement, the tab host, log out and the welcome screen. */
public class AccountTest extends Harness {

    /**
     * Mode 0 is the private mode. remember writes this file and the tests read the stored login
     * back from it.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("yxgj.base.db", 0);
    }

    static void assertStarts(Class<? extends Activity> screen, Activity from) {
        // Compares the class name of the component in the intent that from started with the
        // expected screen's name.
        assertEquals(screen.getName(), started(from).getComponent().getClassName());
    }

    /** Hands the screen's answer back to the screen that asked for it. */
    static void answer(Activity asker, Intent request, Activity answering) {
        // Delivers answering's result code and intent to asker's onActivityResult for that
        // request, so answering must already have set its result.
        shadowOf(asker).receiveResult(request, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
    }

    private static void remember(String phone, String password) {
        // commit writes synchronously, so the values are stored before the next launch reads them.
        // A true flag stands for a login that a start will reuse, as the exit test shows when it
        // sees the flag turn false.
        prefs().edit().putString("user_name", phone).putString("user_password", password)
                .putBoolean("IS_FIRST_LOGIN_SERVER", true).commit();
    }

    /** Waits until the pin is sent (its button counts down), sees the field left empty and types the pin the phone got. */
    private void typeSentPin(Activity screen, int button, int field, String phone) {
        // The disabled button marks the pin request as answered. The field must still be empty, so
        // the app does not fill in the pin itself.
        waitFor("the pin sent", () -> !screen.findViewById(button).isEnabled());
        assertEquals("", text(screen, field));
        type(screen, field, backend.pin(phone));
    }

    @Test
    public void startLogsInWithTheRememberedLoginAndOffersANewerVersion() {
        remember("13800000001", "123456");
        // The remembered phone leads straight to the tab host and makes member id 1 the current
        // user.
        assertEquals(IndexActivity.class, next(launch()).getClass());
        assertEquals(1L, YxgjApp.getInstance().getmUserId());

        // Adding a newer version row makes the next start show the update dialog. Accepting it
        // opens a view intent on the file URL.
        backend.table("app_versions").add(Backend.obj("latest_version", "1.1", "latest_version_code", 2,
                "latest_url", "https://localhost/files/yxgj-1.1.apk"));
        Activity splash = launch();
        alert("发现新版本,请更新后使用").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent download = started(splash);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The URL gets a t= query parameter, and only the prefix up to it is checked.
        assertTrue(download.getDataString().startsWith("https://localhost/files/yxgj-1.1.apk?t="));
    }

    @Test
    public void startOpensTheLoginScreenOnARefusalOrWithoutNetwork() {
        // A stored wrong password makes the start screen fall back to the login screen with the
        // refusal toast.
        remember("13800000001", "wrong");
        assertEquals(LoginActivity.class, next(launch()).getClass());
        toast("手机号或密码错误");

        Context app = RuntimeEnvironment.getApplication();
        // A null active network means no connection, so the start goes to login with the
        // no-network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(LoginActivity.class, next(launch()).getClass());
        toast(app.getString(R.string.net_is_not_visiable));
    }

    @Test
    public void loginChecksItsFieldsThenHoldsTheSessionAndRemembersIt() throws Exception {
        Activity login = open(to(LoginActivity.class));
        // Each attempt fills one more rule, so each toast names the first rule that fails. For
        // example, 1380000 has only 7 digits and fails the phone format check.
        logIn(login, "", "");
        toast("登录手机号码不能为空");
        logIn(login, "1380000", "");
        toast("请输入正确的手机号");
        logIn(login, "13800000001", "");
        toast("请输入8到16位密码");
        logIn(login, "13800000001", "wrong");
        toast("手机号或密码错误");
        logIn(login, "13800000001", "123456");
        assertStarts(IndexActivity.class, login);
        // The session is held: a member-info call for id 1 made straight through the REST API
        // returns the logged-in phone.
        assertEquals("13800000001", RestClientNew.getApi().getMemberInfo(1L).execute().body().getPhoneNumber());
        assertEquals("13800000001", prefs().getString("user_name", ""));
        assertEquals("123456", prefs().getString("user_password", ""));
        assertTrue(prefs().getBoolean("IS_FIRST_LOGIN_SERVER", false));
    }

    /** Opens the agreement from the screen, taps one of its buttons and hands the answer back. */
    private static void agreement(Activity screen, int link, int button) {
        // Opens the agreement from the started intent, checks the page its web view loaded, taps
        // agree or decline, then passes that screen's result back to the asker.
        click(screen, link);
        Intent request = started(screen);
        Activity protocol = open(request);
        assertEquals("https://www.appvendor.example/service-agreement.html",
                shadowOf((WebView) protocol.findViewById(R.id.webview_protocol)).getLastLoadedUrl());
        click(protocol, button);
        answer(screen, request, protocol);
    }

    @Test
    public void registerWithAPinAndTheAgreementGivesTheLoginScreenThePhone() {
        Activity login = open(to(LoginActivity.class));
        click(login, R.id.txt_login_register);
        Intent request = started(login);
        Activity register = open(request);
        type(register, R.id.edit_register_name, "13900000001");
        click(register, R.id.btn_register_get_code);
        typeSentPin(register, R.id.btn_register_get_code, R.id.edit_register_code, "13900000001");
        // While the countdown runs, the button label ends with the countdown suffix and the button
        // stays disabled.
        assertTrue(text(register, R.id.btn_register_get_code).endsWith("秒后重新获取"));
        assertFalse(register.findViewById(R.id.btn_register_get_code).isEnabled());
        type(register, R.id.edit_register_psw, "secret1");

        // Declining the agreement blocks registration with a toast. Accepting it and registering
        // again finishes the screen.
        agreement(register, R.id.lin_register_agree, R.id.btn_protocol_noagree);
        click(register, R.id.btn_register);
        toast("未同意服务条款不能注册");
        agreement(register, R.id.lin_register_agree, R.id.btn_protocol_agree);
        click(register, R.id.btn_register);
        waitFor("the registration", register::isFinishing);
        // Handing register's result back to login fills the login phone field with the new number.
        answer(login, request, register);
        assertEquals("13900000001", text(login, R.id.edit_login_name));
        logIn(login, "13900000001", "secret1");
        assertStarts(IndexActivity.class, login);
    }

    @Test
    public void registerRefusesEmptyFieldsATakenPhoneAndAWrongPin() {
        // Each click adds one more field, so the toasts show the order of the checks: phone, pin,
        // password, then a phone already taken. A new phone with an unsent pin is refused for a
        // wrong pin.
        Activity register = open(to(RegisterActivity.class));
        click(register, R.id.btn_register);
        toast("手机号不能为空");
        type(register, R.id.edit_register_name, "13800000001");
        click(register, R.id.btn_register);
        toast("短信验证码不能为空");
        type(register, R.id.edit_register_code, "123456");
        click(register, R.id.btn_register);
        toast("请输入密码");
        type(register, R.id.edit_register_psw, "secret1");
        click(register, R.id.btn_register);
        toast("该手机号已注册");
        type(register, R.id.edit_register_name, "13900000002");
        click(register, R.id.btn_register);
        toast("验证码错误");
    }

    @Test
    public void forgottenPasswordIsReplacedWithAPin() {
        Activity login = open(to(LoginActivity.class));
        click(login, R.id.txt_login_forget_password);
        Activity forget = next(login);
        type(forget, R.id.edit_forget_name, "13800000001");
        click(forget, R.id.btn_forget_psw_get_code);
        typeSentPin(forget, R.id.btn_forget_psw_get_code, R.id.edit_forget_code, "13800000001");
        type(forget, R.id.edit_forget_newpsw, "newpass1");
        click(forget, R.id.btn_forget);
        alert("修改密码成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", forget::isFinishing);

        // The old password is now refused and the new one leads to the tab host.
        logIn(login, "13800000001", "123456");
        toast("手机号或密码错误");
        logIn(login, "13800000001", "newpass1");
        assertStarts(IndexActivity.class, login);
    }

    @Test
    public void passwordIsChangedFromTheSettings() {
        Activity index = mineTab("13800000001");
        click(index, R.id.lin_set_mine);
        Activity set = next(index);
        click(set, R.id.lin_personset_safe);
        Activity safe = next(set);
        assertEquals("13800000001", text(safe, R.id.txt_person_changepsd_phone));
        click(safe, R.id.btn_person_changepsd_get_code);
        typeSentPin(safe, R.id.btn_person_changepsd_get_code, R.id.edit_person_changepsd_code, "13800000001");
        type(safe, R.id.edit_person_changepsd_newpsd, "newpass2");
        // The two new-password fields differ, so the commit is refused; the second field is then
        // retyped to match.
        type(safe, R.id.edit_person_changepsd_again_newpsd, "newpass3");
        click(safe, R.id.btn_person_changepsd_commit);
        toast("两次密码输入不一致");
        type(safe, R.id.edit_person_changepsd_again_newpsd, "newpass2");
        click(safe, R.id.btn_person_changepsd_commit);
        alert("修改密码成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", safe::isFinishing);
        // Logging in with the new password reaches the tab host.
        assertEquals(IndexActivity.class, signIn("13800000001", "newpass2").getClass());
    }

    @Test
    public void eachTabShowsItsFragmentAndMarksItself() {
        Activity index = signIn("13800000001", "123456");
        // The arrays run in parallel, indexed by tab position 0 to 4: the click target, the icon
        // view, the label view, the plain and marked drawables, and the fragment class.
        int[] tabs = {R.id.lin_main_1, R.id.lin_main_2, R.id.lin_main_3, R.id.lin_main_4, R.id.lin_main_5};
        int[] icons = {R.id.image_main_index, R.id.image_main_course, R.id.image_main_bank, R.id.image_main_info, R.id.image_main_center};
        int[] labels = {R.id.txt_main_index, R.id.txt_main_course, R.id.txt_main_bank, R.id.txt_main_info, R.id.txt_main_center};
        int[] plain = {R.drawable.main_mine, R.drawable.main_course, R.drawable.main_bank, R.drawable.main_info, R.drawable.main_center};
        int[] marked = {R.drawable.male, R.drawable.main_course_selected, R.drawable.main_bank_selected,
                R.drawable.main_info_selected, R.drawable.main_center_selected};
        Class<?>[] fragments = {MainFragment.class, CourseFragment.class, BankFragment.class, InfoFragment.class, MineFragment.class};
        int selectedColor = index.getResources().getColor(R.color.main_tab);
        // The home tab is visited last, so every click changes the selection away from another
        // tab.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            click(index, tabs[tab]);
            List<Class<?>> only = List.of(fragments[tab]);
            // Fragment changes may be applied later, so the check is repeated until exactly one
            // visible fragment remains and it belongs to the tab.
            waitFor("only the tab's fragment", () -> only.equals(tabs(index, f -> !f.isHidden())));
            for (int i = 0; i < tabs.length; i++) {
                ImageView icon = index.findViewById(icons[i]);
                // getCreatedFromResId reports which drawable resource the icon shows. Only the
                // clicked tab may show its marked drawable.
                assertEquals(i == tab ? marked[i] : plain[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
                // Only the clicked tab's label has the main_tab colour.
                assertEquals(i == tab, ((TextView) index.findViewById(labels[i])).getCurrentTextColor() == selectedColor);
            }
        }
    }

    /** The classes of the tab host's fragments that pass the filter. */
    private static List<Class<?>> tabs(Activity index, Predicate<Fragment> filter) {
        // Only fragments in the menu_fragment container are counted; fragments in other containers
        // are left out.
        return ((IndexActivity) index).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.menu_fragment && filter.test(f)).map(Fragment::getClass).collect(Collectors.toList());
    }

    @Test
    public void theMineTabReplacesItsFragmentAndARecreatedHostShowsOneTab() {
        ActivityController<IndexActivity> home = home("13800000001");
        // Mine, then course, then mine again. The second mine click must reuse one MineFragment
        // rather than add another, leaving exactly Main, Course and Mine, with only Mine visible.
        for (int tab : new int[]{R.id.lin_main_5, R.id.lin_main_2, R.id.lin_main_5}) {
            click(home.get(), tab);
        }
        waitFor("one Mine tab, shown", () -> List.of(MainFragment.class, CourseFragment.class, MineFragment.class).equals(tabs(home.get(), f -> true))
                && List.of(MineFragment.class).equals(tabs(home.get(), f -> !f.isHidden())));
        // After the activity is recreated, only the main tab is visible, and switching tabs still
        // leaves a single visible fragment.
        home.recreate();
        waitFor("only the main tab", () -> List.of(MainFragment.class).equals(tabs(home.get(), f -> !f.isHidden())));
        click(home.get(), R.id.lin_main_2);
        waitFor("only the course tab", () -> List.of(CourseFragment.class).equals(tabs(home.get(), f -> !f.isHidden())));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() {
        Activity index = signIn("13800000001", "123456");
        // The first back press only shows the exit toast and keeps the activity; an immediate
        // second press finishes it.
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        toast(index.getString(R.string.index_exit));
        assertFalse(index.isFinishing());
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(index.isFinishing());
    }

    @Test
    public void mineTabExitForgetsTheLoginSoTheNextStartAsksForIt() {
        Activity index = mineTab("13800000001");
        click(index, R.id.lin_exit_mine);
        alert("是否退出应用?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarts(LoginActivity.class, index);
        assertTrue(index.isFinishing());
        // The default passed is true, so the assertion fails if the flag was removed rather than
        // set to false.
        assertFalse(prefs().getBoolean("IS_FIRST_LOGIN_SERVER", true));
        assertEquals(LoginActivity.class, next(launch()).getClass());
    }

    @Test
    public void anExpiredSessionAsksToLogInAgainAndLogsOut() throws Exception {
        Activity index = signIn("13800000001", "123456");
        // After the reset the city screen's request is answered with the unauthorized message,
        // shown in a dialog.
        backend.reset();
        Activity city = open(to(CityActivity.class).putExtra("activity", "province"));
        AlertDialog relogin = alert(city.getString(R.string.rest_error_code_401));
        // The negative button opens login and finishes both the city screen and the tab host
        // opened earlier. The app object's string form becomes "null" and the remembered-login
        // flag is cleared.
        relogin.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertStarts(LoginActivity.class, city);
        assertTrue(city.isFinishing());
        assertTrue(index.isFinishing());
        assertEquals("null", YxgjApp.getInstance().toString());
        assertFalse(prefs().getBoolean("IS_FIRST_LOGIN_SERVER", true));
    }

    @Test
    public void welcomeCountsDownThenOpensLoginOrTheTabs() {
        Activity welcome = open(to(Welcome.class).putExtra("activity_type", "login"));
        // The label must read the skip text with a single digit in parentheses while the countdown
        // runs; tapping it skips to login.
        waitFor("the countdown", () -> text(welcome, R.id.txt_welcome_time).matches("跳过\\(\\d\\)"));
        click(welcome, R.id.txt_welcome_time);
        assertStarts(LoginActivity.class, welcome);

        Activity toTabs = open(to(Welcome.class).putExtra("activity_type", "index"));
        // Advancing the main looper by two seconds lets the countdown end without a tap, and the
        // index route then opens the tab host.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertStarts(IndexActivity.class, toTabs);
    }
}
