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
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import org.ksoap2.serialization.SoapObject;

public class CrmInstruct extends AppCompatActivity implements View.OnClickListener {
    //Self defined classes declaration---------------------------------------------------------------------------
    private static SystemProcedure spSystemProcedure;
    private static DBHelper dbHelper;
    //Spinner declaration----------------------------------------------------------------------------------------
    private static Spinner ddlCompcode;
    private static Spinner ddlFilter;
    private static Spinner ddlDashboardReading;
    //TextView declaration---------------------------------------------------------------------------------------
    private static TextView tvCompcode;
    private static TextView tvFilter;
    private static TextView tvDashboardReading;
    private static TextView tvFunctionDscp;
    private static TextView tvTextView;
    //TableLayout declaration------------------------------------------------------------------------------------
    private static TableLayout tlTableLayout;
    //TableRow declaration---------------------------------------------------------------------------------------
    private static TableRow trTableRow;
    //SoapObject declaration-------------------------------------------------------------------------------------
    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;
    //SharePreferences declaration-------------------------------------------------------------------------------
    private static SharedPreferences spUserSettings;
    //String declaration-----------------------------------------------------------------------------------------
    private static String strDoccode;
    private static String strAppCompcodeTable;
    private static String strSqlCommand;
    private static String strCompcode;
    private static String strDefault;
    private static String[] strItemList;
    //Integer declaration----------------------------------------------------------------------------------------
    private static int intIndex;
    private static int intQueryResultLimit;
    //Auto refresh declaration-----------------------------------------------------------------------------------
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private boolean blnKillRunnable = false;
    //Cursor declaration-----------------------------------------------------------------------------------------
    private static MatrixCursor csrFilterSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_instruct);

        //add the logo, back button at the action bar
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        //retrieve the object of the self defined classes from other classes
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);

        //retrieve the user's settings and store under the SharePreferences
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        //id declaration
        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);
        tvFunctionDscp = (TextView) findViewById(R.id.tvFunctionDscp);
        tvCompcode = (TextView) findViewById(R.id.tvCompcode);
        ddlCompcode = (Spinner) findViewById(R.id.ddlCompcode);
        tvFilter = (TextView) findViewById(R.id.tvFilter);
        ddlFilter = (Spinner) findViewById(R.id.ddlFilter);
        tvDashboardReading = (TextView) findViewById(R.id.tvDashboardReading);
        ddlDashboardReading = (Spinner) findViewById(R.id.ddlDashboardReading);

        //retrieve the parameter value from the SharePreferences
        tvDashboardReading.setText(dbHelper.getCaption(this, "DASHBOARDREADING"));
        tvCompcode.setText(dbHelper.getCaption(this, "COMPCODE"));
        intQueryResultLimit               = spUserSettings.getInt("intQueryResultLimit", 1000);
        strDoccode                        = spUserSettings.getString("strDoccode", "");
        strAppCompcodeTable               = "accompcode";

        //retrieve data based on doccode
        switch (strDoccode) {
            case "SQ":
                this.setTitle(dbHelper.getCaption(this, "SALESQUOTATION"));
                break;

            case "SO":
                this.setTitle(dbHelper.getCaption(this, "SALESORDER"));
                break;
        }

        //call the self defined subroutine
        ddlCompcodeDatabind();
        subFilterDll();
        ddlDashboardReadingDatabind();
        subTableBind();
        subAutoRefresh();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.hdHandler.removeCallbacks(this.rnbActivityRefresh);
        this.blnKillRunnable = true;
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    //self defined subroutine
    private void subTableBind() {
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

        //prepare the filterset
        String strFilterSet;
        if (csrFilterSet == null || csrFilterSet.getCount() == 0 || ddlFilter.getSelectedItemPosition() == -1) {
            strFilterSet = "1<>1";
        } else {
            csrFilterSet.moveToPosition(ddlFilter.getSelectedItemPosition());
            strFilterSet = csrFilterSet.getString(1);
        }

        //to prevent error due to filter set contains ORDER BY when query the database
        if (strFilterSet.contains("ORDER BY")) {
            strFilterSet = "1<>1";
            Toast.makeText(this, "Filter set contains ORDER BY expression which cannot be used in this function. Query returns zero result.", Toast.LENGTH_LONG).show();
        }

        switch (strDoccode) {
            case "SQ":
                spUserSettings.edit().putString("strSalesQuotationFilterSet", strFilterSet).apply();
                break;

            case "SO":
                spUserSettings.edit().putString("strSalesOrderFilterSet", strFilterSet).apply();
                break;
        }

        //retrieve the compcode from ddlCompcode
        if (ddlCompcode.getSelectedItem() != null) {
            strCompcode = ddlCompcode.getSelectedItem().toString().trim();
        } else {
            strCompcode = "";
        }
        spUserSettings.edit().putString("strCompcode", strCompcode).apply();

        //compile the SQL command based on doccode in order to retrieve relevant data from the crminstruct table
        strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " datedoc, docno, partyname, SUM(amount) AS amount FROM crminstruct" +
                        " WHERE doccode='" + strDoccode.replace("'", "''") + "' AND void=0 AND compcode=N'" + strCompcode.replace("'", "''") + "' AND " + strFilterSet +
                        " GROUP BY datedoc, docno, partyname";

        String[][] strFields = {{"datedoc","date"},{"docno","char"},{"partyname","char"},{"amount","decimal"}};
        String[][] strFooters = {{"",""},{"",""},{"",""},{"amount","decimal"}};

        //call the self defined subroutine
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        //bind the data to the TableLayout by using self defined subroutine
        spSystemProcedure.subTableBindSoapObject(this,soSoapObject,strFields,strFooters,tlTableLayout);

        //adding click event
        int intRowId = 0;
        for (intIndex = 1; intIndex < (tlTableLayout.getChildCount() - 1); intIndex++) {
            trTableRow = (TableRow) tlTableLayout.getChildAt(intIndex);
            trTableRow.setId(intRowId);
            trTableRow.setOnClickListener(this);
            intRowId++;
        }

        //add arrow pointing right symbol at last column
        spSystemProcedure.subTableRowAddArrow(this,tlTableLayout,false);

        if(soSoapObject.getPropertyCount() == intQueryResultLimit) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                Toast.makeText(this, dbHelper.getCaption(this, "FILTERRESULTEXCEEDLIMIT") + " " + Integer.toString(intQueryResultLimit), Toast.LENGTH_LONG).show();
            }
        }
    }

    //self defined subroutine
    private void ddlCompcodeDatabind() {
        //call the self defined subroutine
        spSystemProcedure.subCompcodeDll(this, ddlCompcode, strAppCompcodeTable);

        ddlCompcode.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //update the SharePreferences and drop down menu index value for each layout
                spUserSettings.edit().putString("strCompcode", parent.getSelectedItem().toString().trim()).apply();
                //call the self defined subroutine
                subTableBind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //self defined subroutine
    private void subFilterDll() {
        if (!spSystemProcedure.isConnected(this)) {
            //open the no connection screen
            startActivity(new Intent(this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }

        //compile the SQL command based on doccode in order to retrieve relevant data from the filterset table
        switch (strDoccode) {
            case "SQ":
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='CRMSQ'";
                break;

            case "SO":
                strSqlCommand = "SELECT * FROM filterset WHERE modulecode='CRMSO'";
                break;

            default:
                break;
        }

        //call the self defined subroutine
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(CrmInstruct.this, strSqlCommand);

        //retrieve all the filter set from SoapObject and store them to the array for dropdown list usage
        strItemList = new String[soSoapObject.getPropertyCount()];
        csrFilterSet = new MatrixCursor(new String[]{"itemname","expression"});
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim();
            csrFilterSet.addRow(new String[]{((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname").toString().trim(), ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("expression").toString().trim()});
        }
        ddlFilter.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        //Reinitialize the default value and find the default value from dropdown list
        strDefault = spUserSettings.getString("strCrmInstructFilter", "");
        if (SystemProcedure.subSpinnerFindItemByValue(ddlFilter, strDefault) >= 0) {
            ddlFilter.setSelection(Arrays.asList(strItemList).indexOf(strDefault));
        }

        ddlFilter.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //update the SharePreferences and drop down menu index value for each layout
                spUserSettings.edit().putString("strCrmInstructFilter", parent.getSelectedItem().toString().trim()).apply();
                //call the self defined subroutine
                subTableBind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //self defined subroutine
    private void ddlDashboardReadingDatabind() {
        //drop down list, state the content with index 0
        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(this, "ITEMCOUNT");
        strItemList[1] = dbHelper.getCaption(this, "AMOUNTSUM");
        ddlDashboardReading.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        //retrieve the default value from the SharedPreferences
        int intCrminstructDashboardReading = spUserSettings.getInt("intCrminstructDashboardReading", 0);
        ddlDashboardReading.setSelection(intCrminstructDashboardReading);

        ddlDashboardReading.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //update the SharePreferences and drop down menu index value for each layout
                spUserSettings.edit().putInt("intCrminstructDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void subAutoRefresh() {
        // Stop the runnable that an earlier call posted
        if (this.hdHandler != null) this.hdHandler.removeCallbacks(this.rnbActivityRefresh);
        //update the activity once every 30 seconds
        this.hdHandler = new Handler();
        this.rnbActivityRefresh = new Runnable() {
            public void run() {
                //deregister the handler by updating the global variable blnKillRunnable
                if (!blnKillRunnable) {
                    //call the self defined subroutine
                    subTableBind();
                    //register the handler for update interval specified
                    hdHandler.postDelayed(this, 30000L);
                }
            }
        };

        //register the handler for update interval specified
        hdHandler.postDelayed(rnbActivityRefresh, 30000L);
    }

    @Override
    public void onClick(View v) {
        //TableRow
        trTableRow = (TableRow) v;
        trTableRow.setBackgroundColor(Color.YELLOW);

        //TextView
        for (intIndex = 0; intIndex < trTableRow.getChildCount(); intIndex++) {
            tvTextView = (TextView) trTableRow.getChildAt(intIndex);
            tvTextView.setBackgroundColor(Color.YELLOW);
        }

        tvTextView = (TextView) trTableRow.getChildAt(1);
        String strDocno = tvTextView.getText().toString();
        spUserSettings.edit().putString("strDocno", strDocno).apply();
        Intent itActivityName = new Intent(this, CrmInstructZoom.class);
        startActivity(itActivityName);
    }

    public static int subDashboardReading(Context context) {
        //retrieve the object of the self defined classes from other classes
        spSystemProcedure = new SystemProcedure();

        //retrieve the user's settings and store under the SharePreferences
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        //retrieve the parameter value from the SharePreferences
        strCompcode                       = spUserSettings.getString("strCompcode", "");
        strDoccode                        = spUserSettings.getString("strDoccode", "");
        String strFilterSet               = "";
        switch (strDoccode) {
            case "SQ":
                strFilterSet                  = spUserSettings.getString("strSalesQuotationFilterSet", "");
                break;

            case "SO":
                strFilterSet                  = spUserSettings.getString("strSalesOrderFilterSet", "");
                break;

            default:
                break;
        }

        //to prevent error due to filter set is empty when query the database
        if (strFilterSet.equals("")) {
            strFilterSet = "1=1";
        }

        int intDashboardReading = spUserSettings.getInt("intCrminstructDashboardReading", 0);

        //set the dashboard reading option to sharepreferences so that only one dashboard reading can be retrieved from database
        spUserSettings.edit().putInt("intDashboardReadingOption", intDashboardReading).apply();

        //compile the SQL command based on doccode in order to retrieve relevant dashboard reading from the crminstruct table
        switch (intDashboardReading) {
            case 0:
                strSqlCommand = "SELECT docno FROM crminstruct WHERE doccode='" + strDoccode.replace("'", "''") + "' AND void=0 AND compcode=N'" + strCompcode.replace("'", "''") + "'" +
                                " AND " + strFilterSet +
                        " GROUP BY docno";
                break;

            case 1:
                strSqlCommand = "SELECT SUM(amount) AS amount FROM crminstruct WHERE doccode='" + strDoccode.replace("'", "''") + "' AND void=0 AND compcode=N'" + strCompcode.replace("'", "''") + "'" +
                                " AND " + strFilterSet;
                break;

            default:
                break;
        }

        //call the self defined subroutine
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
        if (soSoapObject != null) {
            if (soSoapObject.getPropertyCount() > 0) {
                sopProperty = (SoapObject) soSoapObject.getProperty(0);
                switch (intDashboardReading) {
                    case 0:
                        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "docno")) {
                            return soSoapObject.getPropertyCount();
                        }
                        break;

                    case 1:
                        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount")) {
                            return (int) Double.parseDouble(sopProperty.getProperty(0).toString());
                        }
                        break;

                    default:
                        break;
                }

            }
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.blnKillRunnable = false;
        //update the activity once every 30 seconds
        subAutoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.hdHandler.removeCallbacks(this.rnbActivityRefresh);
        this.blnKillRunnable = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.hdHandler.removeCallbacks(this.rnbActivityRefresh);
        this.blnKillRunnable = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.hdHandler.removeCallbacks(this.rnbActivityRefresh);
        this.blnKillRunnable = true;
    }
}
