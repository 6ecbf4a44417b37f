/*
 * Shows one sales approval task and lets its assignee approve or reject it. onCreate reads the
 * saved task ids and connection settings, loads the potasks row, sets up the close-task checkbox
 * and the status spinner, then calls subRefreshPage. subRefreshPage loads the crminstruct lines,
 * builds the table with normal price and variance, fills the header fields and decides which
 * buttons show. Approve and Reject both go through subApproveReject, which updates the status,
 * inserts a follow-up task and message, reloads the page and closes the task. The methods share
 * state through static fields, so later calls depend on values set by earlier ones.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import org.joda.time.DateTime;
import org.ksoap2.serialization.SoapObject;

/**
 * Every view and query result sits in a static field. subApproveReject reads sopPotasks, set once
 * in onCreate, and sopInstruct, left behind by the last subRefreshPage run.
 */
public class SalesApproval extends AppCompatActivity {
    private static String strLoginUserCode;
    private static String strLoginUserDept;
    private static String strWebservice;
    private static String strServer;
    private static String strDatabaseName;
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private static SoapObject soSoapObject;
    private static SoapObject sopProperty;
    private static DBHelper dbHelper;
    private static TableLayout tlTableLayout;
    private static TableRow trTableRow;
    private static TextView tvDocno;
    private static TextView tvStatus;
    private static TextView tvDatedoc;
    private static TextView tvSalesstaff;
    private static TextView tvPartyname;
    private static TextView tvCompcodeDeptcode;
    private static TextView tvActionZone;
    private static TextView txtActionZone;
    private static TextView tvMessage;
    private static EditText txtDocno;
    private static EditText txtDatedoc;
    private static EditText txtSalesstaff;
    private static EditText txtPartyname;
    private static EditText txtCompcodeDeptcode;
    private static Spinner ddlStatus;
    private static CheckBox cbxTaskclose;
    private static EditText txtMessage;
    private static Button btnSubmitMessage;
    private static Button btnApprove;
    private static Button btnReject;
    private static float decObject;
    private static SoapObject sopPotasks;
    private static SoapObject sopInstruct;
    private static TextView tvTextView;
    private static String strTaskid;
    private static String strTaskItemid;
    private static String strSqlCommand;
    private static String[] strParameter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_approval);

        //Set the logo and display option on the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        //Initialize the page and load up the field values
        //Instantiate the fundamental variables used in this codes
        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout1);
        tvDocno = (TextView) findViewById(R.id.tvDocno);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvDatedoc = (TextView) findViewById(R.id.tvDatedoc);
        tvSalesstaff = (TextView) findViewById(R.id.tvSalesstaff);
        tvPartyname = (TextView) findViewById(R.id.tvPartyname);
        tvCompcodeDeptcode = (TextView) findViewById(R.id.tvCompcodeDeptcode);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvActionZone = (TextView) findViewById(R.id.tvActionZone);
        txtActionZone = (TextView) findViewById(R.id.txtActionZone);

        ddlStatus = (Spinner) findViewById(R.id.ddlStatus);
        cbxTaskclose = (CheckBox) findViewById(R.id.cbxTaskclose);

        txtDocno = (EditText) findViewById(R.id.txtDocno);
        txtDatedoc = (EditText) findViewById(R.id.txtDatedoc);
        txtSalesstaff = (EditText) findViewById(R.id.txtSalesstaff);
        txtPartyname = (EditText) findViewById(R.id.txtPartyname);
        txtCompcodeDeptcode = (EditText) findViewById(R.id.txtCompcodeDeptcode);
        txtMessage = (EditText) findViewById(R.id.txtMessage);

        btnSubmitMessage = (Button) findViewById(R.id.btnSubmitMessage);
        btnApprove = (Button) findViewById(R.id.btnApprove);
        btnReject = (Button) findViewById(R.id.btnReject);

        spSystemProcedure = new SystemProcedure();
        spUserSettings = getSharedPreferences("spUserSettings", MODE_PRIVATE);
        dbHelper = new DBHelper(this);
        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strLoginUserDept = spUserSettings.getString("LoginUserDept", "");

        //Set the page based on language setting
        setTitle(dbHelper.getCaption(SalesApproval.this, "SALESAPPROVAL"));
        tvDocno.setText(dbHelper.getCaption(SalesApproval.this, "DOCNO"));
        tvStatus.setText(dbHelper.getCaption(SalesApproval.this, "STATUS"));
        tvDatedoc.setText(dbHelper.getCaption(SalesApproval.this, "DATEDOC"));
        tvSalesstaff.setText(dbHelper.getCaption(SalesApproval.this, "SALESSTAFF"));
        tvCompcodeDeptcode.setText(dbHelper.getCaption(SalesApproval.this, "COMPANY") + " " +
                dbHelper.getCaption(SalesApproval.this, "DEPARTMENT"));
        cbxTaskclose.setText(dbHelper.getCaption(SalesApproval.this, "CLOSETASK"));
        tvMessage.setText(dbHelper.getCaption(SalesApproval.this, "MESSAGE"));
        tvActionZone.setText(dbHelper.getCaption(SalesApproval.this, "ACTIONZONE"));
        btnSubmitMessage.setText(dbHelper.getCaption(SalesApproval.this, "SUBMITMESSAGE"));
        btnReject.setText(dbHelper.getCaption(SalesApproval.this, "REJECT"));
        btnApprove.setText(dbHelper.getCaption(SalesApproval.this, "APPROVE"));

        //Disable the textbox
        txtDocno.setEnabled(false);
        ddlStatus.setEnabled(false);
        txtDatedoc.setEnabled(false);
        txtSalesstaff.setEnabled(false);
        txtPartyname.setEnabled(false);
        txtCompcodeDeptcode.setEnabled(false);

        // A missing preference reads as 0, so the query then asks for itemid=0. getProperty(0)
        // below expects that query to return at least one row.
        strTaskid = Integer.toString(spUserSettings.getInt("intTaskid", 0));
        strTaskItemid = Integer.toString(spUserSettings.getInt("intItemid", 0));
        strSqlCommand = "SELECT * FROM potasks WHERE itemid=" + strTaskItemid;
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(SalesApproval.this, strSqlCommand);
        sopPotasks = (SoapObject) soSoapObject.getProperty(0);

        // The checkbox only shows the stored taskclose value when the login user matches a
        // non-blank usercode or assignuser on the task row. A blank login code therefore never
        // matches, because blank fields are excluded first.
        if (
                (!(sopPotasks.getProperty("usercode").toString().trim().equals("")) && sopPotasks.getProperty("usercode").toString().trim().equals(strLoginUserCode)) ||
                        (!(sopPotasks.getProperty("assignuser").toString().trim().equals("")) && sopPotasks.getProperty("assignuser").toString().trim().equals(strLoginUserCode))
                )
        {
            cbxTaskclose.setVisibility(View.VISIBLE);
            cbxTaskclose.setChecked(Boolean.parseBoolean(sopPotasks.getProperty("taskclose").toString()));
        }
        else
        {
            // The net result is GONE. subRefreshPage reads GONE as the sign that this user may not
            // close the task.
            cbxTaskclose.setVisibility(View.VISIBLE);
            cbxTaskclose.setVisibility(View.GONE);
        }

        // The spinner must be bound before subRefreshPage, because the refresh selects the status
        // by its position in the spinner.
        ddlStatusDatabind();
        subRefreshPage();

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

        cbxTaskclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subTaskCloseSetting();
            }
        });
    }

    private void subRefreshPage()
    {
        //Retrieve the instruct details and set up the table
        strSqlCommand = "SELECT (SELECT unitprice FROM crmproductcode WHERE acctno=a.acctno AND compcode=a.compcode) AS normalprice, " +
                "0.0 AS variance, (SELECT requireapprove FROM crmdiscountdoc WHERE itemid=a.discountdocid) AS docrequireapprove, " +
                "(SELECT requireapprove FROM crmdiscountitem WHERE itemid=a.discountitemid) AS itemrequireapprove, " +
                "a.* FROM crminstruct AS a WHERE taskid=" + strTaskid + " ORDER BY itemno";
        SoapObject soInstruct = spSystemProcedure.subWSSqlDataAdapter(SalesApproval.this, strSqlCommand);

        // Column positions here fix the indexes used later: 3 is quantity, 4 is amount, 5 is
        // normal price and 6 is variance.
        String[][] strFields = {{"itemno", "int"}, {"itemdscp", "char"}, {"unitprice", "decimal"},
                                {"quantity", "decimal"}, {"amount", "decimal"}, {"normalprice", "decimal"}, {"variance", "decimal"}};
        // Only the last three columns get a footer entry. The code below treats the table's last
        // child as this footer row and child 0 as the header row.
        String[][] strFooters = {{"", ""}, {"", ""}, {"", ""}, {"", ""},
                                 {"amount", "decimal"}, {"normalprice", "decimal"}, {"variance", "decimal"}};
        spSystemProcedure.subTableBindSoapObject(SalesApproval.this, soInstruct, strFields, strFooters, tlTableLayout);

        int intStart;
        float decAmount = 0;
        float decQuantity = 0;
        int intDataRowIndex = 0;
        int intTableRowIndex = 0;
        // intStart is the table row for data row ii, which is always ii+1. It is also advanced for
        // skipped GST rows, so the two stay in step.
        intStart = 1;
        float decVariance = 0;
        float decNormalPrice = 0;
        for (int ii=0; ii<soInstruct.getPropertyCount(); ii++)
        {
            sopProperty = (SoapObject) soInstruct.getProperty(ii);
            if (Boolean.parseBoolean(sopProperty.getProperty("gsttaxitem").toString().trim()) == true)
            {                    //Skip this GST Tax item, without any column processing
            }
            else if (Boolean.parseBoolean(sopProperty.getProperty("discount").toString()) == true)
            {                    //Discount amount
                // For a discount line, the variance cell shows the line's own amount instead of a
                // price difference.
                trTableRow = (TableRow) tlTableLayout.getChildAt(intStart);
                TextView tvVariance = (TextView) trTableRow.getChildAt(6);
                tvVariance.setText(String.format("%,.2f", Float.parseFloat(sopProperty.getProperty("amount").toString())));
            }
            else
            {   //Normal selling item
                trTableRow = (TableRow) tlTableLayout.getChildAt(intStart);
                TextView tvQuantity = (TextView) trTableRow.getChildAt(3);
                // Grouping commas are stripped from the cell text before it is parsed.
                // Float.parseFloat would reject text like "1,234.00".
                decQuantity = Float.parseFloat(tvQuantity.getText().toString().replace(",", ""));
                TextView tvAmount = (TextView) trTableRow.getChildAt(4);
                decAmount = Float.parseFloat(tvAmount.getText().toString().replace(",", ""));
                TextView tvNormalprice = (TextView) trTableRow.getChildAt(5);
                TextView tvVariance = (TextView) trTableRow.getChildAt(6);
                decNormalPrice = Float.parseFloat(tvNormalprice.getText().toString().replace(",",""));
                // The stored quantity is negated and shown positive. Example: quantity -2, normal
                // price 10.00, amount 18.00 gives a quantity of 2.00, a normal price of 20.00 and
                // a variance of 18.00 - 20.00 = -2.00.
                decNormalPrice = decNormalPrice * -decQuantity;
                decVariance = decAmount - decNormalPrice;
                tvQuantity.setText(String.format("%,.2f", -decQuantity));
                tvNormalprice.setText(String.format("%,.2f", decNormalPrice));
                tvVariance.setText(String.format("%,.2f", decVariance));
            }
            intStart++;
        }

        // The header fields come from the first instruct line. The code assumes the task has at
        // least one line.
        sopInstruct = (SoapObject) soInstruct.getProperty(0);
        txtDocno.setText(sopInstruct.getProperty("docno").toString());
        txtDatedoc.setText(spSystemProcedure.dateSoapObjectTODMY(sopInstruct.getProperty("datedoc").toString()));
        txtSalesstaff.setText(sopInstruct.getProperty("salesstaff").toString());
        txtCompcodeDeptcode.setText(sopInstruct.getProperty("compcode").toString().trim() + " " +
                sopInstruct.getProperty("deptcode").toString().trim());
        txtPartyname.setText(sopInstruct.getProperty("partyname").toString());

        //Show the close task option once the document is approved or rejected, unless onCreate hid it (GONE) from a user who neither owns nor is assigned the task
        if (cbxTaskclose.getVisibility() != View.GONE && Integer.parseInt(sopInstruct.getProperty("approvalstt").toString()) > 1)
        {
            cbxTaskclose.setVisibility(View.VISIBLE);
        }
        else if (cbxTaskclose.getVisibility() != View.GONE)
        {
            cbxTaskclose.setVisibility(View.INVISIBLE);
        }

        // approvalstt maps straight to a spinner position, because ddlStatusDatabind puts an empty
        // entry at 0, then pending at 1, approved at 2 and rejected at 3.
        ddlStatus.setSelection(Integer.parseInt(sopInstruct.getProperty("approvalstt").toString()));

        // The footer totals are computed only after the loop has rewritten the quantity, normal
        // price and variance cells. subTableColumnCompute therefore reads the adjusted values, and
        // its results overwrite the footer cells for columns 4, 5 and 6.
        trTableRow = (TableRow) tlTableLayout.getChildAt(tlTableLayout.getChildCount() - 1);
        decObject = spSystemProcedure.subTableColumnCompute(tlTableLayout, 4, true);
        TextView tvAmount = (TextView) trTableRow.getChildAt(4);
        tvAmount.setText(String.format("%,.2f", decObject));

        decObject = spSystemProcedure.subTableColumnCompute(tlTableLayout, 5, true);
        TextView tvNormalprice = (TextView) trTableRow.getChildAt(5);
        tvNormalprice.setText(String.format("%,.2f", decObject));

        decObject = spSystemProcedure.subTableColumnCompute(tlTableLayout, 6, true);
        TextView tvVariance = (TextView) trTableRow.getChildAt(6);
        tvVariance.setText(String.format("%,.2f", decObject));

        //Checking out the over-limit row and highlight yellow for variance value - discount amount
        intStart = 1;
        intDataRowIndex = 0;
        // Table row intTableRowIndex pairs with data row intTableRowIndex-1. The loop stops before
        // the last child, so the footer is never tested.
        for (intTableRowIndex = intStart; intTableRowIndex<tlTableLayout.getChildCount()-1; intTableRowIndex++)
        {
            sopInstruct = (SoapObject) soInstruct.getProperty(intDataRowIndex);
            if (Boolean.parseBoolean(sopInstruct.getProperty("discount").toString()) == true)
            {
                tvVariance = (TextView) ((TableRow) tlTableLayout.getChildAt(intTableRowIndex)).getChildAt(6);
                // Each flag is read only after subSoapObjectFindProperty reports that the row
                // carries it. Either flag being true marks the discount amount yellow.
                if (spSystemProcedure.subSoapObjectFindProperty(sopInstruct, "docrequireapprove") == true)
                {
                    if (Boolean.parseBoolean(sopInstruct.getProperty("docrequireapprove").toString()) == true)
                    {
                        tvVariance.setBackgroundColor(Color.YELLOW);
                    }
                }
                if (spSystemProcedure.subSoapObjectFindProperty(sopInstruct, "itemrequireapprove") == true)
                {
                    if (Boolean.parseBoolean(sopInstruct.getProperty("itemrequireapprove").toString()) == true)
                    {
                        tvVariance.setBackgroundColor(Color.YELLOW);
                    }
                }
            }
            else
            {
                // Non-discount rows, including GST rows, are highlighted when their variance cell
                // is not zero. Example: a variance of -2.00 turns yellow and 0.00 stays plain.
                trTableRow = (TableRow) tlTableLayout.getChildAt(intTableRowIndex);
                tvTextView = (TextView) trTableRow.getChildAt(6);
                if (Float.parseFloat(tvTextView.getText().toString().replace(",", "")) != 0) {tvTextView.setBackgroundColor(Color.YELLOW);}
            }
            intDataRowIndex++;
        }

        // sopInstruct now holds the last data row the highlight loop visited, or row 0 if the
        // table had no data rows. Its compcode, with single quotes doubled, selects the sales
        // setting.
        strSqlCommand = "SELECT * FROM crmsetting WHERE compcode=N'" + sopInstruct.getProperty("compcode").toString().trim().replace("'", "''") + "'";
        soSoapObject = spSystemProcedure.subWSSqlDataAdapter(SalesApproval.this, strSqlCommand);
        // With no setting row, only the toast appears. The buttons keep their previous state and
        // the action zone is not refreshed.
        if (soSoapObject.getPropertyCount() == 0)
        {
            Toast.makeText(SalesApproval.this, "Sales Setting not configured. Please get assitance from your system administrator or CSS technicians.", Toast.LENGTH_LONG).show();
        }
        else
        {
            // Both buttons are hidden and disabled first, so only the branches below can turn them
            // back on.
            btnApprove.setVisibility(View.INVISIBLE);
            btnReject.setVisibility(View.INVISIBLE);
            btnApprove.setEnabled(false);
            btnReject.setEnabled(false);

            //Manipulate the button - Approve and Reject; Based on the selected approval status and user login
            if (ddlStatus.getSelectedItemPosition() == 1 &&
                    strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(SalesApproval.this, sopPotasks.getProperty("assignuser").toString().trim())) &&
                    !strLoginUserCode.equals(sopInstruct.getProperty("salesstaff").toString().trim()))
            {
                btnApprove.setVisibility(View.VISIBLE);
                btnReject.setVisibility(View.VISIBLE);
                btnApprove.setEnabled(true);
                btnReject.setEnabled(true);
            }
            else if (ddlStatus.getSelectedItemPosition() == 2 &&
                     strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(SalesApproval.this, sopPotasks.getProperty("assignuser").toString().trim())))
            {
                btnReject.setVisibility(View.VISIBLE);
                btnReject.setEnabled(true);
            }
            else if (ddlStatus.getSelectedItemPosition() == 3 &&
                     strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(SalesApproval.this, sopPotasks.getProperty("assignuser").toString().trim())))
            {
                btnReject.setVisibility(View.VISIBLE);
                btnReject.setEnabled(true);
            }

            //Set up the actionzone by alert messages noted down
            txtActionZone.setText(spSystemProcedure.subMessageZone(SalesApproval.this,strTaskid));
        }
    }

    private void subTaskCloseSetting()
    {
        // Each click writes the checkbox state straight to potasks.taskclose for this task item,
        // as 1 when checked and 0 when not. The result of the call is ignored.
        if (cbxTaskclose.isChecked() == true)
        {
            strSqlCommand = "UPDATE potasks SET taskclose=1 WHERE itemid=" + strTaskItemid;
            spSystemProcedure.subWSSqlDataAdapter(SalesApproval.this, strSqlCommand);
        }
        else
        {
            strSqlCommand = "UPDATE potasks SET taskclose=0 WHERE itemid=" + strTaskItemid;
            spSystemProcedure.subWSSqlDataAdapter(SalesApproval.this, strSqlCommand);
        }
    }

    public void ddlStatusDatabind()
    {
        // The empty first entry makes spinner positions equal the approvalstt codes 1 to 3.
        // Position 0 stands for any other status.
        strParameter = new String[]{"",
                dbHelper.getCaption(SalesApproval.this, "PENDINGAPPROVAL"),
                dbHelper.getCaption(SalesApproval.this, "APPROVED"),
                dbHelper.getCaption(SalesApproval.this, "REJECTED")};
        ArrayAdapter<String> aaStringAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strParameter);
        ddlStatus.setAdapter(aaStringAdapter);
        // Child 0 of the spinner is its displayed selection. Its text takes a fixed ARGB color for
        // pending, blue for approved and red for rejected. Position 0 leaves the color unchanged.
        ddlStatus.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //Change the "selected" text on spinners by selected items
                switch (i)
                {
                    case 1:
                        ((TextView)adapterView.getChildAt(0)).setTextColor(0xFFFFAC17);
                        break;
                    case 2:
                        ((TextView)adapterView.getChildAt(0)).setTextColor(Color.BLUE);
                        break;
                    case 3:
                        ((TextView)adapterView.getChildAt(0)).setTextColor(Color.RED);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void btnSubmitMessage_setOnClickListener()
    {
        // A blank or whitespace-only message is refused. The toast joins the localized error
        // caption with the message label text.
        if (txtMessage.getText().toString().trim().equals("")) {
            Toast.makeText(SalesApproval.this, dbHelper.getCaption(SalesApproval.this, "ERRMSG:ENTRYNOTVALID") + tvMessage.getText().toString(), Toast.LENGTH_LONG).show();
        }
        else
        {   //Check illegal characters
            // The message is logged only when subIllegalCharacter returns false. Any other result
            // leaves the text in the box for the user to correct.
            if (spSystemProcedure.subIllegalCharacter(SalesApproval.this, txtMessage, tvMessage) == false)
            {
                // The empty argument is the recipient slot that subApproveReject fills with the
                // resolved user. Here the message goes to the task log without an addressee.
                spSystemProcedure.subMessagelogInsert(SalesApproval.this, strTaskid,
                        strLoginUserCode, "", dbHelper.getCaption(SalesApproval.this, "SALESAPPROVAL"),
                        dbHelper.getCaption(SalesApproval.this, "MESSAGE"), txtMessage.getText().toString().trim());
                txtMessage.setText("");
                // The action zone is rebuilt from subMessageZone so the new entry appears without
                // a full page refresh.
                txtActionZone.setText(spSystemProcedure.subMessageZone(SalesApproval.this,strTaskid));
            }
        }
    }

    public void btnApprove_setOnClickListener()
    {
        subApproveReject("btnApprove");
    }

    private void btnReject_setOnClickListener()
    {
        subApproveReject("btnReject");
    }

    private void subApproveReject(String strClientID)
    {
        // Only Reject requires a message. Approve goes ahead with an empty one.
        if ((strClientID.equals("btnReject")) && (txtMessage.getText().toString().trim().equals(""))) {
            Toast.makeText(SalesApproval.this, dbHelper.getCaption(SalesApproval.this, "ERRMSG:ENTRYNOTVALID") + tvMessage.getText().toString(), Toast.LENGTH_LONG).show();
        }
        else
        {   //Check illegal characters
            if (spSystemProcedure.subIllegalCharacter(SalesApproval.this, txtMessage, tvMessage) == false)
            {
                //Update the approval status of the instruct
                switch (strClientID)
                {
                    case "btnApprove":
                        strSqlCommand = "UPDATE crminstruct SET approvalstt=2, dateapprove=GETDATE() WHERE taskid=" + strTaskid;
                        break;
                    case "btnReject":
                        strSqlCommand = "UPDATE crminstruct SET approvalstt=3 WHERE taskid=" + strTaskid;
                        break;
                }
                // usercode comes from the task row loaded in onCreate, not reloaded here.
                // subAssignUserProxy resolves it, so the follow-up task and message go back to
                // that task's owner.
                String strTaskUsercode = sopPotasks.getProperty("usercode").toString().trim();
                spSystemProcedure.subWSSqlDataAdapter(SalesApproval.this, strSqlCommand);
                String strAssignUser = spSystemProcedure.subAssignUserProxy(SalesApproval.this, strTaskUsercode);
                // The new task is described as the company code followed by the document number
                // shown on the page.
                String strDocumentDscp = sopInstruct.getProperty("compcode").toString().trim() + " " + txtDocno.getText().toString().trim();
                // The new task gets this task id, the document description and the upper-cased
                // page caption. It also gets a query that returns approvalstt as status, today's
                // date and the stored web service, server and database settings.
                spSystemProcedure.subTaskInsert(SalesApproval.this, "poLeaveApproval.aspx", strTaskid, "SA", strDocumentDscp,
                        dbHelper.getCaption(SalesApproval.this, "SALESAPPROVAL").toUpperCase(),
                        "SELECT approvalstt AS status FROM crminstruct WHERE taskid=" + strTaskid,
                        spSystemProcedure.dateDateTimeToMDY(DateTime.now()), "2", "", strLoginUserCode, "",
                        strAssignUser, strLoginUserCode, "1", strWebservice, strServer, strDatabaseName);

                // The log entry's stage text is the localized caption matching the status just
                // written.
                String strTaskstage = "";
                switch (strClientID)
                {
                    case "btnApprove":
                        strTaskstage = dbHelper.getCaption(SalesApproval.this, "APPROVED");
                        break;
                    case "btnReject":
                        strTaskstage = dbHelper.getCaption(SalesApproval.this, "REJECTED");
                        break;
                }
                spSystemProcedure.subMessagelogInsert(SalesApproval.this, strTaskid,
                        strLoginUserCode, strAssignUser, dbHelper.getCaption(SalesApproval.this, "SALESAPPROVAL"),
                        strTaskstage, txtMessage.getText().toString().trim());
                // The page is reloaded after the status update so the spinner and buttons reflect
                // the new approvalstt. With a status above 1 the refresh shows the checkbox unless
                // it was GONE.
                subRefreshPage();
                txtMessage.setText("");
                // These lines run after the refresh, so the checkbox ends up visible and checked
                // even for a user onCreate had hidden it from. subTaskCloseSetting then writes
                // taskclose=1 for the task item.
                cbxTaskclose.setVisibility(View.VISIBLE);
                cbxTaskclose.setChecked(true);
                subTaskCloseSetting();
            }
        }
    }
}
