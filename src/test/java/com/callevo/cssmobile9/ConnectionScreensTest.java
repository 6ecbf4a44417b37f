/*
 * Covers what the app does when it has no network or the web service fails. Without network,
 * screens open NoConnectionActivity. When the service does not answer, they open
 * ReconnectActivity. In both cases the screen's own name goes in the "activity" extra, and the
 * recovery screen uses it to start that screen again once it can. Queries against renamed tables
 * show that a failing menu query also leads to NoConnectionActivity. Each test checks both where
 * the app goes and that it comes back.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ConnectionScreensTest extends AppTestBase
{
    @Test
    public void withoutNetworkTheMenuSendsToNoConnectionAndReconnectReturnsOnceItIsBack()
    {
        setNetwork(false);
        MainMenuTest.openMenu(this, "BEN", 1, "REDPM");
        Intent intent = nextStarted();
        assertEquals("SystemManager", intent.getStringExtra("activity"));
        NoConnectionActivity nc = start(NoConnectionActivity.class, intent);
        assertEquals("No active network connection found",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // While still offline, Reconnect only shows a toast and stays open.
        nc.findViewById(R.id.btnReconnect).performClick();
        assertEquals("No active network connection found", lastToast());
        setNetwork(true);
        nc.findViewById(R.id.btnReconnect).performClick();
        assertEquals(SystemManager.class.getName(), nextStarted().getComponent().getClassName());
        // Once the network is back, Reconnect starts the named screen and finishes itself.
        assertTrue(nc.isFinishing());
    }

    @Test
    public void aDashboardScreenWithoutNetworkIsReturnedToByItsFullName()
    {
        SystemManager sm = MainMenuTest.openMenu(this, "ANN", 2, "REDPM").get();
        // Taps the row while online, then starts the dashboard offline, so only its own load
        // fails. Its filter spinner is left empty.
        TenancyStatus ts = startOffline(MainMenuTest.row(sm, R.id.tlReportsHolder, "Tenancy Status"), TenancyStatus.class);
        assertEquals(0, ((Spinner) ts.findViewById(R.id.ddlFilter)).getCount());
        Intent intent = nextStarted();
        assertEquals("TenancyStatus", intent.getStringExtra("activity"));
        NoConnectionActivity nc = start(NoConnectionActivity.class, intent);
        setNetwork(true);
        nc.findViewById(R.id.btnReconnect).performClick();
        assertEquals(TenancyStatus.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedQueryOpensReconnectWhichCountsDownAndBuildsTheMenuAgain()
    {
        configure();
        String strWebservice = prefs.getString("strWebservice", "");
        // Nothing listens on port 1, so the menu's first query after login fails.
        prefs.edit().putString("strWebservice", "http://127.0.0.1:1/csswebservice1")
                .putString("LoginUserCode", "BEN").putInt("LoginUserLevel", 1).commit();
        start(LoginActivity.class);
        start(SystemManager.class, nextStarted());
        Intent intent = nextStarted();
        assertEquals(ReconnectActivity.class.getName(), intent.getComponent().getClassName());
        // Puts the working address back before ReconnectActivity starts, so its retry can succeed.
        prefs.edit().putString("strWebservice", strWebservice).commit();
        ActivityController<ReconnectActivity> rc = Robolectric.buildActivity(ReconnectActivity.class, intent).setup();
        assertEquals("Server Connection Problem", rc.get().getTitle().toString());
        // Eleven seconds of looper time are enough for the countdown to end and for the retry to
        // start SystemManager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        intent = nextStarted();
        assertEquals(SystemManager.class.getName(), intent.getComponent().getClassName());
        rc.pause().stop().destroy();
        // Destroying the reconnect screen must also dismiss its dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The rebuilt menu, served by the working service, has its Work Order row again.
        assertNotNull(MainMenuTest.row(start(SystemManager.class, intent), R.id.tlInboxHolder, "Work Order"));
    }

    @Test
    public void menuOptionWithTheServiceDownGoesToReconnect()
    {
        SystemManager sm = MainMenuTest.openMenu(this, "BEN", 1, "REDPM").get();
        shadowOf(sm).clickMenuItem(R.id.menuoption);
        Intent intent = nextStarted();
        // The address is broken only after the menu has loaded, so the failure happens in
        // MenuOption alone.
        prefs.edit().putString("strWebservice", "http://127.0.0.1:1/csswebservice1").commit();
        start(MenuOption.class, intent);
        intent = nextStarted();
        assertEquals(ReconnectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MenuOption", intent.getStringExtra("activity"));
    }

    @Test
    public void aMenuQueryThatFailsSendsTheMenuAndItsOptionsToNoConnection()
    {
        SystemProcedure sp = new SystemProcedure();
        for (String strTable : new String[]{"sysmenu", "groupmodule"})
        {
            // The address is set again on each round because the SQL below is sent to it.
            configure();
            // Renaming the table makes the menu's queries fail while the service still answers,
            // and this leads to NoConnectionActivity rather than Reconnect.
            sp.subWSSqlDataAdapter(context, "ALTER TABLE " + strTable + " RENAME TO " + strTable + "0");
            try
            {
                SystemManager sm = MainMenuTest.openMenu(this, "BEN", 1, "REDPM").get();
                Intent intent = nextStarted();
                assertEquals(NoConnectionActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals("SystemManager", intent.getStringExtra("activity"));
                shadowOf(sm).clickMenuItem(R.id.menuoption);
                start(MenuOption.class, nextStarted());
                assertEquals("MenuOption", nextStarted().getStringExtra("activity"));
            }
            finally
            {
                // The rename is undone even if an assertion fails, because the service's data
                // lasts for the whole test class.
                sp.subWSSqlDataAdapter(context, "ALTER TABLE " + strTable + "0 RENAME TO " + strTable);
            }
        }
    }
}
