/*
 * Drives the leave application screen under Robolectric as user BEN or ANN would, then checks both
 * the widgets and the rows the app writes, read back through value(). New applications start from
 * the Outbox Add button via add(). Existing ones come through view(), which taps the task's Outbox
 * row into LeaveApproval and presses Edit there. Dates come from far() and monday(k), so picked
 * dates fall in months after this year's sample leave. Every action goes through a helper that
 * calls idle(), so queued main-looper work has run before an assertion reads the screen.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.joda.time.LocalDate;
import org.junit.Test;

public class LeaveSubmissionTest extends LeaveTestBase
{
    /**
     * Returns the spinner's current item as an Object; assertEquals against a String passes only
     * when the adapter's items are Strings.
     */
    private static Object selected(LeaveSubmission ls, int intSpinner)
    {
        return ((Spinner) ls.findViewById(intSpinner)).getSelectedItem();
    }

    private static float number(LeaveSubmission ls, int intView)
    {
        // Throws NumberFormatException on text such as "Expired" or an empty field, so use it only
        // on fields that hold a number.
        return Float.parseFloat(text(ls, intView));
    }

    /** BEN's own application as he opens it: Outbox row, then Edit on LeaveApproval. */
    private LeaveSubmission view(int intTaskid)
    {
        // BEN's prefs must be stored before the Outbox is started and listed.
        logInBen();
        LeaveApproval la = open(Outbox.class, intTaskid);
        click(la, R.id.btnEdit);
        // nextStarted() is the intent that Edit on LeaveApproval started; starting LeaveSubmission
        // with it carries that intent's extras into the screen.
        LeaveSubmission ls = start(LeaveSubmission.class, nextStarted());
        idle();
        return ls;
    }

    @Test
    public void benAppliesForAnnualLeaveAndItGoesToAnn()
    {
        logInBen();
        LeaveSubmission ls = add();
        // Position 1 is the annual leave type, as applyForAnnualLeave also uses it.
        select(ls, R.id.ddlLeavetype, 1);
        assertEquals("14.00", text(ls, R.id.txtYearlyEntitlement));
        assertEquals("3.00", text(ls, R.id.txtLeaveCarryForward));
        assertEquals("1.00", text(ls, R.id.txtLeaveAddition));
        assertEquals("14.00", text(ls, R.id.txtPeriodProrata));
        assertTrue(number(ls, R.id.txtLeaveUtilized) >= 2);
        // The pool is entitlement 14 + carry forward 3 + addition 1 = 18, so with, say, 2.00
        // utilized the balance must read 16.
        assertEquals(18 - number(ls, R.id.txtLeaveUtilized), number(ls, R.id.txtAvailableBalance), 0.001);

        // A date in the next year is refused with a toast, and the begin field is left blank.
        pick(ls, R.id.btnDatebegin, new LocalDate(YEAR + 1, 4, 6));
        assertEquals("The date is not within the selected year.", lastToast());
        assertEquals("", text(ls, R.id.txtDatebegin));
        LocalDate begin = monday(1);
        pick(ls, R.id.btnDatebegin, begin);
        // Monday to the following Sunday counts 5 leave days, so the weekend is not counted.
        pick(ls, R.id.btnDateend, begin.plusDays(6));
        assertEquals("5", text(ls, R.id.txtLeavedays));
        // Ticking half day pulls the end date back to the begin date and counts 0.50.
        click(ls, R.id.cbxHalfday);
        assertEquals(text(ls, R.id.txtDatebegin), text(ls, R.id.txtDateend));
        assertEquals("0.50", text(ls, R.id.txtLeavedays));
        // Re-picking the end as Wednesday counts Monday to Wednesday again, so the half day no
        // longer applies.
        pick(ls, R.id.btnDateend, begin.plusDays(2));
        assertEquals("3", text(ls, R.id.txtLeavedays));

        click(ls, R.id.btnSubmit);
        String strDocno = text(ls, R.id.txtDocno);
        // Document numbers have eight characters, like 10000002 in the sample data.
        assertEquals(8, strDocno.length());
        assertEquals("Submitted", selected(ls, R.id.ddlTaskstage));
        assertFalse(ls.findViewById(R.id.btnSubmit).isEnabled());
        // docno is numeric, so it goes into the SQL unquoted; leavedays=3 and status=1 pin down
        // the row just saved.
        String strTaskid = value("SELECT taskid FROM hrlmleavetrnx WHERE docno=" + strDocno + " AND leavedays=3 AND status=1");
        // The LS task whose jobdocument ends in the doc number must be assigned to ANN.
        assertEquals("ANN", value("SELECT assignuser FROM potasks WHERE taskdoc='LS' AND jobdocument='CSS01 LEAVE-SUB "
                + strDocno + "' AND taskid=" + strTaskid));
        // The Submit log entry names its sender as department code, then user code.
        assertEquals("ACC BEN", value("SELECT sender FROM messagelog WHERE action='Submit' AND taskid=" + strTaskid));
    }

    @Test
    public void theFormRefusesWhatItChecks()
    {
        logInBen();
        LeaveSubmission ls = add();
        select(ls, R.id.ddlLeavetype, 1);
        // Four weeks of weekdays from Monday to Monday is more than the balance, which is at most
        // 18.
        pick(ls, R.id.btnDatebegin, monday(2).plusWeeks(2));
        pick(ls, R.id.btnDateend, monday(2).plusWeeks(6));
        click(ls, R.id.btnSubmit);
        assertEquals("Available leave is insufficient.", lastToast());
        // The new begin date lies in the far() month that holds this year's sample leave, so the
        // range now overlaps an existing leave.
        pick(ls, R.id.btnDatebegin, far().plusDays(10));
        click(ls, R.id.btnSubmit);
        assertEquals("The dates conflict with another leave.", lastToast());

        ls = add();
        // With only a begin date picked, this type already counts 3 days; submitting without
        // remarks names the Remarks field and issues no doc number.
        select(ls, R.id.ddlLeavetype, 7);
        pick(ls, R.id.btnDatebegin, monday(3).plusDays(2));
        assertEquals("3", text(ls, R.id.txtLeavedays));
        click(ls, R.id.btnSubmit);
        assertEquals("Entry not valid : Remarks", lastToast());
        assertEquals("", text(ls, R.id.txtDocno));

        // ANN's applications stop at the missing reporting officer: the stage stays New and no
        // task row is written.
        logInAnn();
        ls = add();
        select(ls, R.id.ddlLeavetype, 3);
        pick(ls, R.id.btnDatebegin, monday(1));
        click(ls, R.id.btnSubmit);
        assertEquals("The reporting officer has not been set.", lastToast());
        assertEquals("New", selected(ls, R.id.ddlTaskstage));
        assertEquals(null, value("SELECT itemid FROM potasks WHERE jobdocument LIKE '%" + text(ls, R.id.txtDocno) + "'"));
    }

    @Test
    public void benSeesEditsAndResubmitsHisRejectedLeave()
    {
        // Task 8002 is rejected, so its fields stay locked until Edit is pressed.
        LeaveSubmission ls = view(8002);
        assertEquals("10000002", text(ls, R.id.txtDocno));
        assertEquals("Rejected", selected(ls, R.id.ddlTaskstage));
        assertEquals("Moving house", text(ls, R.id.txtRemarks));
        assertFalse(ls.findViewById(R.id.txtRemarks).isEnabled());
        click(ls, R.id.btnEdit);
        ((EditText) ls.findViewById(R.id.txtRemarks)).setText("Moving house, new dates agreed");
        click(ls, R.id.btnSubmit);
        assertEquals("Submitted", selected(ls, R.id.ddlTaskstage));
        assertEquals("Moving house, new dates agreed", value("SELECT remarks FROM hrlmleavetrnx WHERE taskid=8002"));
        // The resubmission opens a task for ANN on the same taskid, besides BEN's own row.
        assertEquals("ANN", value("SELECT assignuser FROM potasks WHERE taskid=8002 AND taskclose=0 AND assignuser<>'BEN'"));
    }

    @Test
    public void benCancelsAnEditThenVoidsTheLeave()
    {
        LeaveSubmission ls = view(8005);
        // Cancel must drop the unsaved remark, restore the stored "Wedding" and lock the field
        // again.
        click(ls, R.id.btnEdit);
        ((EditText) ls.findViewById(R.id.txtRemarks)).setText("changed");
        click(ls, R.id.btnCancel);
        assertEquals("Wedding", text(ls, R.id.txtRemarks));
        assertFalse(ls.findViewById(R.id.txtRemarks).isEnabled());
        // Void shows the Void stage, disables Void itself and stores status 3 with a void date.
        click(ls, R.id.btnVoid);
        assertEquals("Void", selected(ls, R.id.ddlTaskstage));
        assertFalse(ls.findViewById(R.id.btnVoid).isEnabled());
        assertEquals("3", value("SELECT status FROM hrlmleavetrnx WHERE taskid=8005 AND datevoid IS NOT NULL"));
    }

    @Test
    public void benAddsTheClinicToHisSubmittedMedicalLeave()
    {
        LeaveSubmission ls = view(8004);
        // On a submitted medical leave only the clinic button is usable: the first click unlocks
        // the clinic fields, and the second saves them and locks them again.
        assertTrue(ls.findViewById(R.id.btnClinicalInfoEdit).isEnabled());
        click(ls, R.id.btnClinicalInfoEdit);
        ((EditText) ls.findViewById(R.id.txtClinicname)).setText("Klinik Sentosa");
        ((EditText) ls.findViewById(R.id.txtMedicalcertno)).setText("MC-7781");
        click(ls, R.id.btnClinicalInfoEdit);
        assertFalse(ls.findViewById(R.id.txtClinicname).isEnabled());
        assertEquals("Klinik Sentosa", value("SELECT clinicname FROM hrlmleavetrnx WHERE taskid=8004"));
        // Saving the clinic details logs a message to ANN.
        assertEquals("ANN", value("SELECT receiver FROM messagelog WHERE action='Update Clinic Information' AND taskid=8004"));
    }

    @Test
    public void cancelOfANewApplicationOnlyGoesBackToTheOutbox()
    {
        logInBen();
        LeaveSubmission ls = add();
        // Cancel on a new form only starts the Outbox; no doc number is issued.
        click(ls, R.id.btnCancel);
        assertEquals(Outbox.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", text(ls, R.id.txtDocno));
    }

    @Test
    public void submitOnARejectedLeaveInViewResubmitsIt()
    {
        LeaveSubmission ls = view(8006);
        // Submit is enabled without pressing Edit, and resubmitting keeps the same doc number and
        // row: COUNT stays 1.
        assertTrue(ls.findViewById(R.id.btnSubmit).isEnabled());
        click(ls, R.id.btnSubmit);
        assertEquals("Submitted", selected(ls, R.id.ddlTaskstage));
        assertEquals("10000006", text(ls, R.id.txtDocno));
        assertEquals("1", value("SELECT COUNT(*) FROM hrlmleavetrnx WHERE taskid=8006"));
    }

    @Test
    public void lastYearsRejectedLeaveIsEditedInItsYearAndKeepsItsHalfDay()
    {
        LeaveSubmission ls = view(8003);
        // A leave from last year opens with the year spinner on YEAR - 1.
        assertEquals(Integer.toString(YEAR - 1), selected(ls, R.id.ddlYear));
        click(ls, R.id.btnEdit);
        // Utilized reads 0.00 after Edit on last year's leave.
        assertEquals("0.00", text(ls, R.id.txtLeaveUtilized));
        pick(ls, R.id.btnDatebegin, new LocalDate(YEAR - 1, 3, 12));
        // The picked date is shown as dd/MM/yyyy.
        assertEquals("12/03/" + (YEAR - 1), text(ls, R.id.txtDatebegin));
        click(ls, R.id.cbxHalfday);
        click(ls, R.id.btnSubmit);
        assertEquals("Submitted", selected(ls, R.id.ddlTaskstage));
        // After submit the half day is kept: 0.50 days and the box still ticked.
        assertEquals("0.50", text(ls, R.id.txtLeavedays));
        assertTrue(((CheckBox) ls.findViewById(R.id.cbxHalfday)).isChecked());
    }

    @Test
    public void annsCarryForwardExpiresAndSheCanStillPickDates()
    {
        logInAnn();
        LeaveSubmission ls = add();
        select(ls, R.id.ddlLeavetype, 1);
        pick(ls, R.id.btnDatebegin, monday(1));
        // For ANN the carry forward shows the word "Expired" and prorata 0.00, so number() cannot
        // be used on these fields.
        assertEquals("0.00", text(ls, R.id.txtPeriodProrata));
        assertEquals("Expired", text(ls, R.id.txtLeaveCarryForward));
        // A second pick still works after the expiry is shown, leaving a balance of 1.00 for a
        // single day.
        pick(ls, R.id.btnDatebegin, monday(1).plusDays(1));
        assertEquals("Expired", text(ls, R.id.txtLeaveCarryForward));
        assertEquals("1.00", text(ls, R.id.txtAvailableBalance));
        assertEquals("1", text(ls, R.id.txtLeavedays));
    }

    @Test
    public void offlineItGoesToReconnectAndBackLeavesIt()
    {
        logInBen();
        // Edit mode 1 plus a web service on local port 1 and the network switched off make the
        // screen unable to load.
        prefs.edit().putInt("intFormEditMode", 1).putString("strWebservice", "http://127.0.0.1:1/csswebservice1").commit();
        setNetwork(false);
        // as Reconnect starts the screen again: by its name, without extras
        LeaveSubmission ls = start(LeaveSubmission.class, new Intent().setClassName(context, LeaveSubmission.class.getName()));
        // With no network the screen starts ReconnectActivity, and Back then finishes it.
        assertEquals(ReconnectActivity.class.getName(), nextStarted().getComponent().getClassName());
        ls.onBackPressed();
        assertTrue(ls.isFinishing());
    }

    @Test
    public void anAdjustmentOfTheYearCountsInTheLeaveUtilized()
    {
        logInBen();
        // Adds an adjustment row of 2 days (inputtype 4) for staffid 1, the staff the query at 226
        // also sums.
        query("INSERT INTO hrlmannualleave (staffid, dateentry, inputtype, leavedays) VALUES (1, '" + YEAR + "-01-01', 4, 2)");
        try {
            LeaveSubmission ls = add();
            select(ls, R.id.ddlLeavetype, 1);
            float decUsed = Float.parseFloat(value("SELECT SUM(leavedays) FROM hrlmleavetrnx WHERE staffid=1 AND leavetype=1 AND datevoid IS NULL"
                    + " AND datebegin>='" + YEAR + "-01-01' AND dateend<'" + (YEAR + 1) + "-01-01'"));
            // The adjustment is subtracted from what was taken: if this year's leave rows sum to
            // 5, utilized reads 3 and the balance 15.
            assertEquals(decUsed - 2, number(ls, R.id.txtLeaveUtilized), 0.001);
            assertEquals(18 - number(ls, R.id.txtLeaveUtilized), number(ls, R.id.txtAvailableBalance), 0.001);
        } finally {
            // Removes every inputtype 4 row, even if an assertion failed, so later tests see the
            // sample data unchanged.
            query("DELETE FROM hrlmannualleave WHERE inputtype=4");
        }
    }
}
