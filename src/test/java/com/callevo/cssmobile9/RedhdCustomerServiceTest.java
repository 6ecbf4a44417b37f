/*
 * Reaches customer service events as ANN, either through the Message list or the CS Inbox, taps
 * the event's task row and opens RedhdCustomerService. Assertions compare the screen with the
 * redhdeventmain and potasks rows read through db(). Each test starts from a fresh login through
 * logIn().
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Customer service events (sample rows in stubs/webservice/sql/06-workorder-data.sql) as ANN reaches them. */
public class RedhdCustomerServiceTest extends RedhdTestBase
{
    private RedhdCustomerService fromMessage(int intTaskid)
    {
        logIn();
        return open(RedhdCustomerService.class, tap(open(Message.class, menu(R.id.tlMessageHolder, "Message", "")), intTaskid));
    }

    private RedhdCustomerService fromInbox(int intTaskid)
    {
        logIn();
        return open(RedhdCustomerService.class, tap(open(Inbox.class, menu(R.id.tlInboxHolder, "Inbox", "CS")), intTaskid));
    }

    /**
     * Several columns are joined with '|' into one string, e.g. "status, eventclose" gives
     * "2|TRUE"; a single column is selected as is. CONCAT_WS leaves NULL values out, so a null
     * column drops out of the joined string.
     */
    private String row(int intTaskid, String strColumns)
    {
        return db("SELECT " + (strColumns.contains(",") ? "CONCAT_WS('|', " + strColumns + ")" : strColumns)
                + " FROM redhdeventmain WHERE taskid=" + intTaskid);
    }

    @Test
    public void messageOpensTheEventWithItsPhaseLotPeopleAndThread()
    {
        RedhdCustomerService cs = fromMessage(6004);
        // Opening from a message shows the stored event, with its fields locked.
        assertEquals("2", text(cs, R.id.txtDocno));
        assertEquals("ACC", text(cs, R.id.ddlDeptcode));
        assertEquals("B-02", text(cs, R.id.ddlLotno));
        assertEquals("Encik Rahman", text(cs, R.id.txtContactname));
        assertEquals("Noise from the pump room", text(cs, R.id.txtEventdscp));
        assertEquals("Assignee(1)", text(cs, R.id.tvAssignee));
        assertEquals("ANN", ((ListView) cs.findViewById(R.id.lvAssignee)).getItemAtPosition(0));
        assertEquals("CAT", ((ListView) cs.findViewById(R.id.lvObserver)).getItemAtPosition(0));
        assertTrue(text(cs, R.id.txtActionZone).contains("Pump room noise at night."));
        assertFalse(cs.findViewById(R.id.txtEventdscp).isEnabled());
    }

    @Test
    public void editEnablesTheEventFieldsAndSaveStoresThemWithTheLotsOfTheNewPhase()
    {
        RedhdCustomerService cs = fromMessage(6006);
        click(cs, R.id.btnEdit);
        for (int intId : new int[]{R.id.ddlDeptcode, R.id.ddlLotno, R.id.txtLotAddress, R.id.txtContactname, R.id.ddlEventtype,
                R.id.txtEventdscp, R.id.ddlDefectcode, R.id.txtDefectlocation, R.id.ddlSeverity, R.id.ddlPriority})
            assertTrue(cs.findViewById(intId).isEnabled());
        pick(cs, R.id.ddlDeptcode, "ACC");
        // Choosing department ACC reloads the lot spinner with that phase's three lots.
        assertEquals(3, ((Spinner) cs.findViewById(R.id.ddlLotno)).getCount());
        pick(cs, R.id.ddlLotno, "B-01");
        type(cs, R.id.txtLotAddress, "3 Jalan Tiga");
        type(cs, R.id.txtContactname, "Puan Aminah");
        pick(cs, R.id.ddlEventtype, "Repair Request");
        type(cs, R.id.txtEventdscp, "Ceiling to be repainted");
        pick(cs, R.id.ddlDefectcode, "Plumbing");
        type(cs, R.id.txtDefectlocation, "Living room");
        pick(cs, R.id.ddlSeverity, "Minor");
        pick(cs, R.id.ddlPriority, "High");
        click(cs, R.id.btnSave);
        // Minor is stored as severity 2 and High as priority 3, and the saving user is stored in
        // oicedit.
        assertEquals("ACC|B-01|3 Jalan Tiga|Puan Aminah|Repair Request|Ceiling to be repainted|Plumbing|Living room|2|3|ANN",
                row(6006, "deptcode, lotno, lotaddress, contactname, eventtype, eventdscp, defectcode, defectlocation, "
                        + "severity, priority, oicedit"));
        // lotid must be the itemid of the chosen department and lot in redlotinfo.
        assertEquals(db("SELECT itemid FROM redlotinfo WHERE deptcode=N'ACC' AND lotno=N'B-01'"), row(6006, "lotid"));
        assertFalse(cs.findViewById(R.id.txtEventdscp).isEnabled());
    }

    @Test
    public void submitCloseReopenRemoveAnAssigneeAndListTheAttachments()
    {
        RedhdCustomerService cs = fromInbox(6004);
        pick(cs, R.id.ddlAssignee, "BEN");
        pick(cs, R.id.ddlAction, "Completed");
        type(cs, R.id.txtMessage, "Pump mounts replaced.");
        click(cs, R.id.btnSubmit);
        // Submitting with BEN picked adds his task row with assignrole 1 and priority 2.
        assertEquals("BEN|1|2", db("SELECT CONCAT_WS('|', usercode, assignrole, priority) FROM potasks WHERE taskid=6004 AND assignuser=N'BEN'"));
        // The Completed action stores status 2 and closes the event.
        assertEquals("2|TRUE", row(6004, "status, eventclose"));
        assertTrue(text(cs, R.id.txtActionZone).contains("Pump mounts replaced."));
        assertFalse(cs.findViewById(R.id.btnSubmit).isEnabled());

        // Unticking close reopens the event at once, with no Save, and enables Submit again.
        click(cs, R.id.cbxEventclose);
        assertEquals("false", row(6004, "eventclose"));
        assertTrue(cs.findViewById(R.id.btnSubmit).isEnabled());

        ListView lvAssignee = cs.findViewById(R.id.lvAssignee);
        // BEN may be in either list position, so his index is found first.
        int intBen = lvAssignee.getItemAtPosition(0).equals("BEN") ? 0 : 1;
        lvAssignee.performItemClick(null, intBen, intBen);
        // Confirming the dialog removes BEN's task rows and shows one assignee again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", db("SELECT COUNT(*) FROM potasks WHERE taskid=6004 AND assignuser=N'BEN'"));
        assertEquals("Assignee(1)", text(cs, R.id.tvAssignee));

        click(cs, R.id.btnAttachFile);
        TableLayout tl = open(FileDownload.class, nextStarted()).findViewById(R.id.tlTableLayout1);
        // The attachments screen's table has two children for this event.
        assertEquals(2, tl.getChildCount());
    }

    // Faults mended (the stored lot shown on opening is checked above)

    @Test
    public void unresolvableSetsTheEventsStatus()
    {
        RedhdCustomerService cs = fromInbox(6008);
        pick(cs, R.id.ddlAction, "Unresolvable");
        click(cs, R.id.btnSubmit);
        // The Unresolvable action stores status 4 and shows it in the status spinner.
        assertEquals("4", row(6008, "status"));
        assertEquals("Unresolvable", text(cs, R.id.ddlStatus));
    }

    /** Event 6006 has an assignment row with no user; a message alone is still logged. */
    @Test
    public void aMessageAloneIsLoggedWhereAnAssignmentHasNoUser()
    {
        assertEquals("Message", messageAloneAction(fromMessage(6006), 6006));
    }
}
