/*
 * Displays one leave request for review, lets the approver approve or reject it, and draws a
 * two-week team calendar around its start date. onCreate loads the task, the leave transaction,
 * the employee and the company leave settings through SQL sent by
 * SystemProcedure.subWSSqlDataAdapter, then works out entitlement, utilized and available balance
 * for the request's calendar year. subRefreshPage re-reads the transaction and decides which
 * action buttons the login user gets. subTableDatabind rebuilds the calendar whenever the company,
 * department or all-employees filter changes. Approve, reject, message and clinical-info actions
 * write back through the same adapter and then refresh the page.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.ksoap2.serialization.SoapObject;

public class LeaveApproval extends AppCompatActivity {

    /**
     * Every view, query result and working value lives in a static field that onCreate reassigns,
     * so the helper methods below read whatever the most recently created instance stored. Several
     * fields such as strSqlCommand, soSoapObject, sopProperty and decObject are reused as scratch
     * space by one step after another and hold no lasting meaning.
     */
    private static LinearLayout llPeriod, llClinicalInfo;
    private static TableLayout tlTableLayout;
    private static TableRow trTableRow;
    private static TextView tvTextView, tvDocno, tvYear, tvName, tvCompcode, tvDeptcode, tvLeavedscp, tvLeavedays, tvAvailableBalance, tvMessage, tvActionZone, txtActionZone, tvClinicname, tvMedicalcertno;
    private static TextView tvColorThis, tvColorStt1, tvColorStt2, tvColorWeekend, tvColorHoliday, tvColorToday, tvYearlyEntitlement, tvPeriodProrata, tvLeaveCarryForward, tvLeaveAddition, tvLeaveUtilized;
    private static EditText txtDocno, txtYear, txtName, txtLeavedscp, txtLeavedays, txtAvailableBalance, txtRemarks, txtMessage, txtClinicname, txtMedicalcertno, txtYearlyEntitlement, txtPeriodProrata, txtLeaveCarryForward, txtLeaveAddition, txtLeaveUtilized;
    private static Button btnClinicalInfoEdit, btnClinicalInfoCancel, btnSubmitMessage, btnApprove, btnReject, btnEdit;
    private static Spinner ddlTaskstage, ddlCompcode, ddlDeptcode;
    private static CheckBox cbxAllEmployees, cbxTaskclose;
    /**
     * strTaskid keys the leave transaction and the message log, while strTaskItemid is the itemid
     * of the potasks row whose taskclose flag this screen reads and writes; both are read from
     * preferences as strings and become "0" when the key is absent.
     */
    private static String strTaskid, strTaskItemid, strStaffid, strCompcode, strSqlCommand, strParentActivity, strItemList[], strDefault;
    private static String strLoginUserCode, strLoginUserDept, strServer, strDatabaseName, strWebservice, strParameter[];

    private static SharedPreferences spUserSettings;
    private static SystemProcedure spSystemProcedure;
    private static DBHelper dbHelper;

    /**
     * sopPotasks, sopLeavetrnx, sopEmployee and sopSetting each hold the first row of their query,
     * with columns read by name through getProperty. soLeaveUtilized and soLeaveAddition keep
     * whole result sets because onCreate walks them again after the first totals are shown.
     * sopEmployee is overwritten row by row when the calendar is built, so it holds the
     * requester's row only during the balance step.
     */
    private static SoapObject soSoapObject, soLeaveAddition, soLeaveUtilized, sopPotasks, sopLeavetrnx, sopEmployee, sopSetting, sopProperty;
    /**
     * First column of the 14-day calendar, set in onCreate to the day before the leave begins; the
     * filter listeners redraw from this same date, so it must be set before any redraw.
     */
    private static DateTime dateFirstDatePoint;
    /**
     * Time zone used to build the 1 January year boundary for the leave queries and the
     * carry-forward expiry date.
     */
    private static DateTimeZone dtzMALAYSIA = DateTimeZone.forID("Asia/Kuala_Lumpur");
    /**
     * Scratch float reused for each total in turn: entitlement, carry forward, addition,
     * adjustment plus utilized, and expired carry forward.
     */
    private static float decObject;
    /**
     * Shared loop counter for the loops that do not declare their own index, such as the
     * carry-forward expiry loop and the calendar's company and staff-id loops.
     */
    private static int intIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_approval);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        llPeriod = (LinearLayout) findViewById(R.id.llPeriod);
        llClinicalInfo = (LinearLayout) findViewById(R.id.llClinicalInfo);
        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);

        tvDocno = (TextView) findViewById(R.id.tvDocno);
        tvYear = (TextView) findViewById(R.id.tvYear);
        tvName = (TextView) findViewById(R.id.tvName);
        tvCompcode = (TextView) findViewById(R.id.tvCompcode);
        tvDeptcode = (TextView) findViewById(R.id.tvDeptcode);
        tvLeavedscp = (TextView) findViewById(R.id.tvLeavedscp);
        tvLeavedays = (TextView) findViewById(R.id.tvLeavedays);
        tvAvailableBalance = (TextView) findViewById(R.id.tvAvailableBalance);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvClinicname = (TextView) findViewById(R.id.tvClinicname);
        tvMedicalcertno = (TextView) findViewById(R.id.tvMedicalcertno);
        tvYearlyEntitlement = (TextView) findViewById(R.id.tvYearlyEntitlement);
        tvPeriodProrata = (TextView) findViewById(R.id.tvPeriodProrata);
        tvLeaveCarryForward = (TextView) findViewById(R.id.tvLeaveCarryForward);
        tvLeaveAddition = (TextView) findViewById(R.id.tvLeaveAddition);
        tvLeaveUtilized = (TextView) findViewById(R.id.tvLeaveUtilized);
        tvActionZone = (TextView) findViewById(R.id.tvActionZone);
        txtActionZone = (TextView) findViewById(R.id.txtActionZone);
        tvColorThis = (TextView) findViewById(R.id.tvColorThis);
        tvColorStt1 = (TextView) findViewById(R.id.tvColorStt1);
        tvColorStt2 = (TextView) findViewById(R.id.tvColorStt2);
        tvColorWeekend = (TextView) findViewById(R.id.tvColorWeekend);
        tvColorHoliday = (TextView) findViewById(R.id.tvColorHoliday);
        tvColorToday = (TextView) findViewById(R.id.tvColorToday);

        ddlTaskstage = (Spinner) findViewById(R.id.ddlTaskstage);
        ddlCompcode = (Spinner) findViewById(R.id.ddlCompcode);
        ddlDeptcode = (Spinner) findViewById(R.id.ddlDeptcode);
        cbxAllEmployees = (CheckBox) findViewById(R.id.cbxAllEmployees);
        cbxTaskclose = (CheckBox) findViewById(R.id.cbxTaskclose);

        txtDocno = (EditText) findViewById(R.id.txtDocno);
        txtYear = (EditText) findViewById(R.id.txtYear);
        txtName = (EditText) findViewById(R.id.txtName);
        txtLeavedscp = (EditText) findViewById(R.id.txtLeavedscp);
        txtLeavedays = (EditText) findViewById(R.id.txtLeavedays);
        txtAvailableBalance = (EditText) findViewById(R.id.txtAvailableBalance);
        txtRemarks = (EditText) findViewById(R.id.txtRemarks);
        txtMessage = (EditText) findViewById(R.id.txtMessage);
        txtClinicname = (EditText) findViewById(R.id.txtClinicname);
        txtMedicalcertno = (EditText) findViewById(R.id.txtMedicalcertno);
        txtYearlyEntitlement = (EditText) findViewById(R.id.txtYearlyEntitlement);
        txtPeriodProrata = (EditText) findViewById(R.id.txtPeriodProrata);
        txtLeaveCarryForward = (EditText) findViewById(R.id.txtLeaveCarryForward);
        txtLeaveAddition = (EditText) findViewById(R.id.txtLeaveAddition);
        txtLeaveUtilized = (EditText) findViewById(R.id.txtLeaveUtilized);

        btnClinicalInfoEdit = (Button) findViewById(R.id.btnClinicalInfoEdit);
        btnClinicalInfoCancel = (Button) findViewById(R.id.btnClinicalInfoCancel);
        btnSubmitMessage = (Button) findViewById(R.id.btnSubmitMessage);
        btnApprove = (Button) findViewById(R.id.btnApprove);
        btnReject = (Button) findViewById(R.id.btnReject);
        btnEdit = (Button) findViewById(R.id.btnEdit);

        //<editor-fold desc="Open Variables">
        spSystemProcedure = new SystemProcedure();
        // Connection details and the login user's code and department come from the same private
        // preferences file that supplies the task ids below; missing keys fall back to empty
        // strings.
        spUserSettings  = getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        dbHelper = new DBHelper(this);
        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strLoginUserDept = spUserSettings.getString("LoginUserDept", "");
        //</editor-fold>

        //<editor-fold desc="Set Caption">
        setTitle(dbHelper.getCaption(this, "LEAVEAPPROVAL"));
        tvDocno.setText(dbHelper.getCaption(this, "DOCNO"));
        tvName.setText(dbHelper.getCaption(this, "EMPLOYEENAME"));
        tvLeavedscp.setText(dbHelper.getCaption(this, "LEAVEDSCP"));
        tvYear.setText(dbHelper.getCaption(this, "CALENDARYEAR"));
        tvCompcode.setText(dbHelper.getCaption(this, "COMPANY"));
        tvDeptcode.setText(dbHelper.getCaption(this, "DEPARTMENT"));
        cbxTaskclose.setText(dbHelper.getCaption(this, "CLOSETASK"));
        cbxAllEmployees.setText(dbHelper.getCaption(this, "ALLEMPLOYEES"));
        tvLeavedays.setText(dbHelper.getCaption(this, "DAYSREQUIRED"));
        tvAvailableBalance.setText(dbHelper.getCaption(this, "AVAILABLEDAYS"));
        tvClinicname.setText(dbHelper.getCaption(this, "CLINICNAME"));
        tvMedicalcertno.setText(dbHelper.getCaption(this, "MEDICALCERTNO"));
        txtRemarks.setText(dbHelper.getCaption(this, "REMARKS"));
        tvMessage.setText(dbHelper.getCaption(this, "MESSAGE"));
        btnClinicalInfoEdit.setText(dbHelper.getCaption(this, "UPDATECLINICALINFO"));
        btnClinicalInfoCancel.setText(dbHelper.getCaption(this, "CANCEL"));
        tvYearlyEntitlement.setText(dbHelper.getCaption(this, "YEARLYENTITLEMENT"));
        tvPeriodProrata.setText(dbHelper.getCaption(this, "PERIODPRORATA"));
        tvLeaveCarryForward.setText(dbHelper.getCaption(this, "LEAVECARRYFORWARD"));
        tvLeaveAddition.setText(dbHelper.getCaption(this, "LEAVEADDITION"));
        tvLeaveUtilized.setText(dbHelper.getCaption(this, "LEAVEUTILIZED"));
        tvActionZone.setText(dbHelper.getCaption(this, "ACTIONZONE"));
        btnSubmitMessage.setText(dbHelper.getCaption(this, "SUBMITMESSAGE"));
        btnReject.setText(dbHelper.getCaption(this, "REJECT"));
        btnEdit.setText(dbHelper.getCaption(this, "EDIT"));
        btnApprove.setText(dbHelper.getCaption(this, "APPROVE"));
        tvColorThis.setText(dbHelper.getCaption(this, "THISSUBMISSION"));
        tvColorStt1.setText(dbHelper.getCaption(this, "SUBMITTED"));
        tvColorStt2.setText(dbHelper.getCaption(this, "APPROVED"));
        tvColorWeekend.setText(dbHelper.getCaption(this, "WEEKEND"));
        tvColorHoliday.setText(dbHelper.getCaption(this, "HOLIDAY"));
        tvColorToday.setText(dbHelper.getCaption(this, "TODAY"));
        //</editor-fold>

        //<editor-fold desc="Disable Control">
        txtDocno.setEnabled(false);
        ddlTaskstage.setEnabled(false);
        txtName.setEnabled(false);
        txtRemarks.setEnabled(false);

        txtLeavedays.setEnabled(false);
        txtYearlyEntitlement.setEnabled(false);
        txtAvailableBalance.setEnabled(false);
        txtLeaveUtilized.setEnabled(false);
        txtLeaveAddition.setEnabled(false);
        txtLeaveCarryForward.setEnabled(false);
        txtPeriodProrata.setEnabled(false);
        //</editor-fold>

        //<editor-fold desc="readExtra">
        strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
        strTaskItemid =  Integer.toString(spUserSettings.getInt("intItemid", 0));

        Intent inIntent = getIntent();
        // The only Intent extra read is the calling screen's name; when it is Inbox the Edit
        // button is hidden, so only other callers can jump to LeaveSubmission.
        strParentActivity = inIntent.getStringExtra("activity");

        if ("Inbox".equals(strParentActivity)) {
            btnEdit.setVisibility(View.GONE);
        }
        //</editor-fold>

        //<editor-fold desc="Get Potasks">
        strSqlCommand = "SELECT * FROM potasks WHERE itemid=" + strTaskItemid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
            startActivity(new Intent(this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }
        // Only the first returned row is used; itemid is expected to identify one task item.
        sopPotasks = (SoapObject) soSoapObject.getProperty(0);

        // Both codes are trimmed and an empty usercode or assignuser never matches, so a blank
        // login code cannot reveal the checkbox. When visible, its tick mirrors potasks.taskclose
        // parsed with Boolean.parseBoolean, which treats any text other than "true" in any case as
        // false.
        if ((!sopPotasks.getProperty("usercode").toString().trim().equals("") && sopPotasks.getProperty("usercode").toString().trim().equals(strLoginUserCode)) || (!sopPotasks.getProperty("assignuser").toString().trim().equals("") && sopPotasks.getProperty("assignuser").toString().trim().equals(strLoginUserCode))) {    //Task owner or assignee may close the task
            cbxTaskclose.setVisibility(View.VISIBLE);
            cbxTaskclose.setChecked(Boolean.parseBoolean(sopPotasks.getProperty("taskclose").toString()));
        } else {
            cbxTaskclose.setVisibility(View.GONE);
        }
        //</editor-fold>

        //<editor-fold desc="Get Leave Transaction">
        strSqlCommand = "SELECT * FROM hrlmleavetrnx WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        sopLeavetrnx = (SoapObject) soSoapObject.getProperty(0);
        strStaffid = sopLeavetrnx.getProperty("staffid").toString();
        strCompcode = sopLeavetrnx.getProperty("compcode").toString();

        strSqlCommand = "SELECT * FROM employee WHERE itemid=" + strStaffid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        sopEmployee = (SoapObject) soSoapObject.getProperty(0);

        strSqlCommand = "SELECT * FROM hrlmsetting WHERE compcode=N'" + strCompcode + "'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        sopSetting = (SoapObject) soSoapObject.getProperty(0);

        // The three spinners are bound only after sopLeavetrnx is loaded, because the company and
        // department spinners preselect the transaction's own compcode and deptcode.
        ddlTaskStageDataBind();
        ddlCompcodeDatabind();
        ddlDeptcodeDatabind();

        txtDocno.setText(sopLeavetrnx.getProperty("docno").toString());
        txtName.setText(sopLeavetrnx.getProperty("name").toString());
        // The calendar year shown, and used for every balance query below, is the year of the
        // leave's begin date, so a leave spanning New Year is counted in the year it starts.
        txtYear.setText(Integer.toString(DateTime.parse(sopLeavetrnx.getProperty("datebegin").toString()).getYear()));
        // taskstage is used directly as the spinner position, which works because
        // ddlTaskStageDataBind lists the stage captions in stage-number order from 0 (NEW) to 6
        // (VOID).
        ddlTaskstage.setSelection(Integer.parseInt(sopLeavetrnx.getProperty("taskstage").toString().trim()));
        txtLeavedscp.setText(sopLeavetrnx.getProperty("leavedscp").toString());
        txtLeavedays.setText(sopLeavetrnx.getProperty("leavedays").toString().trim());

        // Clinic name and certificate number are shown only for leave type 3; a column that
        // subSoapObjectFindProperty does not find is shown as an empty field instead of being
        // read.
        if (Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString().trim()) == 3) {  //Medical Leave
            if (spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx, "clinicname")) { txtClinicname.setText(sopLeavetrnx.getProperty("clinicname").toString().trim()); } else { txtClinicname.setText(""); }
            if (spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx, "medicalcertno")) { txtMedicalcertno.setText(sopLeavetrnx.getProperty("medicalcertno").toString().trim()); } else { txtMedicalcertno.setText(""); }
            llClinicalInfo.setVisibility(View.VISIBLE);
        } else {
            llClinicalInfo.setVisibility(View.GONE);
        }

        txtRemarks.setText(sopLeavetrnx.getProperty("remarks").toString().trim());

        int intLeavetype = Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString());
        // Midnight on 1 January of the shown year in the fixed time zone; this date and the same
        // date one year later bound every yearly query, with dateend strictly before the next 1
        // January.
        DateTime dateYearBegin = new DateTime(Integer.parseInt(txtYear.getText().toString()), 1, 1, 0, 0, 0, dtzMALAYSIA);

        // Types 1 and 2 share one query that counts type-1 rows only, so unpaid leave never adds
        // to the utilized total; any other type counts only rows of its own type. Voided rows,
        // those with datevoid set, are excluded in both cases.
        if (intLeavetype != 1 && intLeavetype != 2) {
            strSqlCommand = "SELECT * FROM hrlmleavetrnx WHERE staffid=" + strStaffid + " AND leavetype=" + Integer.toString(intLeavetype) + " AND datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin) + "' AND dateend<'" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin.plusYears(1)) + "' AND datevoid IS NULL";
        } else {
            strSqlCommand = "SELECT * FROM hrlmleavetrnx WHERE staffid=" + strStaffid + " AND leavetype=1 AND datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin) + "' AND dateend<'" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin.plusYears(1)) + "' AND datevoid IS NULL";
        }
        // soLeaveUtilized is kept: it gives the first utilized figure here, is summed again with
        // adjustments for types 1 and 2, and is walked once more for carry-forward expiry. For
        // types other than 1 to 4 this first figure is the final one shown.
        soLeaveUtilized = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        decObject = spSystemProcedure.subSoapObjectCompute(soLeaveUtilized, "leavedays");
        txtLeaveUtilized.setText(String.format("%,.2f", decObject));

        // For types 1 and 2 the balance is built from hrlmannualleave rows, where inputtype 1 is
        // the yearly entitlement, 2 the carry forward, 3 additions and anything above 3 an
        // adjustment. Entitlement, carry forward and adjustments must carry a dateentry of exactly
        // 1 January, while additions may fall on any date within the year.
        if (intLeavetype == 1 || intLeavetype == 2) { //AL + UL
            //Open Entitlement
            strSqlCommand = "SELECT SUM(leavedays) FROM hrlmannualleave WHERE staffid=" + strStaffid + " AND dateentry='" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin) + "' AND inputtype=1";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            // SUM comes back as a single row; when that row carries no property the value becomes
            // 0, otherwise its first column is parsed as a float.
            if (sopProperty.getPropertyCount() > 0) { decObject = Float.parseFloat(sopProperty.getProperty(0).toString()); } else { decObject = 0; }
            txtYearlyEntitlement.setText(String.format("%,.2f", decObject));

            //Leave Carry Forward
            strSqlCommand = "SELECT SUM(leavedays) FROM hrlmannualleave WHERE staffid=" + strStaffid + " AND dateentry='" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin) + "' AND inputtype=2";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if (sopProperty.getPropertyCount() > 0) { decObject = Float.parseFloat(sopProperty.getProperty(0).toString()); } else { decObject = 0; }
            txtLeaveCarryForward.setText(String.format("%,.2f", decObject));

            //Leave Addition
            strSqlCommand = "SELECT * FROM hrlmannualleave WHERE staffid=" + strStaffid + " AND dateentry>='" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin) + "' AND dateentry<'" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin.plusYears(1)) + "' AND inputtype=3";
            soLeaveAddition = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            decObject = spSystemProcedure.subSoapObjectCompute(soLeaveAddition, "leavedays");
            txtLeaveAddition.setText(String.format("%,.2f", decObject));

            //Leave Adjustment
            strSqlCommand = "SELECT SUM(leavedays) FROM hrlmannualleave WHERE staffid=" + strStaffid + " AND dateentry='" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin) + "' AND inputtype>3";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if (sopProperty.getPropertyCount() > 0) { decObject = Float.parseFloat(sopProperty.getProperty(0).toString()); } else { decObject = 0; }

            decObject = 0 - decObject;    //Adjustments lessen the leave utilized (0 - keeps no adjustment from showing -0.00)

            //Leave Utilized
            for(int intIndex = 0; intIndex < soLeaveUtilized.getPropertyCount(); intIndex++) {
                sopProperty = (SoapObject) soLeaveUtilized.getProperty(intIndex);
                if (Integer.parseInt(sopProperty.getProperty("leavetype").toString()) != 2) {   //excluded Unpaid Leave.
                    decObject += Float.parseFloat(sopProperty.getProperty("leavedays").toString());
                }
            }
            txtLeaveUtilized.setText(String.format("%,.2f", decObject));

            //Period Proratra
            DateTime dateBegin = DateTime.parse(sopLeavetrnx.getProperty("datebegin").toString().trim());
            DateTime dateEnd = DateTime.parse(sopLeavetrnx.getProperty("dateend").toString().trim());

            DateTime dateEmploy = DateTime.parse(sopEmployee.getProperty("dateemploy").toString().trim());
            DateTime dateConfirm = spSystemProcedure.subSoapObjectFindProperty(sopEmployee, "dateconfirm") ? DateTime.parse(sopEmployee.getProperty("dateconfirm").toString().trim()) : null;
            int intLeaveCommence = 0;

            // intLeaveCommence is the first month of the year that earns entitlement, or 0 for
            // none. Under setting 1 it follows the employment date; otherwise it follows the
            // confirmation date, and an unconfirmed employee earns nothing. A start date later
            // than the leave's begin or end gives 0, a start in an earlier year gives 1 (the whole
            // year), and a start in the leave's end year gives its month. Example: employed in
            // March of the leave year with leave ending in June gives 3.
            if(Integer.parseInt(sopSetting.getProperty("leavecommence").toString().trim()) == 1) {       //From Date of Employment
                if(dateEmploy.isAfter(dateBegin) || dateEmploy.isAfter(dateEnd)) {
                    intLeaveCommence = 0;
                } else if(dateEmploy.getYear() < dateEnd.getYear()) {
                    intLeaveCommence = 1;
                } else {
                    intLeaveCommence = dateEmploy.getMonthOfYear();
                }
            } else {
                if(spSystemProcedure.subSoapObjectFindProperty(sopEmployee, "dateconfirm")) {
                    if (dateConfirm.isAfter(dateBegin) || dateConfirm.isAfter(dateEnd)) {
                        intLeaveCommence = 0;
                    } else if (dateConfirm.getYear() < dateEnd.getYear()) {
                        intLeaveCommence = 1;
                    } else {
                        intLeaveCommence = dateConfirm.getMonthOfYear();
                    }
                } else {
                    intLeaveCommence = 0;
                }
            }

            // A termination date before the leave's end date cancels all prorata entitlement,
            // whichever commencement setting applied.
            if(spSystemProcedure.subSoapObjectFindProperty(sopEmployee, "dateterminate")) {
                DateTime dateTerminate = DateTime.parse(sopEmployee.getProperty("dateterminate").toString().trim());
                if(dateEnd.isAfter(dateTerminate)) {
                    intLeaveCommence = 0;
                }
            }

            // The entitlement is read back from its formatted text, so the value used is the one
            // rounded to two decimals.
            float decYearlyEntitlement = Float.parseFloat(txtYearlyEntitlement.getText().toString());
            int intProrataMonths = Integer.parseInt(sopSetting.getProperty("proratamonths").toString().trim());
            // Entitlement is earned in blocks of proratamonths months, each worth that fraction of
            // the year, and a block counts in full once any of its months is reached. Example:
            // entitlement 12, proratamonths 3, commencing month 1 and leave ending in May give 5
            // months, ceil(5 / 3) = 2 blocks of 3 days, so 6.00.
            float decProrataParts = ((float) intProrataMonths / 12) * decYearlyEntitlement;
            int intLeaveEndMonth = dateEnd.getMonthOfYear();
            // Months earned run from the commencing month to the leave's end month inclusive; with
            // no commencing month the count is 0, which makes the prorata 0.00.
            if (intLeaveCommence == 0) {
                intLeaveEndMonth = 0;
            } else {
                intLeaveEndMonth = intLeaveEndMonth - intLeaveCommence + 1;
            }
            double intPartsEntitled = Math.ceil((float) intLeaveEndMonth / intProrataMonths);

            txtPeriodProrata.setText(String.format("%,.2f", decProrataParts * intPartsEntitled));
            // Rounding up to whole blocks can exceed the yearly figure, so the result is capped at
            // the entitlement. Example: entitlement 12, proratamonths 5 and 12 months give ceil(12
            // / 5) = 3 blocks of 5, so 15 is cut back to 12. The capped value is written with
            // Float.toString, without the two-decimal format.
            if (Float.parseFloat(txtPeriodProrata.getText().toString()) > decYearlyEntitlement) {
                txtPeriodProrata.setText(Float.toString(decYearlyEntitlement));
            }

            //Leave Addition
            decObject = 0;
            for(int intIndex = 0; intIndex < soLeaveAddition.getPropertyCount(); intIndex++) {
                sopProperty = (SoapObject) soLeaveAddition.getProperty(intIndex);
                DateTime dateEntry = DateTime.parse(sopProperty.getProperty("dateentry").toString().trim());
                if (dateEntry.isBefore(dateEnd) || dateEntry.equals(dateEnd)) {
                    decObject += Float.parseFloat(sopProperty.getProperty("leavedays").toString());
                }
            }
            txtLeaveAddition.setText(String.format("%,.2f", decObject));

            //Available Balance
            float decPeriodProrata = Float.parseFloat(txtPeriodProrata.getText().toString());
            float decLeaveCarryForward = Float.parseFloat(txtLeaveCarryForward.getText().toString());
            float decLeaveUtilized = Float.parseFloat(txtLeaveUtilized.getText().toString());
            // Available balance is prorata plus carry forward plus counted additions minus
            // utilized, each read back from its two-decimal text. Example: 6.00 + 2.00 + 1.00 -
            // 4.50 = 4.50.
            float decAvailableBalance = decPeriodProrata + decLeaveCarryForward + decObject - decLeaveUtilized;
            txtAvailableBalance.setText(String.format("%,.2f", decAvailableBalance));

            //Carry Forward Expiration
            txtLeaveCarryForward.setText(String.format("%,.2f", decLeaveCarryForward));
            // Expiry is checked only when there is carry forward, carryforwarperiod is above 0 and
            // the leave ends in a later month than that period; otherwise the carry forward stays
            // in the balance.
            if (decLeaveCarryForward > 0) {
                int intCarryforwardperiod = Integer.parseInt(sopSetting.getProperty("carryforwarperiod").toString());
                if(dateEnd.getMonthOfYear() > intCarryforwardperiod && intCarryforwardperiod > 0) {
                    // Expiry is the first day of the month after the period. Example: a period of
                    // 3 with a leave ending in May gives 1 April of that year.
                    DateTime dateExpired = new DateTime(dateEnd.getYear(), intCarryforwardperiod, 1, 0, 0, 0, dtzMALAYSIA).plusMonths(1);

                    // Leave that ended before expiry is taken to have used the carry forward
                    // first; every row of soLeaveUtilized is summed here, without the adjustment
                    // or the unpaid-leave filter applied to the utilized total above.
                    decLeaveUtilized = 0;
                    for(intIndex = 0; intIndex < soLeaveUtilized.getPropertyCount(); intIndex++) {
                        sopProperty = (SoapObject) soLeaveUtilized.getProperty(intIndex);
                        DateTime dateEnd2 = DateTime.parse(sopProperty.getProperty("dateend").toString().trim());
                        if (dateEnd2.isBefore(dateExpired)) {
                            decLeaveUtilized += Float.parseFloat(sopProperty.getProperty("leavedays").toString());
                        }
                    }

                    // Unused carry forward is removed from the balance and the field shows the
                    // EXPIRED caption in gray. Example: carry forward 5 with 2 days used before
                    // expiry removes 3, so a balance of 4.50 becomes 1.50. When usage covers the
                    // carry forward, nothing expires.
                    if(decLeaveUtilized < decLeaveCarryForward) {
                        decObject = decLeaveCarryForward - decLeaveUtilized;
                        txtAvailableBalance.setText(String.format("%,.2f", decAvailableBalance - decObject));
                        txtLeaveCarryForward.setText(dbHelper.getCaption(this, "EXPIRED"));
                        txtLeaveCarryForward.setTextColor(Color.GRAY);
                    } else {
                        txtLeaveCarryForward.setTextColor(Color.BLACK);
                    }
                }
            }
        } else if (intLeavetype == 3 || intLeavetype == 4) {
            // Types 3 and 4 have a fixed company entitlement summed from hrlmeventleave, with no
            // proration, carry forward or additions; the balance is that entitlement minus this
            // year's rows of the same type, shown red at zero or below and blue otherwise.
            strSqlCommand = "SELECT SUM(leavedays) FROM hrlmeventleave WHERE leavetype=" + Integer.toString(intLeavetype) + " AND compcode=N'" + strCompcode + "'";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if (sopProperty.getPropertyCount() > 0) { decObject = Float.parseFloat(sopProperty.getProperty(0).toString()); } else { decObject = 0; }
            txtYearlyEntitlement.setText(String.format("%,.2f", decObject));

            decObject = spSystemProcedure.subSoapObjectCompute(soLeaveUtilized, "leavedays");
            txtLeaveUtilized.setText(String.format("%,.2f", decObject));

            txtAvailableBalance.setText(String.format("%,.2f", Float.parseFloat(txtYearlyEntitlement.getText().toString()) - Float.parseFloat(txtLeaveUtilized.getText().toString())));
            if (Float.parseFloat(txtAvailableBalance.getText().toString()) <= 0) {
                txtAvailableBalance.setTextColor(Color.RED);
            } else {
                txtAvailableBalance.setTextColor(Color.BLUE);
            }
        }

        //<editor-fold desc="Calendar databeing">
        dateFirstDatePoint = DateTime.parse(sopLeavetrnx.getProperty("datebegin").toString().trim()).plusDays(-1);
        subTableDatabind(dateFirstDatePoint);
        //</editor-fold>

        subRefreshPage();
        //</editor-fold>

        btnSubmitMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSubmitMessage_setOnClickListener();
            }
        });

        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnApprove_setOnClickListener();
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnReject_setOnClickListener();
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LeaveApproval.this, LeaveSubmission.class).putExtra("activity", LeaveApproval.this.getClass().getSimpleName()));
            }
        });

        btnClinicalInfoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnClinicalInfoEdit_setOnClickListener();
            }
        });

        btnClinicalInfoCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnClinicalInfoCancel_setOnClickListener();
            }
        });

        cbxTaskclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subTaskCloseSetting();
            }
        });

        cbxAllEmployees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbxAllEmployees_setOnClickListener();
            }
        });

        btnClinicalInfoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnClinicalInfoEdit_setOnClickListener();
            }
        });

        btnClinicalInfoCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnClinicalInfoCancel_setOnClickListener();
            }
        });
    }

    /**
     * Re-reads the leave transaction by taskid and resets the stage spinner, the close checkbox
     * and the action buttons from it, then reloads the message zone. It runs at the end of
     * onCreate and after the clinical-info save and approve or reject, so the buttons follow the
     * stored taskstage and not what was shown before.
     */
    private void subRefreshPage() {
        strSqlCommand =  "SELECT * FROM hrlmleavetrnx AS a WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        sopLeavetrnx = (SoapObject) soSoapObject.getProperty(0);
        ddlTaskstage.setSelection(Integer.parseInt(sopLeavetrnx.getProperty("taskstage").toString()));

        // onCreate hides the close task option (GONE) from a user who neither owns nor is assigned the task
        if(cbxTaskclose.getVisibility() != View.GONE && Integer.parseInt(sopLeavetrnx.getProperty("taskstage").toString()) > 1) {
            // Past the submitted stage (taskstage above 1) the close option is shown; at NEW or
            // SUBMITTED it is INVISIBLE, which keeps its space in the layout, while GONE stays
            // GONE.
            cbxTaskclose.setVisibility(View.VISIBLE);
        } else if (cbxTaskclose.getVisibility() != View.GONE) {
            cbxTaskclose.setVisibility(View.INVISIBLE);
        }

        // All three action buttons start hidden and disabled and are shown and enabled again only
        // by the checks below.
        btnApprove.setVisibility(View.INVISIBLE);
        btnReject.setVisibility(View.INVISIBLE);
        btnClinicalInfoEdit.setVisibility(View.INVISIBLE);

        btnApprove.setEnabled(false);
        btnReject.setEnabled(false);
        btnClinicalInfoEdit.setEnabled(false);

        // Approve and Reject appear only while the request is SUBMITTED (position 1), the login
        // user equals the user subAssignUserProxy returns for the task's assignee, and the login
        // user is not the submitter (oicsubmit). After approval (position 3), only the user
        // subAssignUserProxy returns for oicapprove gets Reject, and only when oicapprove is
        // present.
        if (ddlTaskstage.getSelectedItemPosition() == 1 && strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(this, sopPotasks.getProperty("assignuser").toString().trim())) && !strLoginUserCode.equals(sopLeavetrnx.getProperty("oicsubmit").toString().trim())) {
            btnApprove.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);

            btnApprove.setEnabled(true);
            btnReject.setEnabled(true);
        } else if (ddlTaskstage.getSelectedItemPosition() == 3 && spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx, "oicapprove") && strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(this, sopLeavetrnx.getProperty("oicapprove").toString().trim()))) {
            btnReject.setVisibility(View.VISIBLE);
            btnReject.setEnabled(true);
        }

        // Clinical info can be edited only for leave type 3 while still SUBMITTED; the login user
        // is not checked here.
        if (Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString()) == 3 && ddlTaskstage.getSelectedItemPosition() == 1) {
            btnClinicalInfoEdit.setVisibility(View.VISIBLE);
            btnClinicalInfoEdit.setEnabled(true);
        }

        // The task's message zone is rebuilt by subMessageZone and shown as text.
        txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));
    } ;

    /**
     * Writes the checkbox state to potasks.taskclose for this screen's task item. Closing medical
     * leave (type 3) needs both clinic name and certificate number as currently typed in the
     * fields; if either is blank the box is unticked with a message and nothing is written.
     * Unticking always writes 0.
     */
    private void subTaskCloseSetting() {
        if (cbxTaskclose.isChecked()) {
            if(Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString()) == 3 && (txtClinicname.getText().toString().trim().equals("") || txtMedicalcertno.getText().toString().trim().equals(""))) {
                Toast.makeText(this, dbHelper.getCaption(this, "POLS:CLINICINFONOTPROVIDED"), Toast.LENGTH_LONG).show();
                cbxTaskclose.setChecked(false);
            } else {
                strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE itemid=" + strTaskItemid;
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            }
        } else {
            strSqlCommand = "UPDATE potasks SET taskclose=0 WHERE itemid=" + strTaskItemid;
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        }
    }

    /**
     * Fills the stage spinner with eight captions whose positions equal taskstage values: 0 NEW, 1
     * SUBMITTED, 2 VERIFIED, 3 APPROVED, 4 PAYMENTISSUED, 5 REJECTED, 6 VOID, and a final blank
     * entry. The spinner is disabled in onCreate, so it only displays the stage.
     */
    public void ddlTaskStageDataBind() {
        strParameter = new String[] {dbHelper.getCaption(this, "NEW"), dbHelper.getCaption(this, "SUBMITTED"),
                dbHelper.getCaption(this, "VERIFIED"), dbHelper.getCaption(this, "APPROVED"),
                dbHelper.getCaption(this, "PAYMENTISSUED"), dbHelper.getCaption(this, "REJECTED"),
                dbHelper.getCaption(this, "VOID"), ""};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strParameter);
        ddlTaskstage.setAdapter(adapter);
        ddlTaskstage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The displayed text is colored by stage, and stages 2, 4 and 7 keep the default
                // color; parentView.getChildAt(0) is the spinner's displayed item view.
                switch (ddlTaskstage.getSelectedItemPosition()) {
                    case 0: ((TextView) parentView.getChildAt(0)).setTextColor(Color.YELLOW); break;
                    case 1: ((TextView) parentView.getChildAt(0)).setTextColor(Color.parseColor("#FFFFAC17")); break;
                    case 3: ((TextView) parentView.getChildAt(0)).setTextColor(Color.BLUE); break;
                    case 5: ((TextView) parentView.getChildAt(0)).setTextColor(Color.RED); break;
                    case 6: ((TextView) parentView.getChildAt(0)).setTextColor(Color.BLACK); break;
                    default: break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    };

    /**
     * Posts a free-text message to the task's log. A blank message shows the ENTRYNOTVALID caption
     * with the field's label; otherwise the log is written only when subIllegalCharacter returns
     * false, after which the field is cleared and the message zone reloaded.
     */
    private void btnSubmitMessage_setOnClickListener() {
        if (txtMessage.getText().toString().trim().equals("")) {
            Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + tvMessage.getText().toString(), Toast.LENGTH_LONG).show();
        } else if (!spSystemProcedure.subIllegalCharacter(this, txtMessage, tvMessage)) {
            spSystemProcedure.subMessagelogInsert(this, strTaskid, strLoginUserCode, "", dbHelper.getCaption(this, "LEAVEAPPROVAL"), dbHelper.getCaption(this, "MESSAGE"), txtMessage.getText().toString().trim());
            txtMessage.setText("");
            txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));
        }
    }

    /**
     * Lists the companies linked to the login user through usercomp that also exist in company and
     * hrcompcode, sorted by code, after a blank first entry meaning no company filter. The
     * request's own company is preselected when it is in the list; otherwise the blank entry stays
     * selected.
     */
    private void ddlCompcodeDatabind() {
        ddlCompcode.setAdapter(null);
        strSqlCommand = "SELECT * FROM company AS a, hrcompcode AS b, usercomp AS c WHERE b.compcode=a.compcode AND a.compcode=c.compcode AND c.usercode=N'" + strLoginUserCode + "' ORDER BY c.compcode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        strItemList[0] = "";
        for (int intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex + 1] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("compcode").toString().trim();
        }
        ArrayAdapter<String> aaArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strItemList);
        ddlCompcode.setAdapter(aaArrayAdapter);
        strDefault = sopLeavetrnx.getProperty("compcode").toString().trim();
        if (SystemProcedure.subSpinnerFindItemByValue(ddlCompcode, strDefault) >= 0) {
            ddlCompcode.setSelection(Arrays.asList(strItemList).indexOf(strDefault));
        }

        // Choosing the blank entry ticks All employees and choosing a real company unticks it;
        // either way the calendar is redrawn from the stored first date.
        ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (ddlCompcode.getSelectedItem().equals("")) {
                    cbxAllEmployees.setChecked(true);
                } else {
                    cbxAllEmployees.setChecked(false);
                }
                subTableDatabind(dateFirstDatePoint);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Same pattern as the company list, for departments linked to the login user through userdept;
     * the request's deptcode is preselected when present.
     */
    private void ddlDeptcodeDatabind() {
        ddlDeptcode.setAdapter(null);
        strSqlCommand = "SELECT * FROM deptcode AS a, userdept AS c WHERE a.deptcode=c.deptcode AND c.usercode=N'" + strLoginUserCode + "' ORDER BY c.deptcode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        strItemList[0] = "";

        for (int intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex + 1] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("deptcode").toString().trim();
        }
        ArrayAdapter<String> aaArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strItemList);
        ddlDeptcode.setAdapter(aaArrayAdapter);
        strDefault = sopLeavetrnx.getProperty("deptcode").toString().trim();
        if (SystemProcedure.subSpinnerFindItemByValue(ddlDeptcode, strDefault) >= 0) {
            ddlDeptcode.setSelection(Arrays.asList(strItemList).indexOf(strDefault));
        }

        ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (ddlDeptcode.getSelectedItem().equals("")) {
                    cbxAllEmployees.setChecked(true);
                } else {
                    cbxAllEmployees.setChecked(false);
                }
                subTableDatabind(dateFirstDatePoint);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The tick state after the click decides the action: unticking is undone so the box cannot be
     * cleared by hand, while ticking resets both spinners to their blank entries so the calendar
     * covers every listed company.
     */
    private void cbxAllEmployees_setOnClickListener() {
        if (cbxAllEmployees.isChecked() == false) {
            cbxAllEmployees.setChecked(true);
        } else {
            ddlCompcode.setSelection(0);
            ddlDeptcode.setSelection(0);
        }
        subTableDatabind(dateFirstDatePoint);
    }

    /**
     * Rebuilds the 14-day calendar table from dateFirstDatePoint. With both spinners chosen it
     * filters by company and department, with one chosen by that one, and with neither by every
     * company in the company spinner, or by nothing (1=1) when that list is empty. Employees
     * terminated on or before the first day are left out, and rows are ordered by name.
     */
    private void subTableDatabind(DateTime dateFirstDatePoint) {
        String strCriteria = "";
        if (!ddlCompcode.getSelectedItem().toString().equals("") && !ddlDeptcode.getSelectedItem().toString().equals("")) {
            strCriteria = "compcode=N'" + ddlCompcode.getSelectedItem().toString() + "' AND deptcode=N'" + ddlDeptcode.getSelectedItem().toString() + "'";
        } else if (!ddlCompcode.getSelectedItem().toString().equals("")) {
            strCriteria = "compcode=N'" + ddlCompcode.getSelectedItem().toString() + "'";
        } else if (!ddlDeptcode.getSelectedItem().toString().equals("")) {
            strCriteria = "deptcode=N'" + ddlDeptcode.getSelectedItem().toString() + "'";
        } else {
            // Items from position 1 onward are joined as N'...' literals with a trailing comma,
            // which is then cut. Example: companies A and B give N'A',N'B'.
            String strCompcodes = "";
            for(intIndex = 1; intIndex < ddlCompcode.getCount(); intIndex++) {
                strCompcodes = strCompcodes + "N'" + ddlCompcode.getItemAtPosition(intIndex).toString() + "',";
            }
            if (strCompcodes.length() > 0) { strCompcodes = strCompcodes.substring(0, strCompcodes.length() - 1); }
            if (strCompcodes.length() > 0) {
                strCriteria = " compcode IN (" + strCompcodes + ")";
            } else {
                    strCriteria = "1=1";
            }
        }

        strSqlCommand = "SELECT * FROM employee WHERE " + strCriteria + " AND (dateterminate IS NULL OR dateterminate>'" + spSystemProcedure.dateDateTimeToMDY(dateFirstDatePoint) + "') ORDER BY name";
        SoapObject soEmployee = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        // Fourteen day columns follow the name column; every later loop finds a cell at column + 1
        // and an employee's row at index + 1, because child 0 of each row is the name and row 0 is
        // the header.
        int intChartLength = 14;
        // The whole table is cleared before redrawing, so repeated filter changes never stack
        // rows.
        tlTableLayout.removeAllViews();

        trTableRow = new TableRow(this);
        trTableRow.setLayoutParams(new TableRow.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        tvTextView = new TextView(this);
        tvTextView.setLayoutParams(new TableRow.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));
        tvTextView.setPadding(5, 0, 5, 0);
        tvTextView.setText(dbHelper.getCaption(this, "EMPLOYEE"));
        tvTextView.setBackgroundColor(Color.GRAY);
        tvTextView.setTextColor(Color.WHITE);
        tvTextView.setWidth(400);
        trTableRow.addView(tvTextView); // Add the TextView to the new row's set.

        DateTime dateRoam = dateFirstDatePoint;
        for (int intColumnNum = 0; intColumnNum < intChartLength; intColumnNum++) {
            tvTextView = new TextView(this);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            tvTextView.setPadding(5, 0, 5, 0);
            tvTextView.setWidth(130);
            // Headers show day/month without padding, for example 5/3 for 5 March.
            tvTextView.setText(dateRoam.getDayOfMonth() + "/" + dateRoam.getMonthOfYear());
            tvTextView.setGravity(Gravity.CENTER);
            tvTextView.setBackgroundColor(Color.GRAY);
            tvTextView.setTextColor(Color.WHITE);
            trTableRow.addView(tvTextView); // Add the TextView to the new row's set.

            dateRoam = dateRoam.plusDays(1);
        }
        tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        // One row per employee, in the same order as soEmployee, which the fill loops below rely
        // on to find each employee's row.
        for (int intEmployeeIndex = 0; intEmployeeIndex < soEmployee.getPropertyCount(); intEmployeeIndex++) {
            sopEmployee = (SoapObject) soEmployee.getProperty(intEmployeeIndex);

            trTableRow = new TableRow(this);
            trTableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            trTableRow.setBackgroundColor(Color.parseColor("#FFD6D6D6"));

            tvTextView = new TextView(this);
            tvTextView.setLayoutParams(new TableRow.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            tvTextView.setPadding(5, 0, 5, 0);
            String strEmployeeName = sopEmployee.getProperty("name").toString();
            // Names are cut to at most 16 characters for the 400-pixel name column.
            tvTextView.setText(strEmployeeName.substring(0, Math.min(16, strEmployeeName.length())));
            tvTextView.setWidth(400);
            tvTextView.setBackgroundColor(Color.parseColor("#FFD6D6D6"));
            trTableRow.addView(tvTextView); // Add the TextView to the new row's set.

            dateRoam = dateFirstDatePoint;
            for (int intColumnNum = 0; intColumnNum < intChartLength; intColumnNum++) {
                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
                tvTextView.setPadding(5, 0, 5, 0);
                tvTextView.setWidth(130);

                // Today's cell is found by comparing dates as formatted by dateDateTimeToDMY, so
                // time of day is ignored; the color pass below replaces this background wherever a
                // code assigns its own color.
                if (spSystemProcedure.dateDateTimeToDMY(dateRoam).equals(spSystemProcedure.dateDateTimeToDMY(DateTime.now()))) {
                    tvTextView.setBackgroundColor(Color.YELLOW);
                } else {
                    tvTextView.setBackgroundColor(Color.parseColor("#FFD6D6D6"));
                }
                tvTextView.setGravity(Gravity.CENTER);
                trTableRow.addView(tvTextView); // Add the TextView to the new row's set.

                dateRoam = dateRoam.plusDays(1);
            }
            tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }

        //<editor-fold desc="Flush Calendar">
        DateTime dateFirst = dateFirstDatePoint;
        // Calendar rows for the same 14 days are fetched once for all employees; with no rows at
        // all a CALENDARNOTSET message is shown and every cell keeps its plain or today
        // background.
        DateTime dateLast = dateFirstDatePoint.plusDays(intChartLength - 1);
        strSqlCommand = "SELECT code, date, workday, holiday FROM calendardata WHERE date>='" + spSystemProcedure.dateDateTimeToMDY(dateFirst) + "' AND date<='" + spSystemProcedure.dateDateTimeToMDY(dateLast) + "' ORDER BY date";
        SoapObject soCalendardata = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        if (soCalendardata.getPropertyCount() == 0) {
            Toast.makeText(this, dbHelper.getCaption(this, "CALENDARNOTSET"), Toast.LENGTH_LONG).show();
        } else {
            // The visible employees' itemids are joined into a comma list for the IN clause; with
            // no employees the list becomes 0.
            String strStaffIDs = "";
            for (intIndex = 0; intIndex < soEmployee.getPropertyCount(); intIndex++) {
                sopProperty = (SoapObject) soEmployee.getProperty(intIndex);
                strStaffIDs = strStaffIDs + sopProperty.getProperty("itemid").toString().trim() + ",";
            }
            if (strStaffIDs.length() > 0) { strStaffIDs = strStaffIDs.substring(0, strStaffIDs.length() - 1); }
            if (strStaffIDs.equals("")) { strStaffIDs = "0"; }

            // The four OR groups pick leave that begins inside the window, ends inside it, spans
            // it entirely or lies wholly within it, and voided leave is left out. The LEFT JOIN
            // adds hrlmeventleave.workday for the leave's type and company when such a row exists.
            strSqlCommand = "SELECT a.*, b.workday FROM hrlmleavetrnx AS a LEFT JOIN hrlmeventleave AS b ON b.leavetype=a.leavetype AND b.compcode=a.compcode " +
                    "WHERE staffid IN (" + strStaffIDs + ") " +
                    "AND (" +
                    "datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateFirst) + "' AND datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateLast) + "' OR " +
                    "dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateFirst) + "' AND dateend<='" + spSystemProcedure.dateDateTimeToMDY(dateLast) + "' OR " +
                    "datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateFirst) + "' AND dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateLast) + "' OR " +
                    "datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateFirst) + "' AND dateend<='" + spSystemProcedure.dateDateTimeToMDY(dateLast) + "') " +
                    "AND datevoid IS NULL";
            SoapObject soLeavetrnx = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

            for (int intEmployeeIndex = 0; intEmployeeIndex < soEmployee.getPropertyCount(); intEmployeeIndex++) {
                SoapObject sopEmployee = (SoapObject) soEmployee.getProperty(intEmployeeIndex);
                String strCalendar = sopEmployee.getProperty("calendar").toString().trim();

                // The employee's calendar rows are copied into a cursor in query order (by date),
                // so cursor position n is column n. The row is filled only when exactly 14 rows
                // match the employee's calendar code, one per day; any other count marks the whole
                // row with code 4 and skips that employee's leave.
                MatrixCursor csrEmployeeCalendar = new MatrixCursor(new String[]{"code", "date", "workday", "holiday"});
                for (int intCalendardataIndex = 0; intCalendardataIndex < soCalendardata.getPropertyCount(); intCalendardataIndex++) {
                    SoapObject sopCalendardata = (SoapObject) soCalendardata.getProperty(intCalendardataIndex);
                    if (sopCalendardata.getProperty("code").toString().trim().equals(strCalendar)) {
                        csrEmployeeCalendar.addRow(new String[]{sopCalendardata.getProperty("code").toString().trim(), sopCalendardata.getProperty("date").toString().trim(), sopCalendardata.getProperty("workday").toString().trim(), sopCalendardata.getProperty("holiday").toString().trim()});
                    }
                }

                if (csrEmployeeCalendar.getCount() == intChartLength) {
                    for (int intColumnNum = 0; intColumnNum < intChartLength; intColumnNum++) {
                        trTableRow = (TableRow) tlTableLayout.getChildAt(intEmployeeIndex + 1);
                        tvTextView = (TextView) trTableRow.getChildAt(intColumnNum + 1);
                        csrEmployeeCalendar.moveToPosition(intColumnNum);
                        // Cell text holds a temporary code read by the color pass: 2 for a
                        // holiday, 3 for a non-working day, empty for a working day; holiday wins
                        // over non-working day.
                        if (Boolean.parseBoolean(csrEmployeeCalendar.getString(3))) {    // Holiday
                            tvTextView.setText("2");
                        } else if (!Boolean.parseBoolean(csrEmployeeCalendar.getString(2))) {    // Non-workday
                            tvTextView.setText("3");
                        } else {
                            tvTextView.setText("");
                        }
                    }
                } else {    //Calendar not found for this employee
                    for (int intColumnNum = 0; intColumnNum < intChartLength; intColumnNum++) {
                        trTableRow = (TableRow) tlTableLayout.getChildAt(intEmployeeIndex + 1);
                        tvTextView = (TextView) trTableRow.getChildAt(intColumnNum + 1);
                        tvTextView.setText("4");
                    }
                }

                // Each leave row of this employee is stepped day by day from begin to end date,
                // inclusive, and matched against the 14 calendar dates; days outside the window
                // match nothing. A later leave row on the same day overwrites an earlier one's
                // code.
                for (int intLeavetrnxIndex = 0; intLeavetrnxIndex < soLeavetrnx.getPropertyCount() && csrEmployeeCalendar.getCount() == intChartLength; intLeavetrnxIndex++) {
                    SoapObject sopLeavetrnx = (SoapObject) soLeavetrnx.getProperty(intLeavetrnxIndex);
                    if (sopLeavetrnx.getProperty("staffid").toString().trim().equals(sopEmployee.getProperty("itemid").toString().trim())) {
                        boolean blnWorkday;
                        // blnWorkday comes from the joined hrlmeventleave row, and without it the
                        // leave is treated as workday-only. Workday-only leave marks only working
                        // days, so its weekends and holidays keep codes 2 and 3, while other leave
                        // marks every day it covers.
                        if(spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx, "workday") == false) {
                            blnWorkday = true;
                        } else {
                            blnWorkday = Boolean.parseBoolean(sopLeavetrnx.getProperty("workday").toString());
                        }
                        int intLeavetype;
                        // A leave of exactly 0.5 days is recorded as type 0 so its label shows 0.5
                        // instead of its type.
                        if (Float.parseFloat(sopLeavetrnx.getProperty("leavedays").toString()) == 0.5) {
                            intLeavetype = 0;    //Half-day leave
                        } else {
                            intLeavetype = Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString());
                        }
                        dateRoam = DateTime.parse(sopLeavetrnx.getProperty("datebegin").toString());
                        DateTime dateEnd = DateTime.parse(sopLeavetrnx.getProperty("dateend").toString());
                        while (dateRoam.isBefore(dateEnd) || dateRoam.equals(dateEnd)) {
                            for (int intColumnNum = 0; intColumnNum < intChartLength; intColumnNum++) {
                                csrEmployeeCalendar.moveToPosition(intColumnNum);
                                // Dates are compared as parsed DateTime values with equals, so the
                                // calendar date text and the leave date text must parse to the
                                // same instant and zone to match.
                                if (DateTime.parse(csrEmployeeCalendar.getString(1)).equals(dateRoam)) {
                                    if ((Boolean.parseBoolean(csrEmployeeCalendar.getString(2)) || !blnWorkday)) {   //Check if this day is a working day
                                        trTableRow = (TableRow) tlTableLayout.getChildAt(intEmployeeIndex + 1);
                                        tvTextView = (TextView) trTableRow.getChildAt(intColumnNum + 1);
                                        if (sopLeavetrnx.getProperty("taskid").toString().trim().equals(strTaskid)) {
                                            tvTextView.setText("0" + sopLeavetrnx.getProperty("status").toString().trim() + sopLeavetrnx.getProperty("docno").toString().trim() + Integer.toString(intLeavetype).trim() + sopLeavetrnx.getProperty("leavedscp").toString().trim());
                                        } else {
                                            tvTextView.setText("1" + sopLeavetrnx.getProperty("status").toString().trim() + sopLeavetrnx.getProperty("docno").toString().trim() + Integer.toString(intLeavetype).trim() + sopLeavetrnx.getProperty("leavedscp").toString().trim());
                                        }
                                        //Cell code layout:
                                        // 1st character: 0 = this leave is the current submission, 1 = other recorded leave.
                                        // 2nd character: leave status.
                                        // 3rd to 10th characters: leave document no.
                                        // 11th character: leave type (0 = half-day leave).
                                        // 12th character onwards: leave description.
                                    }
                                }
                            }
                            dateRoam = dateRoam.plusDays(1);
                        }
                    }
                }
            }

            //<editor-fold desc="Cell color and color description">
            for (int intRownum = 1; intRownum < tlTableLayout.getChildCount(); intRownum++) {
                // Second pass: each code is read, the text cleared and the cell colored and
                // labelled from it. Codes 2, 3 and 4 color holiday, non-working day and missing
                // calendar; any other non-empty code is a leave code split at the fixed offsets of
                // the layout comment, so the document number must be exactly 8 characters.
                // Example: 02ABCD12341Annual gives this submission, status 2, document ABCD1234,
                // type 1, description Annual, shown as AL.
                for (int intColumnNum = 0; intColumnNum < intChartLength; intColumnNum++) {
                    trTableRow = (TableRow) tlTableLayout.getChildAt(intRownum);
                    tvTextView = (TextView) trTableRow.getChildAt(intColumnNum + 1);
                    String strParameter = tvTextView.getText().toString().trim();
                    tvTextView.setText("");
                    tvTextView.setTextColor(Color.WHITE);

                    String strDayStatus;
                    if(strParameter.length() > 0) {
                        strDayStatus = strParameter.substring(0, 1);
                    } else {
                        strDayStatus = "";
                    }
                    if(strDayStatus.equals("2")) {
                        tvTextView.setBackgroundColor(Color.parseColor("#FA8072"));
                    } else if(strDayStatus.equals("3")) {
                        tvTextView.setBackgroundColor(Color.parseColor("#808080"));
                    } else if(strDayStatus.equals("4")) {
                        tvTextView.setBackgroundColor(Color.BLACK);
                    } else if(!strDayStatus.equals("")) {
                        String strStatus = strParameter.substring(1, 2);
                        String strDocno = strParameter.substring(2, 10);
                        String strLeavetype = strParameter.substring(10, 11);
                        String strLeavedscp = strParameter.substring(11);

                        // Statuses 1 and 2 get their own colors, 2 being the status Approve
                        // writes; the current submission's color then overrides either.
                        switch (strStatus) {
                            case "1":
                                tvTextView.setBackgroundColor(Color.parseColor("#4957ff"));
                                break;
                            case "2":
                                tvTextView.setBackgroundColor(Color.parseColor("#262e85"));
                                break;
                            default:
                                break;
                        }

                        if (strDayStatus.equals("0")) {
                            tvTextView.setBackgroundColor(Color.parseColor("#ff5111"));
                        }
                        // The type character becomes a short label; type 0 marks a half day, and
                        // an unknown type leaves the cell text blank.
                        switch (strLeavetype) {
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
                            default:
                                break;
                        }
                    }
                }
            }
            //</editor-fold>
        }
    }

    /**
     * The button toggles by its caption: UPDATECLINICALINFO unlocks both fields, turns it into
     * SAVE and shows Cancel. SAVE checks that both fields are non-blank, listing the labels of
     * blank ones in a message, and saves only when subIllegalCharacter returns false for both.
     */
    private void btnClinicalInfoEdit_setOnClickListener() {
        if (btnClinicalInfoEdit.getText().toString().equals(dbHelper.getCaption(this, "UPDATECLINICALINFO"))) {
            txtClinicname.setEnabled(true);
            txtMedicalcertno.setEnabled(true);

            btnClinicalInfoEdit.setText(dbHelper.getCaption(this, "SAVE"));
            btnClinicalInfoCancel.setVisibility(View.VISIBLE);
        } else {
            String strErrorMessage = "";
            if (txtClinicname.getText().toString().trim().equals("")) { strErrorMessage = strErrorMessage + " " + tvClinicname.getText().toString(); }
            if (txtMedicalcertno.getText().toString().trim().equals("")) { strErrorMessage = strErrorMessage + " " + tvMedicalcertno.getText().toString(); }
            if (!strErrorMessage.isEmpty()) {
                Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG).show();
            } else if (!spSystemProcedure.subIllegalCharacter(this, txtMedicalcertno, tvMedicalcertno) && !spSystemProcedure.subIllegalCharacter(this, txtClinicname, tvClinicname)) {
                // Single quotes are doubled so the entered text stays inside the SQL string literal
                strSqlCommand = "UPDATE hrlmleavetrnx SET clinicname='" + txtClinicname.getText().toString().trim().replace("'", "''") + "', medicalcertno='" + txtMedicalcertno.getText().toString().trim().replace("'", "''") + "' WHERE taskid=" + strTaskid;
                // The update is sent without reading its result.
                spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

                // The assignee for the log entry comes from the task's lowest-itemid potasks row,
                // which may differ from the item this screen opened; the local sopPotasks shadows
                // the field, so the field keeps its value.
                strSqlCommand = "SELECT * FROM potasks WHERE taskid=" + strTaskid + " ORDER BY itemid";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                SoapObject sopPotasks = (SoapObject) soSoapObject.getProperty(0);
                String strAssignUser = sopPotasks.getProperty("assignuser").toString().trim();
                String strTaskname = sopPotasks.getProperty("jobdocument").toString().trim();

                // The log entry's sender is the login department and code joined by a space,
                // addressed to that assignee, with an empty message body.
                spSystemProcedure.subMessagelogInsert(this, strTaskid, strLoginUserDept + " " + strLoginUserCode, strAssignUser, dbHelper.getCaption(this,"MEDICALLEAVE"), dbHelper.getCaption(this,"UPDATECLINICALINFO"), "");

                txtClinicname.setEnabled(false);
                txtMedicalcertno.setEnabled(false);

                btnClinicalInfoEdit.setText(dbHelper.getCaption(this, "UPDATECLINICALINFO"));
                btnClinicalInfoCancel.setVisibility(View.INVISIBLE);

                // Refreshing reloads sopLeavetrnx, so a later Cancel restores the values just
                // saved.
                subRefreshPage();
            }
        }
    }

    /**
     * Discards edits by restoring both fields from the last loaded transaction, treating missing
     * columns as blank, then locks them and returns the button to its UPDATECLINICALINFO caption.
     */
    private void btnClinicalInfoCancel_setOnClickListener() {
        if (spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx, "clinicname")) {
            txtClinicname.setText(sopLeavetrnx.getProperty("clinicname").toString().trim());
        } else {
            txtClinicname.setText("");
        }
        if (spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx, "medicalcertno")) {
            txtMedicalcertno.setText(sopLeavetrnx.getProperty("medicalcertno").toString().trim());
        } else {
            txtMedicalcertno.setText("");
        }

        txtClinicname.setEnabled(false);
        txtMedicalcertno.setEnabled(false);

        btnClinicalInfoEdit.setText(dbHelper.getCaption(this, "UPDATECLINICALINFO"));
        btnClinicalInfoCancel.setVisibility(View.INVISIBLE);
    }

    public void btnApprove_setOnClickListener() {
        subApproveReject("btnApprove");
    }

    private void btnReject_setOnClickListener() {
        subApproveReject("btnReject");
    }

    /**
     * Shared by Approve and Reject, told apart by the button name passed in. Reject needs a
     * message; both then require subIllegalCharacter to return false for the message before
     * anything is written.
     */
    private void subApproveReject(String strClientID) {
        if (strClientID.equals("btnReject") && txtMessage.getText().toString().trim().equals("")) {
            Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + tvMessage.getText().toString(), Toast.LENGTH_LONG).show();
        } else {
            if (!spSystemProcedure.subIllegalCharacter(this, txtMessage, tvMessage)) {
                switch (strClientID) {
                    case "btnApprove":
                        // Approve moves the request to stage 3 with status 2, records the login
                        // user as approver and stamps dateapprove with the database server's
                        // current time through GETDATE().
                        strSqlCommand = "UPDATE hrlmleavetrnx SET taskstage=3, status=2, oicapprove='" + strLoginUserCode + "', dateapprove=GETDATE() WHERE taskid=" + strTaskid;
                        break;
                    case "btnReject":
                        // Reject sets only stage 5; status and approver columns keep their values.
                        strSqlCommand = "UPDATE hrlmleavetrnx SET taskstage=5 WHERE taskid=" + strTaskid;
                        break;
                }
                spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

                // A follow-up task is created for the submitter, addressed to the user
                // subAssignUserProxy returns for oicsubmit and described as company code,
                // LEAVE-SUB and document number, for example C01 LEAVE-SUB 00001234.
                String strAssignUser = spSystemProcedure.subAssignUserProxy(this, sopLeavetrnx.getProperty("oicsubmit").toString().trim());
                String strDocumentDscp = strCompcode.trim() + " " + "LEAVE-SUB" + " " + txtDocno.getText().toString().trim();    //LS = Leave-Submission
                spSystemProcedure.subTaskInsert(LeaveApproval.this, "poLeaveApproval.aspx", strTaskid, "LS", strDocumentDscp, dbHelper.getCaption(this, "LEAVESUBMISSION").toUpperCase(), "", spSystemProcedure.dateDateTimeToMDY(DateTime.now()), "2", "", sopLeavetrnx.getProperty("oicsubmit").toString().trim(), "", strAssignUser, sopLeavetrnx.getProperty("oicsubmit").toString().trim(), "1", strWebservice, strServer, strDatabaseName);

                String strTaskstage = "";
                switch (strClientID) {
                    case "btnApprove":
                        strTaskstage = dbHelper.getCaption(this, "APPROVED");
                        break;
                    case "btnReject":
                        strTaskstage = dbHelper.getCaption(this, "REJECTED");
                        break;
                }
                // The log entry takes the APPROVED or REJECTED caption as its title and carries
                // the typed message, which is cleared after the refresh has hidden the used
                // buttons.
                spSystemProcedure.subMessagelogInsert(this, strTaskid, strLoginUserCode, strAssignUser, dbHelper.getCaption(this, "LEAVESUBMISSION"), strTaskstage, txtMessage.getText().toString().trim());
                subRefreshPage();
                txtMessage.setText("");

                // The handled task is then closed: the checkbox is forced visible and ticked, and
                // subTaskCloseSetting writes taskclose=1, unless it is medical leave without
                // clinic name and certificate number, in which case it unticks the box with a
                // message and the task stays open.
                cbxTaskclose.setVisibility(View.VISIBLE);
                cbxTaskclose.setChecked(true);
                subTaskCloseSetting();
            }
        }
    }

}
