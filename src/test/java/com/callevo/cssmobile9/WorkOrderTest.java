/*
 * Tests the WorkOrder screen as it opens from the main menu's Outbox or Inbox with task type WO,
 * reading results back through the inherited db helper. outbox logs in and opens the Outbox, add
 * presses its Add, and fromOutbox taps the row of a given task id and opens the work order it
 * starts. row reads columns of the work order's main row. The tests share seeded work orders and
 * the sysconfig counters lastwo and lastti, and earlier tests' changes stay in place.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Work orders (sample rows in stubs/webservice/sql/06-workorder-data.sql) as ANN reaches them from the main menu. */
public class WorkOrderTest extends RedhdTestBase
{
    private Outbox outbox()
    {
        logIn();
        return open(Outbox.class, menu(R.id.tlOutboxHolder, "Outbox", "WO"));
    }

    private WorkOrder add(Outbox outbox)
    {
        click(outbox, R.id.btnAdd);
        return open(WorkOrder.class, nextStarted());
    }

    /** The work order that a tap on its Outbox row opens. */
    private WorkOrder fromOutbox(int intTaskid)
    {
        // The inherited tap takes a task id here, not a row position.
        return open(WorkOrder.class, tap(outbox(), intTaskid));
    }

    private String row(int intTaskid, String strColumns)
    {
        // Several columns are joined with '|' through CONCAT_WS, which drops NULL columns instead
        // of leaving empty fields. "eventdscp, severity" becomes SELECT CONCAT_WS('|', eventdscp,
        // severity) FROM redworkordermain WHERE taskid=6005, while a single column or expression
        // is selected as written.
        return db("SELECT " + (strColumns.contains(",") ? "CONCAT_WS('|', " + strColumns + ")" : strColumns)
                + " FROM redworkordermain WHERE taskid=" + intTaskid);
    }

    @Test
    public void outboxAddSavesANewWorkOrderWithTheNextNumbersAndShowsIt()
    {
        WorkOrder wo = add(outbox());
        // Read after Add but before Save, so the expected numbers are the counters plus one at
        // that point.
        String strDocno = Integer.toString(Integer.parseInt(db("SELECT lastwo FROM sysconfig")) + 1);
        int intTaskid = Integer.parseInt(db("SELECT lastti FROM sysconfig")) + 1;
        pick(wo, R.id.ddlDeptcode, "IT");
        pick(wo, R.id.ddlLotno, "A-02");
        type(wo, R.id.txtLotAddress, "2 Jalan Dua");
        type(wo, R.id.txtContactname, "Mr Tan");
        pick(wo, R.id.ddlEventtype, "Repair Request");
        type(wo, R.id.txtEventdscp, "Door hinge broken");
        pick(wo, R.id.ddlDefectcode, "Electrical");
        type(wo, R.id.txtDefectlocation, "Front door");
        pick(wo, R.id.ddlPriority, "High");
        pick(wo, R.id.ddlAssignee, "BEN");
        type(wo, R.id.txtMessage, "Please fix the hinge.");
        click(wo, R.id.btnSave);

        // Severity, priority and status are stored as numbers, and oicadd is the logged-in user.
        assertEquals(strDocno + "|IT|A-02|2 Jalan Dua|Mr Tan|Repair Request|Door hinge broken|Electrical|Front door|3|3|0|ANN",
                row(intTaskid, "docno, deptcode, lotno, lotaddress, contactname, eventtype, eventdscp, defectcode, "
                        + "defectlocation, severity, priority, status, oicadd"));
        // Both counters now equal the numbers the new work order was saved with.
        assertEquals(strDocno + "|" + (intTaskid), db("SELECT CONCAT_WS('|', lastwo, lastti) FROM sysconfig"));
        // The picked assignee is stored with role 1 under the logged-in user.
        assertEquals("ANN|BEN|1", db("SELECT CONCAT_WS('|', usercode, assignuser, assignrole) FROM potasks WHERE taskid=" + intTaskid));
        assertEquals(strDocno, text(wo, R.id.txtDocno));
        assertEquals("A-02", text(wo, R.id.ddlLotno));
        assertEquals("Assignee(1)", text(wo, R.id.tvAssignee));
        assertTrue(text(wo, R.id.txtActionZone).contains("Please fix the hinge."));
        assertTrue(wo.findViewById(R.id.btnEdit).isEnabled());
    }

    @Test
    public void editThenSaveStoresTheChangesKeepingTheLoadedLotAndCancelDropsThem()
    {
        WorkOrder wo = fromOutbox(6005);
        assertEquals("3", text(wo, R.id.txtDocno));
        assertEquals("Water stain on ceiling", text(wo, R.id.txtEventdscp));
        assertEquals("A-02", text(wo, R.id.ddlLotno));
        // Fields stay disabled until Edit is pressed.
        assertFalse(wo.findViewById(R.id.txtEventdscp).isEnabled());
        click(wo, R.id.btnEdit);
        type(wo, R.id.txtEventdscp, "Water stain spreading");
        type(wo, R.id.txtContactname, "Mrs Tan");
        pick(wo, R.id.ddlSeverity, "Severe");
        click(wo, R.id.btnSave);
        // The lot is never re-picked during the edit, yet the loaded A-02 must survive the save.
        assertEquals("Water stain spreading|4|A-02|Mrs Tan", row(6005, "eventdscp, severity, lotno, contactname"));
        assertFalse(wo.findViewById(R.id.txtEventdscp).isEnabled());

        click(wo, R.id.btnEdit);
        type(wo, R.id.txtEventdscp, "Not to be kept");
        // Cancel must leave the saved description in both the database and the form.
        click(wo, R.id.btnCancel);
        assertEquals("Water stain spreading", row(6005, "eventdscp"));
        assertEquals("Water stain spreading", text(wo, R.id.txtEventdscp));
    }

    @Test
    public void submitAssignsCompletesLogsTheMessageAndShowsTheThread()
    {
        logIn();
        WorkOrder wo = open(WorkOrder.class, tap(open(Inbox.class, menu(R.id.tlInboxHolder, "Inbox", "WO")), 6002));
        pick(wo, R.id.ddlAssignee, "BEN");
        pick(wo, R.id.ddlAction, "Completed");
        type(wo, R.id.txtMessage, "Wiring replaced.");
        click(wo, R.id.btnSubmit);

        // The assignee added on submit gets role 1, added by the logged-in user.
        assertEquals("1|ANN", db("SELECT CONCAT_WS('|', assignrole, useradd) FROM potasks WHERE taskid=6002 AND assignuser=N'BEN'"));
        // Completing sets status 2 and closes the event.
        assertEquals("2|TRUE", row(6002, "status, eventclose"));
        // The sender column holds the department and the user separated by a space.
        assertEquals("IT ANN|BEN|Job Completed", db("SELECT CONCAT_WS('|', sender, receiver, action) FROM messagelog "
                + "WHERE taskid=6002 AND message=N'Wiring replaced.'"));
        assertEquals("Completed", text(wo, R.id.ddlStatus));
        assertTrue(text(wo, R.id.txtActionZone).contains("Wiring replaced."));
        assertTrue(text(wo, R.id.txtActionZone).contains("Please check the corridor wiring."));
        // Submit is disabled once the work order is completed.
        assertFalse(wo.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void closeReopenRemoveAnObserverAndListTheAttachments()
    {
        WorkOrder wo = fromOutbox(6001);
        click(wo, R.id.cbxEventclose);
        assertEquals("true", row(6001, "eventclose"));
        // Closing the work order must close every one of its assignment rows.
        assertEquals("0", db("SELECT COUNT(*) FROM potasks WHERE taskid=6001 AND taskclose=0"));
        assertFalse(wo.findViewById(R.id.btnSubmit).isEnabled());
        click(wo, R.id.cbxEventclose);
        assertEquals("false", row(6001, "eventclose"));
        assertTrue(wo.findViewById(R.id.btnSubmit).isEnabled());

        ListView lvObserver = wo.findViewById(R.id.lvObserver);
        // A null view at position 0 clicks the first observer; the dialog is confirmed and idle
        // lets the removal finish.
        lvObserver.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", db("SELECT COUNT(*) FROM potasks WHERE taskid=6001 AND assignuser=N'CAT'"));
        assertEquals("Observer(0)", text(wo, R.id.tvObserver));
        assertTrue(text(wo, R.id.txtActionZone).contains("CAT has been removed as observer."));

        assertEquals("Attach File (1)", text(wo, R.id.btnAttachFile));
        click(wo, R.id.btnAttachFile);
        TableLayout tl = open(FileDownload.class, nextStarted()).findViewById(R.id.tlTableLayout1);
        // One file gives two table rows.
        assertEquals(2, tl.getChildCount());
    }

    // Faults mended

    @Test
    public void emptyTextStaysEmptyInTheFormAndTheThreadAndEditSaveKeepsItEmpty()
    {
        WorkOrder wo = fromOutbox(6005);
        click(wo, R.id.btnEdit);
        // Emptying the field and then saving twice checks that an empty value stays empty through
        // a reload and a second save.
        type(wo, R.id.txtLotAddress, "");
        click(wo, R.id.btnSave);
        click(wo, R.id.btnEdit);
        click(wo, R.id.btnSave);
        assertEquals("0", row(6005, "LEN(lotaddress)"));
        assertEquals("", text(wo, R.id.txtLotAddress));

        pick(wo, R.id.ddlObserver, "BEN");
        // The observer is added with an empty message, which must be logged with length 0.
        click(wo, R.id.btnSubmit);
        ((ListView) wo.findViewById(R.id.lvObserver)).performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", db("SELECT LEN(message) FROM messagelog WHERE taskid=6005 AND receiver=N'BEN'"));
        assertTrue(text(wo, R.id.txtActionZone).contains("BEN has been removed as observer."));
        // The thread must not show the text ksoap2 gives for an empty value.
        assertFalse(text(wo, R.id.txtActionZone).contains("anyType{}"));
    }

    @Test
    public void targetDateAndUnresolvableSetTheWorkOrderAndItsParentEvent()
    {
        WorkOrder wo = fromOutbox(6007);
        pick(wo, R.id.ddlAction, "Target Date");
        type(wo, R.id.txtDateaction, "20/07/2024");
        click(wo, R.id.btnSubmit);
        // Work order 6007's target date is also written to the redhdeventmain row with docno 1.
        assertEquals("2024-07-20T00:00:00", db("SELECT datetarget FROM redhdeventmain WHERE docno=1"));

        pick(wo, R.id.ddlAction, "Unresolvable");
        click(wo, R.id.btnSubmit);
        assertEquals("4", row(6007, "status"));
        // Unresolvable sets status 4 on both the work order and that event row.
        assertEquals("4", db("SELECT status FROM redhdeventmain WHERE docno=1"));
        assertEquals("Unresolvable", text(wo, R.id.ddlStatus));
    }

    @Test
    public void afterAddingAWorkOrderAttachFileListsItsOwnFiles()
    {
        Outbox outbox = outbox();
        // Tapping 6001 first leaves that task selected, so the later file list must not show its
        // attachment.
        tap(outbox, 6001);
        WorkOrder wo = add(outbox);
        pick(wo, R.id.ddlEventtype, "Complaint");
        pick(wo, R.id.ddlObserver, "BEN");
        click(wo, R.id.btnSave);
        click(wo, R.id.btnAttachFile);
        TableLayout tl = open(FileDownload.class, nextStarted()).findViewById(R.id.tlTableLayout1);
        // One row means the new work order lists no files.
        assertEquals(1, tl.getChildCount());
    }

    /** Work order 6005 has an assignment row with no user; a message alone is still logged. */
    @Test
    public void aMessageAloneIsLoggedWhereAnAssignmentHasNoUser()
    {
        // The inherited helper returns the action logged for a message sent on its own.
        assertEquals("Message", messageAloneAction(fromOutbox(6005), 6005));
    }
}
