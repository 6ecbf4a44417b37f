/*
 * Lets the user point the app at a CSS web service, pick a database from the list that service
 * returns, choose a culture, product series and query limit, and store them in the
 * "spUserSettings" preferences before opening LoginActivity. onCreate restores saved values and
 * puts the screen into one of two states: either the URL fields are editable while database choice
 * and save are disabled, or the reverse. Check URL fetches the database list through a SOAP call
 * that the UI thread waits on, Remove clears that list, and Save pings the service URL before it
 * validates and writes. Most state lives in static fields that the click handlers, the data
 * binding and the save step all read and write.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Settings extends AppCompatActivity {
    private static DBHelper dbHelper;
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private static EditText txtDomainName;
    private static EditText txtCssFolder;
    private static EditText txtQueryResultLimit;
    private static Button btnCheckUrl;
    private static Button btnRemoveDatabase;
    private static Button btnSaveSetting;
    private static Spinner ddlDatabase;
    private static Spinner ddlCulture;
    private static Spinner ddlProductSeries;
    private static String strErrorMessage;
    private static String strWebservice;
    private static String strCssFolder;
    private static String strServer;
    private static String strDatabaseName;
    private static String strCulture;
    /**
     * Holds the culture read at startup so subSaveSetting can tell whether the language changed
     * and the cached caption table must be cleared.
     */
    private static String strCultureOrg;
    private static String strProductSeries;
    private static String strDomainName;
    private static String strUsercode;
    private static int intQueryResultLimit;
    private static SoapObject soSoapObject;
    private static String[] strItemList;
    private static int intIndex;
    /**
     * Holds server and database name rows filled in the same loop as the spinner array, so a
     * spinner position is also this cursor's row index.
     */
    private static MatrixCursor csrDatabaseList;
    private static TextView tvCssFolder;
    private static TextView tvProductSeries;
    private static TextView tvQueryResultLimit;
    private static URL urlDestination;
    private static InputStream isInput;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        setTitle("Settings");

	    spSystemProcedure = new SystemProcedure();
        spUserSettings = getSharedPreferences("spUserSettings",Context.MODE_PRIVATE);
        dbHelper = new DBHelper(this);

        txtDomainName = (EditText)findViewById(R.id.txtDomainName);
        txtCssFolder = (EditText)findViewById(R.id.txtCssFolder);
        btnCheckUrl = (Button)findViewById(R.id.btnCheckUrl);
        ddlDatabase = (Spinner)findViewById(R.id.ddlDatabase);
        btnRemoveDatabase = (Button)findViewById(R.id.btnRemoveDatabase);
        ddlCulture = (Spinner)findViewById(R.id.ddlCulture);
        ddlProductSeries = (Spinner)findViewById(R.id.ddlProductSeries);
        txtQueryResultLimit = (EditText)findViewById(R.id.txtQueryResultLimit);
        btnSaveSetting = (Button)findViewById(R.id.btnSaveSetting);
        tvCssFolder = (TextView)findViewById(R.id.tvCssFolder);
        tvProductSeries = (TextView)findViewById(R.id.tvProductSeries);
        tvQueryResultLimit = (TextView)findViewById(R.id.tvQueryResultLimit);

        // Spinner adapters are set before saved values are applied, because setSelection below
        // needs items to choose from.
        subCultureDll();
        subProductSeriesDll();

        // Saved settings count as present only when both the web service URL and the CSS folder
        // are non-empty; otherwise the screen starts in the URL entry state.
        if(!(spUserSettings.getString("strWebservice","").equals("") || spUserSettings.getString("strCssFolder","").equals(""))){
            strWebservice = spUserSettings.getString("strWebservice","");
            strCssFolder = spUserSettings.getString("strCssFolder","");
            strServer = spUserSettings.getString("strServer","");
            strDatabaseName = spUserSettings.getString("strDatabaseName","");
            strCulture = spUserSettings.getString("strCulture","");
            strCultureOrg = strCulture;
            strProductSeries = spUserSettings.getString("strProductSeries","");
            intQueryResultLimit = spUserSettings.getInt("intQueryResuleLimit",1000);
	        strUsercode = spUserSettings.getString("LoginUserCode","");

            //remove "http://" and "/csswebservice1"
            strDomainName = strWebservice.substring(7);
            strDomainName = strDomainName.substring(0,(strDomainName.length()-15));

            txtDomainName.setText(strDomainName);
            txtCssFolder.setText(strCssFolder);

            // The database list is fetched from the service again here so the stored database name
            // can be selected in it.
            ddlDatabaseDatabind();

            if (ddlDatabase.getCount()>0){
                // Selects the spinner entry whose text matches the stored database name, using the
                // adapter's position lookup.
                ddlDatabase.setSelection(((ArrayAdapter)ddlDatabase.getAdapter()).getPosition(strDatabaseName));
            }

            // Positions follow the item order in subCultureDll: en-AU is 0, zh-CN is 1 and ms-MY
            // is 2; any other code leaves the first entry selected.
            switch(strCulture){
                case "en-AU":
                    ddlCulture.setSelection(0);
                    break;
                case "zh-CN":
                    ddlCulture.setSelection(1);
                    break;
                case "ms-MY":
                    ddlCulture.setSelection(2);
                    break;
            }

            // Position 0 of the product series spinner is the blank placeholder, so the codes map
            // to positions 1 through 4 in the order of subProductSeriesDll.
            switch(strProductSeries){
                case "SO":
                    ddlProductSeries.setSelection(1);
                    break;
                case "REDPM":
                    ddlProductSeries.setSelection(2);
                    break;
                case "REDSA":
                    ddlProductSeries.setSelection(3);
                    break;
                case "STK":
                    ddlProductSeries.setSelection(4);
                    break;
            }

            // Shows the limit stored under the key "intQueryResultLimit", falling back to 1000
            // when none is stored.
            txtQueryResultLimit.setText(Integer.toString(spUserSettings.getInt("intQueryResultLimit", 1000)));

            // In the locked state the domain and folder are fixed, and database choice, removal
            // and save are enabled; the else branch is the exact inverse.
            txtDomainName.setEnabled(false);
            txtCssFolder.setEnabled(false);
            btnCheckUrl.setEnabled(false);
            ddlDatabase.setEnabled(true);
            btnRemoveDatabase.setEnabled(true);
            btnSaveSetting.setEnabled(true);
        }
        else {
            txtDomainName.setEnabled(true);
            txtCssFolder.setEnabled(true);
            btnCheckUrl.setEnabled(true);
            ddlDatabase.setEnabled(false);
            btnRemoveDatabase.setEnabled(false);
            btnSaveSetting.setEnabled(false);
        }

        btnCheckUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ddlDatabaseDatabind();
                // An empty or failed fetch leaves no selected item, so the screen stays in URL
                // entry for the user to correct the fields.
                if(ddlDatabase.getSelectedItem()!=null) {
                    txtDomainName.setEnabled(false);
                    txtCssFolder.setEnabled(false);
                    btnCheckUrl.setEnabled(false);
                    ddlDatabase.setEnabled(true);
                    btnRemoveDatabase.setEnabled(true);
                    btnSaveSetting.setEnabled(true);
                    ddlDatabase.requestFocus();
                }
            }
        });

        btnRemoveDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the adapter drops the listed databases and returns the screen to URL
                // entry so another service can be checked.
                ddlDatabase.setAdapter(null);
                txtDomainName.setEnabled(true);
                txtCssFolder.setEnabled(true);
                btnCheckUrl.setEnabled(true);
                ddlDatabase.setEnabled(false);
                btnRemoveDatabase.setEnabled(false);
                btnSaveSetting.setEnabled(false);
                txtDomainName.requestFocus();
            }
        });

        btnSaveSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs only after checkWebsite reaches the service URL for the current
                // domain.
                if(checkWebsite()) {
                    subSaveSetting();
                }
                else{
                    Toast.makeText(Settings.this,"Database cannot be connected for the selected database. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void subSaveSetting(){
        // Collects the names of invalid fields; the labels come from the on-screen text views so
        // the message matches what the user sees.
        strErrorMessage = "";

        if(ddlDatabase.getSelectedItem()==null){strErrorMessage = strErrorMessage + "Database";}
        // Position 0 is the blank entry, so leaving the product series unchosen counts as invalid.
        if(ddlProductSeries.getSelectedItemPosition()==0){strErrorMessage = strErrorMessage + " " + tvProductSeries.getText().toString();}

	    if(!SystemProcedure.isNumeric(txtQueryResultLimit.getText().toString().trim())){strErrorMessage = strErrorMessage + " " + tvQueryResultLimit.getText().toString();}

        // If any field name was collected, nothing is saved and the user only sees a toast.
        if(!strErrorMessage.isEmpty()){
            Toast.makeText(this,"Entry not valid : " + strErrorMessage,Toast.LENGTH_LONG).show();
        }
        else{
            //maximum query result
            if(Integer.parseInt(txtQueryResultLimit.getText().toString().trim())>5000){txtQueryResultLimit.setText("1000");}

            // Cursor rows and spinner items were added in the same order, so the selected position
            // points at the matching server row.
            csrDatabaseList.moveToPosition(ddlDatabase.getSelectedItemPosition());

            strServer = csrDatabaseList.getString(0).trim();
            // Keeps the server text from the ninth character on, dropping the first 8 characters
            // of the first column.
            strServer = strServer.substring(8);
            strDatabaseName = csrDatabaseList.getString(1).trim();
            // Rebuilt from the current domain field in the same form ddlDatabaseDatabind uses;
            // strCssFolder is reused as captured at the last data bind.
            strWebservice = "http://" + txtDomainName.getText().toString().trim() + "/csswebservice1";

            // Maps spinner positions back to culture codes, the inverse of the switch in onCreate.
            switch(ddlCulture.getSelectedItemPosition()){
                case 0:
                    strCulture = "en-AU";
                    break;
                case 1:
                    strCulture = "zh-CN";
                    break;
                case 2:
                    strCulture = "ms-MY";
                    break;
            }

            switch(ddlProductSeries.getSelectedItemPosition()){
                case 1:
                    strProductSeries = "SO";
                    break;
                case 2:
                    strProductSeries = "REDPM";
                    break;
                case 3:
                    strProductSeries = "REDSA";
                    break;
                case 4:
                    strProductSeries = "STK";
                    break;
            }

            // Reads the field again after the cap above, so an entry of 8000 is stored as 1000.
            intQueryResultLimit = Integer.parseInt(txtQueryResultLimit.getText().toString().trim());

            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            spUserSettings.edit().putString("strWebservice",strWebservice).
                    putString("strCssFolder",strCssFolder).
                    putString("strServer",strServer).
                    putString("strDatabaseName",strDatabaseName).
                    putString("strCulture",strCulture).
                    putString("strProductSeries",strProductSeries).
                    putInt("intQueryResultLimit",intQueryResultLimit).apply();

            // Cached captions belong to the earlier language, so the caption table is emptied when
            // the chosen culture differs from strCultureOrg.
            if(!strCulture.equals(strCultureOrg)){
                dbHelper.deleteTableData("caption");
            }

            // Opens the login screen with the new settings; this activity is not finished here.
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
        }
    }

    private void ddlDatabaseDatabind(){
        // Builds the service base URL and folder from the text fields into static fields that
        // subGetDatabase and later saving use.
        strWebservice = "http://" + txtDomainName.getText().toString().trim() + "/csswebservice1";
        strCssFolder = txtCssFolder.getText().toString().trim();
        // Clearing the old list first means a failed fetch leaves the spinner empty instead of
        // showing databases from another service.
        ddlDatabase.setAdapter(null);

	    // Without a network connection NoConnectionActivity is opened with this class's simple
	    // name as an extra, and the fetch below still runs.
	    if(!spSystemProcedure.isConnected(this))
	    {
		    startActivity(new Intent(this, NoConnectionActivity.class).putExtra("activity",getClass().getSimpleName()));
	    }

        soSoapObject = subGetDatabase();

        if(soSoapObject == null){
            Toast.makeText(getApplicationContext(),"Cannot retrieve connection parameter list from CSS web service. Please ensure Domain Name and CSS Folder are entered correctly.", Toast.LENGTH_LONG).show();
        }
        else{
            // Each child of the DocumentElement is one row whose property 0 is the server and
            // property 1 the database name; only the names go to the spinner.
            strItemList = new String[soSoapObject.getPropertyCount()];

            csrDatabaseList = new MatrixCursor(new String[] {"server", "database"});

            for(intIndex = 0;intIndex < soSoapObject.getPropertyCount();intIndex++){
                strItemList[intIndex] = ((SoapObject)soSoapObject.getProperty(intIndex)).getProperty(1).toString().trim();

                csrDatabaseList.addRow(new String[] {((SoapObject)soSoapObject.getProperty(intIndex)).getProperty(0).toString().trim(),((SoapObject)soSoapObject.getProperty(intIndex)).getProperty(1).toString().trim()});
            }

            ddlDatabase.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        }
    }

    /**
     * Runs the getDatabase SOAP call on an AsyncTask and returns the table of rows, or null when
     * waiting on the task throws.
     */
    private SoapObject subGetDatabase(){
        SoapObject result;
        String[] params = {strWebservice,strCssFolder};

        try {
            class subGetDatabase extends AsyncTask<String, Void, SoapObject>{
                /**
                 * The SOAP action, operation name and namespace must match what the service
                 * declares for getDatabase.
                 */
                public String soap_addr, soap_action = "http://localhost/getDatabase", op_name = "getDatabase",  namespace = "http://localhost/";
                private SoapObject request;
                SoapObject response;
                private SoapSerializationEnvelope envelope;
                private HttpTransportSE httpTransportSE;
                protected Context context;

                @Override
                protected SoapObject doInBackground(String... params) {
                    soap_addr = params[0] + "/CSSSqlServer.asmx";

                    request = new SoapObject(namespace, op_name);

                    // Sends the CSS folder as the only argument, named strCssFolder.
                    PropertyInfo pi = new PropertyInfo();
                    pi.setName("strCssFolder");
                    pi.setValue(params[1]);
                    pi.setType(String.class);
                    request.addProperty(pi);

                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // The dotNet flag makes ksoap2 encode the request the way an ASP.NET web
                    // service expects.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    httpTransportSE = new HttpTransportSE(soap_addr);

                    try {
                        // Calls the CSS web service
                        httpTransportSE.call(soap_action, envelope);

                        // Extracts the DocumentElement table from the response
                        response = (SoapObject) envelope.getResponse();

                        // The reply is a serialized DataSet, so the rows sit under diffgram and
                        // then DocumentElement.
                        response = (SoapObject) response.getProperty("diffgram");
                        response = (SoapObject) response.getProperty("DocumentElement");

                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                    // If the call throws before response is assigned, null is returned, which
                    // ddlDatabaseDatabind reports with a toast.
                    return response;
                }
            }

            // get() blocks until the background call ends, so the caller receives the table
            // directly.
            result = new subGetDatabase().execute(params).get();
        }
        catch (Exception ex) {return null;   }

        return result;
    }

    /**
     * Returns true only when an input stream can be opened on the service URL built from the
     * domain field; any exception gives false, and get() makes the caller wait for the request.
     */
    public boolean checkWebsite(){
        class CheckWebsite extends AsyncTask<String, Void, Boolean>{
            @Override
            protected Boolean doInBackground(String... params) {
                boolean bReturn = false;

                try{
                    urlDestination = new URL("http://" + params[0] + "/csswebservice1");
                    isInput = urlDestination.openStream();
                    bReturn = true;
                }
                catch(Exception e){}

                return bReturn;
            }
        }

        CheckWebsite cw = new CheckWebsite();
        boolean bResult = false;
        try{bResult = cw.execute(txtDomainName.getText().toString().trim()).get();}
        catch(Exception e){
            e.getStackTrace();
            bResult = false;
        }

        return bResult;
    }

    /**
     * Asks the service's checkConnSqlServer operation whether the given server and database can be
     * reached, waiting for the answer with get().
     */
    public boolean checkServer(){
        class CheckServer extends AsyncTask<String, Void, Boolean>{
            public String soap_addr, soap_action = "http://localhost/checkConnSqlServer", op_name = "checkConnSqlServer",  namespace = "http://localhost/",exe;
            private SoapObject request;
            boolean response;
            private SoapSerializationEnvelope envelope;
            private HttpTransportSE httpTransportSE;
            protected Context context;

            @Override
            protected Boolean doInBackground(String... params) {
                // Uses the same endpoint scheme as getDatabase: the base URL plus
                // "/CSSSqlServer.asmx".
                soap_addr = params[0] + "/CSSSqlServer.asmx";

                request = new SoapObject(namespace, op_name);

                PropertyInfo pi = new PropertyInfo();
                pi.setName("strServer");
                pi.setValue(params[1]);
                pi.setType(String.class);
                request.addProperty(pi);

                PropertyInfo pi1 = new PropertyInfo();
                pi1.setName("strDatabase");
                pi1.setValue(params[2]);
                pi1.setType(String.class);
                request.addProperty(pi1);

                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                httpTransportSE = new HttpTransportSE(soap_addr);

                try {
                    // Calls the CSS web service
                    httpTransportSE.call(soap_action, envelope);

                    // Reads the connection check result
                    response = Boolean.parseBoolean(envelope.getResponse().toString());

                    // Boolean.parseBoolean treats any reply text other than "true", in any letter
                    // case, as false.
                    return response;

                } catch (Exception ex) {exe = ex.getMessage();}

                // When the call throws, its message is kept in exe and the result is false.
                return false;
            }
        }

        CheckServer cs = new CheckServer();
        boolean bResult = false;
        try{
            // Passes the base URL, the server stored under the key "server" plus the selected
            // position (empty when absent), and the selected database name.
            bResult = cs.execute("http://" + txtDomainName.getText().toString().trim() + "/csswebservice1",spUserSettings.getString("server"+ddlDatabase.getSelectedItemPosition(),""),ddlDatabase.getSelectedItem().toString().trim()).get();}
        catch(Exception e){
            e.getStackTrace();
            bResult=false;
        }

        return bResult;
    }

    private void subCultureDll(){
        // Item order fixes the positions that onCreate and subSaveSetting map to en-AU, zh-CN and
        // ms-MY.
        String [] strItemList = new String[]{"English", "华语","Bahasa Malaysia"};
        ddlCulture.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    }

    private void subProductSeriesDll(){
        // The leading empty string is the placeholder at position 0 that subSaveSetting rejects;
        // the other four map to SO, REDPM, REDSA and STK.
        String [] strItemList = new String[]{"", "Smart Office","Property Management","Sales Administration","Inventory"};
        ddlProductSeries.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    }
}
