package com.galvedex.yxgj;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvedex.yxgj.activity.IndexActivity;
import com.galvedex.yxgj.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;


/** Screens of the competitions, orders and messages tests: the home screen kept resumable, list rows, popups. */
abstract class CompOrdersMessagesHarness extends Harness {

    /** Logs in on the login screen and opens the home screen it starts, kept so that it can be paused and resumed. */
    static ActivityController<IndexActivity> home(String phone) {
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.edit_login_name, phone);
        type(login, R.id.edit_login_psw, "123456");
        click(login, R.id.btn_login);
        return Robolectric.buildActivity(IndexActivity.class, started(login)).setup();
    }

    /** Opens the screen kept so that it can be paused and resumed, as going to another screen and back does. */
    static <T extends Activity> ActivityController<T> openKept(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static <T extends Fragment> T fragment(Activity home, Class<T> type) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static BaseAdapter rows(ListView list) {
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The list's row at the position, as its adapter makes it (listeners included). */
    static View row(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    /** The text of the view with the id in every row. */
    static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString().trim());
        }
        return texts;
    }

    static void waitForRows(ListView list, int count) {
        waitFor(count + " rows", () -> list.getAdapter() != null && rows(list).getCount() == count);
    }

    /** Taps the list's "加载更多" footer. */
    static void loadMore(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
    }

    /** Taps the row as the list does (its item click). */
    static void tapItem(ListView list, int position) {
        int at = position + list.getHeaderViewsCount();
        list.performItemClick(row(list, position), at, list.getAdapter().getItemId(at));
    }

    /** The view with the id in the popup window shown last. */
    static View inPopup(int id) {
        return popup().findViewById(id);
    }
}
