/*
 * Shows the open items of the account picked on the summary screen, reading the account and
 * company codes from the shared "spUserSettings" preferences. It binds them into a table with a
 * balance footer, then works out the unallocated amount and the nett due below it. onCreate sets
 * captions, checks the connection and binds, and a 30-second handler loop calls subTableBind
 * again. The lifecycle overrides stop and restart that loop.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.ksoap2.serialization.SoapObject;

public class AccountsPayableSummaryZoom extends AppCompatActivity {

    private static SystemProcedure spSystemProcedure;
    private static SoapObject soSoapObject;
    private static SharedPreferences spUserSettings;
    private static DBHelper dbHelper;
    private static String strSqlCommand;
    /**
     * This is the row counter for the column-widening loop.
     */
    private static int intIndex;

    private static String strProductSeries;
    private static int intQueryResultLimit;
    private static String strAppCompcodeTable;
    private static String strTrnxmainTable;
    private static String strAcctno;
    private static String strCompcode;

    private static TableLayout tlTableLayout;
    private static TextView tvFunctionDscp;
    private static TextView lblUnallocate;
    private static TextView tvUnallocate;
    private static TextView lblNettDue;
    private static TextView tvNettDue;

    private static TableRow trTableRow;
    private static TextView tvTextView;

    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private boolean blnKillRunnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_payable_summary_zoom);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);
        tvFunctionDscp = (TextView) findViewById(R.id.tvFunctionDscp);
        lblUnallocate = (TextView) findViewById(R.id.lblUnallocate);
        tvUnallocate = (TextView) findViewById(R.id.tvUnallocate);
        lblNettDue = (TextView) findViewById(R.id.lblNettDue);
        tvNettDue = (TextView) findViewById(R.id.tvNettDue);

        setTitle(dbHelper.getCaption(this, "ACCOUNTSPAYABLESUMMARY"));

        tvFunctionDscp.setText(dbHelper.getCaption(this, "ACAPAO"));
        lblUnallocate.setText(dbHelper.getCaption(this, "UNALLOCATED") + " : ");
        lblNettDue.setText(dbHelper.getCaption(this, "NETTDUE") + " : ");

        strProductSeries = spUserSettings.getString("strProductSeries", "");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);
        strAppCompcodeTable = "accompcode";
        strTrnxmainTable = "gltrnxmain";

        // When offline, this starts the no-connection screen with this class's simple name in the
        // "activity" extra, and binding is still attempted below.
        if (!spSystemProcedure.isConnected(this)) {
            startActivity(new Intent(this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName()));
        }

        subTableBind();
        subAutoRefresh();
    }

    private void subTableBind(){
        // Read on every bind, so each refresh follows the latest choice made on the summary
        // screen.
        strCompcode = spUserSettings.getString("strCompcode", "");
        strAcctno = spUserSettings.getString("strAcctno", "");
        // Uses the same open-item filter as the summary list (amount<0, balance>0), limited to one
        // account and ordered by date, then item id. acctname is fetched only for the heading and
        // is not among the displayed fields.
        strSqlCommand =
            "SELECT datetrnx, docno, itemdscp, balance, acctno, acctname FROM gltrnxmain WHERE acctno='" + strAcctno.replace("'", "''") + "' " +
            "AND amount<0 AND balance>0 AND compcode=N'" + strCompcode.replace("'", "''") + "' ORDER BY datetrnx, itemid";

        String[][] strFields =new String[][]{
                {"datetrnx", "date"},
                {"docno", "char"},
                {"itemdscp", "char"},
                {"balance", "decimal"},
        };

        // Only the balance column has a footer, and it later supplies the total balance.
        String[][] strFooters =new String[][]{
                {"",""},
                {"",""},
                {"",""},
                {"balance","decimal"},
        };

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "docno")){
            spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strFields, strFooters, tlTableLayout);
            //Widen the item description column
            intIndex = 0;
            // Runs over every child row of the table, so column 2, the item description, is set to
            // 600 px in all of them.
            while (intIndex < tlTableLayout.getChildCount()){
                trTableRow = (TableRow)tlTableLayout.getChildAt(intIndex);
                tvTextView = (TextView)trTableRow.getChildAt(2);
                tvTextView.setWidth(600);
                intIndex += 1;
            }
            if (soSoapObject.getPropertyCount() > 0){
                // The account name is taken from the first row, since all rows share one account.
                String strAcctname = ((SoapObject)soSoapObject.getProperty(0)).getProperty("acctname").toString().trim();
                tvFunctionDscp.setText(strAcctno + " - "+ strAcctname);
            }

            //Get Unallocate
            strSqlCommand = "SELECT SUM(balance) FROM " + strTrnxmainTable + " WHERE acctno='" + strAcctno.replace("'", "''") + "' AND amount>0 AND balance>0 AND compcode=N'" + strCompcode.replace("'", "''") +"'";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            // A null reply leaves the unallocated and nett due texts from the previous bind.
            if (soSoapObject == null) return;
            double decUnallocate = 0;
            // If there is no row or the first row is empty, the unallocated amount stays 0.
            if (soSoapObject.getPropertyCount()>0 && ((SoapObject)soSoapObject.getProperty(0)).getPropertyCount()>0){
                decUnallocate = Double.parseDouble(((SoapObject)soSoapObject.getProperty(0)).getProperty(0).toString());
            }
            // The last table row is the footer, whose column 3 holds the formatted balance total.
            trTableRow = (TableRow)tlTableLayout.getChildAt(tlTableLayout.getChildCount() - 1);
            tvTextView = (TextView)trTableRow.getChildAt(3);
            // Thousands separators are removed before parsing, so "1,234.50" becomes 1234.50.
            double decTotalBalance = Double.parseDouble(tvTextView.getText().toString().replace(",",""));
            // For example, a total of 1234.50 with 200.00 unallocated gives 1034.50, shown as
            // "1,034.50" by the format below.
            double decNettDue = decTotalBalance - decUnallocate;

            tvUnallocate.setText(String.format("%,.2f",decUnallocate));
            tvNettDue.setText(String.format("%,.2f",decNettDue));
        }
    }

    private void subAutoRefresh(){
        // Stop the runnable that an earlier call posted
        if (hdHandler != null) hdHandler.removeCallbacks(rnbActivityRefresh);
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                if (!blnKillRunnable) {
                    subTableBind();
                    // Each run schedules the next one 30000 ms later, so the table refreshes every
                    // 30 s until callbacks are removed or blnKillRunnable is set.
                    hdHandler.postDelayed(this, 30000);
                }
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 30000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable =true;
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag that onPause set, so the loop started by subAutoRefresh keeps
        // rescheduling itself.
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
