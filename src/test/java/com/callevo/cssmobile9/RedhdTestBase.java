package com.callevo.cssmobile9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.ksoap2.serialization.SoapObject;

/**
 * The work order and customer service screens as the app reaches them: main menu row, list screen, tapped row.
 */
public abstract class RedhdTestBase extends AppTestBase
{
    /** The preferences LoginActivity writes when ANN logs in. */
    protected void logIn()
    {
        configure();
        prefs.edit().putString("LoginUserCode", "ANN").putString("LoginUserName", "Ann Lee").putString("LoginUserDept", "IT")
                .putInt("LoginUserLevel", 2).putString("LoginUserEmail", "ann@example.com").commit();
    }

    /** Clicks the main menu row of the activity and task type in a holder; the intent SystemManager starts. */
    protected Intent menu(int intHolder, String strActivity, String strTaskdoc)
    {
        activityRow(start(SystemManager.class), strActivity, strTaskdoc, intHolder).performClick();
        return nextStarted();
    }

    /** Taps the rows of a list screen until the tapped row opens the task; the intent it starts. */
    protected Intent tap(Activity list, int intTaskid)
    {
        ListView lv = list.findViewById(R.id.lvListView1);
        for (int i = 0; i < lv.getCount(); i++)
        {
            prefs.edit().putInt("intTaskid", 0).commit();
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            Intent intent = nextStarted();
            if (intent != null && prefs.getInt("intTaskid", 0) == intTaskid) return intent;
        }
        throw new AssertionError("task " + intTaskid + " not listed");
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent)
    {
        T activity = start(cls, intent);
        idle();
        return activity;
    }

    protected void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(Activity a, int intId)
    {
        a.findViewById(intId).performClick();
        idle();
    }

    protected void pick(Activity a, int intId, String strValue)
    {
        Spinner s = a.findViewById(intId);
        s.setSelection(((ArrayAdapter) s.getAdapter()).getPosition(strValue));
        idle();
    }

    protected void type(Activity a, int intId, String strText)
    {
        ((TextView) a.findViewById(intId)).setText(strText);
    }

    /** The text of a field, or the selected item of a spinner. */
    protected String text(Activity a, int intId)
    {
        View v = a.findViewById(intId);
        return v instanceof Spinner ? String.valueOf(((Spinner) v).getSelectedItem()) : ((TextView) v).getText().toString();
    }

    /** The first column of the first row the stand-in gives for the SQL, or null without rows. */
    protected String db(String strSql)
    {
        SoapObject so = new SystemProcedure().subWSSqlDataAdapter(context, strSql);
        return so.getPropertyCount() == 0 ? null : ((SoapObject) so.getProperty(0)).getProperty(0).toString().trim();
    }

    /** Submits a message alone from the form and gives the action that the thread logged for it; the entry is removed after. */
    protected String messageAloneAction(Activity form, int intTaskid)
    {
        try
        {
            type(form, R.id.txtMessage, "Any news?");
            click(form, R.id.btnSubmit);
            return db("SELECT action FROM messagelog WHERE taskid=" + intTaskid + " AND message=N'Any news?'");
        }
        finally
        {
            db("DELETE FROM messagelog WHERE message=N'Any news?'");
        }
    }
}
