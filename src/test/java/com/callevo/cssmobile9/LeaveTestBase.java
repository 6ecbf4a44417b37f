package com.callevo.cssmobile9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * The leave screens' sample data (stubs/webservice/sql/08-leave-data.sql) is dated from the day the stand-in
 * starts; this year's sample leave lies in the month far() of it and tests pick their own dates in the months after.
 */
public abstract class LeaveTestBase extends AppTestBase
{
    protected static final int YEAR = LocalDate.now().getYear();

    /** As LoginActivity stores a user that logged in. */
    protected void logIn(String strUser, String strName, String strDept, int intLevel)
    {
        configure();
        prefs.edit().putString("LoginUserCode", strUser).putString("LoginUserName", strName)
                .putString("LoginUserDept", strDept).putInt("LoginUserLevel", intLevel)
                .putString("LoginUserEmail", strUser.toLowerCase() + "@example.com").commit();
    }

    protected void logInBen()
    {
        logIn("BEN", "Ben Tan", "ACC", 1);
    }

    protected void logInAnn()
    {
        logIn("ANN", "Ann Lee", "IT", 2);
    }

    /** The first day of the month (this year) that holds this year's sample leave: September, or March after June. */
    protected static LocalDate far()
    {
        return new LocalDate(YEAR, LocalDate.now().getMonthOfYear() <= 6 ? 9 : 3, 1);
    }

    /** A Monday in the k-th month after far() (k = 1 to 3), in its second week. */
    protected static LocalDate monday(int k)
    {
        return far().plusMonths(k).plusWeeks(1).withDayOfWeek(DateTimeConstants.MONDAY);
    }

    protected static String dmy(LocalDate date)
    {
        return date.toString("dd/MM/yyyy");
    }

    /** Picks a date in the date dialog that the button opens. */
    protected void pick(Activity activity, int intButton, LocalDate date)
    {
        activity.findViewById(intButton).performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected void select(Activity activity, int intSpinner, int intPosition)
    {
        ((Spinner) activity.findViewById(intSpinner)).setSelection(intPosition);
        idle();
    }

    protected void click(Activity activity, int intView)
    {
        activity.findViewById(intView).performClick();
        idle();
    }

    protected static String text(Activity activity, int intView)
    {
        return ((TextView) activity.findViewById(intView)).getText().toString();
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows of a query against the stand-in, as the app reads them. */
    protected SoapObject query(String strSql)
    {
        return new SystemProcedure().subWSSqlDataAdapter(context, strSql);
    }

    protected String value(String strSql)
    {
        SoapObject soRows = query(strSql);
        return soRows.getPropertyCount() == 0 ? null : ((SoapObject) soRows.getProperty(0)).getProperty(0).toString().trim();
    }

    /** The intent the main menu starts for the row titled strTitle. */
    protected Intent menuRow(int intHolder, String strTitle)
    {
        TableRow trRow = MainMenuTest.row(start(SystemManager.class), intHolder, strTitle);
        if (trRow == null) throw new AssertionError("no menu row " + strTitle);
        trRow.performClick();
        return nextStarted();
    }

    /** The screen that the Inbox or Outbox row of the leave task opens, as the main menu's LS row opens the list. */
    protected Intent tap(Class<? extends Activity> clsList, int intTaskid)
    {
        prefs.edit().putString("strTaskdoc", "LS").commit();
        ListView lv = start(clsList).findViewById(R.id.lvListView1);
        for (int i = 1; i < lv.getCount(); i++) {
            prefs.edit().putInt("intTaskid", 0).commit();
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            Intent intent = nextStarted();
            if (intent != null && prefs.getInt("intTaskid", 0) == intTaskid) {
                return intent;
            }
        }
        throw new AssertionError("task " + intTaskid + " not listed");
    }

    /** Outbox Add for task type LS, as the main menu's Leave Submission row opens the Outbox. */
    protected LeaveSubmission add()
    {
        Outbox outbox = start(Outbox.class, menuRow(R.id.tlOutboxHolder, "Leave Submission"));
        click(outbox, R.id.btnAdd);
        return start(LeaveSubmission.class, nextStarted());
    }

    /** BEN applies for annual leave of this year from begin to end; the task id. */
    protected int applyForAnnualLeave(LocalDate begin, LocalDate end)
    {
        logInBen();
        LeaveSubmission ls = add();
        select(ls, R.id.ddlLeavetype, 1);
        pick(ls, R.id.btnDatebegin, begin);
        pick(ls, R.id.btnDateend, end);
        click(ls, R.id.btnSubmit);
        return Integer.parseInt(value("SELECT taskid FROM hrlmleavetrnx WHERE docno=" + text(ls, R.id.txtDocno)));
    }

    /** LeaveApproval as the Inbox or Outbox row of the task opens it. */
    protected LeaveApproval open(Class<? extends Activity> clsList, int intTaskid)
    {
        LeaveApproval la = start(LeaveApproval.class, tap(clsList, intTaskid));
        idle();
        return la;
    }

    /** A grid cell (row 0 = dates, column 0 = names) as "text#colour". */
    protected static String cell(Activity activity, int intRow, int intColumn)
    {
        TableLayout tl = (TableLayout) activity.findViewById(R.id.tlTableLayout1);
        TextView tv = (TextView) ((ViewGroup) tl.getChildAt(intRow)).getChildAt(intColumn);
        return tv.getText() + String.format("#%06X", ((ColorDrawable) tv.getBackground()).getColor() & 0xFFFFFF);
    }

    /** The grid's row of the named employee, or -1. */
    protected static int gridRow(Activity activity, String strName)
    {
        TableLayout tl = (TableLayout) activity.findViewById(R.id.tlTableLayout1);
        for (int i = 1; i < tl.getChildCount(); i++) {
            if (((TextView) ((ViewGroup) tl.getChildAt(i)).getChildAt(0)).getText().toString().equals(strName)) {
                return i;
            }
        }
        return -1;
    }
}
