/*
 * Shows a 14-day leave chart with one header row of dates and one row per employee, filtered by
 * company and department spinners. Cells are coloured for holidays, weekends, a missing calendar,
 * today and leave. subTableDatabind rebuilds the chart in passes: it queries employees, builds a
 * grid of blank cells, fetches calendar rows and leave transactions, writes a coded string into
 * each cell's text, then decodes each code into a colour and label. Static fields hold the views,
 * settings and the current start date, and are shared by onCreate, the button and spinner
 * handlers, a 30-second refresh runnable and the static subDashboardReading. The last filter is
 * saved to preferences so subDashboardReading can count leave covering today under the same
 * filter.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import org.joda.time.DateTime;
import org.ksoap2.serialization.SoapObject;

public class LeaveCalendar extends AppCompatActivity {

    /**
     * Views and settings are static so the static subDashboardReading can reach them without an
     * instance; each new onCreate overwrites them.
     */
    private static TableLayout tlTableLayout;
    private static TableRow trTableRow;
    private static TextView tvTextView, tvColorStt1, tvColorStt2, tvColorWeekend, tvColorHoliday, tvColorToday;
    private static Button btnPrevDay, btnPrevPage, btnHome, btnNextPage, btnNextDay;
    private static SharedPreferences spUserSettings;
    /**
     * strSqlCommand is scratch space reused by every query, so its value is only meaningful right
     * after it is assigned.
     */
    private static String strServer, strDatabaseName, strSqlCommand, strLoginUserCode, strProductSeries, strWebservice;
    private static Spinner ddlDeptcode, ddlCompcode;
    private static SystemProcedure spSystemProcedure;
    private static DBHelper dbHelper;
    private static SoapObject soSoapObject, sopEmployee, sopProperty;
    /**
     * intIndex and strItemList are scratch shared by several methods; a method must not rely on
     * their values after calling another method.
     */
    private static int intIndex;
    private static String[] strItemList;
    /**
     * Date of the leftmost chart column; buttons shift it, and spinner changes and the refresh
     * rebuild from it.
     */
    private static DateTime dateFirstDatePoint;
    private Runnable rnbActivityRefresh;
    private Handler hdHandler;
    /**
     * While true the refresh runnable stops rescheduling itself; pause, stop, destroy and back set
     * it, and onResume clears it.
     */
    private boolean blnKillRunnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_calendar);

        // Assumes the activity theme supplies a support action bar, since the result is used
        // without a check.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Data Binding
        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);
        ddlCompcode = (Spinner) findViewById(R.id.ddlCompcode);
        ddlDeptcode = (Spinner) findViewById(R.id.ddlDeptcode);
        btnPrevDay = (Button) findViewById(R.id.btnPrevDay);
        btnPrevPage = (Button) findViewById(R.id.btnPrevPage);
        btnHome = (Button) findViewById(R.id.btnHome);
        btnNextPage = (Button) findViewById(R.id.btnNextPage);
        btnNextDay = (Button) findViewById(R.id.btnNextDay);
        tvColorStt1 = (TextView) findViewById(R.id.tvColorStt1);
        tvColorStt2 = (TextView) findViewById(R.id.tvColorStt2);
        tvColorWeekend = (TextView) findViewById(R.id.tvColorWeekend);
        tvColorHoliday = (TextView) findViewById(R.id.tvColorHoliday);
        tvColorToday = (TextView) findViewById(R.id.tvColorToday);

        spSystemProcedure = new SystemProcedure();
        // restore user last session
        spUserSettings = getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        dbHelper = new DBHelper(this);

        // Empty strings are the defaults when a setting was never saved.
        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");

        // caption
        setTitle(dbHelper.getCaption(this, "LEAVECALENDAR"));
        tvColorStt1.setText(dbHelper.getCaption(this, "SUBMITTED"));
        tvColorStt2.setText(dbHelper.getCaption(this, "APPROVED"));
        tvColorWeekend.setText(dbHelper.getCaption(this, "WEEKEND"));
        tvColorHoliday.setText(dbHelper.getCaption(this, "HOLIDAY"));
        tvColorToday.setText(dbHelper.getCaption(this, "TODAY"));
        btnHome.setText(dbHelper.getCaption(this, "HOME"));

        // When offline, control passes to ReconnectActivity, which is given this class's simple
        // name, and onCreate returns before the spinners, table and refresh are set up.
        if (!spSystemProcedure.isConnected(LeaveCalendar.this)) {
            startActivity(new Intent(this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }

        // Both spinners must be bound before the first table bind, because subTableDatabind calls
        // getSelectedItem on both and would fail on a spinner with no adapter.
        ddlCompcodeDatabind();
        ddlDeptcodeDatabind();

        // Starting one day back puts today in the second of the 14 columns.
        dateFirstDatePoint = DateTime.now().plusDays(-1);
        subTableDatabind(dateFirstDatePoint);

        // Button - Pre Page
        btnPrevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A page moves 14 days, the full chart width, so pages do not overlap; the day
                // buttons below move by one.
                dateFirstDatePoint = dateFirstDatePoint.plusDays(-14);
                subTableDatabind(dateFirstDatePoint);
            }
        });

        // Button - Prev Day
        btnPrevDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFirstDatePoint = dateFirstDatePoint.plusDays(-1);
                subTableDatabind(dateFirstDatePoint);
            }
        });

        // Button - Home 
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home returns to the same anchor onCreate uses, yesterday, rather than today.
                dateFirstDatePoint = DateTime.now().plusDays(-1);
                subTableDatabind(dateFirstDatePoint);
            }
        });

        // Button - Next Day
        btnNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFirstDatePoint = dateFirstDatePoint.plusDays(1);
                subTableDatabind(dateFirstDatePoint);
            }
        });

        // Button - Next Page 
        btnNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFirstDatePoint = dateFirstDatePoint.plusDays(14);
                subTableDatabind(dateFirstDatePoint);
            }
        });


        // Starts the periodic rebuild; onResume calls this again right after onCreate, and the
        // removal inside subAutoRefresh keeps only one chain running.
        subAutoRefresh();
    }


    /**
     * Replaces any earlier handler and runnable with a new pair that rebuilds the chart every
     * 30000 ms (30 seconds) from the current start date.
     */
    private void subAutoRefresh() {
        // Stop the runnable that an earlier call posted
        if (hdHandler != null) hdHandler.removeCallbacks(rnbActivityRefresh);
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                // refresh the table and reschedule itself until stopped
                if (!blnKillRunnable) {
                    subTableDatabind(dateFirstDatePoint);
                    // The runnable reposts itself only while the kill flag is false, so setting
                    // the flag and removing callbacks together stops the chain even if a run is in
                    // progress.
                    hdHandler.postDelayed(this, 30000);
                }
            }
        };

        hdHandler.postDelayed(rnbActivityRefresh, 30000);
    }

    /**
     * Fills the company spinner from the companies the login user has access to, with a blank
     * first entry meaning no company filter; rows A01 and B02 give the list "", "A01", "B02".
     */
    private void ddlCompcodeDatabind() {
        ddlCompcode.setAdapter(null);

        // Single quotes in the user code are doubled so the value stays inside the N'...' string
        // literal.
        strSqlCommand = "SELECT * FROM company AS a, hrcompcode AS b, usercomp AS c WHERE b.compcode=a.compcode AND a.compcode=c.compcode AND c.usercode=N'" + strLoginUserCode.replace("'", "''") + "' ORDER BY c.compcode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // One slot more than the row count leaves room for the blank entry at position 0.
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        strItemList[0] = "";
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex + 1] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("compcode").toString().trim();
        }

        // Binding Spinner data with list
        ArrayAdapter<String> aaArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strItemList);
        ddlCompcode.setAdapter(aaArrayAdapter);

        // Every selection rebuilds the chart at the current start date.
        ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subTableDatabind(dateFirstDatePoint);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Same pattern as the company spinner, using the departments linked to the login user through
     * userdept.
     */
    private void ddlDeptcodeDatabind() {
        ddlDeptcode.setAdapter(null);

        strSqlCommand = "SELECT * FROM deptcode AS a, userdept AS c WHERE a.deptcode=c.deptcode AND c.usercode=N'" + strLoginUserCode.replace("'", "''") + "' ORDER BY c.deptcode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        strItemList[0] = "";
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex + 1] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("deptcode").toString().trim();
        }

        // Binding Spinner data with list
        ArrayAdapter<String> aaArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strItemList);
        ddlDeptcode.setAdapter(aaArrayAdapter);

        ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subTableDatabind(dateFirstDatePoint);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Rebuilds the chart in these steps: build the filter from the spinners, query employees, draw
     * the empty grid, then fill cell codes from calendar and leave data and finally decode them.
     * The parameter shadows the field, so callers decide the start date.
     */
    private void subTableDatabind(DateTime dateFirstDatePoint) {
        String strCriteria;

        // Filter choice: both spinners set uses both codes, one set uses that one, and neither set
        // limits to every company listed in the company spinner.
        if (!ddlCompcode.getSelectedItem().toString().equals("") && !ddlDeptcode.getSelectedItem().toString().equals("")) {

            strCriteria = "compcode=N'" + ddlCompcode.getSelectedItem().toString().replace("'", "''") + "' AND deptcode=N'" + ddlDeptcode.getSelectedItem().toString().replace("'", "''") + "'";

        } else if (!ddlCompcode.getSelectedItem().toString().equals("")) {

            strCriteria = "compcode=N'" + ddlCompcode.getSelectedItem().toString().replace("'", "''") + "'";

        } else if (!ddlDeptcode.getSelectedItem().toString().equals("")) {

            strCriteria = "deptcode=N'" + ddlDeptcode.getSelectedItem().toString().replace("'", "''") + "'";

        } else {

            // Positions 1 to count-1 skip the blank entry; items "", "A01", "B02" build
            // N'A01',N'B02' and then compcode IN (N'A01',N'B02').
            String strCompcodes = "";
            for (intIndex = 1; intIndex < ddlCompcode.getCount(); intIndex++) {
                strCompcodes = strCompcodes + "N'" + ddlCompcode.getItemAtPosition(intIndex).toString().replace("'", "''") + "',";
            }
            if (strCompcodes.length() > 0) {
                strCompcodes = strCompcodes.substring(0, strCompcodes.length() - 1);
            }
            if (strCompcodes.length() > 0) {
                strCriteria = " compcode IN (" + strCompcodes + ")";
            } else {
                // With only the blank entry available, 1=1 matches every employee.
                strCriteria = "1=1";
            }

        }

        // Saved for subDashboardReading, so the dashboard count follows whatever filter this
        // screen last used.
        spUserSettings.edit().putString("strLeaveCalendarCriteria", strCriteria).apply();

        // Chart width in days; the last date used for calendar and leave queries is the start plus
        // 13, matching 14 columns.
        int intChartLength = 14;

        // get selected employee
        strSqlCommand = "SELECT * FROM employee WHERE " + strCriteria + " AND dateemploy<'" + spSystemProcedure.dateDateTimeToMDY(dateFirstDatePoint.plusDays(intChartLength)) + "' AND (dateterminate IS NULL OR dateterminate>='" + spSystemProcedure.dateDateTimeToMDY(dateFirstDatePoint) + "') ORDER BY name";
        SoapObject soEmployee = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // The grid is rebuilt only when subSoapObjectValidate accepts the employee result for
        // itemid; otherwise the chart already on screen stays as it was.
        if (spSystemProcedure.subSoapObjectValidate(soEmployee, "itemid")) {

            // Clear table each time
            tlTableLayout.removeAllViews();

            // Generate dates as column
            // Create New Row
            trTableRow = new TableRow(this);
            // Header row: a 400-wide caption cell followed by 14 date cells, each 130 wide.
            trTableRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            tvTextView = new TextView(this);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvTextView.setPadding(5, 0, 5, 0);
            // Set text on text row
            tvTextView.setText(dbHelper.getCaption(this, "EMPLOYEE"));
            tvTextView.setBackgroundColor(Color.GRAY);
            tvTextView.setTextColor(Color.WHITE);
            tvTextView.setWidth(400);

            // Add text row
            trTableRow.addView(tvTextView);

            DateTime dateRoam = dateFirstDatePoint;
            for (int intColumnNum = 0; intColumnNum < intChartLength; intColumnNum++) {

                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tvTextView.setPadding(5, 0, 5, 0);

                tvTextView.setWidth(130);

                // Day then month, so the 5th of March shows as 5/3.
                tvTextView.setText(dateRoam.getDayOfMonth() + "/" + dateRoam.getMonthOfYear());
                tvTextView.setGravity(Gravity.CENTER);
                tvTextView.setBackgroundColor(Color.GRAY);
                tvTextView.setTextColor(Color.WHITE);

                // Add text row
                trTableRow.addView(tvTextView);

                dateRoam = dateRoam.plusDays(1);
            }

            // Add row
            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Create Rows 
            for (int intEmployeeIndex = 0; intEmployeeIndex < soEmployee.getPropertyCount(); intEmployeeIndex++) {

                // Employee record for current row
                sopEmployee = (SoapObject) soEmployee.getProperty(intEmployeeIndex);

                // Create New Row
                trTableRow = new TableRow(this);
                trTableRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                trTableRow.setBackgroundColor(Color.parseColor("#FFD6D6D6"));

                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tvTextView.setPadding(5, 0, 5, 0);
                // Set text on text row, name cut to at most 16 characters
                String strName = sopEmployee.getProperty("name").toString();
                // Names longer than 16 characters are cut to their first 16; shorter names are
                // shown whole.
                tvTextView.setText(strName.substring(0, Math.min(16, strName.length())));
                tvTextView.setWidth(400);
                tvTextView.setBackgroundColor(Color.parseColor("#FFD6D6D6"));

                // Add text row
                trTableRow.addView(tvTextView);

                // Loop through days
                dateRoam = dateFirstDatePoint;
                for (int intColumnNum = 0; intColumnNum < intChartLength; intColumnNum++) {
                    // Create Cell
                    tvTextView = new TextView(this);
                    tvTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tvTextView.setPadding(5, 0, 5, 0);

                    tvTextView.setWidth(130);

                    // highlight today
                    if (spSystemProcedure.dateDateTimeToDMY(dateRoam).equals(spSystemProcedure.dateDateTimeToDMY(DateTime.now()))) {
                        tvTextView.setBackgroundColor(Color.YELLOW);
                    } else {
                        tvTextView.setBackgroundColor(Color.parseColor("#FFD6D6D6"));
                    }
                    tvTextView.setGravity(Gravity.CENTER);

                    // Add text row
                    trTableRow.addView(tvTextView);

                    dateRoam = dateRoam.plusDays(1);
                }
                // Add row
                tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Get calendar data
            DateTime dateFirst = dateFirstDatePoint;
            // Fetches calendar rows for every calendar code across the 14 days; the rows for each
            // employee's own calendar are picked out below.
            DateTime dateLast = dateFirstDatePoint.plusDays(13);
            strSqlCommand = "SELECT code, date, workday, holiday FROM calendardata WHERE date>='" + spSystemProcedure.dateDateTimeToMDY(dateFirst) + "' AND date<='" + spSystemProcedure.dateDateTimeToMDY(dateLast) + "' ORDER BY date";
            SoapObject soCalendardata = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

            // Paint board according to respective statuses
            if (soCalendardata.getPropertyCount() == 0) {
                Toast.makeText(this, dbHelper.getCaption(this, "CALENDARNOTSET"), Toast.LENGTH_LONG).show();
            } else {

                // get staffid as one criteria
                // use staffid as criteria search
                String strStaffIDs = "";
                for (intIndex = 0; intIndex < soEmployee.getPropertyCount(); intIndex++) {
                    sopProperty = (SoapObject) soEmployee.getProperty(intIndex);
                    strStaffIDs = strStaffIDs + sopProperty.getProperty("itemid").toString().trim() + ",";
                }

                if (strStaffIDs.length() > 0) {
                    strStaffIDs = strStaffIDs.substring(0, strStaffIDs.length() - 1);
                }

                if (strStaffIDs.equals("")) {
                    strStaffIDs = "0";
                }

                // read leave database
                strSqlCommand = "SELECT a.*, b.workday FROM hrlmleavetrnx AS a LEFT JOIN hrlmeventleave AS b ON b.leavetype=a.leavetype AND b.compcode=a.compcode WHERE staffid IN (" + strStaffIDs + ") AND (datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateFirst) + "' AND datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateLast) + "'" +
                        " OR dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateFirst) + "' AND dateend<='" + spSystemProcedure.dateDateTimeToMDY(dateLast) + "'" +
                        " OR datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateFirst) + "' AND dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateLast) + "'" +
                        " OR datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateFirst) + "' AND dateend<='" + spSystemProcedure.dateDateTimeToMDY(dateLast) + "') AND datevoid IS NULL";
                SoapObject soLeavetrnx = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

                // flag - empty workday, 1 leave (status / doc no / leave type / leave description), 2 holiday, 3 weekend, 4 no calendar set
                String strDayStatus, strParameter, strStatus, strDocno, strLeavetype, strLeavedscp;
                // Each cell's text holds a code for the decode pass, using the flags listed above;
                // leave cells put status, an 8-character docno, a type digit and the description
                // after the flag.
                int intEmployeeIndex;
                for (intEmployeeIndex = 0; intEmployeeIndex < soEmployee.getPropertyCount(); intEmployeeIndex++) {

                    // employee
                    sopEmployee = (SoapObject) soEmployee.getProperty(intEmployeeIndex);

                    // employee calendar
                    String strCalendar = sopEmployee.getProperty("calendar").toString().trim();

                    // read calendar data according to employee calendar
                    MatrixCursor csrEmployeeCalendar = new MatrixCursor(new String[]{"code", "date", "workday", "holiday"});
                    for (int intCalendardataIndex = 0; intCalendardataIndex < soCalendardata.getPropertyCount(); intCalendardataIndex++) {

                        SoapObject sopCalendardata = (SoapObject) soCalendardata.getProperty(intCalendardataIndex);

                        if (sopCalendardata.getProperty("code").toString().trim().equals(strCalendar)) {
                            csrEmployeeCalendar.addRow(new String[]{sopCalendardata.getProperty("code").toString().trim(), sopCalendardata.getProperty("date").toString().trim(), sopCalendardata.getProperty("workday").toString().trim(), sopCalendardata.getProperty("holiday").toString().trim()});
                        }
                    }

                    // check csrEmployeeCalendar.size
                    if (csrEmployeeCalendar.getCount() == intChartLength) {
                        // Loop through days
                        // assign date status
                        for (int intColumnNum = 0; intColumnNum < intChartLength; intColumnNum++) {
                            //Get table layout current row
                            trTableRow = (TableRow) tlTableLayout.getChildAt(intEmployeeIndex + 1);
                            tvTextView = (TextView) trTableRow.getChildAt(intColumnNum + 1); //Note: +1 coz first table view column is name

                            csrEmployeeCalendar.moveToPosition(intColumnNum);
                            // Boolean.parseBoolean is true only for "true" ignoring case. Holiday
                            // is checked before workday, so a holiday that is also a non-workday
                            // shows as holiday.
                            if (Boolean.parseBoolean(csrEmployeeCalendar.getString(3))) {
                                // current date is holiday
                                tvTextView.setText("2");
                            } else if (!Boolean.parseBoolean(csrEmployeeCalendar.getString(2))) {
                                // current date is weekend
                                tvTextView.setText("3");
                            } else {
                                //'current date is business day
                                tvTextView.setText("");
                            }
                        }
                    } else {
                        // NO calendar found
                        for (int intColumnNum = 0; intColumnNum < intChartLength; intColumnNum++) {
                            //Get table layout current row
                            trTableRow = (TableRow) tlTableLayout.getChildAt(intEmployeeIndex + 1);
                            tvTextView = (TextView) trTableRow.getChildAt(intColumnNum + 1); //Note: +1 coz first table view column is name

                            tvTextView.setText("4");
                        }
                    }

                    // leave
                    DateTime dateEnd;
                    int intLeavetype;
                    boolean blnWorkday;
                    // Leave is marked only when the employee's calendar is complete, so rows
                    // flagged 4 never show leave.
                    for (int intLeavetrnxIndex = 0; intLeavetrnxIndex < soLeavetrnx.getPropertyCount() && csrEmployeeCalendar.getCount() == intChartLength; intLeavetrnxIndex++) {

                        // skip leave of other employees
                        SoapObject sopLeavetrnx = (SoapObject) soLeavetrnx.getProperty(intLeavetrnxIndex);
                        if (!sopLeavetrnx.getProperty("staffid").toString().trim().equals(sopEmployee.getProperty("itemid").toString().trim())) {
                            continue;
                        }

                        // check if the status not working day, default as workday
                        if (!spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx, "workday")) {
                            blnWorkday = true;
                        } else {
                            blnWorkday = Boolean.parseBoolean(sopLeavetrnx.getProperty("workday").toString());
                        }

                        // get leave type as icon
                        // icon is for user to read as long as not half day
                        if (Float.parseFloat(sopLeavetrnx.getProperty("leavedays").toString()) == (float) 0.5) {
                            intLeavetype = 0;
                        } else {
                            intLeavetype = Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString());
                        }

                        dateRoam = DateTime.parse(sopLeavetrnx.getProperty("datebegin").toString());
                        dateEnd = DateTime.parse(sopLeavetrnx.getProperty("dateend").toString());

                        // Walks every day from begin to end inclusive; days outside the 14-day
                        // window match no column and change nothing.
                        while (dateRoam.isBefore(dateEnd) || dateRoam.equals(dateEnd)) {
                            for (int intColumnNum = 0; intColumnNum < intChartLength; intColumnNum++) {
                                // current date in loop through current leave.
                                csrEmployeeCalendar.moveToPosition(intColumnNum);
                                if (DateTime.parse(csrEmployeeCalendar.getString(1)).equals(dateRoam)) {

                                    // workday
                                    if (!(Boolean.parseBoolean(csrEmployeeCalendar.getString(2)) || !blnWorkday)) {
                                        continue;
                                    }

                                    //Get table layout current row
                                    trTableRow = (TableRow) tlTableLayout.getChildAt(intEmployeeIndex + 1);
                                    // Get table layout current column
                                    // Note: +1 coz first table view column is name
                                    tvTextView = (TextView) trTableRow.getChildAt(intColumnNum + 1);

                                    //set as leave status
                                    tvTextView.setText("1" + sopLeavetrnx.getProperty("status").toString().trim() + sopLeavetrnx.getProperty("docno").toString().trim() + Integer.toString(intLeavetype).trim() + sopLeavetrnx.getProperty("leavedscp").toString().trim());
                                }
                            }
                            dateRoam = dateRoam.plusDays(1);
                        }
                    }
                }

                // filter display
                for (int intRownum = 1; intRownum < tlTableLayout.getChildCount(); intRownum++) {
                    //Get current record from query result
                    //to get employee id
                    sopProperty = (SoapObject) soEmployee.getProperty(intRownum - 1);

                    for (int intColumnNum = 0; intColumnNum < intChartLength; intColumnNum++) {
                        //Get table layout current row
                        trTableRow = (TableRow) tlTableLayout.getChildAt(intRownum);
                        tvTextView = (TextView) trTableRow.getChildAt(intColumnNum + 1); //Note: +1 coz first table view column is name

                        // get parameter
                        strParameter = tvTextView.getText().toString().trim();

                        // clear text
                        tvTextView.setText("");
                        tvTextView.setTextColor(Color.WHITE);

                        // get flag
                        if (strParameter.length() > 0) {
                            strDayStatus = strParameter.substring(0, 1);
                        } else {
                            strDayStatus = "";
                        }

                        // assign background color
                        if (strDayStatus.equals("2")) {
                            // Holiday
                            tvTextView.setBackgroundColor(Color.parseColor("#FA8072"));
                        } else if (strDayStatus.equals("3")) {
                            // Weekend
                            tvTextView.setBackgroundColor(Color.parseColor("#808080"));
                        } else if (strDayStatus.equals("4")) {
                            // NO calendar set
                            tvTextView.setBackgroundColor(Color.BLACK);
                        } else if (!strDayStatus.equals("")) {
                            // Leave

                            strStatus = strParameter.substring(1, 2);
                            strDocno = strParameter.substring(2, 10);
                            strLeavetype = strParameter.substring(10, 11);
                            strLeavedscp = strParameter.substring(11);

                            // background
                            switch (strStatus) {
                                case "1":
                                    // submitted
                                    tvTextView.setBackgroundColor(Color.parseColor("#4957ff"));
                                    break;
                                case "2":
                                    tvTextView.setBackgroundColor(Color.parseColor("#262e85"));
                                    break;
                            }

                            // text
                            switch (strLeavetype) {
                                // half day
                                case "0":
                                    tvTextView.setText("0.5");
                                    break;
                                case "1":
                                    tvTextView.setText("AL");
                                    break;
                                case "2":
                                    tvTextView.setText("UL");
                                    break;
                                case "3":
                                    tvTextView.setText("MC");
                                    break;
                                case "4":
                                    tvTextView.setText("HL");
                                    break;
                                case "5":
                                    tvTextView.setText("ML");
                                    break;
                                case "6":
                                    tvTextView.setText("PL");
                                    break;
                                case "7":
                                    tvTextView.setText("CL");
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    //this function is for dashboard activity to use
    public static int subDashboardReading(Context context) {

        // Clear instance
        spSystemProcedure = new SystemProcedure();
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        // get product series
        strProductSeries = spUserSettings.getString("strProductSeries", "");

        // An empty saved filter becomes 1=1 so the WHERE clause stays valid.
        String strCriteria = spUserSettings.getString("strLeaveCalendarCriteria", "");
        if (strCriteria.equals("")) {
            strCriteria = "1=1";
        }
        // get selected employee
        strSqlCommand = "SELECT * FROM employee WHERE " + strCriteria + " AND dateemploy<'" + spSystemProcedure.dateDateTimeToMDY(DateTime.now().plusDays(1)) + "' AND (dateterminate IS NULL OR dateterminate>='" + spSystemProcedure.dateDateTimeToMDY(DateTime.now()) + "')";
        SoapObject soEmployee = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);

        // get staffid as one criteria
        // use staffid as criteria search
        String strStaffIDs = "";
        for (intIndex = 0; intIndex < soEmployee.getPropertyCount(); intIndex++) {
            sopProperty = (SoapObject) soEmployee.getProperty(intIndex);
            strStaffIDs = strStaffIDs + sopProperty.getProperty("itemid").toString().trim() + ",";
        }

        if (strStaffIDs.length() > 0) {
            strStaffIDs = strStaffIDs.substring(0, strStaffIDs.length() - 1);
        }

        if (strStaffIDs.equals("")) {
            strStaffIDs = "0";
        }

        spUserSettings.edit().putInt("intDashboardReadingOption", 0).apply();

        // get present leave
        String strDateToday = spSystemProcedure.dateDateTimeToMDY(DateTime.now());
        strSqlCommand = "SELECT a.itemid FROM hrlmleavetrnx AS a LEFT JOIN hrlmeventleave AS b ON b.leavetype=a.leavetype AND b.compcode=a.compcode WHERE staffid IN (" + strStaffIDs + ") AND (datebegin>='" + strDateToday + "' AND datebegin<='" + strDateToday + "'" +
                " OR dateend>='" + strDateToday + "' AND dateend<='" + strDateToday + "'" +
                " OR datebegin<='" + strDateToday + "' AND dateend>='" + strDateToday + "'" +
                " OR datebegin>='" + strDateToday + "' AND dateend<='" + strDateToday + "') AND datevoid IS NULL";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);

        // return
        if (soSoapObject != null && soSoapObject.getPropertyCount() > 0) {
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "itemid")) {
                return soSoapObject.getPropertyCount();
            }
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Stops the refresh chain and then ends the whole process with System.exit.
        super.onBackPressed();
        //system exit
        //prevent memory leak on activity instance
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        System.exit(1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag lets the refresh chain run again after a pause.
        blnKillRunnable = false;

        if (ddlCompcode.getAdapter() != null)    // onCreate leaves the filters unbound when it goes to Reconnect
            subTableDatabind(dateFirstDatePoint);

        // Restarts the chain that onPause removed; the removal inside subAutoRefresh prevents two
        // chains when this runs right after onCreate.
        subAutoRefresh();

    }

    @Override
    public void onPause() {
        super.onPause();
        //prevent memory leak on activity instance
        blnKillRunnable = true;
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the pause shutdown; removeCallbacks with nothing pending does nothing, so
        // repeated calls are harmless.
        blnKillRunnable = true;
        //prevent memory leak on activity instance
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //prevent memory leak on activity instance
        blnKillRunnable = true;
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }
}
