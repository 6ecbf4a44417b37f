package com.callevo.cssmobile9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.ksoap2.serialization.SoapObject;

/**
 * The task screens as the app reaches them: main menu row (series SO, where the task entry rows are), list screen,
 * tapped row.
 */
public abstract class TaskTestBase extends AppTestBase
{
    @Before
    public void settings()
    {
        configure();
    }

    /** The preferences LoginActivity writes for the user. */
    protected void logIn(String strUser, String strDept, int intLevel)
    {
        prefs.edit().putString("strProductSeries", "SO").putString("LoginUserCode", strUser).putString("LoginUserName", strUser)
                .putString("LoginUserDept", strDept).putInt("LoginUserLevel", intLevel).commit();
    }

    /** Clicks the main menu row of the activity and task type; the intent SystemManager starts. */
    protected Intent menu(String strActivity, String strTaskdoc)
    {
        activityRow(start(SystemManager.class), strActivity, strTaskdoc,
                R.id.tlInboxHolder, R.id.tlOutboxHolder, R.id.tlMessageHolder).performClick();
        return nextStarted();
    }

    /** The texts of a list row as shown, joined by "|". */
    protected static String row(ListView lv, int intRow)
    {
        StringBuilder sb = new StringBuilder();
        ViewGroup vg = (ViewGroup) lv.getAdapter().getView(intRow, null, lv);
        for (int i = 0; i < vg.getChildCount(); i++)
            if (vg.getChildAt(i) instanceof TextView && vg.getChildAt(i).getVisibility() == View.VISIBLE)
                sb.append(((TextView) vg.getChildAt(i)).getText()).append("|");
        return sb.toString();
    }

    /** Taps a list row; the intent the tap starts. */
    protected Intent tap(ListView lv, int intRow)
    {
        lv.performItemClick(lv.getAdapter().getView(intRow, null, lv), intRow, intRow);
        return nextStarted();
    }

    protected void select(Activity activity, int intSpinner, String strItem)
    {
        Spinner sp = activity.findViewById(intSpinner);
        for (int i = 0; i < sp.getCount(); i++)
            if (sp.getItemAtPosition(i).toString().equals(strItem))
                sp.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void select(Activity activity, int intSpinner, int intPosition)
    {
        ((Spinner) activity.findViewById(intSpinner)).setSelection(intPosition);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int intView)
    {
        return ((TextView) activity.findViewById(intView)).getText().toString();
    }

    /** The first column of each row the stand-in returns for the SQL (NULL leaves it out), joined by ",". */
    protected String sql(String strSql)
    {
        SoapObject so = new SystemProcedure().subWSSqlDataAdapter(context, strSql);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < so.getPropertyCount(); i++)
            sb.append(i > 0 ? "," : "").append(((SoapObject) so.getProperty(i)).getProperty(0).toString().replace("anyType{}", "").trim());
        return sb.toString();
    }
}
