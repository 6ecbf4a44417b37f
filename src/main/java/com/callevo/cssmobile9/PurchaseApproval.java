/*
 * Shows one purchase requisition task (document code 'RQ') to the logged-in user and lets them
 * approve it, reject it, post a message, or close their own task item. Every read and write is SQL
 * text sent through SystemProcedure's web-service adapter, with rows returned as SoapObject
 * children. onCreate reads the connection, login and task ids from the "spUserSettings"
 * preferences and loads the header. It then calls subRefreshPage before subTableDatabind, because
 * the latter reads the intPurchaseOrder and intApprovalstt values the former sets. All state sits
 * in static fields shared by every method, and each approve or reject ends with subRefreshPage,
 * which recomputes which action buttons are enabled.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import org.joda.time.DateTime;
import org.ksoap2.serialization.SoapObject;

public class PurchaseApproval extends AppCompatActivity {

    private static TableLayout tlTableLayout;
    private static TextView tvDocno, tvDatedoc, tvOic1, tvPartyname, tvCompcodeDeptcode, tvRemarks, tvMessage, tvActionZone, tvTextView, txtActionZone;
    private static EditText txtDocno, txtDatedoc, txtOic1, txtPartyname, txtCompcodeDeptcode, txtRemarks, txtMessage, txtDocumentStatus;
    private static CheckBox cbxTaskclose;
    private static Button btnSubmitMessage, btnApprovalChain, btnAttachment, btnApprove, btnReject;
    /**
     * Task and item ids are kept as strings because they are spliced straight into SQL text.
     * strCompcode and strDeptcode come from the first RQ row of pcsinstruct for the task.
     */
    private static String strLoginUserCode, strLoginUserDept, strDeptcode, strCompcode, strTaskid, strPurchaseOrder, strTaskItemid, strWebservice, strServer, strDatabaseName;
    private static String strSqlCommand;
    private static float decObject;
    /**
     * subRefreshPage writes intApprovalstt and intPurchaseOrder, and subTableDatabind reads them
     * to choose the status text. intDocumentSuspend is set to 1 only when the suspend flag parses
     * as true.
     */
    private static int intIndex, intPurchaseOrder, intApprovalstt, intDocumentVoid, intDocumentSuspend;
    /**
     * sopPotasks holds the potasks row for the current task item and is used only in onCreate.
     */
    private static SoapObject soSoapObject, sopProperty, sopPotasks;
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private static DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_purchase_approval);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        tlTableLayout = (TableLayout)findViewById(R.id.tlTableLayout1);

        tvDocno = (TextView)findViewById(R.id.tvDocno);
        tvDatedoc = (TextView)findViewById(R.id.tvDatedoc);
        tvOic1 = (TextView)findViewById(R.id.tvOic1);
        tvPartyname = (TextView)findViewById(R.id.tvPartyname);
        tvCompcodeDeptcode = (TextView)findViewById(R.id.tvCompcodeDeptcode);
        tvRemarks = (TextView)findViewById(R.id.tvRemarks);
        tvMessage = (TextView)findViewById(R.id.tvMessage);
        tvActionZone = (TextView)findViewById(R.id.tvActionZone);
        txtActionZone = (TextView)findViewById(R.id.txtActionZone);

        cbxTaskclose = (CheckBox)findViewById(R.id.cbxTaskclose);

        txtDocno = (EditText)findViewById(R.id.txtDocno);
        txtDocumentStatus = (EditText)findViewById(R.id.txtDocumentStatus);
        txtDatedoc = (EditText)findViewById(R.id.txtDatedoc);
        txtOic1 = (EditText)findViewById(R.id.txtOic1);
        txtPartyname = (EditText)findViewById(R.id.txtPartyname);
        txtCompcodeDeptcode = (EditText)findViewById(R.id.txtCompcodeDeptcode);
        txtRemarks = (EditText)findViewById(R.id.txtRemarks);
        txtMessage = (EditText)findViewById(R.id.txtMessage);

        btnSubmitMessage = (Button)findViewById(R.id.btnSubmitMessage);
        btnApprove = (Button)findViewById(R.id.btnApprove);
        btnReject = (Button)findViewById(R.id.btnReject);
        btnAttachment = (Button)findViewById(R.id.btnAttachment);
        btnApprovalChain = (Button)findViewById(R.id.btnApprovalChain);

        spSystemProcedure = new SystemProcedure();
        // Every setting read below falls back to an empty string if its key was never written, or
        // to 0 for the two ids.
        spUserSettings = this.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        dbHelper = new DBHelper(this);

        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strLoginUserDept = spUserSettings.getString("LoginUserDept", "");

        // Labels are looked up by key through dbHelper.getCaption instead of being fixed in the
        // layout, so each key needs a matching caption entry.
        this.setTitle(dbHelper.getCaption(PurchaseApproval.this, "PURCHASEAPPROVAL"));
        tvDocno.setText(dbHelper.getCaption(PurchaseApproval.this, "DOCNO"));
        tvDatedoc.setText(dbHelper.getCaption(PurchaseApproval.this, "DATEDOC"));
        tvOic1.setText(dbHelper.getCaption(PurchaseApproval.this, "REQUESTOR"));
        tvPartyname.setText(dbHelper.getCaption(PurchaseApproval.this, "SUPPLIER"));
        tvCompcodeDeptcode.setText(dbHelper.getCaption(PurchaseApproval.this, "COMPANY") + " " + dbHelper.getCaption(PurchaseApproval.this, "DEPARTMENT"));
        btnAttachment.setText(dbHelper.getCaption(PurchaseApproval.this, "ATTACHMENTDOC"));
        btnApprovalChain.setText(dbHelper.getCaption(PurchaseApproval.this, "APPROVALCHAIN"));
        cbxTaskclose.setText(dbHelper.getCaption(PurchaseApproval.this, "CLOSETASK"));
        tvRemarks.setText(dbHelper.getCaption(PurchaseApproval.this, "REMARKS"));
        tvMessage.setText(dbHelper.getCaption(PurchaseApproval.this, "MESSAGE"));
        tvActionZone.setText(dbHelper.getCaption(PurchaseApproval.this, "ACTIONZONE"));
        btnSubmitMessage.setText(dbHelper.getCaption(PurchaseApproval.this, "SUBMITMESSAGE"));
        btnReject.setText(dbHelper.getCaption(PurchaseApproval.this, "REJECT"));
        btnApprove.setText(dbHelper.getCaption(PurchaseApproval.this, "APPROVE"));

        // The header boxes are display-only. txtMessage is left enabled because it is the one
        // input used by the submit, approve and reject handlers.
        txtDocno.setEnabled(false);
        txtDocumentStatus.setEnabled(false);
        txtDatedoc.setEnabled(false);
        txtOic1.setEnabled(false);
        txtPartyname.setEnabled(false);
        txtCompcodeDeptcode.setEnabled(false);
        txtRemarks.setEnabled(false);

        // With the default of 0, a missing task id still produces queries, just with taskid=0.
        strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
        strTaskItemid = Integer.toString(spUserSettings.getInt("intItemid", 0));

        // Only the first returned row is used. If none comes back, docno stays empty and the
        // static company and department fields keep whatever value they already held.
        strSqlCommand = "SELECT compcode, deptcode, docno FROM pcsinstruct WHERE taskid=" + strTaskid + " AND doccode='RQ'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
        if (soSoapObject.getPropertyCount() > 0) {
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            txtDocno.setText(sopProperty.getProperty("docno").toString());
            strCompcode = sopProperty.getProperty("compcode").toString().trim();
            strDeptcode = sopProperty.getProperty("deptcode").toString().trim();
        }

        // Only the first chain row for this user is checked; a status of 2 there triggers the
        // "already approved" notice but does not block the page.
        strSqlCommand = "SELECT status FROM pcsapprovechain WHERE taskid=" + strTaskid + " AND oicapprove=N'" + strLoginUserCode + "'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
        if (soSoapObject.getPropertyCount() > 0) {
            sopProperty = (SoapObject) soSoapObject.getProperty(0);
            if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "status")) {
                if (Integer.parseInt(sopProperty.getProperty("status").toString()) == 2) {
                    Toast.makeText(PurchaseApproval.this, dbHelper.getCaption(PurchaseApproval.this, "PCSPAV:YOUHAVEAPPROVEDTHEREQUISITION"), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Expects at least one potasks row for the item id, since property 0 is read without a
        // count check.
        strSqlCommand = "SELECT * FROM potasks WHERE itemid=" + strTaskItemid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
        sopPotasks = (SoapObject) soSoapObject.getProperty(0);

        // The close-task box is shown only when the login code equals the task's usercode or
        // assignuser. The empty checks stop an empty login code from matching empty columns; for
        // example, login "U1" with usercode "" and assignuser "U1" shows the box.
        if ((!sopPotasks.getProperty("usercode").toString().trim().equals("") && sopPotasks.getProperty("usercode").toString().trim().equals(strLoginUserCode)) ||
                (!sopPotasks.getProperty("assignuser").toString().trim().equals("") && sopPotasks.getProperty("assignuser").toString().trim().equals(strLoginUserCode))) {
            cbxTaskclose.setVisibility(CheckBox.VISIBLE);
            // Boolean.parseBoolean returns true only for the text "true", ignoring case, so any
            // other value leaves the box unchecked.
            cbxTaskclose.setChecked(Boolean.parseBoolean(sopPotasks.getProperty("taskclose").toString()));
        } else {
            cbxTaskclose.setVisibility(CheckBox.VISIBLE);
            cbxTaskclose.setVisibility(CheckBox.GONE);
        }

        strSqlCommand = "SELECT COUNT(*) FROM attachfile2 WHERE taskid=" + strTaskid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
        // A COUNT(*) result arrives as the first property of the first row.
        int intFileCount = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());

        // This replaces the caption set earlier with the ATTACHFILE caption plus the count, for
        // example "... (3)". The button is highlighted only when at least one file exists.
        btnAttachment.setText(dbHelper.getCaption(PurchaseApproval.this, "ATTACHFILE") + " (" + Integer.toString(intFileCount) + ")");
        if (intFileCount > 0) {
            btnAttachment.setBackgroundColor(Color.parseColor("#262e85"));
            btnAttachment.setTextColor(Color.WHITE);
        }

        // Order matters: subRefreshPage sets intPurchaseOrder and intApprovalstt before
        // subTableDatabind uses them in its status text.
        subRefreshPage();
        subTableDatabind();

        btnSubmitMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSubmitMessage_setOnClickListener();
            }
        });

        btnAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FileDownload receives this activity's simple class name in the "activity" extra.
                startActivity(new Intent(PurchaseApproval.this, FileDownload.class)
                        .putExtra("activity", PurchaseApproval.this.getClass().getSimpleName()));
            }
        });

        btnApprovalChain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These values go through shared preferences rather than intent extras.
                // strPurchaseOrder reflects the latest subRefreshPage and is empty when no
                // purchase order exists.
                spUserSettings.edit().putString("strDocno", txtDocno.getText().toString()).apply();
                spUserSettings.edit().putString("strCompcode", strCompcode).apply();
                spUserSettings.edit().putString("strPurchaseOrder", strPurchaseOrder).apply();
                startActivity(new Intent(PurchaseApproval.this, ApprovalChain.class)
                        .putExtra("activity", getClass().getSimpleName()));
            }
        });

        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnApprove_setOnClickListener();
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnReject_setOnClickListener();
            }
        });

        // Each click writes the new taskclose value to the server immediately.
        cbxTaskclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subTaskCloseSetting();
            }
        });
    }

    /**
     * Fills the item table and header boxes from the requisition's pcsinstruct rows, then settles
     * the document status text and the footer totals.
     */
    private void subTableDatabind(){
        // Rows are selected by the shown docno and company, in itemno order, so the header values
        // below come from the lowest item number.
        strSqlCommand = "SELECT * FROM pcsinstruct WHERE docno='" + txtDocno.getText().toString() + "' AND doccode='RQ' AND compcode=N'" + strCompcode + "' ORDER BY itemno";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

        // Each pair is a column name and a type tag handed to subTableBindSoapObject. The footer
        // array puts values only under quantity and amount, columns 3 and 4.
        String strFields[][] = {{"itemno", "int"}, {"itemdscp", "char"}, {"unitprice", "decimal"}, {"quantity", "decimal"}, {"amount", "decimal"}};
        String strFooters[][] = {{"", ""}, {"", ""}, {"", ""}, {"quantity", "decimal"}, {"amount", "decimal"}};

        spSystemProcedure.subTableBindSoapObject(PurchaseApproval.this, soSoapObject, strFields, strFooters, tlTableLayout);

        // Header values are read from the first item row, so at least one row must exist.
        SoapObject sopPurreqItem = (SoapObject) soSoapObject.getProperty(0);
        txtOic1.setText(sopPurreqItem.getProperty("oicrequest").toString());
        txtDatedoc.setText(spSystemProcedure.dateSoapObjectTODMY(sopPurreqItem.getProperty("datedoc").toString()));
        txtCompcodeDeptcode.setText(sopPurreqItem.getProperty("compcode").toString().trim() + " " + sopPurreqItem.getProperty("deptcode").toString().trim());
        txtPartyname.setText(sopPurreqItem.getProperty("partyname").toString());
        // Strips the "anyType{}" text that an empty SOAP value prints as, leaving the remarks box
        // blank.
        txtRemarks.setText(sopPurreqItem.getProperty("remarks").toString().replace("anyType{}", ""));

        // A datevoid property being present is enough to treat the document as void, whatever its
        // value.
        intDocumentVoid = 0;
        if (spSystemProcedure.subSoapObjectFindProperty(sopPurreqItem, "datevoid")) {
                txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "DOCSTTVOID"));
                txtDocumentStatus.setTextColor(Color.BLACK);
                intDocumentVoid = 1;
        }

        if (spSystemProcedure.subSoapObjectFindProperty(sopPurreqItem, "suspend")) {
            if (Boolean.parseBoolean(sopPurreqItem.getProperty("suspend").toString()) == true) {
                txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "DOCSTTSUSPEND"));
                txtDocumentStatus.setTextColor(Color.RED);
                intDocumentSuspend = 1;
            }
        }

        // Final precedence is void, then purchase order issued, then approved (2), then rejected
        // (3). A suspend label set above survives only when none of these apply; for example,
        // suspend true with approvalstt 2 shows "approved".
        if (intDocumentVoid == 1) {
            txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "DOCSTTVOID"));
            txtDocumentStatus.setTextColor(Color.BLACK);
        } else if (intPurchaseOrder == 1) {
            txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "PURCHASEORDERISSUED"));
            txtDocumentStatus.setTextColor(Color.BLACK);
        } else if (intApprovalstt == 2) {
            txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "REQUISITIONAPPROVED"));
            txtDocumentStatus.setTextColor(Color.BLUE);
        } else if (intApprovalstt == 3) {
            txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "REQUISITIONREJECTED"));
            txtDocumentStatus.setTextColor(Color.BLACK);
        }

        // The footer is taken as the table's last child. Columns 3 and 4 are totalled by
        // subTableColumnCompute and formatted with grouping and two decimals, so 1234.5 shows as
        // "1,234.50".
        TableRow trFooter = (TableRow) tlTableLayout.getChildAt(tlTableLayout.getChildCount() - 1);
        tvTextView = (TextView) trFooter.getChildAt(3);
        decObject = spSystemProcedure.subTableColumnCompute(tlTableLayout, 3, true);
        tvTextView.setText(String.format("%,.2f", decObject));

        tvTextView = (TextView) trFooter.getChildAt(4);
        decObject = spSystemProcedure.subTableColumnCompute(tlTableLayout, 4, true);
        tvTextView.setText(String.format("%,.2f", decObject));
    }

    /**
     * Rebuilds the approval state from the server. It reloads the chain, requisition status,
     * purchase order and message zone, sets the status text, and decides whether this user may
     * approve or reject.
     */
    private void subRefreshPage(){
        strSqlCommand = "SELECT * FROM pcsapprovechain WHERE taskid=" + strTaskid + " ORDER BY approvelimit";
        SoapObject soApproveChain = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

        Boolean blnPermission = false;

        // Both buttons start disabled, and only the chain checks below can enable them.
        btnApprove.setEnabled(false);
        btnReject.setEnabled(false);

        strSqlCommand = "SELECT DISTINCT approvalstt FROM pcsinstruct WHERE taskid=" + strTaskid + " AND doccode='RQ'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
        // Only the first DISTINCT value is read, so mixed statuses across RQ rows resolve to
        // whichever row comes first, and at least one row must exist.
        intApprovalstt = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());

        // Voided purchase orders are excluded, so only a live PO blocks further action.
        strSqlCommand = "SELECT DISTINCT docno FROM pcsinstruct WHERE taskid=" + strTaskid + " AND doccode='PO' AND datevoid IS NULL";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

        strPurchaseOrder = "";
        if (soSoapObject.getPropertyCount() > 0)
            strPurchaseOrder = ((SoapObject)soSoapObject.getProperty(0)).getProperty(0).toString();
        intPurchaseOrder = strPurchaseOrder.equals("") ? 0 : 1;

        spSystemProcedure.subTableInfo(PurchaseApproval.this, "pcscompcode", "compcode=N'" + strCompcode + "'", "oicpurchase", strWebservice, strServer, strDatabaseName);

        txtActionZone.setText(spSystemProcedure.subMessageZone(PurchaseApproval.this, strTaskid));

        // Permission is granted only when no live PO exists and the requisition is not rejected
        // (3); an approved requisition (2) still allows it.
        if (!strPurchaseOrder.equals("")) {
            txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "PURCHASEORDERISSUED"));
            txtDocumentStatus.setTextColor(Color.BLACK);
        } else if (intApprovalstt == 3) {
            txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "REQUISITIONREJECTED"));
            txtDocumentStatus.setTextColor(Color.BLACK);
        } else if (intApprovalstt == 2) {
            txtDocumentStatus.setText(dbHelper.getCaption(PurchaseApproval.this, "REQUISITIONAPPROVED"));
            txtDocumentStatus.setTextColor(Color.BLUE);
            blnPermission = true;
        } else {
            txtDocumentStatus.setText("");
            blnPermission = true;
        }

        int intExecutable;
        // Scans the chain in approvelimit order. For each row where this user is the approver with
        // status 1 or 2, an approved row (2) is locked if any later row has status above 1.
        // intExecutable is not reset between rows, so once it turns 0 it stays 0 for the rest of
        // the scan.
        if (blnPermission) {
            intExecutable = 1;
            for (int intIndex1 = 0; intIndex1 < soApproveChain.getPropertyCount(); intIndex1++) {
                sopProperty = (SoapObject) soApproveChain.getProperty(intIndex1);
                if (sopProperty.getProperty("oicapprove").toString().trim().equals(strLoginUserCode) && (Integer.parseInt(sopProperty.getProperty("status").toString()) == 1 || Integer.parseInt(sopProperty.getProperty("status").toString()) == 2)) {
                    int intStatus = Integer.parseInt(sopProperty.getProperty("status").toString());
                    // This inner loop reuses sopProperty; that is harmless because the outer loop
                    // reloads it from its own index on the next pass.
                    for (int intIndex2 = intIndex1 + 1; intIndex2 < soApproveChain.getPropertyCount(); intIndex2++) {
                        sopProperty = (SoapObject) soApproveChain.getProperty(intIndex2);
                        if (intStatus == 2 && Integer.parseInt(sopProperty.getProperty("status").toString()) > 1) {
                            intExecutable = 0;
                            break;
                        }
                    }

                    // Approve needs status 1, while Reject is allowed at 1 or 2. For chain A(2),
                    // B(1) with the user as A, only Reject is enabled. Once B reaches 2, both stay
                    // disabled.
                    if (intExecutable == 1) {
                        if (intStatus < 2) btnApprove.setEnabled(true);
                        btnReject.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Mirrors the checkbox into potasks.taskclose for this task item: 1 when checked, 0 otherwise.
     */
    private void subTaskCloseSetting() {
        if (cbxTaskclose.isChecked()) {
            strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE itemid=" + strTaskItemid;
            spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
        } else {
            strSqlCommand = "UPDATE potasks SET taskclose=0 WHERE itemid=" + strTaskItemid;
            spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
        }
    }

    /**
     * Posts the typed message to the task's message log, then clears the box and reloads the
     * message zone so the new entry shows.
     */
    private void btnSubmitMessage_setOnClickListener(){

        // Proceeds only when subIllegalCharacter returns false for the message box.
        if (!spSystemProcedure.subIllegalCharacter(PurchaseApproval.this, txtMessage, tvMessage)) {
            spSystemProcedure.subMessagelogInsert(PurchaseApproval.this, strTaskid, strLoginUserCode, "", dbHelper.getCaption(PurchaseApproval.this, "PURCHASEREQUISITION"), dbHelper.getCaption(PurchaseApproval.this, "MESSAGE"), txtMessage.getText().toString().trim());

            txtMessage.setText("");
            txtActionZone.setText(spSystemProcedure.subMessageZone(PurchaseApproval.this, strTaskid));
        }
    }

    /**
     * Records this user's approval in the chain. It then either finalises the requisition and
     * hands it to the company's purchasing officer, or creates a task for the next pending
     * approver. Finally it closes the user's own task item.
     */
    private void btnApprove_setOnClickListener() {
        SoapObject soApproveChain;
        String strOicpurchase, strAssignUser;
        int intExist;

        if (!spSystemProcedure.subIllegalCharacter(PurchaseApproval.this, txtMessage, tvMessage)) {

            // Every chain row for this user on this task is set to status 2 with the server's
            // current time.
            strSqlCommand = "UPDATE pcsapprovechain SET status=2, dateaction=GETDATE() WHERE taskid=" + strTaskid + " AND oicapprove=N'" + strLoginUserCode + "'";
            spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
            strSqlCommand = "SELECT * FROM pcsapprovechain WHERE taskid=" + strTaskid + " ORDER BY approvelimit";
            soApproveChain = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

            // The count is taken after the update, so it includes this approval. With three chain
            // rows all at status 2 the counts match and the requisition is finalised.
            strSqlCommand = "SELECT COUNT(*) FROM pcsapprovechain WHERE taskid=" + strTaskid + " AND status=2";
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
            int intApprovalCount = Integer.parseInt(((SoapObject) soSoapObject.getProperty(0)).getProperty(0).toString());

            spSystemProcedure.subMessagelogInsert(PurchaseApproval.this, strTaskid, strLoginUserDept + " " + strLoginUserCode, txtOic1.getText().toString(), dbHelper.getCaption(PurchaseApproval.this, "PURCHASEREQUISITION"), dbHelper.getCaption(PurchaseApproval.this, "APPROVED"), txtMessage.getText().toString().trim());

            // When all rows are approved, every pcsinstruct row of the task gets approvalstt 2,
            // with no doccode filter here.
            if (intApprovalCount == soApproveChain.getPropertyCount()) {
                strSqlCommand = "UPDATE pcsinstruct SET approvalstt=2 WHERE taskid=" + strTaskid;
                spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

                strSqlCommand = "SELECT oicpurchase FROM pcscompcode WHERE compcode=N'" + strCompcode + "'";
                soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
                // An empty oicpurchase for the company skips creating the purchasing task and its
                // message.
                strOicpurchase = ((SoapObject)soSoapObject.getProperty(0)).getProperty(0).toString().trim();

                if (!strOicpurchase.equals("")) {
                    strSqlCommand = "SELECT COUNT(*) FROM potasks WHERE assignuser=N'" + strOicpurchase + "' AND taskid=" + strTaskid;
                    soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
                    intExist = Integer.parseInt(((SoapObject)soSoapObject.getProperty(0)).getProperty(0).toString());
                    // A task is created only if the assignee does not already have one for this
                    // task id, so repeated approvals do not duplicate it.
                    if (intExist == 0) {
                        spSystemProcedure.subTaskInsert(PurchaseApproval.this, "poPurreqApproval.aspx", strTaskid, "RQ", strCompcode + " " + txtDocno.getText().toString(), dbHelper.getCaption(PurchaseApproval.this, "PURCHASEREQUISITION").toUpperCase(), "SELECT approvalstt FROM pcsinstruct WHERE taskid=" + strTaskid, spSystemProcedure.dateDateTimeToMDY(DateTime.now()), "2", strDeptcode, txtOic1.getText().toString(), "", strOicpurchase, txtOic1.getText().toString(), "1", strWebservice, strServer, strDatabaseName);
                    }
                    // The issue-purchase-order message is logged even when the purchasing task
                    // already existed.
                    spSystemProcedure.subMessagelogInsert(PurchaseApproval.this, strTaskid, txtOic1.getText().toString(), strOicpurchase, dbHelper.getCaption(PurchaseApproval.this, "PURCHASEREQUISITION"), dbHelper.getCaption(PurchaseApproval.this, "ISSUEPURCHASEORDER"), "");
                }
            } else if (intApprovalCount < soApproveChain.getPropertyCount()) {
                // Notify next stage approver
                for (intIndex = 0; intIndex < soApproveChain.getPropertyCount(); intIndex++) {
                    // The first row in approvelimit order whose status is below 2 is the next
                    // approver. It is resolved through subAssignUserProxy, and the break means
                    // only that one approver is notified.
                    sopProperty = (SoapObject) soApproveChain.getProperty(intIndex);
                    if (Integer.parseInt(sopProperty.getProperty("status").toString()) < 2) {
                        strAssignUser = spSystemProcedure.subAssignUserProxy(PurchaseApproval.this, sopProperty.getProperty("oicapprove").toString().trim());

                        strSqlCommand = "SELECT COUNT(*) FROM potasks WHERE assignuser=N'" + strAssignUser + "' AND taskid=" + strTaskid;
                        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
                        intExist = Integer.parseInt(((SoapObject)soSoapObject.getProperty(0)).getProperty(0).toString());
                        if (intExist == 0)
                            spSystemProcedure.subTaskInsert(PurchaseApproval.this, "poPurreqApproval.aspx", strTaskid, "RQ", strCompcode + " " + txtDocno.getText().toString(), dbHelper.getCaption(PurchaseApproval.this, "PURCHASEREQUISITION").toUpperCase(), "SELECT approvalstt FROM pcsinstruct WHERE taskid=" + strTaskid, spSystemProcedure.dateDateTimeToMDY(DateTime.now()), "2", strDeptcode, txtOic1.getText().toString(), "", strAssignUser, txtOic1.getText().toString(), "1", strWebservice, strServer, strDatabaseName);

                        break;
                    }
                }
            }

            // Closes this user's own task item, then refreshes the buttons, which are now locked
            // or narrowed by the new status 2.
            strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE itemid=" + strTaskItemid;
            spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);
            subRefreshPage();

            txtMessage.setText("");
            // Shows and checks the box to match the closed state. subTaskCloseSetting then writes
            // taskclose=1 again from the checked box.
            cbxTaskclose.setVisibility(CheckBox.VISIBLE);
            cbxTaskclose.setChecked(true);
            subTaskCloseSetting();
        }
    }

    /**
     * Rejection requires a non-empty message. The error toast appends the message label text to
     * the invalid-entry caption.
     */
    private void btnReject_setOnClickListener() {
        if (txtMessage.getText().toString().trim().equals("")){
            Toast.makeText(PurchaseApproval.this, dbHelper.getCaption(PurchaseApproval.this, "ERRMSG:ENTRYNOTVALID") + tvMessage.getText().toString(), Toast.LENGTH_LONG).show();
        } else if (!spSystemProcedure.subIllegalCharacter(PurchaseApproval.this, txtMessage, tvMessage)) {
            // Marks this user's chain rows as rejected (3) and sets approvalstt 3 on the task's RQ
            // rows only.
            strSqlCommand = "UPDATE pcsapprovechain SET status=3, dateaction=GETDATE() WHERE taskid=" + strTaskid + " AND oicapprove=N'" + strLoginUserCode + "'";
            spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

            strSqlCommand = "UPDATE pcsinstruct SET approvalstt=3 WHERE taskid=" + strTaskid + " AND doccode='RQ'";
            spSystemProcedure.subWSSqlDataAdapter(PurchaseApproval.this, strSqlCommand);

            spSystemProcedure.subMessagelogInsert(PurchaseApproval.this, strTaskid, strLoginUserDept + " " + strLoginUserCode, txtOic1.getText().toString(), dbHelper.getCaption(PurchaseApproval.this, "PURCHASEREQUISITION"), dbHelper.getCaption(PurchaseApproval.this, "REJECTED"), txtMessage.getText().toString().trim());
            // After the refresh, approvalstt 3 withholds permission, so both Approve and Reject
            // stay disabled.
            subRefreshPage();
        }
    }
}
