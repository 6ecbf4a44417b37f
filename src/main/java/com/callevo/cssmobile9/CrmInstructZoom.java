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

public class CrmInstructZoom extends AppCompatActivity {
    //self defined classes declaration---------------------------------------------------------------------------
    private static SystemProcedure spSystemProcedure;
    private static DBHelper dbHelper;
    //TextView declaration---------------------------------------------------------------------------------------
    private static TextView tvFunctionDscp;
    //TableLayout declaration------------------------------------------------------------------------------------
    private static TableLayout tlTableLayout;
    //SoapObject declaration-------------------------------------------------------------------------------------
    private static SoapObject soSoapObject;
    //SharePreferences declaration-------------------------------------------------------------------------------
    private static SharedPreferences spUserSettings;
    //String declaration-----------------------------------------------------------------------------------------
    private static String strDoccode;
    private static String strSqlCommand;
    private static String strCompcode;
    private static String strDeptcode;
    private static String strProductSeries;
    private static String strDocno;
    //Integer declaration----------------------------------------------------------------------------------------
    private static int intQueryResultLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_instruct_zoom);

        //add the logo, back button at the action bar
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        //retrieve the object of the self defined classes from other classes
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);

        //retrieve the user's settings and store under the SharePreferences object
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        //id declaration
        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);
        tvFunctionDscp = (TextView) findViewById(R.id.tvFunctionDscp);

        //retrieve the parameter value from the SharePreferences
        strDoccode                        = spUserSettings.getString("strDoccode", "");

        //retrieve data based on doccode
        switch (strDoccode) {
            case "SQ":
                this.setTitle(dbHelper.getCaption(this, "SALESQUOTATION"));
                break;

            case "SO":
                this.setTitle(dbHelper.getCaption(this, "SALESORDER"));
                break;
        }

        //retrieve the parameter value from the SharePreferences
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        //call the self defined subroutine
        subTableBind(strDeptcode);
    }

    //self defined subroutine
    private void subTableBind(String strDeptcode) {
        if (!spSystemProcedure.isConnected(this)) {
            //stop here if the working thread is not the main thread
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                return;
            } else {
                //open the reconnect screen
                startActivity(new Intent(this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
                return;
            }
        }

        //retrieve the parameter from other activity which is user selected value
        strCompcode = spUserSettings.getString("strCompcode", "");
        strDocno = spUserSettings.getString("strDocno", "");

        //compile the SQL command to retrieve the relevant data from the crminstruct table based on the selected document
        strSqlCommand = "SELECT datedoc, itemdscp, amount, partyname FROM crminstruct WHERE docno='" + strDocno.replace("'", "''") + "' AND doccode='" + strDoccode.replace("'", "''") + "' AND compcode=N'" + strCompcode.replace("'", "''") + "'" +
                        " ORDER BY itemid";
        String[][] strFields = {{"datedoc","date"},{"partyname","char"},{"itemdscp","char"},{"amount","decimal"}};
        String[][] strFooters = {{"",""},{"",""},{"",""},{"amount","decimal"}};

        //call the self defined subroutine to bind data to Soap Object
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        //bind the data to the TableLayout by using self defined subroutine
        spSystemProcedure.subTableBindSoapObject(this,soSoapObject,strFields,strFooters,tlTableLayout);

        //set the text to the TextView
        tvFunctionDscp.setText(dbHelper.getCaption(this, "DOCNO") + ' ' + strDocno);
    }
}
