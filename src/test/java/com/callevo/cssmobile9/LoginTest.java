/*
 * Types codes and passwords into LoginActivity and reads the toast each attempt leaves: failed
 * logins store no user, and a right one stores the user's prefs and then starts the main menu.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

public class LoginTest extends AppTestBase
{
    private LoginActivity login;

    private String logIn(String strUser, String strPassword)
    {
        ((EditText) login.findViewById(R.id.txtLogincode)).setText(strUser);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(strPassword);
        login.findViewById(R.id.btnLogin).performClick();
        // The toast of this attempt is the result.
        return lastToast();
    }

    @Test
    public void eachWrongLoginGetsItsOwnMessage()
    {
        configure();
        login = start(LoginActivity.class);
        assertEquals("Entry not valid : User Code", logIn(" ", "x"));
        assertEquals("User not found.", logIn("NOBODY", "x"));
        // A user row with its own password is still reported as not found.
        assertEquals("User not found.", logIn("CAT", "cat123"));
        assertEquals("Password incorrect.", logIn("ANN", "wrong"));
        assertEquals("", prefs.getString("LoginUserCode", ""));
    }

    @Test
    public void theRightPasswordStoresTheUserAndOpensTheMainMenu() throws Exception
    {
        configure();
        login = start(LoginActivity.class);
        // Lower-case "ben" matches BEN, and the code is stored upper-case.
        logIn("ben", "BEN123");
        assertEquals("BEN", prefs.getString("LoginUserCode", ""));
        assertEquals("Ben Tan", prefs.getString("LoginUserName", ""));
        assertEquals("ACC", prefs.getString("LoginUserDept", ""));
        assertEquals(1, prefs.getInt("LoginUserLevel", -1));
        assertEquals("ben@example.com", prefs.getString("LoginUserEmail", ""));
        // Waits on the real clock for the menu that login starts after a delay.
        Thread.sleep(3500);
        assertEquals(SystemManager.class.getName(), nextStarted().getComponent().getClassName());
    }
}
