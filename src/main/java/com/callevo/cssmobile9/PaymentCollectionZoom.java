/*
 * Shows how one payment document was allocated. On creation it reads the product series and
 * document number from shared preferences and picks that series' transaction and offset tables. It
 * then runs two SQL queries through the web service adapter. The first lists the items the payment
 * was offset against, bound into a table. The second fetches the payment's own amount and
 * unallocated balance into two text views. With no connection it opens NoConnectionActivity. If
 * the first query returns nothing it opens ReconnectActivity. Both receive this class's simple
 * name, and the web queries are skipped.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TableLayout;
import android.widget.TextView;

import org.ksoap2.serialization.SoapObject;

public class PaymentCollectionZoom extends AppCompatActivity {
    /* Let objects declaration */
    private static DBHelper dbHelper;
    /**
     * All state is held in static fields shared by every instance of this activity, and each
     * onCreate overwrites it.
     */
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private static SoapObject soSoapObject, sopProperty;
    private static TextView tvFunctionDscp, lblBalance, tvBalance, lblAmount, tvAmount;
    private static TableLayout tlTableLayout;
    /**
     * Only SO reads strCompcode; the other series read strDeptcode. A series not listed in the
     * switch leaves the table names unset, or holding an earlier instance's values, since the
     * fields are static.
     */
    private static String strProductSeries, strTrnxmainTable, strOffsetTable, strSqlCommand, strDocno, strCompcode, strDeptcode;
    private static int intQueryResultLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* The activity is being created. */
        /* Call the super class onCreate to complete the creation of activity like the view hierarchy */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_collection_zoom);

        /* Display Toolbar logo */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);


        /* Assign value to objects */
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);
        tvFunctionDscp = (TextView) findViewById(R.id.tvFunctionDscp);
        lblBalance = (TextView) findViewById(R.id.lblBalance);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        lblAmount = (TextView) findViewById(R.id.lblAmount);
        tvAmount = (TextView) findViewById(R.id.tvAmount);

        /* Assign label and caption */
        setTitle(dbHelper.getCaption(this, "PAYMENTCOLLECTION"));
        lblBalance.setText(dbHelper.getCaption(this, "UNALLOCATED") + " : ");
        lblAmount.setText(dbHelper.getCaption(this, "PAYMENTAMOUNT") + " : ");

        /* Get application setting's data */
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        // The series decides the table pair and the scope filter: company code for SO, department
        // code for STK, REDPM and REDSA.
        switch (strProductSeries) {
            case "STK":
                strTrnxmainTable = "stktrnxmain";
                strOffsetTable = "stkoffset";

                strDeptcode = spUserSettings.getString("strDeptcode", "");
                break;
            case "SO":
                strTrnxmainTable = "gltrnxmain";
                strOffsetTable = "gloffset";

                strCompcode = spUserSettings.getString("strCompcode", "");
                break;
            case "REDPM":
                strTrnxmainTable = "redpmtrnxmain";
                strOffsetTable = "redpmoffset";

                strDeptcode = spUserSettings.getString("strDeptcode", "");
                break;
            case "REDSA":
                strTrnxmainTable = "redsatrnxmain";
                strOffsetTable = "redsaoffset";

                strDeptcode = spUserSettings.getString("strDeptcode", "");
                break;
        }

        /* Check server connection */
        if (!spSystemProcedure.isConnected(this)) {
            /* When not connected */
            startActivity(new Intent(this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            // Returning here keeps the web queries from running after control has passed to the
            // no-connection screen.
            return;
        }

        /* Initialize variable */
        strDocno = spUserSettings.getString("strDocno", "");

        /* Fetch data */
        switch (strProductSeries) {
            // For SO the document number is quoted as text, and the payment line is the one with a
            // negative amount. Offset rows whose critemid is the payment's itemid lead through
            // dritemid to the items paid. For example, a payment offset against two invoices
            // yields two rows, each with its allocated offsetamount.
            case "SO":
                strSqlCommand = "SELECT c.datetrnx, c.docno, c.itemdscp, c.amount, c.balance, b.offsetamount AS allocate " +
                        "FROM " + strTrnxmainTable + " AS a " +
                        "LEFT JOIN " + strOffsetTable + " AS b ON b.critemid=a.itemid " +
                        "LEFT JOIN " + strTrnxmainTable + " AS c ON c.itemid=b.dritemid " +
                        "WHERE a.docno='" + strDocno + "' " +
                        "AND a.amount<0 " +
                        "AND a.compcode=N'" + strCompcode + "' " +
                        "ORDER BY c.datetrnx, c.itemid";
                break;
            // The other series compare docno unquoted, so it must hold a numeric value. They find
            // the payment line by a glcode starting with OR instead of by sign.
            default:
                strSqlCommand = "SELECT c.datetrnx, c.docno, c.itemdscp, c.amount, c.balance, b.offsetamount AS allocate " +
                        "FROM " + strTrnxmainTable + " AS a " +
                        "LEFT JOIN " + strOffsetTable + " AS b ON b.critemid=a.itemid " +
                        "LEFT JOIN " + strTrnxmainTable + " AS c ON c.itemid=b.dritemid " +
                        "WHERE a.docno=" + strDocno + " " +
                        "AND a.glcode LIKE 'OR%' " +
                        "AND a.deptcode=N'" + strDeptcode + "' " +
                        "ORDER BY c.datetrnx, c.itemid";
                break;
        }

        // Each pair gives a result column name and its display type for the table binder, in the
        // same order as the SELECT list.
        String[][] strFields = {{"datetrnx", "date"}, {"docno", "char"}, {"itemdscp", "char"}, {"amount", "decimal"}, {"balance", "decimal"}, {"allocate", "decimal"}};
        // Only the last column gets a footer entry. The empty pairs keep the array aligned with
        // strFields.
        String[][] strFooters = {{"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"offset", "decimal"}};

        /* Get Soap Object data from Web Service by using Sql Data Adapter */
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        /* Validate SoapObject */
        if (soSoapObject == null) {
            // A null result is treated as a server failure. ReconnectActivity uses the "activity"
            // extra to relaunch this screen after its countdown.
            startActivity(new Intent(this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }

        /* Bind Soap Object to Table */
        spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strFields, strFooters, tlTableLayout);

        /* Fetch data */
        switch (strProductSeries) {
            case "SO":
                // SO stores the payment as a negative amount, so it is negated for display, for
                // example -500 shows as 500.00. The default branch shows amount as stored.
                strSqlCommand = "SELECT -a.amount AS amount, a.balance " +
                        "FROM " + strTrnxmainTable + " AS a " +
                        "WHERE a.docno='" + strDocno + "' " +
                        "AND a.amount<0 " +
                        "AND a.compcode=N'" + strCompcode + "'";
                break;
            default:
                strSqlCommand = "SELECT a.amount, a.balance " +
                        "FROM " + strTrnxmainTable + " AS a " +
                        "WHERE a.docno=" + strDocno + " " +
                        "AND a.glcode LIKE 'OR%' " +
                        "AND a.deptcode=N'" + strDeptcode + "'";
                break;
        }

        /* Get Soap Object data from Web Service by using Sql Data Adapter */
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // Unlike the first query, an empty or failed result here just leaves the amount, balance
        // and document-number views unset.
        if (soSoapObject == null || soSoapObject.getPropertyCount() == 0) return;

        /* Initialize variable */
        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        double decAmount = Double.parseDouble(sopProperty.getProperty("amount").toString());
        double decBalance = Double.parseDouble(sopProperty.getProperty("balance").toString());

        /* Assign text view */
        tvBalance.setText(String.format("%,.2f", decBalance));
        tvAmount.setText(String.format("%,.2f", decAmount));
        tvFunctionDscp.setText(dbHelper.getCaption(this, "DOCNO") + " : " + strDocno);
    }
}
