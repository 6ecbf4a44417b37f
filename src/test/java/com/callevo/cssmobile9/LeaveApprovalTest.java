/*
 * Exercises the leave approval screen, opened for a task from Inbox or Outbox through the
 * LeaveTestBase helpers. The tests check the leave details and balances shown, the team grid's
 * cell strings, and what Approve, Reject, posting a message and the task-close checkbox write to
 * the server tables, read back with value(). Some tests put the task and item ids in preferences
 * and start the screen directly, covering the ReconnectActivity restart and who is shown the close
 * checkbox.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

public class LeaveApprovalTest extends LeaveTestBase
{
    private static float number(LeaveApproval la, int intView)
    {
        // Parses the field's text as a float, so a non-numeric field throws NumberFormatException.
        return Float.parseFloat(text(la, intView));
    }

    private static int rows(LeaveApproval la)
    {
        // Child count of the grid minus one, leaving out the first child, which the tests treat as
        // the heading.
        return ((android.widget.TableLayout) la.findViewById(R.id.tlTableLayout1)).getChildCount() - 1;
    }

    @Test
    public void annApprovesBensLeaveFromHerInbox()
    {
        int intTaskid = applyForAnnualLeave(monday(2), monday(2));
        logInAnn();
        LeaveApproval la = open(Inbox.class, intTaskid);
        assertEquals("Ben Tan", text(la, R.id.txtName));
        assertEquals("Annual Leave", text(la, R.id.txtLeavedscp));
        assertEquals("1.00", text(la, R.id.txtLeavedays));
        assertEquals("Submitted", ((Spinner) la.findViewById(R.id.ddlTaskstage)).getSelectedItem());
        assertEquals("14.00", text(la, R.id.txtPeriodProrata));
        // The available balance is checked as 18 minus whatever is shown as utilized, with a 0.001
        // tolerance for float rounding.
        assertEquals(18 - number(la, R.id.txtLeaveUtilized), number(la, R.id.txtAvailableBalance), 0.001);
        assertEquals("AL#FF5111", cell(la, gridRow(la, "Ben Tan"), 2));
        assertTrue(text(la, R.id.txtActionZone).contains("Submit"));
        assertEquals(View.VISIBLE, la.findViewById(R.id.btnApprove).getVisibility());

        ((EditText) la.findViewById(R.id.txtMessage)).setText("Enjoy your break");
        click(la, R.id.btnApprove);
        assertEquals("Approved", ((Spinner) la.findViewById(R.id.ddlTaskstage)).getSelectedItem());
        // After approval the tests expect status 2 on the transaction for approver ANN, a
        // target-dated task assigned back to BEN, the message logged under Approved, and ANN's own
        // task closed.
        assertEquals("2", value("SELECT status FROM hrlmleavetrnx WHERE oicapprove='ANN' AND taskid=" + intTaskid));
        assertEquals("BEN", value("SELECT assignuser FROM potasks WHERE datetarget IS NOT NULL AND taskid=" + intTaskid));
        assertEquals("Enjoy your break", value("SELECT message FROM messagelog WHERE action='Approved' AND taskid=" + intTaskid));
        assertTrue(((CheckBox) la.findViewById(R.id.cbxTaskclose)).isChecked());
        assertEquals("true", value("SELECT taskclose FROM potasks WHERE assignuser='ANN' AND taskid=" + intTaskid));
    }

    @Test
    public void annRejectsWithAMessageAfterPostingOneAndReopensHerTask()
    {
        int intTaskid = applyForAnnualLeave(monday(3), monday(3).plusDays(1));
        logInAnn();
        LeaveApproval la = open(Inbox.class, intTaskid);
        // Rejecting with an empty message is refused with a toast naming the Message field.
        click(la, R.id.btnReject);
        assertEquals("Entry not valid :Message", lastToast());
        ((EditText) la.findViewById(R.id.txtMessage)).setText("Who covers the month-end?");
        click(la, R.id.btnSubmitMessage);
        assertTrue(text(la, R.id.txtActionZone).contains("Who covers the month-end?"));
        ((EditText) la.findViewById(R.id.txtMessage)).setText("Please take other dates");
        click(la, R.id.btnReject);
        assertEquals("Rejected", ((Spinner) la.findViewById(R.id.ddlTaskstage)).getSelectedItem());
        assertEquals("5", value("SELECT taskstage FROM hrlmleavetrnx WHERE taskid=" + intTaskid));
        assertEquals("Please take other dates", value("SELECT message FROM messagelog WHERE action='Rejected' AND taskid=" + intTaskid));
        // Clicking the close checkbox after rejecting leaves ANN's task with taskclose false.
        click(la, R.id.cbxTaskclose);
        assertEquals("false", value("SELECT taskclose FROM potasks WHERE assignuser='ANN' AND taskid=" + intTaskid));
    }

    @Test
    public void annFiltersTheTeamGridByCompanyDepartmentOrAllHers()
    {
        logInAnn();
        LeaveApproval la = open(Inbox.class, 8011);
        assertEquals(2, rows(la));
        assertEquals("AL#FF5111", cell(la, gridRow(la, "Fay Lim"), 2));
        // Department position 0 checks All employees and widens the grid from 2 to 3 rows; company
        // position 2 unchecks it and leaves only Ann Lee.
        select(la, R.id.ddlDeptcode, 0);
        assertTrue(((CheckBox) la.findViewById(R.id.cbxAllEmployees)).isChecked());
        assertEquals(3, rows(la));
        select(la, R.id.ddlCompcode, 2);
        assertFalse(((CheckBox) la.findViewById(R.id.cbxAllEmployees)).isChecked());
        assertEquals(1, rows(la));
        assertEquals(1, gridRow(la, "Ann Lee"));
        // Clicking All employees blanks the company and shows 4 rows, still without Eve Ong.
        click(la, R.id.cbxAllEmployees);
        assertEquals("", ((Spinner) la.findViewById(R.id.ddlCompcode)).getSelectedItem());
        assertEquals(4, rows(la));
        assertEquals(-1, gridRow(la, "Eve Ong"));
    }

    @Test
    public void anUnconfirmedEmployeesAnnualLeaveOpensWithoutProrata()
    {
        logInBen();
        LeaveApproval la = open(Inbox.class, 8012);
        assertEquals("0.00", text(la, R.id.txtPeriodProrata));
        assertEquals("Expired", text(la, R.id.txtLeaveCarryForward));
    }

    @Test
    public void aColleagueWithoutCalendarShowsBlackBesideTheLeave()
    {
        logInAnn();
        LeaveApproval la = open(Inbox.class, 8013);
        select(la, R.id.ddlDeptcode, 2);
        assertEquals("IT", ((Spinner) la.findViewById(R.id.ddlDeptcode)).getSelectedItem());
        assertEquals("#000000", cell(la, gridRow(la, "Gus Tan"), 3));
    }

    @Test
    public void withoutAnAnswerFromTheServiceItGoesToReconnectWhichReopensIt()
    {
        logInAnn();
        // The real service address is saved before being replaced by an unreachable one, and it is
        // put back before the restart.
        String strWebservice = prefs.getString("strWebservice", "");
        prefs.edit().putInt("intTaskid", 8011).putInt("intItemid", Integer.parseInt(value("SELECT itemid FROM potasks WHERE taskid=8011")))
                .putString("strWebservice", "http://127.0.0.1:1/csswebservice1").commit();
        start(LeaveApproval.class, new Intent(context, LeaveApproval.class).putExtra("activity", "Inbox"));
        Intent reconnect = nextStarted();
        assertEquals(ReconnectActivity.class.getName(), reconnect.getComponent().getClassName());
        assertEquals("LeaveApproval", reconnect.getStringExtra("activity"));
        prefs.edit().putString("strWebservice", strWebservice).commit();
        // Reconnect starts the screen again by its name, without extras
        LeaveApproval la = start(LeaveApproval.class, new Intent().setClassName(context, LeaveApproval.class.getName()));
        assertEquals("10000011", text(la, R.id.txtDocno));
    }

    @Test
    public void onlyTheTaskOwnerOrAssigneeMayCloseTheTask()
    {
        logIn("DAN", "Dan Ong", "HR", 2);
        // DAN opens task 8002 through the Message route, and the close checkbox is expected to be
        // GONE for him.
        prefs.edit().putInt("intTaskid", 8002).putInt("intItemid", Integer.parseInt(value("SELECT itemid FROM potasks WHERE taskid=8002 AND assignuser='ANN'"))).commit();
        LeaveApproval la = start(LeaveApproval.class, new Intent(context, LeaveApproval.class).putExtra("activity", "Message"));
        idle();
        assertEquals("Rejected", ((Spinner) la.findViewById(R.id.ddlTaskstage)).getSelectedItem());
        assertEquals(View.GONE, la.findViewById(R.id.cbxTaskclose).getVisibility());
    }

    @Test
    public void anAdjustmentOfTheYearCountsInTheLeaveUtilized()
    {
        logInBen();
        // Adds a 2-day row of inputtype 4 for staff 1 in the current year. The expected utilized
        // figure is that year's annual-leave sum minus those 2 days, and finally deletes every
        // inputtype 4 row.
        query("INSERT INTO hrlmannualleave (staffid, dateentry, inputtype, leavedays) VALUES (1, '" + YEAR + "-01-01', 4, 2)");
        try {
            LeaveApproval la = open(Outbox.class, 8002);
            float decUsed = Float.parseFloat(value("SELECT SUM(leavedays) FROM hrlmleavetrnx WHERE staffid=1 AND leavetype=1 AND datevoid IS NULL"
                    + " AND datebegin>='" + YEAR + "-01-01' AND dateend<'" + (YEAR + 1) + "-01-01'"));
            assertEquals(decUsed - 2, number(la, R.id.txtLeaveUtilized), 0.001);
        } finally {
            query("DELETE FROM hrlmannualleave WHERE inputtype=4");
        }
    }
}
