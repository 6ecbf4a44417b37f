/*
 * Shows the file attachments stored for one task and opens a chosen file as a PDF from the web
 * server. onCreate reads the login, server and folder settings from the "spUserSettings"
 * preferences, then calls subTableBind, which asks SystemProcedure to run a query through the web
 * service and fill the table with one row per attachment. Each bound row gets this activity as its
 * click listener, so onClick builds a document URL from the row's file name. Back and Up both
 * start the parent activity named by the "activity" intent extra.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.ksoap2.serialization.SoapObject;

public class FileDownload extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static fields are shared by every instance of this activity, and each onCreate overwrites
     * them.
     */
    private static SystemProcedure spSystemProcedure;
    private static DBHelper dbHelper;
    // Web service ****************************************************************************************************
    private static SoapObject soSoapObject;
    private static String strSqlCommand;

    // System Variable ************************************************************************************************

    private static String strServer;
    private static String strDatabaseName;

    private static String strLoginUserCode;

    // User defined

    private static String strParentActivity;
    private static String strWebservice;
    private static String strTaskid;
    private static String strCssFolder;

    /**
     * Loop counter for subTableBind, kept as a field.
     */
    private static int intIndex;

    //Shared Preferences *******************************************************************************************
    private static SharedPreferences spUserSettings;

    //Tablelayout *******************************************************************************************

    private TableLayout tlTableLayout;
    private TableRow trTableRow;
    private TextView tvTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);
        // The logo settings below assume the theme supplies an action bar, because
        // getSupportActionBar is used without a null check.
        ActionBar actionBar = getSupportActionBar();
        // Set the designed icon
        actionBar.setLogo(R.mipmap.cwdpi);
        // Show the icon in action bar, and also show the up button
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);

        //Shared Preferences **********************************************************************************
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        // Receive data from parent activity through intent
        Intent i = getIntent();
        // Decides which activity Back and Up start; a name matching none of the four checked names
        // starts nothing.
        strParentActivity = i.getStringExtra("activity");

        //====================================================================================================
        // Set activity title and heading
        setTitle(dbHelper.getCaption(this, "FILEATTACHMENT"));
        //====================================================================================================

        //Tablelayout //=====================================================================================
        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);



        //====================================================================================================
        //Initialise variable ================================================================================
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        // Settings read with an empty-string default; onClick joins strWebservice and strCssFolder
        // into the document URL.
        strWebservice = spUserSettings.getString("strWebservice", "");
        strCssFolder = spUserSettings.getString("strCssFolder", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        // Runs last because it needs spUserSettings, spSystemProcedure and tlTableLayout to be
        // set.
        subTableBind();
        // End of initialise variable =========================================================================
    }

    private void subTableBind() {

        // A missing "intTaskid" gives 0, so the query becomes "taskid=0".
        strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
        // The task id is joined straight into the SQL text sent to the web service.
        strSqlCommand = "SELECT * FROM attachfile2 WHERE taskid="+strTaskid;

        // Keeps the SoapObject that subWSSqlDataAdapter returns for the query;
        // subTableBindSoapObject then reads it.
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
        // soSoapObject table data
        String [][] strFields = {
                { "filedscp", "char" },
                { "filename", "char" },
                { "usercode", "char" },
                { "datepost", "date" }
        };
        // Each strFields pair is a column name and a type tag; "filename" is listed second.
        spSystemProcedure.subTableBindSoapObject(

                this
                , soSoapObject
                , strFields
                , null
                , tlTableLayout
        );
        // Starts at child 1, so child 0 is left without an id or listener; three data rows at
        // children 1 to 3 get ids 0, 1 and 2.
        int iID = 0;
        for (intIndex = 1; intIndex < tlTableLayout.getChildCount(); intIndex++) {
            trTableRow = (TableRow) tlTableLayout.getChildAt(intIndex);
            trTableRow.setId(iID);
            trTableRow.setOnClickListener(this);
            iID = iID + 1;
        }
        // Called after the listener loop, so it runs on rows that already have their ids.
        spSystemProcedure.subTableRowAddArrow(this, tlTableLayout, false);
    }
    @Override
    public void onClick(View v) {
        trTableRow = (TableRow) v;
        // Reads the row's second cell, matching the second listed field, filename, when cells
        // follow strFields order.
        tvTextView = (TextView) trTableRow.getChildAt(1);
        String strWebpage = strWebservice;
        String strWSFound = "csswebservice1";
        String strWSReplace = "";
        // String.replace removes every "csswebservice1" in the address, so a value ending in
        // "csswebservice1/" keeps its base and trailing slash.
        strWebpage = strWebpage.replace(strWSFound, strWSReplace);
        // Appends the CSS folder, "/Documents/" and the trimmed file name to form the full file
        // URL handed to PDFTools.
        strWebpage = strWebpage+strCssFolder+"/Documents/"+tvTextView.getText().toString().trim();
        PDFTools.showPDFUrl(this,strWebpage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and does nothing more.
            return true;
        }
        // To the previous activity
        if (id == android.R.id.home) {
            // Starts the parent activity, then still falls through to super.onOptionsItemSelected
            // below.
            if (strParentActivity.equals("PurchaseApproval")) {
                Intent intent = new Intent(this,PurchaseApproval.class);
                startActivity(intent);
            }else if (strParentActivity.equals("WorkOrder")) {
                Intent intent = new Intent(this,WorkOrder.class);
                startActivity(intent);
            }else if (strParentActivity.equals("RedhdCustomerService")) {
                Intent intent = new Intent(this,RedhdCustomerService.class);
                startActivity(intent);
            }else if (strParentActivity.equals("TaskEntry")) {
                Intent intent = new Intent(this,TaskEntry.class);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then the parent activity named in the intent extra is
        // started as a new activity.
        super.onBackPressed();
        if (strParentActivity.equals("PurchaseApproval")) {
            Intent intent = new Intent(this,PurchaseApproval.class);
            startActivity(intent);
        }else if (strParentActivity.equals("WorkOrder")) {
            Intent intent = new Intent(this,WorkOrder.class);
            startActivity(intent);
        }else if (strParentActivity.equals("RedhdCustomerService")) {
            Intent intent = new Intent(this,RedhdCustomerService.class);
            startActivity(intent);
        }else if (strParentActivity.equals("TaskEntry")) {
            Intent intent = new Intent(this,TaskEntry.class);
            startActivity(intent);
        }
    }
}
