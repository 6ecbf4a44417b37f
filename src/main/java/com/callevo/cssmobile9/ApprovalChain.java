/*
 * Shows one document's header and its approval chain, read through SystemProcedure's web-service
 * SQL adapter, and lets the logged-in user add or remove approving officers or post a message.
 * onCreate reads connection details and document keys from the "spUserSettings" preferences and
 * fills the read-only header from pcsinstruct. It then calls subTableDatabind, subRefreshPage and
 * ddlActionDatabind in that order. The action spinner decides which user codes the officer spinner
 * lists. Submit runs the chosen action, writes rows and a message log, then resets both spinners
 * and reloads the table and status. Views and query results sit in static fields shared by every
 * method, so the delete list and the duplicate check both read soApprovechain as it was last
 * loaded.
 */
package com.callevo.cssmobile9;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.ksoap2.serialization.SoapObject;

/**
 * One screen whose private helpers all work on the class's static fields instead of passing
 * values; onCreate must assign those fields before any helper or listener runs.
 */
public class ApprovalChain extends AppCompatActivity {

    /**
     * Views are kept in static fields so the helpers and anonymous listeners can reach them; each
     * one is reassigned from the layout on every onCreate.
     */
    private static TableLayout tlTableLayout;
    private static TextView tvDocno
            ,tvDatedoc
            ,tvOic1
            ,tvAmount
            ,tvCompcodeDeptcode
            ,tvAction
            ,tvApprovingOfficer
            ,tvMessage
            ,tvActionZone
            ,tvTextView
            ,txtActionZone;
    private static EditText txtDocno
            ,txtDocumentStatus
            ,txtDatedoc
            ,txtOic1
            ,txtAmount
            ,txtCompcodeDeptcode
            ,txtMessage;
    private static Spinner ddlAction
            ,ddlApprovingOfficer;
    private static Button btnSubmit;
    private static TableRow trTableRow;

    /**
     * Connection and login values copied from preferences in onCreate; a missing key becomes an
     * empty string.
     */
    private static SharedPreferences spUserSettings;
    private static SystemProcedure spSystemProcedure;
    private static String strWebservice;
    private static String strServer;
    private static String strDatabaseName;
    private static String strLoginUserCode;
    private static String strLoginUserDept;

    /**
     * Keys of the document on screen; every query and insert below splices these into its SQL
     * text.
     */
    private static String strDocno;
    private static String strCompcode;
    private static String strDeptcode;
    private static String strTaskItemid;
    private static String strTaskid;
    private static String strPurchaseOrder;

    /**
     * Scratch state shared by all methods: the latest SQL text, results and spinner items are
     * overwritten by whichever method ran last.
     */
    private static String strSqlCommand;
    private static SoapObject soSoapObject;
    private static SoapObject soInstruct;
    /**
     * Holds the chain rows from the last load; the submit duplicate check and the delete-officer
     * list both depend on it being current.
     */
    private static SoapObject soApprovechain;
    private static DBHelper dbHelper;
    private static String[] strItemList;
    private static SoapObject sopProperty;

    /**
     * Loop counter reused by several methods; each method resets it before its own loop, and none
     * calls another while looping.
     */
    private static int intIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_chain);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // The header and value views are looked up once here; the caption calls below depend on
        // them being assigned first.
        tlTableLayout = (TableLayout)findViewById(R.id.tlTableLayout1);
        tvDocno = (TextView)findViewById(R.id.tvDocno);
        tvDatedoc = (TextView)findViewById(R.id.tvDatedoc);
        tvOic1 = (TextView)findViewById(R.id.tvOic1);
        tvAmount = (TextView)findViewById(R.id.tvAmount);
        tvCompcodeDeptcode = (TextView)findViewById(R.id.tvCompcodeDeptcode);
        tvAction = (TextView)findViewById(R.id.tvAction);
        tvApprovingOfficer = (TextView)findViewById(R.id.tvApprovingOfficer);
        tvMessage = (TextView)findViewById(R.id.tvMessage);
        tvActionZone = (TextView)findViewById(R.id.tvActionZone);
        txtActionZone = (TextView)findViewById(R.id.txtActionZone);
        ddlAction = (Spinner)findViewById(R.id.ddlAction);
        ddlApprovingOfficer = (Spinner)findViewById(R.id.ddlApprovingOfficer);
        txtDocno = (EditText)findViewById(R.id.txtDocno);
        txtDocumentStatus = (EditText)findViewById(R.id.txtDocumentStatus);
        txtDatedoc = (EditText)findViewById(R.id.txtDatedoc);
        txtOic1 = (EditText)findViewById(R.id.txtOic1);
        txtAmount = (EditText)findViewById(R.id.txtAmount);
        txtCompcodeDeptcode = (EditText)findViewById(R.id.txtCompcodeDeptcode);
        txtMessage = (EditText)findViewById(R.id.txtMessage);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);

        spSystemProcedure = new SystemProcedure();
        spUserSettings = getSharedPreferences("spUserSettings", MODE_PRIVATE);
        dbHelper = new DBHelper(this);

        strWebservice = spUserSettings.getString("strWebservice","");
        strServer = spUserSettings.getString("strServer","");
        strDatabaseName = spUserSettings.getString("strDatabaseName","");
        strLoginUserCode = spUserSettings.getString("LoginUserCode","");
        strLoginUserDept = spUserSettings.getString("LoginUserDept","");

        // Every label comes from dbHelper.getCaption by key, so the screen text follows whatever
        // captions the local database holds.
        setTitle(dbHelper.getCaption(ApprovalChain.this,"APPROVALCHAIN"));
        tvDocno.setText(dbHelper.getCaption(ApprovalChain.this,"DOCNO"));
        tvDatedoc.setText(dbHelper.getCaption(ApprovalChain.this,"DATEPURREQSUBMIT"));
        tvOic1.setText(dbHelper.getCaption(ApprovalChain.this,"REQUESTOR"));
        tvAmount.setText(dbHelper.getCaption(ApprovalChain.this,"TOTALAMOUNT"));
        tvCompcodeDeptcode.setText(dbHelper.getCaption(ApprovalChain.this,"COMPANY")+" "+dbHelper.getCaption(ApprovalChain.this,"DEPARTMENT"));
        tvAction.setText(dbHelper.getCaption(ApprovalChain.this,"ACTION"));
        tvApprovingOfficer.setText(dbHelper.getCaption(ApprovalChain.this,"APPROVINGOFFICER"));
        tvMessage.setText(dbHelper.getCaption(ApprovalChain.this,"MESSAGE"));
        tvActionZone.setText(dbHelper.getCaption(ApprovalChain.this,"ACTIONZONE"));
        btnSubmit.setText(dbHelper.getCaption(ApprovalChain.this,"SUBMIT"));
        // Header fields are display-only; only txtMessage and the two spinners take input.
        txtDocno.setEnabled(false);
        txtDocumentStatus.setEnabled(false);
        txtDatedoc.setEnabled(false);
        txtOic1.setEnabled(false);
        txtAmount.setEnabled(false);
        txtCompcodeDeptcode.setEnabled(false);

        //----------------------------------------Databinding-----------------------------------------
        strTaskid = Integer.toString(spUserSettings.getInt("intTaskid",0));
        // Like the task id above, the item id is stored as an int and turned into a string for
        // SQL; a missing key yields "0".
        strTaskItemid = Integer.toString(spUserSettings.getInt("intItemid",0));
        strDocno = spUserSettings.getString("strDocno","");
        strCompcode = spUserSettings.getString("strCompcode","");

        // Reads the instruct rows for this document and company; the header fields then come from
        // the first row, so at least one row is assumed.
        strSqlCommand = "SELECT * FROM pcsinstruct WHERE docno='"+strDocno+"' AND compcode=N'"+strCompcode+"'";
        soInstruct = spSystemProcedure.subWSSqlDataAdapter(ApprovalChain.this,strSqlCommand);
        sopProperty = (SoapObject)soInstruct.getProperty(0);
        txtDocno.setText(sopProperty.getProperty("docno").toString());
        // The total is computed over the whole result set, not just the first row, and is then
        // formatted with grouping and two decimals, e.g. 1234.5 becomes "1,234.50" in an English
        // locale.
        float decAmountTotal = spSystemProcedure.subSoapObjectCompute(soInstruct,"amount");
        txtAmount.setText(String.format("%,.2f",decAmountTotal));
        txtOic1.setText(sopProperty.getProperty("oicrequest").toString());
        txtDatedoc.setText(spSystemProcedure.dateSoapObjectTODMY(sopProperty.getProperty("datedoc").toString()));
        // Department code is trimmed and kept because the completion task in the delete branch is
        // created under it.
        strDeptcode = sopProperty.getProperty("deptcode").toString().trim();
        txtCompcodeDeptcode.setText(strCompcode+" "+strDeptcode);

        // The table load fills soApprovechain, which the action handlers read later; the refresh
        // then shows the status, and the action list is bound last.
        subTableDatabind();
        subRefreshPage();
        ddlActionDatabind();

        // The listener is attached after the adapter is set; at position 0 its handler only
        // empties the officer list.
        ddlAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                ddlAction_setOnItemSelectedListener();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                btnSubmit_setOnClickListener();
            };
        });
    }

    /**
     * Loads the chain for this document, sorted by approveverify then approvelimit, binds four
     * columns into the table, then replaces the raw status codes with captions.
     */
    private void subTableDatabind()
    {
        strSqlCommand = "SELECT * FROM pcsapprovechain WHERE docno='" + strDocno + "' AND compcode=N'" + strCompcode + "' ORDER BY approveverify,approvelimit";
        soApprovechain = spSystemProcedure.subWSSqlDataAdapter(ApprovalChain.this,strSqlCommand);

        // Each pair is a column name and a type for the bind helper; the order fixes the cell
        // positions, so status ends up in cell 3, which the loop below rewrites.
        String[][] strFields = {{"oicapprove", "char"},
                {"principal", "char"},
                {"datedoc", "date"},
                {"status", "char"}};
        // No per-row background colours are given to the bind helper.
        String[][] strBackColor = null;
        spSystemProcedure.subTableBindSoapObject(ApprovalChain.this,soApprovechain,strFields,strBackColor,tlTableLayout);

        intIndex = 0;
        while (intIndex < soApprovechain.getPropertyCount())
        {
            sopProperty = (SoapObject)soApprovechain.getProperty(intIndex);
            // Table rows are offset by one from the result rows: child 0 is skipped, so result row
            // 0 sits in table child 1.
            trTableRow = (TableRow)tlTableLayout.getChildAt(intIndex + 1);
            tvTextView = (TextView)trTableRow.getChildAt(3);
            // The status must parse as an integer. Codes 0 and 1 show blank, 2 shows the APPROVED
            // caption and 3 the REJECTED caption; any other code keeps the text the bind helper
            // wrote.
            switch(Integer.parseInt(sopProperty.getProperty("status").toString())) {
                case 0:
                    tvTextView.setText("");
                    break;
                case 1:
                    tvTextView.setText("");
                    break;
                case 2:
                    tvTextView.setText(dbHelper.getCaption(ApprovalChain.this,"APPROVED"));
                    break;
                case 3:
                    tvTextView.setText(dbHelper.getCaption(ApprovalChain.this,"REJECTED"));
                    break;
            }
            intIndex = intIndex + 1;
        }
    }

    /**
     * Clears the message box, fills the action-zone text for this task, then sets the document
     * status line from preferences and pcsinstruct.
     */
    private void subRefreshPage()
    {
        txtMessage.setText("");
        txtActionZone.setText(spSystemProcedure.subMessageZone(ApprovalChain.this,strTaskid));

        strSqlCommand = "SELECT approvalstt FROM pcsinstruct WHERE docno='"+strDocno+"' AND compcode=N'"+strCompcode+"'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(ApprovalChain.this,strSqlCommand);
        // Reads the first column of the first row only, so the SELECT must keep approvalstt as its
        // only column.
        int intApprovalstt = Integer.parseInt(((SoapObject)soSoapObject.getProperty(0)).getProperty(0).toString());

        strPurchaseOrder = spUserSettings.getString("strPurchaseOrder","");
        // A non-empty stored purchase order takes precedence over approvalstt; for example
        // approvalstt 3 with a stored order still shows the purchase-order caption.
        if(!strPurchaseOrder.equals(""))
        {
            txtDocumentStatus.setText(dbHelper.getCaption(ApprovalChain.this,"PURCHASEORDERISSUED"));
            txtDocumentStatus.setTextColor(Color.BLACK);
        }else if (intApprovalstt == 3){
            txtDocumentStatus.setText(dbHelper.getCaption(ApprovalChain.this,"REQUISITIONREJECTED"));
            txtDocumentStatus.setTextColor(Color.BLACK);
        }else if (intApprovalstt == 2){
            txtDocumentStatus.setText(dbHelper.getCaption(ApprovalChain.this,"REQUISITIONAPPROVED"));
            txtDocumentStatus.setTextColor(Color.BLUE);
        } else {
            // Only the text is cleared here; the colour is left as set by the previous refresh.
            txtDocumentStatus.setText("");
        }
    }

    /**
     * Runs the chosen action only when subIllegalCharacter returns false for the message. The
     * switch positions follow the item order built in ddlActionDatabind.
     */
    private void btnSubmit_setOnClickListener()
    {
        if(!spSystemProcedure.subIllegalCharacter(ApprovalChain.this, txtMessage, tvMessage)) {
            switch (ddlAction.getSelectedItemPosition()) {
                case 1: //Add Approving Officer
                    // An empty selection is refused with the officer label appended to the error
                    // caption, and nothing is written.
                    if(ddlApprovingOfficer.getSelectedItem().toString().equals(""))
                    {
                        Toast.makeText(ApprovalChain.this, dbHelper.getCaption(ApprovalChain.this, "ERRMSG:ENTRYNOTVALID") + tvApprovingOfficer.getText().toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Refuses a user whose code already appears, trimmed, as oicapprove in the
                    // chain loaded last.
                    for(intIndex=0;intIndex<soApprovechain.getPropertyCount();intIndex++) {
                        if(((SoapObject)soApprovechain.getProperty(intIndex)).getProperty("oicapprove").toString().trim().equals(ddlApprovingOfficer.getSelectedItem().toString()))
                        {
                            Toast.makeText(ApprovalChain.this,
                                    dbHelper.getCaption(ApprovalChain.this, "PURREQAPPROVALCHAIN:OICAPPROVEDHASBEENADDED") + ddlApprovingOfficer.getSelectedItem().toString(),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // Sets approvalstt to 1 on every RQ instruct row of this task before the new
                    // chain row is added.
                    strSqlCommand = "UPDATE pcsinstruct SET approvalstt=1 WHERE taskid=" + strTaskid + " AND doccode='RQ'";
                    spSystemProcedure.subWSSqlDataAdapter(ApprovalChain.this, strSqlCommand);

                    // Reads the selected user's row; its usercode and approvelimit feed the chain
                    // row, and the first row is assumed to exist.
                    strSqlCommand = "SELECT * FROM pcsuserext WHERE usercode=N'" + ddlApprovingOfficer.getSelectedItem().toString() + "'";
                    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(ApprovalChain.this,strSqlCommand);
                    SoapObject sopOicapprove = (SoapObject)soSoapObject.getProperty(0);

                    String strDoccode = "RQ";
                    String strOicrequest = txtOic1.getText().toString();
                    // If the proxy lookup returns the same code, the selected user approves and
                    // the logged-in user is recorded as principal. Otherwise the proxy approves on
                    // the selected user's behalf: choosing U1 with proxy U2 gives oicapprove U2
                    // and principal U1.
                    String strAssignUser = spSystemProcedure.subAssignUserProxy(ApprovalChain.this,sopOicapprove.getProperty("usercode").toString().trim());
                    String strOicapprove;
                    String strPrincipal;
                    if(sopOicapprove.getProperty("usercode").toString().trim().equals(strAssignUser))
                    {
                        strOicapprove = sopOicapprove.getProperty("usercode").toString().trim();
                        strPrincipal = strLoginUserCode;
                    } else {
                        strOicapprove = strAssignUser;
                        strPrincipal = sopOicapprove.getProperty("usercode").toString().trim();
                    }
                    // Added rows get presetadd 2 and oicadd set to the logged-in user; the delete
                    // list and the DELETE statement filter on exactly these values, so only rows
                    // added this way by the same user can be removed here.
                    String strApproveverify = "1";
                    // approvelimit is inserted unquoted, as read from the user row.
                    String strApprovelimit = sopOicapprove.getProperty("approvelimit").toString();
                    String strStatus = "1";
                    String strPresetadd = "2";
                    String strOicadd = strLoginUserCode;
                    strSqlCommand = "INSERT INTO pcsapprovechain (compcode, doccode, docno, taskid, oicrequest, oicapprove, principal, approveverify, approvelimit, status, presetadd, oicadd)" +
                            " VALUES (N'"+ strCompcode +
                            "', '"+ strDoccode +
                            "', '"+ strDocno +
                            "', "+ strTaskid +
                            ", N'"+ strOicrequest +
                            "', N'"+ strOicapprove +
                            "', N'"+ strPrincipal +
                            "', "+ strApproveverify +
                            ", "+ strApprovelimit +
                            ", "+ strStatus +
                            ", "+ strPresetadd +
                            ", N'"+ strOicadd +"')";
                    // After the chain row is inserted, a task under the same task id is created
                    // for strOicapprove (the proxy when one applies), using the logged-in user's
                    // department and code.
                    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(ApprovalChain.this,strSqlCommand);

                    //Insert New Task for Approving Officer
                    spSystemProcedure.subTaskInsert(ApprovalChain.this, 
                            "poPurreqApproval.aspx"
                            ,strTaskid
                            ,"RQ"
                            ,strCompcode+" "+txtDocno.getText().toString()
                            ,dbHelper.getCaption(ApprovalChain.this,"PURCHASEREQUISITION").toUpperCase()
                            ,"SELECT approvalstt FROM pcsinstruct WHERE taskid="+strTaskid
                            ,spSystemProcedure.dateDateTimeToMDY(DateTime.now())
                            ,"2"
                            ,strLoginUserDept
                            ,strLoginUserCode
                            ,""
                            ,strOicapprove
                            ,strLoginUserCode
                            ,"1"
                            ,strWebservice
                            ,strServer
                            ,strDatabaseName);

                    // The log names the user picked in the spinner, which differs from the chain's
                    // oicapprove when a proxy was substituted.
                    spSystemProcedure.subMessagelogInsert(
                            ApprovalChain.this
                            ,strTaskid
                            ,strLoginUserDept+" "+strLoginUserCode
                            ,ddlApprovingOfficer.getSelectedItem().toString()
                            ,dbHelper.getCaption(ApprovalChain.this,"PURCHASEREQUISITION")
                            ,dbHelper.getCaption(ApprovalChain.this,"ADDAPPROVINGOFFICER")
                            ,txtMessage.getText().toString().trim());

                    break;
                case 2: //Delete Approving Officer
                    // The delete list can be empty when this user has no pending added officers,
                    // so an empty spinner is refused first.
                    if(ddlApprovingOfficer.getCount() == 0)
                    {
                        Toast.makeText(ApprovalChain.this, dbHelper.getCaption(ApprovalChain.this, "ERRMSG:ENTRYNOTVALID") + tvApprovingOfficer.getText().toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(ddlApprovingOfficer.getSelectedItem().toString().equals(""))
                    {
                        Toast.makeText(ApprovalChain.this, dbHelper.getCaption(ApprovalChain.this, "ERRMSG:ENTRYNOTVALID") + tvApprovingOfficer.getText().toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Removes only added (presetadd 2) chain rows for that officer, then that
                    // officer's tasks under this task id.
                    strSqlCommand = "DELETE FROM pcsapprovechain WHERE docno='"+strDocno+"' AND compcode=N'"+strCompcode+"' AND oicapprove=N'"+ddlApprovingOfficer.getSelectedItem().toString()+"' AND presetadd=2";
                    spSystemProcedure.subWSSqlDataAdapter(ApprovalChain.this,strSqlCommand);
                    strSqlCommand = "DELETE FROM potasks WHERE taskid="+strTaskid+" AND assignuser=N'"+ddlApprovingOfficer.getSelectedItem().toString()+"'";
                    spSystemProcedure.subWSSqlDataAdapter(ApprovalChain.this,strSqlCommand);

                    spSystemProcedure.subMessagelogInsert(
                            ApprovalChain.this
                            ,strTaskid
                            ,strLoginUserDept+" "+strLoginUserCode
                            ,ddlApprovingOfficer.getSelectedItem().toString()
                            ,dbHelper.getCaption(ApprovalChain.this,"PURCHASEREQUISITION")
                            ,dbHelper.getCaption(ApprovalChain.this,"DELETEAPPROVINGOFFICER")
                            ,txtMessage.getText().toString().trim());

                    //If all approving officer are approve then complete task
                    strSqlCommand = "SELECT * FROM pcsapprovechain WHERE taskid="+strTaskid+" ORDER BY approvelimit";
                    // Re-reads the chain by task id rather than by document, replacing
                    // soApprovechain; subTableDatabind reloads it by document after the switch.
                    soApprovechain = spSystemProcedure.subWSSqlDataAdapter(ApprovalChain.this,strSqlCommand);
                    int intApprovalCount = 0;
                    for(intIndex=0;intIndex<soApprovechain.getPropertyCount();intIndex++) {
                        sopProperty = (SoapObject)soApprovechain.getProperty(intIndex);
                        if(Integer.parseInt(sopProperty.getProperty("status").toString())==2)
                        {
                            intApprovalCount = intApprovalCount + 1;
                        }
                    }
                    // Completion needs every remaining row at status 2; an empty chain also
                    // passes, since 0 equals 0. With statuses 2, 2, 1 the count is 2 of 3 and
                    // nothing happens.
                    if(intApprovalCount==soApprovechain.getPropertyCount())
                    {

                        // Marks the document approved, then hands it to the company's purchasing
                        // officer when one is configured.
                        strSqlCommand = "UPDATE pcsinstruct SET approvalstt=2 WHERE docno='" + strDocno + "' AND doccode='RQ' AND compcode=N'" + strCompcode + "'";
                        spSystemProcedure.subWSSqlDataAdapter(ApprovalChain.this, strSqlCommand);

                        strSqlCommand = "SELECT oicpurchase FROM pcscompcode WHERE compcode=N'" + strCompcode + "'";
                        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(ApprovalChain.this, strSqlCommand);
                        String strOicpurchase = ((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString().trim();
                        if (!strOicpurchase.equals("")) {
                            // A task for the purchasing officer is created only if none exists for
                            // this task id, so repeated deletes do not duplicate it.
                            strSqlCommand = "SELECT COUNT(*) FROM potasks WHERE assignuser=N'" + strOicpurchase + "' AND taskid=" + strTaskid;
                            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(ApprovalChain.this, strSqlCommand);
                            int intExist = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());
                            if (intExist == 0) {
                                // Unlike the add branch, this task uses the document's department
                                // and requester rather than the logged-in user.
                                spSystemProcedure.subTaskInsert(ApprovalChain.this, "poPurreqApproval.aspx",
                                        strTaskid,
                                        "RQ",
                                        strCompcode + " " + txtDocno.getText().toString(),
                                        dbHelper.getCaption(ApprovalChain.this, "PURCHASEREQUISITION").toUpperCase(),
                                        "SELECT approvalstt FROM pcsinstruct WHERE taskid=" + strTaskid,
                                        spSystemProcedure.dateDateTimeToMDY(DateTime.now()),
                                        "2",
                                        strDeptcode,
                                        txtOic1.getText().toString(),
                                        "",
                                        strOicpurchase,
                                        txtOic1.getText().toString(),
                                        "1",
                                        strWebservice,
                                        strServer,
                                        strDatabaseName);
                            }
                        }
                    }

                    break;
                // Position 0 only logs the message; an empty message returns early and skips the
                // reset below.
                case 0://Default
                    if(txtMessage.getText().toString().trim().equals(""))
                    {
                        return;
                    }

                    spSystemProcedure.subMessagelogInsert(
                            ApprovalChain.this
                            ,strTaskid
                            ,strLoginUserDept + " " + strLoginUserCode
                            ,""
                            ,dbHelper.getCaption(ApprovalChain.this,"PURCHASEREQUISITION")
                            ,dbHelper.getCaption(ApprovalChain.this,"MESSAGE")
                            ,txtMessage.getText().toString().trim());

                    break;
            }

            // After any completed action, the spinners are reset and the table and status
            // reloaded. If the action was already at 0, no selection event fires.
            ddlAction.setSelection(0);
            ddlApprovingOfficer.setAdapter(null);
            subTableDatabind();
            subRefreshPage();
        }
    }

    /**
     * Builds the three action entries; positions 1 and 2 are the values both switches test, so the
     * order must stay in step with them.
     */
    private void ddlActionDatabind()
    {
        strItemList = new String[3];
        strItemList[0]= "";
        strItemList[1]= dbHelper.getCaption(ApprovalChain.this,"ADDAPPROVINGOFFICER");
        strItemList[2]= dbHelper.getCaption(ApprovalChain.this,"DELETEAPPROVINGOFFICER");

        ddlAction.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
    }

    /**
     * Empties the officer list first, so position 0 leaves it empty; positions 1 and 2 refill it
     * from different sources.
     */
    private void ddlAction_setOnItemSelectedListener()
    {
        ddlApprovingOfficer.setAdapter(null);
        switch(ddlAction.getSelectedItemPosition()) {
            case 1: //Add Approving Officer
                // For adding, every user code from pcsuserext is offered, sorted by usercode and
                // trimmed.
                strSqlCommand = "SELECT * FROM pcsuserext ORDER BY usercode";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(ApprovalChain.this,strSqlCommand);
                strItemList = new String[soSoapObject.getPropertyCount()];
                intIndex = 0;
                while (intIndex < soSoapObject.getPropertyCount())
                {
                    strItemList[intIndex]=((SoapObject)soSoapObject.getProperty(intIndex)).getProperty("usercode").toString().trim();
                    intIndex = intIndex + 1;
                }
                ddlApprovingOfficer.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
                break;
            case 2: //Delete Approving Officer
                List<String> myArraySpinner = new ArrayList<>();
                // For deleting, only chain rows with presetadd 2, added by the logged-in user and
                // with a status below 2 are offered, taken from soApprovechain as last loaded.
                for(intIndex=0;intIndex<soApprovechain.getPropertyCount();intIndex++) {
                    sopProperty = (SoapObject)soApprovechain.getProperty(intIndex);
                    if (Integer.parseInt(sopProperty.getProperty("presetadd").toString())==2 && sopProperty.getProperty("oicadd").toString().trim().equals(strLoginUserCode)) {
                        if (Integer.parseInt(sopProperty.getProperty("status").toString())<2) {
                            myArraySpinner.add(((SoapObject)soApprovechain.getProperty(intIndex)).getProperty("oicapprove").toString().trim());
                        }
                    }
                }
                // The collected codes are copied into an array in list order for the ArrayAdapter.
                strItemList = new String[myArraySpinner.size()];
                intIndex=0;
                while (intIndex < myArraySpinner.size()) {
                    strItemList[intIndex] = myArraySpinner.get(intIndex);
                    intIndex = intIndex + 1;
                }
                ddlApprovingOfficer.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
                break;
        }
    }
}
