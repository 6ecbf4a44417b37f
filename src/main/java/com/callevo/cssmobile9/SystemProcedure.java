/*
 * Shared helper routines for activities: they run SQL text against a remote SOAP web service whose
 * address, server and database come from the "spUserSettings" preferences, and turn the returned
 * dataset rows into table layouts, spinner lists, list maps, message-history HTML and date
 * strings. Most database methods build a SQL string, double quotes in string values with
 * subSqlText, and hand it to subWSSqlDataAdapter. That method attaches a one-time key made by
 * subApprequestregister and subEncrypt and waits for an AsyncTask to return the NewDataSet node,
 * or null. The static fields are scratch state shared by every instance and overwritten by each
 * call.
 */
package com.callevo.cssmobile9;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SystemProcedure extends AppCompatActivity{
    /**
     * Scratch PropertyInfo refilled by subSoapObjectFindProperty and the table and list binders
     * for each column they inspect; being static, it holds whatever the last column lookup stored.
     */
    private static PropertyInfo piPropertyInfo;
    /**
     * Reloaded from the private "spUserSettings" store at the start of most methods, then read for
     * keys such as strWebservice, strServer, strDatabaseName, LoginUserCode, strCompcode and
     * strDeptcode.
     */
    private static SharedPreferences spUserSettings;
    /**
     * Created by requestregister, the table binders, subIllegalCharacter and
     * subSoapObjectArrayList; subMessageZone reads it without creating one, so one of those must
     * have run first.
     */
    private static DBHelper dbHelper;
    /**
     * Set only by requestregister; subWSSqlDataAdapter reads its own copies of the endpoint,
     * server and database from preferences instead of these fields.
     */
    private static String strWebservice;
    private static String strServer;
    private static String strDatabaseName;
    /**
     * Logged-in user code, refreshed from "LoginUserCode" by requestregister and subMessageZone
     * before they build SQL with it.
     */
    private static String strLoginUserCode;
    /**
     * Last SQL text built by any query method; subWSSqlDataAdapter's parameter of the same name
     * shadows it, so the adapter sends whatever text it is given.
     */
    private static String strSqlCommand;
    private static String strDefault;
    /**
     * Dialog from the latest startActivityProgressDialog or startActivity call; a new call
     * replaces the reference, and the worker thread dismisses whatever the field holds when it
     * finishes.
     */
    private static ProgressDialog progressDialog;
    /**
     * Scratch row and cell views reused by the table helpers; several loops declare a local
     * tvTextView that hides this field inside that loop.
     */
    private static TableRow trTableRow;
    private static TextView tvTextView;
    /**
     * Items of the spinner most recently filled by subCompcodeDll or subDeptcodeDll, used
     * afterwards to turn the stored default code into a position.
     */
    private static String[] strItemList;

    //START ACTIVITY AFTER PROGRESS DIALOG
    public void startActivityProgressDialog(final Context context, final Class cClass, final String strAction) {
        // Shows a modal progress dialog with the strAction text, then a worker thread waits three
        // seconds, starts cClass with FLAG_ACTIVITY_CLEAR_TOP and finishes the calling activity.
        // context must be an Activity, because the thread casts it to call finish().
        progressDialog = ProgressDialog.show(context, "", strAction);
        Thread startActivity = new Thread() {
            @Override
            public void run() {
                try {
                    // The 3000 ms pause keeps the dialog on screen before the switch; if the sleep
                    // is interrupted, the message is logged and no intent is sent.
                    sleep(3000);
                    Intent intent = new Intent(context, cClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                } catch (InterruptedException e) {
                    Log.e("tag", e.getMessage());
                }
                // Reached after both the normal path and the interrupted path, so the dialog is
                // dismissed either way.
                progressDialog.dismiss();
            }
        };
        startActivity.start();
    }

    public void startActivity(final Context context, final Class cClass, final String notice){
        // Uses an AsyncTask only for its onPreExecute hook, which runs on the thread calling
        // execute and shows the notice dialog before the empty background step runs.
        class StartActivity extends AsyncTask<String, String, String> {
            @Override
            protected String doInBackground(String... params) {
                return "";
            }
            @Override
            protected void onPreExecute() {
                // The dialog goes into the static progressDialog, where other code can reach it to
                // dismiss it.
                progressDialog = ProgressDialog.show(context, "", notice);
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        }

        StartActivity startActivity = new StartActivity();
        startActivity.execute("");
    }

    //REQUEST REGISTER
    public String requestregister(Context context, int intRegisterMode, int intRegisterNumber, String strEditmode, String strCompcode, String strBranchcode, String strDeptcode, String strApplicationcode, String strModulecode) {
        // Mode 1 inserts a requestjournal row stamped with the server's GETDATE() for the
        // logged-in user, then reads back that user's highest itemid and returns it as text. Mode
        // 3 sets complete on row intRegisterNumber. Any other mode sends nothing and returns the
        // number unchanged. Example: mode 3 with 42 runs UPDATE requestjournal SET
        // complete=GETDATE() WHERE itemid=42 and returns "42".
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        dbHelper = new DBHelper(context);
        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        // Captions for the application, module and edit mode are looked up locally first, so the
        // journal row stores display text next to the codes.
        String strApplicationdscp = dbHelper.getCaption(context, strApplicationcode);
        String strModuledscp = dbHelper.getCaption(context, strModulecode);
        String caption = dbHelper.getCaption(context, strEditmode);

        if (intRegisterMode == 1){
            strSqlCommand = "INSERT INTO requestjournal (register, usercode, app, applicationdscp, modulecode, moduledscp, editmode, compcode, branchcode, deptcode) VALUES (GETDATE(), '" + subSqlText(strLoginUserCode) + "', '" + subSqlText(strApplicationcode) + "', '" + subSqlText(strApplicationdscp) + "', '" + subSqlText(strModulecode) + "', '" + subSqlText(strModuledscp) + "', '" + subSqlText(caption) + "', '" + subSqlText(strCompcode) + "', '" + subSqlText(strBranchcode) + "', '" + subSqlText(strDeptcode) + "')";
            subWSSqlDataAdapter(context, strSqlCommand);
            //REQUEST ID
            strSqlCommand = "SELECT itemid FROM requestjournal WHERE itemid=(SELECT MAX(itemid) FROM requestjournal WHERE usercode=N'" + subSqlText(strLoginUserCode) + "')";
            SoapObject soSoapObject = subWSSqlDataAdapter(context, strSqlCommand);
            // Reads the first column of the first row; if the query returns no rows the
            // getProperty(0) call throws, and if the adapter returned null the call throws as
            // well.
            intRegisterNumber = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString().trim());
        } else if (intRegisterMode == 3){
            strSqlCommand = "UPDATE requestjournal SET complete=GETDATE() WHERE itemid=" + intRegisterNumber;
            subWSSqlDataAdapter(context, strSqlCommand);
        }

        return Integer.toString(intRegisterNumber);
    }

    //COMPUTE PROXY USER
    public String subAssignUserProxy(Context context, String strAssignUser){
        // Loads the assigned user's row; when it has proxyusercode, proxybegin and proxyend and
        // the current time lies strictly inside that window, the proxy user is returned instead.
        // In every other case the given code comes back trimmed. Example: with begin yesterday and
        // end tomorrow, the proxy code replaces strAssignUser.
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        strSqlCommand = "SELECT * FROM users WHERE usercode=N'" + subSqlText(strAssignUser) + "'";
        SoapObject soSoapObject = subWSSqlDataAdapter(context, strSqlCommand);
        if (soSoapObject.getPropertyCount() > 0){
            SoapObject sopProperty = (SoapObject) soSoapObject.getProperty(0);
            // ksoap2's getProperty by name throws when the row lacks that column, so all three
            // names are checked before any is read.
            if ((subSoapObjectFindProperty(sopProperty,"proxyusercode") && (subSoapObjectFindProperty(sopProperty,"proxybegin") && (subSoapObjectFindProperty(sopProperty,"proxyend"))))) {
                String strProxyusercode = sopProperty.getProperty("proxyusercode").toString().trim();
                String strProxybegin = sopProperty.getProperty("proxybegin").toString().trim();
                String strProxyend = sopProperty.getProperty("proxyend").toString().trim();
                // Joda's parse expects ISO-8601 text such as the service's timestamps; any other
                // text throws here and is not caught.
                DateTime dateProxybegin = DateTime.parse(strProxybegin);
                DateTime dateProxyend = DateTime.parse(strProxyend);
                DateTime dateToday = DateTime.now();

                // Both comparisons are strict, so the window is open at each end and a begin equal
                // to the current instant does not count.
                if ((dateProxybegin.isBefore(dateToday)) && (dateProxyend.isAfter(dateToday))){
                    strAssignUser = strProxyusercode;
                }
            }
        }

        return strAssignUser.trim();
    }


    //ENCRYPT and DECRYPT
    String subEncrypt (String lcString) {
        // Builds a digit string. First comes a six-digit key of random digits in 1..6. Then, for
        // each input character, the key digit for its position gives a count of random filler
        // digits, followed by the character's two-digit decimal code. Finally the string is cut
        // into three-digit groups, one is added to each group with its leading zeros kept, and the
        // last one or two digits are appended unchanged. subDecrypt reverses each step.
        char c;
        String cEncrypted, cEncryptChr, cEncStr, cCrypAsc, s, cRandomNum;
        int nCharPos, nNulltxtpos, nNulltxtctrl, nNulltxts;
        Random rand;
        s = lcString;

        // Upper-casing first moves lower-case letters, codes 97 to 122, down into the range that
        // the >95 test below accepts.
        s = s.toUpperCase();

        cCrypAsc = "";
        for (nNulltxtpos = 1; nNulltxtpos <= 6; nNulltxtpos++) {
            rand = new Random();
            // The float's text starts "0.", so charAt(2) is its first fractional digit; for
            // example, 0.3718 gives "3".
            cRandomNum = rand.nextFloat()+"";
            cRandomNum=cRandomNum.charAt(2)+"";
            // Digits 7, 8 and 9 are halved by integer division to 3, 4 and 4, and 0 becomes 1, so
            // every key digit lies in 1..6 and every character gets at least one filler digit.
            if(Integer.parseInt(cRandomNum)>6){
                cRandomNum = Integer.parseInt(cRandomNum)/2+"";
            }
            if(Integer.parseInt(cRandomNum)==0){
                cRandomNum="1";
            }
            cCrypAsc = cCrypAsc+cRandomNum;
        }
        nCharPos = 1;
        do {
            c=s.charAt(0);
            long asciiInt=(long) c;
            cEncryptChr = asciiInt+"";

            // Any character with a code above 95 makes the whole result empty; accepted printable
            // characters are written as two digits, which is the width subDecrypt reads back.
            if (Integer.parseInt(cEncryptChr)>95) {
                cEncrypted = "";
                return cEncrypted;
            }
            // nCharPos cycles through 1..6 (reset below), so the key is reused every six
            // characters. Example: with key "314…", the first character gets 3 filler digits and
            // the second gets 1.
            nNulltxtctrl = Integer.parseInt("" + cCrypAsc.charAt( nCharPos-1));

            for (nNulltxts = 1; nNulltxts <= nNulltxtctrl; nNulltxts++) {
                rand = new Random();
                cRandomNum = rand.nextFloat()+"";
                cRandomNum=cRandomNum.charAt(2)+"";
                // Filler never holds 9, key digits never exceed 6, codes are at most 95 and each
                // code is preceded by non-9 filler. So no run of three 9s can form, and adding one
                // to a group below never carries into a fourth digit that way.
                if(Integer.parseInt(cRandomNum)==9){
                    cRandomNum="8";
                }
                cCrypAsc = cCrypAsc + cRandomNum;
            }

            // Appends the character's code, e.g. 'A' adds "65".
            cCrypAsc = cCrypAsc + cEncryptChr;
            s = s.substring(1);
            nCharPos++;
            if (nCharPos == 7) {
                nCharPos = 1;
            }
        } while (s.length()> 0);

        cEncStr = "";
        do {
            String cTrain, strReplace = "";
            // Consumes three digits per pass. parseInt drops leading zeros, so strReplace restores
            // them: "007" becomes 7+1=8, written "008", and "045" becomes "046".
            cTrain = cCrypAsc.substring(0, 3);
            cCrypAsc = cCrypAsc.substring(3);
            if (cTrain.charAt(0) == '0') {
                strReplace = "0";
            }
            if (cTrain.charAt(1) == '0') {
                if (cTrain.charAt(0)== '0') {
                    strReplace = "00";
                }
            }
            cTrain = ""+(Integer.parseInt(cTrain)+1);
            cEncStr = cEncStr + strReplace + cTrain;
        } while (cCrypAsc.length() > 2);
        cEncrypted = cEncStr + cCrypAsc;
        return cEncrypted;
    }

    /**
     * Reverses subEncrypt. One is subtracted from each three-digit group, again restoring leading
     * zeros, and the first six digits are read as the key. Then for each character, the number of
     * filler digits named by the current key digit is skipped and the next two digits are read as
     * a character code. Empty, non-numeric or malformed input returns "".
     */
    String subDecrypt (String cCrypstr) {
        String cEncrypted, cCrypAsc, cTrain, cDigitTrain, cNulltxtctrl, cChrs, cChrText;
        int nCharPos, nNulltxtctrl;
        cEncrypted=cCrypstr;
        cEncrypted = cEncrypted.trim();

        if(cEncrypted.length()==0){
            cChrText = "";
        }else if(cEncrypted.equals(null)){
            cChrText = "";
        }else if(cEncrypted.matches("\\d+(?:\\.\\d+)?")){
            cDigitTrain = "";
        do {
            String strReplace = "";
            // Reads the groups with the same width and zero handling as subEncrypt. Example: "046"
            // gives 45, written "045"; "008" gives "007".
            cTrain = cEncrypted.substring(0, 3);
            cEncrypted = cEncrypted.substring(3);
            if (cTrain.charAt(0) == '0') {
                strReplace = "0";
            }
            if (cTrain.charAt(1) == '0') {
                if (cTrain.charAt(0) == '0') {
                    strReplace = "00";
                }
            }
            cTrain = ""+(Integer.parseInt(cTrain)-1);

            cDigitTrain = cDigitTrain + strReplace + cTrain;
        } while (cEncrypted.length() > 2);
        // The trailing one or two digits were never shifted by subEncrypt, so they are appended as
        // they are.
        cDigitTrain = cDigitTrain + cEncrypted;
        cCrypAsc = cDigitTrain;
        // The first six digits are the per-position filler counts chosen by subEncrypt.
        cNulltxtctrl = cCrypAsc.substring(0, 6);
        nCharPos = 1;
        cCrypAsc = cCrypAsc.substring(6);
        cChrText = "";
        int index=0;
        do {
                // index walks the six key digits and returns to 0 whenever nCharPos reaches 7,
                // staying in step with subEncrypt's nCharPos cycle.
                nNulltxtctrl = Integer.parseInt("" + cNulltxtctrl.charAt(index));
                cCrypAsc = cCrypAsc.substring(nNulltxtctrl);
                cChrs = cCrypAsc.substring(0, 2);
                // If the two digits after the filler are not numeric, the input was not made by
                // subEncrypt and the whole result becomes "".
                if(!cChrs.matches("\\d+(?:\\.\\d+)?")){
                    return "";
                }
                // Converts the two-digit code back to a character, e.g. "65" gives 'A'; the output
                // is upper case because subEncrypt upper-cased its input.
                cChrText = cChrText + (char) Integer.parseInt(cChrs);
                cCrypAsc = cCrypAsc.substring(2);
                nCharPos++;
                index++;
                if (nCharPos == 7) {
                    nCharPos = 1;
                    index=0;
                }

        } while (!cCrypAsc.equals(""));
        }else{
            cChrText = "";
        }
        return cChrText;
    }

    //WEB SERVICES
    public SoapObject subExecuteUpdate(String strWebservice, String strServer, String strDatabaseName){
        // Runs the systemUpdate task and waits for it with get(), so the calling thread blocks
        // until the SOAP call ends. An exception from the task or from the wait gives null and a
        // long toast that includes the exception message.
        SoapObject response;
        try{
            response= new systemUpdate().execute(strWebservice, strServer, strDatabaseName).get();
        }catch(Exception E){
            response = null;
            Toast.makeText(getApplicationContext(),
                    "Could not connect to database. Please contact Acme technician for assistance. Error : " + E.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
        return response;

    }

    public Object subTableInfo(Context context, String strTableName, String strCriteria, String strColumnName, String strWebservice, String strServer, String strDatabaseName){
        // Builds "SELECT column FROM table", adding " WHERE criteria" only when the criteria are
        // not blank. Names and criteria go in as given, so callers pass ready-made SQL fragments
        // with quotes already doubled. Example: "users", "usercode='A1'", "username" gives SELECT
        // username FROM users WHERE usercode='A1'.
        strSqlCommand = "SELECT " + strColumnName + " FROM " + strTableName;
        if (!strCriteria.trim().equals("")){
            strSqlCommand += " WHERE " + strCriteria;
        }
        SoapObject soSoapObject = subWSSqlDataAdapter(context, strSqlCommand);
        // Returns the first column of the first row, trimmed, or null when no row comes back;
        // other rows and columns are ignored.
        if (soSoapObject.getPropertyCount() > 0){
            soSoapObject = (SoapObject) soSoapObject.getProperty(0);
            String strColumnValue = soSoapObject.getProperty(0).toString().trim();
            return strColumnValue;
        }else{
            return null;
        }
    }

    //INTERNET CONNECTION
    public boolean isConnected(Context context){
        // Checks in two stages. First the platform's active network must be connected or
        // connecting; only then does an AsyncTask request a fixed URL, and the calling thread
        // waits for the result. Any exception in the request or the wait makes the result false.
        Boolean connected = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        class IsConnected extends AsyncTask<String, Void, Boolean>{
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                Boolean blnResult;
                try {
                    // Treats reaching this public host as proof of internet access, separately
                    // from the SQL web service.
                    HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.vendor.example").openConnection());
                    urlc.setRequestProperty("User-Agent", "Test");
                    urlc.setRequestProperty("Connection", "close");
                    // The 1500 ms limit bounds only the connect step.
                    urlc.setConnectTimeout(1500);
                    urlc.connect();
                    // Only status 200 counts as online; every other response code, and any
                    // IOException, gives false.
                    blnResult = (urlc.getResponseCode() == 200);
                } catch (IOException e) {
                    blnResult = false;
                }
                return blnResult;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        }
        IsConnected ic = new IsConnected();
        //ONLY PING THE SERVER WHEN A NETWORK IS AVAILABLE
        if (connected) {
            try{
                connected = ic.execute().get();
            } catch (Exception e) {
                connected = false;
            }
        }
        return connected;
    }

    public void subDialogBoxNoConnection(Context context, String strErrMsg, String strErrTitle, String strErrPrompt){
        // Shows a non-cancelable alert with the given message, title and one button. The button's
        // empty handler relies on the alert's default dismissal when a button is pressed. The
        // context must be able to host a dialog, such as an Activity.
        class AlrtMsg {
            void getMessage(){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(strErrMsg)
                        .setTitle(strErrTitle)
                        .setCancelable(false)
                ;
                builder.setPositiveButton(strErrPrompt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        AlrtMsg alrtMsg = new AlrtMsg();
        alrtMsg.getMessage();
    }


    //TABLE LAYOUT
    public void subTableBindSoapObject(Context context, SoapObject soSoapObject, String[][] strFields, String[][] strFooters, TableLayout tlTableLayout){
        // Clears the layout and adds a header row of captions from DBHelper.getCaption, one row
        // per SOAP row, and an optional totals footer. Each strFields entry is {name, type}, where
        // the type is char, date, decimal, int or boolean. Cells follow the order of strFields,
        // not the order of columns in the SOAP row.
        int intColnum, intIndex, intSoColnum, intArColumn, intRownum;
        dbHelper = new DBHelper(context);

        trTableRow = new TableRow(context);
        trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tlTableLayout.removeAllViews();

        for(intColnum = 0; intColnum < strFields.length; intColnum++){
            TextView tvTextView = new TextView(context);
            tvTextView.setText(dbHelper.getCaption(context, strFields[intColnum][0]));
            tvTextView.setBackgroundColor(Color.GRAY);
            tvTextView.setTextColor(Color.WHITE);
            tvTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tvTextView.setTextSize(10);
            tvTextView.setPadding(5, 0, 5, 0);
            // Numeric headers are right-aligned to match the numeric cells below them.
            if (strFields[intColnum][1].equals("decimal") || strFields[intColnum][1].equals("int")){
                tvTextView.setGravity(Gravity.END);
            }
            trTableRow.addView(tvTextView);
        }
        tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        // One buffer of column values is reused for every row; slot [0] holds the display text.
        String[][] strColumnValue = new String[strFields.length][2];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            trTableRow = new TableRow(context);
            trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

            // Clearing the buffer before each row means a column missing from this row shows blank
            // instead of the previous row's value.
            for (intArColumn = 0; intArColumn < strColumnValue.length; intArColumn++) {
                strColumnValue[intArColumn][0] = "";
                strColumnValue[intArColumn][1] = "";
            }

            // Each returned column is matched to the first strFields entry with the same name; the
            // inner break stops at that match, so a duplicate name later in strFields is never
            // filled.
            for (intSoColnum = 0; intSoColnum < ((SoapObject) soSoapObject.getProperty(intIndex)).getPropertyCount(); intSoColnum++) {
                piPropertyInfo = new PropertyInfo();
                ((SoapObject) soSoapObject.getProperty(intIndex)).getPropertyInfo(intSoColnum, piPropertyInfo);

                for (intArColumn = 0; intArColumn < strColumnValue.length; intArColumn++) {
                    if (strFields[intArColumn][0].equals(piPropertyInfo.name)) {
                        switch (strFields[intArColumn][1]){
                            case "char":
                                // ksoap2 gives an empty element as the text "anyType{}", which is
                                // shown as blank.
                                if (piPropertyInfo.getValue().toString().equals("anyType{}")){
                                    strColumnValue[intArColumn][0] = "";
                                }else{
                                    strColumnValue[intArColumn][0] = piPropertyInfo.getValue().toString().trim();
                                }
                                break;
                            case "date":
                                // Date columns are parsed as ISO-8601 by Joda and shown as
                                // day/month/year; text that will not parse throws out of the whole
                                // bind.
                                strColumnValue[intArColumn][0] = dateSoapObjectTODMY(piPropertyInfo.getValue().toString().trim());
                                break;
                            case "decimal":
                                strColumnValue[intArColumn][0] = piPropertyInfo.getValue().toString().trim();
                                break;
                            case "int":
                                strColumnValue[intArColumn][0] = piPropertyInfo.getValue().toString().trim();
                                break;
                            case "boolean":
                                // parseBoolean accepts "true" in any letter case, which shows a √
                                // mark; every other value shows blank.
                                if (Boolean.parseBoolean(piPropertyInfo.getValue().toString())){
                                    strColumnValue[intArColumn][0] = "\u221A";
                                }else{
                                    strColumnValue[intArColumn][0] = "";
                                }
                                break;
                        }
                        break;
                    }
                }
            }

            for (intArColumn = 0; intArColumn < strColumnValue.length; intArColumn++) {
                tvTextView = new TextView(context);
                tvTextView.setTextColor(Color.BLACK);
                tvTextView.setBackgroundColor(Color.parseColor("#d5d5d5"));
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                tvTextView.setTextSize(10);
                tvTextView.setPadding(5, 0, 5, 0);
                if (strFields[intArColumn][1].equals("decimal")) {
                    tvTextView.setGravity(Gravity.END);
                    // Decimals are shown with grouping and two places in the default locale, e.g.
                    // "1234.5" gives "1,234.50" in an English locale. Text that fails isNumeric
                    // leaves the cell empty.
                    if (isNumeric(strColumnValue[intArColumn][0])) {
                        tvTextView.setText(String.format("%,.2f", Double.parseDouble(strColumnValue[intArColumn][0])));
                    }
                }else if (strFields[intArColumn][1].equals("int")) {
                    tvTextView.setGravity(Gravity.END);
                    if (isNumeric(strColumnValue[intArColumn][0])) {
                        // Integers get grouping only, e.g. "12000" gives "12,000".
                        tvTextView.setText(String.format("%,d", Integer.parseInt(strColumnValue[intArColumn][0])));
                    }
                }else if (strFields[intArColumn][1].equals("boolean")){
                    tvTextView.setGravity(Gravity.CENTER);
                    tvTextView.setText(strColumnValue[intArColumn][0]);
                }else{
                    tvTextView.setText(strColumnValue[intArColumn][0]);
                }
                trTableRow.addView(tvTextView);
            }
            trTableRow.setBackgroundColor(Color.parseColor("#d5d5d5"));
            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        }

        // Without strFooters no footer is added. Otherwise a gray row with one blank cell per
        // footer entry is added first, and its cells are then filled with totals.
        if (strFooters != null){
            trTableRow = new TableRow(context);
            trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            for (intIndex = 0; intIndex < strFooters.length; intIndex++){
                TextView tvTextView = new TextView(context);
                tvTextView.setBackgroundColor(Color.GRAY);
                tvTextView.setTextColor(Color.WHITE);
                tvTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                tvTextView.setTextSize(10);
                tvTextView.setPadding(5, 0, 5, 0);
                tvTextView.setGravity(Gravity.END);
                trTableRow.addView(tvTextView);
            }
            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

            //ADD FOOTER
            TableRow trFooterRow = (TableRow) tlTableLayout.getChildAt(tlTableLayout.getChildCount() - 1);
            for (intColnum = 0; intColnum < strFooters.length; intColnum++){
                // strFooters entries are {flag, type}. An empty flag leaves that column's footer
                // blank, and only decimal or int types produce a total.
                if (!strFooters[intColnum][0].isEmpty()){
                    TextView tvFooterTextView = (TextView) trFooterRow.getChildAt(intColnum);
                    double decTotal = 0;
                    int intTotal = 0;
                    for (intRownum = 1; intRownum < tlTableLayout.getChildCount() - 1; intRownum++){
                        trTableRow = (TableRow) tlTableLayout.getChildAt(intRownum);
                        tvTextView = (TextView) trTableRow.getChildAt(intColnum);
                        // Commas are stripped so displayed values such as "1,234.50" parse back to
                        // 1234.50; cells that fail isNumeric add nothing.
                        String strAmount = tvTextView.getText().toString().replace(",", "");
                        if (strFooters[intColnum][1].equals("decimal") && (isNumeric(strAmount))){
                            decTotal += Double.parseDouble(strAmount);
                            // Rounding the running total to two places after each addition keeps
                            // binary drift out of the footer, e.g. 0.1+0.2 stays 0.3 rather than
                            // 0.30000000000000004.
                            decTotal = subRoundFloat(decTotal, 2);
                        }else if (strFooters[intColnum][1].equals("int") && (isNumeric(strAmount))){
                            intTotal += Integer.parseInt(strAmount);
                        }
                    }
                    if (strFooters[intColnum][1].equals("decimal")) {
                        tvFooterTextView.setText(String.format("%,.2f", decTotal));
                    }else if (strFooters[intColnum][1].equals("int")){
                        tvFooterTextView.setText(String.format("%,d", intTotal));
                    }
                }
            }
        }
    }

    /**
     * Uses the same header, row and footer scheme as subTableBindSoapObject, but takes rows from a
     * MatrixCursor. Cursor column i is paired by position with strFields[i], so the cursor may not
     * have more columns than strFields. Decimal and int cells are parsed without an isNumeric
     * check, so they must hold numeric text. The cursor is left past its last row.
     */
    public void subTableBindCursor(Context context, MatrixCursor csrCursor, String[][] strFields, String[][] strFooters, TableLayout tlTableLayout){
        int intColnum, intIndex;
        dbHelper = new DBHelper(context);

        trTableRow = new TableRow(context);
        trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tlTableLayout.removeAllViews();

        for(intColnum = 0; intColnum < strFields.length; intColnum++){
            TextView tvTextView = new TextView(context);
            tvTextView.setText(dbHelper.getCaption(context, strFields[intColnum][0]));
            tvTextView.setBackgroundColor(Color.GRAY);
            tvTextView.setTextColor(Color.WHITE);
            tvTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tvTextView.setTextSize(10);
            tvTextView.setPadding(5, 0, 5, 0);
            if (strFields[intColnum][1].equals("decimal") || strFields[intColnum][1].equals("int")){
                tvTextView.setGravity(Gravity.END);
            }
            trTableRow.addView(tvTextView);
        }
        tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

        String[][] strColumnValue = new String[strFields.length][2];
        // Rewinds the cursor first, so it is always read from its first row wherever the caller
        // left it.
        csrCursor.moveToFirst();
        while (!csrCursor.isAfterLast()) {
            trTableRow = new TableRow(context);
            trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            for (intColnum = 0; intColnum < csrCursor.getColumnCount(); intColnum++) {
                tvTextView = new TextView(context);
                tvTextView.setTextColor(Color.BLACK);
                tvTextView.setBackgroundColor(Color.parseColor("#d5d5d5"));
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                tvTextView.setTextSize(10);
                tvTextView.setPadding(5, 0, 5, 0);

                if (strFields[intColnum][1].equals("decimal")) {
                    tvTextView.setGravity(Gravity.END);
                    tvTextView.setText(String.format("%,.2f", Double.parseDouble(csrCursor.getString(intColnum))));
                }else if (strFields[intColnum][1].equals("int")) {
                    tvTextView.setGravity(Gravity.END);
                    tvTextView.setText(String.format("%,d", Integer.parseInt(csrCursor.getString(intColnum))));
                }else if (strFields[intColnum][1].equals("boolean")){
                    tvTextView.setGravity(Gravity.CENTER);
                    tvTextView.setText(csrCursor.getString(intColnum));
                }else{
                    tvTextView.setText(csrCursor.getString(intColnum));
                }
                trTableRow.addView(tvTextView);
            }
            trTableRow.setBackgroundColor(Color.parseColor("#d5d5d5"));
            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            csrCursor.moveToNext();
        }
        if (strFooters != null){
            trTableRow = new TableRow(context);
            trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            for (intIndex = 0; intIndex < strFooters.length; intIndex++){
                TextView tvTextView = new TextView(context);
                tvTextView.setBackgroundColor(Color.GRAY);
                tvTextView.setTextColor(Color.WHITE);
                tvTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                tvTextView.setTextSize(10);
                tvTextView.setPadding(5, 0, 5, 0);
                tvTextView.setGravity(Gravity.END);
                trTableRow.addView(tvTextView);
            }
            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

            //ADD FOOTER
            TableRow trFooterRow = (TableRow) tlTableLayout.getChildAt(tlTableLayout.getChildCount() - 1);
            // Totals are read back from the rendered cells, just as in subTableBindSoapObject, so
            // they match what is displayed.
            for (intColnum = 0; intColnum < strFooters.length; intColnum++){
                if (!strFooters[intColnum][0].isEmpty()){
                    TextView tvFooterTextView = (TextView) trFooterRow.getChildAt(intColnum);
                    double decTotal = 0;
                    int intTotal = 0;
                    for (int intRownum = 1; intRownum < tlTableLayout.getChildCount() - 1; intRownum++){
                        trTableRow = (TableRow) tlTableLayout.getChildAt(intRownum);
                        tvTextView = (TextView) trTableRow.getChildAt(intColnum);
                        String strAmount = tvTextView.getText().toString().replace(",", "");
                        if (strFooters[intColnum][1].equals("decimal") && (isNumeric(strAmount))){
                            decTotal += Double.parseDouble(strAmount);
                            decTotal = subRoundFloat(decTotal, 2);
                        }else if (strFooters[intColnum][1].equals("int") && (isNumeric(strAmount))){
                            intTotal += Integer.parseInt(strAmount);
                        }
                    }
                    if (strFooters[intColnum][1].equals("decimal")) {
                        tvFooterTextView.setText(String.format("%,.2f", decTotal));
                    }else if (strFooters[intColnum][1].equals("int")){
                        tvFooterTextView.setText(String.format("%,d", intTotal));
                    }
                }
            }
        }
    }

    /**
     * Accepts an optional leading minus; after it, the first and last characters must be digits
     * and any characters between them must be digits or '.'. Examples: "-12.5" and "7" are true;
     * "12.", ".5", "-" and "" are false.
     */
    public static boolean isNumeric(String string){
        boolean blnReturn = false;
        if (string == null || string.isEmpty()) return blnReturn;
        int i = 0;
        int length = string.length();
        // A lone "-" is rejected at once; otherwise checking starts after the sign.
        if (string.charAt(0) == '-'){
            if (length > 1)
                i++;
            else
                return blnReturn;
        }
        if (Character.isDigit(string.charAt(i)) && Character.isDigit(string.charAt(length - 1))) {
            // Strings with at most two characters after the sign are settled by the first and last
            // digit test alone. Longer ones are scanned from the second character, e.g. "-5" is
            // true, and "1a2" is false at 'a'.
            if (++i < length - 1){
                for (; i < length; i++) {
                    if (!Character.isDigit(string.charAt(i))) {
                        if (string.charAt(i) != '.') {
                            return blnReturn;
                        }
                    }
                }
                blnReturn = true;
            }else{
                blnReturn = true;
            }
        }
        return blnReturn;
    }

    public static double subRoundFloat(double decNumber, int intDecimalPlace){
        // Going through Double.toString uses the double's shortest decimal text, so 2.675 is seen
        // as 2.675 and rounds half-up to 2.68; a BigDecimal built from the double itself would
        // hold 2.67499… and round to 2.67.
        BigDecimal result = new BigDecimal(Double.toString(decNumber));
        result = result.setScale(intDecimalPlace, BigDecimal.ROUND_HALF_UP);
        return result.doubleValue();
    }

    public void subTableRowAddArrow(Context context, TableLayout tlTableLayout, Boolean blnIncludeLastRow){
        // Appends one cell to every row. The header gets a blank gray cell, data rows get a
        // next-arrow icon on light gray, and the last row gets an arrow only when
        // blnIncludeLastRow is true, i.e. when it is a data row and not a footer. It must run
        // after the table is bound, or the row count won't match.
        int intIndex;
        for (intIndex = 0; intIndex < tlTableLayout.getChildCount(); intIndex++) {
            trTableRow = (TableRow) tlTableLayout.getChildAt(intIndex);
            tvTextView = new TextView(context);
            if (intIndex == 0) {
                tvTextView.setBackgroundColor(Color.GRAY);
                tvTextView.setText(" ");
            }else if (intIndex == tlTableLayout.getChildCount() - 1){
                tvTextView.setBackgroundColor(Color.GRAY);
                if (blnIncludeLastRow) {
                    tvTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rownavigatornext, 0, 0, 0);
                }else{
                    tvTextView.setText(" ");
                }
            } else {
                tvTextView.setBackgroundColor(Color.parseColor("#d5d5d5"));
                tvTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rownavigatornext, 0, 0, 0);
            }
            tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            tvTextView.setGravity(Gravity.END);
            trTableRow.addView(tvTextView);
        }
    }


    //DROP DOWN LIST
    public void subCompcodeDll (Context context, Spinner ddlCompcode, String strAppCompcodeTable){
        // When offline, opens NoConnectionActivity with the caller's simple class name in the
        // "activity" extra and returns without touching the spinner.
        if (!isConnected(context)){
            context.startActivity(new Intent(context, NoConnectionActivity.class).putExtra("activity", context.getClass().getSimpleName()));
            return;
        }
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        // Lists the company codes present in company, in the application's table and in the user's
        // usercomp rows, sorted by code; strAppCompcodeTable is put into the SQL as given.
        strSqlCommand = "SELECT * FROM company AS a, " + strAppCompcodeTable + " AS b, usercomp AS c WHERE b.compcode=a.compcode AND a.compcode=c.compcode AND c.usercode=N'" + subSqlText(spUserSettings.getString("LoginUserCode", "")) + "' ORDER BY c.compcode";
        SoapObject soSoapObject = subWSSqlDataAdapter(context, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount()];
        for (int intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++){
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("compcode").toString().trim();
        }
        ddlCompcode.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, strItemList));
        if (ddlCompcode.getCount() > 0){
            strDefault = spUserSettings.getString("strCompcode", "");
            // The existence check keeps setSelection from getting -1; indexOf on strItemList gives
            // the same position because the adapter was built from that array.
            if (subSpinnerFindItemByValue(ddlCompcode, strDefault) >= 0) {
                ddlCompcode.setSelection(Arrays.asList(strItemList).indexOf(strDefault));
            }
        }
    }

    /**
     * Same flow as subCompcodeDll for departments: offline check, user's department codes from the
     * given table joined with userdept, then preselection of the stored "strDeptcode".
     */
    public void subDeptcodeDll (Context context, Spinner ddlDeptcode, String strDeptcodeTable){
        if (!isConnected(context)) {
            context.startActivity(new Intent(context, NoConnectionActivity.class).putExtra("activity", context.getClass().getSimpleName()));
            return;
        }
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        strSqlCommand = "SELECT * FROM " + strDeptcodeTable + " AS a, userdept WHERE a.deptcode=userdept.deptcode AND userdept.usercode=N'" + subSqlText(spUserSettings.getString("LoginUserCode","")) + "' ORDER BY userdept.deptcode";
        SoapObject soSoapObject = subWSSqlDataAdapter(context, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount()];
        for (int intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++){
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("deptcode").toString().trim();
        }
        ddlDeptcode.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, strItemList));
        if (ddlDeptcode.getCount() > 0){
            strDefault = spUserSettings.getString("strDeptcode", "");
            if (subSpinnerFindItemByValue(ddlDeptcode, strDefault) >= 0) {
                ddlDeptcode.setSelection(Arrays.asList(strItemList).indexOf(strDefault));
            }
        }
    }

    /**
     * Linear search comparing each item's toString with strValue exactly; returns the first
     * matching position, or -1 when there is no match or the spinner is empty.
     */
    public static int subSpinnerFindItemByValue(Spinner spnSpinner, String strValue){
        int intindex,intItemNum=-1;

        for (intindex = 0; intindex < spnSpinner.getCount(); intindex++){
            if (spnSpinner.getItemAtPosition(intindex).toString().equals(strValue)){
                intItemNum = intindex;
                break;
            }
        }
        return intItemNum;
    }


    //MESSAGE ZONE
    public boolean subSoapObjectFindProperty(SoapObject sopProperty, String strPropertyName){
        // Checks the row's column names in order with a case-sensitive exact match; a row with no
        // properties gives false.
        int intSoColnum;
        boolean blnFoundProperty = false;
        for (intSoColnum = 0; intSoColnum < sopProperty.getPropertyCount(); intSoColnum++) {
            piPropertyInfo = new PropertyInfo();
            sopProperty.getPropertyInfo(intSoColnum, piPropertyInfo);
            if (strPropertyName.equals(piPropertyInfo.name)){
                blnFoundProperty = true;
                break;
            }
        }
        return blnFoundProperty;
    }

    public Spanned subMessageZone (Context context, String strTaskID){
        // Loads the task's messages newest first, left-joined with the current user's read marks.
        // The HTML shows a timestamp, sender, receiver, header, action and an italic message,
        // turned into a Spanned by Html.fromHtml. Calling this marks every unread message as read,
        // so a second call shows them all as read.
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        int intIndex;
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        // strTaskID goes into the SQL unquoted, so it must be numeric text.
        strSqlCommand = "SELECT * FROM messagelog AS a LEFT JOIN messageread AS b ON b.usercode=N'" + subSqlText(strLoginUserCode) + "' AND b.messageid=a.itemid WHERE a.taskid=" + strTaskID + " ORDER BY a.datesubmit DESC";
        SoapObject soSoapObject = subWSSqlDataAdapter(context, strSqlCommand);
        StringBuilder sbStringBuilder = new StringBuilder();

        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            SoapObject sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
            String strStringPart;
            sbStringBuilder.append("<br>");
            // An unread message has no matching messageread row, so the joined usercode column is
            // missing from the returned row.
            if (!(subSoapObjectFindProperty(sopProperty, "usercode"))) {
                // Column 0 is taken as messagelog's itemid because a.* comes first in the select
                // list; this relies on itemid being messagelog's first column.
                String strMessagelogItemid = sopProperty.getProperty(0).toString();
                //UNREAD: MARK AS READ
                strSqlCommand = "INSERT INTO messageread (messageid, usercode) VALUES (" + strMessagelogItemid + ", '" + subSqlText(strLoginUserCode) + "')";
                subWSSqlDataAdapter(context, strSqlCommand);
                strStringPart = dateSoapObjectToDMYTime(sopProperty.getProperty("datesubmit").toString());
                sbStringBuilder.append("<Font Color=Blue>" + strStringPart + "&nbsp;&nbsp;");
            }else{
                //READ
                strStringPart = dateSoapObjectToDMYTime(sopProperty.getProperty("datesubmit").toString());
                sbStringBuilder.append("<Font Color=Black>" + strStringPart + "&nbsp;&nbsp;");
            }

            // The test looks for "EC " at offset 3 of the sender or receiver; a match adds a
            // second, gray copy of the timestamp.
            if ((sopProperty.getProperty("sender").toString().startsWith("EC ", 3)) || (sopProperty.getProperty("receiver").toString().startsWith("EC ", 3))) {
                strStringPart = dateSoapObjectToDMYTime(sopProperty.getProperty("datesubmit").toString());
                sbStringBuilder.append("<Font Color=Gray>" + strStringPart + "&nbsp;&nbsp;");
            }

            sbStringBuilder.append("<Font Color=Darkblue><Strong>");
            strStringPart = sopProperty.getProperty("sender").toString().trim();
            sbStringBuilder.append(strStringPart);
            sbStringBuilder.append("</Font></Strong>&nbsp;&nbsp;");

            // An empty receiver comes back as "anyType{}" and is cleared; the DIRECTTO caption
            // appears only when a receiver remains.
            strStringPart = sopProperty.getProperty("receiver").toString().replace("anyType{}", "").trim();
            if (!strStringPart.isEmpty()) {
                sbStringBuilder.append(dbHelper.getCaption(context, "DIRECTTO"));
            }
            sbStringBuilder.append("&nbsp;&nbsp;<Font Color=Tomato><Strong>");
            sbStringBuilder.append(strStringPart);
            sbStringBuilder.append("</Font></Strong>&nbsp;&nbsp;");

            strStringPart = sopProperty.getProperty("header").toString().replace("anyType{}", "").trim();
            sbStringBuilder.append(strStringPart);
            sbStringBuilder.append("&nbsp;&nbsp;");

            sbStringBuilder.append(dbHelper.getCaption(context, "ACTION"));
            strStringPart = sopProperty.getProperty("action").toString().replace("anyType{}", "").trim();
            sbStringBuilder.append(" : <Strong>" + strStringPart);
            sbStringBuilder.append("</Strong>");

            sbStringBuilder.append("<br>");

            sbStringBuilder.append("<i>");
            strStringPart = sopProperty.getProperty("message").toString().replace("anyType{}", "").trim();
            // Messages sent by the current user are shown in dark cyan; others keep the color of
            // the earlier tags.
            if (sopProperty.getProperty("sender").toString().trim().equals(strLoginUserCode)) {
                sbStringBuilder.append("<Font Color=Darkcyan>");
            }
            sbStringBuilder.append(strStringPart);
            sbStringBuilder.append("</i></Font><br>");
        }
        Spanned sSpanned = Html.fromHtml(sbStringBuilder.toString());
        return sSpanned;
    }

    public void subMessagelogInsert(Context context, String strTaskid, String strSender, String strReceiver, String strHeader, String strAction, String strMessage){
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        // Writes one message with the server's GETDATE() as its submit time. strTaskid is unquoted
        // and must be numeric text; the inserted itemid returned by OUTPUT is discarded.
        strSqlCommand = "INSERT INTO messagelog (taskid, datesubmit, sender, receiver, header, action, message) OUTPUT INSERTED.itemid VALUES (" + strTaskid + ", GETDATE(), '" + subSqlText(strSender) + "', '" + subSqlText(strReceiver) + "', '" + subSqlText(strHeader) + "', '" + subSqlText(strAction) + "', '" + subSqlText(strMessage) + "')";
        subWSSqlDataAdapter(context, strSqlCommand);

    }

    //POTASK
    public void subTaskInsert(Context context, String strModulePage, String strTaskID, String strTaskDoc, String strJobdocument, String strJobTitle, String strStatussql, String strDateTarget, String strPriority, String strDeptCode, String strUsercode, String strAssignDept, String strAssignUser, String strUseradd, String strAssignRole, String strWebservice, String strServer, String strDatabaseName) {
        // The literal text "null" for strDateTarget stores SQL NULL; any other value is quoted as
        // a date string. strTaskID, strPriority and strAssignRole go in unquoted as numbers, and
        // taskclose always starts at 0.
        if (strDateTarget.equals("null")) {
            strSqlCommand = "INSERT INTO potasks (modulepage, taskid, taskdoc, jobdocument, jobtitle, statussql, datesubmit, datetarget, priority, deptcode, usercode, assigndept, assignuser, taskclose, assignrole, useradd) VALUES ('" + subSqlText(strModulePage) + "'," + strTaskID + ",'" + subSqlText(strTaskDoc) + "', '" + subSqlText(strJobdocument) + "', '" + subSqlText(strJobTitle) + "', '" + subSqlText(strStatussql) + "', GETDATE(), null, " + strPriority + ", '" + subSqlText(strDeptCode) + "', '" + subSqlText(strUsercode) + "', '" + subSqlText(strAssignDept) + "', '" + subSqlText(strAssignUser) + "', 0, " + strAssignRole + ", '" + subSqlText(strUseradd) + "')";
        } else {
            strSqlCommand = "INSERT INTO potasks (modulepage, taskid, taskdoc, jobdocument, jobtitle, statussql, datesubmit, datetarget, priority, deptcode, usercode, assigndept, assignuser, taskclose, assignrole, useradd) VALUES ('" + subSqlText(strModulePage) + "'," + strTaskID + ",'" + subSqlText(strTaskDoc) + "', '" + subSqlText(strJobdocument) + "', '" + subSqlText(strJobTitle) + "', '" + subSqlText(strStatussql) + "', GETDATE(), '" + subSqlText(strDateTarget) + "', " + strPriority + ", '" + subSqlText(strDeptCode) + "', '" + subSqlText(strUsercode) + "', '" + subSqlText(strAssignDept) + "', '" + subSqlText(strAssignUser) + "', 0, " + strAssignRole + ", '" + subSqlText(strUseradd) + "')";
        }
        subWSSqlDataAdapter(context, strSqlCommand);

    }

    //COMPUTE SOAPOBJECT VALUE
    public float subSoapObjectCompute (SoapObject soSoapObject, String strFieldName){
        // Sums one column over all rows as floats; rows without that column are skipped, and a
        // value that Float.parseFloat rejects throws.
        float decObject = 0;
        for (int intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++){
            SoapObject sopProperty = (SoapObject) soSoapObject.getProperty(intIndex);
            if (subSoapObjectFindProperty(sopProperty, strFieldName)){
                decObject += Float.parseFloat(sopProperty.getProperty(strFieldName).toString().trim());
            }
        }
        return decObject;
    }

    //COMPUTE TABLE VALUE
    public float subTableColumnCompute (TableLayout tlTableLayout, int intColumnNum, Boolean blnHasFooter) {
        // Sums one column of a bound table from row 1, skipping the header, ignoring cells that
        // fail isNumeric after commas are stripped. With blnHasFooter it stops after row count-2.
        // Example: 5 rows (header, three data, footer) sums rows 1 to 3.
        float decObject = 0;
        for (int intIndex = 1; intIndex < tlTableLayout.getChildCount(); intIndex++) {
            trTableRow = (TableRow) tlTableLayout.getChildAt(intIndex);
            tvTextView = (TextView) trTableRow.getChildAt(intColumnNum);
            if (isNumeric(tvTextView.getText().toString().replace(",", ""))){
                decObject += Float.parseFloat(tvTextView.getText().toString().replace(",", ""));
            }
            if (blnHasFooter) {
                if (intIndex == tlTableLayout.getChildCount() - 2){
                    break;
                }
            }
        }
        return decObject;
    }

    //FORMAT DATE
    public boolean isDateDMY(String strDMYDate){
        // Parses day/month/year text; SimpleDateFormat is lenient by default, so a day 32 rolls
        // into the next month instead of failing. Text that will not parse gives false, and a year
        // below 1753 also gives false.
        boolean blnReturnValue;
        SimpleDateFormat sdfSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date dateDMY;
        try{
            dateDMY = sdfSimpleDateFormat.parse(strDMYDate);
        }catch(ParseException pe){
            return false;
        }
        // The parsed date is rewritten as ISO text so Joda's DateTime constructor can read it,
        // giving local midnight of that day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String dateFormated = dateFormat.format(dateDMY);
        DateTime dateDateTime = new DateTime(dateFormated);
        if (dateDateTime.getYear() < 1753){
            blnReturnValue = false;
        }else{
            blnReturnValue = true;
        }
        return blnReturnValue;
    }

    /**
     * Turns the service's ISO timestamp into day/month/year with the time. Characters after the
     * seconds are ignored by parse, and any failure gives "" rather than an exception.
     */
    public String dateSoapObjectToDMYTime(String strSoapObjectValue){
        String strDateString;
        SimpleDateFormat sdfToDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat sdfDateMonthYear = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        strDateString = "";
        try{
            strDateString = sdfDateMonthYear.format(sdfToDateFormat.parse(strSoapObjectValue));
        }catch(Exception pe){

        }
        return strDateString;
    }

    public String dateSoapObjectTODMY(String strSoapObjectValue){
        // Unlike dateSoapObjectToDMYTime, text that is not ISO-8601 throws
        // IllegalArgumentException here instead of returning "".
        DateTime dateDateTime = DateTime.parse(strSoapObjectValue);
        return dateDateTimeToDMY(dateDateTime);
    }

    public String dateDateTimeToDMY(DateTime dateTime){
        DateTimeFormatter dtfDateTimeFormatter = DateTimeFormat.forPattern("dd/MM/yyyy");
        return dtfDateTimeFormatter.print(dateTime);
    }

    public String dateDateTimeToMDY(DateTime dateTime){
        DateTimeFormatter dtfDateTimeFormatter = DateTimeFormat.forPattern("MM/dd/yyyy");
        return dtfDateTimeFormatter.print(dateTime);
    }

    /**
     * Returns local midnight of the given day/month/year, or null when the text will not parse;
     * leniency rolls out-of-range days forward as in isDateDMY.
     */
    public DateTime dateDMYtoDateTime(String strDate){
        SimpleDateFormat sdfSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date dateDMY;
        DateTime dateDateTime = null;
        try{
            dateDMY = sdfSimpleDateFormat.parse(strDate);
        }catch(ParseException pe){
            return dateDateTime;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String dateFormated = dateFormat.format(dateDMY);
        dateDateTime = new DateTime(dateFormated);
        return dateDateTime;
    }

    public String dateDMYtoMDY(String strDMYDate) {
        // Swaps day and month, e.g. "05/11/…" becomes "11/05/…" with the year kept; unparseable
        // text gives "".
        SimpleDateFormat sdfSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String strDateString = "";
        Date dateDMY;
        try {
            dateDMY = sdfSimpleDateFormat.parse(strDMYDate);
        } catch (ParseException pe) {

            return strDateString;
        }
        SimpleDateFormat sdfSimpleDateFormat1 = new SimpleDateFormat("MM/dd/yyyy");
        strDateString = sdfSimpleDateFormat1.format(dateDMY);
        return strDateString;
    }


    //RANDOM STRING
    public String subApprequestregister(){
        // Makes a ten-character request number from a random int's magnitude, padded with 9s.
        // Example: 12345 becomes "12345999999999", cut to "1234599999"; a ten-digit value is kept
        // as it is.
        String strRequestKey;
        Random rdRandom = new Random();
        int intRandom = rdRandom.nextInt();
        if (intRandom < 0) {
            intRandom = intRandom * -1;
        }
        strRequestKey = Integer.toString(intRandom);
        //PAD WITH 9s UP TO 10 CHARACTERS
        strRequestKey = strRequestKey + "9999999999";
        strRequestKey = strRequestKey.substring(0, 10);
        return strRequestKey;
    }

    //VALIDATE TEXT BOX
    public boolean subIllegalCharacter(Context context, EditText txtTextbox, TextView tvCaption){
        // Returns true, and shows a long toast naming the field's caption, when the trimmed text
        // contains a single quote; callers treat true as a rejected entry.
        dbHelper = new DBHelper(context);
        if (txtTextbox.getText().toString().trim().contains("'")){
            Toast.makeText(context, dbHelper.getCaption(context, "ERRMSG:ILLEGALCHARACTER") + " " + tvCaption.getText().toString(), Toast.LENGTH_LONG).show();
            return true;
        }else{
            return false;
        }
    }

    //VALIDATE SOAP OBJECT
    public boolean subSoapObjectValidate(SoapObject soSoapObject, String strFieldName){
        // A null response gives false, a response with no rows gives true, and otherwise the first
        // row must carry strFieldName. This separates a failed call or wrong result shape from an
        // empty result.
        boolean blnFoundProperty = false;
        if (soSoapObject != null){
            if(soSoapObject.getPropertyCount() > 0){
                SoapObject sopProperty = (SoapObject) soSoapObject.getProperty(0);
                if (subSoapObjectFindProperty(sopProperty, strFieldName)) {
                    blnFoundProperty = true;
                }
            }else{
                blnFoundProperty = true;
            }
        }
        return blnFoundProperty;
    }

    //ARRAY LIST
    public ArrayList subSoapObjectArrayList(Context context, SoapObject soSoapObject, String[][] strFields, String[][] strFooters){
        // Produces the same cells as subTableBindSoapObject as a list of maps keyed "Column0",
        // "Column1" and so on. Entry 0 holds captions, then there is one map per SOAP row, then an
        // optional totals map. Decimal or int values that fail isNumeric are left out of their
        // map, not stored as "".
        int intIndex, intColnum, intRownum, intSoColnum, intArColumn;
        dbHelper = new DBHelper(context);
        String[][] strColumnValue = new String[strFields.length][2];
        ArrayList<HashMap<String, String>> alArrayList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hmHashMap = new HashMap<String, String>();

        for (intColnum = 0; intColnum < strFields.length; intColnum++) {
            hmHashMap.put("Column" + Integer.toString(intColnum), dbHelper.getCaption(context, strFields[intColnum][0]));
        }
        alArrayList.add(hmHashMap);

        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            // Resetting the buffer per row stops a missing column from inheriting the previous
            // row's value.
            for (intArColumn = 0; intArColumn < strColumnValue.length; intArColumn++) {
                strColumnValue[intArColumn][0] = "";
                strColumnValue[intArColumn][1] = "";
            }

            for (intSoColnum = 0; intSoColnum < ((SoapObject) soSoapObject.getProperty(intIndex)).getPropertyCount(); intSoColnum++) {
                piPropertyInfo = new PropertyInfo();
                ((SoapObject) soSoapObject.getProperty(intIndex)).getPropertyInfo(intSoColnum, piPropertyInfo);

                for (intArColumn = 0; intArColumn < strColumnValue.length; intArColumn++) {
                    if (strFields[intArColumn][0].equals(piPropertyInfo.name)) {
                        switch (strFields[intArColumn][1]){
                            case "char":
                                if (piPropertyInfo.getValue().toString().equals("anyType{}")){
                                    strColumnValue[intArColumn][0] = "";
                                }else{
                                    strColumnValue[intArColumn][0] = piPropertyInfo.getValue().toString().trim();
                                }
                                break;
                            case "date":
                                strColumnValue[intArColumn][0] = dateSoapObjectTODMY(piPropertyInfo.getValue().toString().trim());
                                break;
                            case "decimal":
                                strColumnValue[intArColumn][0] = piPropertyInfo.getValue().toString().trim();
                                break;
                            case "int":
                                strColumnValue[intArColumn][0] = piPropertyInfo.getValue().toString().trim();
                                break;
                            case "boolean":
                                if (Boolean.parseBoolean(piPropertyInfo.getValue().toString())){
                                    strColumnValue[intArColumn][0] = "\u221A";
                                }else{
                                    strColumnValue[intArColumn][0] = "";
                                }
                                break;
                        }
                        break;
                    }
                }
            }
            HashMap<String, String> hmHashMap1 = new HashMap<String, String>();

            for (intArColumn = 0; intArColumn < strColumnValue.length; intArColumn++) {
                if (strFields[intArColumn][1].equals("decimal")){
                    if (isNumeric(strColumnValue[intArColumn][0])) {
                        hmHashMap1.put("Column" + Integer.toString(intArColumn), String.format("%,.2f", Double.parseDouble(strColumnValue[intArColumn][0])));
                    }
                }else if (strFields[intArColumn][1].equals("int")) {
                    if (isNumeric(strColumnValue[intArColumn][0])) {
                        hmHashMap1.put("Column" + Integer.toString(intArColumn), String.format("%,d", Integer.parseInt(strColumnValue[intArColumn][0])));
                    }
                } else if (strFields[intArColumn][1].equals("boolean")) {
                        hmHashMap1.put("Column" + Integer.toString(intArColumn), strColumnValue[intArColumn][0]);
                } else {
                    hmHashMap1.put("Column" + Integer.toString(intArColumn), strColumnValue[intArColumn][0]);
                }
            }
            alArrayList.add(hmHashMap1);
        }

        if (strFooters != null){
            //ADD FOOTER
            HashMap<String, String> hmHashMap1 = new HashMap<String, String>();
            for (intColnum = 0; intColnum < strFooters.length; intColnum++){
                if (!strFooters[intColnum][0].isEmpty()){
                    double decTotal = 0;
                    int intTotal = 0;
                    // Starts at 1 to skip the caption map; the footer map is not in the list yet,
                    // so every remaining entry is a data row.
                    for (intRownum = 1; intRownum < alArrayList.size(); intRownum++) {
                        String strAmount;
                        // A missing key or empty value counts as "0", so rows without a value add
                        // nothing to the total.
                        if (alArrayList.get(intRownum).get("Column" + Integer.toString(intColnum)) == null) {
                            strAmount = "0";
                        } else {
                            strAmount = alArrayList.get(intRownum).get("Column" + Integer.toString(intColnum));
                        }
                        if (strAmount.isEmpty()){
                            strAmount = "0";
                        }
                        strAmount = strAmount.replace(",", "");
                        if (strFooters[intColnum][1].equals("decimal") && (isNumeric(strAmount))){
                            decTotal += Double.parseDouble(strAmount);
                            decTotal = subRoundFloat(decTotal, 2);
                        }else if (strFooters[intColnum][1].equals("int") && (isNumeric(strAmount))){
                            intTotal += Integer.parseInt(strAmount);
                        }
                    }
                    if (strFooters[intColnum][1].equals("decimal")) {
                        hmHashMap1.put("Column" + Integer.toString(intColnum), String.format("%,.2f", decTotal));
                    }else if (strFooters[intColnum][1].equals("int")){
                        hmHashMap1.put("Column" + Integer.toString(intColnum), String.format("%,d", intTotal));
                    }
                }else{
                    // Columns without a total still get "", so the footer map has a key for every
                    // footer column.
                    hmHashMap1.put("Column" + Integer.toString(intColnum), "");
                }
            }
            alArrayList.add(hmHashMap1);
        }
        return alArrayList;
    }

    //SQL STRING LITERAL
    private static String subSqlText(String strValue){
        // Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. "it's"
        // becomes "it''s". A null value returns null, which string concatenation writes as the
        // text null.
        if (strValue == null) {
            return null;
        }
        return strValue.replace("'", "''");
    }

    //SQL ADAPTER
    public SoapObject subWSSqlDataAdapter(Context context, final String strSqlCommand){
        // Reads the endpoint base, server and database from preferences and adds the service path.
        // It builds a one-time key from subApprequestregister plus a fixed suffix, encoded by
        // subEncrypt, then runs the SOAP call on an AsyncTask while the calling thread waits. The
        // result is the NewDataSet node, whose properties are rows made of column properties; it
        // is null when the call fails.
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        String strWebserviceFullPath = spUserSettings.getString("strWebservice", "");
        strWebserviceFullPath = strWebserviceFullPath + "/CSSSqlServer.asmx";
        String strServer = spUserSettings.getString("strServer", "");
        String strDatabase = spUserSettings.getString("strDatabaseName", "");
        String strRegisterno = subApprequestregister();
        strRegisterno += "SECRET";
        // Every character of the key text must have a code up to 95 after upper-casing, or
        // subEncrypt returns an empty key.
        String strRequestKey = subEncrypt(strRegisterno);
        final String[] params = {strWebserviceFullPath, strServer, strDatabase, strSqlCommand, strRequestKey};

        SoapObject soResponse = null;
        try{
            class subWSSqlDataAdapter extends AsyncTask<String, Void, SoapObject> {
                protected Context context;
                HttpTransportSE httpTransportSE;
                SoapObject soRequest, soResponse;
                SoapSerializationEnvelope sseEnvelope;
                String soap_addr;
                /**
                 * The action, operation name and namespace must match the web service's
                 * definition, or the call fails and null is returned.
                 */
                String soap_action = "http://localhost/subDataFillAdapterSql2005";
                String op_name = "subDataFillAdapterSql2005";
                String namespace = "http://localhost/";

                @Override
                protected SoapObject doInBackground(String... params) {
                    soap_addr = params[0];

                    soRequest = new SoapObject(namespace, op_name);
                    PropertyInfo piPropertyInfo = new PropertyInfo();
                    piPropertyInfo.setName("strServer");
                    piPropertyInfo.setValue(params[1]);
                    piPropertyInfo.setType(String.class);
                    soRequest.addProperty(piPropertyInfo);

                    PropertyInfo piPropertyInfo1 = new PropertyInfo();
                    piPropertyInfo1.setName("strDatabase");
                    piPropertyInfo1.setValue(params[2]);
                    piPropertyInfo1.setType(String.class);
                    soRequest.addProperty(piPropertyInfo1);

                    PropertyInfo piPropertyInfo2 = new PropertyInfo();
                    piPropertyInfo2.setName("strSqlCommand");
                    piPropertyInfo2.setValue(params[3]);
                    piPropertyInfo2.setType(String.class);
                    soRequest.addProperty(piPropertyInfo2);

                    PropertyInfo piPropertyInfo3 = new PropertyInfo();
                    piPropertyInfo3.setName("strRequestKey");
                    piPropertyInfo3.setValue(params[4]);
                    piPropertyInfo3.setType(String.class);
                    soRequest.addProperty(piPropertyInfo3);

                    sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // dotNet makes ksoap2 encode the parameters the way an ASP.NET ASMX service
                    // expects.
                    sseEnvelope.dotNet = true;
                    sseEnvelope.setOutputSoapObject(soRequest);
                    httpTransportSE = new HttpTransportSE(soap_addr);

                    try {
                        httpTransportSE.call(soap_action, sseEnvelope);
                        soResponse = (SoapObject) sseEnvelope.getResponse();
                        // The service returns a DataSet as a diffgram, and the rows sit under its
                        // NewDataSet element.
                        soResponse = (SoapObject) soResponse.getProperty("diffgram");
                        soResponse = (SoapObject) soResponse.getProperty("NewDataSet");

                    } catch (Exception ex) {
                        ex.getMessage();
                    }

                    return soResponse;
                }
            }
            // get() makes the call synchronous for the caller; any exception from the task or the
            // wait leaves the result null.
            soResponse = new subWSSqlDataAdapter().execute(params).get();
        }catch(Exception ex){

        }
            return soResponse;

    }

    //UPDATE
    class systemUpdate extends AsyncTask<String, Void, SoapObject>{
        /**
         * Calls the SystemUpdate operation with the server and database names. Unlike the query
         * task, it adds the service path itself, so callers pass the base web service address. It
         * returns the NewDataSet node when the call and unwrapping succeed.
         */
        protected Context context;
        private HttpTransportSE httpTransportSE;
        private SoapObject request, response;
        private SoapSerializationEnvelope envelope;
        public String soap_addr;
        public String soap_action = "http://localhost/SystemUpdate";
        public String op_name = "SystemUpdate";
        public String namespace = "http://localhost/";


        protected SoapObject doInBackground(String... params) {
            // params[0] is the base address from settings, and the ASMX file name is appended
            // here.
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
                httpTransportSE.call(soap_action, envelope);
                response = (SoapObject) envelope.getResponse();
                // Like the query task, the result is unwrapped from the diffgram down to its
                // NewDataSet rows.
                response = (SoapObject) response.getProperty("diffgram");
                response = (SoapObject) response.getProperty("NewDataSet");

            } catch (Exception ex) {
            ex.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
        }
   }
}
