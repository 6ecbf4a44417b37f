/*
 * Shows the line items of one document in a table. onCreate reads the product series and result
 * limit from the "spUserSettings" preferences and picks that series' transaction table.
 * subTableBind then builds a query from the same preferences, runs it through SystemProcedure's
 * web-service adapter and binds the returned SoapObject into tlTableLayout. The document number
 * and the department or company code are read from preferences, so the opening screen must store
 * them before starting this activity. All state sits in static fields shared by the two methods.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TableLayout;
import android.widget.TextView;

import org.ksoap2.serialization.SoapObject;

public class SalesInvoiceZoom extends AppCompatActivity {
    private static SystemProcedure spSystemProcedure;
    private static SoapObject soSoapObject;
    /**
     * intSourceDrcr is assigned only for the STK series; intQueryResultLimit falls back to 1000
     * when the preference is absent.
     */
    private static int intSourceDrcr, intQueryResultLimit;
    private static String strProductSeries, strDeptcodeTable, strTrnxmainTable, strAppCompcodeTable, strSqlCommand;
    private static TableLayout tlTableLayout;
    private static TextView tvFunctionDscp;
    private static SharedPreferences spUserSettings;
    private static DBHelper dbHelper;
    private static String strDocno, strCompcode, strDeptcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sales_invoice_zoom);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);
        tvFunctionDscp = (TextView) findViewById(R.id.tvFunctionDscp);

        setTitle(dbHelper.getCaption(this, "SALESINVOICE"));

        strProductSeries = spUserSettings.getString("strProductSeries","");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        // Any series other than the three listed, including the empty default when the preference
        // is missing, selects gltrnxmain and the company-code branch of subTableBind.
        switch (strProductSeries) {
            case "REDPM":
                strDeptcodeTable = "redpmdeptcode";
                strTrnxmainTable = "redpmtrnxmain";
                break;
            case "REDSA":
                strDeptcodeTable = "redsadeptcode";
                strTrnxmainTable = "redsatrnxmain";
                break;
            case "STK":
                strDeptcodeTable = "stkdeptcode";
                strTrnxmainTable = "stktrnxmain";
                intSourceDrcr = 0;
                break;
            default:
                strAppCompcodeTable = "accompcode";
                strTrnxmainTable = "gltrnxmain";
                break;
        }

        // Must run after the switch above, because every query concatenates strTrnxmainTable.
        subTableBind();
    }

    //Bind data to table
    private void subTableBind() {
        // Off the main thread it returns without acting. On the main thread it opens
        // NoConnectionActivity, passing this class's simple name under "activity", and binds
        // nothing.
        if (!spSystemProcedure.isConnected(this)) {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                return;
            }
            startActivity(new Intent(SalesInvoiceZoom.this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }

        strDocno = spUserSettings.getString("strDocno","");

        // The three series cases insert docno unquoted, so they need it to be numeric text. REDSA
        // keeps glcode rows starting with PB, while REDPM and STK keep rows starting with IV, all
        // limited to the saved department.
        switch (strProductSeries) {
            case "REDSA":
                strDeptcode = spUserSettings.getString("strDeptcode","");
                strSqlCommand= "SELECT datetrnx, itemdscp, amount, lotno, name FROM "+strTrnxmainTable+" WHERE docno="+strDocno+" AND glcode LIKE 'PB%' AND deptcode=N'"+strDeptcode+"' ORDER BY itemid";

                // Each pair names a result column and its display type, and the pair order sets
                // the column order shown, not the SELECT order.
                String[][] strFields =  {{"datetrnx","date"},{"lotno","char"},{"name","char"},{"itemdscp","char"},{"amount","decimal"}};
                // One footer pair per field so positions line up. Only the amount position names a
                // column; the others stay blank.
                String[][] strFooters = {{"",""},{"","",},{"","",},{"","",},{"amount","decimal"}};

                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strFields, strFooters, tlTableLayout);
                break;
            case "REDPM":
                strDeptcode = spUserSettings.getString("strDeptcode","");
                strSqlCommand= "SELECT datetrnx, itemdscp, amount, lotno, name FROM "+strTrnxmainTable+" WHERE docno="+strDocno+" AND glcode LIKE 'IV%' AND deptcode=N'"+strDeptcode+"' ORDER BY itemid";

                String[][] strFieldsREDPM =  {{"datetrnx","date"},{"lotno","char"},{"name","char"},{"itemdscp","char"},{"amount","decimal"}};
                String[][] strFootersREDPM = {{"",""},{"","",},{"","",},{"","",},{"amount","decimal"}};

                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strFieldsREDPM, strFootersREDPM, tlTableLayout);
                break;
            case "STK":
                strDeptcode = spUserSettings.getString("strDeptcode","");
                strSqlCommand= "SELECT datetrnx, itemdscp, amount, partyname FROM "+strTrnxmainTable+" WHERE docno="+strDocno+" AND glcode LIKE 'IV%' AND deptcode=N'"+strDeptcode+"' ORDER BY itemid";

                // STK shows partyname in place of lotno and name, so its arrays hold four pairs
                // instead of five.
                String[][] strFieldsSTK =  {{"datetrnx","date"},{"partyname","char"},{"itemdscp","char"},{"amount","decimal"}};
                String[][] strFootersSTK = {{"",""},{"","",},{"","",},{"amount","decimal"}};

                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strFieldsSTK, strFootersSTK, tlTableLayout);
                break;
            default:
                strCompcode = spUserSettings.getString("strCompcode","");
                // The default branch quotes docno as text, skips rows with zero or negative amount
                // and filters by company code rather than department.
                strSqlCommand= "SELECT datetrnx, docno, itemdscp, amount, acctname FROM "+strTrnxmainTable+" WHERE docno='"+strDocno+"' AND amount>0 AND compcode=N'"+strCompcode+"' ORDER BY itemid";

                String[][] strFieldsGL =  {{"datetrnx","date"},{"acctname","char"},{"itemdscp","char"},{"amount","decimal"}};
                String[][] strFootersGL = {{"",""},{"","",},{"","",},{"amount","decimal"}};

                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strFieldsGL, strFootersGL, tlTableLayout);
                break;
        }

        // The heading is built from the saved document number whatever the query returned.
        tvFunctionDscp.setText(dbHelper.getCaption(this, "DOCNO")+" "+strDocno);
    }
}
