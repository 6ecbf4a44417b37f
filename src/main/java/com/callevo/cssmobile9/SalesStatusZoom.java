/*
 * Shows a live table of lots for the department saved in user settings, filtered by the sales
 * status code also saved there. onCreate reads both settings, titles the screen, builds a
 * status-specific SQL query in subTableBind and renders the web-service result into the table.
 * subAutoRefresh then repeats that binding every 30 seconds on a Handler tied to the UI thread.
 * The lifecycle methods share blnKillRunnable and hdHandler to restart the refresh on resume and
 * stop it on pause, stop, destroy or back press. Most state sits in static fields shared by every
 * instance of the activity.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.ksoap2.serialization.SoapObject;

public class SalesStatusZoom extends AppCompatActivity {
    private static SoapObject soSoapObject;
    private static SystemProcedure spSystemProcedure;

    private static String strDeptcode, strSqlCommand;
    private static SharedPreferences spUserSettings;
    private static DBHelper dbHelper;
    private static int intIndex, intBastt;
    private static TextView tvFunctionDscp;
    private static TableLayout tlTableLayout;
    private static TableRow trTableRow;
    private static TextView tvTextView;
    private Handler hdHandler;
    private Runnable rnbActivityRefresh;
    private boolean blnKillRunnable = false;

    /**
     * -1 means no row count has been recorded yet; the refresh runnable uses this to skip
     * scrolling on its first run.
     */
    private int intTableRowCountOld = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_status_zoom);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        // 找到控件
        tlTableLayout = (TableLayout)findViewById(R.id.tlTableLayout1);
        tvFunctionDscp = (TextView)findViewById(R.id.tvFunctionDscp);

        strDeptcode = spUserSettings.getString("strDeptcode", "");
        // The switch below maps -1 to the ALL caption, 0 to NOTSOLD, 1 to BOOKING and 2 to SPA;
        // any other value leaves the subtitle empty.
        intBastt = spUserSettings.getInt("intBastt",-1); // 销售状态 -1, 全部 0, 未售 1, 預定 2, 已售
        setTitle(dbHelper.getCaption(this,"SALESTATUS"));
        // *** 设置标题 ***
        // 设置项目和销售状态标题
        String strSubTitle = "";
        switch(intBastt) {
            case -1:
                strSubTitle = dbHelper.getCaption(this,"ALL");
                break;
            case 0:
                strSubTitle = dbHelper.getCaption(this,"NOTSOLD");
                break;
            case 1:
                strSubTitle = dbHelper.getCaption(this,"BOOKING");
                break;
            case 2:
                strSubTitle = dbHelper.getCaption(this,"SPA");
                break;
        }
        tvFunctionDscp.setText(strDeptcode + " - " + strSubTitle);

        // 检查网络连接
        Boolean blnConnected = spSystemProcedure.isConnected(this);
        // When offline the no-connection screen is started, yet onCreate still goes on to bind the
        // table and schedule refreshes.
        if (!blnConnected) {
            // 不在线，转向无联网视窗
            Intent itNoConnectNextActivity = new Intent(SalesStatusZoom.this, NoConnectionActivity.class)
                    .putExtra("activity", getClass().getSimpleName());
            startActivity(itNoConnectNextActivity);
        }

        // onResume runs after onCreate and calls subAutoRefresh again; the removeCallbacks at its
        // start drops this first schedule, so only one refresh chain stays pending.
        subTableBind(strDeptcode);
        subAutoRefresh();

    }

    /**
     * Picks one of four queries by intBastt and sends it through subWSSqlDataAdapter. It renders
     * the result into tlTableLayout, with strFields giving each column's name and format and
     * strFooters naming the columns that get a footer, matched by position.
     */
    private void subTableBind(String strDeptcode) {
        // *** 以表格显示类序库存 ***
        String[][] strFields = {{"",""},{"",""},{"",""},{"",""},}; // 栏位, 栏位格式
        String[][] strFooters = {{"",""},{"",""},{"",""},{"",""},}; // 栏位, 栏位格式

        // 转义单引号，避免破坏SQL字符串
        String strDeptcodeSql = strDeptcode == null ? null : strDeptcode.replace("'", "''");

        // If intBastt is outside -1..2, strSqlCommand keeps the previous call's query (null on the
        // first call) and the field arrays stay as blank pairs.
        switch(intBastt) {
            case -1:
                // ALL lists every lot in the department, left-joined to agreements with bastt
                // below 3, so unsold lots appear with empty buyer columns. The date column takes
                // datespa when bastt is 2 and datebook otherwise.
                strSqlCommand = "SELECT a.lotno, b.name, CASE WHEN b.bastt=2 THEN b.datespa ELSE b.datebook END AS date, b.pricesold FROM redlotinfo AS a LEFT JOIN redsabillagrm AS b ON b.lotid=a.itemid AND b.bastt<3 WHERE a.deptcode=N'" + strDeptcodeSql + "' ORDER BY a.lotno";
                strFields = new String[][] {{"lotno","char"},{"name","char"},{"date","date"},{"pricesold","decimal"}};
                strFooters = new String[][] {{"",""},{"",""},{"",""},{"pricesold","decimal"}};
                break;
            case 0:
                // NOT SOLD keeps only lots whose itemid has no agreement with bastt below 3 in the
                // same department.
                strSqlCommand = "SELECT lotno, proptype, builtup, pricelisted FROM redlotinfo WHERE deptcode=N'" + strDeptcodeSql + "' AND itemid NOT IN (SELECT lotid FROM redsabillagrm WHERE deptcode=N'" + strDeptcodeSql + "' AND bastt<3) ORDER BY lotno";
                strFields = new String[][] {{"lotno","char"},{"proptype","char"},{"builtup","decimal"},{"pricelisted","decimal"}};
                strFooters = new String[][] {{"",""},{"",""},{"builtup","decimal"},{"pricelisted","decimal"}};
                break;
            case 1:
                // Statuses 1 and 2 read agreements directly, only those with no agentno. They
                // differ only in the bastt value and the date column.
                strSqlCommand = "SELECT lotno, name, datebook, pricesold FROM redsabillagrm WHERE deptcode=N'" + strDeptcodeSql + "' AND bastt=1 AND agentno IS NULL ORDER BY lotno";
                strFields = new String[][] {{"lotno","char"},{"name","char"},{"datebook","date"},{"pricesold","decimal"}};
                strFooters = new String[][] {{"",""},{"",""},{"",""},{"pricesold","decimal"}};
                break;
            case 2:
                strSqlCommand = "SELECT lotno, name, datespa, pricesold FROM redsabillagrm WHERE deptcode=N'" + strDeptcodeSql + "' AND bastt=2 AND agentno IS NULL ORDER BY lotno";
                strFields = new String[][] {{"lotno","char"},{"name","char"},{"datespa","date"},{"pricesold","decimal"}};
                strFooters = new String[][] {{"",""},{"",""},{"",""},{"pricesold","decimal"}};
                break;
        }

        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(SalesStatusZoom.this, strSqlCommand);

        // 判断返回的对象是否为空, 如果不为空, 则加载数据
        if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "lotno")) {
            spSystemProcedure.subTableBindSoapObject(SalesStatusZoom.this, soSoapObject, strFields, strFooters, tlTableLayout);

            // 调整栏位宽度
            intIndex = 0;
            while (intIndex < tlTableLayout.getChildCount()) {
                trTableRow = (TableRow)tlTableLayout.getChildAt(intIndex);
                tvTextView = (TextView)trTableRow.getChildAt(1);
                tvTextView.setWidth(380);
                intIndex++;
            }

        }
    }

    /**
     * Cancels any earlier chain, then schedules a runnable that rebinds the table and reposts
     * itself every 30 seconds while blnKillRunnable is false.
     */
    private void subAutoRefresh() {
        // 自动刷新
        // 先取消之前排定的刷新，避免重复运行
        if (hdHandler != null) {
            hdHandler.removeCallbacks(rnbActivityRefresh);
        }
        hdHandler = new Handler();
        rnbActivityRefresh = new Runnable() {
            @Override
            public void run() {
                if (!blnKillRunnable) {
                    subTableBind(strDeptcode);

                    // 检查刷新是否包括新数据，如果是，滚动到最底部
                    if (tlTableLayout.getChildCount() != intTableRowCountOld || intTableRowCountOld < 0) {
                        // 首次加载时不滚动
                        if (intTableRowCountOld >= 0) {
                            ScrollView svScrollView1 = (ScrollView) findViewById(R.id.svScrollView1);
                            svScrollView1.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                        intTableRowCountOld = tlTableLayout.getChildCount();
                    }
                    // Reposting happens only inside the flag check, so setting blnKillRunnable
                    // ends the chain even if a run was already queued.
                    hdHandler.postDelayed(this, 30000L);
                }
            }
        };
        // 每30秒刷新一次
        hdHandler.postDelayed(rnbActivityRefresh, 30000L);
    }

    @Override
    public void onBackPressed() {
        // Cancels the pending refresh and sets the flag before leaving, then finishes with the
        // slide-out animation.
        super.onBackPressed();
        // 停止自动刷新
        hdHandler.removeCallbacks(rnbActivityRefresh);
        blnKillRunnable = true;
        super.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag must be cleared before rescheduling; otherwise the next run would return
        // without binding or reposting.
        blnKillRunnable = false;
        subAutoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause, stop and destroy each set the flag and remove the pending run, so no binding
        // happens while the screen is not in front.
        blnKillRunnable = true;
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    @Override
    public void onStop() {
        super.onStop();
        blnKillRunnable = true;
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        blnKillRunnable = true;
        hdHandler.removeCallbacks(rnbActivityRefresh);
    }
}
