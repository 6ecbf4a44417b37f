/*
 * Shows the inbox of tasks assigned to the logged-in user for one transaction type, whose code is
 * read from preferences into strTaskdoc. subTableBind turns the search text and both drop-downs
 * into SQL criteria and sends the query through SystemProcedure's web-service adapter. It then
 * drops adjacent duplicate taskids and unselected statuses, replaces status codes with captions
 * and binds the rows to the ListView. Tapping a row stores its ids in shared preferences, records
 * the notice and opens the form for the transaction type. Reloads come from the drop-downs, the
 * search button, onResume and a 30-second Handler loop that the lifecycle methods stop; onCreate
 * must run first because the loading and refresh methods read the fields it fills.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * Most of the activity state lives in static fields, so those values are shared by all instances
 * of the class and are overwritten by each onCreate.
 */
public class Inbox extends AppCompatActivity {

    /*================================================================================================================================================
         - Define Global Variables
      ================================================================================================================================================*/
    private static SystemProcedure spSystemProcedure;
    /**
     * Opened with this activity as context in onCreate and used for every caption lookup in the
     * class.
     */
    private static DBHelper dbHelper;
    /**
     * Connection and filter values are copied from the "spUserSettings" preferences in onCreate;
     * strSqlCommand is rebuilt on every reload and reused for the notice insert on a row click.
     */
    private static String strTaskdoc, strTaskid, strSqlCommand, strLoginUserCode, strWebservice,
            strServer, strDatabaseName, strProductSeries;
    private static SoapObject soSoapObject; // Transfer records between database and ListView
    private static SharedPreferences spUserSettings;
    private static String[] strItemList; // Store items for drop-down list
    /**
     * intRownum and intDataRowIndex are loop cursors shared by the passes in subTableBind;
     * intHeader, set to 1, is passed to the list adapter.
     */
    private static int intHeader, intDataRowIndex, intRownum;
    /**
     * Created on the thread that calls subAutoRefresh, so the refresh runnable runs on that
     * thread.
     */
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    /**
     * Set by onPause, onStop, onDestroy and onBackPressed and cleared by onResume; the refresh
     * runnable checks it before reloading and reposting itself.
     */
    private boolean blnKillRunnable = false;
    // Threshold for returning query result
    private static int intQueryResultLimit;

    // Controls
    private static ListView lvListView1;
    private static TextView tvStatus;
    private static TextView tvActiveness;
    private static TextView tvSearch;
    private static TextView tvTextView;
    private static EditText txtSearch;
    private static Spinner ddlStatus;
    private static Spinner ddlActiveness;
    private static ImageButton imgBtnSearch;
    private static ImageView ivImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);                 //Set Logo on the ActionBar.
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        // Every setting read here and every value written on a row click goes through this one
        // private preferences file.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", MODE_PRIVATE);
        String strTitle=dbHelper.getCaption(this, "Inbox");
        String strSubTitle="";

        // With no stored value this is an empty string, which matches no case below, leaves the
        // subtitle empty and makes the title end in " - ".
        strTaskdoc = spUserSettings.getString("strTaskdoc", "");

        // Change to the subtitle for the selected transaction type
        switch (strTaskdoc) {
            case "WO":  //Workorder event
                strSubTitle=dbHelper.getCaption(this,"WORKORDER");
                break;
            case "CS":  //Customer service event
                strSubTitle=dbHelper.getCaption(this,"CUSTOMERSERVICE");
                break;
            case "TE":  // Task entry
                strSubTitle=dbHelper.getCaption(this,"TASKENTRY");
                break;
            case "RQ":  //Purchase approval
                strSubTitle=dbHelper.getCaption(this,"PURCHASEAPPROVAL");
                break;
            case "LS":  //Leave approval
                strSubTitle=dbHelper.getCaption(this,"LEAVEAPPROVAL");
                break;
            case "SA":  //Sales approval
                strSubTitle=dbHelper.getCaption(this,"SALESAPPROVAL");
                break;
            case "EC":  //Expenses claims approval
                strSubTitle=dbHelper.getCaption(this,"EXPENSESAPPROVAL");
                break;
        }

        this.setTitle(strTitle + " - " + strSubTitle);

        /*================================================================================================================================================
            - Define controls
         ================================================================================================================================================*/
        lvListView1 = (ListView) findViewById(R.id.lvListView1);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvActiveness = (TextView) findViewById(R.id.tvActiveness);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        ddlStatus = (Spinner) findViewById(R.id.ddlStatus);
        ddlActiveness = (Spinner) findViewById(R.id.ddlActiveness);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        imgBtnSearch = (ImageButton) findViewById(R.id.imgBtnSearch);

        // Chooses which of the two SQL variants subTableBind builds; only "SO" selects the first
        // one.
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        // Row cap placed in the TOP clause; with no stored value a query returns at most 1000
        // rows.
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        tvStatus.setText(dbHelper.getCaption(this,"FILTER"));
        tvActiveness.setText(dbHelper.getCaption(this, "ACTIVENESS"));
        tvSearch.setText(dbHelper.getCaption(this,"SEARCH"));

        // The user code is pasted into every query as an N'...' literal, both for assignuser and
        // for the notice and message-read counts.
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");

        // The drop-downs get their items before the listeners are attached, and the status list
        // starts on "All status" at position 5.
        subStatusDll();
        subActiveness();

        /*================================================================================================================================================
            - Status drop-down item selection listener
         ================================================================================================================================================*/
        ddlStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Any selection change reloads the list; subTableBind reads the current positions
            // straight from both spinners.
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                subTableBind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });

        /*================================================================================================================================================
            - Activeness drop-down item selection listener
         ================================================================================================================================================*/
        ddlActiveness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                subTableBind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });

        /*================================================================================================================================================
            - Search button OnClick Listener
         ================================================================================================================================================*/
        imgBtnSearch.setOnClickListener(new View.OnClickListener() {
            // Reloads first so the typed search text is applied, then closes the keyboard.
            public void onClick(View v) {
                subTableBind();

                // Hide virtual keyboard
                InputMethodManager immInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                immInputMethodManager.hideSoftInputFromWindow(txtSearch.getWindowToken(),0);
            }
        });

        // Without a connection the NoConnectionActivity is started with this class name as the
        // "activity" extra; onCreate still carries on and attempts the first load.
        if (!spSystemProcedure.isConnected(this))
            startActivity(new Intent(this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName()));

        // First load; the platform calls onResume after onCreate, and onResume reloads again, so
        // the list is fetched at least twice on start.
        subTableBind();

        // onResume calls subAutoRefresh again, and that second call removes the runnable posted
        // here, so only one 30-second loop stays active.
        subAutoRefresh();
    }

    /*================================================================================================================================================
        - subTableBind () - Bind table data into Listviews
     ================================================================================================================================================*/
    private void subTableBind() {

        // Check illegal characters, because we are using user input text for sql filter criteria
        if (spSystemProcedure.subIllegalCharacter(this, txtSearch, tvSearch)) {

        } else {
            /*================================================================================================================================================
                - Build filter criteria
             ================================================================================================================================================*/
            String strCriteria=" AND taskdoc='" + strTaskdoc + "' ";

            // Reached only when subIllegalCharacter returns false; when it returns true nothing is
            // queried and the list keeps its previous rows. The criteria always restrict rows to
            // the current taskdoc, then add the search and activeness clauses.
            if (!txtSearch.getText().toString().trim().equals("")) {
                // Trimmed text with single quotes doubled, so O'Neil becomes O''Neil inside the
                // N'%...%' literals; % and _ are left as typed and act as LIKE wildcards.
                String strSearch = subSqlLiteral(txtSearch.getText().toString().trim());
                // A row matches when any one of the three columns contains the text.
                strCriteria += " AND (jobdocument LIKE N'%" + strSearch + "%' OR jobtitle LIKE N'%" + strSearch + "%' OR usercode LIKE N'%" + strSearch + "%')";
            }

            // Position 0 keeps open tasks (taskclose=0), position 2 keeps closed ones
            // (taskclose=1), and position 1 adds no clause, so both kinds are shown.
            switch (ddlActiveness.getSelectedItemPosition()) {
                case 0:
                    strCriteria += " AND taskclose=0";

                    break;
                case 2:
                    strCriteria += " AND taskclose=1";

                    break;
            }


            /*================================================================================================================================================
                - Populate data structure
             ================================================================================================================================================*/
            switch (strProductSeries) {
                // Both variants select itemid, taskid, datesubmit, jobtitle, usercode, the three
                // counts, eventdscp and status in that order, and the duplicate pass reads taskid
                // as property 1 of each row. They differ only in which taskdoc codes get an
                // eventdscp and status: this one covers TE, EC, RQ, LS and SA, and any other code
                // gets '' and status 0.
                case "SO":  // SOHO
                    strSqlCommand="SELECT TOP " + Integer.toString(intQueryResultLimit) + " itemid, taskid, datesubmit, jobtitle, usercode, " +
                            "(SELECT COUNT(*) FROM potasksnotice WHERE taskid=a.taskid AND usercode=N'" + strLoginUserCode + "') AS tasknotice, " + // This is for notice indicator on the list view
                            "(SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid IN (SELECT messageid FROM messageread WHERE messageid=b.itemid AND usercode=N'" + strLoginUserCode + "')) AS messageold, " + // This is for read message indicator on the list view
                            "(SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid NOT IN (SELECT messageid FROM messageread WHERE messageid=b.itemid AND usercode=N'" + strLoginUserCode + "')) AS messagenew, " + // This is for new message indicator on the list view
                            "CASE a.taskdoc WHEN 'TE' THEN (SELECT taskdscp FROM tmtaskmain WHERE taskid=a.taskid) ELSE '' END AS eventdscp, " +
                            "CASE a.taskdoc " +
                            "WHEN 'TE' THEN (SELECT TOP 1 status FROM tmtaskmain WHERE taskid=a.taskid) " +
                            "WHEN 'EC' THEN (SELECT TOP 1 status FROM hrectrnxmain WHERE taskid=a.taskid) " +
                            "WHEN 'RQ' THEN (SELECT TOP 1 approvalstt FROM pcsinstruct WHERE taskid=a.taskid) " +
                            "WHEN 'LS' THEN (SELECT TOP 1 status FROM hrlmleavetrnx WHERE taskid=a.taskid) " +
                            "WHEN 'SA' THEN (SELECT TOP 1 approvalstt FROM crminstruct WHERE taskid=a.taskid) ELSE 0 END AS status " +
                            "FROM potasks AS a WHERE assignuser=N'" + strLoginUserCode + "'" + strCriteria + "  ORDER BY datesubmit DESC";
                    break;
                default:
                    // This variant covers CS, WO, EC, SC, RQ and LS; TE and SA fall through to
                    // status 0 and an empty eventdscp. In both variants the ORDER BY on datesubmit
                    // decides which rows sit next to each other for the duplicate pass below.
                    strSqlCommand="SELECT TOP " + Integer.toString(intQueryResultLimit) + " itemid, taskid, datesubmit, jobtitle, usercode, " +
                            "(SELECT COUNT(*) FROM potasksnotice WHERE taskid=a.taskid AND usercode=N'" + strLoginUserCode + "') AS tasknotice, " + // This is for notice indicator on the list view
                            "(SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid IN (SELECT messageid FROM messageread WHERE messageid=b.itemid AND usercode=N'" + strLoginUserCode + "')) AS messageold, " + // This is for read message indicator on the list view
                            "(SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid NOT IN (SELECT messageid FROM messageread WHERE messageid=b.itemid AND usercode=N'" + strLoginUserCode + "')) AS messagenew, " + // This is for new message indicator on the list view
                            "CASE a.taskdoc WHEN 'CS' THEN (SELECT eventdscp FROM redhdeventmain WHERE taskid=a.taskid) WHEN 'WO' THEN (SELECT eventdscp FROM redworkordermain WHERE taskid=a.taskid) ELSE '' END AS eventdscp, " +
                            "CASE a.taskdoc " +
                            "WHEN 'CS' THEN (SELECT status FROM redhdeventmain WHERE taskid=a.taskid) " +
                            "WHEN 'WO' THEN (SELECT status FROM redworkordermain WHERE taskid=a.taskid) " +
                            "WHEN 'EC' THEN (SELECT TOP 1 status FROM hrectrnxmain WHERE taskid=a.taskid) " +
                            "WHEN 'SC' THEN (SELECT TOP 1 status FROM hrsctrnxmain WHERE taskid=a.taskid) " +
                            "WHEN 'RQ' THEN (SELECT TOP 1 approvalstt FROM pcsinstruct WHERE taskid=a.taskid) " +
                            "WHEN 'LS' THEN (SELECT TOP 1 status FROM hrlmleavetrnx WHERE taskid=a.taskid) ELSE 0 END AS status " +
                            "FROM potasks AS a WHERE assignuser=N'" + strLoginUserCode + "'" + strCriteria + "  ORDER BY datesubmit DESC";
                    break;
            }

            soSoapObject=spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

            // When validation against the "itemid" key fails, the ListView is not touched and
            // keeps whatever it showed before.
            if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
                // Show warning message for exceeding maximum query results
                if (soSoapObject.getPropertyCount()==intQueryResultLimit) {
                    // A result exactly as long as the limit means more rows may have been cut off.
                    // The thread check lets the toast show only when the reload runs on the main
                    // thread; with a limit of 1000 and 1000 rows returned, the message ends in "
                    // 1000".
                    if (Looper.getMainLooper().getThread() == Thread.currentThread())
                        Toast.makeText(this, dbHelper.getCaption(this, "FILTERRESULTEXCEEDLIMIT") + " " + Integer.toString(intQueryResultLimit), Toast.LENGTH_LONG).show();
                }

                // Each pair names a result column and its type. The row maps use keys "Column0" to
                // "Column7" by index here, so Column4 is status, Column5 itemid, Column6 taskid,
                // and tasknotice is listed twice, at indexes 0 and 7.
                String[][] strFields = {
                        {"tasknotice", "int"},  // 0
                        {"datesubmit", "date"},  //1
                        {"jobtitle", "char"},  //2
                        {"usercode", "char"},  //3
                        {"status", "char"},  //4
                        {"itemid", "int"}, //5
                        {"taskid", "int"}, //6
                        {"tasknotice", "int"} //7
                };

                /*================================================================================================================================================
                    - Prepare data to display
                 ================================================================================================================================================*/
                intHeader=1;

                // One map per row. The passes below treat index 0 as the header row and touch data
                // only from index 1, and the click listener uses the same indexes as ListView
                // positions.
                ArrayList<HashMap<String, String>> alArrayList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, strFields, null);

                // Copy the notice indicator of Column0 into Column7
                for (intRownum = 0; intRownum < alArrayList.size(); intRownum++) {
                    // Column7 receives the same tasknotice text as Column0, and the click listener
                    // reads it to decide whether to insert a notice record.
                    String strTasknotice = alArrayList.get(intRownum).get("Column0");

                    alArrayList.get(intRownum).put("Column7", strTasknotice);  // Store tasknotice
                }


                // Remove rows whose taskid equals that of the following row
                int intSameTaskid=0;
                // Walks the list and the SOAP rows backwards together, pairing SOAP row k with
                // list row k+1 because the header sits at index 0. Removing from the end leaves
                // the indexes of rows not yet visited unchanged.
                intDataRowIndex = soSoapObject.getPropertyCount() - 1;

                // Example: taskids 7, 7, 9, 7 in list rows 1 to 4 give, from row 4 upward, 7
                // stored, 9 stored, 7 stored, and then row 1 equals 7 and is removed. Only
                // neighbours are merged, so the lowest row of each run stays and the separate 7 at
                // row 4 is kept. intSameTaskid starts at 0, so the bottom row is kept unless its
                // taskid is 0.
                for (intRownum = alArrayList.size() - 1; intRownum >= 1; intRownum--) {

                    // Read from the unmodified SOAP result rather than from the list, so
                    // intDataRowIndex still matches intRownum after earlier removals.
                    strTaskid = ((SoapObject) soSoapObject.getProperty(intDataRowIndex)).getProperty(1).toString();

                    // Compare taskid is same or not
                    if (Integer.parseInt(strTaskid) == intSameTaskid) {
                        // Delete duplicated record
                        alArrayList.remove(intRownum);
                    } else {
                        intSameTaskid = Integer.parseInt(strTaskid);
                    }

                    // Stepped once for every list row visited, whether it was removed or not,
                    // which keeps the pairing intact.
                    intDataRowIndex--;
                }

                /*================================================================================================================================================
                    - Filter record subject to selected status (not including "all status")
                 ================================================================================================================================================*/
                if (ddlStatus.getSelectedItemPosition() != 5) {

                    // Runs while Column4 still holds the numeric status, before the caption pass
                    // below replaces it with text that parseInt would reject. Spinner positions 0
                    // to 4 equal status codes 0 to 4, position 5 skips this filter, and the header
                    // at index 0 is never removed.
                    for (intRownum = alArrayList.size() - 1; intRownum >= 1; intRownum--) {
                        int intStatus = Integer.parseInt(alArrayList.get(intRownum).get("Column4"));

                        // With "Completed" (position 2) selected, a row with status 1 is removed
                        // and a row with status 2 stays.
                        if (intStatus != ddlStatus.getSelectedItemPosition()) {
                            alArrayList.remove(intRownum);
                        }
                    }
                }

                /* Change Column4 from integer to caption */
                for (intRownum = 1; intRownum < alArrayList.size(); intRownum++) {
                    // Status codes 0 to 4 get the same captions, in the same order, as the status
                    // drop-down; any other value shows "??????".
                    int intStatus = Integer.parseInt(alArrayList.get(intRownum).get("Column4"));

                    HashMap<String, String> hmHashMap = alArrayList.get(intRownum);

                    switch (intStatus) {
                        case 0:
                            hmHashMap.put("Column4", dbHelper.getCaption(this, "NEWEVENT"));
                            break;
                        case 1:
                            hmHashMap.put("Column4", dbHelper.getCaption(this, "INPROGRESS"));
                            break;
                        case 2:
                            hmHashMap.put("Column4", dbHelper.getCaption(this, "COMPLETED"));
                            break;
                        case 3:
                            hmHashMap.put("Column4", dbHelper.getCaption(this, "CANCELED"));
                            break;
                        case 4:
                            hmHashMap.put("Column4", dbHelper.getCaption(this, "UNRESOLVABLE"));
                            break;
                        default:
                            hmHashMap.put("Column4", "??????");
                            break;
                    }
                }

                // Remove unwanted column from display field, keeping each shown row's ids for the click
                final ArrayList<HashMap<String, String>> alRowIds = new ArrayList<HashMap<String, String>>();
                // alRowIds gets a copy of each row, header included, before the id columns are
                // stripped. alRowIds.get(position) therefore lines up with the ListView position
                // and still holds Column5 to Column7 after the display rows lose them.
                for (intRownum = 0; intRownum < alArrayList.size(); intRownum++) {
                    HashMap<String, String> hmHashMap = alArrayList.get(intRownum);
                    alRowIds.add(new HashMap<String, String>(hmHashMap));
                    // Removing these leaves only Column0 to Column4 for the adapter to show.
                    hmHashMap.remove("Column5");
                    hmHashMap.remove("Column6");
                    hmHashMap.remove("Column7");
                }

                // Load data into ListView
                ListViewAdapter2 lvaListViewAdapter = new ListViewAdapter2(this, alArrayList, strFields, intHeader);

                // Each reload binds a fresh adapter and a fresh click listener, so the listener
                // always reads the alRowIds of the latest load.
                lvListView1.setAdapter(lvaListViewAdapter);

                /*================================================================================================================================================
                    - ListView OnItem Click Listeners - To open a selected item in remote entry form
                 ================================================================================================================================================*/
                lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  //Get Row data on selected position
                        // Position 0 is the header row and opens nothing.
                        if (position != 0) // If not header
                        {
                            // Change background color
                            view.setBackgroundColor(Color.YELLOW);
                            // The row and each of its five cells are painted yellow to mark the
                            // tapped task.
                            ivImageView=(ImageView) view.findViewById(R.id.ivImageView0);
                            ivImageView.setBackgroundColor(Color.YELLOW);
                            tvTextView=(TextView) view.findViewById(R.id.tvTextView1);
                            tvTextView.setBackgroundColor(Color.YELLOW);
                            tvTextView=(TextView) view.findViewById(R.id.tvTextView2);
                            tvTextView.setBackgroundColor(Color.YELLOW);
                            tvTextView=(TextView) view.findViewById(R.id.tvTextView3);
                            tvTextView.setBackgroundColor(Color.YELLOW);
                            tvTextView=(TextView) view.findViewById(R.id.tvTextView4);
                            tvTextView.setBackgroundColor(Color.YELLOW);

                            // Save selected ids to user settings
                            int intItemid = Integer.parseInt(alRowIds.get(position).get("Column5").replace(",", ""));
                            // Commas are removed before parsing, so an id formatted as "1,234" is
                            // stored as 1234. apply() updates the in-memory values at once and
                            // writes them to disk in the background.
                            spUserSettings.edit().putInt("intItemid", intItemid).apply();

                            int intTaskid = Integer.parseInt(alRowIds.get(position).get("Column6").replace(",", ""));
                            spUserSettings.edit().putInt("intTaskid", intTaskid).apply();

                            // Record the task as noticed if not yet done
                            if (alRowIds.get(position).get("Column7").trim().equals("0")) {
                                // Runs only when the copied tasknotice count is "0". It adds the
                                // (taskid, usercode) pair to potasksnotice, so the next query
                                // counts a notice for this task; the result of the call is not
                                // checked.
                                strSqlCommand="INSERT INTO potasksnotice VALUES (" + Integer.toString(intTaskid) + ", N'" + strLoginUserCode + "')";
                                spSystemProcedure.subWSSqlDataAdapter(Inbox.this, strSqlCommand);
                            }

                            // Edit mode value 3 is stored alongside the ids before the form is
                            // started.
                            spUserSettings.edit().putInt("intFormEditMode", 3).apply();

                            // Open corresponding entry form
                            switch (strTaskdoc) {
                                // The form follows the taskdoc read in onCreate; a code with no
                                // case here opens nothing, although the ids and edit mode are
                                // already stored.
                                case "WO":  //Workorder event
                                    startActivity(new Intent(Inbox.this, WorkOrder.class).putExtra("activity", Inbox.this.getClass().getSimpleName()));
                                    break;
                                case "CS":  //Customer service event
                                    startActivity(new Intent(Inbox.this, RedhdCustomerService.class).putExtra("activity", Inbox.this.getClass().getSimpleName()));
                                    break;
                                case "TE":  // Task entry
                                    startActivity(new Intent(Inbox.this, TaskEntry.class).putExtra("activity", Inbox.this.getClass().getSimpleName()));
                                    break;
                                case "RQ":  //Purchase approval
                                    startActivity(new Intent(Inbox.this, PurchaseApproval.class).putExtra("activity", Inbox.this.getClass().getSimpleName()));
                                    break;
                                case "LS":  //Leave approval
                                    startActivity(new Intent(Inbox.this, LeaveApproval.class).putExtra("activity", Inbox.this.getClass().getSimpleName()));
                                    break;
                                case "SA":  //Sales approval
                                    startActivity(new Intent(Inbox.this, SalesApproval.class).putExtra("activity", Inbox.this.getClass().getSimpleName()));
                                    break;
                                case "EC":  //Expenses claims approval
                                    startActivity(new Intent(Inbox.this, ExpensesApproval.class).putExtra("activity", Inbox.this.getClass().getSimpleName()));
                                    break;
                            }
                        } // If not header
                    }
                });
            }
	}
}

    /*================================================================================================================================================
        - subSqlLiteral() - escape text for use inside a quoted SQL string literal
     ================================================================================================================================================*/
private static String subSqlLiteral(String strValue) {
    // Doubles each single quote, so it's becomes it''s, which SQL reads back as it's inside a
    // quoted literal.
    return strValue.replace("'", "''");
}

    /*================================================================================================================================================
        - subActiveness() - bind items for the "Activeness" drop-down list
     ================================================================================================================================================*/
private void subActiveness() {
    // Positions matter: subTableBind adds taskclose=0 for position 0, taskclose=1 for position 2
    // and nothing for position 1. A new array is made on each call, so this adapter keeps its
    // items after strItemList is reassigned.
    strItemList = new String[3];
    strItemList[0] = dbHelper.getCaption(this, "EXCLUDECLOSEDTASK");
    strItemList[1] = dbHelper.getCaption(this, "INCLUDECLOSEDTASK");
    strItemList[2] = dbHelper.getCaption(this, "ONLYCLOSEDTASK");

    ddlActiveness.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
}

    /*================================================================================================================================================
        - subStatusDll() - bind items for the "Status" drop-down list
     ================================================================================================================================================*/
private void subStatusDll() {
    // Position 5 is the last entry and the one subTableBind treats as no status filter; positions
    // 0 to 4 must stay in status-code order.
    final int ALLSTATUS = 5;

    strItemList = new String[6];
    strItemList[0] = dbHelper.getCaption(this, "NEWEVENT");
    strItemList[1] = dbHelper.getCaption(this, "INPROGRESS");
    strItemList[2] = dbHelper.getCaption(this, "COMPLETED");
    strItemList[3] = dbHelper.getCaption(this, "CANCELED");
    strItemList[4] = dbHelper.getCaption(this, "UNRESOLVABLE");
    strItemList[5] = dbHelper.getCaption(this, "ALLSTATUS");

    ddlStatus.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

    // Selected by default, so the first load shows every status.
    ddlStatus.setSelection(ALLSTATUS); // Bind "All status" as default value
}

    /*================================================================================================================================================
        - subAutoRefresh() - Data auto refresh for every 30 seconds
     ================================================================================================================================================*/
private void subAutoRefresh(){
    // Stop the runnable that an earlier call posted
    if (hdHandler != null) hdHandler.removeCallbacks(rnbActivityRefresh);
    // Called from both onCreate and onResume; the removeCallbacks above drops the earlier runnable
    // before the handler is replaced, so only one loop runs.
    hdHandler = new Handler();

    rnbActivityRefresh = new Runnable() {
        public void run() {
            // The flag stops the loop even when a run was already queued before a lifecycle method
            // set it; without the repost below, the refresh would happen only once.
            if (!blnKillRunnable){
                subTableBind();

                // Posted after subTableBind returns, so each refresh begins 30 seconds after the
                // previous reload has finished.
                hdHandler.postDelayed(this, 30 * 1000); // 30 seconds
            }
        }
    };

    // The first refresh comes 30 seconds after this call; the load before it is done by the
    // caller.
    hdHandler.postDelayed(rnbActivityRefresh, 30 * 1000);  // 30 seconds
}
    /*======================================================================================================
        - onBackPressed() - Custom back button for transition effect
      ========================================================================================================*/
@Override
public void onBackPressed() {
    // Drops the pending refresh and sets the flag so the loop cannot repost after the activity is
    // left; hdHandler is not null here because onCreate has already called subAutoRefresh.
    super.onBackPressed();
    hdHandler.removeCallbacks(rnbActivityRefresh);

    blnKillRunnable=true;
    finish();
    // Applies the slide animation to this exit.
    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
}

    /*======================================================================================================
        - Manage activity life time
     ========================================================================================================*/
@Override
public void onResume() {
    // Clears the flag set by onPause so the new loop can run, reloads the list so that returning
    // from a form shows current data, and starts a fresh 30-second loop.
    super.onResume();
    blnKillRunnable=false;
    subTableBind();
    subAutoRefresh();
}

/**
 * onPause, onStop and onDestroy each drop the pending refresh and set the flag, so nothing reloads
 * while the activity is out of the foreground; onResume undoes this.
 */
@Override
public void onPause() {
    super.onPause();
    hdHandler.removeCallbacks(rnbActivityRefresh);
    blnKillRunnable=true;
}
@Override
public void onStop() {
    super.onStop();
    hdHandler.removeCallbacks(rnbActivityRefresh);
    blnKillRunnable=true;
}

@Override
public void onDestroy() {
    super.onDestroy();
    hdHandler.removeCallbacks(rnbActivityRefresh);
    blnKillRunnable=true;
}

	}
