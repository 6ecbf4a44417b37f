/*
 * Shows a ledger for one cash or bank account of a chosen company over a chosen month, built from
 * SQL that SystemProcedure sends to a web service, and offers a static helper that computes the
 * same account's latest balance for a dashboard. onCreate fills four spinners in order (company,
 * account, month, dashboard reading); a company change rebinds the account and month lists, and
 * every company, account or month change ends in subTableBind. subTableBind sums a balance brought
 * forward from gltrnxmain and from each active module's "<app>trnxmain" table that exists, unions
 * the month's rows, and turns signed amounts into debit, credit and running-balance columns. A
 * Handler reruns subTableBind every 30 seconds from onResume until onPause, onStop, onDestroy or
 * back. Selections are saved in the "spUserSettings" preferences, which is how subDashboardReading
 * learns the account and company.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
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
import java.util.Arrays;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Months;
import org.ksoap2.serialization.SoapObject;

/**
 * All fields except the refresh ones are static, so they are shared across instances and with
 * subDashboardReading, which reassigns spSystemProcedure, spUserSettings, the connection strings
 * and the scratch SOAP fields.
 */
public class CashBank extends AppCompatActivity {

    private static SystemProcedure spSystemProcedure;
    private static DBHelper dbHelper;
    private static SharedPreferences spUserSettings;
    private static SoapObject soSoapObject, sopProperty;
    private static Object objObject;
    /**
     * Scratch item array for whichever spinner is being bound; each databind method replaces it,
     * so it matches only the list bound last.
     */
    private static String[] strItemList;
    /**
     * strCompcode is the selected company code that every query filters on; it must be set before
     * the account, month and table queries run.
     */
    private static String strWebservice, strServer, strDatabaseName, strSqlCommand, strDefault, strProductSeries,
            strCompcode;
    private static ListView lvListView1;
    private static Spinner ddlCompcode, ddlAcctname, ddlPeriodMonth, ddlDashboardReading;
    private static TextView tvCompcode, tvAcctname, tvPeriodMonth, tvDashboardReading;
    /**
     * Rows are kept in the same order as the account spinner items, so a spinner position is also
     * the cursor position of that account, with acctno in column 0 and acctname in column 1.
     */
    private static MatrixCursor csrAcctname;
    /**
     * intFooter is reset to 0 before each bind and handed to ListViewAdapter1; intIndex is the
     * loop counter of ddlAcctnameDatabind.
     */
    private static int intIndex, intQueryResultLimit, intFooter;
    /**
     * Parallel to the month spinner: entry i is the first day of month i as a D/M/Y string, which
     * subTableBind parses back into a DateTime.
     */
    private static String[] astrMonthDate;

    /**
     * Read by the refresh runnable before each run; true after pause, stop, destroy or back, and
     * false again in onResume.
     */
    private boolean blnKillRunnable = false;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    /**
     * Base unit in milliseconds; the refresh uses it times six, 5,000 × 6 = 30,000 ms, so one
     * refresh every 30 seconds.
     */
    private static final int UPDATE_INTERVAL = 1000 * 5; // Update interval

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_bank);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        // Both the activity and subDashboardReading open the same "spUserSettings" file, which is
        // how selections made here reach the dashboard reading.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        setTitle(dbHelper.getCaption(this, "CASHBANK"));

        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        strProductSeries = spUserSettings.getString("strProductSeries", "");

        lvListView1 = (ListView) findViewById(R.id.lvListView1);
        tvCompcode = (TextView) findViewById(R.id.tvCompcode);
        ddlCompcode = (Spinner) findViewById(R.id.ddlCompcode);
        tvAcctname = (TextView) findViewById(R.id.tvAcctname);
        ddlAcctname = (Spinner) findViewById(R.id.ddlAcctname);
        tvPeriodMonth = (TextView) findViewById(R.id.tvPeriodMonth);
        ddlPeriodMonth = (Spinner) findViewById(R.id.ddlPeriodMonth);
        tvDashboardReading = (TextView) findViewById(R.id.tvDashboardReading);
        ddlDashboardReading = (Spinner) findViewById(R.id.ddlDashboardReading);

        tvCompcode.setText(dbHelper.getCaption(this, "COMPCODE"));
        tvAcctname.setText(dbHelper.getCaption(this, "ACCTNAME"));
        tvPeriodMonth.setText(dbHelper.getCaption(this, "PERIODMONTH"));
        tvDashboardReading.setText(dbHelper.getCaption(this, "DASHBOARDREADING"));

        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        // Without a connection this hands off to ReconnectActivity, passing this class's simple
        // name so it can come back here, and skips all binding; otherwise the company spinner is
        // filled first because strCompcode feeds the account and month queries, and only then are
        // the table and the 30-second refresh started.
        if (!spSystemProcedure.isConnected(this)) {
            startActivity(new Intent(this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }

        // Compcode
        subCompcodeDll();

        // Account Name
        ddlAcctnameDatabind();

        // Period Month
        ddlPeriodMonthDatabind();

        // ddlDashboardReading
        ddlDashboardReadingDatabind();

        // Bind the table based on the selected values
        subTableBind();

        // Auto refresh
        subAutoRefresh();

    }

    /**
     * Builds the ledger for the selected account and month. It first totals a balance brought
     * forward, B/F, from posted gltrnxmain rows dated before the month and from unposted rows of
     * each active module table dated from glcommence up to the month start, then fetches the
     * month's rows from the same sources in one UNION ALL query ordered by dateacct, inserts a B/F
     * row, and fills the debit, credit and running balance columns. Each call sends one query per
     * source and direction to the web service.
     */
    private void subTableBind() {

        // An empty account list or a company without financial years leaves a spinner with no
        // selection, and then nothing is bound.
        if (ddlAcctname.getSelectedItem() == null || ddlPeriodMonth.getSelectedItem() == null) {
            return;
        }

        // The cursor rows follow the spinner order, so the selected position fetches the account
        // number from column 0.
        csrAcctname.moveToPosition(ddlAcctname.getSelectedItemPosition());
        String strAcctno = csrAcctname.getString(0);

        // astrMonthDate is indexed by the month spinner position, so both must come from the same
        // ddlPeriodMonthDatabind call.
        DateTime dateBegin = spSystemProcedure.dateDMYtoDateTime(astrMonthDate[ddlPeriodMonth.getSelectedItemPosition()]);
        // dateEnd is the month's last day: a begin of 1 Mar gives 1 Apr minus one day, 31 Mar; 1
        // Feb in a non-leap year gives 28 Feb.
        DateTime dateEnd = dateBegin.plusMonths(1).plusDays(-1);

        // Get the initial balance B/F from all transaction before the accounting date of the selected month
        double decBalanceCF = 0d;

        // Get a list of available tables
        strSqlCommand = "SELECT table_name FROM INFORMATION_SCHEMA.TABLES";
        // The table list is used only to skip modules whose "<app>trnxmain" table is absent from
        // this database.
        SoapObject soTableName = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        if (!spSystemProcedure.subSoapObjectValidate(soTableName, "table_name")) {
            return;
        }

        // Get a list of installed modules
        strSqlCommand = "SELECT * FROM sysmenu WHERE active=1";
        // Each active sysmenu row's app column names a module; its lowercase trimmed value
        // prefixes the module's transaction table and fills the source column.
        SoapObject soSysmenu = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // gltrnxmain
        strSqlCommand = "SELECT SUM(amount) AS amount FROM gltrnxmain WHERE acctno='" + strAcctno + "' AND compcode=N'" +
                strCompcode + "' AND dateacct<'" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "'";
        // gltrnxmain amounts are summed and added to B/F with their own sign, which later decides
        // debit or credit; a result without an amount property leaves B/F unchanged.
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        if (soSoapObject.getPropertyCount() > 0) {
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount")) {
                decBalanceCF += Double.parseDouble(sopProperty.getProperty("amount").toString());
            }
        }

        // glcommence is the company's GL start date; Joda's DateTime.parse reads it as an
        // ISO-style string, and module rows dated before it are left out of both the B/F sums and
        // the month's rows.
        objObject = spSystemProcedure.subTableInfo(this, "accompcode", "compcode=N'" + strCompcode + "'", "glcommence",
                strWebservice, strServer, strDatabaseName);
        String strGlcommence = (String) objObject;
        DateTime dateGlcommence = DateTime.parse(strGlcommence);

        // Get data from created table
        String strTrnxmainSql;
        // The gltrnxmain branch tags its rows with drcr 2 so the sign flip below leaves their
        // amounts alone, and fills debit, credit and balance with 0.0 placeholders; every UNION
        // ALL branch must keep this column list and order.
        strTrnxmainSql = "SELECT source, datepost, dateacct, deptcode, docno, refno, manualno, partyname, itemdscp, amount, " +
                "2 AS drcr, 0.0 AS debitamount, 0.0 AS creditamount, 0.0 AS balancecd FROM gltrnxmain WHERE acctno='" + strAcctno + "' AND " +
                "compcode=N'" + strCompcode + "' AND dateacct>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "' AND dateacct<='" +
                spSystemProcedure.dateDateTimeToMDY(dateEnd) + "'";

        // For each active module, the inner loop looks for a table whose trimmed name equals
        // "<app>trnxmain" exactly; only a match triggers that module's two B/F queries and its
        // union branch.
        for (int intSysmenuIndex = 0; intSysmenuIndex < soSysmenu.getPropertyCount(); intSysmenuIndex++) {

            SoapObject sopSysmenu = (SoapObject) soSysmenu.getProperty(intSysmenuIndex);
            String strSource = sopSysmenu.getProperty("app").toString().trim().toLowerCase();

            String strTableName = strSource + "trnxmain";

            for (int intTableNameIndex = 0; intTableNameIndex < soTableName.getPropertyCount(); intTableNameIndex++) {

                SoapObject sopTableName = (SoapObject) soTableName.getProperty(intTableNameIndex);
                if (sopTableName.getProperty("table_name").toString().trim().equals(strTableName)) {

                    // Unposted module rows whose glcode debits this account, dated from glcommence
                    // to before the month start and not voided by the month start, add to B/F.
                    strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strTableName + " AS a, glcode AS b WHERE b.debitacctno>'' AND " +
                            "b.debitacctno='" + strAcctno + "' AND a.glcode=b.glcode AND a.deptcode=b.deptcode AND b.app='" + strSource +
                            "' AND (a.datevoid IS NULL OR a.datevoid>'" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "') AND " +
                            "a.compcode=N'" + strCompcode + "' AND b.compcode=N'" + strCompcode + "' AND dateacct<'" +
                            spSystemProcedure.dateDateTimeToMDY(dateBegin) + "' AND datepost IS NULL AND dateacct>='" +
                            spSystemProcedure.dateDateTimeToMDY(dateGlcommence) + "'";
                    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                    if (soSoapObject.getPropertyCount() > 0) {

                        sopProperty = (SoapObject) soSoapObject.getProperty(0);
                        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount")) {
                            decBalanceCF += Double.parseDouble(sopProperty.getProperty("amount").toString());
                        }
                    }

                    // The same sum for glcodes that credit this account is subtracted, so for
                    // module rows the glcode, not the sign of the amount, sets the direction.
                    strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strTableName + " AS a, glcode AS b WHERE b.creditacctno>'' AND " +
                            "b.creditacctno='" + strAcctno + "' AND a.glcode=b.glcode AND a.deptcode=b.deptcode AND b.app='" + strSource +
                            "' AND (a.datevoid IS NULL OR a.datevoid>'" + spSystemProcedure.dateDateTimeToMDY(dateBegin) + "') AND " +
                            "a.compcode=N'" + strCompcode + "' AND b.compcode=N'" + strCompcode + "' AND dateacct<'" +
                            spSystemProcedure.dateDateTimeToMDY(dateBegin) + "' AND datepost IS NULL AND dateacct>='" +
                            spSystemProcedure.dateDateTimeToMDY(dateGlcommence) + "'";
                    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                    if (soSoapObject.getPropertyCount() > 0) {

                        sopProperty = (SoapObject) soSoapObject.getProperty(0);
                        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount")) {
                            decBalanceCF -= Double.parseDouble(sopProperty.getProperty("amount").toString());
                        }
                    }

                    // The month's unposted rows for glcodes that debit or credit this account, not
                    // voided by the month end, are appended; docno becomes the first two glcode
                    // characters followed by the trimmed document number, and drcr comes from the
                    // module row.
                    strTrnxmainSql += " UNION ALL SELECT '" + strSource + "' AS source, datepost, dateacct, a.deptcode, " +
                            "LEFT(a.glcode,2)+LTRIM(STR(docno)) AS docno, refno, manualno, '' AS partyname, a.itemdscp, amount, a.drcr, 0.0 AS debitamount, " +
                            "0.0 AS creditamount, 0.0 AS balancecd FROM " + strTableName + " AS a, glcode AS b WHERE (b.debitacctno>''" +
                            " AND b.debitacctno='" + strAcctno + "' OR b.creditacctno>'' AND b.creditacctno='" + strAcctno + "') AND " +
                            "a.glcode=b.glcode AND a.deptcode=b.deptcode AND b.app='" + strSource + "' AND a.compcode=N'" + strCompcode +
                            "' AND b.compcode=N'" + strCompcode + "' AND dateacct>='" + spSystemProcedure.dateDateTimeToMDY(dateBegin) +
                            "' AND dateacct<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "' AND datepost IS NULL AND dateacct>='" +
                            spSystemProcedure.dateDateTimeToMDY(dateGlcommence) + "' AND (a.datevoid IS NULL OR a.datevoid>'" +
                            spSystemProcedure.dateDateTimeToMDY(dateEnd) + "')";

                }
            }
        }

        // Sorting the whole union by dateacct puts rows from all sources in date order, which the
        // running balance below relies on.
        strTrnxmainSql += " ORDER BY dateacct";

        SoapObject soRepoData = spSystemProcedure.subWSSqlDataAdapter(this, strTrnxmainSql);

        // Column spec for subSoapObjectArrayList and the adapter; the list keys are Column0 to
        // Column6 in this order, so Column5 is the amount and Column6 is drcr.
        String[][] strFields = new String[7][];
        strFields[0] = new String[]{"dateacct", "date"}; // 0 - Accounting date
        strFields[1] = new String[]{"docno", "char"}; // 1 - Document number
        strFields[2] = new String[]{"debitamount", "decimal"}; // 2 - Debit amount
        strFields[3] = new String[]{"creditamount", "decimal"}; // 3 - Credit amount
        strFields[4] = new String[]{"balancecd", "decimal"}; // 4 - Balance carried down
        strFields[5] = new String[]{"amount", "decimal"}; // 5 - Amount
        strFields[6] = new String[]{"drcr", "int"}; // 6 - Debit or credit

        intFooter = 0;
        ArrayList<HashMap<String, String>> alArrayList = spSystemProcedure.subSoapObjectArrayList(this, soRepoData, strFields, null);

        // Loops start at index 1, so the first list entry is not treated as a transaction. Module
        // rows with drcr 0 get a negated amount, for example 150 becomes -150, and so end in the
        // credit column; drcr 1 and the gltrnxmain drcr 2 keep their sign. Commas are stripped
        // because amounts may arrive with thousands separators.
        for (int intRownum = 1; intRownum < alArrayList.size(); intRownum++) {

            int intDrcr = Integer.parseInt(alArrayList.get(intRownum).get("Column6"));
            if (intDrcr == 0) {

                double decAmount = Double.parseDouble((alArrayList.get(intRownum).get("Column5")).replace(",", ""));
                HashMap<String, String> hmHashMap = alArrayList.get(intRownum);

                hmHashMap.put("Column5", Double.toString(-decAmount));

                alArrayList.set(intRownum, hmHashMap);

            }
        }

        // The B/F row is dated on the month's first day and carries decBalanceCF as its amount;
        // putting it at index 1 makes it the first row the running balance adds.
        HashMap<String, String> hmHashMap = new HashMap<String, String>();

        hmHashMap.put("Column0", spSystemProcedure.dateDateTimeToDMY(dateBegin));
        hmHashMap.put("Column1", dbHelper.getCaption(this, "BALANCE B/F"));
        // Debit amount
        hmHashMap.put("Column2", "0");
        // Credit amount
        hmHashMap.put("Column3", "0");
        // Balance carried down
        hmHashMap.put("Column4", "0");
        // Amount
        hmHashMap.put("Column5", Double.toString(decBalanceCF));
        // Dr/Cr
        hmHashMap.put("Column6", "");

        alArrayList.add(1, hmHashMap);

        double decBalanceCD = 0d;
        // Positive amounts go to the debit column and negative ones to the credit column as a
        // positive number; a zero amount writes neither. Example: B/F 1,000 gives debit 1,000.00
        // and balance 1,000.00, then -250 gives credit 250.00 and balance 750.00.
        for (int intRownum = 1; intRownum < alArrayList.size(); intRownum++) {

            double decAmount = Double.parseDouble((alArrayList.get(intRownum).get("Column5")).replace(",", ""));
            HashMap<String, String> hmHashMap1 = alArrayList.get(intRownum);

            hmHashMap1.put("Column5", Double.toString(-decAmount));

            if (decAmount > 0) {
                hmHashMap1.put("Column2", String.format("%,.2f", decAmount));
            }
            else if (decAmount < 0) {
                hmHashMap1.put("Column3", String.format("%,.2f", -decAmount));
            }
            decBalanceCD += decAmount;
            hmHashMap1.put("Column4", String.format("%,.2f", decBalanceCD));

        }

        // Dropping Column5 and Column6 from every entry, index 0 included, leaves only date,
        // document, debit, credit and balance for display.
        for (int intRownum = 0; intRownum < alArrayList.size(); intRownum++) {
            HashMap<String, String> hmHashMap1 = alArrayList.get(intRownum);
            hmHashMap1.remove("Column5");
            hmHashMap1.remove("Column6");
        }

        ListViewAdapter1 lvaListViewAdapter = new ListViewAdapter1(CashBank.this, alArrayList, strFields, intFooter);
        lvListView1.setAdapter(lvaListViewAdapter);

    }

    /**
     * Fills the company spinner from accompcode through SystemProcedure and picks up its current
     * selection before any company-filtered query runs. A later company change stores the code
     * under "strCompcode", which subDashboardReading reads, then rebinds the account and month
     * spinners before the table, since both depend on the company.
     */
    private void subCompcodeDll() {

        spSystemProcedure.subCompcodeDll(this, ddlCompcode, "accompcode");

        // Refresh strCompcode
        if (ddlCompcode.getSelectedItem() != null) {
            strCompcode = ddlCompcode.getSelectedItem().toString().trim();
        }

        ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                strCompcode = parent.getSelectedItem().toString().trim();
                spUserSettings.edit().putString("strCompcode", parent.getSelectedItem().toString().trim()).apply();

                // Account name and period month
                ddlAcctnameDatabind();
                ddlPeriodMonthDatabind();

                // Bind the table based on the selected values
                subTableBind();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Loads the company's non-header glchart accounts with acctlink 2, sorted by name, into the
     * spinner and into csrAcctname in the same order. The selection is restored by account name
     * from "strCashBankAcctname", falling back to the first account.
     */
    private void ddlAcctnameDatabind() {

        strSqlCommand = "SELECT acctno, acctname FROM glchart WHERE compcode=N'" + strCompcode + "' AND header=0 AND " +
                "acctlink=2 ORDER BY acctname";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(CashBank.this, strSqlCommand);

        strItemList = new String[soSoapObject.getPropertyCount()];
        csrAcctname = new MatrixCursor(new String[]{"acctno", "acctname"});
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {

            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("acctname").toString().trim();
            csrAcctname.addRow(new String[]{((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("acctno").toString().trim(),
                    ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("acctname").toString().trim()});

        }

        ddlAcctname.setAdapter(new ArrayAdapter(CashBank.this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        if (ddlAcctname.getCount() > 0) {
            strDefault = spUserSettings.getString("strCashBankAcctname", "");
            if (SystemProcedure.subSpinnerFindItemByValue(ddlAcctname, strDefault) >= 0) {
                // indexOf returns the first match, so with duplicate account names the first of
                // them is selected.
                ddlAcctname.setSelection(Arrays.asList(strItemList).indexOf(strDefault));
            } else {
                ddlAcctname.setSelection(0);
            }
        }

        ddlAcctname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both the name, used to restore the selection here, and the account number, read
                // by subDashboardReading, are saved on each selection.
                spUserSettings.edit().putString("strCashBankAcctname", parent.getSelectedItem().toString().trim()).apply();

                // Save strCashBankAcctno for use in the dashboard reading
                csrAcctname.moveToPosition(ddlAcctname.getSelectedItemPosition());
                spUserSettings.edit().putString("strCashBankAcctno", csrAcctname.getString(0)).apply();

                subTableBind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Lists every month from the first financial year's yearbegin to the last one's yearend and
     * keeps astrMonthDate in step with the items. Clearing the adapter first means a company
     * without glfinyear rows ends with an empty spinner, so subTableBind returns early.
     */
    private void ddlPeriodMonthDatabind() {

        ddlPeriodMonth.setAdapter(null);

        strSqlCommand = "SELECT * FROM glfinyear WHERE compcode=N'" + strCompcode + "' ORDER BY yearend";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        if (soSoapObject.getPropertyCount() != 0) {

            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            DateTime dateEarliest = DateTime.parse(sopProperty.getProperty("yearbegin").toString());
            sopProperty = (SoapObject) soSoapObject.getProperty(soSoapObject.getPropertyCount() - 1);
            DateTime dateLatest = DateTime.parse(sopProperty.getProperty("yearend").toString());

            int intThisMonth = -1;
            // Example: yearbegin 1 Jan 2020 and yearend 31 Dec 2021 are 23 whole months apart, so
            // 24 slots; the loop runs from Jan 2020 while before 31 Dec 2021, producing the 24
            // months up to Dec 2021.
            int intMonthCount = Months.monthsBetween(dateEarliest, dateLatest).getMonths() + 1;
            astrMonthDate = new String[intMonthCount];
            strItemList = new String[intMonthCount];
            int intCount = -1;
            for (DateTime dateDatePosition = dateEarliest; dateDatePosition.isBefore(dateLatest); dateDatePosition = dateDatePosition.plusMonths(1)) {

                // Prevent the loop from producing more dates than originally intended
                if (++intCount == intMonthCount) {
                    break;
                }

                String strMonthName = dateDatePosition.toString("MMM");

                // Labels read like "2020 Jan", with the month abbreviation in the device's default
                // locale.
                strItemList[intCount] = Integer.toString(dateDatePosition.getYear()) + " " + strMonthName;
                astrMonthDate[intCount] = spSystemProcedure.dateDateTimeToDMY(dateDatePosition);

                // Remembers the index of the current calendar month so it can be preselected.
                if (dateDatePosition.getMonthOfYear() == DateTime.now().getMonthOfYear() && dateDatePosition.getYear() == DateTime.now().getYear()) {
                    intThisMonth = intCount;
                }
            }

            ddlPeriodMonth.setAdapter(new ArrayAdapter(CashBank.this, android.R.layout.simple_spinner_dropdown_item, strItemList));
            if (intThisMonth >= 0) {
                ddlPeriodMonth.setSelection(intThisMonth);
            } else {
                // When today falls outside the range, the second-to-last month is selected; with
                // 24 entries that is index 22, Nov 2021 in the example above.
                ddlPeriodMonth.setSelection(ddlPeriodMonth.getCount() - 2);
            }

            ddlPeriodMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    subTableBind();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }

    }

    /**
     * Offers two options whose position is stored under "intCashBankDashboardReading": 0 turns the
     * dashboard reading off and 1 asks subDashboardReading for the latest balance. The saved
     * position is restored on entry.
     */
    private void ddlDashboardReadingDatabind() {

        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(this, "NOTHING");
        strItemList[1] = dbHelper.getCaption(this, "LATESTBALANCE");

        ddlDashboardReading.setAdapter(new ArrayAdapter(CashBank.this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        int intCashBankDashboardReading = spUserSettings.getInt("intCashBankDashboardReading", 0);
        ddlDashboardReading.setSelection(intCashBankDashboardReading);
        ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                spUserSettings.edit().putInt("intCashBankDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Posts a self-scheduling runnable on a Handler bound to the calling thread's Looper; onCreate
     * and onResume both call this, hence the removal of the earlier runnable.
     */
    private void subAutoRefresh() {
        // Stop the runnable that an earlier call posted
        if (hdHandler != null) hdHandler.removeCallbacks(rnbActivityRefresh);

        hdHandler = new Handler();
        // Each run rebinds the table and schedules itself 30 seconds later unless blnKillRunnable
        // is set, so subTableBind's web service calls run on this Handler's thread.
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                if (!blnKillRunnable) {
                    subTableBind();
                    hdHandler.postDelayed(this, UPDATE_INTERVAL * 6);
                }
            }
        };

        hdHandler.postDelayed(rnbActivityRefresh, UPDATE_INTERVAL * 6);

    }

    /**
     * Computes the latest balance of the account saved under "strCashBankAcctno" for the company
     * under "strCompcode", using only preferences and a Context, so it can run without this
     * activity. It mirrors subTableBind's B/F sums but counts everything up to now and leaves out
     * every voided module row. It returns 0 when the reading is off, no account is saved, a table
     * or sysmenu check fails, or a web service result is null.
     */
    public static int subDashboardReading(Context context) {

        spSystemProcedure = new SystemProcedure();
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        int intDashboardReading = spUserSettings.getInt("intCashBankDashboardReading", 0);

        // Reading 0 is to not show any dashboard reading
        if (intDashboardReading == 0) {
            // intDashboardReadingOption records whether the dashboard shows a reading: 0 here, 1
            // once the table and module lists pass their checks.
            spUserSettings.edit().putInt("intDashboardReadingOption", 0).apply();
            return 0;
        }

        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");

        // Get the account number
        String strAcctno = spUserSettings.getString("strCashBankAcctno", "");
        String strCompcode = spUserSettings.getString("strCompcode", "");
        if (strAcctno.equals("")) {
            return 0;
        }

        DateTime dateEnd = DateTime.now();

        // Get the latest balance from all transactions up to today
        double decBalanceCF = 0d;

        // Get a list of available tables
        strSqlCommand = "SELECT table_name FROM INFORMATION_SCHEMA.TABLES";
        SoapObject soTableName = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
        if (!spSystemProcedure.subSoapObjectValidate(soTableName, "table_name")) {
            return 0;
        }

        // Get a list of installed modules
        strSqlCommand = "SELECT * FROM sysmenu WHERE active=1";
        SoapObject soSysmenu = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);

        if (!spSystemProcedure.subSoapObjectValidate(soSysmenu, "itemid")) {
            return 0;
        }

        // This is stored before the balance queries, so a later return of 0 leaves the option at
        // 1.
        spUserSettings.edit().putInt("intDashboardReadingOption", 1).apply();

        // gltrnxmain
        strSqlCommand = "SELECT SUM(amount) AS amount FROM gltrnxmain WHERE acctno='" + strAcctno + "' AND compcode=N'" +
                strCompcode + "' AND dateacct<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
        if (soSoapObject == null) {
            return 0;
        }
        else if (soSoapObject.getPropertyCount() > 0) {
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount")) {
                decBalanceCF += Double.parseDouble(sopProperty.getProperty("amount").toString());
            }
        }

        objObject = spSystemProcedure.subTableInfo(context, "accompcode", "compcode=N'" + strCompcode + "'", "glcommence",
                strWebservice, strServer, strDatabaseName);
        if (objObject == null) {
            return 0;
        }
        String strGlcommence = (String) objObject;
        DateTime dateGlcommence = DateTime.parse(strGlcommence);

        for (int intSysmenuIndex = 0; intSysmenuIndex < soSysmenu.getPropertyCount(); intSysmenuIndex++) {

            SoapObject sopSysmenu = (SoapObject) soSysmenu.getProperty(intSysmenuIndex);
            String strSource = sopSysmenu.getProperty("app").toString().trim().toLowerCase();

            String strTableName = strSource + "trnxmain";

            for (int intTableNameIndex = 0; intTableNameIndex < soTableName.getPropertyCount(); intTableNameIndex++) {

                SoapObject sopTableName = (SoapObject) soTableName.getProperty(intTableNameIndex);
                if (sopTableName.getProperty("table_name").toString().trim().equals(strTableName)) {

                    // Unlike subTableBind, any module row with a datevoid is left out, whatever
                    // the void date.
                    strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strTableName + " AS a, glcode AS b WHERE b.debitacctno>'' AND " +
                            "b.debitacctno='" + strAcctno + "' AND a.glcode=b.glcode AND a.deptcode=b.deptcode AND b.app='" + strSource +
                            "' AND a.datevoid IS NULL AND a.compcode=N'" + strCompcode + "' AND b.compcode=N'" + strCompcode + "' " +
                            "AND dateacct<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "' AND datepost IS NULL AND " +
                            "dateacct>='" + spSystemProcedure.dateDateTimeToMDY(dateGlcommence) + "'";
                    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
                    if (soSoapObject == null) {
                        return 0;
                    }
                    else if (soSoapObject.getPropertyCount() > 0) {

                        sopProperty = (SoapObject) soSoapObject.getProperty(0);
                        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount")) {
                            decBalanceCF += Double.parseDouble(sopProperty.getProperty("amount").toString());
                        }
                    }

                    strSqlCommand = "SELECT SUM(amount) AS amount FROM " + strTableName + " AS a, glcode AS b WHERE b.creditacctno>'' AND " +
                            "b.creditacctno='" + strAcctno + "' AND a.glcode=b.glcode AND a.deptcode=b.deptcode AND b.app='" + strSource +
                            "' AND a.datevoid IS NULL AND a.compcode=N'" + strCompcode + "' AND b.compcode=N'" + strCompcode + "' AND " +
                            "dateacct<='" + spSystemProcedure.dateDateTimeToMDY(dateEnd) + "' AND datepost IS NULL AND " +
                            "dateacct>='" + spSystemProcedure.dateDateTimeToMDY(dateGlcommence) + "'";
                    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
                    if (soSoapObject == null) {
                        return 0;
                    }
                    else if (soSoapObject.getPropertyCount() > 0) {

                        sopProperty = (SoapObject) soSoapObject.getProperty(0);
                        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount")) {
                            decBalanceCF -= Double.parseDouble(sopProperty.getProperty("amount").toString());
                        }
                    }

                }
            }
        }

        // The cast drops the fraction toward zero: 1,234.99 returns 1234 and -10.5 returns -10.
        return (int) decBalanceCF;

    }

    /**
     * Stops the refresh so no run fires after leaving, then finishes with a pull-in-left,
     * push-out-right transition in place of the default one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Stop the auto refresh before leaving
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        finish();

        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * On first launch this follows onCreate, so the table is bound a second time and
     * subAutoRefresh replaces the runnable onCreate posted.
     */
    @Override
    public void onResume() {
        super.onResume();

        blnKillRunnable = false;

        // Bind the table based on the selected values
        subTableBind();

        subAutoRefresh();
    }

    /**
     * onPause, onStop and onDestroy each remove the pending run and set the flag, so the refresh
     * stays off until onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();

        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

}
