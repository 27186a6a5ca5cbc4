package com.galvedex.yxgj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.galvedex.yxgj.activity.IndexActivity;
import com.galvedex.yxgj.activity.LoginActivity;
import com.galvedex.yxgj.rest.RestClientNew;
import com.galvedex.yxgj.utils.FileCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.OkHttpClient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the replacement backend runs on this machine, seeded afresh for each
 * test, and the app under Robolectric talks to it.
 */
@RunWith(Harness.Runner.class)
public abstract class Harness {

    /** Keeps the backend (and Gson, which it shares with the tests) out of Robolectric's sandbox, so one server serves every test. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("backend").doNotAcquirePackage("com.google.gson").build();
        }
    }

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    /** Runs the main looper, where the backend's answers arrive, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    public static Activity launch() {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(main);
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    public static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in on the login screen as a user does and returns the screen it opens next. */
    public static Activity signIn(String phone, String password) {
        return next(logIn(phone, password));
    }

    /** Opens the login screen and logs in on it as a user does. */
    public static Activity logIn(String phone, String password) {
        Activity login = open(to(LoginActivity.class));
        logIn(login, phone, password);
        return login;
    }

    /** Fills in the login screen and taps its button. */
    public static void logIn(Activity login, String phone, String password) {
        type(login, R.id.edit_login_name, phone);
        type(login, R.id.edit_login_psw, password);
        click(login, R.id.btn_login);
    }

    /** Signs in and opens the Mine tab once the member is shown. */
    public static Activity mineTab(String phone) {
        Activity index = signIn(phone, "123456");
        click(index, R.id.lin_main_5);
        waitFor("the member", () -> index.findViewById(R.id.txt_name_mine) != null && phone.equals(text(index, R.id.txt_name_mine)));
        return index;
    }

    /** Waits until the screen starts another one and returns its intent. */
    public static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("a screen after " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits until the screen starts another one, then opens that one. */
    public static Activity next(Activity from) {
        return open(started(from));
    }

    /** Logs in on the login screen and opens the home screen it starts, kept so that it can be paused and resumed. */
    public static ActivityController<IndexActivity> home(String phone) {
        return Robolectric.buildActivity(IndexActivity.class, started(logIn(phone, "123456"))).setup();
    }

    /** Opens the screen kept so that it can be paused and resumed, as going to another screen and back does. */
    public static <T extends Activity> ActivityController<T> openKept(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Waits until every request the app has sent is answered and its answer handled, as a user waits for a screen to load. */
    public static void answered() {
        waitFor("the app's requests answered", () -> {
            if (running() > 0) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return running() == 0;
        });
    }

    /** Runs the action with the server out of reach, as when the network drops, and waits until the requests it sent have failed and the app has handled that. */
    public static void unreachable(Runnable action) {
        String server = FileCache.urlPath;
        FileCache.urlPath = "localhost:1";
        RestClientNew.init(false);
        try {
            action.run();
            answered();
        } finally {
            FileCache.urlPath = server;
            RestClientNew.init(false);
        }
    }

    private static int running() {
        try {
            Field client = RestClientNew.class.getDeclaredField("mOkHttpClient");
            client.setAccessible(true);
            return ((OkHttpClient) client.get(null)).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible fragment of the type. */
    public static <T extends Fragment> T fragment(Activity home, Class<T> type) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list's own adapter, without its header and footer. */
    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The list's row at the position, as its adapter makes it (listeners included). */
    public static View row(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    /** The text of the view with the id in every row. */
    public static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            texts.add(text(row(list, i), id).trim());
        }
        return texts;
    }

    public static void waitForRows(ListView list, int count) {
        waitFor(count + " rows", () -> rows(list) != null && rows(list).getCount() == count);
    }

    /** Taps the list's "加载更多" footer. */
    public static void loadMore(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
    }

    /** Taps the row as the list does (its item click). */
    public static void tapItem(ListView list, int position) {
        int at = position + list.getHeaderViewsCount();
        list.performItemClick(row(list, position), at, list.getAdapter().getItemId(at));
    }

    /** The texts of the views with the ids. */
    public static List<String> texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(view, id));
        }
        return texts;
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static Intent to(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The view with the id in the popup window shown last. */
    public static View inPopup(int id) {
        return popup().findViewById(id);
    }

    /** Waits until the latest toast says the text. */
    public static void toast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until an alert dialog shows the message, and returns it. */
    public static AlertDialog alert(String message) {
        waitFor("alert " + message, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The texts a user sees on the screen: visible text views and the hints of empty fields. */
    public static List<String> visibleTexts(Activity screen) {
        return visibleTexts(screen.getWindow().getDecorView());
    }

    /** The texts a user sees in the view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
