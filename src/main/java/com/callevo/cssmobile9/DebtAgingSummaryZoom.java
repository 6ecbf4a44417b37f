/*
 * Shows a party's outstanding debit entries in a table, with an unallocated-credit total and a
 * net-due figure, and redraws them every 30 seconds while the screen is in the foreground.
 * onCreate picks table names and captions from the saved product series, then subTableBind builds
 * SQL from saved user settings and hands it to SystemProcedure to run and bind into the
 * TableLayout. A second query sums open credit balances, and this is subtracted from the table's
 * balance footer. A Handler chain re-runs subTableBind, and lifecycle callbacks start or stop it
 * through blnKillRunnable.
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

public class DebtAgingSummaryZoom extends AppCompatActivity {

    //Initialize Variable
    private static SoapObject soSoapObject;
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private static DBHelper dbHelper;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    /**
     * Set by onPause, onStop, onDestroy and onBackPressed, and cleared by onResume; a queued
     * refresh that runs while it is true neither binds nor re-posts itself.
     */
    private boolean blnKillRunnable = false;

    private static int intPartyid;
    private static String strCompcode;
    private static String strAcctno;
    private static String strDeptcode;
    private static String strDeptcodeCaption;
    private static String strSqlCommand;
    private static TableLayout tlTableLayout;
    private static TableRow trTableRow;
    private static TextView tvFunctionDscp;
    private static TextView tvTextView;
    private static TextView lblUnallocate;
    private static TextView tvUnallocate;
    private static TextView lblNettDue;
    private static TextView tvNettDue;
    private static int intSourceDrcr;
    private static int intQueryResultLimit;
    private static String strTrnxmainTable;
    private static String strProductSeries;
    private static String strAppCompcodeTable;
    private static String strDeptcodeTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debt_aging_summary_zoom);

        ActionBar actionBar;
        actionBar = getSupportActionBar();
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

        this.setTitle(dbHelper.getCaption(this, "DEBTAGINGSUMMARY"));
        tvFunctionDscp.setText(dbHelper.getCaption(this, "REDSAAO"));
        lblUnallocate.setText(dbHelper.getCaption(this, "UNALLOCATED") + " : ");
        lblNettDue.setText(dbHelper.getCaption(this, "NETTDUE") + " : ");

        strProductSeries = spUserSettings.getString("strProductSeries", "");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        // Only the table names and captions are chosen here. "SO" sets no department table, and
        // REDSA and REDPM later fall into the default query branch in subTableBind.
        switch (strProductSeries){
            case "SO":
                strAppCompcodeTable = "accompcode";
                strTrnxmainTable = "gltrnxmain";
                break;
            case "REDSA":
                strDeptcodeTable = "redsadeptcode";
                strTrnxmainTable = "redsatrnxmain";
                strDeptcodeCaption = dbHelper.getCaption(this, "PHASECODE");
                intSourceDrcr = 0;
                break;
            case "REDPM":
                strDeptcodeTable = "redpmdeptcode";
                strTrnxmainTable = "redpmtrnxmain";
                strDeptcodeCaption = dbHelper.getCaption(this, "PHASECODE");
                intSourceDrcr = 0;
                break;
            case "STK":
                strDeptcodeTable = "stkdeptcode";
                strTrnxmainTable = "stktrnxmain";
                strDeptcodeCaption = dbHelper.getCaption(this, "LOCATION");
                intSourceDrcr = 0;
                break;
        }

        // Opens the reconnect screen and passes it this class's simple name, but does not return,
        // so the first bind below still runs.
        if (!spSystemProcedure.isConnected(DebtAgingSummaryZoom.this)) {
            startActivity(new Intent(DebtAgingSummaryZoom.this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
        }

        // strDeptcode is never assigned in this class, so null is passed here.
        subTableBind(strDeptcode);
        subAutoRefresh();
    }

    // Doubles single quotes so a value can sit inside a SQL string literal
    private static String sqlEscape(String strValue) {
        if (strValue == null) {
            return null;
        }
        return strValue.replace("'", "''");
    }

    /**
     * The argument is not read; the department filter comes from the saved "strDeptcode" setting
     * instead. Settings are read again on every call, so each refresh uses the current company,
     * account and party values.
     */
    private void subTableBind(String strDeptcode) {
        strCompcode = spUserSettings.getString("strCompcode", "");
        strAcctno = spUserSettings.getString("strAcctno", "");
        String strUserDeptcode = spUserSettings.getString("strDeptcode", "");
        // A missing party id gives -1, which goes into the partyid filter unchanged.
        intPartyid = spUserSettings.getInt("intPartyid", -1);

        String[][] strFields;
        switch (strProductSeries){
            case "SO":
                // The SO series filters by account and company and treats positive amounts with an
                // open balance as debits. The other series filter by party and department and use
                // drcr=0 for debits and drcr=1 for credits.
                strSqlCommand = "SELECT datetrnx, docno, itemdscp, amount, balance, acctno, acctname FROM gltrnxmain "
                        + "WHERE acctno='" + sqlEscape(strAcctno) + "' "
                        + "AND amount>0 AND balance>0 "
                        + "AND compcode=N'" + sqlEscape(strCompcode) + "' "
                        + "ORDER BY datetrnx, itemid";
                // The query returns seven columns, but only five are bound; the extra two are read
                // below to fill the header line.
                strFields = new String[][] {
                        {"datetrnx", "date"}, // strFields has 5 columns.
                        {"docno", "char"},
                        {"itemdscp", "char"},
                        {"amount", "decimal"},
                        {"balance", "decimal"}};
                break;
            case "STK":
                strSqlCommand = "SELECT datetrnx, docno, itemdscp, amount, balance, lotno, name FROM " + strTrnxmainTable + " "
                        + "WHERE partyid=" + Integer.toString(intPartyid) + " "
                        + "AND drcr=0 AND balance>0 AND void=0 "
                        + "AND deptcode=N'" + sqlEscape(strUserDeptcode) + "' "
                        + "ORDER BY datetrnx, itemid";
                strFields = new String[][] {
                        {"datetrnx", "date"},
                        {"docno", "char"},
                        {"itemdscp", "char"},
                        {"amount", "decimal"},
                        {"balance", "decimal"}};
                break;
            default:
                strSqlCommand = "SELECT datetrnx, docno, itemdscp, amount, balance, lotno, name FROM " + strTrnxmainTable + " "
                        + "WHERE partyid=" + Integer.toString(intPartyid) + " "
                        + "AND drcr=0 AND balance>0 AND void=0 "
                        + "AND deptcode=N'" + sqlEscape(strUserDeptcode) + "' "
                        + "ORDER BY datetrnx, itemid";
                strFields = new String[][] {
                        {"datetrnx", "date"},
                        {"docno", "char"},
                        {"itemdscp", "char"},
                        {"amount", "decimal"},
                        {"balance", "decimal"}};
                break;
        }

        // Only the fifth column gets a footer, a total of balance; empty pairs leave the other
        // four footer cells blank.
        String[][] strFooters = new String[][] {
                {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"balance", "decimal"}};

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(DebtAgingSummaryZoom.this, strSqlCommand);
        // Nothing below runs unless validation on the docno column passes, so the unallocated and
        // nett-due labels keep their last values.
        if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "docno")) {
            spSystemProcedure.subTableBindSoapObject(DebtAgingSummaryZoom.this, soSoapObject, strFields, strFooters, tlTableLayout);

            //Display the lot no & name of the first row
            if (soSoapObject.getPropertyCount() > 0) {
                // The first row's account (SO) or lot number, and the matching name, replace the
                // caption set in onCreate. The header therefore changes after the first successful
                // bind.
                String strLotno = ((SoapObject) soSoapObject.getProperty(0)).getProperty(strProductSeries.equals("SO") ? "acctno" : "lotno").toString().trim();
                String strName = ((SoapObject) soSoapObject.getProperty(0)).getProperty(strProductSeries.equals("SO") ? "acctname" : "name").toString().trim();
                tvFunctionDscp.setText(strLotno+" - "+strName);
            }

            //Unallocate + Nett due
            switch (strProductSeries){
                case "SO":
                    strSqlCommand = "SELECT SUM(balance) FROM " + strTrnxmainTable + " "
                            + "WHERE acctno='" + sqlEscape(strAcctno) + "' "
                            + "AND amount<0 AND balance>0 "
                            + "AND compcode=N'" + sqlEscape(strCompcode) + "'";
                    break;
                case "STK":
                    strSqlCommand = "SELECT SUM(balance) FROM " + strTrnxmainTable + " "
                            + "WHERE partyid=" + Integer.toString(intPartyid) + " "
                            + "AND drcr=1 AND balance>0 AND void=0 "
                            + "AND deptcode=N'" + sqlEscape(strUserDeptcode) + "'";
                    break;
                default:
                    strSqlCommand = "SELECT SUM(balance) FROM " + strTrnxmainTable + " "
                            + "WHERE partyid=" + Integer.toString(intPartyid) + " "
                            + "AND drcr=1 AND balance>0 AND void=0 "
                            + "AND deptcode=N'" + sqlEscape(strUserDeptcode) + "'";
                    break;
            }
            // The result is reused in soSoapObject, which replaces the table data held there; the
            // table itself is already bound.
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(DebtAgingSummaryZoom.this, strSqlCommand);
            if (soSoapObject == null) return;
            double decUnallocate = 0;
            // If there is no row or no column, the unallocated total stays 0, so nett due equals
            // the total balance.
            if (soSoapObject.getPropertyCount() > 0 && ((SoapObject) soSoapObject.getProperty(0)).getPropertyCount() > 0) {
                decUnallocate = Double.parseDouble(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
            }
            // Reads the total from the last table row, column index 4, which matches the balance
            // footer entry at index 4 of strFooters. This depends on the bind step adding that
            // footer row last.
            trTableRow = (TableRow) tlTableLayout.getChildAt(tlTableLayout.getChildCount() - 1);
            tvTextView = (TextView) trTableRow.getChildAt(4); //total balance
            // Removes thousands separators before parsing. For example, "1,250.00" becomes
            // 1250.00; with an unallocated total of 200 the nett due is 1050.00, which is shown as
            // "1,050.00".
            double decTotalBalance = Double.parseDouble(tvTextView.getText().toString().replace(",",""));
            double decNettDue = decTotalBalance - decUnallocate;
            tvUnallocate.setText(String.format("%,.2f", decUnallocate));
            tvNettDue.setText(String.format("%,.2f", decNettDue));
        }
    }

    // Auto-refresh every 30s
    private void subAutoRefresh(){
        // Stop any previously scheduled refresh so only one chain runs
        if (hdHandler != null && rnbActivityRefresh != null) {
            hdHandler.removeCallbacks(rnbActivityRefresh);
        }
        // A fresh Handler is made on each call, so the removeCallbacks above must use the old
        // handler before this line replaces it.
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                // The flag check stops a run that is already queued. Re-posting with this keeps
                // the same runnable, so a single removeCallbacks cancels the chain.
                if (!blnKillRunnable) {
                    subTableBind(strDeptcode);
                    hdHandler.postDelayed(this, 30000);
                }
            }
        };
        // The first refresh comes 30 seconds after scheduling. onCreate's call is replaced at once
        // by the one in onResume.
        hdHandler.postDelayed(rnbActivityRefresh, 30000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The queue is cleared and the flag set so that no refresh binds against a finishing
        // activity; the custom slide transition runs after finish.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        this.finish();
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag must be cleared before rescheduling, or the new runnable would exit on its
        // first run without re-posting.
        blnKillRunnable = false;
        subAutoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both steps are needed: removeCallbacks drops the queued run, and the flag stops a run
        // that is already in progress from posting again.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // This repeats the onPause cleanup, so the chain also stays stopped if onStop runs without
        // the usual pause first.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is the last cleanup. Because the chain is cancelled here, no later post keeps the
        // destroyed activity referenced through the anonymous runnable.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

}
