/*
 * Opens SystemManager as a logged-in user through openMenu(), which stores the login prefs and
 * replays the intent LoginActivity forwards to. row() finds a menu row by the caption in column 2;
 * columns 1 and 3 hold the badge and the count. Tests cover which modules show for a level and
 * product series, counts, navigation, logout, hiding rows through MenuOption, and a sales footer
 * total. Tests that change the web service's tables put them back in finally.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainMenuTest extends AppTestBase
{
    /** Logs the user in as LoginActivity stores it, and opens the menu that LoginActivity forwards to. */
    static ActivityController<SystemManager> openMenu(AppTestBase t, String strUser, int intLevel, String strSeries)
    {
        // configure() must run before the prefs are written and LoginActivity starts.
        t.configure();
        t.prefs.edit().putString("strProductSeries", strSeries).putString("LoginUserCode", strUser)
                .putInt("LoginUserLevel", intLevel).commit();
        // With a user code stored, LoginActivity forwards instead of asking; nextStarted() is that
        // forward.
        t.start(LoginActivity.class);
        return Robolectric.buildActivity(SystemManager.class, t.nextStarted()).setup();
    }

    /** The menu row of a holder showing the caption, or null. */
    static TableRow row(Activity a, int intHolder, String strCaption)
    {
        TableLayout tl = a.findViewById(intHolder);
        for (int i = 0; i < tl.getChildCount(); i++)
        {
            // Assumes each child of the holder is a TableRow with at least three columns.
            TableRow tr = (TableRow) tl.getChildAt(i);
            if (text(tr, 2).equals(strCaption)) return tr;
        }
        return null;
    }

    static String text(TableRow tr, int intColumn)
    {
        return ((TextView) tr.getChildAt(intColumn)).getText().toString();
    }

    @Test
    public void theMenuShowsTheModulesOfTheUsersGroupsOrOfLevelTwo()
    {
        // Level 1 BEN on series REDPM sees neither the Task Entry row nor the database test row.
        SystemManager sm = openMenu(this, "BEN", 1, "REDPM").get();
        assertEquals("Property Management", sm.getTitle().toString());
        assertEquals("Inbox", ((TextView) sm.findViewById(R.id.tvInboxHeader)).getText().toString());
        assertEquals("Dashboard", ((TextView) sm.findViewById(R.id.tvReportsHeader)).getText().toString());
        TableRow trWorkOrder = row(sm, R.id.tlInboxHolder, "Work Order");
        assertNotNull(((TextView) trWorkOrder.getChildAt(0)).getCompoundDrawables()[0]);
        assertNotNull(row(sm, R.id.tlReportsHolder, "Tenancy Status"));
        assertNull(row(sm, R.id.tlInboxHolder, "Task Entry"));
        assertNull(row(sm, R.id.tlMessageHolder, "Test 1: Database Connection"));

        // Level 2 DAN does see the database test row.
        sm = openMenu(this, "DAN", 2, "REDPM").get();
        assertNotNull(row(sm, R.id.tlMessageHolder, "Test 1: Database Connection"));
    }

    @Test
    public void countsAndBadgesShowTheUsersTasksAndTheLastReading()
    {
        SystemManager sm = openMenu(this, "DAN", 2, "SO").get();
        TableRow trInbox = row(sm, R.id.tlInboxHolder, "Task Entry");
        // Column 3 holds DAN's task count (2) and column 1 the badge (1).
        assertEquals("2", text(trInbox, 3));
        assertEquals("1", text(trInbox, 1));
        assertEquals("1", text(row(sm, R.id.tlOutboxHolder, "Task Entry"), 3));
        assertEquals("1", text(row(sm, R.id.tlMessageHolder, "Message"), 1));
        // The System Journal count may hold thousands separators.
        assertTrue(text(row(sm, R.id.tlReportsHolder, "System Journal"), 3).matches("[0-9,]+"));
        assertTrue(((TextView) sm.findViewById(R.id.tvLastReading)).getText().toString().startsWith("Last Reading "));
    }

    @Test
    public void aClickedRowOpensItsModuleAndTheMenuIsUsableOnReturn()
    {
        ActivityController<SystemManager> controller = openMenu(this, "DAN", 2, "SO");
        row(controller.get(), R.id.tlOutboxHolder, "Task Entry").performClick();
        // The click stores the row's task and doc codes before the Outbox starts.
        assertEquals("TE", prefs.getString("strTaskdoc", ""));
        assertEquals("TE", prefs.getString("strDoccode", ""));
        assertEquals(Outbox.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Going through stop and restart dismisses the dialog the click left showing.
        controller.pause().stop().restart().start().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutForgetsTheUserAndTheLoginScreenAsksAgain() throws Exception
    {
        SystemManager sm = openMenu(this, "BEN", 1, "REDPM").get();
        shadowOf(sm).clickMenuItem(R.id.logout);
        // Logout starts LoginActivity after a delay, hence the real wait.
        Thread.sleep(3500);
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", prefs.getString("LoginUserCode", ""));
        assertTrue(sm.isFinishing());
        // With the user code cleared, the login screen stays open and starts nothing.
        assertFalse(start(LoginActivity.class, intent).isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void menuOptionTogglesWhichRowsTheMenuShows()
    {
        SystemManager sm = openMenu(this, "BEN", 1, "REDPM").get();
        shadowOf(sm).clickMenuItem(R.id.menuoption);
        MenuOption mo = start(MenuOption.class, nextStarted());
        TableLayout tl = mo.findViewById(R.id.tlTableLayout);
        for (int i = 0; i < tl.getChildCount(); i++)
        {
            TableRow tr = (TableRow) tl.getChildAt(i);
            // Column 1 names the holder and column 2 the module; the checkbox is column 0.
            String strRow = text(tr, 1) + " " + text(tr, 2);
            // Only Message/Message and Inbox/Work Order are unticked; every other row must stay
            // ticked.
            boolean blnOff = strRow.equals("Message Message") || strRow.equals("Inbox Work Order");
            if (blnOff) tr.getChildAt(0).performClick();
            assertEquals(!blnOff, ((CheckBox) tr.getChildAt(0)).isChecked());
        }
        // A new menu reads the choices: the Message holder is empty, and Work Order leaves the
        // Inbox but stays in the Outbox.
        sm = start(SystemManager.class);
        assertEquals(0, ((TableLayout) sm.findViewById(R.id.tlMessageHolder)).getChildCount());
        assertNull(row(sm, R.id.tlInboxHolder, "Work Order"));
        assertNotNull(row(sm, R.id.tlOutboxHolder, "Work Order"));
    }

    @Test
    public void inboxCountsStayOnTheirOwnRowsBehindARowWithoutBadge()
    {
        configure();
        SystemProcedure sp = new SystemProcedure();
        // Adds a module with badgeview 0 and an empty taskdoc, placed ahead of Task Entry.
        sp.subWSSqlDataAdapter(context, "INSERT INTO mobileappmodule (sequence, titlecode, app, modulepass, icon, "
                + "activity, badgeview, taskdoc, productseries) VALUES ('100', 'NEWTASK', 'TM', 'TMTE', 'ic_inbox', "
                + "'TaskEntry', 0, '', 'SO')");
        try
        {
            SystemManager sm = openMenu(this, "DAN", 2, "SO").get();
            // The badgeless row shows no count, and Task Entry keeps its own 2 and 1 instead of
            // passing them to the row before it.
            assertEquals("", text(row(sm, R.id.tlInboxHolder, "New Task"), 3));
            assertEquals("2", text(row(sm, R.id.tlInboxHolder, "Task Entry"), 3));
            assertEquals("1", text(row(sm, R.id.tlInboxHolder, "Task Entry"), 1));
        } finally
        {
            // Removed even if an assertion failed.
            sp.subWSSqlDataAdapter(context, "DELETE FROM mobileappmodule WHERE sequence='100'");
        }
    }

    @Test
    public void aFooterAddsCentsWithoutRoundingEachSumUp()
    {
        configure();
        SystemProcedure sp = new SystemProcedure();
        String strBooked = " WHERE deptcode='GREENVALE1' AND bastt=1";
        // Booked lots get prices 1.10 and 2.20, so an exact footer reads 3.30.
        sp.subWSSqlDataAdapter(context, "UPDATE redsabillagrm SET pricesold=CASE lotno WHEN 'A-03' THEN 1.10 ELSE 2.20 END" + strBooked);
        try
        {
            prefs.edit().putString("strDeptcode", "GREENVALE1").commit();
            row(openMenu(this, "ANN", 2, "REDSA").get(), R.id.tlReportsHolder, "Sales Status").performClick();
            TableLayout tl = start(SalesStatus.class, nextStarted()).findViewById(R.id.tlTableLayout1);
            for (int i = 1; i < tl.getChildCount(); i++)
                if (text((TableRow) tl.getChildAt(i), 0).equals("Booking")) tl.getChildAt(i).performClick();
            tl = start(SalesStatusZoom.class, nextStarted()).findViewById(R.id.tlTableLayout1);
            // The footer is the last row; its column 3 holds the sum.
            assertEquals("3.30", text((TableRow) tl.getChildAt(tl.getChildCount() - 1), 3));
        } finally
        {
            // Puts back the sample prices 450000 and 480000.
            sp.subWSSqlDataAdapter(context, "UPDATE redsabillagrm SET pricesold=CASE lotno WHEN 'A-03' THEN 450000 ELSE 480000 END" + strBooked);
        }
    }
}
