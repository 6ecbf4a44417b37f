/*
 * Shows a list of receipt transactions fetched through SystemProcedure's web-service SQL adapter,
 * and reruns that query every 30 seconds while the screen is in the foreground. The saved product
 * series decides which transaction table is read and whether the company or the department spinner
 * picks the rows; a second spinner supplies an extra SQL condition from the filterset table. Each
 * spinner choice is saved to the "spUserSettings" preferences, and a new code or filter choice
 * rebuilds the list at once. Tapping a row saves its document number and opens
 * PaymentCollectionZoom. The static subDashboardReading reads the same saved choices without any
 * UI to return a count or amount total, and it writes the same static fields the screen uses.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class PaymentCollection extends AppCompatActivity {
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    /**
     * Set true by onPause, onStop, onDestroy and onBackPressed, and false again in onResume; the
     * refresh runnable checks it before doing any work.
     */
    private boolean blnKillRunnable = false;

    /**
     * 5,000 ms; the refresh code multiplies it by 6, so the list reloads every 30,000 ms.
     */
    private static final int UPDATE_INTERVAL = 5*1000;

    /**
     * These three are static so subDashboardReading can use them without an activity; that method
     * replaces the SystemProcedure and preferences instances with its own.
     */
    private static SystemProcedure spSystemProcedure;
    private static DBHelper dbHelper;
    private static SharedPreferences spUserSettings;

    private static ListView lvListView1;
    private static TextView tvCompcode;
    private static Spinner ddlCompcode;
    private static TextView tvDeptcode;
    private static Spinner ddlDeptcode;
    private static TextView tvDashboardReading;
    private static Spinner ddlDashboardReading;
    private static TextView tvFilter;
    private static Spinner ddlFilter;

    /**
     * Row cap put into the SELECT TOP clause, 1000 unless a saved setting overrides it; a result
     * with exactly this many rows triggers the limit toast.
     */
    private static int intQueryResultLimit;
    private static String strProductSeries;
    private static String strSqlCommand;
    private static String strAppCompcodeTable;
    private static String strDeptcodeTable;
    private static String strTrnxmainTable;
    private static String strDeptcodeCaption;
    private static String strCompcode;
    private static String strDeptcode;
    /**
     * Both spinner-binding methods reassign this array, so after onCreate it holds the two
     * dashboard captions, not the filter names.
     */
    private static String[] strItemList;
    private static String strDefault;
    /**
     * Rows of (itemname, expression) added in the same order as the filter spinner entries, so a
     * spinner position is also a cursor row index.
     */
    private static MatrixCursor csrFilterSet;
    /**
     * A value of 1 tells ListViewAdapter1 and the click handler that the last list row is the
     * totals footer.
     */
    private static int intFooter;
    private static int intSourceDrcr;
    /**
     * Static loop counter shared by every loop in this class.
     */
    private static int intIndex;

    private static TextView tvTextView; // for row loop
    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_collection);

        // initialize action bar
        ActionBar aabActionBar = this.getSupportActionBar();
        aabActionBar.setLogo(R.mipmap.cwdpi);
        aabActionBar.setDisplayShowHomeEnabled(true);
        aabActionBar.setDisplayUseLogoEnabled(true); // show the logo instead of the app icon

        // initialize controls
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        // The same preference file that subDashboardReading opens, which is how the dashboard sees
        // this screen's choices.
        spUserSettings = this.getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        // assign captions
        this.setTitle(dbHelper.getCaption(this, "PAYMENTCOLLECTION"));

        lvListView1 = (ListView) findViewById(R.id.lvListView1);

        tvCompcode = (TextView) findViewById(R.id.tvCompcode);
        ddlCompcode = (Spinner) findViewById(R.id.ddlCompcode);

        tvDeptcode = (TextView) findViewById(R.id.tvDeptcode);
        ddlDeptcode = (Spinner) findViewById(R.id.ddlDeptcode);

        tvDashboardReading = (TextView) findViewById(R.id.tvDashboardReading);
        ddlDashboardReading = (Spinner) findViewById(R.id.ddlDashboardReading);

        tvFilter = (TextView) findViewById(R.id.tvFilter);
        ddlFilter = (Spinner) findViewById(R.id.ddlFilter);

        // Default "" matches no case, so nothing below sets table names or binds a code spinner,
        // and both code spinners stay visible.
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);
        // SO filters by company code, so the department controls are hidden; REDSA, REDPM and STK
        // filter by department code from their own tables, so the company controls are hidden.
        switch (strProductSeries) {
            case "SO":
                tvDeptcode.setVisibility(View.GONE);
                ddlDeptcode.setVisibility(View.GONE);

                strAppCompcodeTable = "accompcode";
                strTrnxmainTable = "gltrnxmain";

                subCompcodeDll();
                break;
            case "REDSA":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);

                strDeptcodeTable = "redsadeptcode";
                strTrnxmainTable = "redsatrnxmain";
                strDeptcodeCaption = dbHelper.getCaption(this, "PHASECODE");
                intSourceDrcr = 0;

                subDeptcodeDll();
                break;
            case "REDPM":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);

                strDeptcodeTable = "redpmdeptcode";
                strTrnxmainTable = "redpmtrnxmain";
                strDeptcodeCaption = dbHelper.getCaption(this, "PHASECODE");
                intSourceDrcr = 0;

                subDeptcodeDll();
                break;
            case "STK":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);

                strDeptcodeTable = "stkdeptcode";
                strTrnxmainTable = "stktrnxmain";
                strDeptcodeCaption = dbHelper.getCaption(this, "LOCATION");
                intSourceDrcr = 0;

                subDeptcodeDll();
                break;
            default:
                break;
        }
        tvDeptcode.setText(dbHelper.getCaption(this, "PHASECODE"));
        tvFilter.setText(dbHelper.getCaption(this, "FILTER"));
        tvDashboardReading.setText(dbHelper.getCaption(this, "DASHBOARDREADING"));

        // The filter spinner must be bound before subTableBind so csrFilterSet and the restored
        // selection exist when the first query is built; subAutoRefresh then starts the 30-second
        // reload.
        ddlFilterDatabind();
        ddlDashboardReadingDatabind();
        subTableBind();
        subAutoRefresh();
    }

    /**
     * Builds the receipt query from the selected code and filter expression, runs it through the
     * web service and replaces the list adapter; called from onCreate, onResume, the refresh
     * runnable and the spinner listeners.
     */
    private void subTableBind() {
        if (!spSystemProcedure.isConnected(this)) {
            // Off the main thread it returns without querying, since starting an activity belongs
            // on the UI thread; on the main thread it opens ReconnectActivity and still goes on to
            // run the query.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) return;
            startActivity(new Intent(this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
        }

        String strFilterSet;
        // With no filter rows or no selection, the condition "1<>1" is false for every row, so the
        // list comes back empty; for example, an empty filterset table shows no receipts.
        if (csrFilterSet == null || csrFilterSet.getCount() == 0 || ddlFilter.getSelectedItemPosition() == -1) {
            strFilterSet = "1<>1";
        } else {
            csrFilterSet.moveToPosition(ddlFilter.getSelectedItemPosition());
            strFilterSet = csrFilterSet.getString(1);
        }
        // Saved so subDashboardReading applies the same condition as the visible list.
        spUserSettings.edit().putString("strPaymentCollectionFilterSet", strFilterSet).apply();

        switch (strProductSeries) {
            case "SO":
                // A null selection, as before the company spinner is filled, falls back to an
                // empty code.
                if (ddlCompcode.getSelectedItem() != null) {
                    strCompcode = ddlCompcode.getSelectedItem().toString().trim();
                } else {
                    strCompcode = "";
                }
                // Single quotes in the code are doubled so it stays inside the N'...' literal,
                // e.g. A'B becomes A''B; rows come back ordered by date, then document number, at
                // most intQueryResultLimit of them.
                strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " dateinput, docno, partyname AS name, amount FROM " + strTrnxmainTable
                        + " WHERE docno LIKE 'OR%' AND compcode=N'" + strCompcode.replace("'", "''")
                        + "' AND amount>0 AND " + strFilterSet
                        + " ORDER BY dateinput, docno";
                break;
            default:
                if (ddlDeptcode.getSelectedItem() != null) {
                    strDeptcode = ddlDeptcode.getSelectedItem().toString().trim();
                } else {
                    strDeptcode = "";
                }
                // Other series select by department code, match glcode instead of docno and leave
                // out voided rows rather than non-positive amounts.
                strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " dateinput, docno, name, amount FROM " + strTrnxmainTable
                        + " WHERE glcode LIKE 'OR%' AND deptcode=N'" + strDeptcode.replace("'", "''")
                        + "' AND void=0 AND " + strFilterSet
                        + " ORDER BY dateinput, docno";
                break;
        }

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // The list is rebuilt only when the result passes validation for the docno column;
        // otherwise the previous adapter stays on screen.
        if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "docno")) {
            // Column names paired with type tags, in display order; column 1 is docno, which the
            // click handler reads back.
            String[][] strFields = {
                    {"dateinput", "date"},
                    {"docno", "char"},
                    {"name", "char"},
                    {"amount", "decimal"}
            };

            // Matches strFields by position: only the fourth column, amount, gets a footer value.
            String[][] strFooters = {
                    {"", ""},
                    {"", ""},
                    {"", ""},
                    {"amount", "decimal"}
            };
            intFooter = 1;

            ArrayList<HashMap<String, String>> alArrayList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, strFields, strFooters);
            ListViewAdapter1 lvaListViewAdapter = new ListViewAdapter1(PaymentCollection.this, alArrayList, strFields, intFooter);
            lvListView1.setAdapter(lvaListViewAdapter);

            lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 and, with a footer, the last position are not data rows, so taps
                    // on them are ignored.
                    if (position == 0 || (intFooter == 1 && position == parent.getCount() - 1)) return;

                    // highlight row
                    view.setBackgroundColor(Color.YELLOW);
                    // Each of the four cell views is painted too, so the highlight covers the
                    // whole row.
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView0);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView1);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView2);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView3);
                    tvTextView.setBackgroundColor(Color.YELLOW);

                    // Column 1 holds docno; it is saved as strDocno before PaymentCollectionZoom
                    // starts.
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView1);
                    String strDocno = tvTextView.getText().toString();
                    spUserSettings.edit().putString("strDocno", strDocno).apply();

                    startActivity(new Intent(PaymentCollection.this, PaymentCollectionZoom.class));
                }
            });

            // adjust column width
            for (intIndex = 0; intIndex < lvListView1.getChildCount() - 1; intIndex++) {
                // Widens the name column to 370 px, but only for rows already laid out as child
                // views, and never for the last child, since the loop stops at getChildCount() -
                // 1.
                tvTextView = (TextView) lvListView1.getChildAt(intIndex).findViewById(R.id.tvTextView2);
                tvTextView.setWidth(370);
            }
            ((BaseAdapter) lvListView1.getAdapter()).notifyDataSetChanged();

            // A result exactly at the cap probably means more rows exist; the toast is shown only
            // on the main thread because a Toast needs a Looper.
            if (soSoapObject.getPropertyCount() == intQueryResultLimit && (Looper.getMainLooper().getThread() == Thread.currentThread())) {
                Toast.makeText(this, dbHelper.getCaption(this, "FILTERRESULTEXCEEDLIMIT") + " " + Integer.toString(intQueryResultLimit), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fills the company spinner from strAppCompcodeTable; each selection is saved as strCompcode,
     * which subDashboardReading reads, and reloads the list.
     */
    private void subCompcodeDll() {
        spSystemProcedure.subCompcodeDll(PaymentCollection.this, ddlCompcode, strAppCompcodeTable);

        ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spUserSettings.edit().putString("strCompcode", parent.getSelectedItem().toString().trim()).apply();
                subTableBind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Same pattern for departments: the table comes from strDeptcodeTable and the selection is
     * saved as strDeptcode.
     */
    private void subDeptcodeDll() {
        spSystemProcedure.subDeptcodeDll(PaymentCollection.this, ddlDeptcode, strDeptcodeTable);

        ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spUserSettings.edit().putString("strDeptcode", parent.getSelectedItem().toString().trim()).apply();
                subTableBind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void ddlFilterDatabind() {
        // Starts NoConnectionActivity when offline but does not return, so the query below still
        // runs.
        if (!spSystemProcedure.isConnected(this)) startActivity(new Intent(this, NoConnectionActivity.class)
                .putExtra("activity", this.getClass().getSimpleName()));

        // Each product series has its own module code for its rows in the filterset table.
        switch (strProductSeries) {
            case "SO":
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='ACAROR'";
                break;
            case "REDSA":
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='REDSAOR'";
                break;
            case "REDPM":
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='REDPMOR'";
                break;
            case "STK":
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='STKAROR'";
                break;
            default:
                break;
        }

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // Nothing is bound unless the result passes validation for the itemid column, which leaves
        // csrFilterSet null and makes subTableBind use "1<>1".
        if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
            // Spinner names and cursor rows are filled in the same loop, keeping their positions
            // aligned.
            strItemList = new String[soSoapObject.getPropertyCount()];
            csrFilterSet = new MatrixCursor(new String[]{"itemname", "expression"});

            for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
                strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim();
                csrFilterSet.addRow(new String[]{((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim(), ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("expression").toString().trim()});
            }

            ddlFilter.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
            // Restores the last saved filter name; for example, if it sits third in strItemList
            // the spinner selects position 2, and a name no longer present leaves the default
            // selection.
            if (ddlFilter.getCount() > 0) {
                // Apply saved settings
                strDefault = spUserSettings.getString("strPaymentCollectionFilter", "");

                // set default value
                if (SystemProcedure.subSpinnerFindItemByValue(ddlFilter, strDefault) >= 0)
                    ddlFilter.setSelection(Arrays.asList(strItemList).indexOf(strDefault));
            }

            ddlFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only the filter name is stored here; subTableBind then looks up and stores
                    // the matching expression.
                    spUserSettings.edit().putString("strPaymentCollectionFilter", parent.getSelectedItem().toString().trim()).apply();
                    subTableBind();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    private void ddlDashboardReadingDatabind() {
        // Position 0 means item count and 1 means amount sum, the same codes subDashboardReading
        // switches on.
        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(this, "ITEMCOUNT");
        strItemList[1] = dbHelper.getCaption(this, "AMOUNTSUM");
        ddlDashboardReading.setAdapter(new ArrayAdapter<>(PaymentCollection.this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        // set selection
        int intPaymentCollectionDashboardReading = spUserSettings.getInt("intPaymentCollectionDashboardReading", 0);
        // Restores the saved option, 0 (count) by default.
        ddlDashboardReading.setSelection(intPaymentCollectionDashboardReading);

        ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing this option only stores it; the list is not reloaded because the option
                // affects only subDashboardReading.
                spUserSettings.edit().putInt("intPaymentCollectionDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Removing the old callback first means onCreate followed by onResume leaves one refresh loop,
     * not two; the new Handler belongs to the calling thread's Looper.
     */
    private void subAutoRefresh() {
        // Stop the runnable that an earlier call posted
        if (hdHandler != null) hdHandler.removeCallbacks(rnbActivityRefresh);
        // Handler to refresh table
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                // Returning here also skips the repost, so the loop ends until subAutoRefresh is
                // called again.
                if (blnKillRunnable) return; // blnKillRunnable prevents activity refresh if app is not at the foreground.

                subTableBind();
                // The runnable reposts itself, giving one reload every 30,000 ms.
                hdHandler.postDelayed(this, UPDATE_INTERVAL*6);
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, UPDATE_INTERVAL*6);
    }

    /**
     * Rebuilds the screen's query from saved preferences and returns either the number of matching
     * receipts or the integer part of their amount total; returns 0 when the web service gives no
     * rows or the expected column is missing.
     */
    public static int subDashboardReading(Context context) {
        spSystemProcedure = new SystemProcedure();

        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        strProductSeries = spUserSettings.getString("strProductSeries", "");
        switch (strProductSeries) {
            case "SO":
                strAppCompcodeTable = "accompcode";
                strTrnxmainTable = "gltrnxmain";
                // The code is read from preferences, not from a spinner, so it is whatever the
                // screen last saved.
                strCompcode = spUserSettings.getString("strCompcode", "");
                break;
            case "REDSA":
                strDeptcodeTable = "redsadeptcode";
                strTrnxmainTable = "redsatrnxmain";
                intSourceDrcr = 0;
                strDeptcode = spUserSettings.getString("strDeptcode", "");
                break;
            case "REDPM":
                strDeptcodeTable = "redpmdeptcode";
                strTrnxmainTable = "redpmtrnxmain";
                intSourceDrcr = 0;
                strDeptcode = spUserSettings.getString("strDeptcode", "");
                break;
            case "STK":
                strDeptcodeTable = "stkdeptcode";
                strTrnxmainTable = "stktrnxmain";
                intSourceDrcr = 0;
                strDeptcode = spUserSettings.getString("strDeptcode", "");
                break;
            default:
                break;
        }

        String strFilterSet;
        strFilterSet = spUserSettings.getString("strPaymentCollectionFilterSet", "");
        // No saved expression means the condition "1=1", so every row matches, unlike
        // subTableBind's empty-list fallback.
        if (strFilterSet.equals("")) strFilterSet = "1=1";

        int intDashboardReading = spUserSettings.getInt("intPaymentCollectionDashboardReading", 0);
        // Copies the chosen option under a general key alongside the computed value.
        spUserSettings.edit().putInt("intDashboardReadingOption", intDashboardReading).apply();

        switch (intDashboardReading) {
            case 0: // record count
                switch (strProductSeries) {
                    case "SO":
                        // No TOP clause here, so the count is every matching row, not capped at
                        // intQueryResultLimit.
                        strSqlCommand = "SELECT itemid FROM " + strTrnxmainTable
                                + " WHERE docno LIKE 'OR%' AND compcode=N'" + strCompcode.replace("'", "''")
                                + "' AND amount>0 AND " + strFilterSet;
                        break;
                    default:
                        strSqlCommand = "SELECT itemid FROM " + strTrnxmainTable
                                + " WHERE glcode LIKE 'OR%' AND deptcode=N'" + strDeptcode.replace("'", "''")
                                + "' AND void=0 AND " + strFilterSet;
                        break;
                }
                break;
            case 1: // amount sum
                switch (strProductSeries) {
                    case "SO":
                        // The sum query returns a single row whose one column is named amount.
                        strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strTrnxmainTable
                                + " WHERE docno LIKE 'OR%' AND compcode=N'" + strCompcode.replace("'", "''")
                                + "' AND amount>0 AND " + strFilterSet;
                        break;
                    default:
                        strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strTrnxmainTable
                                + " WHERE glcode LIKE 'OR%' AND deptcode=N'" + strDeptcode.replace("'", "''")
                                + "' AND void=0 AND " + strFilterSet;
                break;
            }
                break;
        }

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
        // A null result or zero rows gives 0 for both reading types.
        if (soSoapObject == null || soSoapObject.getPropertyCount() <= 0) return 0;

        sopProperty = (SoapObject) soSoapObject.getProperty(0);

        switch (intDashboardReading) {
            case 0: // record count
                // The count is the number of returned rows, provided the first row has an itemid
                // column.
                if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "itemid")) return soSoapObject.getPropertyCount();
                break;
            case 1: // amount sum
                if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount"))
                    return (int) Double.parseDouble(sopProperty.getProperty(0).toString());
                break;
            default:
                break;
        }

        return 0; // default return value
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the refresh before the screen closes; finish() and the slide-out animation follow.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets the runnable work again; the list is reloaded at once and the
        // 30-second loop restarted.
        blnKillRunnable = false;

        subTableBind();
        subAutoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remove the Runnable from Handler
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Remove the Runnable from Handler
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove the Runnable from Handler
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }
}
