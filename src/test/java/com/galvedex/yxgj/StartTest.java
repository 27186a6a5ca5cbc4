package com.galvedex.yxgj;

import android.app.Activity;
import android.widget.EditText;

import com.galvedex.yxgj.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends Harness {

    @Test
    public void freshInstallStartsOnTheLoginScreen() {
        Activity screen = next(launch());
        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(screen.findViewById(R.id.edit_login_name) instanceof EditText);
        assertTrue(screen.findViewById(R.id.edit_login_psw) instanceof EditText);
    }
}
