/*
 * Tests the Inbox, Outbox and Message lists against seeded tasks and messages. Rows are read as
 * their visible texts joined by "|", so each expected row string ends with "|". Each tap is
 * checked for the TaskEntry intent it starts, the "activity" extra naming the list, and the
 * preferences it writes for the task screen. Filter spinners and the search box change which rows
 * the same ListView holds.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

/** Inbox, Outbox and Message: the user's tasks and messages, each opening its task's screen. */
public class TaskListsTest extends TaskTestBase
{
    @Test
    public void inboxListsTheOpenTasksWithFiltersAndOpensTheTappedTask()
    {
        logIn("ANN", "IT", 2);
        Inbox inbox = start(Inbox.class, menu("Inbox", "TE"));
        assertEquals(1, pendingRunnables(inbox));
        assertEquals("Inbox - Task Entry", inbox.getTitle().toString());
        ListView lv = inbox.findViewById(R.id.lvListView1);
        // Two entries, with the task at index 1 and index 0 not a task row.
        assertEquals(2, lv.getCount());
        // Columns are date, task type, sender and status; the Outbox shows the assignee in place
        // of the sender.
        assertEquals("02/05/2024|GENERAL|BEN|In Progress|", row(lv, 1));
        // Position 2 of the activeness filter shows the completed task instead of the open one.
        select(inbox, R.id.ddlActiveness, 2);
        assertEquals(2, lv.getCount());
        assertEquals("06/05/2024|PURCHASE|BEN|Completed|", row(lv, 1));
        ((EditText) inbox.findViewById(R.id.txtSearch)).setText("nothing like it");
        inbox.findViewById(R.id.imgBtnSearch).performClick();
        // A search with no match leaves only the entry at index 0.
        assertEquals(1, lv.getCount());

        ((EditText) inbox.findViewById(R.id.txtSearch)).setText("");
        // Search and filter are reset so row 1 is task 1001 again before the tap.
        select(inbox, R.id.ddlActiveness, 0);
        Intent intent = tap(lv, 1);
        assertEquals(TaskEntry.class.getName(), intent.getComponent().getClassName());
        assertEquals("Inbox", intent.getStringExtra("activity"));
        assertEquals(1001, prefs.getInt("intTaskid", 0));
        // The item id saved is the id of the assignee's own assignment row.
        assertEquals(sql("SELECT itemid FROM potasks WHERE taskid=1001 AND assignuser='ANN'"), "" + prefs.getInt("intItemid", 0));
        // The Inbox opens tasks in edit mode 3, while Add from the Outbox uses mode 1.
        assertEquals(3, prefs.getInt("intFormEditMode", 0));
        // Opening from the Inbox records exactly one notice row for the user and task.
        assertEquals("1", sql("SELECT COUNT(*) FROM potasksnotice WHERE taskid=1001 AND usercode='ANN'"));
    }

    @Test
    public void outboxListsTheSentTasksAddsAndOpens()
    {
        logIn("BEN", "ACC", 1);
        Outbox outbox = start(Outbox.class, menu("Outbox", "TE"));
        assertEquals(1, pendingRunnables(outbox));
        ListView lv = outbox.findViewById(R.id.lvListView1);
        assertEquals(2, lv.getCount());
        assertEquals("02/05/2024|GENERAL|ANN|In Progress|", row(lv, 1));
        Intent intent = tap(lv, 1);
        assertEquals(TaskEntry.class.getName(), intent.getComponent().getClassName());
        assertEquals("Outbox", intent.getStringExtra("activity"));
        assertEquals(1001, prefs.getInt("intTaskid", 0));

        outbox.findViewById(R.id.btnAdd).performClick();
        intent = nextStarted();
        assertEquals(TaskEntry.class.getName(), intent.getComponent().getClassName());
        assertEquals("Outbox", intent.getStringExtra("activity"));
        // Add leaves the task id alone and sets edit mode 1 for a new task.
        assertEquals(1, prefs.getInt("intFormEditMode", 0));
    }

    /** Both lists drop rows (same task, other status) before showing them; the tapped row is the one opened. */
    @Test
    public void filteredListsOpenTheTappedRowsTask()
    {
        logIn("ANN", "IT", 2);
        Inbox inbox = start(Inbox.class, menu("Inbox", "TE"));
        select(inbox, R.id.ddlActiveness, 1);
        select(inbox, R.id.ddlStatus, 1);
        ListView lv = inbox.findViewById(R.id.lvListView1);
        // With the first activeness and status filters, row 1 must still be task 1001, and a tap
        // on it must open that task.
        assertEquals("02/05/2024|GENERAL|BEN|In Progress|", row(lv, 1));
        tap(lv, 1);
        assertEquals(1001, prefs.getInt("intTaskid", 0));

        logIn("BEN", "ACC", 1);
        Outbox outbox = start(Outbox.class, menu("Outbox", "TE"));
        select(outbox, R.id.ddlActiveness, 1);
        select(outbox, R.id.ddlStatus, 1);
        lv = outbox.findViewById(R.id.lvListView1);
        assertEquals("02/05/2024|GENERAL|ANN|In Progress|", row(lv, 1));
        tap(lv, 1);
        assertEquals(1001, prefs.getInt("intTaskid", 0));
    }

    @Test
    public void messageMarksUnreadMessagesAndOpensTheirTask()
    {
        logIn("ANN", "IT", 2);
        // Clears the read marks of task 1001's messages so they count as unread when the list
        // loads.
        sql("DELETE FROM messageread WHERE usercode='ANN' AND messageid IN (SELECT itemid FROM messagelog WHERE taskid=1001)");
        Intent menuIntent = menu("Message", "");
        Message message = start(Message.class, menuIntent);
        assertEquals(1, pendingRunnables(message));
        ListView lv = message.findViewById(R.id.lvListView1);
        int intRow = 0;
        while (!row(lv, intRow).startsWith("TE1 GENERAL"))
            intRow++;
        // The row holds three lines: document and type, then department, sender, two no-break
        // spaces and a timestamp, then the message.
        assertEquals("TE1 GENERAL\nACC BEN\u00a0\u00a002/05/2024 09:15:00\nPlease review the supplier list.|", row(lv, intRow));
        // The row's image view must carry a drawable for this message.
        assertNotNull(((ImageView) lv.getAdapter().getView(intRow, null, lv).findViewById(R.id.ivImageView0)).getDrawable());

        Intent intent = tap(lv, intRow);
        assertEquals(TaskEntry.class.getName(), intent.getComponent().getClassName());
        assertEquals("Message", intent.getStringExtra("activity"));
        assertEquals(1001, prefs.getInt("intTaskid", 0));
        start(TaskEntry.class, intent);
        // Reopening Message with the same menu intent must no longer list task 1001's messages
        // once the task has been opened.
        lv = start(Message.class, menuIntent).findViewById(R.id.lvListView1);
        for (int i = 0; i < lv.getCount(); i++)
            assertTrue(!row(lv, i).startsWith("TE1 GENERAL"));
    }

    @Test
    public void smartOfficeInboxShowsTheStatusOfAnExpenseClaim()
    {
        // The EC task type from the menu puts expense claims in the Inbox for this department.
        logIn("ANN", "ACC", 2);
        ListView lv = start(Inbox.class, menu("Inbox", "EC")).findViewById(R.id.lvListView1);
        assertEquals("10/06/2024|EXPENSES CLAIM|BEN|In Progress|", row(lv, 1));
    }
}
