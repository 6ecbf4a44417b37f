/*
 * Lists, per account, the open payable items of the selected company, with the age of the oldest
 * item and the summed balance, and opens a detail screen for a tapped account. onCreate fills the
 * three selector spinners, binds the table through subTableBind and starts a 30-second refresh
 * loop. Every spinner change except the dashboard-reading one rebuilds the query and rebinds. The
 * company code and the tapped account number go through the shared "spUserSettings" preferences,
 * where the detail screen and the static subDashboardReading read them back.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class AccountsPayableSummary extends AppCompatActivity {

    /**
     * These fields are static, so the static subDashboardReading reuses them, and any call to it
     * overwrites the values an open screen last set.
     */
    private static SystemProcedure spSystemProcedure;
    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;
    private static SharedPreferences spUserSettings;
    private static DBHelper dbHelper;
    private static String strSqlCommand;
    /**
     * This is 1 when the bound list ends with a footer row, and the click listener uses it to
     * ignore the last position.
     */
    private static int intFooter;

    private static String strProductSeries;
    private static int intQueryResultLimit;
    private static String strAppCompcodeTable;
    private static String strTrnxmainTable;
    private static String strCompcode;
    /**
     * Each spinner databind method assigns a new array here before passing it to that spinner's
     * adapter, so earlier adapters keep their own arrays.
     */
    private static String strItemList[];

    private static ListView lvListView1;
    private static TextView tvFunctionDscp;
    private static TextView tvCompcode;
    private static Spinner ddlCompcode;
    private static TextView tvSortBy;
    private static Spinner ddlSortBy;
    private static Spinner ddlAscendDescend;
    private static TextView tvDashboardReading;
    private static Spinner ddlDashboardReading;
    private static TextView tvTextView;

    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    /**
     * onPause, onStop, onDestroy and onBackPressed set this so that a runnable already running
     * does not post itself again, and onResume clears it.
     */
    private boolean blnKillRunnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_payable_summary);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        setTitle(dbHelper.getCaption(this, "ACCOUNTSPAYABLESUMMARY"));

        lvListView1 = (ListView) findViewById(R.id.lvListView1);
        tvFunctionDscp = (TextView) findViewById(R.id.tvFunctionDscp);
        tvCompcode = (TextView) findViewById(R.id.tvCompcode);
        ddlCompcode = (Spinner) findViewById(R.id.ddlCompcode);
        tvSortBy = (TextView) findViewById(R.id.tvSortBy);
        ddlSortBy = (Spinner) findViewById(R.id.ddlSortBy);
        ddlAscendDescend = (Spinner) findViewById(R.id.ddlAscendDescend);
        tvDashboardReading = (TextView) findViewById(R.id.tvDashboardReading);
        ddlDashboardReading = (Spinner) findViewById(R.id.ddlDashboardReading);

        tvCompcode.setText(dbHelper.getCaption(this, "COMPCODE"));
        tvSortBy.setText(dbHelper.getCaption(this, "SORTBY"));
        tvDashboardReading.setText(dbHelper.getCaption(this, "DASHBOARDREADING"));

        strProductSeries = spUserSettings.getString("strProductSeries", "");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);
        strAppCompcodeTable = "accompcode";
        strTrnxmainTable = "gltrnxmain";

        // The spinners are filled before subTableBind because it reads their selections; with no
        // adapter the sort position is -1, which matches no case and gives an unsorted query for
        // an empty company code.
        ddlCompcodeDatabind();
        ddlSortByDatabind();
        ddlAscendDescendDatabind();
        ddlDashboardReadingDatabind();
        subTableBind();
        subAutoRefresh();
    }

    private void subTableBind (){
        String strCriteria = "";

        // The positions match the entries set in ddlSortByDatabind: 0 is the blank entry and
        // leaves the rows unordered, and 1 to 4 order by account number, name, age and amount.
        switch (ddlSortBy.getSelectedItemPosition()){
            case 0:
                strCriteria= "";
                break;
            case 1:
                strCriteria= " ORDER BY acctno";
                break;
            case 2:
                strCriteria= " ORDER BY acctname";
                break;
            case 3:
                strCriteria= " ORDER BY days";
                break;
            case 4:
                strCriteria= " ORDER BY amount";
                break;
        }

        // DESC is added only after a column name, so with the blank sort entry the direction
        // spinner has no effect; sort position 3 with direction 1 gives " ORDER BY days DESC".
        if (!strCriteria.equals("")){
            if(ddlAscendDescend.getSelectedItemPosition() == 1){
                strCriteria += " DESC";
            }
        }

        // With an empty or unfilled company spinner, the query matches compcode N'' rather than
        // throwing.
        if (ddlCompcode.getSelectedItem() != null){
            strCompcode = ddlCompcode.getSelectedItem().toString().trim();
        }
        else{
            strCompcode = "";
        }

        // Groups the open items (amount<0, balance>0, acctlink=4) per account; days counts from
        // the oldest datetrnx to today inclusive, so an item dated today gives 1 and one dated
        // yesterday gives 2. Single quotes in the company code are doubled so they stay inside the
        // N'...' literal.
        strSqlCommand =
            "SELECT acctno, acctname, DATEDIFF(d,MIN(datetrnx),GETDATE())+1 AS days, SUM(balance) AS amount FROM gltrnxmain AS a WHERE amount<0 " +
            "AND balance>0 AND compcode=N'" + strCompcode.replace("'", "''") + "' AND acctlink=4 GROUP BY acctno, acctname" + strCriteria;

        // These are column name and type pairs in display order, passed both to the row builder
        // and to the adapter.
        String[][] strFields =new String[][]{
                {"acctno", "char"},
                {"acctname", "char"},
                {"days", "int"},
                {"amount", "decimal"},
        };

        // This parallels strFields, and only the fourth position names a column, so the footer row
        // fills just the amount column.
        String[][] strFooters =new String[][]{
                {"",""},
                {"",""},
                {"",""},
                {"amount","decimal"},
        };

        soSoapObject  = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
        // When validation fails the list keeps its earlier adapter, so a failed refresh leaves the
        // previous rows on screen.
        if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "acctno")){
            intFooter = 1;
            ArrayList<HashMap<String, String>> alArrayList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, strFields, strFooters);
            ListViewAdapter1 lvaListViewAdapter = new ListViewAdapter1(this, alArrayList, strFields, intFooter);
            lvListView1.setAdapter(lvaListViewAdapter);

            // The listener is set again on every rebind and replaces the previous one.
            lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position != 0){ //Header of ListView
                        if (intFooter == 1 && position == parent.getCount()-1){ //No Event at the last row of ListView (Footer)

                        }
                        else{
                            //Highlight the selected row.
                            view.setBackgroundColor(Color.YELLOW);

                            tvTextView = (TextView) view.findViewById(R.id.tvTextView0);
                            tvTextView.setBackgroundColor(Color.YELLOW);
                            tvTextView = (TextView) view.findViewById(R.id.tvTextView1);
                            tvTextView.setBackgroundColor(Color.YELLOW);
                            tvTextView = (TextView) view.findViewById(R.id.tvTextView2);
                            tvTextView.setBackgroundColor(Color.YELLOW);
                            tvTextView = (TextView) view.findViewById(R.id.tvTextView3);
                            tvTextView.setBackgroundColor(Color.YELLOW);

                            // Column 0 holds acctno, the first entry of strFields.
                            tvTextView = (TextView) view.findViewById(R.id.tvTextView0);
                            String strAcctno =  tvTextView.getText().toString();

                            // The detail screen reads "strAcctno" in its own subTableBind; apply()
                            // updates the in-memory preferences at once, so the activity started
                            // next already sees the new value.
                            spUserSettings.edit().putString("strAcctno", strAcctno).apply();
                            startActivity(new Intent(AccountsPayableSummary.this, AccountsPayableSummaryZoom.class));
                        }
                    }
                }
            });
        }
    }

    private void ddlCompcodeDatabind(){
        spSystemProcedure.subCompcodeDll(this, ddlCompcode, strAppCompcodeTable);
        ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen company under "strCompcode" before rebinding, because
                // subDashboardReading and the detail screen take the company code only from there.
                spUserSettings.edit().putString("strCompcode", parent.getSelectedItem().toString().trim()).apply();
                subTableBind();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void ddlSortByDatabind(){
        // There are five entries, and their positions are the cases of the switch in subTableBind,
        // so adding or reordering an entry means changing that switch too.
        strItemList = new String[5];
        // The blank first entry stands for no ordering.
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this, "ACCTNO");
        strItemList[2] = dbHelper.getCaption(this, "ACCTNAME");
        strItemList[3] = dbHelper.getCaption(this, "DAYS");
        strItemList[4] = dbHelper.getCaption(this, "AMOUNT");

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlSortBy.setAdapter(arrayAdapter);

        // The list starts sorted by account number, ascending, because the direction spinner
        // starts at position 0.
        ddlSortBy.setSelection(1);

        ddlSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subTableBind();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void ddlAscendDescendDatabind(){
        // subTableBind treats index 1 as DESC.
        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(this, "ASCENDING");
        strItemList[1] = dbHelper.getCaption(this, "DESCENDING");

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlAscendDescend.setAdapter(arrayAdapter);
        ddlAscendDescend.setSelection(0);
        ddlAscendDescend.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subTableBind();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void ddlDashboardReadingDatabind(){
        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(this, "ITEMCOUNT");
        strItemList[1] = dbHelper.getCaption(this, "AMOUNTSUM");

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList);
        ddlDashboardReading.setAdapter(arrayAdapter);

        // Restores the last saved choice, defaulting to 0, the item count.
        int intAccountsPayableSummaryDashboardReading = spUserSettings.getInt("intAccountsPayableSummaryDashboardReading", 0);
        ddlDashboardReading.setSelection(intAccountsPayableSummaryDashboardReading);
        ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only saves the choice and does not rebind, because this spinner affects only
                // subDashboardReading.
                spUserSettings.edit().putInt("intAccountsPayableSummaryDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void subAutoRefresh(){
        // Stop the runnable that an earlier call posted
        if (hdHandler != null) hdHandler.removeCallbacks(rnbActivityRefresh);
        hdHandler = new Handler();
        // The runnable re-posts itself after each run, so the table rebinds every 30000 ms (30 s)
        // until callbacks are removed or blnKillRunnable is set.
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                if (!blnKillRunnable) {
                    subTableBind();
                    hdHandler.postDelayed(this, 30000);
                }
            }
        };
        // The first refresh comes 30 s later rather than at once. onCreate and onResume both call
        // this method, and the removal at the top means only the loop posted by onResume stays
        // alive.
        hdHandler.postDelayed(rnbActivityRefresh, 30000);
    }

    /**
     * Computes this screen's dashboard number without an open activity: it reloads settings from
     * the given context, runs the query chosen by the saved reading option and returns either the
     * number of accounts with open items or their summed balance. It returns 0 when the web
     * service returns null, returns no rows, or the first row lacks the expected column.
     */
    public static int subDashboardReading(Context context){
        int intDashboardReading = 0;
        spSystemProcedure = new SystemProcedure();
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        strProductSeries  = spUserSettings.getString("strProductSeries", "");
        strAppCompcodeTable  = "accompcode";
        strTrnxmainTable = "gltrnxmain";
        strCompcode = spUserSettings.getString("strCompcode", "");
        intDashboardReading = spUserSettings.getInt("intAccountsPayableSummaryDashboardReading", 0);
        // Also saves the option under the shared key "intDashboardReadingOption", which each call
        // overwrites.
        spUserSettings.edit().putInt("intDashboardReadingOption", intDashboardReading).apply();

        switch (intDashboardReading){
            case 0: //Item Count : Total Account Count
                // The query returns one row per account, so the row count is the account count.
                strSqlCommand =
            "SELECT acctno FROM gltrnxmain AS a WHERE amount<0 " +
            "AND balance>0 AND compcode=N'" + strCompcode.replace("'", "''") + "' AND acctlink=4 GROUP BY acctno";
                break;
            case 1: //Amount Sum
                // Unlike the list query, this sum also requires dateacct to be no later than now.
                strSqlCommand =
            "SELECT SUM(balance) AS amount FROM gltrnxmain AS a WHERE amount<0 " +
            "AND balance>0 AND dateacct<=GETDATE() AND compcode=N'" + strCompcode.replace("'", "''") + "' AND acctlink=4";
                break;
        }
        soSoapObject  = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
        if ( soSoapObject != null){
            if (soSoapObject.getPropertyCount()>0) {
                sopProperty = (SoapObject)soSoapObject.getProperty(0);
                switch (intDashboardReading){
                    case 0:
                        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "acctno")){
                            // This counts rows, not values, so three grouped accounts return 3.
                            return soSoapObject.getPropertyCount();
                        }
                        break;
                    case 1:
                        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount")){
                            // The cast drops the fraction toward zero, so 1234.99 returns 1234.
                            return (int)Double.parseDouble(sopProperty.getProperty(0).toString());
                        }
                        break;
                }
            }
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the refresh loop before the activity finishes, then replaces the default exit
        // transition with the slide animations.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable =true;
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag that onPause set, so the new loop from subAutoRefresh keeps rescheduling
        // itself.
        blnKillRunnable = false;
        subAutoRefresh();
    }
    @Override
    public void onPause() {
        super.onPause();
        // removeCallbacks drops the pending run, and the flag stops a run in progress from posting
        // again.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable =true;
    }
    @Override
    public void onStop() {
        super.onStop();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable =true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable =true;
    }
}
