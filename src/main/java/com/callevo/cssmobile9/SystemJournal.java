/*
 * Shows the newest rows of the remote requestjournal table in a list, filtered by a WHERE
 * expression the user picks from a spinner. onCreate loads the filter choices from the filterset
 * rows for module SMRJ, binds the table, and starts a handler loop that rebinds every 30 seconds.
 * onResume rebinds and restarts that loop, while onPause, onStop, onDestroy and back navigation
 * cancel it. The chosen filter name and its expression are stored in the spUserSettings
 * preferences, so the choice comes back next time and the static subDashboardReading can count
 * matching rows without this screen, reusing the static fields spSystemProcedure, spUserSettings,
 * strSqlCommand and soSoapObject.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class SystemJournal extends AppCompatActivity {
    //region Local Variables
    // Defined: SharedPreferences
    private static SharedPreferences spUserSettings;
    // Defined: SQLLite
    private static DBHelper dbHelper;
    // Defined: System Procedure
    private static SystemProcedure spSystemProcedure;
    // Defined: SoapObject
    private static SoapObject soSoapObject, sopProperty;
    // Defined: Widgets
    private static TextView tvFilter;
    private static Spinner ddlFilter;
    private static ListView lvListView1;
    // Defined: Local integer variables
    private static int intIndex, intFooter, intQueryResultLimit;
    // Defined: Local String variables
    private static String strSqlCommand, strDefault;
    /**
     * Filter names in the same order as the rows of csrFilterSet, so a spinner position is also a
     * cursor row index.
     */
    private static String[] strItemList;
    /**
     * Holds one row per filter, with itemname in column 0 and the WHERE expression in column 1.
     */
    private static MatrixCursor csrFilterSet;
    // Defined: Local Boolean variables
    private boolean blnKillRunnable = false;
    // Defined: Local Handler
    private Handler hdHandler;
    // Defined: Local Runnable
    private Runnable rnbActivityRefresh;
    // Defined: Constant integers
    private static final int UPDATE_INTERVAL = 5000;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_journal);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        //
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        // activity title
        setTitle(dbHelper.getCaption(this, "SMRJ"));
        // widgets
        lvListView1 = (ListView) findViewById(R.id.lvListView1);
        tvFilter = (TextView) findViewById(R.id.tvFilter);
        ddlFilter = (Spinner) findViewById(R.id.ddlFilter);
        // caption
        tvFilter.setText(dbHelper.getCaption(this, "FILTER"));
        // query limit
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);
        //
        if(! spSystemProcedure.isConnected(this)) {
            // The screen still goes on to load here; subFilterDll checks the connection again and
            // stops early if it is still down.
            startActivity(new Intent(SystemJournal.this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
        }
        // filter list
        subFilterDll();
        // load table
        subTableBind();
        // auto refresh
        subAutoRefresh();
    }

    /**
     * With no filter cursor, an empty cursor or no spinner selection, the expression stays 1<>1,
     * which matches no row, so the list is bound empty; with a limit of 1000 the command becomes
     * SELECT TOP 1000 * FROM requestjournal WHERE 1<>1. The chosen expression is saved before the
     * query so subDashboardReading counts with the same filter.
     */
    private void subTableBind() {
        // default filter
        String strFilterSet = "1<>1";
        if(csrFilterSet != null && csrFilterSet.getCount() != 0 && ddlFilter.getSelectedItemPosition() != -1) {
            // Works because subFilterDll fills the cursor and the spinner list in the same loop
            // order.
            csrFilterSet.moveToPosition(ddlFilter.getSelectedItemPosition());
            strFilterSet = csrFilterSet.getString(1);
        }
        // save preference
        spUserSettings.edit().putString("strSystemJournalFilterSet", strFilterSet).apply();
        // new command
        strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " * FROM requestjournal WHERE " + strFilterSet;
        // data adapter
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(SystemJournal.this, strSqlCommand);
        // soap validation
        if(spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
            // column set
            String[][] strFields = { {"register", "date"},{"complete", "date"},{"usercode", "char"},{"moduledscp", "char"}};
            // row footer
            intFooter = 0;
            // convert soap to array list
            ArrayList<HashMap<String, String>> alArrayList = spSystemProcedure.subSoapObjectArrayList(SystemJournal.this, soSoapObject, strFields, null);
            // data binding
            ListViewAdapter1 lvaListViewAdapter = new ListViewAdapter1(SystemJournal.this, alArrayList, strFields, intFooter);
            // load
            lvListView1.setAdapter(lvaListViewAdapter);
            // notification
            if(soSoapObject.getPropertyCount() == intQueryResultLimit) {
                // toast only when running on the main thread
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    // A result exactly as large as the TOP limit means more rows may exist than
                    // are shown, so the user is told the limit; the list is only rebound when
                    // subSoapObjectValidate accepts the result, otherwise the previous adapter
                    // stays.
                    Toast.makeText(SystemJournal.this, dbHelper.getCaption(SystemJournal.this, "FILTERRESULTEXCEEDLIMIT") + " " + Integer.toString(intQueryResultLimit), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fills the spinner and csrFilterSet from the filterset rows for module SMRJ, restores the
     * last chosen filter name and attaches the listener that reloads the table.
     */
    private void subFilterDll() {
        // connection check
        if(! spSystemProcedure.isConnected(this)) {
            startActivity(new Intent(SystemJournal.this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            // Returns before any query, leaving the spinner and csrFilterSet as they were.
            return;
        }
        // command
        strSqlCommand = "SELECT * FROM filterset WHERE modulecode='SMRJ'";
        // query
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(SystemJournal.this, strSqlCommand);
        // list assign
        strItemList = new String[soSoapObject.getPropertyCount()];
        // header
        csrFilterSet= new MatrixCursor(new String[] { "itemname", "expression" });
        // populate / add all rows from SOAP object
        for(intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            // list vocabulary
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim();
            // soap convert to cursor
            csrFilterSet.addRow(new String[] {((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim(),
                                              ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("expression").toString().trim()});
        }
        // adapter assign
        ddlFilter.setAdapter(new ArrayAdapter<String>(SystemJournal.this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        // default selection (first time from preferences)
        if (ddlFilter.getCount() > 0) {
            // The saved value is the filter's item name, not its expression; an empty default
            // matches no trimmed name only if no filter has an empty name.
            strDefault = spUserSettings.getString("strSystemJournalFilter", "");
            if (SystemProcedure.subSpinnerFindItemByValue(ddlFilter, strDefault) >= 0) {
                // The position comes from strItemList, which has the same order as the spinner
                // adapter.
                ddlFilter.setSelection(Arrays.asList(strItemList).indexOf(strDefault));
            }
        }
        // event
        ddlFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Stores the name so subFilterDll can restore it, then subTableBind stores the
            // matching expression and rebinds the list. Since the listener is attached after
            // setSelection, it still receives the spinner's own report of the current selection.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // save preference
                spUserSettings.edit().putString("strSystemJournalFilter", parent.getSelectedItem().toString().trim()).apply();
                // reload table
                subTableBind();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Called from both onCreate and onResume, so it first cancels the runnable left on the old
     * handler; otherwise each call would add another 30 second loop.
     */
    private void subAutoRefresh() {
        // stop a refresh loop that is already scheduled
        if (hdHandler != null) {
            hdHandler.removeCallbacks(rnbActivityRefresh);
        }
        // data refresh repeat in every 30 seconds
        hdHandler = new Handler();
        // Reposts itself after each refresh only while blnKillRunnable is false, so setting the
        // flag ends the loop even if a run is already in progress.
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                // check runnable status
                if(! blnKillRunnable) {
                    // refresh data
                    subTableBind();
                    // set next reload time
                    hdHandler.postDelayed(this, (UPDATE_INTERVAL * 6)); // 30 seconds
                }
            }
        };
        // UPDATE_INTERVAL * 6 is 5000 * 6 = 30000 ms, so the first refresh comes 30 seconds after
        // scheduling.
        hdHandler.postDelayed(rnbActivityRefresh, (UPDATE_INTERVAL * 6));  // 30 seconds
    }
//--dashboard module-------------------------------------------------------------------------------
    public static int subDashboardReading(Context cntContext) {
        // Static, so it sets up its own SystemProcedure and preferences and overwrites the shared
        // static fields the activity also uses.
        spSystemProcedure = new SystemProcedure();
        spUserSettings = cntContext.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        // filter selection
        String strFilterSet = spUserSettings.getString("strSystemJournalFilterSet" ,"");
        if(strFilterSet.equals("")) {
            // An empty saved expression means no filter was ever saved, so 1=1 counts every
            // journal row. This differs from the activity default of 1<>1.
            strFilterSet = "1=1";
        }
        // save preference
        spUserSettings.edit().putInt("intDashboardReadingOption", 0).apply();
        // command
        strSqlCommand = "SELECT itemid FROM requestjournal WHERE " + strFilterSet;
        // soap object
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(cntContext, strSqlCommand);
        // first row of result
        if(soSoapObject != null && soSoapObject.getPropertyCount() > 0) {
            // Only the first row is checked for an itemid property; the count itself is the number
            // of rows returned, with no TOP limit.
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            // column exist
            if(spSystemProcedure.subSoapObjectFindProperty(sopProperty, "itemid")) {
                // For example, a filter matching 42 journal rows returns 42.
                return soSoapObject.getPropertyCount();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }
//-----------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // runnable term
        hdHandler.removeCallbacks(rnbActivityRefresh);
        // The flag also stops a runnable that is already running from posting itself again.
        blnKillRunnable = true;
        // finish activity
        finish();
        // animation
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onResume(){
        super.onResume();
        // load table
        subTableBind();
        // runnable
        blnKillRunnable = false;
        // The flag is cleared first; otherwise the new runnable would refresh once and never post
        // itself again.
        subAutoRefresh();
    }

    @Override
    public void onPause(){
        super.onPause();
        // runnable term
        hdHandler.removeCallbacks(rnbActivityRefresh);
        // Stops the periodic web service calls while the screen is not in the foreground; onResume
        // restarts them.
        blnKillRunnable = true;
    }

    @Override
    public void onStop(){
        // Cancels the same loop as onPause, in case the activity stops without a matching onResume
        // in between.
        super.onStop();
        // runnable term
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onDestroy(){
        // Last chance to remove the pending callback so the handler holds no runnable after the
        // activity is gone.
        super.onDestroy();
        // runnable term
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }
}
