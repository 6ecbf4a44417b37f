/*
 * Checks that an install with no configuration still shows LoginActivity's login button, with its
 * caption falling back to the key, then finishes and starts Settings.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginActivityTest extends AppTestBase
{
    @Test
    public void unconfiguredInstallOpensWithItsLoginButtonAndForwardsToSettings()
    {
        // setup() runs the activity through create, start and resume, so the forward to Settings
        // has already happened.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Button btnLogin = controller.get().findViewById(R.id.btnLogin);
        assertEquals(android.view.View.VISIBLE, btnLogin.getVisibility());
        // With no web service yet, a caption that the install does not seed shows as its key
        assertEquals("LOGIN", btnLogin.getText().toString());
        assertTrue(controller.get().isFinishing());
        Intent intent = nextStarted();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
    }
}
