/*
 * Shows, for one department, how lots split across the status codes bastt 0, 1 and 2, as a table
 * and a pie chart. The chart refreshes every 30 seconds while the screen is in front. onCreate
 * fills a department spinner from the login user's departments; each selection saves the
 * department and rebinds. onResume also rebinds and restarts the refresh timer, and pause, stop,
 * destroy and back cancel it. Tapping a row saves that row's bastt, or -1 for the footer, under
 * "intBastt" and opens SalesStatusZoom. The static subDashboardReading computes one figure from
 * the saved department and reading option without this screen. Loop counters and query fields are
 * static and shared by all methods.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SalesStatus extends AppCompatActivity implements View.OnClickListener {
    private static SystemProcedure spSystemProcedure;
    private static SoapObject sopProperty, soSoapObject;
    private static PropertyInfo piPropertyInfo;
    private static int intIndex, intSoColnum;
    private static String strDefault;
    private static String[] strItemList;
    private static TableLayout tlTableLayout;
    private static TableRow trTableRow;
    private static TextView tvTextView, tvDeptcode, tvDashboardReading;
    private static SharedPreferences spUserSettings;
    private static DBHelper dbHelper;
    private static LinearLayout linPieChart;
    /**
     * Holds the bastt of each result row by row position; row ids set in subTableBind index into
     * it, and it has ten slots.
     */
    private static int[] intBastts;
    private static Spinner ddlDeptcode, ddlDashboardReading;
    private static String strSqlCommand;

    /**
     * Checked by the refresh runnable before it reposts itself; lifecycle methods set it to stop
     * the loop.
     */
    private boolean blnKillRunnable = false;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sales_status);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        setTitle(dbHelper.getCaption(this, "SALESSTATUS"));

        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);
        tvDeptcode = (TextView) findViewById(R.id.tvDeptcode);
        ddlDeptcode = (Spinner) findViewById(R.id.ddlDeptcode);
        tvDashboardReading = (TextView) findViewById(R.id.tvDashboardReading);
        ddlDashboardReading = (Spinner) findViewById(R.id.ddlDashboardReading);
        linPieChart = (LinearLayout) findViewById(R.id.piechart);

        intBastts = new int[10];

        tvDeptcode.setText(dbHelper.getCaption(this, "PHASECODE"));
        tvDashboardReading.setText(dbHelper.getCaption(this, "DASHBOARDREADING"));

        // Without a connection it goes to ReconnectActivity and sets up neither spinner nor the
        // timer.
        if (!spSystemProcedure.isConnected(this)) {
            startActivity(new Intent(SalesStatus.this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }
        // The department spinner's listener runs subTableBind on selection, so the table first
        // fills from that listener.
        subDeptcodeDll();
        ddlDashboardReadingDatabind();
        subAutoRefresh();
    }

    private void subTableBind(String strDeptcode) {
        // The LEFT JOIN keeps lots with no agreement row of bastt below 3; such lots group under a
        // null bastt with a null pricesold sum.
        strSqlCommand = "SELECT COUNT(*) AS units, SUM(pricesold) AS pricesold, bastt FROM redlotinfo AS a LEFT JOIN redsabillagrm AS b ON b.lotid=a.itemid AND b.bastt<3 " +
                "WHERE a.deptcode=N'" + strDeptcode + "' " +
                "GROUP BY bastt";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // Only when subSoapObjectValidate accepts the result for "units" are the table and chart
        // rebuilt; otherwise both keep their previous contents.
        if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "units")) {
            // A first pass totals units and pricesold across all groups so the second pass can
            // turn each row into a percentage.
            int intTotalUnits = 0;
            float decTotalPricesold = 0F;

            for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
                for (intSoColnum = 0; intSoColnum < ((SoapObject) soSoapObject.getProperty(intIndex)).getPropertyCount(); intSoColnum++) {
                    piPropertyInfo = new PropertyInfo();
                    ((SoapObject) soSoapObject.getProperty(intIndex)).getPropertyInfo(intSoColnum, piPropertyInfo); //get property info from soap into new PropertyInfo
                    switch (piPropertyInfo.name) {
                        case "units":
                            intTotalUnits += Integer.parseInt(piPropertyInfo.getValue().toString());
                            break;
                        case "pricesold":
                            decTotalPricesold += Float.parseFloat(piPropertyInfo.getValue().toString());
                            break;

                    }
                }
            }

            MatrixCursor csrCursor = new MatrixCursor(new String[]{"status", "units", "percentage", "pricesold"});
            // Cleared on every bind. A row whose result carries no bastt property keeps 0 and is
            // labelled AVAILABLE.
            Arrays.fill(intBastts, 0);

            for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
                String strStatus = "", strPricesold = "0.00";
                // Reads the units value by position 0, so "units" must stay the first column of
                // the SELECT.
                String strUnits = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty(0).toString();
                float decPercentage = 0F;
                // Guards against dividing by zero. For example, 30 and 10 units give a total of
                // 40, then 30/40*100 = 75.00 and 25.00.
                if (intTotalUnits > 0) {
                    decPercentage = (Float.parseFloat(strUnits) / intTotalUnits) * 100;
                }
                String strPercentage = String.format("%.2f", decPercentage);

                for (intSoColnum = 0; intSoColnum < ((SoapObject) soSoapObject.getProperty(intIndex)).getPropertyCount(); intSoColnum++) {
                    piPropertyInfo = new PropertyInfo();
                    ((SoapObject) soSoapObject.getProperty(intIndex)).getPropertyInfo(intSoColnum, piPropertyInfo); //get property info from soap into new PropertyInfo
                    switch (piPropertyInfo.name) {
                        case "pricesold":
                            // Keeps the "0.00" default when the row has no pricesold property.
                            strPricesold = piPropertyInfo.getValue().toString().trim();
                            break;
                        case "bastt":
                            intBastts[intIndex] = Integer.parseInt(piPropertyInfo.getValue().toString());
                            break;
                    }
                }
                // Any bastt other than 0, 1 or 2 leaves the status label empty.
                switch (intBastts[intIndex]) {
                    case 0:
                        strStatus = dbHelper.getCaption(this, "AVAILABLE");
                        break;
                    case 1:
                        strStatus = dbHelper.getCaption(this, "BOOKING");
                        break;
                    case 2:
                        strStatus = dbHelper.getCaption(this, "SPA");
                        break;
                }

                csrCursor.addRow(new String[]{strStatus, strUnits, strPercentage, strPricesold});
            }

            String[][] strFields = {{"status", "char"}, {"units", "int"}, {"percentage", "decimal"}, {"pricesold", "decimal"}};
            // Footers total units, percentage and pricesold; the status column gets none.
            String[][] strFooters = {{"", ""}, {"units", "int"}, {"percentage", "decimal"}, {"pricesold", "decimal"}};
            spSystemProcedure.subTableBindCursor(this, csrCursor, strFields, strFooters, tlTableLayout);

            // Child 0 is treated as the header and the last child as the footer. With three data
            // rows, children 1 to 3 get ids 0 to 2, matching intBastts positions, and child 4 gets
            // -1.
            for (intIndex = 1; intIndex < tlTableLayout.getChildCount(); intIndex++) {
                trTableRow = (TableRow) tlTableLayout.getChildAt(intIndex);

                if (intIndex == tlTableLayout.getChildCount() - 1) {
                    trTableRow.setId(-1);
                } else {
                    trTableRow.setId(intIndex - 1);
                }
                trTableRow.setOnClickListener(this);
            }
            spSystemProcedure.subTableRowAddArrow(this, tlTableLayout, true);

            // The chart reads the cursor, so it must be built before the close below.
            subOpenChart(csrCursor, intBastts);
            csrCursor.close();
        }
    }

    private void subOpenChart(MatrixCursor csrCursor, int[] intBastts) {
        // Cleared first so that each refresh replaces the chart instead of adding another.
        linPieChart.removeAllViews();

        CategorySeries distributionSeries = new CategorySeries(" Android version distribution as on October 1, 2012");
        csrCursor.moveToFirst();
        // One slice per cursor row, labelled by status and sized by the unit count in column 1.
        while (!csrCursor.isAfterLast()) {
            distributionSeries.add(csrCursor.getString(0), Float.parseFloat(csrCursor.getString(1)));
            csrCursor.moveToNext();
        }

        DefaultRenderer defaultRenderer = new DefaultRenderer();
        // The shared counter is reset so colours follow the same row order as intBastts: light
        // gray for 0, red for 1, blue for 2.
        intIndex = 0;
        csrCursor.moveToFirst();
        while (!csrCursor.isAfterLast()) {
            SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
            switch (intBastts[intIndex]) {
                case 0:
                    seriesRenderer.setColor(Color.LTGRAY);
                    break;
                case 1:
                    seriesRenderer.setColor(Color.RED);
                    break;
                case 2:
                    seriesRenderer.setColor(Color.BLUE);
                    break;
            }
            defaultRenderer.addSeriesRenderer(seriesRenderer);
            csrCursor.moveToNext();
            intIndex++;
        }

        defaultRenderer.setChartTitleTextSize(20);
        defaultRenderer.setLabelsColor(Color.BLACK);
        // Label and legend sizes are given in dp and converted to pixels so they look alike on
        // screens of different density.
        defaultRenderer.setLabelsTextSize((int) subConvertDpToPixel(12, this));
        defaultRenderer.setLegendTextSize((int) subConvertDpToPixel(12, this));
        defaultRenderer.setShowLegend(false);
        defaultRenderer.setPanEnabled(false);

        linPieChart.addView(ChartFactory.getPieChartView(this, distributionSeries, defaultRenderer));
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline; for example, 12 dp at 480 dpi gives 12 * 3 =
     * 36 px.
     */
    public static float subConvertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    private void subDeptcodeDll(){
        if (!spSystemProcedure.isConnected(this)) {
            startActivity(new Intent(SalesStatus.this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }

        // Single quotes in the login user code are doubled before the code is placed inside the
        // N'...' literal.
        strSqlCommand="SELECT * FROM redsadeptcode AS a, userdept "+
                "WHERE a.deptcode=userdept.deptcode AND userdept.usercode=N'"+spUserSettings.getString("LoginUserCode","").replace("'", "''")+"' ORDER BY userdept.deptcode";

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // On a null result the spinner keeps no adapter and no listener, so nothing binds the
        // table from here.
        if (soSoapObject == null) return;

        strItemList = new String[soSoapObject.getPropertyCount()];

        for(intIndex=0;intIndex<soSoapObject.getPropertyCount();intIndex++){
            strItemList[intIndex] = ((SoapObject)soSoapObject.getProperty(intIndex)).getProperty("deptcode").toString().trim();
        }
        ddlDeptcode.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        if(ddlDeptcode.getCount()>0){
            strDefault = spUserSettings.getString("strDeptcode", "");
            // The saved department is preselected only if the spinner holds it; otherwise the
            // first item stays selected.
            if(SystemProcedure.subSpinnerFindItemByValue(ddlDeptcode, strDefault)>=0){
                ddlDeptcode.setSelection(Arrays.asList(strItemList).indexOf(strDefault)); //get spinner position using value
            }
        }
        ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Saves the choice so subDashboardReading and later visits use the same
                // department, then rebinds the table for it.
                spUserSettings.edit().putString("strDeptcode", parent.getSelectedItem().toString().trim()).apply();
                subTableBind(parent.getSelectedItem().toString().trim());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void ddlDashboardReadingDatabind() {
        strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(this, "ITEMCOUNT");
        strItemList[1] = dbHelper.getCaption(this, "AMOUNTSUM");
        // Position 0 selects the item count and position 1 the amount sum, matching the cases in
        // subDashboardReading.
        ddlDashboardReading.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        int intSalesStatusDashboardReading = spUserSettings.getInt("intSalesStatusDashboardReading", 0);
        ddlDashboardReading.setSelection(intSalesStatusDashboardReading);

        ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Stores only the position. The saved value is read back by subDashboardReading,
                // not used by this screen's table.
                spUserSettings.edit().putInt("intSalesStatusDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Removes any earlier runnable first so repeated calls never leave two refresh loops running.
     */
    private void subAutoRefresh(){
        // Stop the runnable that an earlier call posted
        if (hdHandler != null) hdHandler.removeCallbacks(rnbActivityRefresh);
        hdHandler = new Handler();
        rnbActivityRefresh =  new Runnable(){
            @Override
            public void run() {
                if(!blnKillRunnable) {
                    subTableBind(ddlDeptcode.getSelectedItem() != null ? ddlDeptcode.getSelectedItem().toString().trim() : "");
                    // Reposts itself every 30000 ms until blnKillRunnable is set.
                    hdHandler.postDelayed(this, 30000);
                }
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 30000);
    }

    @Override
    public void onClick(View v) {
        trTableRow = (TableRow) v;
        // The row and each of its cells are painted yellow, so every child of a tapped row is cast
        // to TextView.
        trTableRow.setBackgroundColor(Color.YELLOW);
        for (intIndex = 0; intIndex < trTableRow.getChildCount(); intIndex++) {
            tvTextView = (TextView) trTableRow.getChildAt(intIndex);
            tvTextView.setBackgroundColor(Color.YELLOW);
        }
        int intBastt;

        // Id -1 marks the footer row, which passes -1; other rows look up their bastt by the id
        // set in subTableBind.
        if (v.getId() == -1) {
            intBastt = -1;
        } else {
            intBastt = intBastts[v.getId()];
        }

        spUserSettings.edit().putInt("intBastt", intBastt).apply();

        startActivity(new Intent(this, SalesStatusZoom.class));
    }

    /**
     * Static entry point that reads the saved department and reading option and copies the option
     * into "intDashboardReadingOption". It assigns the shared static spSystemProcedure and
     * spUserSettings.
     */
    public static int subDashboardReading(Context context){
        spSystemProcedure = new SystemProcedure();
        spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        String strDeptcode = spUserSettings.getString("strDeptcode", "");
        int intDashboardReading = spUserSettings.getInt("intSalesStatusDashboardReading", 0);
        spUserSettings.edit().putInt("intDashboardReadingOption", intDashboardReading).apply();

        switch (intDashboardReading){
            case 0:
                strSqlCommand="SELECT itemid FROM redsabillagrm WHERE bastt<3 AND lotid>0 AND deptcode=N'" + strDeptcode + "'";
                break;
            case 1:
                strSqlCommand = "SELECT SUM(pricesold) AS amount FROM redsabillagrm WHERE bastt<3 AND lotid>0 AND deptcode=N'" + strDeptcode + "'";
                break;
        }

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
        if(soSoapObject!=null && soSoapObject.getPropertyCount()>0) {
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            // Option 0 returns the number of agreement rows found. Option 1 returns the pricesold
            // sum cut to an int, so 1234.56 becomes 1234. An empty or null result, or a missing
            // column, gives 0.
            switch (intDashboardReading) {
                case 0:
                    if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "itemid"))
                        return soSoapObject.getPropertyCount();
                    break;
                case 1:
                    if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount"))
                        return (int) Double.parseDouble(sopProperty.getProperty(0).toString());
                    break;
            }
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the refresh loop before finishing, then plays a slide-out animation.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds at once with the current department, or an empty code when none is selected,
        // then restarts the 30-second loop.
        subTableBind(ddlDeptcode.getSelectedItem() != null ? ddlDeptcode.getSelectedItem().toString().trim() : "");
        blnKillRunnable = false;
        subAutoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callback drops any pending run; the flag also stops a run that is already
        // underway from reposting.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onStop(){
        super.onStop();
        // Same cancellation as onPause, repeated for each lifecycle exit.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Final cancellation so the handler holds no runnable after the activity is destroyed.
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
    }
}
