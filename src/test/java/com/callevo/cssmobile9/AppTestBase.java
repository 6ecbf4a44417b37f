package com.callevo.cssmobile9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import webservice.CSSSqlServer;

/**
 * Runs the app in Robolectric against the web service stand-in, started in this process with its sample
 * data anew for each test class, so that no class sees what another one wrote. The
 * device's network is up, and the JVM's proxy setting brings the app's connectivity ping to the
 * stand-in, as a device's network would answer it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    protected static CSSSqlServer server;
    protected Context context;
    protected SharedPreferences prefs;

    @BeforeClass
    public static void startService() throws Exception
    {
        if (server != null)
            server.stop();
        server = CSSSqlServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
    }

    @Before
    public void setUpDevice()
    {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("spUserSettings", 0);
        setNetwork(true);
        // A spinner tells its listener of a new selection after layout, as on a device, not from inside setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    protected void setNetwork(boolean blnUp)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(blnUp ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The settings as Settings saves them for the stand-in's sample database. */
    protected void configure()
    {
        prefs.edit().putString("strWebservice", "http://127.0.0.1:" + server.getPort() + "/csswebservice1")
                .putString("strCssFolder", "CSS").putString("strServer", "DBHOST01")
                .putString("strDatabaseName", "CSSDB").putString("strCulture", "en-AU")
                .putString("strProductSeries", "REDPM").putInt("intQueryResultLimit", 1000).commit();
    }

    protected <T extends Activity> T start(Class<T> cls)
    {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent)
    {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the menu row, takes the device offline, and starts the screen that the row asked for. */
    protected <T extends Activity> T startOffline(View vwRow, Class<T> cls)
    {
        vwRow.performClick();
        Intent intent = nextStarted();
        setNetwork(false);
        return start(cls, intent);
    }

    /** The next activity that the app started, as an intent, after the main looper has run. */
    protected Intent nextStarted()
    {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The main menu's row, in the first of the holders that has one, that starts the activity for the taskdoc (any when null). */
    protected static TableRow activityRow(Activity menu, String strActivity, String strTaskdoc, int... intHolders)
    {
        for (int intHolder : intHolders)
        {
            TableLayout tl = menu.findViewById(intHolder);
            for (int i = 0; i < tl.getChildCount(); i++)
            {
                TableRow tr = (TableRow) tl.getChildAt(i);
                if (((TextView) tr.getChildAt(4)).getText().toString().equals(strActivity) && (strTaskdoc == null
                        || ((TextView) tr.getChildAt(5)).getText().toString().trim().equals(strTaskdoc)))
                    return tr;
            }
        }
        throw new AssertionError("no menu row " + strActivity + " " + strTaskdoc);
    }

    /** How many of the activity's runnables wait in the main looper's queue, such as its auto refresh. */
    protected static int pendingRunnables(Activity activity)
    {
        StringBuilder sb = new StringBuilder();
        Looper.getMainLooper().dump(s -> sb.append(s).append('\n'), "");
        return sb.toString().split("callback=" + activity.getClass().getName() + "\\$", -1).length - 1;
    }

    protected String lastToast()
    {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
