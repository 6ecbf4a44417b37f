/*
 * Lets the logged-in user draft, view, edit, void and submit one leave record, reading and writing
 * SQL Server tables through spSystemProcedure.subWSSqlDataAdapter and treating each returned
 * SoapObject property as a row. onCreate loads the employee and leave-setting rows, binds the
 * three spinners, then opens an empty form or loads the record named by the stored task id.
 * Choosing a leave type computes entitlement, utilized days, carry forward, additions and balance;
 * the date pickers then set the period and recompute day counts and the prorated balance through
 * subPeriodProrata. subSave validates, checks for overlapping dates, inserts or updates
 * hrlmleavetrnx and calls subSubmit, which raises a task for the reporting officer and marks the
 * record submitted. Almost all state sits in static fields filled in a fixed order: sopEmployee,
 * sopSetting and soLeavetype in onCreate, then soLeaveUtilized, soLeaveAddition and
 * decCarryForward in the leave-type handler before any proration runs.
 */
package com.callevo.cssmobile9;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Years;
import org.ksoap2.serialization.SoapObject;

/**
 * Every field below except dpDatePicker and datePickerListener is static, so its value is shared
 * by all instances of this activity and stays until some method overwrites it; onCreate reassigns
 * the helpers and login values on each launch, but the SoapObject rows and figures keep whatever
 * the last handler stored.
 */
public class LeaveSubmission extends AppCompatActivity {
    /**
     * Helper used for every SQL round trip, date text conversion, register request and task
     * insert; created anew in each onCreate.
     */
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private static DBHelper dbHelper;

    /**
     * Value of the "activity" intent extra; when it equals "LeaveApproval", the home button and
     * back key start LeaveApproval again.
     */
    private static String strParentActivity;
    /**
     * Company code from the first employee row; it scopes the settings, leave-type, year,
     * document-number and submission queries.
     */
    private static String strCompcode;
    /**
     * The employee row's itemid, used as staffid in every hrlmleavetrnx and hrlmannualleave query.
     */
    private static String strStaffid;
    private static String strLoginUserCode;
    private static String strLoginUserDept;
    /**
     * Task id of the record on screen: read from the int preference intTaskid in view mode, or
     * allocated as lastti + 1 by subSave for a new record; it keys the record reload, void,
     * clinical update and task insert.
     */
    private static String strTaskid;
    private static String strTaskItemid;
    private static String strServer;
    private static String strWebservice;
    private static String strDatabaseName;

    /**
     * Form mode: 1 add, 2 edit, 3 view. subFormEditMode sets it and the leave-type handler,
     * subSave and subCancel branch on it.
     */
    private static int intFormEditMode;
    private static int intTaskID;

    /**
     * Ids passed to showDialog by the two date buttons and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID1 = 111;
    static final int DATE_DIALOG_ID2 = 222;
    /**
     * Set by whichever date button was pressed so the shared datePickerListener knows which text
     * field to fill and which handler to run.
     */
    private static String strButtonID;
    /**
     * Zone used to build the 1 January year start and the carry-forward expiry date, so both fall
     * at local midnight in that zone.
     */
    private static DateTimeZone dtzMALAYSIA = DateTimeZone.forID("Asia/Kuala_Lumpur");
    /**
     * Reused by datePickerListener: its year, month and day are overwritten on each pick before
     * formatting.
     */
    private static Calendar cldCalendar = Calendar.getInstance();

    private static String strObject;
    private static DateDialog ddDateDialog;
    /**
     * Scratch dates shared by onCreate's year list, the add-mode defaults and subSave; several
     * methods declare locals of the same names that hide these.
     */
    private static DateTime dateBegin;
    private static DateTime dateEnd;
    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;
    private static SoapObject sopEmployee;
    private static SoapObject sopSetting;
    /**
     * Rows of hrlmeventleave for the company ordered by leavetype; code reads row (spinner
     * position − 3), so row 0 must belong to medical leave (position 3), row 2 to maternity, and
     * so on up to position 7.
     */
    private static SoapObject soLeavetype;
    /**
     * Non-voided records of the chosen leave type inside the selected year, minus the record being
     * edited; filled by the leave-type handler and read again by subPeriodProrata for the
     * carry-forward expiry check.
     */
    private static SoapObject soLeaveUtilized;
    /**
     * hrlmannualleave rows with inputtype 3 dated inside the selected year; subPeriodProrata
     * counts only those dated on or before the leave end.
     */
    private static SoapObject soLeaveAddition;
    /**
     * The record row loaded by subFormFillData; its itemid keys edit updates and the overlap skip,
     * and its clinic fields are what the clinical cancel button restores.
     */
    private static SoapObject sopLeavetrnx;

    private static String[] strItemList;
    private static Object objObject;
    private static String[] strParameter;
    private static String strSqlCommand;
    private static float decObject;
    /**
     * Carry-forward days kept as a number because txtLeaveCarryForward may later show the EXPIRED
     * caption instead of a figure.
     */
    private static float decCarryForward;
    /**
     * Loop counter shared by both loops in subPeriodProrata.
     */
    private static int intIndex;

    private static TextView tvDocno;
    private static TextView tvYear;
    private static TextView tvName;
    private static TextView tvLeavetype;
    private static Button btnDatebegin;
    private static Button btnDateend;
    private static TextView tvLeavedays;
    private static TextView tvAvailableBalance;
    private static TextView tvClinicname;
    private static TextView tvMedicalcertno;

    private static TextView tvYearlyEntitlement;
    private static TextView tvPeriodProrata;
    private static TextView tvLeaveCarryForward;
    private static TextView tvLeaveAddition;
    private static TextView tvLeaveUtilized;

    private static EditText txtDocno;
    private static Spinner ddlYear;
    private static EditText txtName;
    private static Spinner ddlLeavetype;
    private static EditText txtDatebegin;
    private static EditText txtDateend;
    private static EditText txtLeavedays;
    private static EditText txtAvailableBalance;
    private static CheckBox cbxHalfday;
    private static EditText txtRemarks;

    private static EditText txtClinicname;
    private static EditText txtMedicalcertno;
    private static EditText txtYearlyEntitlement;
    private static EditText txtPeriodProrata;
    private static EditText txtLeaveCarryForward;
    private static EditText txtLeaveAddition;
    private static EditText txtLeaveUtilized;
    private static Spinner ddlTaskstage;

    private static Button btnClinicalInfoEdit;
    private static Button btnClinicalInfoCancel;
    private static Button btnEdit;
    private static Button btnCancel;
    private static Button btnSubmit;
    private static Button btnVoid;

    /**
     * llPeriod holds the dates and figures and stays INVISIBLE (space kept) in add mode until a
     * leave type is chosen; llClinicalInfo is shown only for medical leave.
     */
    private static LinearLayout llPeriod;
    private static LinearLayout llClinicalInfo;

    /**
     * Inline picker that is not static; it is set to today at start and re-set to each date chosen
     * in a dialog.
     */
    private DatePicker dpDatePicker;


    /**
     * Builds the form: binds views, loads login values from preferences, captions every label,
     * fetches employee and setting rows, then either starts a new record or shows an existing one
     * and attaches the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_submission);

        // Shows the app logo in the action bar next to the home control.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Looks up every view once and keeps it in the static fields the other methods use.
        llPeriod = (LinearLayout) findViewById(R.id.llPeriod);
        llClinicalInfo = (LinearLayout) findViewById(R.id.llClinicalInfo);
        tvDocno = (TextView) findViewById(R.id.tvDocno);
        tvYear = (TextView) findViewById(R.id.tvYear);
        tvName =  (TextView) findViewById(R.id.tvName);
        tvLeavetype = (TextView) findViewById(R.id.tvLeavetype);
        btnDatebegin = (Button) findViewById(R.id.btnDatebegin);
        btnDateend = (Button) findViewById(R.id.btnDateend);
        tvLeavedays = (TextView) findViewById(R.id.tvLeavedays);
        tvAvailableBalance = (TextView) findViewById(R.id.tvAvailableBalance);
        cbxHalfday = (CheckBox) findViewById(R.id.cbxHalfday);
        tvClinicname = (TextView) findViewById(R.id.tvClinicname);
        tvMedicalcertno = (TextView) findViewById(R.id.tvMedicalcertno);
        tvYearlyEntitlement = (TextView) findViewById(R.id.tvYearlyEntitlement);
        tvPeriodProrata = (TextView) findViewById(R.id.tvPeriodProrata);
        tvLeaveCarryForward = (TextView) findViewById(R.id.tvLeaveCarryForward);
        tvLeaveAddition = (TextView) findViewById(R.id.tvLeaveAddition);
        tvLeaveUtilized = (TextView) findViewById(R.id.tvLeaveUtilized);

        txtDocno = (EditText) findViewById(R.id.txtDocno);
        ddlYear = (Spinner) findViewById(R.id.ddlYear);
        txtName = (EditText) findViewById(R.id.txtName);
        ddlLeavetype = (Spinner) findViewById(R.id.ddlLeavetype);
        txtDatebegin = (EditText) findViewById(R.id.txtDatebegin);
        txtDateend = (EditText) findViewById(R.id.txtDateend);
        txtLeavedays = (EditText) findViewById(R.id.txtLeavedays);
        txtAvailableBalance = (EditText) findViewById(R.id.txtAvailableBalance);
        txtRemarks = (EditText) findViewById(R.id.txtRemarks);
        txtClinicname = (EditText) findViewById(R.id.txtClinicname);
        txtMedicalcertno = (EditText) findViewById(R.id.txtMedicalcertno);
        txtYearlyEntitlement = (EditText) findViewById(R.id.txtYearlyEntitlement);
        txtPeriodProrata = (EditText) findViewById(R.id.txtPeriodProrata);
        txtLeaveCarryForward = (EditText) findViewById(R.id.txtLeaveCarryForward);
        txtLeaveAddition = (EditText) findViewById(R.id.txtLeaveAddition);
        txtLeaveUtilized = (EditText) findViewById(R.id.txtLeaveUtilized);
        btnClinicalInfoEdit = (Button) findViewById(R.id.btnClinicalInfoEdit);
        btnClinicalInfoCancel = (Button) findViewById(R.id.btnClinicalInfoCancel);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnVoid = (Button) findViewById(R.id.btnVoid);
        ddlTaskstage = (Spinner) findViewById(R.id.ddlTaskstage);

        dpDatePicker = (DatePicker) findViewById(R.id.dpDatePicker);

        spSystemProcedure = new SystemProcedure();
        // Preferences file holding the web service address, server, database name and the login
        // user's code, department, name and form state; subAdd, subEdit and subSave also write
        // strRegisterNumber and strTaskid here.
        spUserSettings = getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        dbHelper = new DBHelper(LeaveSubmission.this);
        Intent intent = getIntent();
        strParentActivity = intent.getStringExtra("activity");
        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer","");
        strDatabaseName = spUserSettings.getString("strDatabaseName","");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strLoginUserDept = spUserSettings.getString("LoginUserDept", "");
        //END INITIALIZE GLOBAL VARIABLE

        //INITIALIZE CONTROL DISPLAY INFORMATION
        setTitle(dbHelper.getCaption(LeaveSubmission.this, "LEAVESUBMISSION"));
        // Each label and button text comes from dbHelper.getCaption by key, so the form follows
        // whatever caption table the helper reads.
        tvDocno.setText(dbHelper.getCaption(LeaveSubmission.this, "DOCNO"));
        tvName.setText(dbHelper.getCaption(LeaveSubmission.this, "EMPLOYEENAME"));
        tvLeavetype.setText(dbHelper.getCaption(LeaveSubmission.this, "LEAVETYPE"));
        btnDatebegin.setText(dbHelper.getCaption(LeaveSubmission.this, "DATEBEGIN"));
        tvYear.setText(dbHelper.getCaption(LeaveSubmission.this, "CALENDARYEAR"));
        btnDateend.setText(dbHelper.getCaption(LeaveSubmission.this, "DATEEND"));
        tvLeavedays.setText(dbHelper.getCaption(LeaveSubmission.this, "DAYSREQUIRED"));
        tvAvailableBalance.setText(dbHelper.getCaption(LeaveSubmission.this, "AVAILABLEDAYS"));
        tvClinicname.setText(dbHelper.getCaption(LeaveSubmission.this, "CLINICNAME"));
        tvMedicalcertno.setText(dbHelper.getCaption(LeaveSubmission.this, "MEDICALCERTNO"));
        cbxHalfday.setText(dbHelper.getCaption(LeaveSubmission.this, "HALFDAY"));
        txtRemarks.setHint(dbHelper.getCaption(LeaveSubmission.this, "REMARKS"));
        btnClinicalInfoEdit.setText((dbHelper.getCaption(LeaveSubmission.this,"UPDATECLINICALINFO")));
        btnClinicalInfoCancel.setText(dbHelper.getCaption(LeaveSubmission.this,"CANCEL"));
        tvYearlyEntitlement.setText(dbHelper.getCaption(LeaveSubmission.this, "YEARLYENTITLEMENT"));
        tvPeriodProrata.setText(dbHelper.getCaption(LeaveSubmission.this, "PERIODPRORATA"));
        tvLeaveCarryForward.setText(dbHelper.getCaption(LeaveSubmission.this, "LEAVECARRYFORWARD"));
        tvLeaveAddition.setText(dbHelper.getCaption(LeaveSubmission.this, "LEAVEADDITION"));
        tvLeaveUtilized.setText(dbHelper.getCaption(LeaveSubmission.this, "LEAVEUTILIZED"));
        btnSubmit.setText(dbHelper.getCaption(LeaveSubmission.this, "SUBMIT"));
        btnEdit.setText((dbHelper.getCaption(LeaveSubmission.this,"EDIT")));
        btnCancel.setText(dbHelper.getCaption(LeaveSubmission.this,"CANCEL"));
        btnVoid.setText(dbHelper.getCaption(LeaveSubmission.this,"VOID"));
        //END INITIALIZE CONTROL DISPLAY INFORMATION

        txtDocno.setEnabled(false);
        // These fields are filled only by code (document number, dates from pickers, computed
        // figures), so the user cannot type in them.
        txtName.setEnabled(false);
        txtDatebegin.setEnabled(false);
        txtDateend.setEnabled(false);
        txtLeavedays.setEnabled(false);
        txtYearlyEntitlement.setEnabled(false);
        txtAvailableBalance.setEnabled(false);
        txtLeaveUtilized.setEnabled(false);
        txtLeaveAddition.setEnabled(false);
        txtLeaveCarryForward.setEnabled(false);
        txtPeriodProrata.setEnabled(false);

        SoapObject soEmployee;
        SoapObject soSetting;
        SoapObject sopSoapObject;
        // Finds the employee row of the logged-in user by usercode; its compcode scopes the
        // queries that follow.
        strSqlCommand = "SELECT * FROM employee WHERE usercode=N'" + strLoginUserCode + "'";
        soEmployee = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this, strSqlCommand);
        // When subSoapObjectValidate rejects the result for the itemid column, ReconnectActivity
        // is opened with this class name and setup stops here, so no spinner is bound and no
        // listener is attached.
        if (!spSystemProcedure.subSoapObjectValidate(soEmployee,"itemid")) {
            startActivity(new Intent(LeaveSubmission.this, ReconnectActivity.class)
                    .putExtra("activity", this.getClass().getSimpleName()));
            return;
        }
        // Only the first row is used; with no rows strCompcode keeps its previous static value and
        // the settings query below runs with that.
        if (soEmployee.getPropertyCount() > 0) {
            sopSoapObject = (SoapObject) soEmployee.getProperty(0);
            strCompcode = sopSoapObject.getProperty("compcode").toString().trim();
        }

        // The setting row supplies leavecommence, proratamonths and carryforwarperiod for
        // subPeriodProrata.
        strSqlCommand = "SELECT * FROM hrlmsetting WHERE compcode=N'" + strCompcode + "'";
        soSetting = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this, strSqlCommand);

        // Three outcomes: no employee row or no setting row each shows a toast and leaves the form
        // unbound with no listeners; only when both exist does the form become usable.
        if (soEmployee.getPropertyCount() == 0) {
            Toast.makeText(this, dbHelper.getCaption(LeaveSubmission.this, "ERRMSG:EMPLOYEEINFORMATIONNOTSETUP"), Toast.LENGTH_LONG).show();
        } else if (soSetting.getPropertyCount() == 0) {
            Toast.makeText(this, "Leave Setting not configured. Please get assistance from your system administrator or CSS technicians.", Toast.LENGTH_LONG).show();
        } else {
            // Kept statically because subPeriodProrata reads dates from sopEmployee and rules from
            // sopSetting, and subWorkday reads the employee's calendar code.
            sopEmployee = (SoapObject) soEmployee.getProperty(0);
            sopSetting = (SoapObject) soSetting.getProperty(0);

            // Order matters: the leave-type bind also loads soLeavetype, and the task-stage
            // spinner must have its items before subFormFillData selects a stage position.
            ddlLeavetypeDatabind();
            ddlYearDatabind();
            ddlTaskStageDataBind();
            txtName.setText(spUserSettings.getString("LoginUserName", ""));
            strStaffid = sopEmployee.getProperty("itemid").toString();

            // Missing key defaults to 3 (view); a stored value other than 1 or 3 runs neither
            // branch, so the form keeps its layout defaults.
            intFormEditMode = spUserSettings.getInt("intFormEditMode", 3);
            if (intFormEditMode == 1) {
                subAdd();
            } else if (intFormEditMode == 3) {
                // Task and item ids are stored as ints and turned into text for SQL; 0 is used
                // when absent.
                strTaskid = Integer.toString(spUserSettings.getInt("intTaskid",0));
                strTaskItemid = Integer.toString(spUserSettings.getInt("intItemid",0));
                // Data is loaded before subFormEditMode(3) because view mode decides button states
                // from the selected leave type and task stage.
                subFormFillData();
                subFormEditMode(3);
            }

            // Save, edit, cancel and void buttons each route to one method; all of them change
            // intFormEditMode or reload the record.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subSave();
                }
            });
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subEdit();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subCancel();
                }
            });
            btnVoid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subVoid();
                }
            });
            // The handler does nothing for the blank position 0 or in view mode, so selections
            // made while viewing do not recompute any figure.
            ddlLeavetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ddlLeavetype_setOnItemSelectedListener();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Both date buttons record their id and call showDialog; the Activity caches the
            // dialog created for each id, so onCreateDialog runs only on the first press of each
            // button.
            btnDatebegin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    strButtonID = "btnDatebegin";
                    ddDateDialog = DateDialog.newInstance("txtDatebegin");
                    showDialog(DATE_DIALOG_ID1);
                }
            });
            btnDateend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    strButtonID = "btnDateend";
                    ddDateDialog = DateDialog.newInstance("txtDateend");
                    showDialog(DATE_DIALOG_ID2);
                }
            });
            // The clinical-info button toggles between enabling the fields and saving them; the
            // cancel button restores the loaded values.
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
            // Attaches the half-day click listener; it fires only on user clicks, not when code
            // calls setChecked.
            cbxHalfday_setOnClickListener();
            // DatePicker months are zero-based, Joda months start at 1
            dpDatePicker.init(DateTime.now().getYear(), DateTime.now().getMonthOfYear() - 1, DateTime.now().getDayOfMonth(), null);
        }
    }

    ///Begin Form Management Region
    private void subFormEditMode(int intMode) {
        // Stores the mode first because the handlers read intFormEditMode. Add (1) unlocks only
        // year and leave type and hides the period; edit (2) locks year and type but opens dates,
        // half day and remarks; view (3) locks everything and derives button states from the
        // record.
        intFormEditMode = intMode;
        switch (intMode) {
            case 1: //ADD
                txtName.setEnabled(false);
                ddlYear.setEnabled(true);
                ddlLeavetype.setEnabled(true);
                llPeriod.setVisibility(View.INVISIBLE);
                llClinicalInfo.setVisibility(View.GONE);

                btnSubmit.setEnabled(true);
                btnEdit.setEnabled(false);
                btnCancel.setEnabled(true);
                btnVoid.setEnabled(false);
                break;
            case 2: //EDIT
                txtName.setEnabled(false);
                ddlYear.setEnabled(false);
                ddlLeavetype.setEnabled(false);
                llPeriod.setVisibility(View.VISIBLE);
                btnDatebegin.setEnabled(true);
                btnDateend.setEnabled(true);
                cbxHalfday.setEnabled(true);
                txtRemarks.setEnabled(true);

                // Position 3 of the leave-type spinner is medical leave, the only type with clinic
                // name and certificate number.
                if (ddlLeavetype.getSelectedItemPosition() == 3){//MEDICAL LEAVE
                    llClinicalInfo.setVisibility(View.VISIBLE);
                    txtClinicname.setEnabled(true);
                    txtMedicalcertno.setEnabled(true);
                } else {
                    llClinicalInfo.setVisibility(View.GONE);
                }

                btnSubmit.setEnabled(true);
                btnEdit.setEnabled(false);
                btnCancel.setEnabled(true);
                btnVoid.setEnabled(false);
                btnSubmit.setEnabled(true);
                break;
            case 3: //VIEW
                txtName.setEnabled(false);
                ddlYear.setEnabled(false);
                ddlLeavetype.setEnabled(false);
                llPeriod.setVisibility(View.VISIBLE);
                btnDatebegin.setEnabled(false);
                btnDateend.setEnabled(false);
                cbxHalfday.setEnabled(false);
                txtRemarks.setEnabled(false);
                if (ddlLeavetype.getSelectedItemPosition() == 3){ //MEDICAL LEAVE
                    llClinicalInfo.setVisibility(View.VISIBLE);
                    txtClinicname.setEnabled(false);
                    txtMedicalcertno.setEnabled(false);
                } else {
                    llClinicalInfo.setVisibility(View.GONE);
                }

                // View-mode rules: Submit needs a chosen leave type and stage NEW (0) or REJECTED
                // (5); Edit and Void are also allowed only at those stages. Example: a record at
                // stage 1 (submitted) has Submit, Edit and Void all disabled, while stage 5
                // re-enables all three.
                btnSubmit.setEnabled(false);
                btnEdit.setEnabled(true);
                btnCancel.setEnabled(false);
                btnVoid.setEnabled(true);

                if (ddlLeavetype.getSelectedItem().equals("")){
                    btnSubmit.setEnabled(false);
                } else {
                    if (ddlTaskstage.getSelectedItemPosition() == 0 || ddlTaskstage.getSelectedItemPosition() == 5) {
                        btnSubmit.setEnabled(true);
                    } else {
                        btnSubmit.setEnabled(false);
                    }
                }

                if (ddlTaskstage.getSelectedItemPosition() != 0 && ddlTaskstage.getSelectedItemPosition() != 5){
                    btnEdit.setEnabled(false);
                    btnVoid.setEnabled(false);
                }
                if (ddlTaskstage.getSelectedItemPosition() == 6){ //VOID
                    btnVoid.setEnabled(false);
                }
                break;
        }
    }

    /**
     * Loads the record whose taskid is strTaskid and copies it onto the form; the first row
     * returned is taken as the record.
     */
    private void subFormFillData() {
        strSqlCommand = "SELECT * FROM hrlmleavetrnx WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this, strSqlCommand);
        sopLeavetrnx = (SoapObject) soSoapObject.getProperty(0);

        txtDocno.setText(sopLeavetrnx.getProperty("docno").toString().trim());
        txtName.setText(sopLeavetrnx.getProperty("name").toString().trim());
        // leavetype and taskstage are stored as spinner positions, so they select items directly;
        // subSave writes them back from getSelectedItemPosition in the same way.
        ddlLeavetype.setSelection(Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString().trim()));
        txtDatebegin.setText(spSystemProcedure.dateSoapObjectTODMY(sopLeavetrnx.getProperty("datebegin").toString()));
        txtDateend.setText(spSystemProcedure.dateSoapObjectTODMY(sopLeavetrnx.getProperty("dateend").toString()));
        // The year item is found by matching the text of datebegin's year, e.g. a begin date in
        // 2024 selects the item "2024".
        ddlYear.setSelection(SystemProcedure.subSpinnerFindItemByValue(ddlYear, Integer.toString(DateTime.parse(sopLeavetrnx.getProperty("datebegin").toString()).getYear())));
        txtLeavedays.setText(sopLeavetrnx.getProperty("leavedays").toString().trim());

        // Together these two checks set the box to the parsed flag; Boolean.parseBoolean yields
        // true only for "true" in any letter case.
        if (Boolean.parseBoolean(sopLeavetrnx.getProperty("halfday").toString().trim()) == false)
            cbxHalfday.setChecked(false);
        if (Boolean.parseBoolean(sopLeavetrnx.getProperty("halfday").toString().trim()) == true)
            cbxHalfday.setChecked(true);

        ddlTaskstage.setSelection(Integer.parseInt(sopLeavetrnx.getProperty("taskstage").toString().trim()));
        // The stage is shown for reference only and changes only through submit or void.
        ddlTaskstage.setEnabled(false);
        txtRemarks.setText(sopLeavetrnx.getProperty("remarks").toString().trim());

        //MEDICAL LEAVE
        if (Integer.parseInt(sopLeavetrnx.getProperty("leavetype").toString().trim()) == 3) {
            // Clinic columns are read only when subSoapObjectFindProperty reports them present;
            // otherwise the fields are blanked so a previous record's values do not linger in
            // these static views.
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

            llClinicalInfo.setVisibility(View.VISIBLE);
            // Clinical details can be updated only while the record is at stage 1 (submitted); the
            // button caption is reset because btnClinicalInfoEdit uses its own text to tell which
            // of its two steps comes next.
            if (ddlTaskstage.getSelectedItemPosition() == 1) {
                btnClinicalInfoEdit.setEnabled(true);
                btnClinicalInfoEdit.setText(dbHelper.getCaption(LeaveSubmission.this, "UPDATECLINICALINFO"));
                btnClinicalInfoCancel.setVisibility(View.INVISIBLE);
            } else {
                btnClinicalInfoEdit.setEnabled(false);
                btnClinicalInfoCancel.setVisibility(View.INVISIBLE);
            }
        } else {
            llClinicalInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Asks requestregister for an ADD register number and stores it in preferences as
     * strRegisterNumber; subSave passes that number back with mode 3 after writing, so the store
     * must happen before any save.
     */
    private void subAdd() {
        String strRegisterNumber;
        strRegisterNumber = spSystemProcedure.requestregister(LeaveSubmission.this,1,0,"ADD","","Android","","HR","LEAVESUBMISSION");
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();

        subFormEditMode(1);
    }

    /**
     * Opens an EDIT register entry like subAdd, then reruns the leave-type handler so that, with
     * the mode now 2, utilized days exclude this record and proration is recomputed for annual and
     * unpaid leave.
     */
    private void subEdit(){
        String strRegisterNumber;
        strRegisterNumber = spSystemProcedure.requestregister(LeaveSubmission.this,1,0,"EDIT","","Android","","HR","LEAVESUBMISSION");
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();

        subFormEditMode(2);
        ddlLeavetype_setOnItemSelectedListener();
    }

    /**
     * In add mode there is no stored record to return to, so the user is sent to Outbox; otherwise
     * the record is reloaded, which discards unsaved edits, and the form returns to view mode.
     */
    private void subCancel(){
        if (intFormEditMode == 1) {
            startActivity(new Intent(LeaveSubmission.this, Outbox.class));
            return;
        }
        subFormFillData();
        subFormEditMode(3);
    }

    /**
     * Opens a VOID register entry, stamps datevoid and sets stage 6 and status 3 on the record,
     * closes the register with the stored number, then reloads in view mode. Overlap and utilized
     * queries filter on datevoid IS NULL, so a voided record no longer counts anywhere.
     */
    private void subVoid() {
        String strRegisterNumber;
        strRegisterNumber = spSystemProcedure.requestregister(LeaveSubmission.this,1,0,"VOID","","Android","","HR","LEAVESUBMISSION");
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();

        strSqlCommand = "UPDATE hrlmleavetrnx SET datevoid=GETDATE(), taskstage=6, status=3 WHERE taskid=" + strTaskid;
        spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);

        spSystemProcedure.requestregister(LeaveSubmission.this,3,
                Integer.parseInt(spUserSettings.getString("strRegisterNumber","")),
                "","","","","","");

        subFormFillData();
        subFormEditMode(3);
    }

    //END FORM MANAGEMENT REGION

    //START FORM EVENT REGION
    private void ddlLeavetype_setOnItemSelectedListener() {
        // Runs only for a real leave type outside view mode. Year and type are then locked so the
        // figures computed below stay tied to that pair.
        if (ddlLeavetype.getSelectedItemPosition() != 0 &&
                intFormEditMode != 3){

            ddlYear.setEnabled(false);
            ddlLeavetype.setEnabled(false);
            llPeriod.setVisibility(View.VISIBLE);
            btnDatebegin.setEnabled(true);
            btnDateend.setEnabled(true);
            DateTime dateYearBegin;

            // Start of the selected year at midnight; the year window used below is from this date
            // up to, but not including, the same date a year later, e.g. 2024 gives 1/1/2024 to
            // before 1/1/2025.
            dateYearBegin = new DateTime(Integer.parseInt(ddlYear.getSelectedItem().toString()),1,1,0,0,0,dtzMALAYSIA);

            // Medical leave shows the clinic section with its update buttons disabled while
            // drafting. Below, remarks are enabled for positions 1, 2, 4 and 7 and half day for 1,
            // 2 and 3; neither is disabled again here, so both keep whatever state they had for
            // other types.
            if (ddlLeavetype.getSelectedItemPosition() == 3) { //MEDICAL LEAVE
                llClinicalInfo.setVisibility(View.VISIBLE);
                btnClinicalInfoEdit.setEnabled(false);
                btnClinicalInfoCancel.setEnabled(false);
            } else {
                llClinicalInfo.setVisibility(View.GONE);
            }

            //Remarks
            if (ddlLeavetype.getSelectedItemPosition() == 1 || ddlLeavetype.getSelectedItemPosition() == 2 ||
                    ddlLeavetype.getSelectedItemPosition() == 4 || ddlLeavetype.getSelectedItemPosition() == 7)
                txtRemarks.setEnabled(true);
            //halfday
            if (ddlLeavetype.getSelectedItemPosition() == 1 || ddlLeavetype.getSelectedItemPosition() == 2 ||
                    ddlLeavetype.getSelectedItemPosition() == 3)
                cbxHalfday.setEnabled(true);

            // Utilized days are fetched only for positions 1 to 4; any other type clears the
            // figure.
            if (!(ddlLeavetype.getSelectedItemPosition() == 1 ||
                    ddlLeavetype.getSelectedItemPosition() == 2 ||
                    ddlLeavetype.getSelectedItemPosition() == 3 ||
                    ddlLeavetype.getSelectedItemPosition() == 4 )) {
                txtLeaveUtilized.setText("");
            } else { //leave required only for annual & medical & hospitalisation leave & unpaid
                int intLeavetype;
                // Annual (1) and unpaid (2) both query leavetype 1, so the two types draw on the
                // same annual utilized figure.
                if (ddlLeavetype.getSelectedItemPosition() == 1 || ddlLeavetype.getSelectedItemPosition() == 2)
                    intLeavetype = 1;
                else
                    intLeavetype = ddlLeavetype.getSelectedItemPosition();

                // Add mode counts every non-voided record of that type that begins on or after 1
                // January and ends before the next 1 January; edit mode also leaves out this
                // record's itemid so its own days are not charged against its balance.
                if (intFormEditMode == 1) {
                    strSqlCommand = "SELECT * FROM hrlmleavetrnx WHERE staffid=" + strStaffid
                            + " AND leavetype=" + Integer.toString(intLeavetype)
                            + " AND datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin)
                            + "' AND dateend<'" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin.plusYears(1))+"'"
                            + " AND datevoid IS NULL ORDER BY datebegin";
                } else {
                    String strItemid = sopLeavetrnx.getProperty("itemid").toString();
                    strSqlCommand = "SELECT * FROM hrlmleavetrnx WHERE staffid=" + strStaffid
                            + " AND leavetype=" + Integer.toString(intLeavetype)
                            + " AND datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin)
                            + "' AND dateend<'" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin.plusYears(1))+"'"
                            + " AND datevoid IS NULL AND itemid<>" + strItemid
                            + " ORDER BY datebegin";
                }
                soLeaveUtilized = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
                // The figure subSoapObjectCompute returns for the leavedays column is shown with
                // two decimals; for annual and unpaid leave it is replaced further down.
                decObject = spSystemProcedure.subSoapObjectCompute(soLeaveUtilized, "leavedays");
                txtLeaveUtilized.setText(String.format("%,.2f", decObject));
            }

            // Annual and unpaid figures come from hrlmannualleave by inputtype: 1 is the yearly
            // entitlement and 2 the carry forward, both dated on 1 January; 3 is additions
            // anywhere in the year; anything above 3 is an adjustment dated on 1 January.
            if (ddlLeavetype.getSelectedItemPosition() == 1 ||
                    ddlLeavetype.getSelectedItemPosition() == 2) { //annual or unpaid leave
                float decObject;
                strSqlCommand = "SELECT SUM(leavedays) FROM hrlmannualleave WHERE staffid=" + strStaffid
                        + " AND dateentry='" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin)
                        + "' AND inputtype=1";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
                // A SUM query returns a single row; when that row carries no value the figure is
                // taken as 0.
                sopProperty = (SoapObject) soSoapObject.getProperty(0);
                if (sopProperty.getPropertyCount() > 0)
                    decObject = Float.parseFloat(sopProperty.getProperty(0).toString());
                else
                    decObject = 0.0f;
                txtYearlyEntitlement.setText(String.format("%,.2f", decObject));

                // Prorata and balance start at 0.00 here; subPeriodProrata replaces them once
                // dates are known.
                txtPeriodProrata.setText("0.00");

                strSqlCommand = "SELECT SUM(leavedays) FROM hrlmannualleave WHERE staffid=" + strStaffid
                        + " AND dateentry='" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin)
                        + "' AND inputtype=2";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
                sopProperty = (SoapObject) soSoapObject.getProperty(0);
                if (sopProperty.getPropertyCount() > 0)
                    decObject = Float.parseFloat(sopProperty.getProperty(0).toString());
                else
                    decObject = 0.0f;
                txtLeaveCarryForward.setText(String.format("%,.2f", decObject));
                // Kept as a number for subPeriodProrata, which may later overwrite the field's
                // text with the EXPIRED caption.
                decCarryForward = decObject;

                strSqlCommand = "SELECT * FROM hrlmannualleave WHERE staffid=" + strStaffid
                        + " AND dateentry>='" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin) + "'"
                        + " AND dateentry<'" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin.plusYears(1)) + "'"
                        + " AND inputtype=3";
                soLeaveAddition = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
                decObject = spSystemProcedure.subSoapObjectCompute(soLeaveAddition,"leavedays");
                txtLeaveAddition.setText(String.format("%,.2f", decObject));

                strSqlCommand = "SELECT SUM(leavedays) FROM hrlmannualleave WHERE staffid=" + strStaffid
                        + " AND dateentry='" + spSystemProcedure.dateDateTimeToMDY(dateYearBegin)
                        + "' AND inputtype>3";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
                sopProperty = (SoapObject) soSoapObject.getProperty(0);
                if (sopProperty.getPropertyCount() > 0)
                    decObject = Float.parseFloat(sopProperty.getProperty(0).toString());
                else
                    decObject = 0.0f;
                decObject = 0.0f - decObject; //adjustments lessen the leave utilized (0 - keeps no adjustment from showing -0.00)

                // Worked example: adjustments totalling 2 start the figure at −2; rows of 1.0 and
                // 3.5 days then give 2.50 utilized, which replaces the figure shown earlier.
                for (int intIndex = 0; intIndex < soLeaveUtilized.getPropertyCount(); intIndex++) {
                    sopProperty = (SoapObject) soLeaveUtilized.getProperty(intIndex);
                    if (Integer.parseInt(sopProperty.getProperty("leavetype").toString())!=2)
                        decObject = decObject + Float.parseFloat(sopProperty.getProperty("leavedays").toString());
                }
                txtLeaveUtilized.setText(String.format("%,.2f", decObject));

                txtAvailableBalance.setText("0.00");
            } else if (ddlLeavetype.getSelectedItemPosition() == 3 ||
                    ddlLeavetype.getSelectedItemPosition() == 4) { //sick or hospitalisation leave
                // Medical and hospitalisation entitlement is a company-level figure from
                // hrlmeventleave for that leavetype, not per employee.
                strSqlCommand = "SELECT SUM(leavedays) FROM hrlmeventleave WHERE leavetype=" +
                        Integer.toString(ddlLeavetype.getSelectedItemPosition()) +
                        " AND compcode=N'" + strCompcode + "'";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
                sopProperty = (SoapObject) soSoapObject.getProperty(0);
                if (sopProperty.getPropertyCount() > 0)
                    decObject = Float.parseFloat(sopProperty.getProperty(0).toString());
                else
                    decObject = 0.0f;
                txtYearlyEntitlement.setText(String.format("%,.2f", decObject));

                decObject = spSystemProcedure.subSoapObjectCompute(soLeaveUtilized,"leavedays");
                txtLeaveUtilized.setText(String.format("%,.2f", decObject));

                // Balance is entitlement minus utilized read back from the formatted fields, e.g.
                // 14.00 − 3.50 = 10.50 in blue; zero or below turns red.
                txtAvailableBalance.setText(
                        String.format("%,.2f",
                                Float.parseFloat(txtYearlyEntitlement.getText().toString())
                                        - Float.parseFloat(txtLeaveUtilized.getText().toString())));

                if (Float.parseFloat(txtAvailableBalance.getText().toString()) <= 0f) {
                    txtAvailableBalance.setTextColor(Color.RED);
                } else {
                    txtAvailableBalance.setTextColor(Color.BLUE);
                }
            }

            // In edit mode the loaded dates already exist, so annual and unpaid proration is
            // redone immediately.
            if (intFormEditMode == 2 && ddlLeavetype.getSelectedItemPosition() <= 2)
                subPeriodProrata();
            // Add mode pre-fills dates. sopLeavetype starts as row 3 but is replaced by row
            // (position − 3) for positions above 2, e.g. maternity (5) reads row 2 and
            // compassionate (7) row 4; positions 1 and 2 never read it.
            if (intFormEditMode == 1) {
                SoapObject sopLeavetype = (SoapObject) soLeavetype.getProperty(3);
                if (ddlLeavetype.getSelectedItemPosition() > 2) {
                    sopLeavetype = (SoapObject) soLeavetype.getProperty(ddlLeavetype.getSelectedItemPosition() - 3);
                }
                // Default dates are offered only when the selected year is the current year; any
                // other year leaves both dates blank for the pickers.
                if (ddlYear.getSelectedItem().equals(Integer.toString(DateTime.now().getYear()))) {
                    if (ddlLeavetype.getSelectedItemPosition() == 1 || ddlLeavetype.getSelectedItemPosition() == 2) {//gajicuti || cuticuti_gaji
                        txtDatebegin.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
                        txtDateend.setText(txtDatebegin.getText().toString());

                        subPeriodProrata();
                    } else if (ddlLeavetype.getSelectedItemPosition() == 3) {//cuti sakit
                        txtDatebegin.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
                        txtDateend.setText(txtDatebegin.getText().toString());
                    } else if (ddlLeavetype.getSelectedItemPosition() == 4) {//cuti dirawat
                        txtDatebegin.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
                        txtDateend.setText(txtDatebegin.getText().toString());
                    } else if (ddlLeavetype.getSelectedItemPosition() == 5) {//cuti bersalin
                        // Maternity and paternity start 29 days from today and end leavedays − 1
                        // days later, so the period is inclusive: a leavedays text of "60.00"
                        // becomes 60, giving an end 59 days after the begin date.
                        dateBegin = DateTime.now().plusDays(29);
                        dateEnd = dateBegin.plusDays(Integer.parseInt(
                                sopLeavetype.getProperty("leavedays").toString().replace(".00","")) - 1);
                        txtDatebegin.setText(spSystemProcedure.dateDateTimeToDMY(dateBegin));
                        txtDateend.setText(spSystemProcedure.dateDateTimeToDMY(dateEnd));
                    } else if (ddlLeavetype.getSelectedItemPosition() == 6) {//cuti paterniti
                        dateBegin = DateTime.now().plusDays(29);
                        dateEnd = dateBegin.plusDays(Integer.parseInt(
                                sopLeavetype.getProperty("leavedays").toString().replace(".00","")) - 1);
                        txtDatebegin.setText(spSystemProcedure.dateDateTimeToDMY(dateBegin));
                        txtDateend.setText(spSystemProcedure.dateDateTimeToDMY(dateEnd));
                    } else if (ddlLeavetype.getSelectedItemPosition() == 7) {//cuti pampasan
                        dateBegin = DateTime.now();
                        dateEnd = dateBegin.plusDays(Integer.parseInt(
                                sopLeavetype.getProperty("leavedays").toString().replace(".00","")) - 1);
                        txtDatebegin.setText(spSystemProcedure.dateDateTimeToDMY(dateBegin));
                        txtDateend.setText(spSystemProcedure.dateDateTimeToDMY(dateEnd));
                    }
                    // Both dates are re-read from the fields so every branch ends in the same
                    // inclusive count: a one-day period gives 0 days between plus 1 = 1.
                    dateBegin = spSystemProcedure.dateDMYtoDateTime(txtDatebegin.getText().toString());
                    dateEnd = spSystemProcedure.dateDMYtoDateTime(txtDateend.getText().toString());
                    int intLeavedays = Days.daysBetween(dateBegin, dateEnd).getDays() + 1;
                    txtLeavedays.setText(Integer.toString(intLeavedays));
                } else {
                    txtDatebegin.setText("");
                    txtDateend.setText("");
                }
            }
        }
    }

    /**
     * Validates the form, checks for date overlaps, writes the record and running numbers, closes
     * the register entry and then submits. Any failed check shows a toast and returns before
     * anything is written.
     */
    public void subSave()  {
        String strDocno;
        String strDatebegin;
        String strDateend;
        String strTaskstage;
        String strStatus;

        String strOicadd;
        String strOicedit;
        String strOicsubmit;
        String strErrorMessage = "";

        // Saving straight from view mode first runs subEdit, which opens a register entry and
        // switches to mode 2, so the steps below always run in add or edit mode.
        if (intFormEditMode == 3)
            subEdit();
        // Invalid dates add the date button captions to one error message, so several problems are
        // reported in a single toast.
        if (!spSystemProcedure.isDateDMY(txtDatebegin.getText().toString()))
            strErrorMessage = strErrorMessage + " " + btnDatebegin.getText().toString();
        if (!spSystemProcedure.isDateDMY(txtDateend.getText().toString()))
            strErrorMessage = strErrorMessage + " " + btnDateend.getText().toString();

        // mandatory fields entry checking
        if (((ddlLeavetype.getSelectedItemPosition() == 2) ||
                (ddlLeavetype.getSelectedItemPosition() == 4) ||
                (ddlLeavetype.getSelectedItemPosition() == 7))
                && (txtRemarks.getText().toString().trim().equals("")))
            strErrorMessage = strErrorMessage + " " + dbHelper.getCaption(LeaveSubmission.this, "REMARKS");

        // Remarks are also mandatory for positions 2, 4 and 7 (unpaid, hospitalisation,
        // compassionate); all collected problems are shown together and nothing is saved.
        if (!strErrorMessage.isEmpty()) {
            Toast.makeText(LeaveSubmission.this, dbHelper.getCaption(LeaveSubmission.this, "ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        //string field illegal character checking
        if (txtRemarks.getText().toString().trim().contains("'")) {
            // Remarks containing an apostrophe are rejected outright.
            Toast.makeText(LeaveSubmission.this, dbHelper.getCaption(LeaveSubmission.this, "ERRMSG:ILLEGALCHARACTER") +
                            " " + dbHelper.getCaption(LeaveSubmission.this, "REMARKS")
                    , Toast.LENGTH_LONG).show();
            return;
        }

        //days required checking
        if (Float.parseFloat(txtLeavedays.getText().toString().trim()) == 0f) {
            // A zero day count can come from subWorkday when the chosen range holds no working day
            // in the employee's calendar.
            Toast.makeText(LeaveSubmission.this, dbHelper.getCaption(LeaveSubmission.this,"POLS:NOWORKINGDAYDETECTED"), Toast.LENGTH_LONG).show();
            return;
        }

        //unpaid leave is only allowed when no balance is left
        if (ddlLeavetype.getSelectedItemPosition() == 2 &&
                Float.parseFloat(txtAvailableBalance.getText().toString().trim()) > 0) {
            // Unpaid leave is refused while the displayed balance is above zero, e.g. a balance of
            // 0.50 still blocks it.
            Toast.makeText(LeaveSubmission.this, dbHelper.getCaption(LeaveSubmission.this, "POLS:UNPAIDLEAVENOTALLOWED"), Toast.LENGTH_LONG).show();
            return;
        }

        //available balance checking
        if ((ddlLeavetype.getSelectedItemPosition() == 1) ||
                (ddlLeavetype.getSelectedItemPosition() == 3) ||
                (ddlLeavetype.getSelectedItemPosition() == 4)) {
            // For annual, medical and hospitalisation leave the requested days may not exceed the
            // displayed balance: 3 days against 2.50 is refused. A blank balance skips the check.
            if (!txtAvailableBalance.getText().toString().trim().equals("")) {
                if (Float.parseFloat(txtLeavedays.getText().toString().trim()) >
                        Float.parseFloat(txtAvailableBalance.getText().toString().trim())) {
                    Toast.makeText(LeaveSubmission.this, dbHelper.getCaption(LeaveSubmission.this, "POLS:AVAILABLELEAVEINSUFFICIENT"), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        //date conflict checking, the record being edited is not a conflict
        dateBegin = spSystemProcedure.dateDMYtoDateTime(txtDatebegin.getText().toString().trim());
        dateEnd = spSystemProcedure.dateDMYtoDateTime(txtDateend.getText().toString().trim());
        // In edit mode the record's own itemid is skipped; add mode passes 0, so the itemid<>0
        // filter in subTestDateGap leaves out only a row whose itemid is 0.
        int intSkipItemid = 0;
        if (intFormEditMode == 2)
            intSkipItemid = Integer.parseInt(sopLeavetrnx.getProperty("itemid").toString().trim());
        // Any overlap with another non-voided record of this staff member shows a toast and saves
        // nothing.
        if (subTestDateGap(dateBegin,dateEnd,intSkipItemid) == false) {
            Toast.makeText(LeaveSubmission.this, dbHelper.getCaption(LeaveSubmission.this, "POLS:DATECONFLICT"), Toast.LENGTH_LONG).show();
        } else {
            // Editing keeps the existing document number and task id.
            if (intFormEditMode == 2) { //EDIT MODE
                strDocno = txtDocno.getText().toString();
                strTaskid = strTaskid;
            } else {
                //GENERATE DOCUMENT NUMBER
                //STEP-1 - Fetch last (maximum) running number + 1 (from compcode parameter file)
                strSqlCommand = "SELECT * FROM hrcompcode WHERE compcode=N'" + strCompcode + "'";
                // The new document number is lastls + 1 for the company and the task id lastti + 1
                // from sysconfig, e.g. lastls 41 gives 42; neither counter is written back until
                // the insert below has run.
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
                sopProperty = (SoapObject) soSoapObject.getProperty(0);
                strDocno = sopProperty.getProperty("lastls").toString();
                strDocno = Integer.toString(Integer.parseInt(strDocno) + 1);

                //STEP-2 - Fetch last (maximum) task id running number + 1 (from sysconfig parameter file)
                strSqlCommand = "SELECT * FROM sysconfig";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
                sopProperty = (SoapObject) soSoapObject.getProperty(0);
                strTaskid = sopProperty.getProperty("lastti").toString();
                strTaskid = Integer.toString(Integer.parseInt(strTaskid) + 1);

                spUserSettings.edit().putString("strTaskid", strTaskid).apply();
            }

            // These locals hide the static fields of the same names. Doubling apostrophes keeps
            // text inside the SQL quotes, e.g. O'Neil is written as O''Neil.
            String strCompcode = LeaveSubmission.strCompcode;
            String strDeptcode = spUserSettings.getString("LoginUserDept", "");
            strDocno = strDocno;
            String strStaffid = LeaveSubmission.strStaffid;
            String strName = txtName.getText().toString().replace("'", "''");
            String strTaskid = LeaveSubmission.strTaskid;
            String strLeavetype = Integer.toString(ddlLeavetype.getSelectedItemPosition());
            String strLeavedscp = ddlLeavetype.getSelectedItem().toString();
            String strRemarks = txtRemarks.getText().toString().replace("'", "''");
            String strClinicname = txtClinicname.getText().toString().replace("'", "''");
            String strMedicalcertno = txtMedicalcertno.getText().toString().replace("'", "''");
            strDatebegin = txtDatebegin.getText().toString();
            // Dates are turned from the field format into month-day-year text for the SQL
            // statement.
            strDatebegin = spSystemProcedure.dateDMYtoMDY(strDatebegin);
            strDateend = txtDateend.getText().toString();
            strDateend = spSystemProcedure.dateDMYtoMDY(strDateend);
            String strLeavedays = txtLeavedays.getText().toString();
            String strHalfday;
            if (cbxHalfday.isChecked())
                strHalfday = "1";
            else
                strHalfday = "0";

            // Stage and leave type are saved as spinner positions, matching how subFormFillData
            // selects them; status always starts at 0.
            strTaskstage = Integer.toString(ddlTaskstage.getSelectedItemPosition());
            strStatus = "0";
            strOicadd = strLoginUserCode;
            strOicsubmit = strLoginUserCode;
            strOicedit = strLoginUserCode;

            // Add inserts a complete row with the new numbers and dateinput; edit updates only the
            // editable columns of the row with this itemid, leaving docno, taskid and type
            // unchanged.
            if (intFormEditMode == 1) {//ADD MODE
                strSqlCommand = "INSERT INTO hrlmleavetrnx (compcode, deptcode, docno, staffid, name, taskid, leavetype, leavedscp"
                        + ", remarks, clinicname, medicalcertno, datebegin, dateend, leavedays, halfday"
                        + ", taskstage, status, dateinput, oicadd, oicsubmit)"
                        + " VALUES (N'" + strCompcode + "', N'" + strDeptcode + "', " + strDocno + ", " + strStaffid + ", N'" + strName + "'"
                        + ", " + strTaskid + ", " + strLeavetype + ", N'" + strLeavedscp + "'"
                        + ", N'" + strRemarks + "', N'" + strClinicname + "', N'" + strMedicalcertno + "', '" + strDatebegin + "', '" + strDateend + "'"
                        + ", " + strLeavedays + ", " + strHalfday + ", " + strTaskstage + ", " + strStatus + ", GETDATE(), N'" + strOicadd + "', N'" + strOicsubmit + "')";
            } else { //EDIT MODE
                strSqlCommand = "UPDATE hrlmleavetrnx SET remarks=N'" + strRemarks + "'"
                        + ", clinicname=N'" + strClinicname + "', medicalcertno=N'" + strMedicalcertno + "', datebegin='" + strDatebegin + "'"
                        + ", dateend='" + strDateend + "', leavedays=" + strLeavedays + ", halfday=" + strHalfday
                        + ", dateedit=GETDATE(), oicedit=N'" + strOicedit + "'"
                        + " WHERE itemid=" + sopLeavetrnx.getProperty("itemid").toString();
            }
            spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);

            //running numbers only advance for a new document
            if (intFormEditMode == 1) {
                // The same numbers used in the insert are written back, so the next new record
                // gets one more, e.g. document 42 leaves lastls at 42.
                strSqlCommand = "UPDATE hrcompcode SET lastls=" + strDocno + " WHERE compcode=N'" + strCompcode + "'";
                spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
                strSqlCommand = "UPDATE sysconfig SET lastti=" + strTaskid;
                spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
            }

            // Closes the register entry opened by subAdd or subEdit, using the number stored in
            // preferences; a missing value would make Integer.parseInt throw.
            spSystemProcedure.requestregister(LeaveSubmission.this,3, Integer.parseInt(spUserSettings.getString("strRegisterNumber", "")),
                    "", "", "", "", "", "");

            // subSubmit finds the record by this document number, so the field must hold it before
            // the call.
            txtDocno.setText(strDocno);

            subSubmit();
        }
    }

    //For submit with validation
    public void subSubmit() {
        // Sends the saved record for approval: finds the reporting officer, creates a task and a
        // message for the assigned user, then marks the record submitted and reloads it in view
        // mode.
        String strDocument;
        String strSubject;
        String strReportto;
        String strAssignUser;
        String strMenuForm;
        String strReference;

        // Reads the record back by document number and company to take its taskid.
        strSqlCommand = "SELECT * FROM hrlmleavetrnx WHERE docno=" + txtDocno.getText().toString() + " AND compcode=N'" + strCompcode + "'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        intTaskID = Integer.parseInt(sopProperty.getProperty("taskid").toString().trim());

        // The reporting officer comes from the reportto column of the user's reportchain row; a
        // null result is treated as empty.
        objObject = spSystemProcedure.subTableInfo(LeaveSubmission.this,"reportchain","usercode=N'" + strLoginUserCode+"'","reportto",strWebservice,strServer,strDatabaseName);
        if (objObject == null)
            objObject = "";

        // Without a reporting officer the record stays saved at its current stage and only a toast
        // is shown.
        if (objObject.equals("")) {
            Toast.makeText(LeaveSubmission.this,dbHelper.getCaption(LeaveSubmission.this,"POLO:REPORTINGOFFICERNOTSET"),Toast.LENGTH_LONG).show();
        } else {
            strReportto = (String) objObject;
            // Document text joins company, the LEAVE-SUB tag and the document number, e.g. company
            // C1 and document 42 give "C1 LEAVE-SUB 42".
            strDocument =  strCompcode + " LEAVE-SUB " + txtDocno.getText().toString().trim();
            strMenuForm = "poLeaveApproval.aspx";
            strReference = "LS";
            strSubject = dbHelper.getCaption(LeaveSubmission.this,"LEAVESUBMISSION").toUpperCase();
            // The task is assigned to the user returned by subAssignUserProxy for the reporting
            // officer, and the message log names that same user.
            strAssignUser = spSystemProcedure.subAssignUserProxy(LeaveSubmission.this,strReportto);

            spSystemProcedure.subTaskInsert(LeaveSubmission.this, strMenuForm, strTaskid, strReference, strDocument, strSubject
                    , "", "null", "2"
                    , spUserSettings.getString("LoginUserDept","")
                    , strLoginUserCode
                    , "",
                    strAssignUser,
                    strLoginUserCode,"1",
                    strWebservice,strServer,strDatabaseName);

            spSystemProcedure.subMessagelogInsert(LeaveSubmission.this,strTaskid,
                    strLoginUserDept + " " + strLoginUserCode,
                    strAssignUser,
                    dbHelper.getCaption(LeaveSubmission.this,"LEAVESUBMISSION"),
                    dbHelper.getCaption(LeaveSubmission.this,"SUBMIT"),"");

            // Stage 1 and status 1 mark the record submitted; the reload then shows it in view
            // mode with Submit, Edit and Void disabled.
            strSqlCommand = "UPDATE hrlmleavetrnx SET taskstage=1, status=1, "
                + "oicsubmit='" + strLoginUserCode + "', datesubmit=GETDATE() "
                + "WHERE docno=" + txtDocno.getText().toString() + " AND compcode=N'" + strCompcode + "'";
            spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);

            subFormFillData();
            subFormEditMode(3);
        }
    }

    /**
     * Item order defines stage values: position 0 NEW, 1 SUBMITTED, 2 VERIFIED, 3 APPROVED, 4
     * PAYMENTISSUED, 5 REJECTED, 6 VOID and 7 blank; records store the position number as
     * taskstage.
     */
    public void ddlTaskStageDataBind(){
        strParameter = new String[] {dbHelper.getCaption(LeaveSubmission.this,"NEW"),dbHelper.getCaption(LeaveSubmission.this,"SUBMITTED")
                ,dbHelper.getCaption(LeaveSubmission.this,"VERIFIED")
                ,dbHelper.getCaption(LeaveSubmission.this,"APPROVED")
                ,dbHelper.getCaption(LeaveSubmission.this,"PAYMENTISSUED")
                ,dbHelper.getCaption(LeaveSubmission.this,"REJECTED")
                ,dbHelper.getCaption(LeaveSubmission.this,"VOID") ,""};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(LeaveSubmission.this,
                android.R.layout.simple_spinner_dropdown_item, strParameter);
        ddlTaskstage.setAdapter(adapter);
        //FORMATING FONT COLOUR
        ddlTaskstage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Colors the displayed item (child 0 of the spinner view); stages 2, 4 and 7 have
                // no case, so they keep whatever color was set before.
                switch (ddlTaskstage.getSelectedItemPosition()){
                    case 0://NEW
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.YELLOW);
                        break;
                    case 1://SUBMITTED
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.parseColor("#FFFFAC17"));
                        break;
                    case 3://APPROVED
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.BLUE);
                        break;
                    case 5://REJECTED
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.RED);
                        break;
                    case 6://VOID
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.BLACK);
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //END FORMATING FONT COLOUR
    }

    /**
     * Computes the prorated entitlement for the current dates and the balance from it plus carry
     * forward and additions minus utilized, then applies carry-forward expiry. It relies on
     * sopEmployee, sopSetting, soLeaveAddition, soLeaveUtilized and decCarryForward already being
     * set and on the entitlement and utilized fields holding plain numbers.
     */
    public void subPeriodProrata() {
        //entitlement calculation and deduction through period proration
        DateTime dateBegin;
        DateTime dateEnd;
        DateTime dateEmploy;
        DateTime dateConfirm;
        float decYearlyEntitlement;
        int intProrataMonths;
        int intLeaveCommence;
        float decProrataParts;
        int intLeaveEndMonth;
        double intPartsEntitled;
        DateTime dateEntry;
        float decLeaveAddition;
        float decPeriodProrata;
        float decLeaveCarryForward;
        float decLeaveUtilized;
        float decAvailableBalance;
        DateTime dateTerminate;
        DateTime dateExpired;

        // Both date fields must hold valid dates here; this method is called only after the
        // handlers have filled them.
        dateBegin = spSystemProcedure.dateDMYtoDateTime(txtDatebegin.getText().toString());
        dateEnd = spSystemProcedure.dateDMYtoDateTime(txtDateend.getText().toString());
        dateEmploy = DateTime.parse(sopEmployee.getProperty("dateemploy").toString().trim());
        // dateconfirm may be absent from the employee row, in which case it stays null and the
        // confirmation branch gives no entitlement.
        dateConfirm = spSystemProcedure.subSoapObjectFindProperty(sopEmployee, "dateconfirm") ? DateTime.parse(sopEmployee.getProperty("dateconfirm").toString().trim()) : null;

        //initialize the leave entitlement commencement month
        if (Integer.parseInt(sopSetting.getProperty("leavecommence").toString().trim()) == 1) {//BY EMPLOYMENT
            // intLeaveCommence is the first entitled month: 0 for none, 1 when the start date is
            // in an earlier year than the leave end, otherwise the start month. Setting
            // leavecommence 1 uses the employment date, any other value the confirmation date.
            // Example: employed 15 April 2024 with leave in May 2024 gives 4.
            if ((dateEmploy.isAfter(dateBegin)) ||
                    (dateEmploy.isAfter(dateEnd)))
                intLeaveCommence = 0;
            else {
                if (dateEmploy.getYear() < dateEnd.getYear())
                    intLeaveCommence = 1;
                else
                    intLeaveCommence = dateEmploy.getMonthOfYear();
            }
        } else {//BY CONFIRMATION
            if (spSystemProcedure.subSoapObjectFindProperty(sopEmployee,"dateconfirm") == false) {
                intLeaveCommence = 0;
            } else {
                if ((dateConfirm.isAfter(dateBegin)) ||
                        (dateConfirm.isAfter(dateEnd)))
                    intLeaveCommence = 0;
                else {
                    if (dateConfirm.getYear() < dateEnd.getYear())
                        intLeaveCommence = 1;
                    else
                        intLeaveCommence = dateConfirm.getMonthOfYear();
                }
            }
        }

        //if terminated during period
        if (spSystemProcedure.subSoapObjectFindProperty(sopEmployee,"dateterminate")) {
            // A termination date before the leave end removes all prorated entitlement.
            dateTerminate = DateTime.parse(sopEmployee.getProperty("dateterminate").toString().trim());
            if (dateEnd.isAfter(dateTerminate))
                intLeaveCommence = 0;
        }

        //entitlement proration according to the commencement month
        decYearlyEntitlement = Float.parseFloat(txtYearlyEntitlement.getText().toString());
        intProrataMonths = Integer.parseInt(sopSetting.getProperty("proratamonths").toString().trim());
        // Each block of proratamonths earns its share of the yearly figure. Example: 14 days and
        // 3-month blocks give 3.5 per block; leave ending in May with commencement 1 covers 5
        // months, ceil(5/3) = 2 blocks, so 7.00. Commencement 4 covers 2 months, one block, 3.50.
        decProrataParts = intProrataMonths / 12f * decYearlyEntitlement;
        intLeaveEndMonth = dateEnd.getMonthOfYear();
        if (intLeaveCommence == 0)
            intLeaveEndMonth = 0;
        else
            intLeaveEndMonth = intLeaveEndMonth - intLeaveCommence + 1;
        intPartsEntitled = Math.ceil((float) intLeaveEndMonth / intProrataMonths);
        txtPeriodProrata.setText(String.format("%,.2f",(decProrataParts * intPartsEntitled)));
        // The result is capped at the yearly entitlement: 5-month blocks in December give 3 × 5/12
        // × 14 = 17.5, cut to 14.0 (Float.toString, not the two-decimal format).
        if (Float.parseFloat(txtPeriodProrata.getText().toString()) > decYearlyEntitlement) {
            txtPeriodProrata.setText(Float.toString(decYearlyEntitlement));
        }

        //Calculate yearly addition
        decLeaveAddition = 0f;

        // Only additions dated on or before the leave end count, so an addition made later in the
        // year does not help earlier leave.
        for (intIndex = 0; intIndex < soLeaveAddition.getPropertyCount(); intIndex++) {
            sopProperty = (SoapObject) soLeaveAddition.getProperty(intIndex);
            dateEntry = DateTime.parse(sopProperty.getProperty("dateentry").toString().trim());
            if ((dateEntry.isBefore(dateEnd)) ||
                    (dateEntry.equals(dateEnd)))
                decLeaveAddition = decLeaveAddition + Float.parseFloat(sopProperty.getProperty("leavedays").toString());
        }
        txtLeaveAddition.setText(String.format("%,.2f",decLeaveAddition));

        //calculate available balance:  period proration + carry forward balance + yearly addition - leave utilization
        decPeriodProrata = Float.parseFloat(txtPeriodProrata.getText().toString());
        // Balance example: prorata 7.00 + carry forward 2 + additions 1 − utilized 4.5 = 5.50. The
        // utilized figure is the adjusted one written by the leave-type handler.
        decLeaveCarryForward = decCarryForward;
        decLeaveUtilized = Float.parseFloat(txtLeaveUtilized.getText().toString());
        decAvailableBalance = decPeriodProrata + decLeaveCarryForward + decLeaveAddition - decLeaveUtilized;
        txtAvailableBalance.setText(String.format("%,.2f",decAvailableBalance));
        txtLeaveCarryForward.setText(String.format("%,.2f",decLeaveCarryForward));

        //check for carry forward leave expiration and recalculation
        if (decLeaveCarryForward > 0) {
            // carryforwarperiod is the last month in which carried days can be used; 0 turns
            // expiry off, and leave ending in or before that month keeps the full carry forward.
            int intCarryforwardperiod = Integer.parseInt(sopSetting.getProperty("carryforwarperiod").toString());
            if ((dateEnd.getMonthOfYear() > intCarryforwardperiod) && (intCarryforwardperiod > 0)) {
                // Example: period 3 with leave ending in June sets expiry at 1 April. Records
                // ending before then used 1.5 days of a 4-day carry forward, so 2.5 days expire
                // and a balance of 5.50 becomes 3.00, with the carry-forward field showing EXPIRED
                // in gray.
                dateExpired = new DateTime(dateEnd.getYear(), intCarryforwardperiod, 1, 0, 0, 0, dtzMALAYSIA);
                dateExpired = dateExpired.plusMonths(1);
                decLeaveUtilized = 0f;
                for (intIndex = 0; intIndex < soLeaveUtilized.getPropertyCount(); intIndex++) {
                    sopProperty = (SoapObject) soLeaveUtilized.getProperty(intIndex);
                    DateTime dateEnd2 = DateTime.parse(sopProperty.getProperty("dateend").toString().trim());
                    if (dateEnd2.isBefore(dateExpired))
                        decLeaveUtilized = decLeaveUtilized + Float.parseFloat(sopProperty.getProperty("leavedays").toString());
                }
                if (decLeaveUtilized < decLeaveCarryForward) {
                    float decExpiredDays = decLeaveCarryForward - decLeaveUtilized;
                    txtAvailableBalance.setText(String.format("%,.2f", decAvailableBalance - decExpiredDays));
                    txtLeaveCarryForward.setText(dbHelper.getCaption(LeaveSubmission.this,"EXPIRED"));
                    txtLeaveCarryForward.setTextColor(Color.GRAY);
                } else {
                    txtLeaveCarryForward.setTextColor(Color.BLACK);
                }
            }
        }
        // Only a balance of zero or less recolors here (red); otherwise the field keeps the color
        // it already had.
        if (Float.parseFloat(txtAvailableBalance.getText().toString().trim()) <= 0) {
            txtAvailableBalance.setTextColor(Color.RED);
        }
    }
    ///END FORM EVENT REGION

    ///START STORED PROCEDURE REGION
    public boolean subTestDateGap(DateTime dateStartDate, DateTime dateEndDate, int pintSkipItemid) {
        // Returns false when the new period clashes with any other non-voided record of this staff
        // member, leaving out pintSkipItemid. A single clash is enough to fail.
        boolean blnValidDate = true;

        // Half day checks only the start date, since the half-day box sets the end equal to the
        // begin. A full-day record covering that date clashes; half-day records on exactly that
        // date may total 0.5, so one existing half leaves room for this one, but two (1.0) do not.
        if (cbxHalfday.isChecked()) {//half day
            strSqlCommand = "SELECT COUNT(*) FROM hrlmleavetrnx WHERE staffid=" + strStaffid
                    + " AND datevoid IS NULL AND datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateStartDate)
                    + "' AND dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateStartDate)
                    + "' AND halfday=0 AND itemid<>" + pintSkipItemid;
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this, strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if (Integer.parseInt(sopProperty.getProperty(0).toString()) > 0)
                blnValidDate = false;

            strSqlCommand = "SELECT SUM(leavedays) AS leavedays FROM hrlmleavetrnx"
                    + " WHERE staffid=" + strStaffid
                    + " AND datevoid IS NULL AND datebegin='" + spSystemProcedure.dateDateTimeToMDY(dateStartDate)
                    + "' AND dateend='" + spSystemProcedure.dateDateTimeToMDY(dateStartDate)
                    + "' AND halfday=1 AND itemid<>" + pintSkipItemid;
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            float decObject = 0.0f;
            if (spSystemProcedure.subSoapObjectFindProperty(sopProperty,"leavedays"))
                decObject = Float.parseFloat(sopProperty.getProperty("leavedays").toString());
            if (decObject > 0.5) {
                blnValidDate = false;
            }
        } else {//full day
            // Full day runs three counts: a record covering the start date, a record covering the
            // end date, and a record lying entirely inside the period. Together they catch every
            // overlap, e.g. a new 10–14 against an existing 12–13 is caught only by the third.
            // Half-day records also block full days here.
            strSqlCommand = "SELECT COUNT(*) FROM hrlmleavetrnx WHERE staffid=" + strStaffid
                    + " AND datevoid IS NULL AND datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateStartDate)
                    + "' AND dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateStartDate)
                    + "' AND itemid<>" + pintSkipItemid;
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if (Integer.parseInt(sopProperty.getProperty(0).toString().trim()) > 0)
                blnValidDate = false;

            strSqlCommand = "SELECT COUNT(*) FROM hrlmleavetrnx WHERE staffid=" + strStaffid
                    + " AND datevoid IS NULL AND datebegin<='" + spSystemProcedure.dateDateTimeToMDY(dateEndDate)
                    + "' AND dateend>='" + spSystemProcedure.dateDateTimeToMDY(dateEndDate)
                    + "' AND itemid<>" + pintSkipItemid;
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if (Integer.parseInt(sopProperty.getProperty(0).toString().trim()) != 0)
                blnValidDate = false;

            strSqlCommand = "SELECT COUNT(*) FROM hrlmleavetrnx WHERE staffid=" + strStaffid
                    + " AND datevoid IS NULL AND datebegin>='" + spSystemProcedure.dateDateTimeToMDY(dateStartDate) + "'"
                    + " AND dateend<='" + spSystemProcedure.dateDateTimeToMDY(dateEndDate) + "'"
                    + " AND itemid<>" + pintSkipItemid;
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);

            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if (Integer.parseInt(sopProperty.getProperty(0).toString().trim()) != 0)
                blnValidDate = false;
        }

        return blnValidDate;
    }


    ///END STORED PROCEDURE REGION
    private void ddlLeavetypeDatabind(){
        // Item order defines the leave type codes used throughout: 0 blank, 1 annual, 2 unpaid, 3
        // medical, 4 hospitalisation, 5 maternity, 6 paternity, 7 compassionate; records store the
        // position as leavetype.
        strItemList = new String[] {
                "",
                dbHelper.getCaption(LeaveSubmission.this,"ANNUALLEAVE")
                ,dbHelper.getCaption(LeaveSubmission.this,"UNPAIDLEAVE")
                ,dbHelper.getCaption(LeaveSubmission.this,"MEDICALLEAVE")
                ,dbHelper.getCaption(LeaveSubmission.this,"HOSPITALIZATION")
                ,dbHelper.getCaption(LeaveSubmission.this,"MATERNITYLEAVE")
                ,dbHelper.getCaption(LeaveSubmission.this,"PATERNITYLEAVE")
                ,dbHelper.getCaption(LeaveSubmission.this,"COMPANSSIONATELEAVE")
        };
        ddlLeavetype.setAdapter(new ArrayAdapter(LeaveSubmission.this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        // Loads the per-type rows that the date handlers index by position − 3, ordered by
        // leavetype so the indexes line up.
        strSqlCommand = "SELECT * FROM hrlmeventleave WHERE compcode=N'" + strCompcode + "'" + " ORDER BY leavetype";
        soLeavetype = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
    }

    private void ddlYearDatabind(){
        // Lists years from the company's earliest employment year (or the current year if that
        // date lies in the future) up to next year.
        ddlYear.setAdapter(null);
        //The earliest employment date gives the first year
        strSqlCommand = "SELECT MIN(dateemploy) AS dateemploy FROM employee WHERE compcode=N'" + strCompcode + "'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
        sopProperty = (SoapObject) soSoapObject.getProperty(0);
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty,"dateemploy")) {
            strObject = sopProperty.getProperty(0).toString().trim();
            dateBegin = DateTime.parse(strObject);
            if (dateBegin.isAfter(DateTime.now()))
                dateBegin = DateTime.now();
            // Subtracting the day of year lands on 31 December of the previous year, and one more
            // day gives 1 January, e.g. 15 March 2019 (day 74) becomes 1 January 2019.
            dateBegin = dateBegin.plusDays(-dateBegin.getDayOfYear());
            dateBegin = dateBegin.plusDays(1);

            //Checking for Maximum year (this + 1 year)
            dateEnd = DateTime.now().plusYears(1);

            //get year count between two dates (max to min)
            int intYears = Years.yearsBetween(dateBegin,dateEnd).getYears() + 1;
            strItemList = new String[intYears];
            int intIndex = 0;
            do {
                strItemList[intIndex] = Integer.toString(dateBegin.getYear());
                dateBegin = dateBegin.plusYears(1);
                intIndex++;
            } while (dateBegin.isBefore(dateEnd));
            ddlYear.setAdapter(new ArrayAdapter(LeaveSubmission.this, android.R.layout.simple_spinner_dropdown_item, strItemList));
            // The last item is next year, so count − 2 selects the current year.
            ddlYear.setSelection(ddlYear.getCount() - 2);
        } else {
            // Without an employment date there is no year list, so saving and choosing a leave
            // type are blocked.
            Toast.makeText(LeaveSubmission.this, dbHelper.getCaption(LeaveSubmission.this, "ERRMSG:EMPLOYEEINFORMATIONNOTSETUP"), Toast.LENGTH_LONG).show();
            btnSubmit.setEnabled(false);
            ddlLeavetype.setEnabled(false);
        }
    }

    /**
     * Counts calendardata rows flagged as workdays for the employee's calendar code between the
     * two dates, both ends included; e.g. Friday to Sunday with only Friday flagged gives 1. With
     * no calendar code or no rows it shows a toast, disables Submit and returns 0.
     */
    private int subWorkday() {
        int intIndex;
        int intWorkdays = 0;
        SoapObject soCalendarData;
        SoapObject sopCalendarData;

        if (sopEmployee.getProperty("calendar").equals("")) {
            Toast.makeText(LeaveSubmission.this,"Calendar for the employee not specified. Please contact CSS technician to assist.",Toast.LENGTH_LONG).show();
            btnSubmit.setEnabled(false);
        } else {
            strSqlCommand = "SELECT * FROM calendardata"
                    + " WHERE date>='" + spSystemProcedure.dateDMYtoMDY(txtDatebegin.getText().toString()) + "'"
                    + " AND date<='" + spSystemProcedure.dateDMYtoMDY(txtDateend.getText().toString()) + "'"
                    + " AND code=N'" + sopEmployee.getProperty("calendar").toString().trim() + "'";
            soCalendarData = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);

            if (soCalendarData.getPropertyCount() > 0) {
                for (intIndex = 0; intIndex < soCalendarData.getPropertyCount(); intIndex++) {
                    sopCalendarData = (SoapObject)soCalendarData.getProperty(intIndex);
                    if (Boolean.parseBoolean(sopCalendarData.getProperty("workday").toString()) == true)
                        intWorkdays = intWorkdays + 1;
                }
            } else {
                Toast.makeText(LeaveSubmission.this,"Working Calendar for the specified date range not available. Please contact CSS technician to assist.",Toast.LENGTH_LONG).show();
                btnSubmit.setEnabled(false);
            }
        }
        return intWorkdays;
    }

    /**
     * Checking the box makes the period one day (end = begin) of 0.50; unchecking sets 1.00
     * without recomputing the range. The date handlers clear it with setChecked, which does not
     * fire this click listener.
     */
    private void cbxHalfday_setOnClickListener() {
        cbxHalfday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbxHalfday.isChecked()) {
                    txtDateend.setText(txtDatebegin.getText().toString());
                    txtLeavedays.setText(String.format("%,.2f",0.5d));
                } else {
                    txtLeavedays.setText(String.format("%,.2f",1.0d));
                }
            }
        });
    }

    /**
     * The button's own caption holds the step: showing UPDATECLINICALINFO means the next click
     * unlocks the fields and relabels it SAVE; any other caption means save the fields.
     */
    private void btnClinicalInfoEdit_setOnClickListener() {
        String strErrorMessage;

        if (btnClinicalInfoEdit.getText().toString().equals(dbHelper.getCaption(LeaveSubmission.this, "UPDATECLINICALINFO"))) {
            txtClinicname.setEnabled(true);
            txtMedicalcertno.setEnabled(true);
            btnClinicalInfoEdit.setText(dbHelper.getCaption(LeaveSubmission.this, "SAVE"));
            btnClinicalInfoCancel.setVisibility(View.VISIBLE);
        } else { //update clinical information
            // Both clinic fields are required; missing labels are joined into one toast.
            strErrorMessage = "";

            // mandatory fields entry checking
            if (txtClinicname.getText().toString().trim().equals(""))
                strErrorMessage = strErrorMessage + " " + tvClinicname.getText().toString();
            if (txtMedicalcertno.getText().toString().trim().equals(""))
                strErrorMessage = strErrorMessage + " " + tvMedicalcertno.getText().toString();
            if (!strErrorMessage.isEmpty()) {
                Toast.makeText(LeaveSubmission.this, dbHelper.getCaption(LeaveSubmission.this, "ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG).show();
                return;
            }

            //string field illegal character checking
            if (spSystemProcedure.subIllegalCharacter(LeaveSubmission.this, txtClinicname, tvClinicname)) {
                // A true result from subIllegalCharacter for either field stops the save.
                return;
            } else if (spSystemProcedure.subIllegalCharacter(LeaveSubmission.this, txtMedicalcertno, tvMedicalcertno)) {
                return;
            }

            // The update is keyed by task id and touches only the two clinic columns, so it works
            // without edit mode.
            strSqlCommand = "UPDATE hrlmleavetrnx"
                    + " SET clinicname='" + txtClinicname.getText().toString().trim().replace("'", "''") + "'"
                    + ", medicalcertno='" + txtMedicalcertno.getText().toString().trim().replace("'", "''") + "'"
                    + " WHERE taskid=" + strTaskid;
            spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);

            // The first task row by itemid gives the assigned user, who then receives the
            // clinical-update message.
            strSqlCommand = "SELECT * FROM potasks WHERE taskid=" + strTaskid + " ORDER BY itemid";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LeaveSubmission.this,strSqlCommand);
            SoapObject sopPotasks = (SoapObject) soSoapObject.getProperty(0);

            String strAssignUser = sopPotasks.getProperty("assignuser").toString().trim();
            sopPotasks.getProperty("jobdocument").toString().trim();

            spSystemProcedure.subMessagelogInsert(LeaveSubmission.this, strTaskid,
                    strLoginUserDept + " " + strLoginUserCode,
                    strAssignUser,
                    dbHelper.getCaption(LeaveSubmission.this, "MEDICALLEAVE"),
                    dbHelper.getCaption(LeaveSubmission.this, "UPDATECLINICALINFO"), "");

            // Returns the section to its locked state with the caption that makes the next click
            // unlock it again.
            txtClinicname.setEnabled(false);
            txtMedicalcertno.setEnabled(false);
            btnClinicalInfoEdit.setText(dbHelper.getCaption(LeaveSubmission.this, "UPDATECLINICALINFO"));
            btnClinicalInfoCancel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores the clinic fields from the record row loaded by subFormFillData and locks them,
     * undoing unsaved typing.
     */
    private void btnClinicalInfoCancel_setOnClickListener() {
        if (spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx,"clinicname"))
            txtClinicname.setText(sopLeavetrnx.getProperty("clinicname").toString().trim());
        else
            txtClinicname.setText("");
        if (spSystemProcedure.subSoapObjectFindProperty(sopLeavetrnx,"medicalcertno"))
            txtMedicalcertno.setText(sopLeavetrnx.getProperty("medicalcertno").toString().trim());
        else
            txtMedicalcertno.setText("");
        txtClinicname.setEnabled(false);
        txtMedicalcertno.setEnabled(false);
        btnClinicalInfoEdit.setText(dbHelper.getCaption(LeaveSubmission.this,"UPDATECLINICALINFO"));
        btnClinicalInfoCancel.setVisibility(View.INVISIBLE);

    }

    /////////////EVENT GUI//////////

    private void txtDatebegin_setOnClickListener() {
        // Runs after a begin date is picked: checks it lies in the selected year, fixes the end
        // date for the leave type, and recomputes the day count and, for annual and unpaid leave,
        // the proration.
        DateTime dateBegin;
        DateTime dateEnd;
        int intLeavedays;
        int intWorkdays;
        // Placeholder row, read only for positions above 2, where it is replaced by row position −
        // 3.
        SoapObject sopLeavetype = new SoapObject();

        dateBegin = spSystemProcedure.dateDMYtoDateTime(txtDatebegin.getText().toString());
        // A date outside the selected year is cleared with a toast, because all the year's figures
        // were computed for that year.
        if (dateBegin.getYear() != Integer.parseInt(ddlYear.getSelectedItem().toString())) {
            Toast.makeText(LeaveSubmission.this, dbHelper.getCaption(LeaveSubmission.this, "POLS:DATENOTWITHINYEAR"), Toast.LENGTH_LONG).show();
            txtDatebegin.setText("");
        } else {
            // An empty end takes the begin date and an end before the begin is pulled up to it, so
            // the count below is never negative.
            if (txtDateend.getText().toString().equals("")) {
                txtDateend.setText(txtDatebegin.getText().toString());
            }

            dateEnd = spSystemProcedure.dateDMYtoDateTime(txtDateend.getText().toString());
            if (dateEnd.isBefore(dateBegin)){
                txtDateend.setText(txtDatebegin.getText().toString());
            }

            intLeavedays = 0;
            if (ddlLeavetype.getSelectedItemPosition() > 2) {
                sopLeavetype = (SoapObject) soLeavetype.getProperty(ddlLeavetype.getSelectedItemPosition()-3);
                // The type's day count is parsed as a float and truncated, e.g. "60.00" becomes
                // 60.
                intLeavedays = (int) Float.parseFloat(sopLeavetype.getProperty("leavedays").toString());
            }

            // Types 1 to 4 are forced to a single day (end = begin); types 5 to 7 end leavedays −
            // 1 days after the begin, e.g. 3 days from 5/03/2024 ends on 7/03/2024.
            if (ddlLeavetype.getSelectedItemPosition() == 1 ||
                    ddlLeavetype.getSelectedItemPosition() == 2) {//gajicuti || cuticuti_gaji
                txtDateend.setText(txtDatebegin.getText().toString());
                subPeriodProrata();
            } else if (ddlLeavetype.getSelectedItemPosition() == 3) {//cuti sakit
                txtDateend.setText(txtDatebegin.getText().toString());
            } else if (ddlLeavetype.getSelectedItemPosition()== 4) {//cuti dirawat
                txtDateend.setText(txtDatebegin.getText().toString());
            } else if (ddlLeavetype.getSelectedItemPosition() == 5) {//cuti bersalin
                txtDateend.setText(spSystemProcedure.dateDateTimeToDMY(dateBegin.plusDays(intLeavedays - 1)));
            } else if (ddlLeavetype.getSelectedItemPosition() == 6) {//cuti paterniti
                txtDateend.setText(spSystemProcedure.dateDateTimeToDMY(dateBegin.plusDays(intLeavedays - 1)));
            } else if (ddlLeavetype.getSelectedItemPosition() == 7) {//cuti pampasan
                txtDateend.setText(spSystemProcedure.dateDateTimeToDMY(dateBegin.plusDays(intLeavedays - 1)));
            }
            dateEnd = spSystemProcedure.dateDMYtoDateTime(txtDateend.getText().toString());

            //totaldays calculation
            intLeavedays = Days.daysBetween(dateBegin, dateEnd).getDays() + 1;
            txtLeavedays.setText(Integer.toString(intLeavedays));

            if (ddlLeavetype.getSelectedItemPosition() == 1 ||
                    ddlLeavetype.getSelectedItemPosition() == 2) {//gajicuti || cuticuti_gaji
                intWorkdays = subWorkday();
                txtLeavedays.setText(Integer.toString(intWorkdays));
            } else if (ddlLeavetype.getSelectedItemPosition() > 2) {
                if (Boolean.parseBoolean(sopLeavetype.getProperty("workday").toString()) == true){
                    intWorkdays = subWorkday();
                    txtLeavedays.setText(Integer.toString(intWorkdays));
                }
            }
            // A new begin date cancels any half-day choice, since the count above is in whole
            // days.
            cbxHalfday.setChecked(false);
        }
    }

    /**
     * Runs after an end date is picked: checks the year, keeps the begin on or before the end,
     * reprorates annual and unpaid leave, and recomputes the day count. Unlike the begin handler
     * it does not force the end by leave type.
     */
    private void txtDateend_setOnClickListener() {
        DateTime dateBegin;
        DateTime dateEnd;
        SoapObject sopLeavetype = new SoapObject();
        int intLeavedays;
        int intWorkdays;

        dateEnd = spSystemProcedure.dateDMYtoDateTime(txtDateend.getText().toString());
        if (dateEnd.getYear() != Integer.parseInt(ddlYear.getSelectedItem().toString())) {
            Toast.makeText(LeaveSubmission.this, dbHelper.getCaption(LeaveSubmission.this, "POLS:DATENOTWITHINYEAR"), Toast.LENGTH_LONG).show();
            txtDateend.setText("");
        } else {
            // An empty begin takes the end date, and a begin after the end is pulled back to it.
            if (txtDatebegin.getText().toString().equals("")) {
                txtDatebegin.setText(txtDateend.getText().toString());
            }

            dateBegin = spSystemProcedure.dateDMYtoDateTime(txtDatebegin.getText().toString());
            if (dateEnd.isBefore(dateBegin)){
                txtDatebegin.setText(txtDateend.getText().toString());
            }

            if (ddlLeavetype.getSelectedItemPosition() > 2) {
                sopLeavetype = (SoapObject) soLeavetype.getProperty(ddlLeavetype.getSelectedItemPosition()-3);
            }

            if ((ddlLeavetype.getSelectedItemPosition() == 1) || (ddlLeavetype.getSelectedItemPosition() == 2)) {//gajicuti || cuticuti_gaji
                subPeriodProrata();
            }

            // The begin text is parsed again because the step above may have changed it after
            // dateBegin was read.
            intLeavedays = Days.daysBetween(spSystemProcedure.dateDMYtoDateTime(txtDatebegin.getText().toString()), dateEnd).getDays() + 1;
            txtLeavedays.setText(Integer.toString(intLeavedays));


            if (ddlLeavetype.getSelectedItemPosition() == 1 || ddlLeavetype.getSelectedItemPosition() == 2) {//gajicuti || cuticuti_gaji
                intWorkdays = subWorkday();
                txtLeavedays.setText(Integer.toString(intWorkdays));
            } else if (ddlLeavetype.getSelectedItemPosition() > 2) {//special leave
                if (Boolean.parseBoolean(sopLeavetype.getProperty("workday").toString()) == true){
                    intWorkdays = subWorkday();
                    // Special leave on working days is shown with two decimals, e.g. "3.00", while
                    // the annual branch shows a whole number.
                    txtLeavedays.setText(String.format("%,.2f",(double) intWorkdays));
                }
            }
            // Clears half day as the begin handler does.
            cbxHalfday.setChecked(false);
        }
    }

    ///END FORM CONTROL EVENT///

    ///START SYSTEM CONTROL EVENT REGION///
    @Override
    protected Dialog onCreateDialog(int id) {

        // Both dialogs open on today's date and call the shared datePickerListener; any other id
        // returns null, so no dialog is shown.
        Dialog dlgDateDialog = null;

        // DatePickerDialog months are zero-based, Joda months start at 1
        switch (id)
        {

            case DATE_DIALOG_ID1: //btnDatebegin
                dlgDateDialog = new DatePickerDialog(txtDatebegin.getContext(), datePickerListener,
                        DateTime.now().getYear(),
                        DateTime.now().getMonthOfYear() - 1,
                        DateTime.now().getDayOfMonth());
                break;

            case DATE_DIALOG_ID2://btnDateend
                dlgDateDialog = new DatePickerDialog(txtDateend.getContext(), datePickerListener,
                        DateTime.now().getYear(),
                        DateTime.now().getMonthOfYear() - 1,
                        DateTime.now().getDayOfMonth());
                break;

        }

        return dlgDateDialog;
    }

    /**
     * Shared by both date dialogs; strButtonID decides which field gets the picked date and which
     * handler recomputes from it.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // called when a date is set in the dialog
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            cldCalendar.set(Calendar.YEAR, selectedYear);
            cldCalendar.set(Calendar.MONTH, selectedMonth);
            cldCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
            // Format example: year 2024, zero-based month 2, day 5 gives "5/03/2024", which the
            // handlers parse back with dateDMYtoDateTime.
            String myFormat = "d/MM/yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

            switch (strButtonID) {
                case "btnDatebegin":
                    txtDatebegin.setText(sdf.format(cldCalendar.getTime()));
                    txtDatebegin_setOnClickListener();
                    break;
                case "btnDateend":
                    txtDateend.setText(sdf.format(cldCalendar.getTime()));
                    txtDateend_setOnClickListener();
                    break;
            }
            // Moves the inline picker to the date just chosen.
            dpDatePicker.init(selectedYear, selectedMonth, selectedDay, null);
        }
    };

    /**
     * Inflates menu_sales_status into the action bar and shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sales_status, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action. For any other item, the home button first
     * reopens LeaveApproval when this form was started from it, then the default handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean blnReturn = true;

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

        } else {
            if (id == android.R.id.home) {
                if ("LeaveApproval".equals(strParentActivity))
                    startActivity(new Intent(LeaveSubmission.this, LeaveApproval.class)
                            .putExtra("activity", this.getClass().getSimpleName()));
            }
            blnReturn = super.onOptionsItemSelected(item);
        }
        return blnReturn;
    }

    /**
     * The default back handling runs first; when the form came from LeaveApproval, that screen is
     * then started again with this class name as its "activity" extra.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if ("LeaveApproval".equals(strParentActivity))
            startActivity(new Intent(LeaveSubmission.this, LeaveApproval.class)
                    .putExtra("activity", this.getClass().getSimpleName()));
    }
    ///END SYSTEM CONTROL EVENT REGION///
}
