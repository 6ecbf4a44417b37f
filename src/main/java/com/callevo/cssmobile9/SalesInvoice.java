/*
 * Shows a list of sales invoice documents fetched through a SQL web service, plus a dashboard
 * figure for the same invoices. The stored product series picks the tables, which selector is
 * shown (company code or department code) and the shape of the query, while the chosen filter set
 * supplies an extra WHERE expression. Spinner selections and a 30-second handler loop all lead
 * into subTableBind, which builds the query, binds the rows and saves the selected code and filter
 * expression in shared preferences. The static subDashboardReading later reads those saved values
 * without the activity to compute an invoice count or an amount total. The static fields are
 * shared by the activity and that static method, so each call overwrites them.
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class SalesInvoice extends AppCompatActivity {

    /**
     * Base delay in milliseconds; the refresh loop waits six times this, 30000 ms, between
     * reloads.
     */
    private static final int UPDATE_INTERVAL = 5000;

    private static DBHelper dbHelper;
    /**
     * Static so that subDashboardReading can reuse them without an activity instance.
     * strTrnxmainTable names the transaction table queried, strDeptcodeTable and
     * strAppCompcodeTable feed the selector spinners, and strSqlCommand holds the last SQL text
     * built.
     */
    private static String strProductSeries, strSqlCommand, strDeptcode, strCompcode, strDeptcodeTable, strAppCompcodeTable, strTrnxmainTable, strDefault;
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private static ListView lvListView1;

    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    /**
     * Set in onPause, onStop, onDestroy and onBackPressed, and cleared in onResume; the refresh
     * runnable reposts itself only while this is false.
     */
    private boolean blnKillRunnable = false;
    private static SoapObject soSoapObject, sopProperty;
    /**
     * intFooter is set to 1 when rows are bound, so the adapter and click handler treat the last
     * list row as a footer; intQueryResultLimit caps each list query through SELECT TOP.
     */
    private static int intIndex, intFooter, intQueryResultLimit;
    private static TextView tvTextView, tvCompcode, tvFunctionDscp, tvFilter, tvDeptcode, tvDashboardReading;
    private static Spinner ddlCompcode, ddlFilter, ddlDashboardReading, ddlDeptcode;
    /**
     * strItemList and csrFilterSet are filled side by side in subFilterDll, so filter spinner
     * position i matches cursor row i, whose column 1 is the SQL expression.
     */
    private static String[] strItemList;
    private static MatrixCursor csrFilterSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_invoice);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        // Every setting read and written here lives in this one private preferences file, which
        // subDashboardReading opens by the same name.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings" , Context.MODE_PRIVATE);

        setTitle(dbHelper.getCaption(SalesInvoice.this, "SALESINVOICE"));
        lvListView1 = (ListView) findViewById(R.id.lvListView1);

        tvFunctionDscp = (TextView) findViewById(R.id.tvFunctionDscp);
        tvCompcode = (TextView) findViewById(R.id.tvCompcode);
        ddlCompcode = (Spinner) findViewById(R.id.ddlCompcode);
        tvDeptcode = (TextView) findViewById(R.id.tvDeptcode);
        ddlDeptcode = (Spinner) findViewById(R.id.ddlDeptcode);
        tvFilter = (TextView) findViewById(R.id.tvFilter);
        ddlFilter = (Spinner)findViewById(R.id.ddlFilter);
        tvDashboardReading = (TextView) findViewById(R.id.tvDashboardReading);
        ddlDashboardReading = (Spinner)findViewById(R.id.ddlDashboardReading);

        tvDashboardReading.setText(dbHelper.getCaption(this, "DASHBOARDREADING"));

        // An empty or unrecognised series falls to the default branch below, which uses company
        // codes and the gltrnxmain table.
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        // Each series hides the selector it does not use and fills the other one. Binding a
        // selector attaches a listener that reloads the list, which can run before the filter
        // cursor exists; subTableBind handles that case with an always-false filter.
        switch (strProductSeries) {
            case "REDSA":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);
                strDeptcodeTable = "redsadeptcode";
                strTrnxmainTable = "redsatrnxmain";
                tvDeptcode.setText(dbHelper.getCaption(SalesInvoice.this, "PHASECODE"));
                ddlDeptcodeDatabind();
                break;
            case "REDPM":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);
                strDeptcodeTable = "redpmdeptcode";
                strTrnxmainTable = "redpmtrnxmain";
                tvDeptcode.setText(dbHelper.getCaption(SalesInvoice.this, "PHASECODE"));
                ddlDeptcodeDatabind();
                break;
            case "STK":
                tvCompcode.setVisibility(View.GONE);
                ddlCompcode.setVisibility(View.GONE);
                strDeptcodeTable = "stkdeptcode";
                strTrnxmainTable = "stktrnxmain";
                tvDeptcode.setText(dbHelper.getCaption(SalesInvoice.this, "LOCATION"));
                ddlDeptcodeDatabind();
                break;
            default:
                tvDeptcode.setVisibility(View.GONE);
                ddlDeptcode.setVisibility(View.GONE);
                strAppCompcodeTable = "accompcode";
                strTrnxmainTable = "gltrnxmain";
                tvCompcode.setText(dbHelper.getCaption(SalesInvoice.this, "COMPCODE"));
                ddlCompcodeDatabind();
                break;
        }

        // Startup continues after opening the no-connection screen; subFilterDll repeats the check
        // and returns early without building the filter list.
        if (!spSystemProcedure.isConnected(SalesInvoice.this)) {
            Intent itNoConnection = new Intent(this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName());
            startActivity(itNoConnection);
        }

        // Order matters: the filter cursor must be built before subTableBind reads it, and
        // subAutoRefresh starts the timed reloads only after the first load.
        subFilterDll();
        ddlDashboardReadingDatabind();
        subTableBind();
        subAutoRefresh();
    }

    /**
     * Rebuilds the list in four steps: it turns the filter selection into a WHERE fragment, builds
     * the series-specific grouped query, runs it through the web service, and binds the result
     * with a header, the data rows and an amount footer.
     */
    private void subTableBind() {
        String strFilterSet = "";
        // Without a usable filter row the fragment becomes 1<>1, which is never true, so the query
        // returns no rows rather than every row.
        if (csrFilterSet == null || csrFilterSet.getCount() == 0 || ddlFilter.getSelectedItemPosition() == -1) {
            strFilterSet = "1<>1";
        } else {
            // The spinner and the cursor share positions, so the selected position picks the
            // matching expression from column 1.
            csrFilterSet.moveToPosition(ddlFilter.getSelectedItemPosition());
            strFilterSet = csrFilterSet.getString(1);
        }
        // The fragment is spliced into the WHERE clause ahead of GROUP BY, so an ORDER BY inside
        // it would break the query; it is replaced by the always-false condition instead.
        if (strFilterSet.contains("ORDER BY")) {
            strFilterSet = "1<>1";
            Toast.makeText(SalesInvoice.this, "Filter set contains ORDER BY expression which cannot be used in this function. Query returns zero result.", Toast.LENGTH_LONG).show();
        }

        // Saved so that subDashboardReading applies the same filter; when this is 1<>1 the
        // dashboard figure also comes to zero.
        spUserSettings.edit().putString("strSalesInvoiceFilterSet", strFilterSet).apply();

        String[][] strFields, strFooters;
        // Each branch groups invoice lines per document and sums amount. strFields gives the
        // displayed columns in order with their types, and strFooters places a total only under
        // the amount column. docno is the first field in every branch, and the click handler
        // relies on that.
        switch (strProductSeries) {
            case "STK":
                // An empty spinner gives an empty code, so the query then matches only rows whose
                // deptcode is empty.
                if (ddlDeptcode.getSelectedItem() != null) {
                    strDeptcode =  ddlDeptcode.getSelectedItem().toString().trim();
                } else {
                    strDeptcode =  "";
                }
                spUserSettings.edit().putString("strDeptcode", strDeptcode).apply();
                // Example with limit 1000, code A1 and filter 1=1: SELECT TOP 1000 datetrnx,
                // docno, partyname, SUM(amount) AS amount FROM stktrnxmain WHERE ...
                // deptcode=N'A1' AND 1=1 GROUP BY datetrnx, docno, partyname.
                strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " datetrnx, docno, partyname, SUM(amount) AS amount FROM " + strTrnxmainTable + " WHERE glcode LIKE 'IV%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND " + strFilterSet + " GROUP BY datetrnx, docno, partyname";
                strFields = new String[][]{{"docno", "char"}, {"datetrnx", "date"}, {"partyname", "char"}, {"amount", "decimal"}};
                strFooters = new String[][]{{"", ""}, {"", ""}, {"", ""}, {"amount", "decimal"}};
                break;
            case "REDPM":
                if (ddlDeptcode.getSelectedItem() != null) {
                    strDeptcode =  ddlDeptcode.getSelectedItem().toString().trim();
                } else {
                    strDeptcode =  "";
                }
                spUserSettings.edit().putString("strDeptcode", strDeptcode).apply();
                strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " docno, lotno, name, SUM(amount) AS amount FROM " + strTrnxmainTable + " WHERE glcode LIKE 'IV%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND " + strFilterSet + " GROUP BY docno, lotno, name";
                strFields = new String[][]{{"docno", "char"}, {"lotno", "char"}, {"name", "char"}, {"amount", "decimal"}};
                strFooters = new String[][]{{"", ""}, {"", ""}, {"", ""}, {"amount", "decimal"}};
                break;
            case "REDSA":
                if (ddlDeptcode.getSelectedItem() != null) {
                    strDeptcode =  ddlDeptcode.getSelectedItem().toString().trim();
                } else {
                    strDeptcode =  "";
                }
                spUserSettings.edit().putString("strDeptcode", strDeptcode).apply();
                // Unlike the other two department-code series, this one matches glcode values
                // starting with PB rather than IV.
                strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " docno, lotno, name, SUM(amount) AS amount FROM " + strTrnxmainTable + " WHERE glcode LIKE 'PB%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND " + strFilterSet + " GROUP BY docno, lotno, name";
                strFields = new String[][]{{"docno", "char"}, {"lotno", "char"}, {"name", "char"}, {"amount", "decimal"}};
                strFooters = new String[][]{{"", ""}, {"", ""}, {"", ""}, {"amount", "decimal"}};
                break;
            default:
                if (ddlCompcode.getSelectedItem() != null) {
                    strCompcode =  ddlCompcode.getSelectedItem().toString().trim();
                } else {
                    strCompcode =  "";
                }
                spUserSettings.edit().putString("strCompcode", strCompcode).apply();
                // The default series filters on docno and source instead of glcode, keeps only
                // positive amounts, and scopes the query by company code.
                strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " datetrnx, docno, acctno, acctname, SUM(amount) AS amount FROM " + strTrnxmainTable + " WHERE docno LIKE 'IV%' AND source='AR' AND amount>0 AND compcode=N'" + strCompcode + "' AND " + strFilterSet + " GROUP BY datetrnx, docno, acctno, acctname";
                strFields = new String[][]{{"docno", "char"}, {"datetrnx", "date"}, {"acctname", "char"}, {"amount", "decimal"}};
                strFooters = new String[][]{{"", ""}, {"", ""}, {"", ""}, {"amount", "decimal"}};
                break;
        }

        // The list is rebound only when subSoapObjectValidate accepts the result for the docno
        // column; otherwise the previous adapter stays on screen.
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(SalesInvoice.this, strSqlCommand);
        if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "docno") == true) {
            intFooter = 1;
            ArrayList<HashMap<String, String>> alArrayList = spSystemProcedure.subSoapObjectArrayList(SalesInvoice.this, soSoapObject, strFields, strFooters);
            ListViewAdapter1 lvaListViewAdapter = new ListViewAdapter1(SalesInvoice.this, alArrayList, strFields, intFooter);
            lvListView1.setAdapter(lvaListViewAdapter);
            lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Position 0 is the header, and with a footer the last position holds the totals.
                // For example, three invoices plus header and footer give a count of 5, so only
                // positions 1 to 3 open a document.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // IGNORE HEADER + FOOTER
                    if (position == 0 || intFooter == 1 && position == parent.getCount() - 1) {
                        return;
                    }

                    // Highlights the tapped row and each of its four cells, one cell per entry in
                    // strFields.
                    view.setBackgroundColor(Color.YELLOW);

                    tvTextView = (TextView) view.findViewById(R.id.tvTextView0);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView1);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView2);
                    tvTextView.setBackgroundColor(Color.YELLOW);
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView3);
                    tvTextView.setBackgroundColor(Color.YELLOW);

                    // Cell 0 holds docno because docno is the first field in every branch. The
                    // zoom screen gets the number through the saved preference, not through an
                    // intent extra.
                    tvTextView = (TextView) view.findViewById(R.id.tvTextView0);
                    String strDocno = tvTextView.getText().toString();
                    spUserSettings.edit().putString("strDocno", strDocno).apply();

                    Intent itZoom = new Intent(SalesInvoice.this, SalesInvoiceZoom.class);
                    startActivity(itZoom);
                }
            });

            // A row count equal to the limit means SELECT TOP may have cut rows, so the user is
            // warned; the toast is shown only when this runs on the main thread.
            if (soSoapObject.getPropertyCount() == intQueryResultLimit) {
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    Toast.makeText(SalesInvoice.this, dbHelper.getCaption(SalesInvoice.this, "FILTERRESULTEXCEEDLIMIT") + " " + Integer.toString(intQueryResultLimit), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Fills the company spinner from strAppCompcodeTable; each selection saves the trimmed code
     * and then reloads the list.
     */
    private void ddlCompcodeDatabind(){
        spSystemProcedure.subCompcodeDll(SalesInvoice.this, ddlCompcode, strAppCompcodeTable);
        ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                spUserSettings.edit().putString("strCompcode", parent.getSelectedItem().toString().trim()).apply();
                subTableBind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fills the department spinner from strDeptcodeTable; each selection saves the trimmed code
     * and then reloads the list.
     */
    private void ddlDeptcodeDatabind() {
        spSystemProcedure.subDeptcodeDll(SalesInvoice.this, ddlDeptcode, strDeptcodeTable);
        ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spUserSettings.edit().putString("strDeptcode", parent.getSelectedItem().toString().trim()).apply();
                subTableBind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Loads the filter sets for the current series from the filterset table, fills the filter
     * spinner and cursor side by side, restores the last chosen name, and reloads the list on each
     * pick.
     */
    private void subFilterDll() {
        // CHECK INTERNET CONNECTION
        if (!spSystemProcedure.isConnected(SalesInvoice.this)) {
            Intent itNoConnection = new Intent(this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName());
            startActivity(itNoConnection);
            return;
        }

        switch (strProductSeries) {
            case "STK":
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='STKARIV'";
                break;
            case "REDPM":
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='REDPMGB'";
                break;
            case "REDSA":
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='REDSAPB'";
                break;
            default:
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='ACARIV'";
                break;
        }

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(SalesInvoice.this, strSqlCommand);
        // The name array and the cursor are sized from the same row count and filled in one loop,
        // which keeps names and expressions aligned by index.
        strItemList = new String[soSoapObject.getPropertyCount()];
        csrFilterSet = new MatrixCursor(new String[]{"itemname", "expression"});
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim();
            csrFilterSet.addRow(new String[]{((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim(), ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("expression").toString().trim()});
        }
        ddlFilter.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        // The saved choice is matched by name; a name that is no longer present leaves the spinner
        // on its first item.
        if (ddlFilter.getCount() > 0) {
            strDefault = spUserSettings.getString("strSalesInvoiceFilter", "");
            if (SystemProcedure.subSpinnerFindItemByValue(ddlFilter, strDefault) >= 0) {
                ddlFilter.setSelection(Arrays.asList(strItemList).indexOf(strDefault));
            }
        }

        ddlFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the item name is saved here, for restoring the spinner later; subTableBind
                // then saves the matching expression.
                spUserSettings.edit().putString("strSalesInvoiceFilter", parent.getSelectedItem().toString().trim()).apply();
                subTableBind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Offers two dashboard readings, item count at position 0 and amount sum at position 1, and
     * saves the chosen position, which subDashboardReading switches on.
     */
    private void ddlDashboardReadingDatabind() {
        // A new array is assigned to the static field, so the array already handed to the filter
        // spinner is left unchanged.
        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(SalesInvoice.this, "ITEMCOUNT");
        strItemList[1] = dbHelper.getCaption(SalesInvoice.this, "AMOUNTSUM");

        ddlDashboardReading.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        int intSalesInvoiceDashboardReading = spUserSettings.getInt("intSalesInvoiceDashboardReading", 0);
        // With nothing saved the position defaults to 0, the item count.
        ddlDashboardReading.setSelection(intSalesInvoiceDashboardReading);

        ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                spUserSettings.edit().putInt("intSalesInvoiceDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * onCreate and then onResume both call this method, so the earlier runnable is removed first;
     * without that step two loops would each reload the list every 30 seconds.
     */
    private void subAutoRefresh() {
        // Stop the runnable that an earlier call posted
        if (hdHandler != null) hdHandler.removeCallbacks(rnbActivityRefresh);
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {

                // The flag ends the chain if a callback still runs after the screen is paused;
                // otherwise the runnable reloads the list and reposts itself 6 × 5000 = 30000 ms
                // later.
                if (!blnKillRunnable) {
                    subTableBind();
                    hdHandler.postDelayed(this, UPDATE_INTERVAL * 6);
                }
            }
        };

        hdHandler.postDelayed(rnbActivityRefresh, UPDATE_INTERVAL * 6);
    }

    /**
     * Computes the dashboard figure from saved settings alone, for callers that have only a
     * Context. It rebuilds the invoice query the way subTableBind does, but without TOP, using the
     * last saved code and filter expression. Reading 0 returns the number of grouped documents and
     * reading 1 returns the amount total as an int. It returns 0 when the service gives no rows or
     * the expected column is missing.
     */
    public static int subDashboardReading(Context ctxContext) {
        // These assignments replace static values that an open SalesInvoice activity also uses.
        spSystemProcedure = new SystemProcedure();
        spUserSettings = ctxContext.getSharedPreferences("spUserSettings" , Context.MODE_PRIVATE);

        strProductSeries = spUserSettings.getString("strProductSeries", "");
        switch (strProductSeries) {
            case "STK":
                strDeptcode = spUserSettings.getString("strDeptcode", "");
                strTrnxmainTable = "stktrnxmain";
                break;
            case "REDPM":
                strDeptcode = spUserSettings.getString("strDeptcode", "");
                strTrnxmainTable = "redpmtrnxmain";
                break;
            case "REDSA":
                strDeptcode = spUserSettings.getString("strDeptcode", "");
                strTrnxmainTable = "redsatrnxmain";
                break;
            default:
                strCompcode = spUserSettings.getString("strCompcode", "");
                strTrnxmainTable = "gltrnxmain";
        }
        String strFilterSet = spUserSettings.getString("strSalesInvoiceFilterSet","");
        // An empty saved filter, as before the list has ever loaded, becomes 1=1, which matches
        // everything; the list screen itself falls back to 1<>1 instead.
        if (strFilterSet.equals("")) {
            strFilterSet = "1=1";
        }

        int intDashboardReading = spUserSettings.getInt("intSalesInvoiceDashboardReading", 0);
        // The chosen reading is copied into intDashboardReadingOption before the query runs, so
        // that key is updated even when the result is 0.
        spUserSettings.edit().putInt("intDashboardReadingOption", intDashboardReading).apply();
        // Count queries group by docno, so their row count equals the number of distinct
        // documents; sum queries have no GROUP BY and return a single row.
        switch (intDashboardReading) {
            case 0:
                switch (strProductSeries) {
                    case "STK":
                        strSqlCommand = "SELECT docno FROM " + strTrnxmainTable + " WHERE glcode LIKE 'IV%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND " + strFilterSet + " GROUP BY docno";
                        break;
                    case "REDPM":
                        strSqlCommand = "SELECT docno FROM " + strTrnxmainTable + " WHERE glcode LIKE 'IV%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND " + strFilterSet + " GROUP BY docno";
                        break;
                    case "REDSA":
                        strSqlCommand = "SELECT docno FROM " + strTrnxmainTable + " WHERE glcode LIKE 'PB%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND " + strFilterSet + " GROUP BY docno";
                        break;
                    default:
                        strSqlCommand = "SELECT docno FROM " + strTrnxmainTable + " WHERE docno LIKE 'IV%' AND source='AR' AND amount>0 AND compcode=N'" + strCompcode + "' AND " + strFilterSet + " GROUP BY docno";
                }
                break;
            case 1:
                switch (strProductSeries) {
                    case "STK":
                        strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strTrnxmainTable + " WHERE glcode LIKE 'IV%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND " + strFilterSet;
                        break;
                    case "REDPM":
                        strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strTrnxmainTable + " WHERE glcode LIKE 'IV%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND " + strFilterSet;
                        break;
                    case "REDSA":
                        strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strTrnxmainTable + " WHERE glcode LIKE 'PB%' AND void=0 AND gstvoid=0 AND deptcode=N'" + strDeptcode + "' AND " + strFilterSet;
                        break;
                    default:
                        strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strTrnxmainTable + " WHERE docno LIKE 'IV%' AND source='AR' AND amount>0 AND compcode=N'" + strCompcode + "' AND " + strFilterSet;
                }
                break;
        }

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(ctxContext, strSqlCommand);
        if (soSoapObject != null && soSoapObject.getPropertyCount() > 0) {
            // Only the first row is inspected; for a sum it is the only row.
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            switch (intDashboardReading) {
                case 0:
                    if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "docno") == true) {
                        return soSoapObject.getPropertyCount();
                    }
                    break;
                case 1:
                    if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount") == true) {
                        // Property 0 of the row is the amount column; the cast drops the fraction,
                        // so 1234.56 becomes 1234.
                        return (int) Double.parseDouble(sopProperty.getProperty(0).toString());
                    }
                    break;
            }
        }
        return 0;
    }

    /**
     * Stops the refresh loop before the activity finishes, then plays a slide-out transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        SalesInvoice.this.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        blnKillRunnable = false;
        subAutoRefresh();
    }

    /**
     * Removing the pending callback and setting the flag together stop the loop while the screen
     * is hidden; onResume undoes both.
     */
    @Override
    public void onPause() {
        super.onPause();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    /**
     * Repeats the stop so the loop stays halted once the screen is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    /**
     * Final stop of the refresh loop, so no reload is posted against a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }
}
