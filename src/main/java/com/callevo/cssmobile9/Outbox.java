/*
 * Shows the logged-in user's submitted tasks of one document type, chosen by the stored taskdoc
 * setting, as a filterable list fetched through a web-service SQL call. onCreate reads the user
 * settings, fills both filter spinners and wires the filters, the search button and the add button
 * to subTableBind. subTableBind builds the query, marks unnoticed tasks as noticed, collapses
 * repeated taskids, applies the status filter, turns status codes into captions and binds the
 * adapter. Tapping a row stores its ids in shared settings and opens the form for that document
 * type. A Handler reruns subTableBind every 30 seconds while the activity is resumed, and each
 * lifecycle exit cancels it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class Outbox extends AppCompatActivity {

    private static DBHelper dbHelper;
    /**
     * Scratch array for spinner captions; subStatusDll and subActiveness each replace it with
     * their own items.
     */
    private static String[] strItemList;
    private static ListView lvListView1;
    private static TextView tvTextView;
    private static TextView tvStatus;
    private static TextView tvActiveness;
    private static TextView tvSearch;
    private static Spinner ddlStatus;
    private static Spinner ddlActiveness;
    private static EditText txtSearch;
    private static ImageButton imgBtnSearch;
    private static Button btnAdd;
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private static String strLoginUserCode;
    private static String strProductSeries;
    private static String strSqlCommand;
    private static String strTaskdoc;
    private static String strTaskid;
    private static String strWebservice;
    private static String strServer;
    private static String strDatabaseName;
    /**
     * Passed to the list adapter; subTableBind sets it to 0 before each bind.
     */
    private static int intFooter;
    /**
     * Cursor into the rows of soSoapObject, while intRownum indexes the display list; the dedupe
     * loop moves both in step.
     */
    private static int intDataRowIndex;
    /**
     * Row cap for the TOP clause, read from settings with a default of 1000.
     */
    private static int intQueryResultLimit;
    private static int intRownum;
    private static SoapObject soSoapObject;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    /**
     * Set by every lifecycle exit so a refresh run already under way does not schedule another.
     */
    private boolean blnKillRunnable = false;
    /**
     * Milliseconds; the refresh multiplies it by 6, giving a 30000 ms (30 s) period.
     */
    private static final int UPDATE_INTERVAL = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outbox);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        String strTitle = dbHelper.getCaption(this, "Outbox");
        String strSubTitle = "";
        strTaskdoc = spUserSettings.getString("strTaskdoc", "");
        // Any taskdoc other than WO, TE or LS leaves the subtitle empty, so the title ends in " -
        // ".
        switch (strTaskdoc) {
            case "WO":
                strSubTitle = dbHelper.getCaption(this, "WORKORDER");
                break;
            case "TE":
                strSubTitle = dbHelper.getCaption(this, "TASKENTRY");
                break;
            case "LS":
                strSubTitle = dbHelper.getCaption(this, "LEAVESUBMISSION");
                break;
        }
        setTitle(strTitle + " - " + strSubTitle);

        lvListView1 = (ListView) findViewById(R.id.lvListView1);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvActiveness = (TextView) findViewById(R.id.tvActiveness);
        tvSearch = (TextView) findViewById(R.id.tvSearch);

        ddlStatus = (Spinner) findViewById(R.id.ddlStatus);
        ddlActiveness = (Spinner) findViewById(R.id.ddlActiveness);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
        imgBtnSearch = (ImageButton) findViewById(R.id.imgBtnSearch);
        btnAdd = (Button) findViewById(R.id.btnAdd);

        strProductSeries = spUserSettings.getString("strProductSeries", "");
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);
        btnAdd.setText(dbHelper.getCaption(this, "ADD"));
        tvStatus.setText(dbHelper.getCaption(this, "FILTER"));
        tvActiveness.setText(dbHelper.getCaption(this, "ACTIVENESS"));
        tvSearch.setText(dbHelper.getCaption(this, "SEARCH"));
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        // Both spinners are filled before their listeners are attached; subStatusDll selects
        // position 5, which subTableBind treats as no status filter.
        subStatusDll();
        subActiveness();

        ddlStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                subTableBind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        ddlActiveness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                subTableBind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        imgBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subTableBind();
                InputMethodManager immInputMethodManager = (InputMethodManager) Outbox.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                immInputMethodManager.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode 1 goes through shared settings instead of the intent, so the opened
                // form must read it from there; a row click stores 3 instead.
                spUserSettings.edit().putInt("intFormEditMode", 1).apply();
                switch (strTaskdoc) {
                    case "WO":
                        startActivity(new Intent(Outbox.this, WorkOrder.class).putExtra("activity", Outbox.this.getClass().getSimpleName()));
                        break;
                    case "TE":
                        startActivity(new Intent(Outbox.this, TaskEntry.class).putExtra("activity", Outbox.this.getClass().getSimpleName()));
                        break;
                    case "LS":
                        startActivity(new Intent(Outbox.this, LeaveSubmission.class).putExtra("activity", Outbox.this.getClass().getSimpleName()));
                        break;
                }
            }
        });

        // Only starts the no-connection screen; onCreate carries on and still binds and schedules
        // the refresh.
        if (!spSystemProcedure.isConnected(this)) {
            startActivity(new Intent(this, NoConnectionActivity.class).putExtra("activity", getClass().getSimpleName()));
        }
        subTableBind();
        subAutoRefresh();
    }

    private void subTableBind() {
        // The whole rebind is skipped when this check on the search text returns true, so the list
        // keeps its previous contents.
        if (!spSystemProcedure.subIllegalCharacter(Outbox.this, txtSearch, tvSearch)) {
            // Every query is limited to the current document type; the search and activeness
            // clauses are appended to this string.
            String strCriteria = " AND taskdoc='" + strTaskdoc + "' ";
            if (!txtSearch.getText().toString().trim().equals("")) {
                // Quotes are doubled before going into the LIKE literals, e.g. O'Neil becomes
                // O''Neil, so the text stays inside the quotes.
                String strSearch = subSqlLiteral(txtSearch.getText().toString().trim());
                strCriteria = strCriteria + " AND (jobdocument LIKE '%" + strSearch + "%' OR jobtitle LIKE '%" + strSearch + "%' OR assignuser LIKE '%" + strSearch + "%')";
            }
            // Position 0 keeps open tasks (taskclose=0) and 2 keeps closed ones; position 1 adds
            // no clause and so includes both.
            switch (ddlActiveness.getSelectedItemPosition()) {
                case 0:
                    strCriteria = strCriteria + " AND taskclose=0";
                    break;
                case 2:
                    strCriteria = strCriteria + " AND taskclose=1";
                    break;
            }
            // Product series SO reads description and status from a different set of tables; both
            // branches select the same columns in the same order, which the index-based reads
            // below rely on.
            switch (strProductSeries) {
                case "SO":
                    strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " itemid, taskid, datesubmit, jobtitle, assignuser, (SELECT COUNT(*) FROM potasksnotice WHERE taskid=a.taskid AND usercode=N'" + strLoginUserCode + "') AS tasknotice, (SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid IN (SELECT messageid FROM messageread WHERE messageid=b.itemid AND usercode=N'" + strLoginUserCode + "')) AS messageold, (SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid NOT IN (SELECT messageid FROM messageread WHERE messageid=b.itemid AND usercode=N'" + strLoginUserCode + "')) AS messagenew, CASE a.taskdoc WHEN 'TE' THEN (SELECT taskdscp FROM tmtaskmain WHERE taskid=a.taskid) ELSE '' END AS eventdscp, CASE a.taskdoc WHEN 'TE' THEN (SELECT TOP 1 status FROM tmtaskmain WHERE taskid=a.taskid) WHEN 'RQ' THEN (SELECT TOP 1 approvalstt FROM pcsinstruct WHERE taskid=a.taskid) WHEN 'LS' THEN (SELECT TOP 1 status FROM hrlmleavetrnx WHERE taskid=a.taskid) WHEN 'SA' THEN (SELECT TOP 1 approvalstt FROM crminstruct WHERE taskid=a.taskid) ELSE 0 END AS status FROM potasks AS a WHERE usercode=N'" + strLoginUserCode + "'" + strCriteria + " ORDER BY datesubmit DESC";
                    break;
                default:
                    strSqlCommand = "SELECT TOP " + Integer.toString(intQueryResultLimit) + " itemid, taskid, datesubmit, jobtitle, assignuser, (SELECT COUNT(*) FROM potasksnotice WHERE taskid=a.taskid AND usercode=N'" + strLoginUserCode + "') AS tasknotice, (SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid IN (SELECT messageid FROM messageread WHERE messageid=b.itemid AND usercode=N'" + strLoginUserCode + "')) AS messageold, (SELECT COUNT(*) FROM messagelog AS b WHERE b.taskid=a.taskid AND b.itemid NOT IN (SELECT messageid FROM messageread WHERE messageid=b.itemid AND usercode=N'" + strLoginUserCode + "')) AS messagenew, CASE a.taskdoc WHEN 'CS' THEN (SELECT eventdscp FROM redhdeventmain WHERE taskid=a.taskid) WHEN 'WO' THEN (SELECT eventdscp FROM redworkordermain WHERE taskid=a.taskid) ELSE '' END AS eventdscp, CASE a.taskdoc WHEN 'CS' THEN (SELECT status FROM redhdeventmain WHERE taskid=a.taskid) WHEN 'WO' THEN (SELECT status FROM redworkordermain WHERE taskid=a.taskid) WHEN 'EC' THEN (SELECT TOP 1 status FROM hrectrnxmain WHERE taskid=a.taskid) WHEN 'SC' THEN (SELECT TOP 1 status FROM hrsctrnxmain WHERE taskid=a.taskid) WHEN 'RQ' THEN (SELECT TOP 1 approvalstt FROM pcsinstruct WHERE taskid=a.taskid) WHEN 'LS' THEN (SELECT TOP 1 status FROM hrlmleavetrnx WHERE taskid=a.taskid) ELSE 0 END AS status FROM potasks AS a WHERE usercode=N'" + strLoginUserCode + "'" + strCriteria + " ORDER BY datesubmit DESC";
                    break;
            }
            // The returned object holds one child per result row, and each child's properties
            // follow the SELECT column order: itemid 0, taskid 1, datesubmit 2, jobtitle 3,
            // assignuser 4, tasknotice 5.
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

            // Nothing below runs unless the result passes validation for the itemid column, so an
            // invalid result leaves the old adapter in place.
            if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
                // A row count equal to the limit means the TOP clause may have cut results off;
                // the toast is shown only on the main thread.
                if (soSoapObject.getPropertyCount() == intQueryResultLimit && Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    Toast.makeText(this, dbHelper.getCaption(this, "FILTERRESULTEXCEEDLIMIT") + " " + Integer.toString(intQueryResultLimit), Toast.LENGTH_LONG).show();
                }
                // Field order sets the map keys: the code reads status as Column3, itemid as
                // Column4, taskid as Column5 and tasknotice as Column6.
                String strFields[][] = {{"datesubmit", "date"}, {"jobtitle", "char"}, {"assignuser", "char"}, {"status", "char"}, {"itemid", "int"}, {"taskid", "int"}, {"tasknotice", "int"}};
                intFooter = 0;
                ArrayList<HashMap<String, String>> alArrayList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, strFields, null);
                int intSameTaskid;
                intSameTaskid = 0;
                // Property 5 is the tasknotice count and property 1 is the taskid; a count of 0
                // inserts a notice row, so the next bind reads 1 and does not insert again.
                for (intDataRowIndex = 0; intDataRowIndex < soSoapObject.getPropertyCount(); intDataRowIndex++) {
                    if (((SoapObject) soSoapObject.getProperty(intDataRowIndex)).getProperty(5).toString().equals("0")) {
                        strTaskid = ((SoapObject) soSoapObject.getProperty(intDataRowIndex)).getProperty(1).toString();
                        strSqlCommand = "INSERT INTO potasksnotice VALUES (" + strTaskid + ", N'" + strLoginUserCode + "')";
                        spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                    }
                }
                // Pairs the last result row with the last list entry, so list index i maps to
                // result row i-1 and list index 0 stays out of every filter below.
                intDataRowIndex = soSoapObject.getPropertyCount() - 1;
                intRownum = alArrayList.size() - 1;
                // Walks upward from the bottom, removing a row whose taskid equals the last one
                // kept; e.g. taskids 7, 7, 9 at indexes 1 to 3 keep index 3, keep index 2, then
                // remove index 1. Removing while going backwards leaves the lower indexes still to
                // visit unshifted.
                while (intRownum >= 1) {
                    strTaskid = ((SoapObject) soSoapObject.getProperty(intDataRowIndex)).getProperty(1).toString();
                    if (Integer.parseInt(strTaskid) == intSameTaskid) {
                        alArrayList.remove(intRownum);
                    } else {
                        intSameTaskid = Integer.parseInt(strTaskid);
                    }
                    intDataRowIndex = intDataRowIndex - 1;
                    intRownum = intRownum - 1;
                }
                // Spinner positions 0 to 4 stand for status codes 0 to 4, so a row stays only when
                // its code equals the position; position 5 shows every status.
                if (ddlStatus.getSelectedItemPosition() != 5) {
                    intRownum = alArrayList.size() - 1;
                    // Runs backwards so removing entries does not shift the indexes still to
                    // visit; index 0 is never tested.
                    while (intRownum >= 1) {
                        int intStatus = Integer.parseInt(alArrayList.get(intRownum).get("Column3"));
                        if (intStatus != ddlStatus.getSelectedItemPosition()) {
                            alArrayList.remove(intRownum);
                        }
                        intRownum--;
                    }
                }
                // Replaces each numeric status with its caption; this must come after the status
                // filter, which parses Column3 as a number.
                for (intRownum = 1; intRownum < alArrayList.size(); intRownum++) {
                    int intStatus = Integer.parseInt(alArrayList.get(intRownum).get("Column3"));
                    HashMap<String, String> hmHashMap = alArrayList.get(intRownum);
                    switch (intStatus) {
                        case 0:
                            hmHashMap.put("Column3", dbHelper.getCaption(this, "NEWEVENT"));
                            break;
                        case 1:
                            hmHashMap.put("Column3", dbHelper.getCaption(this, "INPROGRESS"));
                            break;
                        case 2:
                            hmHashMap.put("Column3", dbHelper.getCaption(this, "COMPLETED"));
                            break;
                        case 3:
                            hmHashMap.put("Column3", dbHelper.getCaption(this, "CANCELED"));
                            break;
                        case 4:
                            hmHashMap.put("Column3", dbHelper.getCaption(this, "UNRESOLVABLE"));
                            break;
                        default:
                            // Placeholder caption for any code outside 0 to 4.
                            hmHashMap.put("Column3", "??????");
                            break;
                    }
                }
                // Keep each shown row's ids for the click
                final ArrayList<HashMap<String, String>> alRowIds = new ArrayList<HashMap<String, String>>();
                // Each entry is copied before its id columns are removed, so the adapter shows
                // only the first four columns while alRowIds keeps the same order for lookup by
                // click position.
                for (intRownum = 0; intRownum < alArrayList.size(); intRownum++) {
                    HashMap<String, String> hmHashMap = alArrayList.get(intRownum);
                    alRowIds.add(new HashMap<String, String>(hmHashMap));
                    hmHashMap.remove("Column4");
                    hmHashMap.remove("Column5");
                    hmHashMap.remove("Column6");
                }
                // The adapter gets the trimmed maps; the click handler reads ids only from
                // alRowIds.
                ListViewAdapter1 lvaListViewAdapter = new ListViewAdapter1(this, alArrayList, strFields, intFooter);
                lvListView1.setAdapter(lvaListViewAdapter);
                lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 does nothing; any other row is highlighted in yellow and
                        // opened.
                        if (position != 0) {
                            view.setBackgroundColor(Color.YELLOW);
                            tvTextView = (TextView) view.findViewById(R.id.tvTextView0);
                            tvTextView.setBackgroundColor(Color.YELLOW);
                            tvTextView = (TextView) view.findViewById(R.id.tvTextView1);
                            tvTextView.setBackgroundColor(Color.YELLOW);
                            tvTextView = (TextView) view.findViewById(R.id.tvTextView2);
                            tvTextView.setBackgroundColor(Color.YELLOW);
                            tvTextView = (TextView) view.findViewById(R.id.tvTextView3);
                            tvTextView.setBackgroundColor(Color.YELLOW);
                            tvTextView = (TextView) view.findViewById(R.id.tvTextView1);

                            // Commas are stripped before parsing, so a shown value of 1,234 is
                            // stored as 1234.
                            int intItemid = Integer.parseInt(alRowIds.get(position).get("Column4").replace(",", ""));
                            spUserSettings.edit().putInt("intItemid", intItemid).apply();
                            int intTaskid = Integer.parseInt(alRowIds.get(position).get("Column5").replace(",", ""));
                            spUserSettings.edit().putInt("intTaskid", intTaskid).apply();
                            // Same noticed marker as the bind loop, for a row whose copied
                            // tasknotice is still 0.
                            if (alRowIds.get(position).get("Column6").trim().equals("0")) {
                                strSqlCommand = "INSERT INTO potasksnotice VALUES (" + Integer.toString(intTaskid) + ", N'" + strLoginUserCode + "')";
                                spSystemProcedure.subWSSqlDataAdapter(Outbox.this, strSqlCommand);
                            }
                            // Edit mode 3 is the value for opening an existing row, against 1 for
                            // the add button.
                            spUserSettings.edit().putInt("intFormEditMode", 3).apply();
                            // LS rows open LeaveApproval here, while the add button opens
                            // LeaveSubmission.
                            switch (strTaskdoc) {
                                case "WO":
                                    startActivity(new Intent(Outbox.this, WorkOrder.class).putExtra("activity", Outbox.this.getClass().getSimpleName()));
                                    break;
                                case "TE":
                                    startActivity(new Intent(Outbox.this, TaskEntry.class).putExtra("activity", Outbox.this.getClass().getSimpleName()));
                                    break;
                                case "LS":
                                    startActivity(new Intent(Outbox.this, LeaveApproval.class).putExtra("activity", Outbox.this.getClass().getSimpleName()));
                                    break;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Escapes only single quotes, by doubling them for a SQL string literal.
     */
    private static String subSqlLiteral(String strValue) {
        return strValue.replace("'", "''");
    }

    /**
     * Item order sets the positions subTableBind reads: 0 excludes closed tasks, 1 includes them,
     * 2 shows only closed ones.
     */
    private void subActiveness() {
        strItemList = new String[3];
        strItemList[0] = dbHelper.getCaption(this, "EXCLUDECLOSEDTASK");
        strItemList[1] = dbHelper.getCaption(this, "INCLUDECLOSEDTASK");
        strItemList[2] = dbHelper.getCaption(this, "ONLYCLOSEDTASK");
        ddlActiveness.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    }

    /**
     * Items 0 to 4 follow status codes 0 to 4 so a position can be compared directly with a row's
     * status; item 5 means all, and is selected by default.
     */
    private void subStatusDll() {
        strItemList = new String[6];
        strItemList[0] = dbHelper.getCaption(this, "NEWEVENT");
        strItemList[1] = dbHelper.getCaption(this, "INPROGRESS");
        strItemList[2] = dbHelper.getCaption(this, "COMPLETED");
        strItemList[3] = dbHelper.getCaption(this, "CANCELED");
        strItemList[4] = dbHelper.getCaption(this, "UNRESOLVABLE");
        strItemList[5] = dbHelper.getCaption(this, "ALLSTATUS");
        ddlStatus.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlStatus.setSelection(5);
    }

    private void subAutoRefresh() {
        // Stop the runnable that an earlier call posted
        if (hdHandler != null) hdHandler.removeCallbacks(rnbActivityRefresh);
        // A new Handler on the calling thread; callers here run on the main thread, so refresh
        // runs happen there too.
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                // The flag stops the chain even when the runnable was already dequeued before
                // removeCallbacks ran.
                if (!blnKillRunnable) {
                    subTableBind();
                    // Reposts itself after each rebind, giving a fixed 30 s period with no overlap
                    // between runs.
                    hdHandler.postDelayed(this, UPDATE_INTERVAL * 6);
                }
            }
        };
        // First run comes 30 s after scheduling; both onCreate and onResume bind right away, so no
        // immediate run is needed.
        hdHandler.postDelayed(rnbActivityRefresh, UPDATE_INTERVAL * 6);
    }

    @Override
    public void onBackPressed() {
        // Cancels the refresh and sets the kill flag before finishing so no rebind runs after
        // leaving, then plays the slide-out animation.
        super.onBackPressed();
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the kill flag left by onPause so the new refresh chain can run; on first launch
        // this binds again right after onCreate did, and subAutoRefresh drops the runnable
        // onCreate posted.
        blnKillRunnable = false;
        subTableBind();
        subAutoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops refreshing while the activity is not in front; onResume restarts it.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same cancel as onPause, repeated for a stop.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Final cancel so no queued run touches the views after destroy.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

}
