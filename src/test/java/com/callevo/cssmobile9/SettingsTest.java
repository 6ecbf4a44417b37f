/*
 * Exercises the Settings screen against the test web server: checking a domain fills the database
 * list from the service and locks the domain, saving writes the connection and app preferences and
 * starts login, and saved settings reopen locked until the database is removed.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

public class SettingsTest extends AppTestBase
{
    /**
     * Shared by checkUrl and the tests so they read the screen it last started.
     */
    private Settings settings;

    private void checkUrl(String strDomain)
    {
        // Each call starts a fresh Settings screen, so a second check does not reuse the first
        // screen's state.
        settings = start(Settings.class);
        ((EditText) settings.findViewById(R.id.txtDomainName)).setText(strDomain);
        ((EditText) settings.findViewById(R.id.txtCssFolder)).setText("CSS");
        settings.findViewById(R.id.btnCheckUrl).performClick();
    }

    @Test
    public void firstUseFillsTheDatabasesFromTheServiceAndSavesTheSettings()
    {
        checkUrl("127.0.0.1:" + server.getPort());
        Spinner ddlDatabase = settings.findViewById(R.id.ddlDatabase);
        // The service returned two databases, the first being the one later saved.
        assertEquals(2, ddlDatabase.getCount());
        assertEquals("CSSDB", ddlDatabase.getItemAtPosition(0).toString());
        assertFalse(settings.findViewById(R.id.txtDomainName).isEnabled());

        ((Spinner) settings.findViewById(R.id.ddlCulture)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.ddlProductSeries)).setSelection(2);
        ((EditText) settings.findViewById(R.id.txtQueryResultLimit)).setText(" 500 ");
        settings.findViewById(R.id.btnSaveSetting).performClick();

        // The service URL is built from the domain and the folder, "CSS" giving "/csswebservice1".
        assertEquals("http://127.0.0.1:" + server.getPort() + "/csswebservice1", prefs.getString("strWebservice", ""));
        assertEquals("DBHOST01", prefs.getString("strServer", ""));
        assertEquals("CSSDB", prefs.getString("strDatabaseName", ""));
        // Culture position 1 is saved as its code, and series position 2 as its series name.
        assertEquals("zh-CN", prefs.getString("strCulture", ""));
        assertEquals("REDPM", prefs.getString("strProductSeries", ""));
        // " 500 " is trimmed and saved as the integer 500.
        assertEquals(500, prefs.getInt("intQueryResultLimit", 0));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aBlankProductSeriesOrAWrongDomainIsRefused()
    {
        checkUrl("127.0.0.1:" + server.getPort());
        ((EditText) settings.findViewById(R.id.txtQueryResultLimit)).setText("1000");
        // The series spinner is left at its default, so saving is refused with a toast and no
        // service URL is stored.
        settings.findViewById(R.id.btnSaveSetting).performClick();
        assertEquals("Entry not valid :  Product Series", lastToast());
        assertEquals("", prefs.getString("strWebservice", ""));

        // A domain with no listening service gives the error toast and an empty database list.
        checkUrl("127.0.0.1:1");
        assertTrue(lastToast().startsWith("Cannot retrieve connection parameter list"));
        assertEquals(0, ((Spinner) settings.findViewById(R.id.ddlDatabase)).getCount());
    }

    @Test
    public void laterTheSavedValuesShowLockedUntilTheDatabaseIsRemoved()
    {
        // configure writes saved settings before the screen starts, so it opens showing them.
        configure();
        settings = start(Settings.class);
        EditText txtDomainName = settings.findViewById(R.id.txtDomainName);
        assertEquals("127.0.0.1:" + server.getPort(), txtDomainName.getText().toString());
        assertEquals("CSSDB", ((Spinner) settings.findViewById(R.id.ddlDatabase)).getSelectedItem().toString());
        assertEquals(2, ((Spinner) settings.findViewById(R.id.ddlProductSeries)).getSelectedItemPosition());
        assertEquals("1000", ((EditText) settings.findViewById(R.id.txtQueryResultLimit)).getText().toString());
        assertFalse(txtDomainName.isEnabled());

        // Removing the database unlocks the domain and disables Save until the URL is checked
        // again.
        settings.findViewById(R.id.btnRemoveDatabase).performClick();
        assertTrue(txtDomainName.isEnabled());
        assertFalse(((Button) settings.findViewById(R.id.btnSaveSetting)).isEnabled());
    }
}
