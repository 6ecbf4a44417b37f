/*
 * Builds a menu screen from mobileappmodule rows fetched with SystemProcedure's web-service SQL
 * calls, and places each row in one of four holders (inbox, outbox, message, reports) picked by
 * the first digit of its sequence. onCreate keeps only modules present in the local user menu that
 * pass the sysmenu app and group module code checks, draws their rows, and records inbox and
 * outbox taskdocs in two matrix cursors. subBadgeViewRefresh reads those cursors and each row's
 * fixed child layout to fill counts, badges and dashboard readings, and a Handler reruns it every
 * 30 seconds while the screen is in the foreground.
 */
package com.callevo.cssmobile9;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * Serves as the click listener for every menu row it creates; onClick maps a row back to its
 * module through the row id.
 */
public class SystemManager extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static connection and login values copied from the spUserSettings preferences in onCreate,
     * plus the SQL text most recently built by any method here.
     */
    private static String strWebservice, strServer, strDatabaseName, strProductSeries,
            strLoginUserCode, strLoginUserDept, strSqlCommand;
    /**
     * Loop counters shared by onCreate, subBadgeViewRefresh and the refresh Runnable; all of these
     * run on the main looper, so the loops never overlap.
     */
    private static int intIndex, intRownum, intClickedTableRowID, intResourcesID;
    private static SharedPreferences spUserSettings;
    private static SoapObject soSoapObject, sopProperty;
    private static DBHelper dbHelper;
    private static SystemProcedure spSystemProcedure;
    private static ProgressDialog pdProgressDialog;
    private static TableLayout tlInboxHolder, tlOutboxHolder, tlMessageHolder, tlReportsHolder;
    private static TableRow trTableRow;
    private static TextView tvInboxHeader, tvOutboxHeader, tvMessageHeader, tvReportsHeader,
            tvLastReading, tvTextView;
    private static BadgeView bvBadgeView;
    /**
     * csrGroupMenu holds the filtered modules (holdernum, titlecode, app, modulepass, icon,
     * activity, badgeview, taskdoc); csrInboxMenu holds an inbox taskdoc with that row's child
     * index; csrOutboxMenu holds one taskdoc per outbox row, in row order.
     */
    private static MatrixCursor csrGroupMenu, csrInboxMenu, csrOutboxMenu;
    private static Cursor csrCursor;
    /**
     * Alternates between 1 and 2 on each completed refresh to flip the last-reading text colour;
     * being static, it keeps its value across activity instances.
     */
    private static int intDashboardColor = 1;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    /**
     * Checked by the Runnable before each run, so a callback already dequeued when pausing or
     * leaving neither refreshes nor posts itself again.
     */
    private boolean blnKillRunnable = false;

    /**
     * Loads settings, sets captions, then builds the module rows; each failed fetch sends the user
     * to ReconnectActivity or NoConnectionActivity and returns before any row is drawn.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_manager);
        //actionbar
        if (getSupportActionBar() != null) {
            //actionbar
            getSupportActionBar().setLogo(R.mipmap.cwdpi);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        //load preference and values
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", MODE_PRIVATE);
        //instantiate SystemProcedure and DBHelper
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        //get webservice, server and databasename
        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strLoginUserDept = spUserSettings.getString("LoginUserDept", "");
        //instantiate inbox/outbox/message/reports headers
        tvInboxHeader = (TextView) findViewById(R.id.tvInboxHeader);
        tvOutboxHeader = (TextView) findViewById(R.id.tvOutboxHeader);
        tvMessageHeader = (TextView) findViewById(R.id.tvMessageHeader);
        tvReportsHeader = (TextView) findViewById(R.id.tvReportsHeader);
        tvLastReading = (TextView) findViewById(R.id.tvLastReading);
        //instantiate holders
        //order will be 1:inbox, 2:outbox, 3:message, 4:reports
        tlInboxHolder = (TableLayout) findViewById(R.id.tlInboxHolder);
        tlOutboxHolder = (TableLayout) findViewById(R.id.tlOutboxHolder);
        tlMessageHolder = (TableLayout) findViewById(R.id.tlMessageHolder);
        tlReportsHolder = (TableLayout) findViewById(R.id.tlReportsHolder);
        //get title
        setTitle(dbHelper.getCaption(this, strProductSeries));
        tvInboxHeader.setText(dbHelper.getCaption(this, "INBOX"));
        tvOutboxHeader.setText(dbHelper.getCaption(this, "OUTBOX"));
        tvMessageHeader.setText(dbHelper.getCaption(this, "MESSAGE"));
        tvReportsHeader.setText(dbHelper.getCaption(this, "DASHBOARD"));
        //get main menu
        csrGroupMenu = new MatrixCursor(new String[]{"holdernum", "titlecode", "app", "modulepass", "icon", "activity",
                "badgeview", "taskdoc"});
        csrInboxMenu = new MatrixCursor(new String[]{"taskdoc", "rownum"});
        csrOutboxMenu = new MatrixCursor(new String[]{"taskdoc"});
        // Takes BASIC modules plus those of the user's product series, in sequence order; single
        // quotes are doubled for the SQL literal, so a series A'B becomes A''B.
        strSqlCommand = "SELECT * FROM mobileappmodule WHERE productseries='BASIC' OR productseries='" +
                strProductSeries.replace("'", "''") + "' ORDER BY sequence";
        SoapObject soMobileappmodule = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        //invalidate soap object and go to ReconnectActivity
        if (!spSystemProcedure.subSoapObjectValidate(soMobileappmodule, "itemid")) {
            startActivity(new Intent(this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }
        for (intIndex = 0; intIndex < soMobileappmodule.getPropertyCount(); intIndex++) {
            sopProperty = (SoapObject) soMobileappmodule.getProperty(intIndex);
            // The holder number is the first character of sequence, so sequence 2040 gives
            // holdernum 2 (outbox); an empty sequence would throw here.
            String strHoldernum = sopProperty.getProperty("sequence").toString().substring(0, 1);
            String strSequence = sopProperty.getProperty("sequence").toString().trim();
            String strTitlecode = sopProperty.getProperty("titlecode").toString().trim();
            String strApp = sopProperty.getProperty("app").toString().trim();
            String strModulepass = sopProperty.getProperty("modulepass").toString().trim();
            String strIcon = sopProperty.getProperty("icon").toString().trim();
            String strActivity = sopProperty.getProperty("activity").toString().trim();
            // parseBoolean accepts only "true" in any letter case, giving "1"; every other value
            // becomes "0".
            String strBadgeview = Boolean.parseBoolean(sopProperty.getProperty("badgeview").toString()) ? "1" : "0";
            String strTaskdoc = sopProperty.getProperty("taskdoc").toString().trim();
            csrCursor = dbHelper.subGetUsermenu(this, strSequence);
            // A module is kept only when the local user menu returns at least one row for its full
            // sequence.
            if (csrCursor.getCount() > 0) {
                csrGroupMenu.addRow(new String[]{strHoldernum, strTitlecode, strApp, strModulepass,
                        strIcon, strActivity, strBadgeview, strTaskdoc});
            }
        }
        //invalidate internet connection
        if (!spSystemProcedure.isConnected(this)) {
            // Off the main thread the method returns without starting NoConnectionActivity.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                return;
            }
            startActivity(new Intent(this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }
        //get module pass
        //app
        strSqlCommand = "SELECT app FROM sysmenu WHERE active=1";
        SoapObject soSysmenu = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        if (soSysmenu == null) {
            //go to NoConnectionActivity
            startActivity(new Intent(this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }
        //modulecode
        strSqlCommand = "SELECT modulecode FROM usergroup,groupmodule WHERE usergroup.usercode=N'" +
                spUserSettings.getString("LoginUserCode", "").replace("'", "''") + "' " +
                "AND usergroup.groupcode=groupmodule.groupcode";
        SoapObject soModuleCode = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        if (soModuleCode == null) {
            //go to NoConnectionActivity
            startActivity(new Intent(this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }
        //level
        int intLoginUserLevel = spUserSettings.getInt("LoginUserLevel", 0);
        //main loop
        csrGroupMenu.moveToFirst();
        while (!csrGroupMenu.isAfterLast()) {
            boolean blnModulePass = true;
            //#app
            //get from sysmenu
            for (intRownum = 0; intRownum < soSysmenu.getPropertyCount(); intRownum++) {
                //check if app is the same
                if (csrGroupMenu.getString(2).equals(
                        ((SoapObject) soSysmenu.getProperty(intRownum)).getProperty(0).toString().trim())) {
                    break;
                }
            }
            // After the search loop intRownum equals the row count only when no sysmenu app
            // matched; for example app SALES with active apps FIN and HR fails, while an empty app
            // always passes.
            if (!csrGroupMenu.getString(2).isEmpty() && intRownum == soSysmenu.getPropertyCount()) {
                blnModulePass = false;
            }
            //#modulecode
            for (intRownum = 0; intRownum < soModuleCode.getPropertyCount(); intRownum++) {
                //check if modulecode is the same
                if (csrGroupMenu.getString(3).equals(
                        ((SoapObject) soModuleCode.getProperty(intRownum)).getProperty(0).toString().trim())) {
                    break;
                }
            }
            // Same search against the user's module codes, but the test is skipped for login
            // levels 2 and up; an empty modulepass always passes.
            if (!csrGroupMenu.getString(3).isEmpty() && intRownum == soModuleCode.getPropertyCount()
                    && intLoginUserLevel < 2) {
                blnModulePass = false;
            }
            if (blnModulePass) {
                trTableRow = new TableRow(this);
                trTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                //add icon
                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                tvTextView.setPadding(5, 0, 0, 0);
                tvTextView.setGravity(Gravity.CENTER_VERTICAL);
                Resources rscResources = this.getResources();
                // getIdentifier returns 0 when no mipmap of that name exists, and a 0 drawable id
                // leaves the icon cell without an image.
                intResourcesID = rscResources.getIdentifier(csrGroupMenu.getString(4), "mipmap", this.getPackageName());
                tvTextView.setCompoundDrawablesWithIntrinsicBounds(intResourcesID, 0, 0, 0);
                trTableRow.addView(tvTextView);
                //add blank column
                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                tvTextView.setPadding(0, 0, 5, 0);
                tvTextView.setWidth(60);
                tvTextView.setGravity(Gravity.LEFT);
                trTableRow.addView(tvTextView);
                //add badge view
                if (csrGroupMenu.getString(6).equals("1")) {
                    bvBadgeView = new BadgeView(this, tvTextView);
                    bvBadgeView.setHeight(40);
                    bvBadgeView.setWidth(40);
                    bvBadgeView.setBadgePosition(5);
                    bvBadgeView.hide();
                    //for auto refresh
                    if (csrGroupMenu.getString(0).equals("1")) {
                        csrInboxMenu.addRow(new String[]{csrGroupMenu.getString(7),
                                Integer.toString(tlInboxHolder.getChildCount())});
                    }
                }
                // Every outbox row is tracked, in the same order rows are added, so cursor
                // position n matches outbox child n during refresh.
                if (csrGroupMenu.getString(0).equals("2")) {
                    csrOutboxMenu.addRow(new String[]{csrGroupMenu.getString(7)});
                }
                //add title
                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                tvTextView.setPadding(5, 0, 5, 0);
                tvTextView.setWidth(380);
                tvTextView.setTextColor(Color.BLACK);
                tvTextView.setGravity(Gravity.CENTER_VERTICAL);
                tvTextView.setText(dbHelper.getCaption(SystemManager.this, csrGroupMenu.getString(1)));
                trTableRow.addView(tvTextView);
                //add numeric data
                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                tvTextView.setPadding(5, 0, 5, 0);
                tvTextView.setWidth(200);
                tvTextView.setTextColor(Color.BLACK);
                tvTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                trTableRow.addView(tvTextView);
                //add activity
                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                // Activity and taskdoc are kept as invisible text so subBadgeViewRefresh can read
                // them back from the row's children.
                tvTextView.setText(csrGroupMenu.getString(5));
                tvTextView.setVisibility(View.INVISIBLE);
                trTableRow.addView(tvTextView);
                //add taskdoc
                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                tvTextView.setText(csrGroupMenu.getString(7));
                tvTextView.setVisibility(View.INVISIBLE);
                trTableRow.addView(tvTextView);
                trTableRow.setBackgroundResource(R.drawable.line);
                //row id is the cursor position
                trTableRow.setId(csrGroupMenu.getPosition());
                trTableRow.setOnClickListener(this);
                // A first sequence digit outside 1 to 4 matches no case, so that row is built but
                // never shown; a non-digit would throw in parseInt.
                switch (Integer.parseInt(csrGroupMenu.getString(0))) {
                    case 1:
                        tlInboxHolder.addView(trTableRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.MATCH_PARENT));
                        break;
                    case 2:
                        tlOutboxHolder.addView(trTableRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.MATCH_PARENT));
                        break;
                    case 3:
                        tlMessageHolder.addView(trTableRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.MATCH_PARENT));
                        break;
                    case 4:
                        tlReportsHolder.addView(trTableRow, new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.MATCH_PARENT));
                        break;
                }
            }
            csrGroupMenu.moveToNext();
        }
        //close cursor
        csrGroupMenu.close();
        //for auto refresh
        subAutoRefresh();
    }

    /**
     * A new Handler and Runnable replace the fields each call; the first refresh comes 30000 ms
     * (30 s) after the call and each run posts the next one unless blnKillRunnable is set.
     */
    private void subAutoRefresh() {
        //set handler and post delay runable
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                if (!blnKillRunnable) {
                    subBadgeViewRefresh();
                    hdHandler.postDelayed(this, 30000);
                }
            }
        };
        hdHandler.postDelayed(rnbActivityRefresh, 30000);
    }

    //method for auto refresh
    private void subBadgeViewRefresh() {
        for (intIndex = 0; intIndex < tlInboxHolder.getChildCount(); intIndex++) {
            trTableRow = (TableRow) tlInboxHolder.getChildAt(intIndex);
            //reset badgeview
            bvBadgeView = new BadgeView(this, trTableRow.getChildAt(1));
            bvBadgeView.hide();
            //reset transaction
            tvTextView = (TextView) trTableRow.getChildAt(3);
            tvTextView.setText("");
        }
        for (intIndex = 0; intIndex < tlOutboxHolder.getChildCount(); intIndex++) {
            trTableRow = (TableRow) tlOutboxHolder.getChildAt(intIndex);
            //reset transaction
            tvTextView = (TextView) trTableRow.getChildAt(3);
            tvTextView.setText("");
        }
        //reset message
        if (tlMessageHolder.getChildCount() > 0) {
            trTableRow = (TableRow) tlMessageHolder.getChildAt(0);
            bvBadgeView = new BadgeView(this, trTableRow.getChildAt(1));
            bvBadgeView.hide();
        }
        for (intIndex = 0; intIndex < tlReportsHolder.getChildCount(); intIndex++) {
            trTableRow = (TableRow) tlReportsHolder.getChildAt(intIndex);
            //reset transaction
            tvTextView = (TextView) trTableRow.getChildAt(3);
            tvTextView.setText("");
        }
        //escaped for use inside sql string literals
        String strLoginUserCode = spUserSettings.getString("LoginUserCode", "").replace("'", "''");
        //get potasks and tasknotice count for inbox
        strSqlCommand = "SELECT taskdoc, " +
                "(SELECT COUNT(*) FROM potasksnotice WHERE usercode='" + strLoginUserCode + "' AND taskid=a.taskid) AS tasknotice " +
                "FROM potasks AS a WHERE assignuser='" + strLoginUserCode + "' AND taskclose=0 GROUP BY taskdoc, taskid";
        SoapObject soPotasks = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        //invalidate potasks
        if (spSystemProcedure.subSoapObjectValidate(soPotasks, "taskdoc")) {
            csrInboxMenu.moveToFirst();
            for (intRownum = 0; !csrInboxMenu.isAfterLast(); intRownum++) {
                int intTaskCount = 0, intTaskNotice = 0;
                String strTaskdoc = csrInboxMenu.getString(0);
                for (intIndex = 0; intIndex < soPotasks.getPropertyCount(); intIndex++) {
                    sopProperty = (SoapObject) soPotasks.getProperty(intIndex);
                    //if taskdoc is the same
                    if (sopProperty.getProperty(0).toString().trim().equals(strTaskdoc)) {
                        intTaskCount++;
                        //if task already noticed
                        if (Integer.parseInt(sopProperty.getProperty(1).toString()) > 0) {
                            intTaskNotice++;
                        }
                    }
                }
                int intTaskNotNotice = intTaskCount - intTaskNotice;
                //set badgeview
                trTableRow = (TableRow) tlInboxHolder.getChildAt(csrInboxMenu.getInt(1));
                if (intTaskNotNotice > 0) {
                    bvBadgeView = new BadgeView(this, trTableRow.getChildAt(1));
                    bvBadgeView.setText(Integer.toString(intTaskNotNotice));
                    // Two-digit counts use text size 9 so they fit the 60 by 60 badge; 12 shows at
                    // size 9, 7 at size 12.
                    if (intTaskNotNotice > 9) {
                        bvBadgeView.setTextSize(9);
                    } else {
                        bvBadgeView.setTextSize(12);
                    }
                    bvBadgeView.setHeight(60);
                    bvBadgeView.setWidth(60);
                    bvBadgeView.show();
                }
                if (intTaskCount > 0) {
                    tvTextView = (TextView) trTableRow.getChildAt(3);
                    // The %,d format groups thousands by the default locale, so 1234 shows as
                    // 1,234 in an English locale.
                    Spanned sSpanned = Html.fromHtml("" + String.format("%,d", intTaskCount));
                    tvTextView.setText(sSpanned);
                }
                csrInboxMenu.moveToNext();
            }
            //get potasks task count for outbox
            strSqlCommand = "SELECT taskdoc FROM potasks AS a WHERE usercode='" + strLoginUserCode + "' AND taskclose=0 GROUP BY taskdoc, taskid";
            soPotasks = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            //invalidate potasks
            if (spSystemProcedure.subSoapObjectValidate(soPotasks, "taskdoc")) {
                csrOutboxMenu.moveToFirst();
                for (intRownum = 0; !csrOutboxMenu.isAfterLast(); intRownum++) {
                    String strTaskdoc = csrOutboxMenu.getString(0);
                    int intTaskCount = 0;
                    for (intIndex = 0; intIndex < soPotasks.getPropertyCount(); intIndex++) {
                        sopProperty = (SoapObject) soPotasks.getProperty(intIndex);
                        if (sopProperty.getProperty(0).toString().trim().equals(strTaskdoc)) {
                            intTaskCount++;
                        }
                    }
                    // intRownum matches the outbox child index because onCreate added exactly one
                    // cursor row per outbox row, in order.
                    trTableRow = (TableRow) tlOutboxHolder.getChildAt(intRownum);
                    if (intTaskCount > 0) {
                        tvTextView = (TextView) trTableRow.getChildAt(3);
                        Spanned sSpanned = Html.fromHtml("" + String.format("%,d", intTaskCount));
                        tvTextView.setText(sSpanned);
                    }
                    csrOutboxMenu.moveToNext();
                }
                //for message
                trTableRow = (TableRow) tlMessageHolder.getChildAt(0);
                if (trTableRow != null) {
                    bvBadgeView = new BadgeView(this, trTableRow.getChildAt(1));
                    bvBadgeView.hide();
                }
                // Finds distinct tasks the user created or is assigned, having a non-empty message
                // that has no messageread entry for this user; the badge shows how many such tasks
                // exist.
                strSqlCommand = "SELECT DISTINCT a.taskid FROM messagelog AS a, potasks AS b " +
                        "WHERE a.taskid=b.taskid AND (b.usercode=N'" + strLoginUserCode +
                        "' OR b.assignuser=N'" + strLoginUserCode + "') AND message>'' AND " +
                        "(SELECT COUNT(*) FROM messageread WHERE messageid=a.itemid AND usercode=N'" +
                        strLoginUserCode + "')=0";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                //invalidate soap object
                if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "taskid")) {
                    String strTaskCount = Integer.toString(soSoapObject.getPropertyCount());
                    if (trTableRow != null && Integer.parseInt(strTaskCount) > 0) {
                        bvBadgeView.setText(strTaskCount);
                        if (Integer.parseInt(strTaskCount) > 9) {
                            bvBadgeView.setTextSize(9);
                        } else {
                            bvBadgeView.setTextSize(12);
                        }
                        bvBadgeView.setHeight(60);
                        bvBadgeView.setWidth(60);
                        bvBadgeView.show();
                    }
                    // Each report row's hidden activity name selects that module's static
                    // subDashboardReading; a name not listed keeps the value 0.
                    for (intIndex = 0; intIndex < tlReportsHolder.getChildCount(); intIndex++) {
                        trTableRow = (TableRow) tlReportsHolder.getChildAt(intIndex);
                        tvTextView = (TextView) trTableRow.getChildAt(4);
                        String strActivity = tvTextView.getText().toString();
                        int intRespondDataCount = 0, intNegative = 0;
                        switch (strActivity) {
                            case "PaymentCollection":
                                intRespondDataCount = PaymentCollection.subDashboardReading(this);
                                break;
                            case "CashBank":
                                intRespondDataCount = CashBank.subDashboardReading(this);
                                break;
                            case "DebtAgingSummary":
                                intRespondDataCount = DebtAgingSummary.subDashboardReading(this);
                                break;
                            case "AccountsPayableSummary":
                                intRespondDataCount = AccountsPayableSummary.subDashboardReading(this);
                                // Only AccountsPayableSummary sets intNegative, which wraps the
                                // value in brackets when zero amounts are displayed.
                                intNegative = 1;
                                break;
                            case "SalesStatus":
                                intRespondDataCount = SalesStatus.subDashboardReading(this);
                                break;
                            case "TenancyStatus":
                                intRespondDataCount = TenancyStatus.subDashboardReading(this);
                                break;
                            case "SalesInvoice":
                                intRespondDataCount = SalesInvoice.subDashboardReading(this);
                                break;
                            case "CrmInstruct":
                                // The row's hidden taskdoc is written to strDoccode before this
                                // reading call; other cases leave that key unchanged.
                                tvTextView = (TextView) trTableRow.getChildAt(5);
                                String strDoccode = tvTextView.getText().toString();
                                spUserSettings.edit().putString("strDoccode", strDoccode).apply();
                                intRespondDataCount = CrmInstruct.subDashboardReading(this);
                                break;
                            case "SystemJournal":
                                intRespondDataCount = SystemJournal.subDashboardReading(this);
                                break;
                            case "LeaveCalendar":
                                intRespondDataCount = LeaveCalendar.subDashboardReading(this);
                                break;
                        }
                        //dashboard reading option
                        //0 = hide 0 amount
                        //1 = display 0 amount
                        int intDashboardReadingOption = spUserSettings.getInt("intDashboardReadingOption", 0);
                        // With option 0 a zero reading leaves the cell blank from the reset above;
                        // with option 1 the value is wrapped as gray italics, e.g. 1234 for
                        // AccountsPayableSummary gives <Font Color=Gray>(<i>1,234</i>)</Font>.
                        if (intDashboardReadingOption == 1 || intRespondDataCount > 0) {
                            tvTextView = (TextView) trTableRow.getChildAt(3);
                            StringBuilder sbStringBuilder = new StringBuilder();
                            if (intDashboardReadingOption == 1) {
                                sbStringBuilder.append("<Font Color=Gray>");
                                if (intNegative == 1) {
                                    sbStringBuilder.append("(");
                                }
                                sbStringBuilder.append("<i>");
                            }
                            sbStringBuilder.append(String.format("%,d", intRespondDataCount));
                            if (intDashboardReadingOption == 1) {
                                sbStringBuilder.append("</i>");
                                if (intNegative == 1) {
                                    sbStringBuilder.append(")");
                                }
                                sbStringBuilder.append("</Font>");
                            }
                            Spanned sSpanned = Html.fromHtml(sbStringBuilder.toString());
                            tvTextView.setText(sSpanned);
                        }
                    }
                    //get date and time
                    SimpleDateFormat sdfSimpleDateFormat = new SimpleDateFormat("HH:mm");
                    tvLastReading.setText(dbHelper.getCaption(this, "LASTREADING") + " "
                            + sdfSimpleDateFormat.format(new Date()));
                    // The colour alternates DKGRAY then GRAY, then intDashboardColor wraps from 3
                    // back to 1, so each successful refresh is visible even when the minute has
                    // not changed.
                    switch (intDashboardColor) {
                        case 1:
                            tvLastReading.setTextColor(Color.DKGRAY);
                            break;
                        case 2:
                            tvLastReading.setTextColor(Color.GRAY);
                            break;
                    }
                    intDashboardColor += 1;
                    if (intDashboardColor == 3) {
                        intDashboardColor = 1;
                    }
                }
            }
        }
    }

    /**
     * Checks that sysconfig can still be read before acting on the click; a failure goes to
     * ReconnectActivity and leaves the row unhighlighted.
     */
    @Override
    public void onClick(View v) {
        //get configuration list
        strSqlCommand = "SELECT itemid FROM sysconfig";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        //invalidate soap object and go to ReconnectActivity
        if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
            startActivity(new Intent(this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }
        // The yellow highlight marks the clicked row; onResume turns it white again through
        // intClickedTableRowID.
        v.setBackgroundColor(Color.YELLOW);
        intClickedTableRowID = v.getId();
        csrGroupMenu.moveToPosition(intClickedTableRowID);
        String strTaskdoc = csrGroupMenu.getString(7);
        // The taskdoc is stored under both strTaskdoc and strDoccode in the user preferences.
        spUserSettings.edit().putString("strTaskdoc", strTaskdoc).apply();
        //set doccode
        spUserSettings.edit().putString("strDoccode", strTaskdoc).apply();
        csrGroupMenu.moveToPosition(v.getId());
        String strActivity = csrGroupMenu.getString(5);
        Intent intent = new Intent();
        //build the full class name
        String strClassName = "com.callevo.cssmobile9." + strActivity;
        intent.setClassName(this, strClassName);
        //please wait progressdialog
        pdProgressDialog = ProgressDialog.show(this, "", dbHelper.getCaption(this, "PLEASEWAIT.."));
        //initiate intent
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main_menu, menu);
        return true;
    }

    /**
     * Menu titles are reset from captions every time the menu is about to show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem logout = menu.findItem(R.id.logout);
        logout.setTitle(dbHelper.getCaption(this, "LOGOUT"));
        MenuItem menuoption = menu.findItem(R.id.menuoption);
        menuoption.setTitle(dbHelper.getCaption(this, "MENUOPTION"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Logout removes LoginUserCode and stops the refresh timer before the login screen starts.
        if (id == R.id.logout) {
            spUserSettings.edit().remove("LoginUserCode").apply();
            blnKillRunnable = true;
            hdHandler.removeCallbacks(rnbActivityRefresh);
            spSystemProcedure.startActivityProgressDialog(this, LoginActivity.class, dbHelper.getCaption(this, "LOGGINGOUT"));
        }
        // Opening the menu option screen stops refresh; onResume starts it again on return.
        if (id == R.id.menuoption) {
            blnKillRunnable = true;
            hdHandler.removeCallbacks(rnbActivityRefresh);
            startActivity(new Intent(this, MenuOption.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the refresh timer, then ends the whole process through System.exit rather than only
     * finishing this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //remove the handler callback
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        //execute the system exit method
        System.exit(1);
    }

    /**
     * Runs one refresh at once, then restarts the 30-second timer with a fresh Handler and
     * Runnable, since onPause cleared the flag and callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        //back from the module: remove its please wait dialog
        if (pdProgressDialog != null) {
            pdProgressDialog.dismiss();
        }
        blnKillRunnable = false;
        //for auto refresh
        subBadgeViewRefresh();
        subAutoRefresh();
        // Row ids are csrGroupMenu positions; findViewById returns null when no row has that id,
        // e.g. before any click.
        trTableRow = (TableRow) findViewById(intClickedTableRowID);
        if (trTableRow != null) {
            trTableRow.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Both the flag and removeCallbacks are needed: removal drops pending posts, and the flag
     * stops a run already in progress from posting again.
     */
    @Override
    public void onPause() {
        super.onPause();
        //remove the handler callback
        blnKillRunnable = true;
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    /**
     * Repeats the pause shutdown so the timer stays stopped even if the activity reaches stop on
     * another path.
     */
    @Override
    public void onStop() {
        super.onStop();
        blnKillRunnable = true;
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    /**
     * Same shutdown once more so no posted refresh outlives the destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        blnKillRunnable = true;
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

}
