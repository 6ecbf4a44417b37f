/*
 * Drives the requisition, sales order and expense claim approval screens end to end against the
 * local web service. Each test logs a user in through prefs, opens the task from the Inbox, taps
 * buttons, and then checks both the screen and the database rows the action wrote. Before every
 * test, resetSampleDocuments puts sample tasks 7001 to 7003 back as they started, so the tests can
 * run in any order. sql and one read the database through the same data adapter the app uses.
 * open, chain and act drive the screens through Inbox, nextStarted and start.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.ksoap2.serialization.SoapObject;

/** Sample tasks: 7001 requisition RQ24001, 7002 sales order SO24001, 7003 expense claim EC24001 (07-approval-data.sql). */
public class ApprovalTest extends AppTestBase
{
    /**
     * The service keeps its data for the whole test class, because AppTestBase starts it once per
     * class. Without this reset, an approval or an added officer from one test would still be
     * there in the next.
     */
    @Before
    public void resetSampleDocuments()
    {
        // configure has to run first, because the sql call below takes the web service address
        // from these prefs.
        configure();
        // Each statement undoes something a test does: it sets chain statuses and document states
        // back to 1, removes officers added through the chain (presetadd=2) and the PO line one
        // test inserts, clears suspend, deletes tasks and messages submitted after the sample
        // rows, and reopens every sample task.
        sql("UPDATE pcsapprovechain SET status=1 WHERE taskid=7001; DELETE FROM pcsapprovechain WHERE taskid=7001 AND presetadd=2;"
                + " DELETE FROM pcsinstruct WHERE taskid=7001 AND doccode='PO'; UPDATE pcsinstruct SET approvalstt=1, suspend=0 WHERE taskid=7001;"
                + " UPDATE crminstruct SET approvalstt=1 WHERE taskid=7002;"
                + " UPDATE hrectrnxmain SET status=1, taskstage=1 WHERE taskid=7003;"
                + " DELETE FROM potasks WHERE taskid IN (7001, 7002, 7003) AND datesubmit>'2025-01-01';"
                + " UPDATE potasks SET taskclose=0 WHERE taskid IN (7001, 7002, 7003);"
                + " DELETE FROM messagelog WHERE taskid IN (7001, 7002, 7003) AND datesubmit>'2025-01-01'");
    }

    /**
     * Sends any SQL, including several statements joined by semicolons, through the app's own
     * SystemProcedure adapter, so the test sees exactly the database the screens write to.
     */
    private SoapObject sql(String strSql)
    {
        return new SystemProcedure().subWSSqlDataAdapter(context, strSql);
    }

    /**
     * Returns the first column of the first row as trimmed text, or "" when the query returns no
     * rows. Counts come back as digits and bits as "true" or "false", which is the form every
     * assertion compares against; for example, COUNT(*) on one task gives "1".
     */
    private String one(String strSql)
    {
        SoapObject so = sql(strSql);
        return so.getPropertyCount() == 0 ? "" : ((SoapObject) so.getProperty(0)).getProperty(0).toString().trim();
    }

    /** Logs the user in (the prefs LoginActivity writes) and opens his newest task of the type from his Inbox, closed ones included. */
    private <T extends Activity> T open(Class<T> cls, String strTaskdoc, String strUser, String strDept)
    {
        // LoginActivity would normally write these keys. strTaskdoc chooses which kind of task the
        // Inbox lists.
        prefs.edit().putString("LoginUserCode", strUser).putString("LoginUserDept", strDept).putString("strTaskdoc", strTaskdoc).commit();
        Inbox inbox = start(Inbox.class);
        ((Spinner) inbox.findViewById(R.id.ddlActiveness)).setSelection(1);
        // The spinner tells its listener only after layout, as set in AppTestBase, so the looper
        // must run before the list is reloaded.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = inbox.findViewById(R.id.lvListView1);
        // Builds the adapter's view for position 1 and clicks it as a tap would, which makes the
        // Inbox start the screen for that task.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
        Intent intent = nextStarted();
        // Fails here if the Inbox routed this task type to a different screen. The same intent,
        // extras included, then starts the screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /**
     * The chain screen reads the document number and company that PurchaseApproval stores in prefs
     * when the button is tapped. The first test checks those prefs.
     */
    private ApprovalChain chain()
    {
        open(PurchaseApproval.class, "RQ", "ANN", "IT").findViewById(R.id.btnApprovalChain).performClick();
        return start(ApprovalChain.class, nextStarted());
    }

    private static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static TextView cell(Activity a, int intRow, int intColumn)
    {
        TableLayout tl = a.findViewById(R.id.tlTableLayout1);
        // A negative row counts from the end, so -1 is the last row, the totals. With 5 rows, -1
        // resolves to index 4.
        return (TextView) ((TableRow) tl.getChildAt(intRow < 0 ? tl.getChildCount() + intRow : intRow)).getChildAt(intColumn);
    }

    /**
     * The message is typed before the tap because the button's handler reads txtMessage. A blank
     * message is how the tests trigger the "Entry not valid :Message" toast.
     */
    private static void submit(Activity a, int idButton, String strMessage)
    {
        ((EditText) a.findViewById(R.id.txtMessage)).setText(strMessage);
        a.findViewById(idButton).performClick();
    }

    /**
     * A button counts as available only if it is both visible and enabled, so a hidden or a
     * disabled button both read as not shown.
     */
    private static boolean shown(Activity a, int id)
    {
        View v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE && v.isEnabled();
    }

    private static int background(TextView tv)
    {
        // Works only when the cell's background is a plain ColorDrawable; any other background
        // type throws ClassCastException.
        return ((ColorDrawable) tv.getBackground()).getColor();
    }

    /**
     * Checks the header fields, an item line and the totals row, the attachment count, message
     * posting, the task close box and the two navigation buttons.
     */
    @Test
    public void theApproverOpensTheRequisitionFromHisInboxPostsAMessageAndClosesHisTask()
    {
        PurchaseApproval pa = open(PurchaseApproval.class, "RQ", "ANN", "IT");
        assertEquals("RQ24001", text(pa, R.id.txtDocno));
        assertEquals("BEN", text(pa, R.id.txtOic1));
        assertEquals("03/06/2024", text(pa, R.id.txtDatedoc));
        assertEquals("Office Depot Sdn Bhd", text(pa, R.id.txtPartyname));
        assertEquals("CSS01 ACC", text(pa, R.id.txtCompcodeDeptcode));
        assertEquals("Stationery for the third quarter", text(pa, R.id.txtRemarks));
        assertEquals("Toner cartridge", cell(pa, 2, 1).getText().toString());
        assertEquals("1,280.00", cell(pa, 2, 4).getText().toString());
        assertEquals("20.00", cell(pa, -1, 3).getText().toString());
        assertEquals("2,403.00", cell(pa, -1, 4).getText().toString());
        assertTrue(text(pa, R.id.txtActionZone).contains("Please approve the stationery order."));
        assertEquals("Attach File (1)", text(pa, R.id.btnAttachment));
        assertTrue(shown(pa, R.id.btnApprove) && shown(pa, R.id.btnReject));

        submit(pa, R.id.btnSubmitMessage, "Prices checked against last quarter.");
        assertTrue(text(pa, R.id.txtActionZone).contains("Prices checked against last quarter."));
        // A posted message is stored with the logged-in user code as its sender.
        assertEquals("ANN", one("SELECT sender FROM messagelog WHERE taskid=7001 AND message=N'Prices checked against last quarter.'"));

        CheckBox cbx = pa.findViewById(R.id.cbxTaskclose);
        assertTrue(cbx.getVisibility() == View.VISIBLE && !cbx.isChecked());
        // Each tap writes taskclose to the database at once, with no separate save, so toggling
        // twice leaves it false again.
        cbx.performClick();
        assertEquals("true", one("SELECT taskclose FROM potasks WHERE taskid=7001 AND assignuser=N'ANN'"));
        cbx.performClick();
        assertEquals("false", one("SELECT taskclose FROM potasks WHERE taskid=7001 AND assignuser=N'ANN'"));

        pa.findViewById(R.id.btnAttachment).performClick();
        assertEquals(FileDownload.class.getName(), nextStarted().getComponent().getClassName());
        pa.findViewById(R.id.btnApprovalChain).performClick();
        assertEquals(ApprovalChain.class.getName(), nextStarted().getComponent().getClassName());
        // Tapping Approval Chain also stores the document number and company, which ApprovalChain
        // needs in order to load.
        assertEquals("RQ24001", prefs.getString("strDocno", ""));
        assertEquals("CSS01", prefs.getString("strCompcode", ""));
    }

    /**
     * Traces the requisition through both officers. After the first approval the first officer's
     * chain row becomes 2, a task for the next officer is created carrying the requester, and the
     * approver's own task is closed.
     */
    @Test
    public void approvalsPassTheRequisitionToTheNextOfficerThenToPurchasing()
    {
        PurchaseApproval pa = open(PurchaseApproval.class, "RQ", "ANN", "IT");
        submit(pa, R.id.btnApprove, "");
        assertEquals("2", one("SELECT status FROM pcsapprovechain WHERE taskid=7001 AND oicapprove=N'ANN'"));
        assertEquals("1", one("SELECT COUNT(*) FROM potasks WHERE taskid=7001 AND assignuser=N'DAN' AND taskdoc='RQ' AND usercode=N'BEN'"));
        assertEquals("true", one("SELECT taskclose FROM potasks WHERE taskid=7001 AND assignuser=N'ANN'"));
        // On this path the sender is stored as department then user code, unlike a plain message.
        assertEquals("IT ANN", one("SELECT sender FROM messagelog WHERE taskid=7001 AND action=N'Approved'"));
        assertFalse(shown(pa, R.id.btnApprove));
        // After approving, Approve is gone but Reject stays available.
        assertTrue(shown(pa, R.id.btnReject));

        // The last officer in the chain approves, which sets the whole document to state 2 and
        // hands a task to purchasing.
        pa = open(PurchaseApproval.class, "RQ", "DAN", "PUR");
        submit(pa, R.id.btnApprove, "Fine.");
        assertEquals("2", one("SELECT DISTINCT approvalstt FROM pcsinstruct WHERE taskid=7001"));
        assertEquals("Requisition Approved", text(pa, R.id.txtDocumentStatus));
        assertEquals("1", one("SELECT COUNT(*) FROM potasks WHERE taskid=7001 AND assignuser=N'EVE'"));
        assertEquals("EVE", one("SELECT receiver FROM messagelog WHERE taskid=7001 AND action=N'Issue Purchase Order'"));
        // Reopening a document that is already decided gives a toast instead of the action
        // buttons.
        open(PurchaseApproval.class, "RQ", "DAN", "PUR");
        assertEquals("You have approved the requisition.", lastToast());
    }

    @Test
    public void aRejectionNeedsAMessage()
    {
        PurchaseApproval pa = open(PurchaseApproval.class, "RQ", "ANN", "IT");
        // A single space is refused like an empty message, and the chain status check below shows
        // nothing was written.
        submit(pa, R.id.btnReject, " ");
        assertEquals("Entry not valid :Message", lastToast());
        assertEquals("1", one("SELECT status FROM pcsapprovechain WHERE taskid=7001 AND oicapprove=N'ANN'"));

        submit(pa, R.id.btnReject, "Toner is on contract.");
        // Rejecting sets both the officer's chain row and the document to 3.
        assertEquals("3", one("SELECT status FROM pcsapprovechain WHERE taskid=7001 AND oicapprove=N'ANN'"));
        assertEquals("3", one("SELECT DISTINCT approvalstt FROM pcsinstruct WHERE taskid=7001"));
        assertEquals("Requisition Rejected", text(pa, R.id.txtDocumentStatus));
        assertFalse(shown(pa, R.id.btnApprove) || shown(pa, R.id.btnReject));
    }

    /**
     * Picks the chain action by spinner position and, when strOfficer is not null, the officer
     * whose item text matches. If no item matches, the officer selection stays as it was.
     */
    private static void act(ApprovalChain ac, int intAction, String strOfficer, String strMessage)
    {
        ((Spinner) ac.findViewById(R.id.ddlAction)).setSelection(intAction);
        // Lets the action spinner's listener run, since it fires only after layout, before the
        // officer spinner is read.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner ddlOfficer = ac.findViewById(R.id.ddlApprovingOfficer);
        for (int i = 0; strOfficer != null && i < ddlOfficer.getCount(); i++)
            if (ddlOfficer.getItemAtPosition(i).equals(strOfficer)) ddlOfficer.setSelection(i);
        submit(ac, R.id.btnSubmit, strMessage);
        // Runs the work the submit posted, such as the toast and the table refresh.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * In these tests, action position 1 adds an officer, 2 deletes one, and 0 only posts a
     * message.
     */
    @Test
    public void theApprovalChainShowsItsOfficersAndTakesAddsDeletesAndMessages()
    {
        ApprovalChain ac = chain();
        assertEquals("RQ24001", text(ac, R.id.txtDocno));
        assertEquals("2,403.00", text(ac, R.id.txtAmount));
        assertEquals("CSS01 ACC", text(ac, R.id.txtCompcodeDeptcode));
        assertEquals("ANN", cell(ac, 1, 0).getText().toString());
        assertEquals("DAN", cell(ac, 2, 0).getText().toString());

        // Adding an officer already in the chain is refused with a toast that ends in that
        // officer's code, and no row is added.
        act(ac, 1, "DAN", "");
        assertEquals("The approving officer has been added.DAN", lastToast());
        act(ac, 1, "EVE", "Above my limit.");
        // An added officer records the user who added him as principal and is marked presetadd=2,
        // which the reset relies on to remove him.
        assertEquals("ANN", one("SELECT principal FROM pcsapprovechain WHERE taskid=7001 AND oicapprove=N'EVE' AND presetadd=2"));
        assertEquals("1", one("SELECT COUNT(*) FROM potasks WHERE taskid=7001 AND assignuser=N'EVE' AND usercode=N'ANN'"));
        assertEquals("Add Approving Officer", one("SELECT action FROM messagelog WHERE taskid=7001 AND receiver=N'EVE'"));
        assertEquals("EVE", cell(ac, 3, 0).getText().toString());

        act(ac, 2, "EVE", "");
        assertEquals("0", one("SELECT COUNT(*) FROM pcsapprovechain WHERE taskid=7001 AND oicapprove=N'EVE'"));
        assertEquals("0", one("SELECT COUNT(*) FROM potasks WHERE taskid=7001 AND assignuser=N'EVE'"));
        // Three rows remain: the header plus the two original officers.
        assertEquals(3, ((TableLayout) ac.findViewById(R.id.tlTableLayout1)).getChildCount());

        act(ac, 0, null, "Chain reviewed.");
        assertEquals("Message", one("SELECT action FROM messagelog WHERE taskid=7001 AND message=N'Chain reviewed.'"));
        assertTrue(text(ac, R.id.txtActionZone).contains("Chain reviewed."));
    }

    /**
     * Covers the sales order: an item row, a negative discount marked yellow, the totals row and
     * the status spinner. Both the message and the reject buttons refuse an empty message, while
     * approving needs none.
     */
    @Test
    public void theSalesApproverReviewsApprovesRejectsAndPostsMessages()
    {
        SalesApproval sa = open(SalesApproval.class, "SA", "ANN", "IT");
        assertEquals("SO24001", text(sa, R.id.txtDocno));
        assertEquals("Tan Trading Sdn Bhd", text(sa, R.id.txtPartyname));
        assertEquals("CSS01 SALES", text(sa, R.id.txtCompcodeDeptcode));
        assertEquals("2.00", cell(sa, 1, 3).getText().toString());
        assertEquals("7,000.00", cell(sa, 1, 5).getText().toString());
        assertEquals("-200.00", cell(sa, 1, 6).getText().toString());
        assertEquals(Color.YELLOW, background(cell(sa, 1, 6)));
        assertEquals("38,478.00", cell(sa, -1, 4).getText().toString());
        assertEquals("-700.00", cell(sa, -1, 6).getText().toString());
        assertEquals(1, ((Spinner) sa.findViewById(R.id.ddlStatus)).getSelectedItemPosition());

        submit(sa, R.id.btnSubmitMessage, "");
        assertEquals("Entry not valid :Message", lastToast());
        submit(sa, R.id.btnSubmitMessage, "Customer confirmed.");
        assertTrue(text(sa, R.id.txtActionZone).contains("Customer confirmed."));
        submit(sa, R.id.btnReject, "");
        assertEquals("Entry not valid :Message", lastToast());

        submit(sa, R.id.btnApprove, "");
        assertEquals("2", one("SELECT DISTINCT approvalstt FROM crminstruct WHERE taskid=7002"));
        assertEquals("1", one("SELECT COUNT(*) FROM potasks WHERE taskid=7002 AND assignuser=N'BEN' AND taskdoc='SA'"));
        assertEquals("BEN", one("SELECT receiver FROM messagelog WHERE taskid=7002 AND action=N'Approved'"));
        // Approving moves the status spinner from position 1 to 2 and ticks the close box for the
        // approver's own task.
        assertEquals(2, ((Spinner) sa.findViewById(R.id.ddlStatus)).getSelectedItemPosition());
        assertTrue(((CheckBox) sa.findViewById(R.id.cbxTaskclose)).isChecked());
        assertEquals("true", one("SELECT taskclose FROM potasks WHERE taskid=7002 AND assignuser=N'ANN'"));
        assertFalse(shown(sa, R.id.btnApprove));

        // A document already approved can still be rejected with a message, which sets it to state
        // 3.
        submit(sa, R.id.btnReject, "Price too low after all.");
        assertEquals("3", one("SELECT DISTINCT approvalstt FROM crminstruct WHERE taskid=7002"));
        sa.findViewById(R.id.cbxTaskclose).performClick();
        assertEquals("false", one("SELECT taskclose FROM potasks WHERE taskid=7002 AND assignuser=N'ANN'"));
    }

    /**
     * Traces a claim from verification by the first officer to approval and rejection by the
     * second.
     */
    @Test
    public void anExpenseClaimIsSortedVerifiedApprovedAndRejected()
    {
        ExpensesApproval ea = open(ExpensesApproval.class, "EC", "ANN", "IT");
        // The claim screen still has queued work after start, so the looper runs before the fields
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("EC24001", text(ea, R.id.txtDocno));
        assertEquals("BEN", text(ea, R.id.txtOicsubmit));
        assertEquals("Taxi to client site", cell(ea, 1, 2).getText().toString());
        // A √ mark in column 3 flags that item line.
        assertEquals("\u221A", cell(ea, 1, 3).getText().toString());
        assertEquals("192.20", cell(ea, -1, 6).getText().toString());
        assertEquals(1, ((Spinner) ea.findViewById(R.id.ddlTaskstage)).getSelectedItemPosition());
        ((Spinner) ea.findViewById(R.id.ddlSortBy)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", cell(ea, 1, 0).getText().toString());
        assertEquals("2", cell(ea, 3, 0).getText().toString());
        // The first officer is offered Verify, not Approve.
        assertTrue(shown(ea, R.id.btnVerify) && shown(ea, R.id.btnReject) && !shown(ea, R.id.btnApprove));

        submit(ea, R.id.btnSubmitMessage, "Receipts attached?");
        assertEquals("ANN", one("SELECT sender FROM messagelog WHERE taskid=7003 AND message=N'Receipts attached?'"));
        submit(ea, R.id.btnVerify, "");
        // Verifying moves the task stage from 1 to 2 and passes a task to the next officer.
        assertEquals("2", one("SELECT DISTINCT taskstage FROM hrectrnxmain WHERE taskid=7003"));
        assertEquals("1", one("SELECT COUNT(*) FROM potasks WHERE taskid=7003 AND assignuser=N'DAN' AND taskdoc='EC'"));
        assertEquals("true", one("SELECT taskclose FROM potasks WHERE taskid=7003 AND assignuser=N'ANN'"));

        ea = open(ExpensesApproval.class, "EC", "DAN", "PUR");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(ea, R.id.btnApprove) && !shown(ea, R.id.btnVerify));
        submit(ea, R.id.btnApprove, "");
        // Approval sets stage 3 and status 2 together. A rejection afterwards sets stage 5 and
        // sends a task back to the claim's submitter.
        assertEquals("3 2", one("SELECT DISTINCT CONCAT(taskstage, ' ', status) FROM hrectrnxmain WHERE taskid=7003"));
        assertEquals("1", one("SELECT COUNT(*) FROM potasks WHERE taskid=7003 AND assignuser=N'EVE'"));
        submit(ea, R.id.btnReject, "");
        assertEquals("Entry not valid :Message", lastToast());
        submit(ea, R.id.btnReject, "Parking is not claimable.");
        assertEquals("5", one("SELECT DISTINCT taskstage FROM hrectrnxmain WHERE taskid=7003"));
        assertEquals("1", one("SELECT COUNT(*) FROM potasks WHERE taskid=7003 AND assignuser=N'BEN'"));
        ea.findViewById(R.id.cbxTaskclose).performClick();
        assertEquals("false", one("SELECT taskclose FROM potasks WHERE taskid=7003 AND assignuser=N'DAN'"));
    }

    // ---- faults mended ----

    @Test
    public void salesQuantitiesFrom1000AndDiscountsNeedingApprovalShowOnTheirOwnRows()
    {
        // Quantities of 1000 or more are shown with grouping, as 1,200.00, and each discount that
        // needs approval is marked yellow on its own row, while the totals row's discount cell is
        // gray.
        SalesApproval sa = open(SalesApproval.class, "SA", "ANN", "IT");
        assertEquals("1,200.00", cell(sa, 2, 3).getText().toString());
        assertEquals(Color.YELLOW, background(cell(sa, 3, 6)));
        assertEquals(Color.GRAY, background(cell(sa, -1, 6)));
    }

    @Test
    public void anApprovedOrOrderedRequisitionKeepsItsStatusWhenSuspended()
    {
        // Suspension does not override an approved state.
        sql("UPDATE pcsinstruct SET approvalstt=2, suspend=1 WHERE taskid=7001");
        assertEquals("Requisition Approved", text(open(PurchaseApproval.class, "RQ", "ANN", "IT"), R.id.txtDocumentStatus));
        // A PO line on the same task changes the shown status to an issued order. The reset
        // deletes this row again.
        sql("INSERT INTO pcsinstruct (compcode, doccode, docno, taskid, itemno, oicrequest, datedoc, partyname, remarks, approvalstt)"
                + " VALUES (N'CSS01', 'PO', 'PO24001', 7001, 1, N'EVE', GETDATE(), N'Office Depot Sdn Bhd', N'-', 2)");
        assertEquals("Purchase Order Issued", text(open(PurchaseApproval.class, "RQ", "ANN", "IT"), R.id.txtDocumentStatus));
    }

    @Test
    public void anOfficerAddedWhileAwayHasHisTaskGoToHisProxy()
    {
        // Adding CAT, whose tasks go to EVE while he is away, records CAT as principal but assigns
        // the task only to EVE.
        act(chain(), 1, "CAT", "");
        assertEquals("CAT", one("SELECT principal FROM pcsapprovechain WHERE taskid=7001 AND oicapprove=N'EVE'"));
        assertEquals("1", one("SELECT COUNT(*) FROM potasks WHERE taskid=7001 AND assignuser=N'EVE'"));
        assertEquals("0", one("SELECT COUNT(*) FROM potasks WHERE taskid=7001 AND assignuser=N'CAT'"));
    }

    @Test
    public void anExpenseClaimTheServiceDoesNotAnswerGoesToReconnect()
    {
        // Nothing listens on port 1, so the claim's first query fails. intItemid is set because
        // the screen is started directly rather than from the Inbox.
        prefs.edit().putInt("intItemid", 1).putString("strWebservice", "http://127.0.0.1:1/csswebservice1").commit();
        start(ExpensesApproval.class, new Intent(context, ExpensesApproval.class).putExtra("activity", "Inbox"));
        Intent reconnect = nextStarted();
        assertEquals(ReconnectActivity.class.getName(), reconnect.getComponent().getClassName());
        // Reconnect is told which screen to restart.
        assertEquals("ExpensesApproval", reconnect.getStringExtra("activity"));
    }

    @Test
    public void backFromTheAttachmentsReturnsToTheRequisition()
    {
        open(PurchaseApproval.class, "RQ", "ANN", "IT").findViewById(R.id.btnAttachment).performClick();
        Intent attachments = nextStarted();
        // The attachments screen is told which screen opened it, so that back can start that
        // screen again.
        assertEquals("PurchaseApproval", attachments.getStringExtra("activity"));
        start(FileDownload.class, attachments).onBackPressed();
        assertEquals(PurchaseApproval.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void onlyTheTaskOwnerOrAssigneeMayCloseTheTaskOfADecidedDocument()
    {
        // Marks both documents as decided before opening them as DAN of HR.
        sql("UPDATE crminstruct SET approvalstt=2 WHERE taskid=7002; UPDATE hrectrnxmain SET status=2 WHERE taskid=7003");
        // Task and item are put in prefs directly, as a message or the Inbox would leave them. The
        // "activity" extra names the screen the user came from.
        prefs.edit().putString("LoginUserCode", "DAN").putString("LoginUserDept", "HR").putInt("intTaskid", 7002)
                .putInt("intItemid", Integer.parseInt(one("SELECT itemid FROM potasks WHERE taskid=7002"))).commit();
        SalesApproval sa = start(SalesApproval.class, new Intent(context, SalesApproval.class).putExtra("activity", "Message"));
        // DAN is neither the owner nor the assignee of these tasks, so the close box is removed
        // from the layout rather than just disabled.
        assertEquals(View.GONE, sa.findViewById(R.id.cbxTaskclose).getVisibility());
        prefs.edit().putInt("intTaskid", 7003).putInt("intItemid", Integer.parseInt(one("SELECT itemid FROM potasks WHERE taskid=7003"))).commit();
        ExpensesApproval ea = start(ExpensesApproval.class, new Intent(context, ExpensesApproval.class).putExtra("activity", "Inbox"));
        assertEquals(View.GONE, ea.findViewById(R.id.cbxTaskclose).getVisibility());
    }
}
