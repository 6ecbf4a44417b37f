package com.callevo.cssmobile9;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.joda.time.DateTime;
import org.ksoap2.serialization.SoapObject;

/**
 * All fields are static, so each run of onCreate overwrites the same slots, and every click or
 * selection handler reads whatever the most recent onCreate stored there.
 */
public class RedhdCustomerService extends AppCompatActivity
{
    /**
     * Helper created in onCreate; its methods run every web-service SQL call, the date-format
     * conversions, the registration-number requests, the task and message-log inserts and the
     * input-character checks used below.
     */
    private static SystemProcedure spSystemProcedure;
    /**
     * Source of every caption on this screen; each widget label, toast and dialog text is looked
     * up by a key through getCaption(context, key).
     */
    private static DBHelper dbHelper;

    private static Button btnAttachFile;
    private static Button btnAttachImage;
    /**
     * subFormEditMode sets btnSave, btnEdit and btnCancel for each mode, while btnSubmit is
     * enabled or disabled by subTaskCloseSetting according to the close checkbox.
     */
    private static Button btnSave;
    private static Button btnEdit;
    private static Button btnCancel;
    private static Button btnSubmit;

    /**
     * Hidden when the screen is opened from the inbox, which leaves only viewing, assignment and
     * submission available there.
     */
    private static LinearLayout llCommandButton;
    private static LinearLayout llPropertyInfo;
    private static LinearLayout llTaskInfo;
    private static LinearLayout llAssignment;
    private static LinearLayout llAssigneeObserver;
    /**
     * llAttachment, llAssignment, llSubmit and llActionZone are made visible only by view mode;
     * add and edit modes hide some or all of them.
     */
    private static LinearLayout llAttachment;
    private static LinearLayout llSubmit;
    private static LinearLayout llActionZone;

    private static TextView tvDocno;
    private static TextView tvDateentry;
    private static TextView tvContactname;
    private static TextView tvEventtype;
    private static TextView tvEventdscp;
    private static TextView tvDefectcode;
    private static TextView tvDefectlocation;
    private static TextView tvSeverity;
    private static TextView tvPriority;
    private static TextView tvDatetargetorg;
    private static TextView tvDatecomplete;
    private static TextView tvAddAssignee;
    private static TextView tvAssignee;
    private static TextView tvObserver;
    private static TextView tvAddObserver;
    private static TextView tvAction;
    private static TextView tvDateAction;
    private static TextView tvDeptcode;
    private static TextView tvLotno;
    private static TextView tvLotAddress;
    private static TextView tvMessage;
    private static TextView tvStatus;
    private static TextView tvActionZone;
    /**
     * Declared as a TextView even though it carries the txt prefix of the edit fields; it holds
     * the text built by subMessageZone for the current task.
     */
    private static TextView txtActionZone;

    private static EditText txtLotAddress;
    private static EditText txtDocno;
    private static EditText txtDateentry;
    private static EditText txtContactname;
    /**
     * Filled only when the loaded row actually contains datetargetorg or datecomplete; subSubmit
     * checks whether txtDatetargetorg is empty to decide whether a revised date is also the first
     * target date.
     */
    private static EditText txtDatetargetorg;
    private static EditText txtDatecomplete;
    private static EditText txtEventdscp;
    private static EditText txtDefectlocation;
    private static EditText txtDateaction;
    private static EditText txtMessage;

    private static Spinner ddlDeptcode;
    private static Spinner ddlLotno;
    private static Spinner ddlEventtype;
    private static Spinner ddlDefectcode;
    private static Spinner ddlAssignee;
    /**
     * The selected positions of ddlSeverity and ddlPriority are written directly as the numeric
     * severity and priority columns, and the stored numbers are turned back into positions on
     * load, so the item order in their bind methods must not change.
     */
    private static Spinner ddlSeverity;
    private static Spinner ddlPriority;
    private static Spinner ddlObserver;
    private static Spinner ddlAction;
    /**
     * Never enabled for input; its position mirrors the status column, which runs from 0 to 4 in
     * the order listed above ddlStatusDatabind.
     */
    private static Spinner ddlStatus;

    /**
     * Visible only for finished events the user may close; checking or unchecking it writes the
     * close flags at once through its click handler.
     */
    private static CheckBox cbxEventclose;

    /**
     * Row i of each list is the assignuser of row i in soAssignee or soObserver, and the click
     * handlers use the clicked position to index those same result objects.
     */
    private static ListView lvAssignee;
    private static ListView lvObserver;

    // ====== S0 ====== BASIC PARAMETER =================================================
    private static String strSqlCommand;
    /**
     * Result of the most recent query; any later query replaces it, so a value read from it must
     * be used before the next web-service call.
     */
    private static SoapObject soSoapObject;
    /**
     * The row currently being read; subFormFillData and the removal handlers both point it at
     * different rows.
     */
    private static SoapObject sopProperty;
    // ====== E0 ====== BASIC PARAMETER =================================================

    // ====== S1 ====== PUBLIC PARAMETER ================================================
    private static SoapObject soAssignee;
    private static SoapObject soObserver;
    /**
     * Private preferences file holding the login user, connection settings, the task and item ids,
     * the edit mode and the registration number passed between calls.
     */
    private static SharedPreferences spUserSettings;
    /**
     * Scratch array rebuilt by each bind method and by subFormFillData; each caller hands it to a
     * new adapter right away.
     */
    private static String[] strItemList;
    private static int intIndex;
    /**
     * Position returned by the spinner lookups; a negative value means the stored value is not in
     * the list.
     */
    private static int intItemPosition;
    /**
     * Collects the labels of invalid fields in subSubmit, each preceded by a space.
     */
    private static String strErrorMessage;
    /**
     * strServer, strDatabaseName and strWebservice are read once in onCreate and passed on to
     * subTableInfo and subTaskInsert.
     */
    private static String strServer;
    private static String strDatabaseName;
    private static String strWebservice;
    /**
     * Taken from the intent extra named activity; in view mode it is compared with "Inbox" by
     * calling equals on it, so it must not be null when the stored mode is 3.
     */
    private static String strParentActivity;
    private static String strDefault;
    private static String strLoginUserCode;
    private static String strLoginUserDept;
    /**
     * A level above 0 lets the user see the close checkbox on any finished event, not only on
     * events the user created.
     */
    private static int intLoginUserLevel;
    /**
     * 1 is add, 2 is edit and 3 is view; subFormEditMode stores every mode it applies here so
     * subCancel can tell whether an add is being abandoned.
     */
    private static int intFormEditMode;
    /**
     * 0 when the user owns the task item, otherwise the item's assignrole, or 2 when the item row
     * is missing; the removal handlers deny removal for role 2, and for role 1 unless the user
     * added the row.
     */
    private static int intAssignrole;
    /**
     * Task and item ids are kept as strings because they are only ever concatenated into SQL text.
     */
    private static String strTaskid;
    private static String strTaskItemid;
    /**
     * Set by subSoapObjectFindProperty for each optional date column before that column is read.
     */
    private boolean blnSOPropertyFound;
    // ====== E1 ====== PUBLIC PARAMETER ================================================

    // ====== S2 ====== EVENT PARAMETER =================================================
    private static SoapObject soEventMain;
    // ====== E2 ====== EVENT PARAMETER =================================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById call below, or each lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redhd_customer_service);

        // ====== S0 ====== SYSTEM LOGO =====================================================================
        ActionBar actionBar = getSupportActionBar();
        // Assumes the theme supplies a support action bar; a null return here would stop onCreate
        // at once.
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // ====== E0 ====== SYSTEM LOGO =====================================================================

        // ====== S0 ====== SYSTEM PARAMETER ================================================================
        spSystemProcedure = new SystemProcedure();
        // The same named preferences file is used by every method that reads or stores user
        // settings.
        spUserSettings = getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        // Built with this activity as context; it is needed by every caption lookup that follows.
        dbHelper = new DBHelper(this);
        // ====== E0 ====== SYSTEM PARAMETER ================================================================

        // ====== S0 ====== WIDGET INITIAL ==================================================================
        llCommandButton = (LinearLayout) findViewById(R.id.llCommandButton);
        // Every widget reference is stored in a static field, so these lookups must run before any
        // bind, fill or mode method touches a widget.
        llPropertyInfo = (LinearLayout) findViewById(R.id.llPropertyInfo);
        llTaskInfo = (LinearLayout) findViewById(R.id.llTaskInfo);
        llAssignment = (LinearLayout) findViewById(R.id.llAssignment);
        llAssigneeObserver = (LinearLayout) findViewById(R.id.llAssigneeObserver);
        llAttachment = (LinearLayout) findViewById(R.id.llAttachment);
        llSubmit = (LinearLayout) findViewById(R.id.llSubmit);
        llActionZone = (LinearLayout) findViewById(R.id.llActionZone);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnAttachFile = (Button) findViewById(R.id.btnAttachFile);
        btnAttachImage = (Button) findViewById(R.id.btnAttachImage);
        cbxEventclose = (CheckBox) findViewById(R.id.cbxEventclose);

        lvAssignee = (ListView) findViewById(R.id.lvAssignee);
        lvObserver = (ListView) findViewById(R.id.lvObserver);

        ddlDeptcode = (Spinner) findViewById(R.id.ddlDeptcode);
        ddlLotno = (Spinner) findViewById(R.id.ddlLotno);
        ddlEventtype = (Spinner) findViewById(R.id.ddlEventtype);
        ddlDefectcode = (Spinner) findViewById(R.id.ddlDefectcode);
        ddlSeverity = (Spinner) findViewById(R.id.ddlSeverity);
        ddlPriority = (Spinner) findViewById(R.id.ddlPriority);
        ddlAssignee = (Spinner) findViewById(R.id.ddlAssignee);
        ddlObserver = (Spinner) findViewById(R.id.ddlObserver);
        ddlAction = (Spinner) findViewById(R.id.ddlAction);
        ddlStatus = (Spinner) findViewById(R.id.ddlStatus);

        txtDocno = (EditText) findViewById(R.id.txtDocno);
        txtDateentry = (EditText) findViewById(R.id.txtDateentry);
        txtLotAddress = (EditText) findViewById(R.id.txtLotAddress);
        txtContactname = (EditText) findViewById(R.id.txtContactname);
        txtEventdscp = (EditText) findViewById(R.id.txtEventdscp);
        txtDefectlocation = (EditText) findViewById(R.id.txtDefectlocation);
        txtDatetargetorg = (EditText) findViewById(R.id.txtDatetargetorg);
        txtDatecomplete = (EditText) findViewById(R.id.txtDatecomplete);
        txtDateaction = (EditText) findViewById(R.id.txtDateaction);
        txtMessage = (EditText) findViewById(R.id.txtMessage);

        tvDocno = (TextView) findViewById(R.id.tvDocno);
        tvDateentry = (TextView) findViewById(R.id.tvDateentry);
        tvDeptcode = (TextView) findViewById(R.id.tvDeptcode);
        tvLotno = (TextView) findViewById(R.id.tvLotno);
        tvLotAddress = (TextView) findViewById(R.id.tvLotAddress);
        tvContactname = (TextView) findViewById(R.id.tvContactname);
        tvEventtype = (TextView) findViewById(R.id.tvEventtype);
        tvEventdscp = (TextView) findViewById(R.id.tvEventdscp);
        tvDefectcode = (TextView) findViewById(R.id.tvDefectcode);
        tvDefectlocation = (TextView) findViewById(R.id.tvDefectlocation);
        tvSeverity = (TextView) findViewById(R.id.tvSeverity);
        tvPriority = (TextView) findViewById(R.id.tvPriority);
        tvDatetargetorg = (TextView) findViewById(R.id.tvDatetargetorg);
        tvDatecomplete = (TextView) findViewById(R.id.tvDatecomplete);
        tvAssignee = (TextView) findViewById(R.id.tvAssignee);
        tvObserver = (TextView) findViewById(R.id.tvObserver);
        tvAddAssignee = (TextView) findViewById(R.id.tvAddAssignee);
        tvAddObserver = (TextView) findViewById(R.id.tvAddObserver);
        tvAction = (TextView) findViewById(R.id.tvAction);
        tvDateAction = (TextView) findViewById(R.id.tvDateaction);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvActionZone = (TextView) findViewById(R.id.tvActionZone);
        txtActionZone = (TextView) findViewById(R.id.txtActionZone);
        // ====== E0 ====== WIDGET INITIAL ==================================================================

        // ====== S0 ====== WIDGET CAPTION ==================================================================
        setTitle(dbHelper.getCaption(this, "REDHDCSE"));
        // The screen title and every label come from dbHelper by key, so wording changes belong
        // with the caption data, not in this class.
        tvDocno.setText(dbHelper.getCaption(this, "DOCNO"));
        tvDateentry.setText(dbHelper.getCaption(this, "DATEENTRY"));
        tvDeptcode.setText(dbHelper.getCaption(this, "PHASECODE"));
        tvLotno.setText(dbHelper.getCaption(this, "LOTNO"));
        tvLotAddress.setText(dbHelper.getCaption(this, "LOTADDRESS"));
        tvContactname.setText(dbHelper.getCaption(this, "CONTACTPERSON"));
        tvEventtype.setText(dbHelper.getCaption(this, "EVENTTYPE"));
        tvEventdscp.setText(dbHelper.getCaption(this, "EVENTDSCP"));
        tvDefectcode.setText(dbHelper.getCaption(this, "DEFECTCODE"));
        tvDefectlocation.setText(dbHelper.getCaption(this, "LOCATION"));
        tvSeverity.setText(dbHelper.getCaption(this, "SEVERITY"));
        tvPriority.setText(dbHelper.getCaption(this, "PRIORITY"));
        tvDatetargetorg.setText(dbHelper.getCaption(this, "ORIGINALTARGETDATE"));
        tvDatecomplete.setText(dbHelper.getCaption(this, "ACTUALCOMPLETION"));
        tvAssignee.setText(dbHelper.getCaption(this, "ASSIGNEE"));
        tvObserver.setText(dbHelper.getCaption(this, "OBSERVER"));
        tvAddAssignee.setText(dbHelper.getCaption(this, "ADDASSIGNEE"));
        tvAddObserver.setText(dbHelper.getCaption(this, "ADDOBSERVER"));
        tvAction.setText(dbHelper.getCaption(this, "ACTION"));
        tvDateAction.setText(dbHelper.getCaption(this, "DATEACTION"));
        tvMessage.setText(dbHelper.getCaption(this, "MESSAGE"));
        tvStatus.setText(dbHelper.getCaption(this, "STATUS"));
        tvActionZone.setText(dbHelper.getCaption(this, "ACTIONZONE"));

        // Button captions are set once here; btnAttachFile and btnAttachImage are captioned later
        // in subFormFillData, where the attachment counts are added.
        btnSave.setText(dbHelper.getCaption(this, "SAVE"));
        btnEdit.setText(dbHelper.getCaption(this, "EDIT"));
        btnCancel.setText(dbHelper.getCaption(this, "CANCEL"));
        btnSubmit.setText(dbHelper.getCaption(this, "SUBMIT"));
        cbxEventclose.setText(dbHelper.getCaption(this, "CLOSETASK"));
        // ====== E0 ====== WIDGET CAPTION ==================================================================

        // ====== S3 ====== FORM SETTING ====================================================================
        ddlStatus.setEnabled(false);
        // Invisible keeps the image button's space in the layout while hiding it; subFormFillData
        // still sets its caption and colours.
        btnAttachImage.setVisibility(View.INVISIBLE);
        // ====== E3 ====== FORM SETTING ====================================================================

        // ====== S1 ====== GET PUBLIC PARAMETERS ============================================================
        strParentActivity = getIntent().getStringExtra("activity");
        // Missing settings default to an empty string or 0, so an unset user code yields empty
        // department and lot lists and a login level of 0.
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strLoginUserDept = spUserSettings.getString("LoginUserDept", "");
        intLoginUserLevel = spUserSettings.getInt("LoginUserLevel", 0);
        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        // ====== E1 ====== GET PUBLIC PARAMETERS ============================================================

        // ====== S1 ====== DROPDOWNLIST BIND ===============================================================
        ddlDeptcodeDatabind();
        // The phase dropdown is bound just before this call; the lot dropdown is not bound here at
        // all and is filled either by the phase selection listener or by subFormFillData.
        ddlEventtypeDatabind();
        ddlSeverityDatabind();
        ddlPriorityDatabind();
        ddlDefectcodeDatabind();
        ddlActionDatabind();
        ddlAssigneeDatabind();
        ddlObserverDatabind();
        // Besides filling the list, this attaches the listener that colours the status text.
        ddlStatusDatabind();
        // ====== E1 ====== DROPDOWNLIST BIND ===============================================================

        intFormEditMode = spUserSettings.getInt("intFormEditMode", 3);
        // The mode comes from settings and defaults to 3; a stored 2 matches neither branch, so
        // the form is then neither filled nor switched to any mode.
        if (intFormEditMode == 1)
        {
            // Add mode fills defaults only; no record is loaded and no task id is read.
            subAdd();
        }
        else if (intFormEditMode == 3)
        {
            // Both ids default to 0 in settings, which becomes the string "0" in the SQL below.
            strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
            strTaskItemid = Integer.toString(spUserSettings.getInt("intItemid", 0));

            // Only an inbox opening looks up the user's own task item and sets intAssignrole;
            // other callers keep whatever value the static field already holds.
            if (strParentActivity.equals("Inbox"))
            {
                llCommandButton.setVisibility(View.GONE);

                // Loads the task item chosen in the inbox, whose usercode and assignrole decide
                // the user's removal rights.
                strSqlCommand = "SELECT * FROM potasks WHERE itemid=" + strTaskItemid;
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this,strSqlCommand);
                // When validation fails, the reconnect screen is started, but this method keeps
                // running with the same result object.
                if (!spSystemProcedure.subSoapObjectValidate(soSoapObject,"itemid"))
                {
                    // Passes this activity's simple class name so the reconnect screen knows where
                    // the request came from.
                    startActivity(new Intent(this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
                } //-- if --

                // An empty result means the item no longer exists, and the role is then set to 2.
                if (soSoapObject.getPropertyCount() > 0)
                {
                    sopProperty = (SoapObject) soSoapObject.getProperty(0);
                    // The owner of the item gets role 0, which the removal handlers never deny.
                    if (sopProperty.getProperty("usercode").toString().trim().equals(strLoginUserCode))
                    {
                        intAssignrole = 0;
                    }
                    else
                    {
                        // Otherwise the stored role is parsed; a non-numeric value here would
                        // throw NumberFormatException.
                        intAssignrole = Integer.parseInt(sopProperty.getProperty("assignrole").toString());
                    }
                }
                else
                {
                    // With role 2 the removal handlers refuse every removal.
                    intAssignrole = 2;
                }
            }

            // Must run after the dropdowns are bound, because it selects stored values by position
            // in those lists.
            subFormFillData();
            // Loads the message history for the task into the action zone.
            txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));
            // View mode locks the record fields and shows the assignment, attachment, submit and
            // action-zone sections.
            subFormEditMode(3);
        }

        // The four command buttons only forward to the sub methods, which hold all the logic.
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                subSave();
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                subEdit();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                subCancel();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                subSubmit();
            }
        });

        // Inside the listener this is the anonymous class, so the activity extra here carries that
        // class's simple name rather than this activity's.
        btnAttachFile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(RedhdCustomerService.this, FileDownload.class).putExtra("activity", this.getClass().getSimpleName()));
            }
        });

        btnAttachImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        // ====== S3 ====== EVENT LISTENERS =================================================================
        lvAssignee_setOnItemClickListener();
        lvObserver_setOnItemClickListener();
        cbxEventclose_setOnClickListener();
        ddlAction_setOnItemSelectedListener();
        ddlAssignee_setOnItemSelectedListener();
        ddlObserver_setOnItemSelectedListener();
        // ====== E3 ====== EVENT LISTENERS =================================================================
    }

    // ====== S2 ====== WINFORM FORM EDIT MODE ========================================================
    private void subFormEditMode(int intMode)
    {
        // Recorded before the switch, so any value is stored even when no case matches it.
        intFormEditMode = intMode;
        // Only 1, 2 and 3 are handled; any other value changes no widget.
        switch (intMode)
        {
            // Add mode opens every record field, including event type, while attachments stay
            // disabled because no task exists yet.
            case 1: // Add Record
                ddlDeptcode.setEnabled(true);
                ddlLotno.setEnabled(true);
                txtLotAddress.setEnabled(true);
                txtContactname.setEnabled(true);
                ddlEventtype.setEnabled(true);
                txtEventdscp.setEnabled(true);
                ddlDefectcode.setEnabled(true);
                txtDefectlocation.setEnabled(true);
                ddlSeverity.setEnabled(true);
                ddlPriority.setEnabled(true);
                ddlStatus.setEnabled(false);

                btnAttachFile.setEnabled(false);
                btnAttachImage.setEnabled(false);
                // The action zone and the submit button are hidden, since there is no history or
                // assignment for a record that is being added.
                llActionZone.setVisibility(View.INVISIBLE);

                btnSave.setEnabled(true);
                btnEdit.setEnabled(false);
                btnCancel.setEnabled(true);
                btnSubmit.setVisibility(View.INVISIBLE);
                break;

            // Event type is not opened here; the count query below decides it together with the
            // phase, lot, address and contact fields.
            case 2: // Edit Existing Record
                ddlDeptcode.setEnabled(true);
                ddlLotno.setEnabled(true);
                txtLotAddress.setEnabled(true);
                txtContactname.setEnabled(true);
                txtEventdscp.setEnabled(true);
                ddlDefectcode.setEnabled(true);
                txtDefectlocation.setEnabled(true);
                ddlSeverity.setEnabled(true);
                ddlPriority.setEnabled(true);
                ddlStatus.setEnabled(false);

                // Counts the items of this task with a non-empty assigned department or assigned
                // user, because SQL treats a string greater than '' as non-empty.
                strSqlCommand = "SELECT COUNT(*) FROM potasks WHERE taskid=" + strTaskid
                         + " AND (assigndept>'' OR assignuser>'')";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
                // The count sits in the first column of the first row; with 0 the location and
                // contact fields open, and with any larger count, such as 2, they stay locked.
                if (Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString()) == 0) {
                    ddlDeptcode.setEnabled(true);
                    ddlLotno.setEnabled(true);
                    txtLotAddress.setEnabled(true);
                    txtContactname.setEnabled(true);
                    ddlEventtype.setEnabled(true);
                } else {
                    ddlDeptcode.setEnabled(false);
                    ddlLotno.setEnabled(false);
                    txtLotAddress.setEnabled(false);
                    txtContactname.setEnabled(false);
                    ddlEventtype.setEnabled(false);
                }

                // Edit mode hides the assignment, attachment, submit and action-zone sections, so
                // only the record fields and Save or Cancel remain.
                llAttachment.setVisibility(View.INVISIBLE);
                llAssignment.setVisibility(View.INVISIBLE);

                llSubmit.setVisibility(View.INVISIBLE);
                llActionZone.setVisibility(View.INVISIBLE);

                btnSave.setEnabled(true);
                btnEdit.setEnabled(false);
                btnCancel.setEnabled(true);
                break;

            // View mode locks every record field and shows all sections; Edit becomes the only
            // command button enabled.
            case 3: // View Mode
                ddlDeptcode.setEnabled(false);
                ddlLotno.setEnabled(false);
                txtLotAddress.setEnabled(false);
                txtContactname.setEnabled(false);
                ddlEventtype.setEnabled(false);
                txtEventdscp.setEnabled(false);
                ddlDefectcode.setEnabled(false);
                txtDefectlocation.setEnabled(false);
                ddlSeverity.setEnabled(false);
                ddlPriority.setEnabled(false);
                ddlStatus.setEnabled(false);

                llAttachment.setVisibility(View.VISIBLE);
                llAssignment.setVisibility(View.VISIBLE);
                llSubmit.setVisibility(View.VISIBLE);
                llActionZone.setVisibility(View.VISIBLE);

                btnSave.setEnabled(false);
                btnEdit.setEnabled(true);
                btnCancel.setEnabled(false);
                break;
        }
    }
    // ====== E2 ====== WINFORM FORM EDIT MODE ========================================================

    // ====== S2 ===== EVENT MAIN FILL FORM ==============================================================
    private void subFormFillData()
    {
        // Expects at least one event row for the task, since only its first row is read.
        strSqlCommand = "SELECT * FROM redhdeventmain WHERE taskid=" + strTaskid;
        soEventMain = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
        sopProperty = (SoapObject) soEventMain.getProperty(0);

        txtDocno.setText(sopProperty.getProperty("docno").toString());
        // The stored date is turned into day/month/year text by the helper.
        txtDateentry.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("dateentry").toString()));

        // The stored phase is looked up by value; when it is not in the user's phase list, the
        // blank entry at the end is selected instead.
        intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlDeptcode, sopProperty.getProperty("deptcode").toString().trim());
        if (intItemPosition >= 0)
        {
            ddlDeptcode.setSelection(intItemPosition);
        }
        else
        {
            ddlDeptcode.setSelection(((ArrayAdapter) ddlDeptcode.getAdapter()).getPosition(""));
        }
        // Lots are bound only for a non-blank phase; the bind tags the lot dropdown with that
        // phase, so the phase listener's later callback keeps the lot chosen below.
        if (!ddlDeptcode.getSelectedItem().toString().isEmpty())
        {
            ddlLotnoDatabind();
        } //-- if --
        // A lot missing from the list leaves the blank entry selected, as set by the bind.
        intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlLotno, sopProperty.getProperty("lotno").toString().trim());
        if (intItemPosition >= 0)
        {
            ddlLotno.setSelection(intItemPosition);
        }

        // ksoap2 renders an empty element as anyType{}, so that text is removed before it is
        // shown.
        txtLotAddress.setText(sopProperty.getProperty("lotaddress").toString().replace("anyType{}", ""));
        txtContactname.setText(sopProperty.getProperty("contactname").toString().replace("anyType{}", ""));
        // Event type and defect code fall back to the blank entry when the stored value is not in
        // the itemdir list.
        intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlEventtype, sopProperty.getProperty("eventtype").toString().trim());
        if (intItemPosition >= 0)
        {
            ddlEventtype.setSelection(intItemPosition);
        }
        else
        {
            ddlEventtype.setSelection(((ArrayAdapter) ddlEventtype.getAdapter()).getPosition(""));
        } //-- if --

        txtEventdscp.setText(sopProperty.getProperty("eventdscp").toString().replace("anyType{}", "").trim());
        intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlDefectcode, sopProperty.getProperty("defectcode").toString().trim());
        if (intItemPosition >= 0)
        {
            ddlDefectcode.setSelection(intItemPosition);
        }
        else
        {
            ddlDefectcode.setSelection(((ArrayAdapter) ddlDefectcode.getAdapter()).getPosition(""));
        } //-- if --

        txtDefectlocation.setText(sopProperty.getProperty("defectlocation").toString().replace("anyType{}", "").trim());
        // The stored numbers are used directly as positions; for example, severity 3 selects the
        // moderate caption, priority 2 selects medium and status 2 selects completed.
        ddlSeverity.setSelection(Integer.parseInt(sopProperty.getProperty("severity").toString()));
        ddlPriority.setSelection(Integer.parseInt(sopProperty.getProperty("priority").toString()));
        // Changing the status selection also runs the colouring listener attached in
        // ddlStatusDatabind.
        ddlStatus.setSelection(Integer.parseInt(sopProperty.getProperty("status").toString()));

        // Boolean.parseBoolean gives true only for the text true in any letter case, so any other
        // value shows the checkbox unchecked.
        cbxEventclose.setChecked(Boolean.parseBoolean(sopProperty.getProperty("eventclose").toString()));
        // The optional date columns may be absent from the row, so each one is looked up before it
        // is read.
        blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "datetargetorg");
        if (blnSOPropertyFound)
        {
            txtDatetargetorg.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datetargetorg").toString()));
        } //-- if --
        blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "datecomplete");
        if (blnSOPropertyFound)
        {
            txtDatecomplete.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datecomplete").toString()));
        } //-- if --

        // Hidden by default and shown only when the status is 2 or higher and the user either
        // created the event (oicadd) or has a login level above 0.
        cbxEventclose.setVisibility(View.INVISIBLE);
        if (ddlStatus.getSelectedItemPosition() >= 2) {
            String strOicadd = sopProperty.getProperty("oicadd").toString().trim();
            if (strOicadd.equals(strLoginUserCode) || intLoginUserLevel > 0) {
                cbxEventclose.setVisibility(View.VISIBLE);
            }
        }

        // The number of attached files for the task is shown in the button caption.
        strSqlCommand = "SELECT COUNT(*) FROM attachfile2 WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
        int intFileCount = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
        // For example, 3 files give the caption for ATTACHFILE followed by " (3)".
        btnAttachFile.setText(dbHelper.getCaption(this, "ATTACHFILE") + " (" + Integer.toString(intFileCount) + ")");
        // The button is recoloured only when at least one file exists; a count of 0 leaves its
        // previous colours.
        if (intFileCount > 0)
        {
            btnAttachFile.setBackgroundColor(Color.parseColor("#262e85"));
            btnAttachFile.setTextColor(Color.WHITE);
        }

        // The image count is read and shown the same way, even though btnAttachImage stays
        // invisible.
        strSqlCommand = "SELECT COUNT(*) FROM attachimage3 WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
        intFileCount = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
        btnAttachImage.setText(dbHelper.getCaption(this, "ATTACHIMAGE") + " (" + Integer.toString(intFileCount) + ")");
        if (intFileCount > 0)
        {
            btnAttachImage.setBackgroundColor(Color.parseColor("#262e85"));
            btnAttachImage.setTextColor(Color.WHITE);
        }

        // The old adapter is cleared before the query, so the list is empty while the call runs.
        lvAssignee.setAdapter(null);
        // Assignees are the role-1 items of the task in usercode order; their order must match the
        // list, because clicks index soAssignee by position.
        strSqlCommand = "SELECT * FROM potasks AS a WHERE taskid=" + strTaskid + " AND assignrole=1 ORDER BY usercode";
        soAssignee = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this,strSqlCommand);
        // Unlike the dropdowns, this list gets no trailing blank entry, so its size equals the row
        // count.
        strItemList = new String[soAssignee.getPropertyCount()];
        intIndex= 0;
        while (intIndex < soAssignee.getPropertyCount())
        {
            strItemList[intIndex] = ((SoapObject) soAssignee.getProperty(intIndex)).getProperty("assignuser").toString().trim();
            intIndex++;
        } //-- while --
        lvAssignee.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, strItemList));

        // Observers are the role-2 items, loaded the same way into soObserver and lvObserver.
        lvObserver.setAdapter(null);
        strSqlCommand = "SELECT * FROM potasks AS a WHERE taskid=" + strTaskid + " AND assignrole=2 ORDER BY usercode";
        soObserver = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this,strSqlCommand);
        strItemList = new String[soObserver.getPropertyCount()];
        intIndex= 0;
        while (intIndex < soObserver.getPropertyCount())
        {
            strItemList[intIndex] = ((SoapObject) soObserver.getProperty(intIndex)).getProperty("assignuser").toString().trim();
            intIndex++;
        } //-- while --
        lvObserver.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, strItemList));

        // The counts are added to the labels; for example, two assignees give the ASSIGNEE caption
        // followed by (2).
        tvAssignee.setText(dbHelper.getCaption(this, "ASSIGNEE") + "(" + Integer.toString(soAssignee.getPropertyCount()) + ")");
        tvObserver.setText(dbHelper.getCaption(this, "OBSERVER") + "(" + Integer.toString(soObserver.getPropertyCount()) + ")");

        // Runs last, so the submit controls follow the close checkbox state just loaded.
        subTaskCloseSetting();
    } /* =================== E2: subFormFillData =================== */
    // ====== E2 ===== EVENT MAIN FILL FORM ==============================================================

    // ====== S3 ===== FORM ADD RECORD ===================================================================
    private void subAdd()
    {
        // The entry date is always today in add mode.
        txtDateentry.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
        //--------- Set prefered site ----------------------------
        strDefault = spUserSettings.getString("strDeptcode", "");
        // The preferred phase from settings is used only when it appears in the user's phase list;
        // getPosition returns -1 otherwise, and the blank entry stays selected.
        if (!strDefault.isEmpty())
        {
            intItemPosition = ((ArrayAdapter) ddlDeptcode.getAdapter()).getPosition(strDefault);
            if (intItemPosition >= 0)
            {
                ddlDeptcode.setSelection(intItemPosition);
            } //-- if --
        } //-- if --
        // Defaults are position 3 for severity (moderate) and position 2 for priority (medium),
        // the same positions saved as numbers.
        ddlSeverity.setSelection(3);
        ddlPriority.setSelection(2);
        // A record being added cannot be closed, so the checkbox is hidden.
        cbxEventclose.setVisibility(View.INVISIBLE);
        //------------------ Keep Registration Number -------------------
        String strRegisterNumber = spSystemProcedure.requestregister(RedhdCustomerService.this, 1, 0, "ADD", "", "Android", "", "REDHD", "REDHDWO");
        // The returned number is kept in settings as text; subSave and subSubmit parse it with
        // Integer.parseInt to release it, so it must be numeric.
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();
        // Switches to add mode after the defaults are set.
        subFormEditMode(1);
    } /* =================== E3: subAdd =================== */
    // ====== E3 ===== FORM ADD RECORD ===================================================================

    // ====== S3 ===== FORM EDIT RECORD ==================================================================
    private void subEdit()
    {
        //------------------ Keep Registration Number -------------------
        String strRegisterNumber = spSystemProcedure.requestregister(RedhdCustomerService.this, 1, 0, "EDIT", "", "Android", "", "REDHD", "REDHDWO");
        // A registration number is requested for the edit and released by subSave.
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();
        // Edit mode runs its own assignment count before deciding which fields to open.
        subFormEditMode(2);
    } /* =================== E3: subEdit =================== */
    // ====== E3 ===== FORM EDIT RECORD ==================================================================

    // ====== S3 ===== FORM SAVE RECORD ===================================
    private void subSave()
    {
        // Each check gets the field and its label; the && chain stops at the first field that
        // fails, so later fields are not checked on that tap and nothing is saved.
        if (!spSystemProcedure.subIllegalCharacter(RedhdCustomerService.this, txtContactname, tvContactname) &&
            !spSystemProcedure.subIllegalCharacter(RedhdCustomerService.this, txtLotAddress, tvLotAddress) &&
            !spSystemProcedure.subIllegalCharacter(RedhdCustomerService.this, txtEventdscp, tvEventdscp) &&
            !spSystemProcedure.subIllegalCharacter(RedhdCustomerService.this, txtDefectlocation, tvDefectlocation))
        {
            // The phase and lot are trimmed and have quotes doubled before they go into SQL text.
            String strDeptcode = sqlText(ddlDeptcode.getSelectedItem().toString().trim());
            String strLotno = sqlText(ddlLotno.getSelectedItem().toString().trim());
            // Stays 0 when no lot row is found, so the update always has a numeric lotid.
            String strLotid = "0";
            // Looks up the itemid of the lot matching both the lot number and the phase.
            Object objObject = spSystemProcedure.subTableInfo(RedhdCustomerService.this, "redlotinfo", "lotno=N'" + strLotno + "' AND deptcode=N'" + strDeptcode + "'", "itemid", strWebservice, strServer, strDatabaseName);
            if (objObject != null) strLotid = (String) objObject;

            // Severity and priority are saved as spinner positions, which are the numbers
            // subFormFillData turns back into selections.
            strSqlCommand = "UPDATE redhdeventmain SET deptcode=N'" + strDeptcode + "', lotid=" + strLotid + ", lotno=N'" + strLotno
                    + "', lotaddress=N'" + sqlText(txtLotAddress.getText().toString()) + "', contactname=N'" + sqlText(txtContactname.getText().toString())
                    + "', eventtype=N'" + sqlText(ddlEventtype.getSelectedItem().toString()) + "', eventdscp=N'" + sqlText(txtEventdscp.getText().toString())
                    + "', defectcode=N'" + sqlText(ddlDefectcode.getSelectedItem().toString()) + "', defectlocation=N'" + sqlText(txtDefectlocation.getText().toString())
                    + "', severity=" + ddlSeverity.getSelectedItemPosition() + ", priority=" + ddlPriority.getSelectedItemPosition()
                    + ", dateedit=GETDATE(), oicedit=N'" + sqlText(strLoginUserCode) + "' WHERE taskid=" + strTaskid;
            spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);

            //------------------ Release Registration Number -------------------
            spSystemProcedure.requestregister(RedhdCustomerService.this, 3,
                    Integer.parseInt(spUserSettings.getString("strRegisterNumber", "")), "", "", "", "", "", "");
            // Returns to view mode without reloading, so the fields keep the values that were just
            // saved.
            subFormEditMode(3);
        } //-- if --
    } /* =================== E3: subSave =================== */

    /**
     * Doubles each apostrophe so the value stays inside an N'...' SQL literal; for example, O'Neil
     * becomes O''Neil.
     */
    private static String sqlText(String strValue)
    {
        return strValue.replace("'", "''");
    }
    // ====== E3 ===== FORM SAVE RECORD ===================================

    // ====== S3 ===== FORM CANCEL RECORD =================================
    private void subCancel() {
        // Cancelling an add opens the outbox; this activity is not finished here.
        if (intFormEditMode == 1) //-- Post add --
        {
            startActivity(new Intent(RedhdCustomerService.this, Outbox.class));
        } //-- if --
        // The record is not reloaded, so any unsaved edits stay on screen, now locked.
        subFormEditMode(3);
    } /* =================== E3: subCancel =================== */
    // ====== E3 ===== FORM CANCEL RECORD =================================

    // ====== S3 ===== FORM SUBMIT RECORD =================================
   private void subSubmit()
   {
       // Reset on every tap, so only the current problems are reported.
       strErrorMessage = "";

       //--------- Date entry -------------------
       if (ddlAction.getSelectedItemPosition() > 0)
       {
           // A date is required only when an action is chosen; it must parse as day/month/year.
           if (!spSystemProcedure.isDateDMY(txtDateaction.getText().toString().trim()))
           {
               // Each invalid field's label is added, giving, for example, the ENTRYNOTVALID text
               // followed by the action-date label.
               strErrorMessage = strErrorMessage + " " + tvDateAction.getText().toString();
           } //-- if --
       } //-- if --

       if (!strErrorMessage.isEmpty())
       {
           // On an invalid date nothing is written, and the rest of the submit is skipped.
           Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG).show();
       }
       else if (!ddlAssignee.getSelectedItem().equals("") || !ddlObserver.getSelectedItem().equals("") ||
                !ddlAction.getSelectedItem().equals("") || !txtMessage.getText().toString().trim().equals(""))
       {
           // This point is reached only when an assignee, an observer, an action or a message text
           // is given; otherwise the tap does nothing. The message text is checked along with the
           // record fields.
           if (!spSystemProcedure.subIllegalCharacter(RedhdCustomerService.this, txtContactname, tvContactname) &&
               !spSystemProcedure.subIllegalCharacter(RedhdCustomerService.this, txtLotAddress, tvLotAddress) &&
               !spSystemProcedure.subIllegalCharacter(RedhdCustomerService.this, txtEventdscp, tvEventdscp) &&
               !spSystemProcedure.subIllegalCharacter(RedhdCustomerService.this, txtDefectlocation, tvDefectlocation) &&
               !spSystemProcedure.subIllegalCharacter(RedhdCustomerService.this, txtMessage, tvMessage))
           {
               //------------------ Keep Registration Number -------------------
               String strRegisterNumber = spSystemProcedure.requestregister(RedhdCustomerService.this, 1, 0, "SUBMIT", "", "Android", "", "REDHD", "REDHDWO");
               // Every submit that passes the checks takes a registration number, which is
               // released near the end of the write branch.
               spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();

               // Stays 0 when neither dropdown names a user; 1 means a new assignee and 2 means a
               // new observer.
               int intAssigneerole = 0;
               strSqlCommand = "SELECT * FROM redhdconfig";
               SoapObject soConfig = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
               // Only the first config row is used; its autoclosetask flag is read after the
               // record is reloaded.
               SoapObject sopConfig = (SoapObject) soConfig.getProperty(0);

                   // An assignee takes precedence; an observer is used only when the assignee
                   // stays blank, and the two selection listeners normally keep just one of them
                   // non-blank.
                   String strAssignUser;
                   strAssignUser = ddlAssignee.getSelectedItem().toString();
                   if (!strAssignUser.isEmpty())
                   {
                       // The helper may replace the chosen user by a proxy user before the
                       // duplicate check and insert.
                       strAssignUser = spSystemProcedure.subAssignUserProxy(RedhdCustomerService.this, strAssignUser);
                       intAssigneerole = 1;
                   } //-- if --
                   if (strAssignUser.isEmpty())
                   {
                       strAssignUser = ddlObserver.getSelectedItem().toString();
                       if (!strAssignUser.isEmpty())
                       {
                           strAssignUser = spSystemProcedure.subAssignUserProxy(RedhdCustomerService.this, strAssignUser);
                           intAssigneerole = 2;
                       } //-- if --
                   } //-- if --

                   // Check if assignee or observer already exist in the assignment list...
                   strSqlCommand  = "SELECT itemid FROM potasks WHERE taskid=" + strTaskid + " AND assignuser=N'" + strAssignUser + "'";
                   // Checks for an existing item of this user on the task; with role 0 the user is
                   // blank and this result is ignored by the condition below.
                   soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
                   // A duplicate only stops the submit after the registration number was taken;
                   // the number is released only in the branch below.
                   if (intAssigneerole > 0 && soSoapObject.getPropertyCount() > 0)
                   {
                       Toast.makeText(this, dbHelper.getCaption(this, "REDHD:ASSIGNEEEXISTS"), Toast.LENGTH_LONG).show();
                   }
                   else // Create a new assignment record or job action...
                   {
                       // The literal text null is handed to subTaskInsert unless the action is a
                       // revised target date.
                       String strDatetarget = "null";
                       if (ddlAction.getSelectedItemPosition() == 1)
                       {
                           // The action date is converted from day/month/year to month/day/year
                           // for SQL.
                           strDatetarget = spSystemProcedure.dateDMYtoMDY(txtDateaction.getText().toString().trim());
                       } //-- if --

                       if (intAssigneerole > 0)
                       {
                           // The first existing item of the task supplies the owner user, phase
                           // and job document of the new item.
                           strSqlCommand = "SELECT * FROM potasks WHERE taskid=" + strTaskid;
                           soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);

                           String strUsercode;
                           String strDeptcode;

                           // Used only when the task has no item yet, for example CS followed by
                           // the document number.
                           String strJobdocument = "CS" + txtDocno.getText().toString();
                           if (soSoapObject.getPropertyCount() > 0)
                           {
                               strUsercode = ((SoapObject) soSoapObject.getProperty(0)).getProperty("usercode").toString().trim();
                               strDeptcode = ((SoapObject) soSoapObject.getProperty(0)).getProperty("deptcode").toString().trim();
                               strJobdocument = ((SoapObject) soSoapObject.getProperty(0)).getProperty("jobdocument").toString().trim();
                           }
                           else
                           {
                               // Without existing items, the owner comes from the usercode setting
                               // and the phase from the login user's department.
                               strUsercode = spUserSettings.getString("usercode", "");
                               strDeptcode = spUserSettings.getString("LoginUserDept", "");
                           } //-- if --

                           // Inserts the new item with its role, its target date, the priority
                           // position, the owner and the assigned user; the status is passed as
                           // SQL for the helper to read.
                           spSystemProcedure.subTaskInsert(RedhdCustomerService.this, "redhdCustomerServiceEvent.aspx", strTaskid, "CS", strJobdocument,
                                   ddlEventtype.getSelectedItem().toString(),
                                   "SELECT status FROM redhdeventmain WHERE taskid=" + strTaskid,
                                   strDatetarget, Integer.toString(ddlPriority.getSelectedItemPosition()), strDeptcode,
                                   strUsercode, "", strAssignUser, strLoginUserCode, Integer.toString(intAssigneerole),
                                   strWebservice, strServer, strDatabaseName);
                       } //-- if --

                       String strAction = "";
                       // Converted even when no action is chosen; it is used only by the action
                       // branches below.
                       String strDateAction = spSystemProcedure.dateDMYtoMDY(txtDateaction.getText().toString().trim());
                       // Action positions follow ddlActionDatabind: 1 revises the target date, 2
                       // completes, 3 cancels and 4 marks unresolvable, and each sets the matching
                       // status code from ddlStatusDatabind.
                       if (ddlAction.getSelectedItemPosition() == 1) // Revised target date
                       {
                           // With no original target date yet, the first revised date is also
                           // saved as the original, and the completion date is cleared.
                           if (txtDatetargetorg.getText().toString().isEmpty())
                           {
                               strSqlCommand = "UPDATE redhdeventmain SET datetarget='" + strDateAction + "', datetargetorg='" + strDateAction
                                       + "', status=1, datecomplete=NULL WHERE taskid=" + strTaskid;
                           }
                           else {
                               strSqlCommand = "UPDATE redhdeventmain SET datetarget='" + strDateAction
                                       + "', status=1, datecomplete=NULL WHERE taskid=" + strTaskid;
                           }
                           spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                           // Every item of the task gets the new target date, not only the new
                           // one.
                           strSqlCommand = "UPDATE potasks SET datetarget='" + strDateAction + "' WHERE taskid=" + strTaskid;
                           spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                           // The log text is the TARGETDATE caption followed by the date as the
                           // user typed it.
                           strAction = dbHelper.getCaption(this, "TARGETDATE") + " " + txtDateaction.getText().toString();
                       } else if (ddlAction.getSelectedItemPosition() == 2) // Complete execution
                       {
                           // Completion stores the action date and sets status 2, which makes the
                           // close checkbox available after the reload.
                           strSqlCommand = "UPDATE redhdeventmain SET datecomplete='" + strDateAction + "', status=2 WHERE taskid=" + strTaskid;
                           spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                           strAction = dbHelper.getCaption(this, "JOBCOMPLETED");
                       } else if (ddlAction.getSelectedItemPosition() == 3) // Job Canceled
                       {
                           // Cancellation stores the date in datecancel and sets status 3.
                           strSqlCommand = "UPDATE redhdeventmain SET datecancel='" + strDateAction + "', status=3 WHERE taskid=" + strTaskid;
                           spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                           strAction = dbHelper.getCaption(this, "JOBCANCELED");
                       } else if (ddlAction.getSelectedItemPosition() == 4) // Unresolvable
                       {
                           // Unresolvable changes only the status; the action date is not saved.
                           strSqlCommand = "UPDATE redhdeventmain SET status=4 WHERE taskid=" + strTaskid;
                           spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                           strAction = dbHelper.getCaption(this, "UNRESOLVABLE");
                       } else if (!txtMessage.getText().toString().trim().isEmpty()) {
                           // With no action, a non-empty message is logged under the MESSAGE
                           // caption.
                           strAction = dbHelper.getCaption(this, "MESSAGE");
                       } //-- if --

                       String strHeader = "";
                       // The header names the kind of new assignment, or stays empty when only an
                       // action or message is sent.
                       switch (intAssigneerole)
                       {
                           case 0: strHeader = ""; break;
                           case 1: strHeader = tvAddAssignee.getText().toString(); break;
                           case 2: strHeader = tvAddObserver.getText().toString(); break;
                       }
                       // The sender is written as the login department and user code joined by a
                       // space.
                       spSystemProcedure.subMessagelogInsert(RedhdCustomerService.this, strTaskid,
                               strLoginUserDept + " " + strLoginUserCode, strAssignUser, strHeader, strAction, txtMessage.getText().toString());

                       // Reloads the record first, so the checkbox visibility used below reflects
                       // the status just written.
                       subFormFillData();
                       if (Boolean.parseBoolean(sopConfig.getProperty("autoclosetask").toString()))
                       {
                           // Auto-close applies only to actions 2 to 4 and only when the reload
                           // showed the checkbox, so the close rights shown in subFormFillData
                           // still apply.
                           if (ddlAction.getSelectedItemPosition() >= 2 && cbxEventclose.getVisibility() == View.VISIBLE)
                           {
                           cbxEventclose.setChecked(true);
                               // Closing marks the event closed with the current server time and
                               // closes every item of the task.
                               strSqlCommand = "UPDATE redhdeventmain SET eventclose=1, dateclose=GETDATE() WHERE taskid=" + strTaskid;
                               spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
                               strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE taskid=" + strTaskid;
                               spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
                           } //-- if --
                       } //-- if --

                       //------------------ Release Registration Number -------------------
                       spSystemProcedure.requestregister(RedhdCustomerService.this, 3,
                       Integer.parseInt(spUserSettings.getString("strRegisterNumber", "")), "", "", "", "", "", "");

                       // The message history is reloaded so the new log entry appears.
                       txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));
                           // Applies the close state again, because auto-close may just have
                           // checked the box.
                           subTaskCloseSetting();
                       // Each dropdown returns to its trailing blank entry; the selection
                       // listeners ignore blank entries, so this does not clear other fields.
                       ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
                       ddlObserver.setSelection(ddlObserver.getCount() - 1);
                       // Position 0 makes the action listener clear the date field.
                       ddlAction.setSelection(0);
                       txtDateaction.setText("");
                       txtMessage.setText("");
                   } //-- if --
               } //-- if --
       } //-- if --
   } /* =================== E3: subSubmit =================== */
    // ====== E3 ===== FORM SUBMIT RECORD =================================

    // ====== S3 ===== DROPDOWNLIST BIND ==================================
    // =============== ddlSeverity BIND ====================================
    private void ddlSeverityDatabind()
    {
        // Position 0 is blank and 1 to 4 are the severity levels; unlike the queried lists, the
        // blank comes first here because the positions are saved as numbers.
        strItemList = new String[5];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this, "SEVERITYINFORMATION");
        strItemList[2] = dbHelper.getCaption(this, "SEVERITYMINOR");
        strItemList[3] = dbHelper.getCaption(this, "SEVERITYMODERATE");
        strItemList[4] = dbHelper.getCaption(this, "SEVERITYSEVERE");
        ddlSeverity.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    } /* =================== E3: ddlSeverityDatabind =================== */
    // =============== ddlSeverity BIND ====================================

    // =============== ddlPriority BIND ====================================
    private void ddlPriorityDatabind()
    {
        // Priority positions 1 to 3 run from low to high, with a blank at 0.
        strItemList = new String[4];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this, "PRIORITYLOW");
        strItemList[2] = dbHelper.getCaption(this, "PRIORITYMEDIUM");
        strItemList[3] = dbHelper.getCaption(this, "PRIORITYHIGH");
        ddlPriority.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    } /* =================== E3: ddlPriorityDatabind =================== */
    // =============== ddlPriority BIND ====================================

    // ================ ddlEventtype BIND ===================================
    private void ddlEventtypeDatabind()
    {
        // Event types come from the itemdir group in alphabetical order.
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='REDHDEVENTTYPE' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
        // One extra slot holds the blank entry that means no choice.
        strItemList= new String[soSoapObject.getPropertyCount()+1];
        intIndex = 0;
        while (intIndex < soSoapObject.getPropertyCount()) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
            intIndex++;
        } //-- while --
        // After the loop intIndex equals the row count, so the blank goes last; for example, 3
        // rows give a,b,c,"".
        strItemList[intIndex] = "";
        ddlEventtype.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        // Selects the trailing blank, so a new form starts with no event type.
        ddlEventtype.setSelection(ddlEventtype.getCount() - 1);
    } /* =================== E1: ddlEventtypeDatabind =================== */
    // ================ ddlEventtype BIND ===================================

    // ================ ddlDefectcode BIND ===================================
    private void ddlDefectcodeDatabind()
    {
        // Defect codes are loaded the same way from their own itemdir group, with a trailing blank
        // that starts selected.
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='DEFECTCODE' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
        strItemList= new String[soSoapObject.getPropertyCount()+1];
        intIndex = 0;
        while (intIndex < soSoapObject.getPropertyCount()) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
            intIndex++;
        } //-- while --
        strItemList[intIndex] = "";
        ddlDefectcode.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlDefectcode.setSelection(ddlDefectcode.getCount() - 1);
    } /* =================== E1: ddlDefectcodeDatabind =================== */
    // ================ ddlDefectcode BIND ===================================

    // ===== S3 ===== ddlAction BIND ============================================
    private void ddlActionDatabind()
    {
        // The positions are tied to the action branches in subSubmit and to the checks for
        // position 1 and for 2 or higher, so the order must not change.
        strItemList= new String[5];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this, "TARGETDATE");
        strItemList[2] = dbHelper.getCaption(this, "COMPLETED");
        strItemList[3] = dbHelper.getCaption(this, "CANCELED");
        strItemList[4] = dbHelper.getCaption(this, "UNRESOLVABLE");
        ddlAction.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,strItemList));
    } /* =================== E3: ddlActionDatabind =================== */
    // ===== E3 ===== ddlAction BIND ============================================

    // ===== S3 ===== ddlStatus BIND ============================================
    /*	0	New Event
        1	In Progress
        2	Completed
        3	Canceled
        4	Unresolvable     */
    private void ddlStatusDatabind() {
        // Positions equal the status codes, so subFormFillData can select by the stored number.
        strItemList = new String[5];
        strItemList[0] = dbHelper.getCaption(this, "NEWEVENT");
        strItemList[1] = dbHelper.getCaption(this, "INPROGRESS");
        strItemList[2] = dbHelper.getCaption(this, "COMPLETED");
        strItemList[3] = dbHelper.getCaption(this, "CANCELED");
        strItemList[4] = dbHelper.getCaption(this, "UNRESOLVABLE");
        ddlStatus.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        // The listener colours the visible status text each time the selection changes.
        ddlStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Color the selected status text
                switch (ddlStatus.getSelectedItemPosition()) {
                    // The shown text takes a colour per status; cancelled and unresolvable share
                    // the same colour. The first child of the spinner is assumed to be a TextView.
                    case 0: // New Event
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.YELLOW);
                        break;

                    case 1: // In Progress
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.parseColor("#FFFFAC17"));
                        break;

                    case 2: // Completed
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.BLUE);
                        break;

                    case 3: // Canceled
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.RED);
                        break;

                    case 4: // Unresolvable
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.RED);
                        break;
                } //-- switch --
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            } // -- onNothingSelected --
        });
    } /* =================== E3: ddlStatusDatabind =================== */
    // ===== E3 ===== ddlStatus BIND ============================================

    // ===== S3 ===== ddlAssignee BIND ==========================================
    private void ddlAssigneeDatabind()
    {
        // Only users not suspended are offered, in usercode order, with a trailing blank that
        // starts selected.
        strSqlCommand = "SELECT * FROM users WHERE suspend=0 ORDER BY usercode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
        strItemList= new String[soSoapObject.getPropertyCount()+1];
        intIndex = 0;
        while (intIndex < soSoapObject.getPropertyCount())
        {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("usercode").toString().trim();
            intIndex++;
        } //-- while --
        strItemList[intIndex] = "";
        ddlAssignee.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
    } /* =================== E3: ddlAssigneeDatabind =================== */
    // ===== E3 ===== ddlAssignee BIND ==========================================

    // ===== S3 ===== ddlObserver BIND ==========================================
    private void ddlObserverDatabind()
    {
        // Observers are chosen from the same user list, loaded by a separate query.
        strSqlCommand = "SELECT * FROM users WHERE suspend=0 ORDER BY usercode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
        strItemList= new String[soSoapObject.getPropertyCount()+1];
        intIndex = 0;
        while (intIndex < soSoapObject.getPropertyCount()) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("usercode").toString().trim();
            intIndex++;
        } //-- while --
        strItemList[intIndex] = "";
        ddlObserver.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlObserver.setSelection(ddlObserver.getCount() - 1);
    } /* =================== E3: ddlObserverDatabind =================== */
    // ===== E3 ===== ddlObserver BIND ==========================================

    // ====== S3 ===== ddlDeptcode BIND ===============================================
    private void ddlDeptcodeDatabind()
    {
        // The adapter is cleared before the query, as in the other rebinding methods.
        ddlDeptcode.setAdapter(null);
        // Only the phases linked to the login user are listed.
        strSqlCommand = "SELECT deptcode FROM userdept WHERE usercode=N'" + strLoginUserCode + "' ORDER BY deptcode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        intIndex = 0;
        while (intIndex < soSoapObject.getPropertyCount()) {
            // Reads the first column of each row, which is deptcode.
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty(0).toString().trim();
            intIndex++;
        } //-- while --
        strItemList[intIndex] = "";
        ddlDeptcode.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        // The trailing blank starts selected, so no lots are loaded until a phase is chosen.
        ddlDeptcode.setSelection(ddlDeptcode.getCount() - 1);

        ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // For example, with lots already built for phase P1 (tag P1), a callback for P1 keeps
            // them, while choosing P2 rebuilds them and resets the lot to blank.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a changed phase reloads the lots: the first callback after layout keeps the loaded lot
                if (!ddlDeptcode.getSelectedItem().equals(ddlLotno.getTag())) ddlLotnoDatabind();
            } // -- onItemSelected --

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            } // -- onNothingSelected --
        });
    } /* =================== E3: ddlDeptcodeDatabind =================== */
    // ====== E3 ===== ddlDeptcode BIND ===============================================

    // ====== S3 ===== ddlLotno BIND ==================================================
    private void ddlLotnoDatabind()
    {
        // Clears the old lots before the query, so a lot from another phase cannot stay selected.
        ddlLotno.setAdapter(null);
        // Lots of the selected phase; with the blank phase selected, the query asks for lots whose
        // deptcode is empty.
        strSqlCommand = "SELECT lotno FROM redlotinfo WHERE deptcode=N'" + ddlDeptcode.getSelectedItem().toString() + "' ORDER BY lotno";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        intIndex = 0;
        while (intIndex < soSoapObject.getPropertyCount()) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty(0).toString().trim();
            intIndex++;
        } //-- while --
        strItemList[intIndex] = "";
        ddlLotno.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        // The lot resets to the trailing blank after every rebuild.
        ddlLotno.setSelection(ddlLotno.getCount() - 1);
        // Records which phase the lot list was built for; the phase listener compares against this
        // tag.
        ddlLotno.setTag(ddlDeptcode.getSelectedItem());
    } /* =================== E3: ddlLotnoDatabind =================== */
    // ====== E3 ===== ddlLotno BIND ==================================================
    // ===== E3 ===== DROPDOWNLIST BIND ===================================

    // ===== S3 ===== TASK CLOSE SETTING ==================================
    private void subTaskCloseSetting()
    {
        // A closed event locks every submit control, so no assignment, action or message can be
        // sent until it is reopened.
        if (cbxEventclose.isChecked())
        {
            ddlObserver.setEnabled(false);
            ddlAssignee.setEnabled(false);
            ddlAction.setEnabled(false);
            txtDateaction.setEnabled(false);
            txtMessage.setEnabled(false);
            btnSubmit.setEnabled(false);
        }
        else
        {
            ddlObserver.setEnabled(true);
            ddlAssignee.setEnabled(true);
            ddlAction.setEnabled(true);
            txtDateaction.setEnabled(true);
            txtMessage.setEnabled(true);
            btnSubmit.setEnabled(true);
        } //-- if --
    } /* =================== E3: subTaskCloseSetting =================== */
    // ===== E3 ===== TASK CLOSE SETTING ==================================

    // ===== S3 ===== lvAssignee OnItemClickListener ========================
    private void lvAssignee_setOnItemClickListener()
    {
        // Clicking an assignee offers its removal after a confirmation prompt.
        lvAssignee.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id)
            {
                // A sole assignee without observers cannot be removed
                if (lvAssignee.getCount() != 1 || lvObserver.getCount() != 0)
                {
                    // The confirmation runs the removal only on the positive button; the negative
                    // button does nothing.
                    new AlertDialog.Builder(RedhdCustomerService.this)
                            .setTitle(dbHelper.getCaption(RedhdCustomerService.this, "REMOVEASSIGNEE"))
                            .setMessage(dbHelper.getCaption(RedhdCustomerService.this, "REMOVEASSIGNEEPROMPT"))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The clicked position indexes soAssignee directly, which
                                    // matches because lvAssignee was built from it in the same
                                    // order.
                                    sopProperty =(SoapObject) soAssignee.getProperty(position);
                                    // && binds tighter than ||, so removal is denied for role 2,
                                    // or for role 1 when the row was added by someone else; role 0
                                    // may always remove.
                                    if ((intAssignrole == 1) && (!sopProperty.getProperty("useradd").toString().trim().equals(strLoginUserCode)) ||
                                            (intAssignrole == 2)) {
                                        Toast.makeText(RedhdCustomerService.this, dbHelper.getCaption(RedhdCustomerService.this, "REDHD:ASSIGNEEREMOVALNOTAUTHORIZED"), Toast.LENGTH_LONG).show();
                                    }
                                    else
                                    {
                                        // The item id and user are read before the delete, because
                                        // the log text needs the user.
                                        String strItemid = sopProperty.getProperty("itemid").toString();
                                        String strAssignuser = sopProperty.getProperty("assignuser").toString();

                                        // Deletes only this item; the other assignments of the
                                        // task stay.
                                        strSqlCommand = "DELETE FROM potasks WHERE itemid=" + strItemid;
                                        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);

                                        // Logs the removal with the removed user's name followed
                                        // by the REMOVEDASASSIGNEE caption.
                                        spSystemProcedure.subMessagelogInsert(RedhdCustomerService.this, strTaskid, strLoginUserCode, "",
                                                dbHelper.getCaption(RedhdCustomerService.this, "ASSIGNEE"),
                                                dbHelper.getCaption(RedhdCustomerService.this, "REMOVE"),
                                                strAssignuser + " " + dbHelper.getCaption(RedhdCustomerService.this, "REDHD:REMOVEDASASSIGNEE"));
                                        // Reloads the lists and counts so the removed row
                                        // disappears from the screen.
                                        subFormFillData();
                                        txtActionZone.setText(spSystemProcedure.subMessageZone(RedhdCustomerService.this, strTaskid));
                                    } //-- if --
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                } //-- if --
            } //-- OnItemClick --
        });
    } /* =================== E3: lvAssignee_setOnItemClickListener =================== */
    // ===== E3 ===== lvAssignee OnItemClickListener ========================

    // ===== S3 ===== lvObserver OnItemClickListener =====================================
    private void lvObserver_setOnItemClickListener()
    {
        // Observer removal follows the same steps on soObserver and lvObserver.
        lvObserver.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id)
            {
                // A sole observer without assignees cannot be removed
                if (lvObserver.getCount() != 1 || lvAssignee.getCount() != 0)
                {
                    new AlertDialog.Builder(RedhdCustomerService.this)
                            .setTitle(dbHelper.getCaption(RedhdCustomerService.this, "REMOVEOBSERVER"))
                            .setMessage(dbHelper.getCaption(RedhdCustomerService.this, "REMOVEOBSERVERPROMPT"))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The clicked position indexes soObserver, which lvObserver
                                    // was built from in the same order.
                                    sopProperty =(SoapObject) soObserver.getProperty(position);
                                    // The same role rule applies: role 2 is always denied, role 1
                                    // only for rows added by others.
                                    if ((intAssignrole == 1) && (!sopProperty.getProperty("useradd").toString().trim().equals(strLoginUserCode)) ||
                                            (intAssignrole == 2)) {
                                        Toast.makeText(RedhdCustomerService.this, dbHelper.getCaption(RedhdCustomerService.this, "REDHD:OBSERVERREMOVALNOTAUTHORIZED"), Toast.LENGTH_LONG).show();
                                    }
                                    else
                                    {
                                    String strItemid = sopProperty.getProperty("itemid").toString();
                                    String strAssignuser = sopProperty.getProperty("assignuser").toString();

                                    // Deletes just the clicked observer item.
                                    strSqlCommand = "DELETE FROM potasks WHERE itemid=" + strItemid;
                                    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);

                                    spSystemProcedure.subMessagelogInsert(RedhdCustomerService.this, strTaskid, strLoginUserCode, "",
                                            dbHelper.getCaption(RedhdCustomerService.this, "OBSERVER"),
                                            dbHelper.getCaption(RedhdCustomerService.this, "REMOVE"),
                                            strAssignuser + " " + dbHelper.getCaption(RedhdCustomerService.this, "REDHD:REMOVEDASOBSERVER"));
                                    // Reloads the form, then the message history, so both show the
                                    // removal.
                                    subFormFillData();
                                    txtActionZone.setText(spSystemProcedure.subMessageZone(RedhdCustomerService.this, strTaskid));
                                     } //-- if --
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                } //-- if --
            } //-- OnItemClick --
        });
    } /* =================== E3: lvObserver_setOnItemClickListener =================== */
    // ===== E3 ===== lvObserver OnItemClickListener =====================================

    // ================ cbxEventclose OnClickListener =================================================
    private void cbxEventclose_setOnClickListener()
    {
        // The new checked state is written to the database on every click, without a confirmation
        // prompt.
        cbxEventclose.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        if (cbxEventclose.isChecked())
        {
        // Closing marks the event closed with the server time and closes every item of the task.
        strSqlCommand = "UPDATE redhdeventmain SET eventclose=1, dateclose=GETDATE() WHERE taskid=" + strTaskid;
        spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
        strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE taskid=" + strTaskid;
        spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
        }
        else
        {
        // Reopening clears the close flag and close date, but reopens only the newest item, the
        // one with the highest itemid.
        strSqlCommand = "UPDATE redhdeventmain SET eventclose=0, dateclose=null WHERE taskid=" + strTaskid;
        spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
        strSqlCommand = "UPDATE potasks SET taskclose=0 WHERE itemid=(SELECT MAX(itemid) FROM potasks WHERE taskid=" + strTaskid + ")";
        spSystemProcedure.subWSSqlDataAdapter(RedhdCustomerService.this, strSqlCommand);
        } //-- if --
        // Re-enables or locks the submit controls to match the new state.
        subTaskCloseSetting();
        }
        });
    } /* =================== E3: cbxEventclose_setOnClickListener =================== */
    // ================ cbxEventclose OnClickListener =================================================

    // ===== S3 ===== ddlAction OnItemSelectedListener ===============================
    private void ddlAction_setOnItemSelectedListener()
    {
        // Choosing an action fills the date field with today's date as day/month/year, and the
        // blank action clears it.
        ddlAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (ddlAction.getSelectedItemPosition() > 0)
                {
                    txtDateaction.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
                }
                else
                {
                    txtDateaction.setText("");
                } //-- if --
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            } // -- onNothingSelected --
        });
    } /* =================== E3: ddlAction_setOnItemSelectedListener =================== */
    // ===== E3 ===== ddlAction OnItemSelectedListener ===============================

    // ===== S3 ===== ddlAssignee OnItemSelectedListener ===============================
    private void ddlAssignee_setOnItemSelectedListener()
    {
        // Picking an assignee clears the observer and opens the action fields again, which an
        // observer choice locks.
        ddlAssignee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // A blank choice does nothing, so resetting to blank after a submit does not
                // trigger the clearing below.
                if (!ddlAssignee.getSelectedItem().toString().isEmpty())
                {
                    // Resetting the observer to its blank entry does not fire the observer
                    // handler's clearing, since that handler ignores blank choices.
                    ddlObserver.setSelection(ddlObserver.getCount() - 1);
                    ddlAction.setEnabled(true);
                    txtDateaction.setEnabled(true);
                } //-- if --
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            } // -- onNothingSelected --
        });
    } /* =================== E3: ddlAssignee_setOnItemSelectedListener =================== */
    // ===== E3 ===== ddlAssignee OnItemSelectedListener ===============================

    // ===== S3 ===== ddlObserver OnItemSelectedListener ===============================
    private void ddlObserver_setOnItemSelectedListener()
    {
        // Picking an observer clears the assignee and the action, and locks the action fields.
        ddlObserver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (!ddlObserver.getSelectedItem().toString().isEmpty())
                {
                    // The assignee goes back to its trailing blank, which its own handler ignores.
                    ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
                    ddlAction.setSelection(0);
                    txtDateaction.setText("");
                    // These stay locked until an assignee is picked or subTaskCloseSetting runs
                    // again on an open event.
                    ddlAction.setEnabled(false);
                    txtDateaction.setEnabled(false);
                } //-- if --
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            } // -- onNothingSelected --
        });
    } /* =================== E3: ddlObserver_setOnItemSelectedListener =================== */
    // ===== E3 ===== ddlObserver OnItemSelectedListener ===============================

}
