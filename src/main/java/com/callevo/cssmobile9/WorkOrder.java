/*
 * Drives a single work-order screen. It loads, creates and edits a row of redworkordermain and
 * posts follow-up actions, assignments and messages against its task, all through SQL strings sent
 * with spSystemProcedure.subWSSqlDataAdapter, whose SoapObject result holds one nested SoapObject
 * per row. onCreate binds views and captions, reads login and server settings from preferences and
 * fills every dropdown, then either prepares a blank form through subAdd or loads the saved task
 * through subFormFillData; subFormEditMode switches controls for add (1), edit (2) and view (3).
 * Dropdowns must be bound before subFormFillData runs, because stored values are turned into
 * positions in those adapters. Views, query text, scratch results and ids live in static fields
 * shared by every method and every instance of the activity.
 */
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

public class WorkOrder extends AppCompatActivity {
    /**
     * Form mode drives subFormEditMode and the save and cancel paths: 1 adds a new order, 2 edits
     * the loaded one, 3 only views it. intItemPosition is scratch space for the spinner lookups in
     * subFormFillData.
     */
    private static int intLoginUserLevel, intFormEditMode, intItemPosition;
    /**
     * strTaskid and strTaskItemid hold numeric ids as text so they can be concatenated straight
     * into query strings; strSqlCommand is overwritten by each query just before it is sent.
     */
    private static String strServer, strWebservice, strDatabaseName, strLoginUserCode,
            strLoginUserDept, strParentActivity, strTaskid, strTaskItemid, strDefault, strSqlCommand, strErrorMessage;
    /**
     * intIndex is the shared counter of every list-building loop. intAssignrole decides in the
     * remove dialogs whether the viewer may delete a participant; onCreate sets it only when the
     * screen is opened from the Inbox, otherwise the static field keeps whatever it last held.
     */
    private static int intIndex, intAssignrole;
    /**
     * Scratch array rebuilt by every databind method and by the assignee and observer lists; each
     * adapter keeps the array current at its own call, because each rebuild allocates a new array
     * rather than overwriting the old one.
     */
    private static String[] strItemList;
    private static SharedPreferences spUserSettings;
    /**
     * soSoapObject is the scratch result of most queries; soWorkOrderMain keeps the loaded
     * work-order result, and sopProperty points at whichever row was read last, including the rows
     * picked in the remove dialogs.
     */
    private static SoapObject soSoapObject, soWorkOrderMain, sopProperty;
    /**
     * Rows behind lvAssignee and lvObserver, kept so that a tapped list position maps back to the
     * same potasks row and its itemid when a participant is removed.
     */
    private static SoapObject soAssignee, soObserver;
    private static Spinner ddlDeptcode, ddlLotno, ddlEventtype, ddlDefectcode, ddlSeverity, ddlPriority, ddlAction,
            ddlStatus, ddlAssignee, ddlObserver;
    private static LinearLayout llCommandButton, llPropertyInfo, llTaskInfo, llAttachment, llAssignment, llSubmit,
            llActionZone, llAssigneeObserver;
    private static Button btnSave, btnEdit, btnCancel, btnSubmit, btnAttachFile, btnAttachImage;
    private static EditText txtDocno, txtDateentry, txtMessage, txtParentdocument, txtLotAddress, txtContactname,
            txtEventdscp, txtDefectlocation, txtDatetargetorg, txtDatecomplete, txtDateaction;
    private static TextView tvDocno, tvDateentry, tvParentdocument, tvDeptcode, tvLotno, tvLotAddress,
            tvContactname, tvEventtype, tvEventdscp, tvDefectcode, tvDefectlocation, tvSeverity, tvPriority,
            tvDatetargetorg, tvDatecomplete, tvAssignee, tvObserver, tvAddAssignee, tvAddObserver, tvAction,
            tvDateAction, tvMessage, tvStatus, tvActionZone, txtActionZone;
    private static CheckBox cbxEventclose;
    private static ListView lvAssignee, lvObserver;
    private static SystemProcedure spSystemProcedure;
    /**
     * Set by each subSoapObjectFindProperty check so that an optional date column is read only
     * when the loaded row actually carries it.
     */
    private boolean blnSOPropertyFound;
    private static DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_order);

        ActionBar bar = getSupportActionBar();
        bar.setLogo(R.mipmap.cwdpi);
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayShowHomeEnabled(true);

        //Initialized variables
        spSystemProcedure = new SystemProcedure();
        // Login user, department, level and server settings all come from this private preferences
        // file, which also supplies the saved form mode and task ids read further down.
        spUserSettings = getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        // dbHelper.getCaption turns a key such as SAVE into the text shown on screen; several
        // label texts set from it are read back later to build error messages and log headers.
        dbHelper = new DBHelper(this);

        //Link layout fields to variables
        llCommandButton = (LinearLayout) findViewById(R.id.llCommandButton);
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
        txtParentdocument = (EditText) findViewById(R.id.txtParentdocument);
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
        tvParentdocument = (TextView) findViewById(R.id.tvParentdocument);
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

        //Set captions
        setTitle(dbHelper.getCaption(this, "WORKORDER"));

        // These label texts also serve as field names: subSave and subSubmit append them to the
        // invalid-entry toast, and the add-assignee and add-observer labels become message-log
        // headers.
        tvDocno.setText(dbHelper.getCaption(this, "DOCNO"));
        tvDateentry.setText(dbHelper.getCaption(this, "DATEENTRY"));
        tvParentdocument.setText(dbHelper.getCaption(this, "PARENTDOCUMENT"));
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
        btnSave.setText(dbHelper.getCaption(this, "SAVE"));
        btnEdit.setText(dbHelper.getCaption(this, "EDIT"));
        btnCancel.setText(dbHelper.getCaption(this, "CANCEL"));
        btnSubmit.setText(dbHelper.getCaption(this, "SUBMIT"));
        cbxEventclose.setText(dbHelper.getCaption(this, "CLOSETASK"));
        // Status is never picked by hand. It only reflects the stored status index, which the
        // actions in subSubmit change on the server.
        ddlStatus.setEnabled(false);
        // The image attachment button stays hidden, although subFormFillData still refreshes its
        // caption and count.
        btnAttachImage.setVisibility(View.INVISIBLE);

        //Get user and database settings
        strParentActivity = getIntent().getStringExtra("activity");
        // Missing settings fall back to empty strings and level 0, so an absent login gives an
        // empty user code in every later query and role check.
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strLoginUserDept = spUserSettings.getString("LoginUserDept", "");
        intLoginUserLevel = spUserSettings.getInt("LoginUserLevel", 0);
        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");

        //Data bind dropdown lists
        ddlDeptcodeDatabind();
        // The department list is bound first. Its selection listener binds the lot list; otherwise
        // the lot list is filled only by subFormFillData when a department is selected.
        ddlEventtypeDatabind();
        ddlSeverityDatabind();
        ddlPriorityDatabind();
        ddlDefectcodeDatabind();
        ddlActionDatabind();
        ddlAssigneeDatabind();
        ddlObserverDatabind();
        ddlStatusDatabind();

        //Load data according to the saved form edit mode
        intFormEditMode = spUserSettings.getInt("intFormEditMode", 3);
        if (intFormEditMode == 1) {
            subAdd();
        } else if (intFormEditMode == 3) {
            // Both ids default to 0 when absent and are kept as text for query building.
            // strTaskItemid is the potasks row the Inbox opened.
            strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
            strTaskItemid = Integer.toString(spUserSettings.getInt("intItemid", 0));

            if (strParentActivity.equals("Inbox")) {
                // Opened from the Inbox, the save/edit/cancel row is hidden, so the viewer can act
                // through submit and the lists but cannot edit the order header.
                llCommandButton.setVisibility(View.GONE);

                // The viewer's role comes from the inbox row. It is 0 when the row's usercode is
                // the login user, that row's assignrole otherwise, and 2 when no row is found. For
                // example, a row with usercode X and assignrole 1 gives role 1 to user Y and role
                // 0 to user X.
                strSqlCommand = "SELECT * FROM potasks WHERE itemid=" + strTaskItemid;
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                if (soSoapObject.getPropertyCount() > 0) {
                    sopProperty = (SoapObject) soSoapObject.getProperty(0);
                    if (sopProperty.getProperty("usercode").toString().trim().equals(strLoginUserCode)) {
                        intAssignrole = 0;
                    } else {
                        intAssignrole = Integer.parseInt(sopProperty.getProperty("assignrole").toString());
                    }
                } else {
                    intAssignrole = 2;
                }
            }
            // Loads the record, shows the message history for the task, then locks the form into
            // view mode.
            subFormFillData();
            txtActionZone.setText(spSystemProcedure.subMessageZone(WorkOrder.this, strTaskid));
            subFormEditMode(3);
        }

        //Link buttons to actions
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subSave();
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subEdit();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subCancel();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subSubmit();
            }
        });

        btnAttachFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the attached-file screen, passing a name under the same "activity" extra
                // that this screen reads from its own caller.
                startActivity(new Intent(WorkOrder.this, FileDownload.class)
                        .putExtra("activity", this.getClass().getSimpleName()));
            }
        });

        btnAttachImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Listeners are attached after the record is loaded. Spinner selection callbacks can still
        // arrive after this point for selections made during loading, which is why the department
        // listener compares against the lot list's tag.
        lvAssignee_setOnItemClickListener();

        lvObserver_setOnItemClickListener();

        cbxEventclose_setOnClickListener();

        ddlAction_setOnItemSelectedListener();

        ddlAssignee_setOnItemSelectedListener();

        ddlObserver_setOnItemSelectedListener();
    }

    /**
     * Applies a form mode: it stores the mode in intFormEditMode and enables or shows controls to
     * match. Mode 2 also asks the server whether the task already has assignments. A value other
     * than 1, 2 or 3 only stores the mode.
     */
    private void subFormEditMode(int intMode) {
        intFormEditMode = intMode;

        switch (intFormEditMode) {
            case 1: //Add
                // In add mode every header field is open, and the assignment section is shown so
                // the first assignee or observer can be chosen with the order. Attachments, submit
                // and history stay hidden because no task exists yet.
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

                llAttachment.setVisibility(View.INVISIBLE);
                llAssignment.setVisibility(View.VISIBLE);
                llSubmit.setVisibility(View.INVISIBLE);
                llActionZone.setVisibility(View.INVISIBLE);

                btnSave.setEnabled(true);
                btnEdit.setEnabled(false);
                btnCancel.setEnabled(true);
                break;
            case 2: //Edit
                // Edit opens the detail fields. The header fields (department, lot, address,
                // contact, event type) are then opened or locked by the assignment count below.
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
                // Counts this task's potasks rows that have any department or user assigned. For
                // example, 0 rows leaves the header editable; 3 rows locks department, lot,
                // address, contact and event type, while description, defect, severity and
                // priority stay editable.
                strSqlCommand = "SELECT COUNT(*) FROM potasks WHERE taskid=" + strTaskid + " AND (assigndept>'' OR assignuser>'')";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                // The count is the first column of the first result row.
                int intRow = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
                if (intRow == 0) {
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

                // While editing, assignment, attachments, submit and history are hidden, so only
                // the order itself can change until save or cancel.
                llAttachment.setVisibility(View.INVISIBLE);
                llAssignment.setVisibility(View.INVISIBLE);
                llSubmit.setVisibility(View.INVISIBLE);
                llActionZone.setVisibility(View.INVISIBLE);

                btnSave.setEnabled(true);
                btnEdit.setEnabled(false);
                btnCancel.setEnabled(true);
                break;
            case 3: //View
                // View locks every header and detail field and shows every section; in the command
                // row only Edit is enabled.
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

    private void subFormFillData() {
        // Reads the work-order row for strTaskid and takes its first row. The rest of the method
        // relies on sopProperty pointing at that row until the attachment queries reuse the
        // scratch fields.
        strSqlCommand = "SELECT * FROM redworkordermain WHERE taskid=" + strTaskid;
        soWorkOrderMain = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
        sopProperty = (SoapObject) soWorkOrderMain.getProperty(0);
        txtDocno.setText(sopProperty.getProperty("docno").toString());
        txtDateentry.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("dateentry").toString()));
        // The literal "anyType{}" is removed so that an empty column shows as blank text rather
        // than that marker.
        txtParentdocument.setText(sopProperty.getProperty("parentdocument").toString().replace("anyType{}", ""));
        // Stored codes are matched by value. A code that is not in the user's department list
        // falls back to the blank entry, which the databind keeps last.
        intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlDeptcode, sopProperty.getProperty("deptcode").toString().trim());
        if (intItemPosition >= 0) {
            ddlDeptcode.setSelection(intItemPosition);
        } else {
            ddlDeptcode.setSelection(((ArrayAdapter) ddlDeptcode.getAdapter()).getPosition(""));
        }
        // Lots are rebound for the selected department before the stored lot is looked up, because
        // the lookup searches the current lot adapter. A blank department leaves the lot list as
        // it was.
        if (!ddlDeptcode.getSelectedItem().toString().isEmpty())
            ddlLotnoDatabind();
        intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlLotno, sopProperty.getProperty("lotno").toString().trim());
        // An unknown lot leaves the current lot selection in place, which after a rebind is the
        // trailing blank.
        if (intItemPosition >= 0) ddlLotno.setSelection(intItemPosition);
        txtLotAddress.setText(sopProperty.getProperty("lotaddress").toString().replace("anyType{}", ""));
        txtContactname.setText(sopProperty.getProperty("contactname").toString().replace("anyType{}", ""));
        intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlEventtype, sopProperty.getProperty("eventtype").toString().trim());
        if (intItemPosition >= 0) {
            ddlEventtype.setSelection(intItemPosition);
        } else {
            ddlEventtype.setSelection(((ArrayAdapter) ddlEventtype.getAdapter()).getPosition(""));
        }
        txtEventdscp.setText(sopProperty.getProperty("eventdscp").toString().replace("anyType{}", "").trim());
        intItemPosition = SystemProcedure.subSpinnerFindItemByValue(ddlDefectcode, sopProperty.getProperty("defectcode").toString().trim());
        if (intItemPosition >= 0) {
            ddlDefectcode.setSelection(intItemPosition);
        } else {
            ddlDefectcode.setSelection(((ArrayAdapter) ddlDefectcode.getAdapter()).getPosition(""));
        }
        txtDefectlocation.setText(sopProperty.getProperty("defectlocation").toString().replace("anyType{}", "").trim());
        // Severity, priority and status are stored as list positions, so they index the fixed
        // lists from the databind methods directly. For example, severity 3 selects
        // SEVERITYMODERATE.
        ddlSeverity.setSelection(Integer.parseInt(sopProperty.getProperty("severity").toString()));
        ddlPriority.setSelection(Integer.parseInt(sopProperty.getProperty("priority").toString()));
        ddlStatus.setSelection(Integer.parseInt(sopProperty.getProperty("status").toString()));
        // Boolean.parseBoolean gives true only for the text "true" in any letter case, so any
        // other rendering of the column leaves the box unchecked.
        cbxEventclose.setChecked(Boolean.parseBoolean(sopProperty.getProperty("eventclose").toString()));

        // Target and completion dates are optional; when a column is absent its text box keeps its
        // previous contents.
        blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "datetargetorg");
        if (blnSOPropertyFound)
            txtDatetargetorg.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datetargetorg").toString()));
        blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "datecomplete");
        if (blnSOPropertyFound)
            txtDatecomplete.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datecomplete").toString()));

        //Default value
        cbxEventclose.setVisibility(View.INVISIBLE);
        // The close checkbox appears only when status is completed, canceled or unresolvable
        // (positions 2 to 4) and the viewer either added the order or has a user level above 0.
        if (ddlStatus.getSelectedItemPosition() >= 2) {
            // oicadd holds the user code that subSave wrote when the order was inserted.
            String strOicadd = sopProperty.getProperty("oicadd").toString().trim();
            if (strOicadd.equals(strLoginUserCode) || intLoginUserLevel > 0) {
                cbxEventclose.setVisibility(View.VISIBLE);
            }
        }

        //Display attach file
        strSqlCommand = "SELECT COUNT(*) FROM attachfile2 WHERE taskid=" + strTaskid;
        // Each attachment button shows its count, for example "caption (2)", and switches to a
        // highlight colour with white text when the count is above zero.
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
        int intFileCount = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
        btnAttachFile.setText(dbHelper.getCaption(this, "ATTACHFILE") + " (" + Integer.toString(intFileCount) + ")");
        if (intFileCount > 0) {
            btnAttachFile.setBackgroundColor(Color.parseColor("#262e85"));
            btnAttachFile.setTextColor(Color.WHITE);
        }
        strSqlCommand = "SELECT COUNT(*) FROM attachimage3 WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
        intFileCount = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
        btnAttachImage.setText(dbHelper.getCaption(this, "ATTACHIMAGE") + " (" + Integer.toString(intFileCount) + ")");
        if (intFileCount > 0) {
            btnAttachImage.setBackgroundColor(Color.parseColor("#262e85"));
            btnAttachImage.setTextColor(Color.WHITE);
        }

        //Display assignee
        lvAssignee.setAdapter(null);
        // Assignees are the potasks rows with assignrole 1, in usercode order. The list shows each
        // row's assignuser in the same order as soAssignee, so a tapped position finds its row.
        strSqlCommand = "SELECT * FROM potasks AS a WHERE taskid=" + strTaskid + " AND assignrole=1 ORDER BY usercode";
        soAssignee = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
        // The array is sized to the row count, so a task with no rows gets an empty list.
        strItemList = new String[soAssignee.getPropertyCount()];
        intIndex = 0;
        while (intIndex < soAssignee.getPropertyCount()) {
            strItemList[intIndex] = ((SoapObject) soAssignee.getProperty(intIndex)).getProperty("assignuser").toString().trim();
            intIndex++;
        }
        lvAssignee.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, strItemList));

        //Display observer
        lvObserver.setAdapter(null);
        // Observers are the assignrole 2 rows, held the same way in soObserver.
        strSqlCommand = "SELECT * FROM potasks AS a WHERE taskid=" + strTaskid + " AND assignrole=2 ORDER BY usercode";
        soObserver = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
        strItemList = new String[soObserver.getPropertyCount()];
        intIndex = 0;
        while (intIndex < soObserver.getPropertyCount()) {
            strItemList[intIndex] = ((SoapObject) soObserver.getProperty(intIndex)).getProperty("assignuser").toString().trim();
            intIndex++;
        }
        lvObserver.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, strItemList));

        // The labels show the row counts, for example the assignee caption followed by "(2)".
        tvAssignee.setText(dbHelper.getCaption(this, "ASSIGNEE") + "(" + Integer.toString(soAssignee.getPropertyCount()) + ")");
        tvObserver.setText(dbHelper.getCaption(this, "OBSERVER") + "(" + Integer.toString(soObserver.getPropertyCount()) + ")");

        //Enable or disable the submit area by the task close state
        subTaskCloseSetting();
    }

    private void subAdd() {
        // Prepares a blank order: today's date as entry date, the department saved in preferences
        // when there is one, severity position 3 (moderate) and priority position 2 (medium).
        txtDateentry.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));

        strDefault = spUserSettings.getString("strDeptcode", "");
        if (!strDefault.isEmpty())
            ddlDeptcode.setSelection(((ArrayAdapter) ddlDeptcode.getAdapter()).getPosition(strDefault));
        ddlSeverity.setSelection(3);
        ddlPriority.setSelection(2);

        // Closing needs a stored order, so the close box is hidden for a new one.
        cbxEventclose.setVisibility(View.INVISIBLE);

        //Generate register number for control action
        String strRegisterNumber = spSystemProcedure.requestregister(WorkOrder.this, 1, 0, "ADD", "", "Android", "", "REDHD", "REDHDWO");
        // The register number is kept in preferences so that subSave can release it
        // (requestregister mode 3) after the write, where it is parsed back as an integer.
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();

        subFormEditMode(1);
    }

    /**
     * Takes a register number for an edit in the same way as subAdd, then opens the form for
     * editing.
     */
    private void subEdit() {
        //Generate register number for control action
        String strRegisterNumber = spSystemProcedure.requestregister(WorkOrder.this, 1, 0, "EDIT", "", "Android", "", "REDHD", "REDHDWO");
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();

        subFormEditMode(2);
    }

    /**
     * Cancel from add moves to the Outbox screen; startActivity alone does not finish this one.
     * Cancel from edit reloads the stored record, dropping unsaved changes. Either way the form
     * returns to view mode.
     */
    private void subCancel() {
        if (intFormEditMode == 1) {
            startActivity(new Intent(WorkOrder.this, Outbox.class));
        } else {
            subFormFillData();
        }

        subFormEditMode(3);
    }

    /**
     * Validates the form and writes the header row. For a new order it also advances the document
     * and task counters and submits the first assignment.
     */
    private void subSave() {
        strErrorMessage = "";

        // Each invalid field appends its label text. A blank event type and priority 0 give the
        // ERRMSG:ENTRYNOTVALID caption followed by " <event type label> <priority label>".
        // Position 0 is the blank entry of both severity and priority.
        if (ddlEventtype.getSelectedItem().toString().equals(""))
            strErrorMessage += " " + tvEventtype.getText().toString();
        if (ddlSeverity.getSelectedItemPosition() == 0)
            strErrorMessage += " " + tvSeverity.getText().toString();
        if (ddlPriority.getSelectedItemPosition() == 0)
            strErrorMessage += " " + tvPriority.getText().toString();

        // A new order must name at least one assignee or observer, and any action date that was
        // typed must pass isDateDMY.
        if (intFormEditMode == 1) {
            if (ddlAssignee.getSelectedItem().toString().equals("") && ddlObserver.getSelectedItem().toString().equals(""))
                strErrorMessage += " " + tvAddAssignee.getText().toString() + " " + tvAddObserver.getText().toString();
            if (!txtDateaction.getText().toString().isEmpty())
                if (!spSystemProcedure.isDateDMY(txtDateaction.getText().toString().trim()))
                    strErrorMessage += " " + tvDateAction.getText().toString();
        }

        if (!strErrorMessage.isEmpty()) {
            Toast.makeText(WorkOrder.this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG).show();
        } else {
            // Free-text fields are checked in order, and the chain stops at the first field that
            // subIllegalCharacter reports. Later fields are then not checked and nothing is saved.
            boolean blnCharacter = spSystemProcedure.subIllegalCharacter(WorkOrder.this, txtContactname, tvContactname);
            if (!blnCharacter) blnCharacter = spSystemProcedure.subIllegalCharacter(WorkOrder.this, txtLotAddress, tvLotAddress);
            if (!blnCharacter) blnCharacter = spSystemProcedure.subIllegalCharacter(WorkOrder.this, txtEventdscp, tvEventdscp);
            if (!blnCharacter) blnCharacter = spSystemProcedure.subIllegalCharacter(WorkOrder.this, txtDefectlocation, tvDefectlocation);
            if (!blnCharacter) blnCharacter = spSystemProcedure.subIllegalCharacter(WorkOrder.this, txtMessage, tvMessage);

            if (!blnCharacter) {
                String strSavedDocno;
                String strSavedTaskid;

                // Editing keeps the document number shown and the loaded task id.
                if (intFormEditMode == 2) {
                    strSavedDocno = txtDocno.getText().toString();
                    strSavedTaskid = strTaskid;
                } else {
                    // A new order takes the numbers after sysconfig's lastwo and lastti; for
                    // example, 120 and 87 give document 121 and task 88. strTaskid and the saved
                    // intTaskid switch to the new task so that later loads and submits address it.
                    strSqlCommand = "SELECT * FROM sysconfig";
                    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                    sopProperty = (SoapObject) soSoapObject.getProperty(0);

                    strSavedDocno = sopProperty.getProperty("lastwo").toString();
                    strSavedDocno = Integer.toString(Integer.parseInt(strSavedDocno) + 1);
                    strSavedTaskid = sopProperty.getProperty("lastti").toString();
                    strSavedTaskid = Integer.toString(Integer.parseInt(strSavedTaskid) + 1);
                    strTaskid = strSavedTaskid;
                    spUserSettings.edit().putInt("intTaskid", Integer.parseInt(strTaskid)).apply();
                }

                // sqlText doubles single quotes before values go inside quoted literals, so O'Hara
                // is sent as O''Hara.
                String strDeptcode = sqlText(ddlDeptcode.getSelectedItem().toString().trim());
                String strLotno = sqlText(ddlLotno.getSelectedItem().toString().trim());
                String strLotid = "0";
                // The lot id is looked up in redlotinfo by lot and department; no lot, or no
                // match, stores 0.
                if (!strLotno.isEmpty()) {
                    Object objObject = spSystemProcedure.subTableInfo(WorkOrder.this, "redlotinfo", "lotno=N'" + strLotno + "' AND deptcode=N'" + strDeptcode + "'", "itemid", strWebservice, strServer, strDatabaseName);
                    if (objObject != null) strLotid = (String) objObject;
                }
                String strLotaddress = sqlText(txtLotAddress.getText().toString());
                String strContactname = sqlText(txtContactname.getText().toString());
                // Columns this screen does not edit get fixed values on insert: zero liability,
                // cost and linked document ids, empty remarks and parent document, and void 0.
                String strLiability = "0";
                String strRemarks = "";
                // Status and the close flag come from the current controls; the close flag is
                // written as 1 or 0.
                String strStatus = Integer.toString(ddlStatus.getSelectedItemPosition());
                String strEventclose;
                if (cbxEventclose.isChecked()) {
                    strEventclose = "1";
                } else {
                    strEventclose = "0";
                }
                String strEventtype = sqlText(ddlEventtype.getSelectedItem().toString());
                String strEventdscp = sqlText(txtEventdscp.getText().toString());
                String strDefectcode = sqlText(ddlDefectcode.getSelectedItem().toString());
                String strDefectlocation = sqlText(txtDefectlocation.getText().toString());
                String strEstimatedcost = "0";
                String strSeverity = Integer.toString(ddlSeverity.getSelectedItemPosition());
                String strPriority = Integer.toString(ddlPriority.getSelectedItemPosition());
                String strParentdocument = "";
                String strPurreqid = "0";
                String strPurreqdocno = "0";
                String strMtrdspid = "0";
                String strMtrdspdocno = "0";
                String strVoid = "0";
                String strDeptadd = sqlText(spUserSettings.getString("LoginUserDept", ""));
                String strOicadd = sqlText(strLoginUserCode);
                String strOicedit = sqlText(strLoginUserCode);

                // Add inserts a full row stamped with the server's GETDATE(). Edit updates only
                // the header and detail columns plus the edit stamp, leaving docno, status, dates
                // and the close flag as stored.
                if (intFormEditMode == 1) {
                    strSqlCommand = "INSERT INTO redworkordermain (docno, taskid, dateentry, deptcode, lotid, lotno, lotaddress, contactname, liability, remarks, status, eventclose, eventtype, eventdscp, defectcode,  defectlocation, estimatecost, severity, priority, parentdocument, purreqid, purreqdocno, mtrdspid, mtrdspdocno, void, deptadd, oicadd) " +
                            "VALUES (" + strSavedDocno + ", " + strSavedTaskid + ", GETDATE(), '" + strDeptcode + "', " + strLotid + ", '" + strLotno + "', '" + strLotaddress + "', '" + strContactname + "', " + strLiability + ", '" + strRemarks + "', " + strStatus + ", " + strEventclose + ", '" + strEventtype + "', '" + strEventdscp + "', '" + strDefectcode + "',  '" + strDefectlocation + "', " + strEstimatedcost + ", " + strSeverity + ", " + strPriority + ", '" + strParentdocument + "', " + strPurreqid + ", " + strPurreqdocno + ", " + strMtrdspid + ", " + strMtrdspdocno + ", " + strVoid + ", '" + strDeptadd + "', '" + strOicadd + "')";
                } else {
                    strSqlCommand = "UPDATE redworkordermain SET deptcode='" + strDeptcode + "', lotid=" + strLotid + ", lotno='" + strLotno + "', lotaddress='" + strLotaddress + "', contactname='" + strContactname + "', remarks='" + strRemarks + "', eventtype='" + strEventtype + "', eventdscp='" + strEventdscp + "', defectcode='" + strDefectcode + "', defectlocation='" + strDefectlocation + "', estimatecost=" + strEstimatedcost + ", severity=" + strSeverity + ", priority=" + strPriority + ", dateedit=GETDATE(), oicedit='" + strOicedit + "' WHERE taskid=" + strTaskid;
                }
                spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                //Only a new work order advances the document and task counters
                if (intFormEditMode == 1) {
                    strSqlCommand = "UPDATE sysconfig SET lastwo=" + strSavedDocno + ", lastti=" + strSavedTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                }

                //Release register number
                spSystemProcedure.requestregister(WorkOrder.this, 3, Integer.parseInt(spUserSettings.getString("strRegisterNumber", "")), "", "", "", "", "", "");

                // Showing the number lets subSubmit build a new order's "WO" job document from it.
                txtDocno.setText(strSavedDocno);
                // For a new order, subSubmit runs while intFormEditMode is still 1 and creates the
                // first assignment and message against the row just inserted. subSubmit requests
                // and releases its own register number.
                if (intFormEditMode == 1)
                    subSubmit();

                subFormEditMode(3);
            }
        }
    }

    /**
     * Posts one action on the loaded task: an optional new assignee or observer, an optional
     * ddlAction step and a message. It then writes the message log and reloads the form.
     */
    private void subSubmit() {
        strErrorMessage = "";

        // Any action other than the blank first entry needs a valid day/month/year date.
        if (ddlAction.getSelectedItemPosition() > 0)
            if (!spSystemProcedure.isDateDMY(txtDateaction.getText().toString().trim()))
                strErrorMessage += " " + tvDateAction.getText().toString();

        // When nothing is chosen and the message is empty, the method ends without feedback; so
        // does a message that fails the illegal-character check.
        if (!strErrorMessage.isEmpty()) {
            Toast.makeText(WorkOrder.this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG).show();
        } else if (ddlAssignee.getSelectedItem().equals("") && ddlObserver.getSelectedItem().equals("") && ddlAction.getSelectedItem().equals("") && txtMessage.getText().toString().trim().equals("")) {

        } else if (spSystemProcedure.subIllegalCharacter(WorkOrder.this, txtMessage, tvMessage)) {

        } else {
            //Generate register number for control action
            String strRegisterNumber = spSystemProcedure.requestregister(WorkOrder.this, 1, 0, "SUBMIT", "", "Android", "", "REDHD", "REDHDWO");
            // The register number is taken only after the input has passed the checks above, and
            // it is released near the end of a successful submit.
            spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();

            strSqlCommand = "SELECT * FROM redhdconfig";
            // The first redhdconfig row supplies the autoclosetask flag that is tested after the
            // reload.
            SoapObject soConfig = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
            SoapObject sopConfig = (SoapObject) soConfig.getProperty(0);
            int intAssigneerole = 0;
            // The assignee wins when both are set; the observer is used only when no assignee was
            // chosen. The name goes through subAssignUserProxy and the role becomes 1 or 2. With
            // neither chosen, the role stays 0 and strAssignUser is blank.
            String strAssignUser = ddlAssignee.getSelectedItem().toString();
            if (!strAssignUser.isEmpty()) {
                strAssignUser = spSystemProcedure.subAssignUserProxy(this, strAssignUser);
                intAssigneerole = 1;
            }
            if (strAssignUser.isEmpty()) {
                strAssignUser = ddlObserver.getSelectedItem().toString();
                if (!strAssignUser.isEmpty()) {
                    strAssignUser = spSystemProcedure.subAssignUserProxy(this, strAssignUser);
                    intAssigneerole = 2;
                }
            }

            //Check if the assignee exists
            strSqlCommand = "SELECT itemid FROM potasks WHERE taskid=" + strTaskid + " AND assignuser=N'" + sqlText(strAssignUser) + "'";
            // A duplicate only blocks when someone was chosen: with role 0 the lookup runs on a
            // blank name and its result is ignored. A duplicate stops the whole submit, including
            // any action and message.
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
            if (intAssigneerole > 0 && soSoapObject.getPropertyCount() > 0) {
                Toast.makeText(WorkOrder.this, dbHelper.getCaption(this, "REDHD:ASSIGNEEEXISTS"), Toast.LENGTH_LONG).show();
            } else {
                // Only the target-date action passes a date to subTaskInsert, converted to
                // month/day/year; otherwise the text null is passed.
                String strDatetarget = "null";
                if (ddlAction.getSelectedItemPosition() == 1) {
                    strDatetarget = spSystemProcedure.dateDMYtoMDY(txtDateaction.getText().toString().trim());
                }

                if (intAssigneerole > 0) {
                    // The new assignment copies usercode, department and job document from the
                    // task's existing "WO" row. Without one it uses the login user and "WO" plus
                    // the document number, for example WO121.
                    strSqlCommand = "SELECT * FROM potasks WHERE taskid=" + strTaskid + " AND taskdoc='WO'";
                    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                    String strJobdocument = "WO" + txtDocno.getText().toString();
                    String strUsercode, strDeptcode;
                    if (soSoapObject.getPropertyCount() > 0) {
                        strUsercode = ((SoapObject) soSoapObject.getProperty(0)).getProperty("usercode").toString().trim();
                        strDeptcode = ((SoapObject) soSoapObject.getProperty(0)).getProperty("deptcode").toString().trim();
                        strJobdocument = ((SoapObject) soSoapObject.getProperty(0)).getProperty("jobdocument").toString().trim();
                    } else {
                        strUsercode = spUserSettings.getString("LoginUserCode", "");
                        strDeptcode = spUserSettings.getString("LoginUserDept", "");
                    }
                    // subTaskInsert receives the task, a status query on redworkordermain, the
                    // target date, the priority position, the originator, and the chosen user with
                    // its role.
                    spSystemProcedure.subTaskInsert(WorkOrder.this, "redWorkOrderSub.aspx", strTaskid, "WO", strJobdocument, ddlEventtype.getSelectedItem().toString(), "SELECT status FROM redworkordermain WHERE taskid=" + strTaskid, strDatetarget, Integer.toString(ddlPriority.getSelectedItemPosition()), strDeptcode, strUsercode, "", strAssignUser, strLoginUserCode, Integer.toString(intAssigneerole), strWebservice, strServer, strDatabaseName);
                }

                String strAction = "";
                String strDateAction = "";
                // Action dates are converted to month/day/year before going into SQL.
                if (ddlAction.getSelectedItemPosition() > 0)
                    strDateAction = sqlText(spSystemProcedure.dateDMYtoMDY(txtDateaction.getText().toString().trim()));
                // Position 1 sets the target date, moves status to 1 and clears completion. The
                // original target is written only while its box is empty, so the first target date
                // is kept. The task rows get the same target date.
                if (ddlAction.getSelectedItemPosition() == 1) {
                    if (txtDatetargetorg.getText().toString().isEmpty()) {
                        strSqlCommand = "UPDATE redworkordermain SET datetarget='" + strDateAction + "', datetargetorg='" + strDateAction + "', status=1, datecomplete=NULL WHERE taskid=" + strTaskid;
                    } else {
                        strSqlCommand = "UPDATE redworkordermain SET datetarget='" + strDateAction + "', status=1, datecomplete=NULL WHERE taskid=" + strTaskid;
                    }
                    spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                    strSqlCommand = "UPDATE potasks SET datetarget='" + strDateAction + "' WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);

                    // A parent document starting with "CS" names a redhdeventmain row by the
                    // number after the prefix; for example, "CS 45" updates docno 45. That row
                    // receives the same change, and other prefixes are left alone.
                    if (!txtParentdocument.getText().toString().isEmpty()) {
                        switch (txtParentdocument.getText().toString().substring(0, 2)) {
                            case "CS":
                                strSqlCommand = "UPDATE redhdeventmain SET datetarget='" + strDateAction + "', status=1, datecomplete=NULL WHERE docno=" + txtParentdocument.getText().toString().substring(2).trim();
                                spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                                break;
                        }
                    }
                    // The log text is the target-date caption plus the date as typed.
                    strAction = dbHelper.getCaption(this, "TARGETDATE") + " " + txtDateaction.getText().toString();
                } else if (ddlAction.getSelectedItemPosition() == 2) {
                    // Position 2 records the completion date and status 2. Positions 3 and 4 below
                    // set status 3 with a cancel date, and status 4 with no date; each change is
                    // mirrored to a "CS" parent.
                    strSqlCommand = "UPDATE redworkordermain SET datecomplete='" + strDateAction + "', status=2 WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);

                    if (!txtParentdocument.getText().toString().isEmpty()) {
                        switch (txtParentdocument.getText().toString().substring(0, 2)) {
                            case "CS":
                                strSqlCommand = "UPDATE redhdeventmain SET datecomplete='" + strDateAction + "', status=2 WHERE docno=" + txtParentdocument.getText().toString().substring(2).trim();
                                spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                                break;
                        }
                    }
                    strAction = dbHelper.getCaption(this, "JOBCOMPLETED");
                } else if (ddlAction.getSelectedItemPosition() == 3) {
                    strSqlCommand = "UPDATE redworkordermain SET datecancel='" + strDateAction + "', status=3 WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);

                    if (!txtParentdocument.getText().toString().isEmpty()) {
                        switch (txtParentdocument.getText().toString().substring(0, 2)) {
                            case "CS":
                                strSqlCommand = "UPDATE redhdeventmain SET datecancel='" + strDateAction + "', status=3 WHERE docno=" + txtParentdocument.getText().toString().substring(2).trim();
                                spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                                break;
                        }
                    }
                    strAction = dbHelper.getCaption(this, "JOBCANCELED");
                } else if (ddlAction.getSelectedItemPosition() == 4) {
                    strSqlCommand = "UPDATE redworkordermain SET status=4 WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);

                    if (!txtParentdocument.getText().toString().isEmpty()) {
                        switch (txtParentdocument.getText().toString().substring(0, 2)) {
                            case "CS":
                                strSqlCommand = "UPDATE redhdeventmain SET status=4 WHERE docno=" + txtParentdocument.getText().toString().substring(2).trim();
                                spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                                break;
                        }
                    }
                    strAction = dbHelper.getCaption(this, "UNRESOLVABLE");
                } else if (!txtMessage.getText().toString().trim().isEmpty()) {
                    strAction = dbHelper.getCaption(this, "MESSAGE");
                }

                String strHeader = "";
                // The log header names the kind of addition: blank when no one was added,
                // otherwise the add-assignee or add-observer label.
                switch (intAssigneerole) {
                    case 0:
                        strHeader = "";
                        break;
                    case 1:
                        strHeader = tvAddAssignee.getText().toString();
                        break;
                    case 2:
                        strHeader = tvAddObserver.getText().toString();
                        break;
                }
                // The sender is written as the department, a space, then the user code.
                spSystemProcedure.subMessagelogInsert(WorkOrder.this, strTaskid, strLoginUserDept + " " + strLoginUserCode, strAssignUser, strHeader, strAction, txtMessage.getText().toString());

                // The reload must come before the auto-close test, because it refreshes the status
                // and recomputes whether the close box is visible. For example, a completion by
                // the adder leaves the box visible, so with autoclosetask true the order and all
                // its task rows close.
                subFormFillData();
                if (Boolean.parseBoolean(sopConfig.getProperty("autoclosetask").toString())
                        && ddlAction.getSelectedItemPosition() >= 2 && cbxEventclose.getVisibility() == View.VISIBLE) {
                    cbxEventclose.setChecked(true);

                    strSqlCommand = "UPDATE redworkordermain SET eventclose=1, dateclose=GETDATE() WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                    strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                }

                //Release register number
                spSystemProcedure.requestregister(WorkOrder.this, 3, Integer.parseInt(spUserSettings.getString("strRegisterNumber", "")), "", "", "", "", "", "");
                // The history and submit controls are refreshed, then the inputs are reset:
                // assignee and observer go back to their trailing blank, the action to blank, and
                // the date and message are cleared.
                txtActionZone.setText(spSystemProcedure.subMessageZone(WorkOrder.this, strTaskid));

                subTaskCloseSetting();

                ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
                ddlObserver.setSelection(ddlObserver.getCount() - 1);
                ddlAction.setSelection(0);
                txtDateaction.setText("");
                txtMessage.setText("");
            }
        }
    }

    /**
     * Fixed list whose positions are the stored severity values, with 0 as the blank entry that
     * subSave rejects.
     */
    private void ddlSeverityDatabind() {
        strItemList = new String[5];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this, "SEVERITYINFORMATION");
        strItemList[2] = dbHelper.getCaption(this, "SEVERITYMINOR");
        strItemList[3] = dbHelper.getCaption(this, "SEVERITYMODERATE");
        strItemList[4] = dbHelper.getCaption(this, "SEVERITYSEVERE");

        ddlSeverity.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    }

    /**
     * Fixed priority list; positions 0 (blank) to 3 are stored as the priority value.
     */
    private void ddlPriorityDatabind() {
        strItemList = new String[4];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this, "PRIORITYLOW");
        strItemList[2] = dbHelper.getCaption(this, "PRIORITYMEDIUM");
        strItemList[3] = dbHelper.getCaption(this, "PRIORITYHIGH");

        ddlPriority.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    }

    /**
     * Event types come from itemdir in description order. A blank entry is appended last and
     * selected, so a new form starts blank and unknown stored types fall back to it.
     */
    private void ddlEventtypeDatabind() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='REDHDEVENTTYPE' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
        // One extra slot holds the blank entry after the loop.
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        intIndex = 0;
        while (intIndex < soSoapObject.getPropertyCount()) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
            intIndex++;
        }
        strItemList[intIndex] = "";
        ddlEventtype.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlEventtype.setSelection(ddlEventtype.getCount() - 1);
    }

    /**
     * Defect codes are built the same way, with the blank last and selected.
     */
    private void ddlDefectcodeDatabind() {
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='DEFECTCODE' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        intIndex = 0;
        while (intIndex < soSoapObject.getPropertyCount()) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
            intIndex++;
        }
        strItemList[intIndex] = "";
        ddlDefectcode.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlDefectcode.setSelection(ddlDefectcode.getCount() - 1);
    }

    /**
     * Positions here select the branches of subSubmit: 1 target date, 2 completed, 3 canceled, 4
     * unresolvable; 0 means message only.
     */
    private void ddlActionDatabind() {
        strItemList = new String[5];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this, "TARGETDATE");
        strItemList[2] = dbHelper.getCaption(this, "COMPLETED");
        strItemList[3] = dbHelper.getCaption(this, "CANCELED");
        strItemList[4] = dbHelper.getCaption(this, "UNRESOLVABLE");
        ddlAction.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    }

    /**
     * Status captions are indexed by stored status value 0 to 4. The listener colours the shown
     * text by status, with canceled and unresolvable sharing red.
     */
    private void ddlStatusDatabind() {
        strItemList = new String[5];
        strItemList[0] = dbHelper.getCaption(this, "NEWEVENT");
        strItemList[1] = dbHelper.getCaption(this, "INPROGRESS");
        strItemList[2] = dbHelper.getCaption(this, "COMPLETED");
        strItemList[3] = dbHelper.getCaption(this, "CANCELED");
        strItemList[4] = dbHelper.getCaption(this, "UNRESOLVABLE");
        ddlStatus.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));

        ddlStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // getChildAt(0) is the view that shows the selected item; the switch reads the
                // spinner's current position.
                switch (ddlStatus.getSelectedItemPosition()) {
                    case 0:
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.YELLOW);
                        break;
                    case 1:
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.parseColor("#FFFFAC17"));
                        break;
                    case 2:
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.BLUE);
                        break;
                    case 3:
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.RED);
                        break;
                    case 4:
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.RED);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Active users (suspend=0) in user-code order, with the blank last and selected so that no
     * assignee is picked by default. subSubmit and the listeners treat the blank as none.
     */
    private void ddlAssigneeDatabind() {
        strSqlCommand = "SELECT * FROM users WHERE suspend=0 ORDER BY usercode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        intIndex = 0;
        while (intIndex < soSoapObject.getPropertyCount()) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("usercode").toString().trim();
            intIndex++;
        }
        strItemList[intIndex] = "";
        ddlAssignee.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
    }

    /**
     * The same user list for observers, with the blank last and selected.
     */
    private void ddlObserverDatabind() {
        strSqlCommand = "SELECT * FROM users WHERE suspend=0 ORDER BY usercode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        intIndex = 0;
        while (intIndex < soSoapObject.getPropertyCount()) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("usercode").toString().trim();
            intIndex++;
        }
        strItemList[intIndex] = "";
        ddlObserver.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlObserver.setSelection(ddlObserver.getCount() - 1);
    }

    /**
     * Departments linked to the login user, with the blank last and selected; the selection
     * listener keeps the lot list in step.
     */
    private void ddlDeptcodeDatabind() {
        ddlDeptcode.setAdapter(null);
        strSqlCommand = "SELECT deptcode FROM userdept WHERE usercode=N'" + sqlText(strLoginUserCode) + "' ORDER BY deptcode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        intIndex = 0;
        while (intIndex < soSoapObject.getPropertyCount()) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty(0).toString().trim();
            intIndex++;
        }
        strItemList[intIndex] = "";
        ddlDeptcode.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlDeptcode.setSelection(ddlDeptcode.getCount() - 1);

        ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Only a changed phase reloads the lots: the first callback after layout keeps the loaded lot
                if (!ddlDeptcode.getSelectedItem().equals(ddlLotno.getTag())) ddlLotnoDatabind();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Rebinds the lots of the selected department, with the blank last and selected, and tags the
     * lot spinner with that department. For example, with tag "A" a repeat callback for "A" keeps
     * the chosen lot, while picking "B" rebinds and clears it.
     */
    private void ddlLotnoDatabind() {
        ddlLotno.setAdapter(null);
        strSqlCommand = "SELECT lotno FROM redlotinfo WHERE deptcode=N'" + sqlText(ddlDeptcode.getSelectedItem().toString()) + "' ORDER BY lotno";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        intIndex = 0;
        while (intIndex < soSoapObject.getPropertyCount()) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty(0).toString().trim();
            intIndex++;
        }
        strItemList[intIndex] = "";
        ddlLotno.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlLotno.setSelection(ddlLotno.getCount() - 1);
        ddlLotno.setTag(ddlDeptcode.getSelectedItem());
    }

    /**
     * Escapes text for single-quoted SQL literals by doubling each quote; null passes through as
     * null.
     */
    private static String sqlText(String strValue) {
        return strValue == null ? null : strValue.replace("'", "''");
    }

    /**
     * A closed order locks the whole submit area. When unchecked, every submit control is enabled,
     * including the action and date that choosing an observer disables.
     */
    private void subTaskCloseSetting() {
        if (cbxEventclose.isChecked()) {
            ddlObserver.setEnabled(false);
            ddlAssignee.setEnabled(false);
            ddlAction.setEnabled(false);
            txtDateaction.setEnabled(false);
            txtMessage.setEnabled(false);
            btnSubmit.setEnabled(false);
        } else {
            ddlObserver.setEnabled(true);
            ddlAssignee.setEnabled(true);
            ddlAction.setEnabled(true);
            txtDateaction.setEnabled(true);
            txtMessage.setEnabled(true);
            btnSubmit.setEnabled(true);
        }
    }

    /**
     * Tapping an assignee offers removal unless that assignee is the task's only participant (one
     * assignee and no observers).
     */
    private void lvAssignee_setOnItemClickListener() {
        lvAssignee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long arg3) {
                if (!(lvAssignee.getCount() == 1 && lvObserver.getCount() == 0)) {
                    new AlertDialog.Builder(WorkOrder.this).setTitle(dbHelper.getCaption(WorkOrder.this, "REMOVEASSIGNEE"))
                            .setMessage(dbHelper.getCaption(WorkOrder.this, "REMOVEASSIGNEEPROMPT"))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    sopProperty = (SoapObject) soAssignee.getProperty(position);
                                    // Removal is refused when the viewer is an observer (role 2),
                                    // or an assignee (role 1) who did not add that row. Role 0 may
                                    // always remove; a role 1 viewer removing a row whose useradd
                                    // is their own code goes ahead.
                                    if (!((intAssignrole == 1 && !sopProperty.getProperty("useradd").toString().trim().equals(strLoginUserCode)) || intAssignrole == 2))
                                    {
                                        String strItemid = sopProperty.getProperty("itemid").toString();
                                        String strAssignuser = sopProperty.getProperty("assignuser").toString();
                                        // The potasks row is deleted by its itemid and the removal
                                        // is logged. Lists and history are then reloaded so that
                                        // positions match the remaining rows.
                                        strSqlCommand = "DELETE FROM potasks WHERE itemid=" + strItemid;
                                        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                                        spSystemProcedure.subMessagelogInsert(WorkOrder.this, strTaskid, strLoginUserCode, "", dbHelper.getCaption(WorkOrder.this, "ASSIGNEE"), dbHelper.getCaption(WorkOrder.this, "REMOVE"), strAssignuser + " " + dbHelper.getCaption(WorkOrder.this, "REDHD:REMOVEDASASSIGNEE"));
                                        subFormFillData();
                                        txtActionZone.setText(spSystemProcedure.subMessageZone(WorkOrder.this, strTaskid));
                                    }else{
                                        Toast.makeText(WorkOrder.this, dbHelper.getCaption(WorkOrder.this, "REDHD:ASSIGNEEREMOVALNOTAUTHORIZED"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
    }

    /**
     * The same removal flow for observers, with the same role rule. It is not offered when the
     * observer is the only participant (one observer and no assignees).
     */
    private void lvObserver_setOnItemClickListener() {
        lvObserver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long arg3) {
                if (!(lvObserver.getCount() == 1 && lvAssignee.getCount() == 0)) {
                    new AlertDialog.Builder(WorkOrder.this)
                            .setTitle(dbHelper.getCaption(WorkOrder.this, "REMOVEOBSERVER"))
                            .setMessage(dbHelper.getCaption(WorkOrder.this, "REMOVEOBSERVERPROMPT"))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    sopProperty = (SoapObject) soObserver.getProperty(position);
                                    if (!((intAssignrole == 1 && !sopProperty.getProperty("useradd").toString().trim().equals(strLoginUserCode)) || intAssignrole == 2))
                                    {
                                        String strItemid = sopProperty.getProperty("itemid").toString();
                                        String strAssignuser = sopProperty.getProperty("assignuser").toString();
                                        strSqlCommand = "DELETE FROM potasks WHERE itemid=" + strItemid;
                                        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                                        spSystemProcedure.subMessagelogInsert(WorkOrder.this, strTaskid, strLoginUserCode, "", dbHelper.getCaption(WorkOrder.this, "OBSERVER"), dbHelper.getCaption(WorkOrder.this, "REMOVE"), strAssignuser + " " + dbHelper.getCaption(WorkOrder.this, "REDHD:REMOVEDASOBSERVER"));
                                        subFormFillData();
                                        txtActionZone.setText(spSystemProcedure.subMessageZone(WorkOrder.this, strTaskid));
                                    }else{
                                        Toast.makeText(WorkOrder.this, dbHelper.getCaption(WorkOrder.this, "REDHD:OBSERVERREMOVALNOTAUTHORIZED"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
    }

    /**
     * Writes the close state at once. Checking closes the order with a server date and closes
     * every task row; unchecking reopens the order, clears the close date and reopens only the
     * newest task row (highest itemid). Controls are then locked or unlocked to match.
     */
    private void cbxEventclose_setOnClickListener() {
        cbxEventclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbxEventclose.isChecked()) {
                    strSqlCommand = "UPDATE redworkordermain SET eventclose=1, dateclose=GETDATE() WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                    strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                } else {
                    strSqlCommand = "UPDATE redworkordermain SET eventclose=0, dateclose=null WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                    strSqlCommand = "UPDATE potasks SET taskclose=0 WHERE itemid=(SELECT MAX(itemid) FROM potasks WHERE taskid=" + strTaskid + ")";
                    spSystemProcedure.subWSSqlDataAdapter(WorkOrder.this, strSqlCommand);
                }

                subTaskCloseSetting();
            }
        });
    }

    /**
     * Choosing an action pre-fills today's date, which the user may change; the blank entry clears
     * it.
     */
    private void ddlAction_setOnItemSelectedListener() {
        ddlAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (ddlAction.getSelectedItemPosition() > 0) {
                    txtDateaction.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
                } else {
                    txtDateaction.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Choosing an assignee clears the observer choice and reopens the action and date, so a submit
     * carries one participant. Setting the observer to its blank fires the observer listener with
     * an empty value, which does nothing.
     */
    private void ddlAssignee_setOnItemSelectedListener() {
        ddlAssignee.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!ddlAssignee.getSelectedItem().toString().isEmpty()) {
                    ddlObserver.setSelection(ddlObserver.getCount() - 1);
                    ddlAction.setEnabled(true);
                    txtDateaction.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Choosing an observer clears the assignee and resets and disables the action and date, so an
     * observer submit carries a message only.
     */
    private void ddlObserver_setOnItemSelectedListener() {
        ddlObserver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!ddlObserver.getSelectedItem().toString().isEmpty()) {
                    ddlAssignee.setSelection(ddlAssignee.getCount() - 1);

                    ddlAction.setSelection(0);
                    txtDateaction.setText("");

                    ddlAction.setEnabled(false);
                    txtDateaction.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
