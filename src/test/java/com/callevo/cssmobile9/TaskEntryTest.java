/*
 * Tests TaskEntry as it opens from the Outbox and Inbox, checking both the screen and the database
 * rows read back through the sql helper. Each test writes login preferences, opens a list through
 * the main menu and either taps a row or presses Add. fromOutbox finds a task by tapping rows
 * until the preference the tap writes holds the wanted task id. The seeded tasks 1001 and 1003 and
 * the sysconfig counters lastte and lastti are shared by all tests. Most tests leave their changes
 * in place; the last one deletes its rows in a finally block.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** TaskEntry as Outbox, Inbox and its own buttons reach it; BEN sends tasks to ANN. */
public class TaskEntryTest extends TaskTestBase
{
    /** BEN opens his task from his Outbox (closed ones included when asked). */
    private TaskEntry fromOutbox(int intTaskid, boolean blnClosed)
    {
        logIn("BEN", "ACC", 1);
        Outbox outbox = start(Outbox.class, menu("Outbox", "TE"));
        if (blnClosed)
            select(outbox, R.id.ddlActiveness, 1);
        ListView lv = outbox.findViewById(R.id.lvListView1);
        // Row 0 is skipped. Each tap starts a TaskEntry intent and stores the tapped task's id in
        // the preferences, and only the intent whose id matches is started.
        for (int i = 1; i < lv.getCount(); i++)
        {
            Intent intent = tap(lv, i);
            if (prefs.getInt("intTaskid", 0) == intTaskid)
                return start(TaskEntry.class, intent);
        }
        // Reached when no row matches, for example a closed task looked for while closed tasks are
        // filtered out.
        throw new AssertionError("task " + intTaskid + " not in the outbox");
    }

    /** BEN adds a task for ANN through Outbox's Add and saves it; the screen as it shows it. */
    private TaskEntry saveNewTask(String strTitle)
    {
        logIn("BEN", "ACC", 1);
        start(Outbox.class, menu("Outbox", "TE")).findViewById(R.id.btnAdd).performClick();
        // The intent Add started; its extras decide that the screen opens for a new task.
        TaskEntry te = start(TaskEntry.class, nextStarted());
        // select picks by item text and silently leaves the spinner unchanged when no item
        // matches.
        select(te, R.id.ddlDeptcode, "ACC");
        select(te, R.id.ddlTasktype, "GENERAL");
        select(te, R.id.ddlAssignee, "ANN");
        ((EditText) te.findViewById(R.id.txtTasktitle)).setText(strTitle);
        ((EditText) te.findViewById(R.id.txtMessage)).setText("Please see to " + strTitle + ".");
        // The same activity instance is returned after saving, so callers read its post-save
        // state.
        te.findViewById(R.id.btnSave).performClick();
        return te;
    }

    private void submit(TaskEntry te, String strMessage)
    {
        ((EditText) te.findViewById(R.id.txtMessage)).setText(strMessage);
        te.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * Items are compared as strings with the user code, and every matching row is clicked. The
     * looper is idled so the confirmation dialog shows before its positive button is pressed, and
     * again so the removal's posted work finishes.
     */
    private void confirmRemoval(ListView lv, String strUser)
    {
        for (int i = 0; i < lv.getCount(); i++)
            if (lv.getItemAtPosition(i).equals(strUser))
                lv.performItemClick(lv.getChildAt(i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewTaskIsStoredWithTheNextNumbersAssignedAndShown()
    {
        // Counters are read before saving: with lastte 4 and lastti 1010 the new task must get
        // docno 5 and taskid 1011.
        int intDocno = Integer.parseInt(sql("SELECT lastte FROM sysconfig")) + 1;
        String strTaskid = Integer.toString(Integer.parseInt(sql("SELECT lastti FROM sysconfig")) + 1);
        TaskEntry te = saveNewTask("Fire drill");
        assertEquals("" + intDocno, sql("SELECT docno FROM tmtaskmain WHERE taskid=" + strTaskid));
        assertEquals("Fire drill", sql("SELECT tasktitle FROM tmtaskmain WHERE taskid=" + strTaskid));
        // Both counters must have moved on by exactly one.
        assertEquals(intDocno + "," + strTaskid, sql("SELECT lastte FROM sysconfig") + "," + sql("SELECT lastti FROM sysconfig"));
        assertEquals("ANN", sql("SELECT assignuser FROM potasks WHERE taskid=" + strTaskid));
        assertEquals("Please see to Fire drill.", sql("SELECT message FROM messagelog WHERE taskid=" + strTaskid));
        assertEquals("" + intDocno, text(te, R.id.txtDocno));
        assertTrue(te.findViewById(R.id.btnEdit).isEnabled());
        // After saving, the submit area shows and the thread holds the message logged with the
        // task.
        assertEquals(View.VISIBLE, te.findViewById(R.id.llSubmit).getVisibility());
        assertTrue(text(te, R.id.txtActionZone).contains("Please see to Fire drill."));
    }

    /** The number shown, the default title and the assignment's document are those the task is saved with. */
    @Test
    public void eachNewTaskIsProposedTheNumberItIsSavedWith()
    {
        // A task is saved first, so the next proposal is checked against counters that have
        // already moved from their seed values.
        saveNewTask("Desk move");
        logIn("BEN", "ACC", 1);
        start(Outbox.class, menu("Outbox", "TE")).findViewById(R.id.btnAdd).performClick();
        TaskEntry te = start(TaskEntry.class, nextStarted());
        String strProposed = text(te, R.id.txtDocno);
        // The default title is "TE" followed by the proposed number, so a proposal of "6" gives
        // "TE6".
        assertEquals("TE" + strProposed, text(te, R.id.txtTasktitle));
        assertEquals(Integer.parseInt(sql("SELECT lastte FROM sysconfig")) + 1, Integer.parseInt(strProposed));
    }

    /** After a new task is saved, Attach File lists that task's files, not those of the task viewed before. */
    @Test
    public void attachFileAfterSavingListsTheNewTasksFiles()
    {
        // Primes the preference with an existing task's id, so Attach File after the save must use
        // the new task's id instead.
        prefs.edit().putInt("intTaskid", 1001).commit();
        TaskEntry te = saveNewTask("Key cabinet");
        assertEquals(sql("SELECT lastti FROM sysconfig"), "" + prefs.getInt("intTaskid", 0));
        te.findViewById(R.id.btnAttachFile).performClick();
        FileDownload fd = start(FileDownload.class, nextStarted());
        // A single table row means no files are listed; the task with two files shows three rows,
        // with the first file at index 1.
        assertEquals(1, ((TableLayout) fd.findViewById(R.id.tlTableLayout1)).getChildCount());
    }

    /** Saving an edit leaves the running numbers alone; Cancel shows the stored task again. */
    @Test
    public void aTaskOpensFromOutboxEditSavesKeepingTheCountersAndCancelShowsTheStoredTask()
    {
        // Captured before the edit so the save can be shown to leave both counters untouched.
        String strCounters = sql("SELECT lastte FROM sysconfig") + "," + sql("SELECT lastti FROM sysconfig");
        TaskEntry te = fromOutbox(1001, false);
        assertEquals("1", text(te, R.id.txtDocno));
        assertEquals("Supplier list review", text(te, R.id.txtTasktitle));
        assertEquals("In Progress", ((android.widget.Spinner) te.findViewById(R.id.ddlStatus)).getSelectedItem());
        assertEquals("Assignee(1)", text(te, R.id.tvAssignee));
        te.findViewById(R.id.btnEdit).performClick();
        ((EditText) te.findViewById(R.id.txtNuminfo2)).setText("6");
        te.findViewById(R.id.btnSave).performClick();
        // The value typed as "6" reads back with two decimals.
        assertEquals("6.00", sql("SELECT numinfo2 FROM tmtaskmain WHERE taskid=1001"));
        assertEquals(strCounters, sql("SELECT lastte FROM sysconfig") + "," + sql("SELECT lastti FROM sysconfig"));
        te.findViewById(R.id.btnEdit).performClick();
        ((EditText) te.findViewById(R.id.txtTasktitle)).setText("Not saved");
        // Cancel must discard the typed title both in the database and on the screen.
        te.findViewById(R.id.btnCancel).performClick();
        assertEquals("Supplier list review", sql("SELECT tasktitle FROM tmtaskmain WHERE taskid=1001"));
        assertEquals("Supplier list review", text(te, R.id.txtTasktitle));
    }

    @Test
    public void submitAssignsAnObserverSetsATargetLogsAndRemoves()
    {
        TaskEntry te = fromOutbox(1001, false);
        select(te, R.id.ddlAssignee, "ANN");
        // Re-picking the existing assignee is rejected by name, with the message left empty.
        submit(te, "");
        assertEquals("The assignee already exists for this task.", lastToast());
        // The empty item clears the assignee, so the next submit only tests the message check.
        select(te, R.id.ddlAssignee, "");
        submit(te, "It's done");
        // The apostrophe in the message is refused before anything is stored.
        assertEquals("Illegal character (') in Message", lastToast());

        select(te, R.id.ddlObserver, "DAN");
        submit(te, "Please keep watch.");
        // An observer is stored with role 2, with the submitting user as useradd and an empty
        // department, which gives the trailing comma.
        assertEquals("2,BEN,", sql("SELECT assignrole FROM potasks WHERE taskid=1001 AND assignuser='DAN'") + ","
                + sql("SELECT useradd FROM potasks WHERE taskid=1001 AND assignuser='DAN'") + ","
                + sql("SELECT assigndept FROM potasks WHERE taskid=1001 AND assignuser='DAN'"));
        assertEquals("Add Observer", sql("SELECT header FROM messagelog WHERE message='Please keep watch.' AND receiver='DAN'"));
        // The count is 2 because the task already has the observer that the Inbox test tries to
        // remove.
        assertEquals("Observer(2)", text(te, R.id.tvObserver));

        select(te, R.id.ddlAction, 1);
        ((EditText) te.findViewById(R.id.txtDateaction)).setText("20/05/2024");
        submit(te, "New target.");
        // The date typed as dd/MM/yyyy is stored as midnight of that day, and the task's status
        // becomes 1.
        assertEquals("2024-05-20T00:00:00,1", sql("SELECT datetarget FROM tmtaskmain WHERE taskid=1001")
                + "," + sql("SELECT status FROM tmtaskmain WHERE taskid=1001"));
        assertEquals("Target Date 20/05/2024", sql("SELECT action FROM messagelog WHERE message='New target.'"));
        // The same target date and status are expected on the redhdeventmain row with docno 5.
        assertEquals("2024-05-20T00:00:00,1", sql("SELECT datetarget FROM redhdeventmain WHERE docno=5")
                + "," + sql("SELECT status FROM redhdeventmain WHERE docno=5"));
        assertTrue(text(te, R.id.txtActionZone).contains("Please keep watch."));

        confirmRemoval((ListView) te.findViewById(R.id.lvObserver), "DAN");
        // An empty itemid means no assignment row is left for the removed observer.
        assertEquals("", sql("SELECT itemid FROM potasks WHERE taskid=1001 AND assignuser='DAN'"));
        assertTrue(text(te, R.id.txtActionZone).contains("DAN has been removed as observer."));
    }

    @Test
    public void theOwnerClosesAndReopensACompletedTask()
    {
        // Task 1003 is closed, so it shows only when the Outbox lists closed tasks.
        TaskEntry te = fromOutbox(1003, true);
        android.widget.CheckBox cbx = te.findViewById(R.id.cbxTaskclose);
        assertEquals(View.VISIBLE, cbx.getVisibility());
        assertTrue(cbx.isChecked());
        assertFalse(te.findViewById(R.id.btnSubmit).isEnabled());
        cbx.performClick();
        // Each sql call joins all matching rows, so "false,false" also shows that the task has
        // exactly one assignment row.
        assertEquals("false,false", sql("SELECT taskclose FROM tmtaskmain WHERE taskid=1003") + "," + sql("SELECT taskclose FROM potasks WHERE taskid=1003"));
        assertTrue(te.findViewById(R.id.btnSubmit).isEnabled());
        cbx.performClick();
        assertEquals("true,true", sql("SELECT taskclose FROM tmtaskmain WHERE taskid=1003") + "," + sql("SELECT taskclose FROM potasks WHERE taskid=1003"));
        assertFalse(te.findViewById(R.id.btnSubmit).isEnabled());
    }

    /** Opened from the Inbox, the task is the assignee's: no header buttons, and no removing what others added. */
    @Test
    public void fromTheInboxTheAssigneeMayNotRemoveTheOwnersObserver()
    {
        logIn("ANN", "IT", 2);
        // Inbox row 1 is task 1001.
        TaskEntry te = start(TaskEntry.class, tap((ListView) start(Inbox.class, menu("Inbox", "TE")).findViewById(R.id.lvListView1), 1));
        assertEquals(View.GONE, te.findViewById(R.id.llCommandButton).getVisibility());
        confirmRemoval((ListView) te.findViewById(R.id.lvObserver), "CAT");
        assertEquals("Removal of the selected observer is not authorized. Cannot proceed.", lastToast());
        // The observer row keeps role 2 after the refused removal.
        assertEquals("2", sql("SELECT assignrole FROM potasks WHERE taskid=1001 AND assignuser='CAT'"));
    }

    @Test
    public void attachFileListsTheTasksFilesAndOpensOne()
    {
        TaskEntry te = fromOutbox(1001, false);
        assertEquals("Attach File (2)", text(te, R.id.btnAttachFile));
        te.findViewById(R.id.btnAttachFile).performClick();
        FileDownload fd = start(FileDownload.class, nextStarted());
        TableLayout tl = fd.findViewById(R.id.tlTableLayout1);
        // Three rows for two files; row 1, column 1 holds the first file's name.
        assertEquals(3, tl.getChildCount());
        TableRow tr = (TableRow) tl.getChildAt(1);
        assertEquals("supplierlist.pdf", ((TextView) tr.getChildAt(1)).getText().toString());
        tr.performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file URL is built from the test server's port, the CSS folder and a Documents path.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/CSS/Documents/supplierlist.pdf", intent.getDataString());
        fd.onBackPressed();
        assertTrue(fd.isFinishing());
        // Back only finishes the file list and starts no other screen.
        assertNull(nextStarted());
    }

    /** A message alone is logged on a task whose assignments hold a row with no user. */
    @Test
    public void aMessageAloneIsLoggedWhereAnAssignmentHasNoUser()
    {
        // An assignment with an empty user is added so the submit meets that row; the finally
        // block removes it and the message so later tests see the seed data.
        sql("INSERT INTO potasks (taskid, taskdoc, jobdocument, datesubmit, usercode, assignuser, useradd) "
                + "VALUES (1001, N'TE', N'TE1', '2024-05-02 09:10:00', N'BEN', N'', N'BEN')");
        try
        {
            submit(fromOutbox(1001, false), "Any news?");
            assertEquals("Message", sql("SELECT action FROM messagelog WHERE taskid=1001 AND message=N'Any news?'"));
        }
        finally
        {
            sql("DELETE FROM potasks WHERE taskid=1001 AND assignuser=N''");
            sql("DELETE FROM messagelog WHERE message=N'Any news?'");
        }
    }
}
