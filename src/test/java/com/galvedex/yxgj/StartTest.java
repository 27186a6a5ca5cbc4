/*
 * Checks the app's launch path: launching and taking the next started screen gives LoginActivity
 * with name and password fields, and pressing back on the splash while its background work is
 * still queued leaves the splash starting nothing.
 */
package com.galvedex.yxgj;

import android.app.Activity;
import android.widget.EditText;

import com.galvedex.yxgj.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends Harness {

    @Test
    public void freshInstallStartsOnTheLoginScreen() {
        Activity screen = next(launch());
        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(screen.findViewById(R.id.edit_login_name) instanceof EditText);
        assertTrue(screen.findViewById(R.id.edit_login_psw) instanceof EditText);
    }

    @Test
    public void backDuringTheSplashWaitOpensNothing() {
        PausedExecutorService splashWait = new PausedExecutorService();
        // Every AsyncTask now queues on splashWait instead of running, so nothing the splash
        // starts in the background can complete before back is pressed; runAll afterwards lets it
        // finish, so any screen it would start is recorded before the null check.
        ShadowPausedAsyncTask.overrideExecutor(splashWait);
        Activity splash = launch();
        splash.onBackPressed();
        splashWait.runAll();
        answered();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
