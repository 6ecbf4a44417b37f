/*
 * Opens the main menu as DAN at level 2 under the REDPM series and clicks each of the three
 * diagnostic rows in the message table. It starts whatever activity class each click's intent
 * names, and expects none of them to raise a toast. It then points the database-name preference at
 * NODB and expects Test1 to toast a connection failure.
 */
package com.callevo.cssmobile9;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DiagnosticScreensTest extends AppTestBase
{
    @Test
    @SuppressWarnings("unchecked")
    public void theTestRowsReachTheServiceAndOnlyABadAnswerComplains() throws Exception
    {
        SystemManager sm = MainMenuTest.openMenu(this, "DAN", 2, "REDPM").get();
        for (String strTitle : new String[]{"Test 1: Database Connection", "Test 2: Database List", "Test 3: Fixed Server Query"})
        {
            MainMenuTest.row(sm, R.id.tlMessageHolder, strTitle).performClick();
            Intent intent = nextStarted();
            start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        }
        assertNull(ShadowToast.getLatestToast());

        // commit() writes synchronously, so Test1 reads NODB as soon as it starts.
        prefs.edit().putString("strDatabaseName", "NODB").commit();
        start(Test1.class);
        assertTrue(lastToast().startsWith("Could not connect to database."));
    }
}
