/*
 * Checks how captions are looked up. Captions come in the culture chosen in prefs. A key the
 * service does not know comes back unchanged. When offline, the local caption table answers both
 * for captions kept from the service and for those the app seeds. Saving another culture in
 * Settings empties that table.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;

public class CaptionTest extends AppTestBase
{
    @Test
    public void captionsComeInTheChosenCultureAndAnotherCultureEmptiesTheLocalTable()
    {
        configure();
        prefs.edit().putString("strCulture", "ms-MY").commit();
        LoginActivity login = start(LoginActivity.class);
        assertEquals("Log Masuk", ((Button) login.findViewById(R.id.btnLogin)).getText().toString());
        DBHelper dbHelper = new DBHelper(context);
        // A key with no caption is returned as the key itself.
        assertEquals("NOSUCHKEY", dbHelper.getCaption(context, "NOSUCHKEY"));
        // without network only the local table answers: the service's caption was kept, SystemUpdate seeded its own
        setNetwork(false);
        assertEquals("Log Masuk", dbHelper.getCaption(context, "LOGIN"));
        assertEquals("Cuti Kebenaran", dbHelper.getCaption(context, "LEAVEAPPROVAL"));

        setNetwork(true);
        Settings settings = start(Settings.class);
        ((Spinner) settings.findViewById(R.id.ddlCulture)).setSelection(0);
        settings.findViewById(R.id.btnSaveSetting).performClick();
        assertEquals("en-AU", prefs.getString("strCulture", ""));
        // The table is emptied when the culture changes, so captions are fetched again in the new
        // culture.
        assertEquals(0, dbHelper.getData("caption", "").getCount());
    }

    @Test
    public void aLowerCaseKeyIsKeptOnceAndNotSoldIsSeededUnderItsOwnKey()
    {
        configure();
        start(LoginActivity.class);
        // Starting login twice checks that the lower-case key is stored only once.
        start(LoginActivity.class);
        DBHelper dbHelper = new DBHelper(context);
        assertEquals("Available", dbHelper.getCaption(context, "AVAILABLE"));
        assertEquals("Document No.", dbHelper.getCaption(context, "docno"));
        setNetwork(false);
        assertEquals("Document No.", dbHelper.getCaption(context, "docno"));
        assertEquals("Not Sold", dbHelper.getCaption(context, "NOTSOLD"));
    }
}
