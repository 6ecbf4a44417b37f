/*
 * Shows one task so a user can create it, edit it, or act on it. Every read and write is SQL text
 * sent through SystemProcedure.subWSSqlDataAdapter, and the code reads each property of the
 * returned SoapObject as one result row. onCreate fills captions and drop-downs, then either
 * prepares a new record with subAdd or loads a stored one with subFormFillData. subFormEditMode
 * switches the controls between add (1), edit (2) and display (3). subSave writes tmtaskmain and,
 * for a new task, goes straight on to subSubmit, which assigns a user, applies an action, logs a
 * message and reloads the form. All widgets and working values are static fields shared by every
 * method.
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

/**
 * Before it starts, the activity expects spUserSettings to hold the login user, intFormEditMode
 * and, for display mode, intTaskid and intItemid. Because every field is static, only one form's
 * state exists at a time, and each query overwrites strSqlCommand, soSoapObject and sopProperty.
 */
public class TaskEntry extends AppCompatActivity {
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    /**
     * Scratch result of the latest query and the row read from it. Almost every method reassigns
     * them, so copy out any value you need before calling another method that queries.
     */
    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;

    private static TextView tvMessage;
    private static TextView tvDocno;
    private static TextView tvDateentry;
    private static TextView tvParentdocument;
    private static TextView tvDeptcode;
    private static TextView tvTasktype;
    private static TextView tvTasktitle;
    private static TextView tvTaskdscp;
    private static TextView tvSeverity;
    private static TextView tvPriority;
    private static TextView tvCode1;
    private static TextView tvCode2;
    private static TextView tvNuminfo1;
    private static TextView tvNuminfo2;
    private static TextView tvDateinfo1;
    private static TextView tvDateinfo2;
    private static TextView tvDatetargetorg;
    private static TextView tvDatecomplete;
    private static TextView tvAssignee;
    private static TextView tvObserver;
    private static TextView tvAddAssignee;
    private static TextView tvAddObserver;
    private static TextView tvDateAction;
    private static TextView tvAction;
    private static TextView tvStatus;
    private static TextView tvActionZone;

    private static EditText txtMessage;
    private static EditText txtDocno;
    private static EditText txtDateentry;
    private static EditText txtParentdocument;
    private static EditText txtNuminfo1;
    private static EditText txtNuminfo2;
    private static EditText txtDateinfo1;
    private static EditText txtDateinfo2;
    private static EditText txtTasktitle;
    private static EditText txtTaskdscp;
    private static EditText txtDatetargetorg;
    private static EditText txtDatecomplete;
    private static EditText txtDateaction;

    private static Button btnSave;
    private static Button btnEdit;
    private static Button btnCancel;
    private static Button btnSubmit;
    private static Button btnAttachFile;
    private static Button btnAttachImage;
    private static CheckBox cbxTaskclose;
    private static LinearLayout llCommandButton;
    private static LinearLayout llPropertyInfo;
    private static LinearLayout llTaskInfo;
    private static LinearLayout llAssignment;
    private static LinearLayout llAttachment;
    private static LinearLayout llAssigneeObserver;
    private static LinearLayout llSubmit;
    private static LinearLayout llActionZone;

    private static TextView txtActionZone;
    private static ListView lvAssignee;
    private static ListView lvObserver;

    private static Spinner ddlDeptcode;
    private static Spinner ddlCode1;
    private static Spinner ddlCode2;
    private static Spinner ddlTasktype;
    private static Spinner ddlSeverity;
    private static Spinner ddlPriority;
    private static Spinner ddlAssignee;
    private static Spinner ddlObserver;
    private static Spinner ddlAction;
    private static Spinner ddlStatus;

    private static DBHelper dbHelper;
    /**
     * Set by subFormFillData to whether an optional date column was present in the task row.
     */
    private boolean blnSOPropertyFound;

    /**
     * Temporary array used to build each spinner or list adapter; every databind and list refresh
     * replaces it.
     */
    private static String[] strItemList;
    private static String strSqlCommand;
    /**
     * soAssignee and soObserver keep the result rows behind lvAssignee and lvObserver, so a
     * clicked list position can be mapped back to the same row and its itemid.
     */
    private static SoapObject soTaskmain;
    private static SoapObject soAssignee;
    private static SoapObject soObserver;
    /**
     * Current form mode: 1 add, 2 edit, 3 display. subSave, subCancel and subFormEditMode branch
     * on it.
     */
    private static int intFormEditMode;
    /**
     * Current user's role on this task, set only when the form is opened from Inbox. It is 0 when
     * the Inbox item's usercode is the login user, otherwise that item's assignrole, and 2 when
     * the item row is missing. The removal dialogs refuse to remove for role 2, and for role 1
     * when someone else added the row.
     */
    private static int intAssignrole;
    private static int intItemPosition;
    private static int intLoginUserLevel;
    /**
     * Loop counter shared by the databind loops. After a loop it equals the row count, which the
     * code then uses to address the trailing blank slot of the array.
     */
    private static int intIndex;
    private static String strErrorMessage;
    private static String strDefault;
    private static String strParentActivity;
    private static String strTaskid;
    private static String strTaskItemid;
    private static String strLoginUserCode;
    private static String strLoginUserDept;
    private static String strWebservice;
    private static String strServer;
    private static String strDatabaseName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_entry);

        // Set up the action bar.
        final ActionBar abActionBar = getSupportActionBar();
        abActionBar.setLogo(R.mipmap.cwdpi);
        abActionBar.setDisplayUseLogoEnabled(true);
        abActionBar.setDisplayShowHomeEnabled(true);

        spSystemProcedure = new SystemProcedure();
        // These preferences carry the login user and the navigation state written by other
        // screens. This activity also writes to them, storing strRegisterNumber and intTaskid.
        spUserSettings = getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        dbHelper = new DBHelper(this);

        // Get control ID.
        llCommandButton = (LinearLayout)findViewById(R.id.llCommandButton);
        llPropertyInfo = (LinearLayout)findViewById(R.id.llPropertyInfo);
        llTaskInfo = (LinearLayout)findViewById(R.id.llTaskInfo);
        llAssignment = (LinearLayout)findViewById(R.id.llAssignment);
        llAssigneeObserver = (LinearLayout)findViewById(R.id.llAssigneeObserver);
        llAttachment = (LinearLayout)findViewById(R.id.llAttachment);
        llSubmit = (LinearLayout)findViewById(R.id.llSubmit);
        llActionZone = (LinearLayout)findViewById(R.id.llActionZone);

        btnSave = (Button)findViewById(R.id.btnSave);
        btnEdit = (Button)findViewById(R.id.btnEdit);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        btnAttachFile = (Button)findViewById(R.id.btnAttachFile);
        btnAttachImage = (Button)findViewById(R.id.btnAttachImage);

        cbxTaskclose = (CheckBox)findViewById(R.id.cbxTaskclose);

        lvAssignee = (ListView)findViewById(R.id.lvAssignee);
        lvObserver = (ListView)findViewById(R.id.lvObserver);

        ddlDeptcode = (Spinner)findViewById(R.id.ddlDeptcode);
        ddlCode1 = (Spinner)findViewById(R.id.ddlCode1);
        ddlCode2 = (Spinner)findViewById(R.id.ddlCode2);
        ddlTasktype = (Spinner)findViewById(R.id.ddlTasktype);
        ddlSeverity = (Spinner)findViewById(R.id.ddlSeverity);
        ddlPriority = (Spinner)findViewById(R.id.ddlPriority);
        ddlAssignee = (Spinner)findViewById(R.id.ddlAssignee);
        ddlObserver = (Spinner)findViewById(R.id.ddlObserver);
        ddlAction = (Spinner)findViewById(R.id.ddlAction);
        ddlStatus = (Spinner)findViewById(R.id.ddlStatus);

        txtDocno = (EditText)findViewById(R.id.txtDocno);
        txtDateentry = (EditText)findViewById(R.id.txtDateentry);
        txtParentdocument = (EditText)findViewById(R.id.txtParentdocument);
        txtNuminfo1 = (EditText)findViewById(R.id.txtNuminfo1);
        txtNuminfo2 = (EditText)findViewById(R.id.txtNuminfo2);
        txtDateinfo1 = (EditText)findViewById(R.id.txtDateinfo1);
        txtDateinfo2 = (EditText)findViewById(R.id.txtDateinfo2);
        txtTasktitle = (EditText)findViewById(R.id.txtTasktitle);
        txtTaskdscp = (EditText)findViewById(R.id.txtTaskdscp);
        txtDatetargetorg = (EditText)findViewById(R.id.txtDatetargetorg);
        txtDatecomplete = (EditText)findViewById(R.id.txtDatecomplete);
        txtDateaction = (EditText)findViewById(R.id.txtDateaction);
        txtMessage = (EditText)findViewById(R.id.txtMessage);

        tvDocno = (TextView)findViewById(R.id.tvDocno);
        tvDateentry = (TextView)findViewById(R.id.tvDateentry);
        tvParentdocument = (TextView)findViewById(R.id.tvParentdocument);
        tvDeptcode = (TextView)findViewById(R.id.tvDeptcode);
        tvCode1 = (TextView)findViewById(R.id.tvCode1);
        tvCode2 = (TextView)findViewById(R.id.tvCode2);
        tvNuminfo1 = (TextView)findViewById(R.id.tvNuminfo1);
        tvNuminfo2 = (TextView)findViewById(R.id.tvNuminfo2);
        tvDateinfo1 = (TextView)findViewById(R.id.tvDateinfo1);
        tvDateinfo2 = (TextView)findViewById(R.id.tvDateinfo2);
        tvTasktype = (TextView)findViewById(R.id.tvTasktype);
        tvTasktitle = (TextView)findViewById(R.id.tvTasktitle);
        tvTaskdscp = (TextView)findViewById(R.id.tvTaskdscp);
        tvSeverity = (TextView)findViewById(R.id.tvSeverity);
        tvPriority = (TextView)findViewById(R.id.tvPriority);
        tvDatetargetorg = (TextView)findViewById(R.id.tvDatetargetorg);
        tvDatecomplete = (TextView)findViewById(R.id.tvDatecomplete);
        tvAssignee = (TextView)findViewById(R.id.tvAssignee);
        tvObserver = (TextView)findViewById(R.id.tvObserver);
        tvAddAssignee = (TextView)findViewById(R.id.tvAddAssignee);
        tvAddObserver = (TextView)findViewById(R.id.tvAddObserver);
        tvAction = (TextView)findViewById(R.id.tvAction);
        tvDateAction = (TextView)findViewById(R.id.tvDateaction);
        tvMessage = (TextView)findViewById(R.id.tvMessage);
        tvStatus = (TextView)findViewById(R.id.tvStatus);
        tvActionZone = (TextView)findViewById(R.id.tvActionZone);
        txtActionZone = (TextView)findViewById(R.id.txtActionZone);

        // Set component caption.
        setTitle(dbHelper.getCaption(this,"TASKENTRY"));
        tvDocno.setText(dbHelper.getCaption(this,"DOCNO"));
        tvDateentry.setText(dbHelper.getCaption(this,"DATEENTRY"));
        tvParentdocument.setText(dbHelper.getCaption(this,"PARENTDOCUMENT"));
        tvDeptcode.setText(dbHelper.getCaption(this,"DEPARTMENT"));
        tvTasktype.setText(dbHelper.getCaption(this,"TASKTYPE"));
        tvTasktitle.setText(dbHelper.getCaption(this,"TASKTITLE"));
        tvTaskdscp.setText(dbHelper.getCaption(this,"TASKDSCP"));
        tvSeverity.setText(dbHelper.getCaption(this,"SEVERITY"));
        tvPriority.setText(dbHelper.getCaption(this,"PRIORITY"));
        tvDatetargetorg.setText(dbHelper.getCaption(this,"ORIGINALTARGETDATE"));
        tvDatecomplete.setText(dbHelper.getCaption(this,"ACTUALCOMPLETION"));
        tvAssignee.setText(dbHelper.getCaption(this,"ASSIGNEE"));
        tvObserver.setText(dbHelper.getCaption(this,"OBSERVER"));
        tvAddAssignee.setText(dbHelper.getCaption(this,"ADDASSIGNEE"));
        tvAddObserver.setText(dbHelper.getCaption(this,"ADDOBSERVER"));
        tvAction.setText(dbHelper.getCaption(this,"ACTION"));
        tvDateAction.setText(dbHelper.getCaption(this,"DATEACTION"));
        tvMessage.setText(dbHelper.getCaption(this,"MESSAGE"));
        tvStatus.setText(dbHelper.getCaption(this,"STATUS"));
        tvActionZone.setText(dbHelper.getCaption(this,"ACTIONZONE"));
        btnSave.setText(dbHelper.getCaption(this,"SAVE"));
        btnEdit.setText(dbHelper.getCaption(this,"EDIT"));
        btnCancel.setText(dbHelper.getCaption(this,"CANCEL"));
        btnSubmit.setText(dbHelper.getCaption(this,"SUBMIT"));
        cbxTaskclose.setText(dbHelper.getCaption(this,"CLOSETASK"));

        // Disable critical field.
        ddlStatus.setEnabled(false);

        // Hide non-functional field.
        btnAttachImage.setVisibility(View.INVISIBLE);

        // Get source-activity and user-information.
        strParentActivity = getIntent().getStringExtra("activity");
        // Missing keys fall back to "" or 0. A user level above 0 only affects whether the
        // close-task box can be shown, in subFormFillData.
        strLoginUserCode = spUserSettings.getString("LoginUserCode","");
        strLoginUserDept = spUserSettings.getString("LoginUserDept","");
        intLoginUserLevel = spUserSettings.getInt("LoginUserLevel",0);
        strWebservice = spUserSettings.getString("strWebservice","");
        strServer = spUserSettings.getString("strServer","");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");

        // Get system configuration.
        strSqlCommand = "SELECT * FROM tmconfig";
        // The first row of tmconfig supplies the captions for the generic code, number and date
        // fields; it is read again in subSubmit for autoclosetask.
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        sopProperty = (SoapObject)soSoapObject.getProperty(0);
        tvCode1.setText(sopProperty.getProperty("captioncode1").toString());
        tvCode2.setText(sopProperty.getProperty("captioncode2").toString());
        tvNuminfo1.setText(sopProperty.getProperty("captionnuminfo1").toString());
        tvNuminfo2.setText(sopProperty.getProperty("captionnuminfo2").toString());
        tvDateinfo1.setText(sopProperty.getProperty("captiondateinfo1").toString());
        tvDateinfo2.setText(sopProperty.getProperty("captiondateinfo2").toString());

        // Databind to DropDownList.
        ddlDeptcodeDatabind();
        ddlCode1Databind();
        ddlCode2Databind();
        ddlTasktypeDatabind();
        ddlSeverityDatabind();
        ddlPriorityDatabind();
        ddlActionDatabind();
        // Assignee and observer spinners get the same list of active users, each ending in a blank
        // entry that stands for no choice.
        ddlAssigneeDatabind();
        ddlObserverDatabind();
        ddlStatusDatabind();

        // Mode 1 starts a new task; mode 3 loads and displays the stored task.
        intFormEditMode = spUserSettings.getInt("intFormEditMode", 3);
        if (intFormEditMode == 1) {
            subAdd();
        } else if (intFormEditMode == 3) {
            // The calling screen stores the ids as ints, and 0 is used when they are missing. They
            // are kept as strings because they are concatenated into SQL.
            strTaskid = Integer.toString(spUserSettings.getInt("intTaskid",0));
            strTaskItemid = Integer.toString(spUserSettings.getInt("intItemid",0));
            // Only the Inbox path sets intAssignrole. Opened from anywhere else, the static field
            // keeps whatever value it already held.
            if (strParentActivity.equals("Inbox")) {
                llCommandButton.setVisibility(View.GONE);
                strSqlCommand = "SELECT * FROM potasks WHERE itemid=" + strTaskItemid;
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                // Example: if the item's usercode is the login user, the role is 0; if the row
                // belongs to someone else with assignrole 1, the role is 1; if no row comes back,
                // the role is 2.
                if (soSoapObject.getPropertyCount() > 0) {
                    sopProperty = (SoapObject)soSoapObject.getProperty(0);
                    if (sopProperty.getProperty("usercode").toString().trim().equals(strLoginUserCode)){
                        intAssignrole = 0;
                    } else {
                        intAssignrole = Integer.parseInt(sopProperty.getProperty("assignrole").toString());
                    }
                } else {
                    intAssignrole = 2;
                }
            }
            // Data is loaded first, then the message history for strTaskid is placed in the action
            // zone, and only then are the controls locked by display mode.
            subFormFillData();
            txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));
            subFormEditMode(3);
        }

        // User clicked on "Save" command button.
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subSave();
            }
        });

        // User clicked on "Edit" command button.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subEdit();
            }
        });

        // User clicked on "Cancel" command button.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subCancel();
            }
        });

        // User clicked on "Submit" command button.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                subSubmit();
            }
        });

        // User clicked on "Attach File" command button.
        btnAttachFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(TaskEntry.this, FileDownload.class)
                        .putExtra("activity", this.getClass().getSimpleName()));
            }
        });

        btnAttachImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // The list, checkbox and spinner handlers are attached only after the data load above has
        // set the selections.
        lvAssignee_setOnItemClickListener();

        lvObserver_setOnItemClickListener();

        cbxTaskclose_setOnClickListener();

        ddlAction_setOnItemSelectedListener();

        ddlAssignee_setOnItemSelectedListener();

        ddlObserver_setOnItemSelectedListener();
    }

    /**
     * Stores the mode, then sets which fields are enabled, which sections are shown, and which of
     * Save, Edit and Cancel are active. Any mode other than 1 to 3 only stores the value and
     * leaves the controls as they are.
     */
    private void subFormEditMode(int intMode) {
        intFormEditMode = intMode;
        switch (intMode) {
            case 1: {
                // Enable editable field.
                ddlDeptcode.setEnabled(true);
                ddlCode1.setEnabled(true);
                ddlCode2.setEnabled(true);
                txtNuminfo1.setEnabled(true);
                txtNuminfo2.setEnabled(true);
                txtDateinfo1.setEnabled(true);
                txtDateinfo2.setEnabled(true);
                ddlTasktype.setEnabled(true);
                txtTasktitle.setEnabled(true);
                txtTaskdscp.setEnabled(true);
                ddlSeverity.setEnabled(true);
                ddlPriority.setEnabled(true);

                // Hide non-functional layout.
                llAttachment.setVisibility(View.INVISIBLE);

                // Show functional layout.
                llAssignment.setVisibility(View.VISIBLE);

                // Hide layout.
                llSubmit.setVisibility(View.INVISIBLE);
                llActionZone.setVisibility(View.INVISIBLE);

                // Action button in ADD mode.
                btnSave.setEnabled(true);
                btnEdit.setEnabled(false);
                btnCancel.setEnabled(true);
                break;
            }
            case 2: {
                // Enable editable field.
                ddlDeptcode.setEnabled(true);
                ddlCode1.setEnabled(true);
                ddlCode2.setEnabled(true);
                txtNuminfo1.setEnabled(true);
                txtNuminfo2.setEnabled(true);
                txtDateinfo1.setEnabled(true);
                txtDateinfo2.setEnabled(true);
                txtTaskdscp.setEnabled(true);
                ddlSeverity.setEnabled(true);
                ddlPriority.setEnabled(true);

                // Disable department-code, task-type and task-title once the task is assigned.
                strSqlCommand = "SELECT COUNT(*) FROM potasks WHERE taskid=" + strTaskid + " AND (assigndept>'' OR assignuser>'')";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                // A COUNT query returns one row whose first column is the count.
                if (Integer.parseInt(((SoapObject)soSoapObject.getProperty(0)).getProperty(0).toString()) == 0) {
                    ddlDeptcode.setEnabled(true);
                    ddlTasktype.setEnabled(true);
                    txtTasktitle.setEnabled(true);
                } else {
                    ddlDeptcode.setEnabled(false);
                    ddlTasktype.setEnabled(false);
                    txtTasktitle.setEnabled(false);
                }

                // Hide non-functional layout.
                llAttachment.setVisibility(View.INVISIBLE);

                // Hide functional layout.
                llAssignment.setVisibility(View.INVISIBLE);

                // Hide layout.
                llSubmit.setVisibility(View.INVISIBLE);
                llActionZone.setVisibility(View.INVISIBLE);

                // Action button in EDIT mode.
                btnSave.setEnabled(true);
                btnEdit.setEnabled(false);
                btnCancel.setEnabled(true);
                break;
            }
            case 3: {
                // Disable editable field.
                ddlDeptcode.setEnabled(false);
                ddlCode1.setEnabled(false);
                ddlCode2.setEnabled(false);
                txtNuminfo1.setEnabled(false);
                txtNuminfo2.setEnabled(false);
                txtDateinfo1.setEnabled(false);
                txtDateinfo2.setEnabled(false);
                ddlTasktype.setEnabled(false);
                txtTasktitle.setEnabled(false);
                txtTaskdscp.setEnabled(false);
                ddlSeverity.setEnabled(false);
                ddlPriority.setEnabled(false);

                // Show (if exist) non-functional layout.
                llAttachment.setVisibility(View.VISIBLE);

                // Show (if exist) functional layout.
                llAssignment.setVisibility(View.VISIBLE);

                // Show (if exist) layout.
                llSubmit.setVisibility(View.VISIBLE);
                llActionZone.setVisibility(View.VISIBLE);

                // Action button in DISPLAY mode.
                btnSave.setEnabled(false);
                btnEdit.setEnabled(true);
                btnCancel.setEnabled(false);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Loads the tmtaskmain row for strTaskid into the controls, then the attachment counts, the
     * assignee and observer lists, and the close-box gating. It runs at start-up, after each
     * submit, after a removal, and when an edit is cancelled. It reads the first row without
     * checking that one came back.
     */
    private void subFormFillData() {
        // Load data.
        strSqlCommand = "SELECT * FROM tmtaskmain WHERE taskid=" + strTaskid;
        soTaskmain = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

        sopProperty = (SoapObject)soTaskmain.getProperty(0);

        // Get required fields.
        txtDocno.setText(sopProperty.getProperty("docno").toString());
        // Stored dates are converted to day-month-year text for display; subSave converts them
        // back with dateDMYtoMDY before writing.
        txtDateentry.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("dateentry").toString()));
        // The row may lack optional columns, so each one is checked with subSoapObjectFindProperty
        // before getProperty is called.
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "parentdocument")) {
            txtParentdocument.setText(sopProperty.getProperty("parentdocument").toString());
        } else {
            txtParentdocument.setText("");
        }

        // subSpinnerFindItemByValue returns a negative position when the value is not in the list.
        // The form then selects the blank entry, for example when the stored department is not one
        // of the login user's departments.
        intItemPosition = spSystemProcedure.subSpinnerFindItemByValue(ddlDeptcode, sopProperty.getProperty("deptcode").toString().trim());
        if (intItemPosition >= 0) {
            ddlDeptcode.setSelection(intItemPosition);
        } else {
            ddlDeptcode.setSelection(((ArrayAdapter)ddlDeptcode.getAdapter()).getPosition(""));
        }

        // A missing code1 becomes "", which matches the blank trailing entry through the same
        // lookup.
        String strCode1 = "";
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "code1")) {
            strCode1 = sopProperty.getProperty("code1").toString().trim();
        }
        intItemPosition = spSystemProcedure.subSpinnerFindItemByValue(ddlCode1, strCode1);
        if (intItemPosition >= 0) {
            ddlCode1.setSelection(intItemPosition);
        } else {
            ddlCode1.setSelection(((ArrayAdapter)ddlCode1.getAdapter()).getPosition(""));
        }

        String strCode2 = "";
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "code2")) {
            strCode2 = sopProperty.getProperty("code2").toString().trim();
        }
        intItemPosition = spSystemProcedure.subSpinnerFindItemByValue(ddlCode2, strCode2);
        if (intItemPosition >= 0) {
            ddlCode2.setSelection(intItemPosition);
        } else {
            ddlCode2.setSelection(((ArrayAdapter)ddlCode2.getAdapter()).getPosition(""));
        }

        String strNuminfo1 = "";
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "numinfo1")) {
            strNuminfo1 = sopProperty.getProperty("numinfo1").toString().trim();
        }
        txtNuminfo1.setText(strNuminfo1);

        String strNuminfo2 = "";
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "numinfo2")) {
            strNuminfo2 = sopProperty.getProperty("numinfo2").toString().trim();
        }
        txtNuminfo2.setText(strNuminfo2);

        String strDateinfo1 = "";
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "dateinfo1")) {
            strDateinfo1 = spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("dateinfo1").toString().trim());
        }
        txtDateinfo1.setText(strDateinfo1);

        String strDateinfo2 = "";
        if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "dateinfo2")) {
            strDateinfo2 = spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("dateinfo2").toString().trim());
        }
        txtDateinfo2.setText(strDateinfo2);

        // Task type uses the same lookup, with the same fallback to the blank entry.
        intItemPosition = spSystemProcedure.subSpinnerFindItemByValue(ddlTasktype, sopProperty.getProperty("tasktype").toString().trim());
        if (intItemPosition >= 0) {
            ddlTasktype.setSelection(intItemPosition);
        } else {
            ddlTasktype.setSelection(((ArrayAdapter)ddlTasktype.getAdapter()).getPosition(""));
        }

        txtTasktitle.setText(sopProperty.getProperty("tasktitle").toString().trim());
        // The literal text "anyType{}" is removed so an empty description shows as empty rather
        // than as that text.
        txtTaskdscp.setText(sopProperty.getProperty("taskdscp").toString().replace("anyType{}", "").trim());
        // Severity, priority and status are stored as spinner positions, so the number is used
        // directly as the index. Example: severity 3 selects the SEVERITYMODERATE caption.
        ddlSeverity.setSelection(Integer.parseInt(sopProperty.getProperty("severity").toString()));
        ddlPriority.setSelection(Integer.parseInt(sopProperty.getProperty("priority").toString()));
        ddlStatus.setSelection(Integer.parseInt(sopProperty.getProperty("status").toString()));

        // Boolean.parseBoolean gives true only for the text "true", ignoring case; any other value
        // leaves the box unchecked.
        cbxTaskclose.setChecked(Boolean.parseBoolean(sopProperty.getProperty("taskclose").toString()));

        // When a date column is absent, the field is not written here and keeps its current text.
        blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "datetargetorg");
        if (blnSOPropertyFound) {
            txtDatetargetorg.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datetargetorg").toString()));
        }

        blnSOPropertyFound = spSystemProcedure.subSoapObjectFindProperty(sopProperty, "datecomplete");
        if (blnSOPropertyFound) {
            txtDatecomplete.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datecomplete").toString()));
        }

        // Allow to close task if user initially submitted the task or has a user level above zero.
        cbxTaskclose.setVisibility(View.INVISIBLE);
        // Status positions 2 and 3 are completed and canceled. Only then may the original
        // submitter (oicadd) or a user with a level above zero see the close box.
        if (ddlStatus.getSelectedItemPosition() >= 2) {
            String strOicadd = sopProperty.getProperty("oicadd").toString().trim();
            if (strOicadd.equals(strLoginUserCode) || intLoginUserLevel > 0)
                cbxTaskclose.setVisibility(View.VISIBLE);
        }

        // Attach file button.
        strSqlCommand = "SELECT COUNT(*) FROM attachfile2 WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        int intFileCount = Integer.parseInt(((SoapObject)soSoapObject.getProperty(0)).getProperty(0).toString());
        btnAttachFile.setText(dbHelper.getCaption(this,"ATTACHFILE") + " (" + Integer.toString(intFileCount) + ")");
        if (intFileCount > 0) {
            btnAttachFile.setBackgroundColor(Color.parseColor("#262e85"));
            btnAttachFile.setTextColor(Color.WHITE);
        }

        // Attach image button.
        strSqlCommand = "SELECT COUNT(*) FROM attachimage3 WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        intFileCount = Integer.parseInt(((SoapObject)soSoapObject.getProperty(0)).getProperty(0).toString());
        btnAttachImage.setText(dbHelper.getCaption(this,"ATTACHIMAGE") + " (" + Integer.toString(intFileCount) + ")");
        if (intFileCount > 0) {
            btnAttachImage.setBackgroundColor(Color.parseColor("#262e85"));
            btnAttachImage.setTextColor(Color.WHITE);
        }

        // The adapter is cleared, then rebuilt from soAssignee in the same row order. List
        // position n therefore always matches row n of soAssignee, which the removal dialog
        // depends on.
        lvAssignee.setAdapter(null);
        strSqlCommand = "SELECT * FROM potasks AS a WHERE taskid=" + strTaskid + " AND assignrole=1 ORDER BY usercode";
        soAssignee = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soAssignee.getPropertyCount()];
        for (intIndex = 0; intIndex < soAssignee.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soAssignee.getProperty(intIndex)).getProperty("assignuser").toString().trim();
        }
        lvAssignee.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strItemList));

        // Observers are the potasks rows with assignrole 2. Like assignees, they are listed by
        // assignuser in usercode order.
        lvObserver.setAdapter(null);
        strSqlCommand = "SELECT * FROM potasks AS a WHERE taskid=" + strTaskid + " AND assignrole=2 ORDER BY usercode";
        soObserver = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soObserver.getPropertyCount()];
        for (intIndex = 0; intIndex < soObserver.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soObserver.getProperty(intIndex)).getProperty("assignuser").toString().trim();
        }
        lvObserver.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strItemList));

        // The number of rows is added to each heading. Example: two assignees give "<ASSIGNEE
        // caption>(2)".
        tvAssignee.setText(dbHelper.getCaption(this,"ASSIGNEE") + "(" + Integer.toString(soAssignee.getPropertyCount()) + ")");
        tvObserver.setText(dbHelper.getCaption(this,"OBSERVER") + "(" + Integer.toString(soObserver.getPropertyCount()) + ")");

        // Re-applied because the reloaded taskclose flag may have changed the checkbox.
        subTaskCloseSetting();
    }

    /**
     * Prepares a new task: proposes a document number and default values, registers an ADD entry
     * through requestregister, and switches to add mode.
     */
    private void subAdd() {
        // Get next document number.
        strSqlCommand = "SELECT lastte FROM sysconfig";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // Reads lastte from the first row and adds one. Example: 41 gives 42. The number is only
        // displayed here; subSave reads sysconfig again to get the number it stores.
        int intNewDocno = Integer.parseInt(((SoapObject)soSoapObject.getProperty(0)).getProperty(0).toString()) + 1;
        txtDocno.setText(Integer.toString(intNewDocno));

        // Set title as default, user can change.
        txtTasktitle.setText("TE" + txtDocno.getText().toString());

        // Today's date in day-month-year form, for display only; the insert in subSave uses the
        // server's GETDATE().
        txtDateentry.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));

        // Get default department.
        strDefault = spUserSettings.getString("strDeptcode", "");
        if (!strDefault.isEmpty()) {
            ddlDeptcode.setSelection(((ArrayAdapter)ddlDeptcode.getAdapter()).getPosition(strDefault));
        }

        // Positions in the lists built by the databind methods: severity 3 is moderate and
        // priority 2 is medium.
        ddlSeverity.setSelection(3);
        ddlPriority.setSelection(2);
        cbxTaskclose.setVisibility(View.INVISIBLE);

        // Request type 1 with "ADD" returns a register number, which is kept in preferences.
        // subSave passes it back with request type 3 and parses it as an int, so it must stay
        // numeric.
        String strRegisterNumber = spSystemProcedure.requestregister(this, 1, 0, "ADD", "", "Android", "", "TM","TMTE");
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();

        subFormEditMode(1);
    }

    private void subEdit() {
        // Registers an EDIT entry the same way as subAdd, then switches to edit mode, which
        // decides whether department, type and title can change.
        String strRegisterNumber = spSystemProcedure.requestregister(this, 1, 0, "EDIT", "", "Android", "", "TM", "TMTE");
        spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();

        subFormEditMode(2);
    }

    /**
     * In add mode it opens Outbox. In edit mode it reloads the stored row, which throws away
     * unsaved changes. Either way the form ends in display mode.
     */
    private void subCancel() {
        if (intFormEditMode == 1)
            startActivity(new Intent(this, Outbox.class));
        else if (intFormEditMode == 2)
            subFormFillData();

        subFormEditMode(3);
    }

    /**
     * Validates the form and then inserts a new tmtaskmain row (mode 1) or updates the existing
     * one (mode 2). A new task also advances the sysconfig counters and is submitted immediately.
     */
    private void subSave() {
        // Verify required information.
        strErrorMessage = "";
        // A blank entry means nothing was chosen. For severity and priority, position 0 is the
        // blank entry.
        if (ddlTasktype.getSelectedItem().toString().equals(""))
            strErrorMessage += " " + tvTasktype.getText().toString();
        if (txtTasktitle.getText().toString().equals(""))
            strErrorMessage += " " + tvTasktitle.getText().toString();
        if (ddlSeverity.getSelectedItemPosition() == 0)
            strErrorMessage += " " + tvSeverity.getText().toString();
        if (ddlPriority.getSelectedItemPosition() == 0)
            strErrorMessage += " " + tvPriority.getText().toString();

        // The optional number and date fields are checked only when they contain text.
        if (!txtNuminfo1.getText().toString().isEmpty()) {
            if (!spSystemProcedure.isNumeric(txtNuminfo1.getText().toString()))
                strErrorMessage += " " + tvNuminfo1.getText().toString();
        }

        if (!txtNuminfo2.getText().toString().isEmpty()) {
            if (!spSystemProcedure.isNumeric(txtNuminfo2.getText().toString()))
                strErrorMessage += " " + tvNuminfo2.getText().toString();
        }

        if (!txtDateinfo1.getText().toString().isEmpty()) {
            if (!spSystemProcedure.isDateDMY(txtDateinfo1.getText().toString()))
                strErrorMessage += " " + tvDateinfo1.getText().toString();
        }

        if (!txtDateinfo2.getText().toString().isEmpty()) {
            if (!spSystemProcedure.isDateDMY(txtDateinfo2.getText().toString()))
                strErrorMessage += " " + tvDateinfo2.getText().toString();
        }

        // In add mode at least one of assignee or observer is required, and an action date that is
        // filled in must be a valid day-month-year date.
        if (intFormEditMode == 1) {
            if (ddlAssignee.getSelectedItem().toString().equals("") && ddlObserver.getSelectedItem().toString().equals("")) {
                strErrorMessage += " " + tvAddAssignee.getText().toString() + " " + tvAddObserver.getText().toString();
            }
            if (txtDateaction.getText().toString().isEmpty()){
            } else {
                if (!spSystemProcedure.isDateDMY(txtDateaction.getText().toString().trim()))
                    strErrorMessage += " " + tvDateAction.getText().toString();
            }
        }

        // Must make sure all edittext is in correct format.
        if (!strErrorMessage.isEmpty()) {
            // All failing field captions are joined into one toast. Example: missing type and
            // severity give the error caption followed by " <TASKTYPE caption> <SEVERITY
            // caption>".
            Toast.makeText(TaskEntry.this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG).show();
        } else if (spSystemProcedure.subIllegalCharacter(this, txtTaskdscp, tvTaskdscp) ||
                    spSystemProcedure.subIllegalCharacter(this, txtTasktitle, tvTasktitle) ||
                    spSystemProcedure.subIllegalCharacter(this, txtMessage, tvMessage)) {
        } else {
            // Generate sequential number.
            String strSavedDocno;
            String strSavedTaskid;
            // An edit keeps the existing document number and task id. An add reads both counters
            // fresh from sysconfig.
            if (intFormEditMode == 2) {
                strSavedDocno = txtDocno.getText().toString();
                strSavedTaskid = strTaskid;
            } else {
                strSqlCommand = "SELECT * FROM sysconfig";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                sopProperty = (SoapObject) soSoapObject.getProperty(0);

                // Example: lastte 41 and lastti 97 give document 42 and task id 98. strTaskid and
                // intTaskid are updated at once so subSubmit and later reloads address the new
                // task.
                strSavedDocno = sopProperty.getProperty("lastte").toString();
                strSavedDocno = Integer.toString(Integer.parseInt(strSavedDocno) + 1);

                strSavedTaskid = sopProperty.getProperty("lastti").toString();
                strSavedTaskid = Integer.toString(Integer.parseInt(strSavedTaskid) + 1);
                strTaskid = strSavedTaskid;
                spUserSettings.edit().putInt("intTaskid", Integer.parseInt(strTaskid)).apply();
            }

            String strDeptcode = ddlDeptcode.getSelectedItem().toString().trim();
            String strCode1 = ddlCode1.getSelectedItem().toString();
            String strCode2 = ddlCode2.getSelectedItem().toString();
            String strNuminfo1 = txtNuminfo1.getText().toString();
            String strNuminfo2 = txtNuminfo2.getText().toString();
            String strDateinfo1;
            String strDateinfo2;
            // Empty numbers become an unquoted SQL null. Filled ones go in as numeric literals
            // that isNumeric has already accepted.
            if (strNuminfo1.equals(""))
                strNuminfo1 = "null";
            if (strNuminfo2.equals(""))
                strNuminfo2 = "null";

            strDateinfo1 = txtDateinfo1.getText().toString();
            strDateinfo2 = txtDateinfo2.getText().toString();
            // Filled dates are converted from day-month-year to month-day-year and wrapped as
            // N'...'; empty ones become null.
            if (!strDateinfo1.equals(""))
                strDateinfo1 = spSystemProcedure.dateDMYtoMDY(strDateinfo1);
            if (!strDateinfo2.equals(""))
                strDateinfo2 = spSystemProcedure.dateDMYtoMDY(strDateinfo2);
            if (strDateinfo1.equals(""))
                strDateinfo1 = "null";
            else
                strDateinfo1 = "N'" + strDateinfo1 + "'";
            if (strDateinfo2.equals(""))
                strDateinfo2 = "null";
            else
                strDateinfo2 = "N'" + strDateinfo2 + "'";

            // Status is saved from the disabled status spinner, which is still at position 0 on a
            // new form.
            String strStatus = Integer.toString(ddlStatus.getSelectedItemPosition());
            String strTaskclose = cbxTaskclose.isChecked() ? "1" : "0";
            String strTasktype = ddlTasktype.getSelectedItem().toString();
            String strTasktitle = txtTasktitle.getText().toString();
            String strTaskdscp = txtTaskdscp.getText().toString();
            String strSeverity = Integer.toString(ddlSeverity.getSelectedItemPosition());
            String strPriority = Integer.toString(ddlPriority.getSelectedItemPosition());
            String strDeptadd = strLoginUserDept;
            String strOicadd = strLoginUserCode;
            String strOicedit = strLoginUserCode;

            // Insert or update the task record.
            if (intFormEditMode == 1) { // ADD
                strSqlCommand = "INSERT INTO tmtaskmain " +
                        "(docno, taskid, dateentry, deptcode, status, taskclose, tasktype, tasktitle, taskdscp, code1, code2, numinfo1, numinfo2, dateinfo1, dateinfo2, severity, priority, void, deptadd, oicadd) " +
                        "VALUES " +
                        "(" + strSavedDocno + ", " + strSavedTaskid + ", GETDATE(), N'" + sqlText(strDeptcode) + "', " + strStatus + ", 0, N'" +
                        sqlText(strTasktype) + "', N'" + sqlText(strTasktitle) + "', N'" + sqlText(strTaskdscp) + "', N'" + sqlText(strCode1) + "', N'" + sqlText(strCode2) + "', " + strNuminfo1 + ", " + strNuminfo2 +
                        ", " + strDateinfo1 + "," + strDateinfo2 + ", " + strSeverity + ", " + strPriority + ", 0, N'" + sqlText(strDeptadd) + "', N'" + sqlText(strOicadd) + "')";
            } else { // EDIT
                // An update never touches status, taskclose, docno or dateentry. It records the
                // editor in oicedit and the time in dateedit.
                strSqlCommand = "UPDATE tmtaskmain " +
                        "SET deptcode=N'" + sqlText(strDeptcode) + "', tasktype=N'" + sqlText(strTasktype) + "', tasktitle=N'" + sqlText(strTasktitle) + "', taskdscp=N'" + sqlText(strTaskdscp) +
                        "', severity=" + strSeverity + ", priority=" + strPriority + ", code1=N'" + sqlText(strCode1) + "', code2=N'" + sqlText(strCode2) + "', numinfo1=" + strNuminfo1 + ", numinfo2=" + strNuminfo2 + ", dateinfo1=" + strDateinfo1 + ", dateinfo2=" + strDateinfo2 + ", " +
                        "dateedit=GETDATE(), oicedit=N'" + sqlText(strOicedit) + "' " +
                        "WHERE taskid=" + strTaskid;
            }
            spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

            // Update sequential number generator.
            strSqlCommand = "UPDATE sysconfig SET lastte=" + strSavedDocno + ", lastti=" + strSavedTaskid;
            if (intFormEditMode == 1)
                spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

            // Remove record from "register".
            spSystemProcedure.requestregister(this, 3, Integer.parseInt(spUserSettings.getString("strRegisterNumber", "")), "", "", "", "", "", "");

            // Allow user to submit the information if user just entered the data.
            if (intFormEditMode == 1) {
                subSubmit();
            }

            // Update information.
            txtDocno.setText(strSavedDocno);
            subFormEditMode(3);
        }
    }

    /**
     * Applies one round of work to the task: optionally adds an assignee or observer through
     * subTaskInsert, optionally applies an action that updates tmtaskmain, potasks and a CS parent
     * record, writes a message-log entry, reloads the form, possibly auto-closes, and clears the
     * inputs.
     */
    private void subSubmit() {
        // Verify required information.
        strErrorMessage = "";
        // Picking any action at position 1 or above makes the action date mandatory, in
        // day-month-year form.
        if (ddlAction.getSelectedItemPosition() > 0) { // Once an action is chosen, the action date must be valid.
            if (!spSystemProcedure.isDateDMY(txtDateaction.getText().toString().trim()))
                strErrorMessage += " " + tvDateAction.getText().toString();
        }

        // Must make sure all edittext is in correct format.
        if (!strErrorMessage.isEmpty()) {
            Toast.makeText(TaskEntry.this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID") + strErrorMessage, Toast.LENGTH_LONG).show();
        } else if (ddlAssignee.getSelectedItem().equals("") && ddlObserver.getSelectedItem().equals("") && ddlAction.getSelectedItem().equals("") && txtMessage.getText().toString().trim().equals("")) {
        } else if (spSystemProcedure.subIllegalCharacter(this, txtMessage, tvMessage)) {
        } else {
            // A SUBMIT register entry is created here and removed near the end of a successful
            // submit.
            String strRegisterNumber = spSystemProcedure.requestregister(this, 1, 0, "SUBMIT", "", "Android", "", "TM", "TMTE");
            spUserSettings.edit().putString("strRegisterNumber", strRegisterNumber).apply();

            strSqlCommand = "SELECT * FROM tmconfig";
            SoapObject soConfig = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            SoapObject sopConfig = (SoapObject)soConfig.getProperty(0);

            // Get assignee('1' indicate assignee; '2' indicate observer).
            int intAssigneerole = 0;
            String strAssignUser = ddlAssignee.getSelectedItem().toString();
            if (!strAssignUser.isEmpty()) {
                // subAssignUserProxy may return a different user code, and that returned value is
                // the one checked, stored and logged.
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

            // Check existence of user before "Assign To" action executed.
            strSqlCommand = "SELECT itemid FROM potasks WHERE taskid=" + strTaskid + " AND assignuser=N'" + sqlText(strAssignUser) + "'";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
            // If the chosen user is already on this task, only the toast is shown; no action, log
            // entry or reload follows.
            if (intAssigneerole > 0 && soSoapObject.getPropertyCount() > 0) {
                Toast.makeText(this, dbHelper.getCaption(this,"TM:ASSIGNEEEXISTS") , Toast.LENGTH_LONG).show();
            } else {
                // A target date is handed to subTaskInsert only for action 1; otherwise the text
                // "null" is passed.
                String strDatetarget = "null";
                if (ddlAction.getSelectedItemPosition() == 1) {
                    strDatetarget = spSystemProcedure.dateDMYtoMDY(txtDateaction.getText().toString().trim());
                }
                if (intAssigneerole > 0) {
                    // The task's existing TE row in potasks supplies the originator's usercode,
                    // deptcode and jobdocument. Without one, the login user is used with "TE" plus
                    // the document number, for example "TE42".
                    strSqlCommand = "SELECT * FROM potasks WHERE taskid=" + strTaskid + " AND taskdoc='TE'";
                    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                    String strUsercode, strDeptcode, strJobdocument = "TE" + txtDocno.getText().toString();
                    if (soSoapObject.getPropertyCount() > 0) {
                        strUsercode = ((SoapObject)soSoapObject.getProperty(0)).getProperty("usercode").toString().trim();
                        strDeptcode = ((SoapObject)soSoapObject.getProperty(0)).getProperty("deptcode").toString().trim();
                        strJobdocument = ((SoapObject)soSoapObject.getProperty(0)).getProperty("jobdocument").toString().trim();
                    } else {
                        strUsercode = spUserSettings.getString("LoginUserCode", "");
                        strDeptcode = spUserSettings.getString("LoginUserDept", "");
                    }
                    // The status is passed as SQL text to be evaluated, priority as its spinner
                    // position, and the role as "1" or "2", together with the stored web-service
                    // settings.
                    spSystemProcedure.subTaskInsert(TaskEntry.this, "potaskentry.aspx", strTaskid, "TE", strJobdocument, ddlTasktype.getSelectedItem().toString(), "SELECT status FROM tmtaskmain WHERE taskid=" + strTaskid,
                            strDatetarget, Integer.toString(ddlPriority.getSelectedItemPosition()), strDeptcode, strUsercode, "", strAssignUser, strLoginUserCode,
                            Integer.toString(intAssigneerole), strWebservice, strServer, strDatabaseName);
                }

                // Apply the selected action.
                String strAction = "";
                // The action date is converted to month-day-year and used by actions 1 to 3.
                String strDateAction = spSystemProcedure.dateDMYtoMDY(txtDateaction.getText().toString().trim());
                if (ddlAction.getSelectedItemPosition() == 1) { // Target date.
                    // datetargetorg is written only for the first target date, while its field is
                    // still empty; later targets change only datetarget. Either way the status
                    // becomes 1 and any completion date is cleared.
                    if (txtDatetargetorg.getText().toString().isEmpty()) {
                        strSqlCommand = "UPDATE tmtaskmain SET datetarget='" + strDateAction + "', datetargetorg='" + strDateAction + "', status=1, datecomplete=NULL WHERE taskid=" + strTaskid;
                    } else {
                        strSqlCommand = "UPDATE tmtaskmain SET datetarget='" + strDateAction + "', status=1, datecomplete=NULL WHERE taskid=" + strTaskid;
                    }
                    spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);

                    // Every potasks row of the task gets the new target date.
                    strSqlCommand = "UPDATE potasks SET datetarget='" + strDateAction + "' WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                    if (!txtParentdocument.getText().toString().isEmpty()) {
                        // Only a parent document beginning with "CS" is mirrored. Example: "CS105"
                        // updates redhdeventmain where docno = 105; any other prefix changes
                        // nothing there.
                        switch (txtParentdocument.getText().toString().substring(0,2)) {
                            case "CS": {
                                strSqlCommand = "UPDATE redhdeventmain SET datetarget='" + strDateAction + "', status=1, datecomplete=NULL WHERE docno=" + txtParentdocument.getText().toString().substring(2).trim();
                                spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                                break;
                            }
                        }
                    }
                    strAction = dbHelper.getCaption(this,"TARGETDATE") + " " + txtDateaction.getText().toString();
                } else if (ddlAction.getSelectedItemPosition() == 2) { // Completed.
                    // Completion sets status 2 and datecomplete, mirrored to a CS parent the same
                    // way.
                    strSqlCommand = "UPDATE tmtaskmain SET datecomplete='" + strDateAction + "', status=2 WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                    if (!txtParentdocument.getText().toString().isEmpty()) {
                        switch (txtParentdocument.getText().toString().substring(0,2)) {
                            case "CS": {
                                strSqlCommand = "UPDATE redhdeventmain SET datecomplete='" + strDateAction + "', status=2 WHERE docno=" + txtParentdocument.getText().toString().substring(2).trim();
                                spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                                break;
                            }
                        }
                    }
                    strAction = dbHelper.getCaption(this,"JOBCOMPLETED");
                } else if (ddlAction.getSelectedItemPosition() == 3) { // Canceled.
                    strSqlCommand = "UPDATE tmtaskmain SET datecancel='" + strDateAction + "', status=3 WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                    if (!txtParentdocument.getText().toString().isEmpty()) {
                        switch (txtParentdocument.getText().toString().substring(0,2)) {
                            case "CS": {
                                strSqlCommand = "UPDATE redhdeventmain SET datecancel='" + strDateAction + "', status=3 WHERE docno=" + txtParentdocument.getText().toString().substring(2).trim();
                                spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                                break;
                            }
                        }
                    }
                    strAction = dbHelper.getCaption(this,"JOBCANCELED");
                } else if (!txtMessage.getText().toString().trim().isEmpty()) {
                    strAction = dbHelper.getCaption(this,"MESSAGE");
                }

                // Message-log.
                String strHeader = "";
                switch (intAssigneerole) {
                    case 1: {
                        strHeader = tvAddAssignee.getText().toString();
                        break;
                    }
                    case 2: {
                        strHeader = tvAddObserver.getText().toString();
                        break;
                    }
                }
                // The sender is logged as "<dept> <user>", followed by the assigned user, header,
                // action text and the message as typed.
                spSystemProcedure.subMessagelogInsert(this, strTaskid, strLoginUserDept + " " + strLoginUserCode, strAssignUser, strHeader, strAction, txtMessage.getText().toString());

                // The form is reloaded before the auto-close check so that the close box's
                // visibility reflects the new status.
                subFormFillData();

                // Close task automatically.
                if (Boolean.parseBoolean(sopConfig.getProperty("autoclosetask").toString()) && ddlAction.getSelectedItemPosition() >= 2) {
                    if (cbxTaskclose.getVisibility() == View.VISIBLE) {
                        cbxTaskclose.setChecked(true);
                        strSqlCommand = "UPDATE tmtaskmain SET taskclose=1, dateclose=GETDATE() WHERE taskid=" + strTaskid;
                        spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                        strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE taskid=" + strTaskid;
                        spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
                    }
                }

                // Remove record from "register".
                spSystemProcedure.requestregister(this, 3, Integer.parseInt(spUserSettings.getString("strRegisterNumber", "")), "", "", "", "", "", "");

                txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));

                // Runs after the reload and any auto-close, so a closed task disables the submit
                // controls.
                subTaskCloseSetting();

                // Clear all information.
                ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
                ddlObserver.setSelection(ddlObserver.getCount() - 1);
                ddlAction.setSelection(0);
                txtDateaction.setText("");
                txtMessage.setText("");
            }
        }
    }

    /**
     * Position 0 is blank and positions 1 to 4 are the severity captions; the position itself is
     * what gets stored.
     */
    private void ddlSeverityDatabind() {
        strItemList = new String[5];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this,"SEVERITYINFORMATION");
        strItemList[2] = dbHelper.getCaption(this,"SEVERITYMINOR");
        strItemList[3] = dbHelper.getCaption(this,"SEVERITYMODERATE");
        strItemList[4] = dbHelper.getCaption(this,"SEVERITYSEVERE");

        ddlSeverity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    }

    /**
     * Position 0 is blank and positions 1 to 3 are low, medium and high; the position is stored.
     */
    private void ddlPriorityDatabind() {
        strItemList = new String[4];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this,"PRIORITYLOW");
        strItemList[2] = dbHelper.getCaption(this,"PRIORITYMEDIUM");
        strItemList[3] = dbHelper.getCaption(this,"PRIORITYHIGH");

        ddlPriority.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    }

    /**
     * The array has one slot more than the row count for a blank entry, which is selected by
     * default. Example: 3 codes give 4 entries, with the blank at index 3.
     */
    private void ddlCode1Databind() {
        // Get Code1 items.
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='TMCODE1' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = "";

        ddlCode1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlCode1.setSelection(ddlCode1.getCount() - 1);
    }

    /**
     * Same pattern for the TMCODE2 group, ending in a selected blank entry.
     */
    private void ddlCode2Databind() {
        // Get Code2 items.
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='TMCODE2' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = "";

        ddlCode2.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlCode2.setSelection(ddlCode2.getCount() - 1);
    }

    /**
     * Same pattern for task types. subSave treats the blank entry as a missing task type.
     */
    private void ddlTasktypeDatabind() {
        // Get Task type.
        strSqlCommand = "SELECT itemdscp FROM itemdir WHERE itemgroup='TMTASKTYPE' ORDER BY itemdscp";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemdscp").toString().trim();
        }
        strItemList[intIndex] = "";

        ddlTasktype.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlTasktype.setSelection(ddlTasktype.getCount() - 1);
    }

    /**
     * The positions are what subSubmit tests: 1 target date, 2 completed, 3 canceled. Position 4
     * gets no database update of its own.
     */
    private void ddlActionDatabind () {
        // Get action list.
        strItemList = new String[5];
        strItemList[0] = "";
        strItemList[1] = dbHelper.getCaption(this,"TARGETDATE");
        strItemList[2] = dbHelper.getCaption(this,"COMPLETED");
        strItemList[3] = dbHelper.getCaption(this,"CANCELED");
        strItemList[4] = dbHelper.getCaption(this,"UNRESOLVABLE");

        ddlAction.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    }

    /**
     * The positions match the status values subSubmit writes: 1 in progress, 2 completed, 3
     * canceled. Position 0 is a new task.
     */
    private void ddlStatusDatabind() {
        strItemList = new String[4];
        strItemList[0] = dbHelper.getCaption(this,"NEWTASK");
        strItemList[1] = dbHelper.getCaption(this,"INPROGRESS");
        strItemList[2] = dbHelper.getCaption(this,"COMPLETED");
        strItemList[3] = dbHelper.getCaption(this,"CANCELED");

        ddlStatus.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        // Recolours the text of the shown item, which is the spinner's first child view, according
        // to the selected status.
        ddlStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                switch (ddlStatus.getSelectedItemPosition()) {
                    case 0: {
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.YELLOW);
                        break;
                    }
                    case 1: {
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.parseColor("#FFFFAC17"));
                        break;
                    }
                    case 2: {
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.BLUE);
                        break;
                    }
                    case 3: {
                        ((TextView) parentView.getChildAt(0)).setTextColor(Color.RED);
                        break;
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Lists the usercode of every active user, ending in a blank entry that means no assignee.
     */
    private void ddlAssigneeDatabind() {
        strSqlCommand = "SELECT * FROM users WHERE suspend=0 ORDER BY usercode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("usercode").toString().trim();
        }
        strItemList[intIndex] = "";

        ddlAssignee.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlAssignee.setSelection(ddlAssignee.getCount() - 1);
    }

    /**
     * Same user list as the assignee spinner, ending in a blank entry that means no observer.
     */
    private void ddlObserverDatabind() {
        strSqlCommand = "SELECT * FROM users WHERE suspend=0 ORDER BY usercode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("usercode").toString().trim();
        }
        strItemList[intIndex] = "";

        ddlObserver.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlObserver.setSelection(ddlObserver.getCount() - 1);
    }

    /**
     * Offers only the departments linked to the login user, reading the first column of each row,
     * plus a blank entry that is selected by default.
     */
    private void ddlDeptcodeDatabind() {
        ddlDeptcode.setAdapter(null);
        strSqlCommand = "SELECT deptcode FROM userdept WHERE usercode=N'" + sqlText(strLoginUserCode) + "' ORDER BY deptcode";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        strItemList = new String[soSoapObject.getPropertyCount() + 1];
        for (intIndex = 0; intIndex < soSoapObject.getPropertyCount(); intIndex++) {
            strItemList[intIndex] = ((SoapObject) soSoapObject.getProperty(intIndex)).getProperty(0).toString().trim();
        }
        strItemList[intIndex] = "";
        ddlDeptcode.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        ddlDeptcode.setSelection(ddlDeptcode.getCount() - 1);
    }

    /**
     * Doubles each single quote so the text stays inside the N'...' literals it is placed in.
     * Example: it's becomes it''s. null becomes "".
     */
    private static String sqlText(String strValue) {
        return strValue == null ? "" : strValue.replace("'", "''");
    }

    /**
     * The close checkbox gates the whole submit area: when it is checked, assignment, action,
     * message and Submit are all disabled.
     */
    private void subTaskCloseSetting() {
        if (cbxTaskclose.isChecked()) {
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
     * Lets the user remove an assignee by tapping it. After confirmation, the potasks row is
     * deleted, the removal is logged, and the lists and action zone are reloaded.
     */
    private void lvAssignee_setOnItemClickListener() {
        lvAssignee.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // No dialog opens when the tapped assignee is the only person on the task, meaning
                // 1 assignee and 0 observers. Example: 2 assignees and 0 observers do open the
                // dialog.
                if (lvAssignee.getCount()!=1 || lvObserver.getCount()!=0) {
                    new AlertDialog.Builder(TaskEntry.this)
                            .setTitle(dbHelper.getCaption(TaskEntry.this, "REMOVEASSIGNEE"))
                            .setMessage(dbHelper.getCaption(TaskEntry.this, "REMOVEASSIGNEEPROMPT"))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The tapped position indexes soAssignee directly, which works
                                    // because the list adapter was built from those rows in the
                                    // same order.
                                    sopProperty = (SoapObject) soAssignee.getProperty(position);
                                    // && binds before ||, so removal is refused for role 2, or for
                                    // role 1 when the row was added by someone else. Role 0 may
                                    // remove any row.
                                    if (intAssignrole == 1 && !sopProperty.getProperty("useradd").toString().trim().equals(strLoginUserCode) || intAssignrole == 2) {
                                        Toast.makeText(TaskEntry.this, dbHelper.getCaption(TaskEntry.this, "REDHD:ASSIGNEEREMOVALNOTAUTHORIZED"), Toast.LENGTH_LONG).show();
                                    } else {
                                        String strItemid = sopProperty.getProperty("itemid").toString();
                                        String strAssignuser = sopProperty.getProperty("assignuser").toString();
                                        strSqlCommand = "DELETE FROM potasks WHERE itemid=" + strItemid;
                                        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(TaskEntry.this, strSqlCommand);
                                        // Message-log.
                                        spSystemProcedure.subMessagelogInsert(TaskEntry.this, strTaskid, strLoginUserCode, "", dbHelper.getCaption(TaskEntry.this, "ASSIGNEE"), dbHelper.getCaption(TaskEntry.this, "REMOVE"), strAssignuser + " " + dbHelper.getCaption(TaskEntry.this, "REDHD:REMOVEDASASSIGNEE"));
                                        subFormFillData();
                                        txtActionZone.setText(spSystemProcedure.subMessageZone(TaskEntry.this, strTaskid));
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
     * Observer counterpart of the assignee removal, using soObserver and the same rules.
     */
    private void lvObserver_setOnItemClickListener() {
        lvObserver.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // No dialog opens when the tapped observer is the only person on the task, meaning
                // 1 observer and 0 assignees.
                if (lvObserver.getCount()!=1 || lvAssignee.getCount()!=0) {
                    new AlertDialog.Builder(TaskEntry.this)
                            .setTitle(dbHelper.getCaption(TaskEntry.this, "REMOVEOBSERVER"))
                            .setMessage(dbHelper.getCaption(TaskEntry.this, "REMOVEOBSERVERPROMPT"))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    sopProperty = (SoapObject) soObserver.getProperty(position);
                                    // Same authorisation rule as the assignee removal: refused for
                                    // role 2, or for role 1 on rows someone else added.
                                    if (intAssignrole == 1 && !sopProperty.getProperty("useradd").toString().trim().equals(strLoginUserCode) || intAssignrole == 2) {
                                        Toast.makeText(TaskEntry.this, dbHelper.getCaption(TaskEntry.this, "REDHD:OBSERVERREMOVALNOTAUTHORIZED"), Toast.LENGTH_LONG).show();
                                    } else {
                                        String strItemid = sopProperty.getProperty("itemid").toString();
                                        String strAssignuser = sopProperty.getProperty("assignuser").toString();
                                        strSqlCommand = "DELETE FROM potasks WHERE itemid=" + strItemid;
                                        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(TaskEntry.this, strSqlCommand);
                                        // Message-log.
                                        spSystemProcedure.subMessagelogInsert(TaskEntry.this, strTaskid, strLoginUserCode, "", dbHelper.getCaption(TaskEntry.this, "OBSERVER"), dbHelper.getCaption(TaskEntry.this, "REMOVE"), strAssignuser + " " + dbHelper.getCaption(TaskEntry.this, "REDHD:REMOVEDASOBSERVER"));
                                        subFormFillData();
                                        txtActionZone.setText(spSystemProcedure.subMessageZone(TaskEntry.this, strTaskid));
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
     * Ticking or unticking the box writes to the database at once, without Save. It then
     * re-applies the submit-area gating.
     */
    private void cbxTaskclose_setOnClickListener() {
        cbxTaskclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cbxTaskclose.isChecked()) {
                    strSqlCommand = "UPDATE tmtaskmain SET taskclose=1, dateclose=GETDATE() WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(TaskEntry.this, strSqlCommand);
                    strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(TaskEntry.this, strSqlCommand);
                } else {
                    strSqlCommand = "UPDATE tmtaskmain SET taskclose=0, dateclose=null WHERE taskid=" + strTaskid;
                    spSystemProcedure.subWSSqlDataAdapter(TaskEntry.this, strSqlCommand);
                    // Reopening clears taskclose only on the potasks row with the highest itemid
                    // of the task; all other rows keep taskclose 1.
                    strSqlCommand = "UPDATE potasks SET taskclose=0 WHERE itemid=(SELECT MAX(itemid) FROM potasks WHERE taskid=" + strTaskid + ")";
                    spSystemProcedure.subWSSqlDataAdapter(TaskEntry.this, strSqlCommand);
                }
                subTaskCloseSetting();
            }
        });
    }

    /**
     * Choosing an action fills in today's date, and going back to position 0 clears it. The reset
     * at the end of subSubmit relies on this.
     */
    private void ddlAction_setOnItemSelectedListener() {
        ddlAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (ddlAction.getSelectedItemPosition() > 0)
                    txtDateaction.setText(spSystemProcedure.dateDateTimeToDMY(DateTime.now()));
                else
                    txtDateaction.setText("");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Picking an assignee resets the observer to blank and re-enables the action controls that an
     * observer choice disabled. A blank selection does nothing, so the resets the two listeners
     * make do not clear each other.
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
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Picking an observer resets the assignee to blank, clears the action and date, and disables
     * both. An observer submission therefore never carries an action.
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
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }
}
