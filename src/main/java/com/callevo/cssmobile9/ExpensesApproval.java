/*
 * Shows one expense-claim task and lets the logged-in user post messages and verify, approve or
 * reject the claim. All queries go as SQL text through SystemProcedure's subWSSqlDataAdapter.
 * onCreate reads the connection settings and task ids from shared preferences, loads the potasks
 * row, binds both spinners, then calls subRefreshPage. subRefreshPage reloads the line table, the
 * header fields and the hrecsetting row, and decides which action buttons appear. The Verify,
 * Approve and Reject handlers all go through subApproveReject, which relies on sopSetting and
 * sopEctrnxmain having been loaded by an earlier subRefreshPage.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.joda.time.DateTime;
import org.ksoap2.serialization.SoapObject;

/**
 * Every field is static, so values are shared by all instances of this activity and are
 * overwritten each time onCreate runs.
 */
public class ExpensesApproval extends AppCompatActivity {

	private static DBHelper dbHelper;
	private static SystemProcedure spSystemProcedure;
	private static SharedPreferences spUserSettings;
	/**
	 * Task stage captions whose array index equals the numeric taskstage stored in hrectrnxmain,
	 * because subRefreshPage selects the spinner with that number directly; index 7 is an empty
	 * entry.
	 */
	private static String[] strParameter;
	private static String strSqlCommand,strLoginUserCode,strLoginUserDept,strTaskid,strTaskItemid,
		strWebservice,strServer,strDatabaseName;
	private static String[] strItemList;
	/**
	 * soSoapObject is reused for the result of every query; the other three keep the first row of
	 * the potasks, hrecsetting and hrectrnxmain results for later methods.
	 */
	private static SoapObject soSoapObject,sopPotasks,sopSetting,sopEctrnxmain;
	private static String strCompcode,strDeptcode;
	private static TableLayout tlTableLayout;
	private static TextView tvDocno,tvTaskstage,tvDatesubmit,tvOicsubmit,tvCompcodeDeptcode,
		tvSortBy,tvMessage,tvActionZone,txtActionZone;
	private static EditText txtDocno,txtDatesubmit,txtOicsubmit,txtCompcodeDeptcode,txtMessage;
	private static Button btnSubmitMessage,btnVerify,btnApprove,btnReject;
	private static CheckBox cbxTaskclose;
	private static Spinner ddlTaskstage,ddlSortBy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expenses_approval);
		
		ActionBar actionBar = getSupportActionBar();
    	actionBar.setLogo(R.mipmap.cwdpi);
    	actionBar.setDisplayUseLogoEnabled(true);
    	actionBar.setDisplayShowHomeEnabled(true);
    	
    	tlTableLayout =(TableLayout)findViewById(R.id.tlTableLayout1);
    	tvDocno= (TextView)findViewById(R.id.tvDocno);
    	tvTaskstage= (TextView)findViewById(R.id.tvTaskstage);
    	tvDatesubmit= (TextView)findViewById(R.id.tvDatesubmit);
    	tvOicsubmit= (TextView)findViewById(R.id.tvOicsubmit);
    	tvCompcodeDeptcode= (TextView)findViewById(R.id.tvCompcodeDeptcode);
    	tvSortBy= (TextView)findViewById(R.id.tvSortBy);
    	tvMessage= (TextView)findViewById(R.id.tvMessage);
    	tvActionZone= (TextView)findViewById(R.id.tvActionZone);
    	txtActionZone= (TextView)findViewById(R.id.txtActionZone);
    	ddlTaskstage =(Spinner)findViewById(R.id.ddlTaskstage);
    	ddlSortBy =(Spinner)findViewById(R.id.ddlSortBy);
    	cbxTaskclose =(CheckBox)findViewById(R.id.cbxTaskclose);
    	txtDocno =(EditText)findViewById(R.id.txtDocno);
    	txtDatesubmit =(EditText)findViewById(R.id.txtDatesubmit);
    	txtOicsubmit=(EditText)findViewById(R.id.txtOicsubmit);
    	txtCompcodeDeptcode =(EditText)findViewById(R.id.txtCompcodeDeptcode);
    	txtMessage =(EditText)findViewById(R.id.txtMessage);
    	btnSubmitMessage =(Button)findViewById(R.id.btnSubmitMessage);
    	btnVerify =(Button)findViewById(R.id.btnVerify);
    	btnApprove =(Button)findViewById(R.id.btnApprove);
    	btnReject =(Button)findViewById(R.id.btnReject);
    	
    	spSystemProcedure=new SystemProcedure();
    	spUserSettings= getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
    	dbHelper= new DBHelper(this);
    	// Missing settings fall back to empty strings, which are then passed on to subTaskInsert
    	// unchanged.
    	strWebservice= spUserSettings.getString("strWebservice", "");
    	strServer= spUserSettings.getString("strServer", "");
    	strDatabaseName= spUserSettings.getString("strDatabaseName", "");
    	strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
    	strLoginUserDept = spUserSettings.getString("LoginUserDept", "");
    	
    	// Every visible caption is looked up by key through dbHelper rather than taken from layout
    	// strings.
    	setTitle(dbHelper.getCaption(this,"EXPENSESAPPROVAL"));
    	tvDocno.setText(dbHelper.getCaption(this,"DOCNO"));
    	tvTaskstage.setText(dbHelper.getCaption(this,"TASKSTAGE"));
    	tvDatesubmit.setText(dbHelper.getCaption(this,"DATESUBMIT"));
    	tvOicsubmit.setText(dbHelper.getCaption(this,"OICSUBMIT"));
    	tvCompcodeDeptcode.setText(dbHelper.getCaption(this,"COMPANY")+" "+dbHelper.getCaption(this,"DEPARTMENT"));
    	tvSortBy.setText(dbHelper.getCaption(this,"SORTBY"));
    	cbxTaskclose.setText(dbHelper.getCaption(this,"CLOSETASK"));
    	tvMessage.setText(dbHelper.getCaption(this,"MESSAGE"));
    	tvActionZone.setText(dbHelper.getCaption(this,"ACTIONZONE"));
    	btnSubmitMessage.setText(dbHelper.getCaption(this,"SUBMITMESSAGE"));
    	btnVerify.setText(dbHelper.getCaption(this,"VERIFY"));
    	btnReject.setText(dbHelper.getCaption(this,"REJECT"));
    	btnApprove.setText(dbHelper.getCaption(this,"APPROVE"));
    	
    	// Header fields are display-only; subRefreshPage fills them from the first claim line.
    	txtDocno.setEnabled(false);
    	ddlTaskstage.setEnabled(false);
    	txtDatesubmit.setEnabled(false);
    	txtOicsubmit.setEnabled(false);
    	txtCompcodeDeptcode.setEnabled(false);
    	
    	// Missing ids default to 0, so the queries then target taskid 0 or itemid 0.
    	strTaskid=Integer.toString(spUserSettings.getInt("intTaskid", 0));
    	strTaskItemid=Integer.toString(spUserSettings.getInt("intItemid", 0));
    	
    	strSqlCommand="SELECT * FROM potasks WHERE itemid="+strTaskItemid;
    	soSoapObject=spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
    	// When the potasks result fails validation on itemid, ReconnectActivity is opened with
    	// this class's simple name as the "activity" extra. The method returns before the
    	// spinners, the page and any listener are set up.
    	if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
        	startActivity(new Intent(this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
        	return;
    	}
    	sopPotasks=(SoapObject)soSoapObject.getProperty(0);
    	
    	// The checkbox is offered only when the login code matches usercode or assignuser. The
    	// non-empty checks stop an empty login code from matching an empty column: with usercode
    	// "" and login "", the first clause is false.
    	if ((!sopPotasks.getProperty("usercode").toString().trim().equals("") 
    		&& sopPotasks.getProperty("usercode").toString().trim().equals(strLoginUserCode))
    		|| (!sopPotasks.getProperty("assignuser").toString().trim().equals("") 
    	    && sopPotasks.getProperty("assignuser").toString().trim().equals(strLoginUserCode)))
    	{
    		cbxTaskclose.setVisibility(View.VISIBLE);
    		// parseBoolean yields true only for the text "true" (any case), so any other stored
    		// text leaves the box unchecked.
    		cbxTaskclose.setChecked(Boolean.parseBoolean(sopPotasks.getProperty("taskclose").toString()));
    	}else{
    		cbxTaskclose.setVisibility(View.VISIBLE);
    		cbxTaskclose.setVisibility(View.GONE);
    	}
    	
    	// The stage adapter must exist before subRefreshPage calls setSelection on it, and the
    	// sort adapter must exist so its position is 0 and not -1. A Spinner normally reports its
    	// first selection to the listener after layout, so subRefreshPage may run a second time
    	// then.
    	ddlTaskStageDataBind();
    	ddlSortByDatabind();
    	subRefreshPage();
    	
    	btnSubmitMessage.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    	btnSubmitMessage_setOnClickListener();
	    	}
    	});
    	btnVerify.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    	btnVerify_setOnClickListener();
	    	}
    	});
    	btnApprove.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    	btnApprove_setOnClickListener();
	    	}
    	});
    	btnReject.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    	btnReject_setOnClickListener();
	    	}
    	});
    	
    	// Each tap writes taskclose to the database at once, with no separate save step.
    	cbxTaskclose.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    	subTaskCloseSetting();
	    	}
    	});
	}
	/**
	 * Reloads every query-backed part of the screen and is rerun after each sort change and each
	 * approval action.
	 */
	private void subRefreshPage()
	{
		String strCriteria="";
		// Cases 0 to 4 follow the order of strItemList in ddlSortByDatabind; any other position,
		// such as -1 when nothing is selected, leaves the query without ORDER BY.
		switch (ddlSortBy.getSelectedItemPosition())
		{
			case (0):
				strCriteria=" ORDER BY itemno";break;
			case (1):
				strCriteria=" ORDER BY acctname";break;
			case (2):
				strCriteria=" ORDER BY itemdscp";break;
			case (3):
				strCriteria=" ORDER BY receipt";break;
			case (4):
				strCriteria=" ORDER BY amount";break;
			default:break;
		}
		// receipt is pulled per line from hrecexpensecode by matching compcode and acctno, so it
		// can be listed, sorted and bound as a boolean column.
		strSqlCommand="SELECT *, (SELECT receipt FROM hrecexpensecode WHERE compcode=a.compcode AND acctno=a.acctno) AS receipt "+
	              " FROM hrectrnxmain AS a WHERE taskid="+strTaskid+strCriteria ;
		soSoapObject=spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		// Each pair gives a column name and the type handed to subTableBindSoapObject. strFooters
		// has one entry per column, filled only at gstamount and amount.
		String[][] strFields={{"itemno","int"},{"acctname","char"},{"itemdscp","char"},
      	 {"receipt","boolean"},{"gstcode","char"},
      	 {"gstamount","decimal"},{"amount","decimal"},{"remarks","char"}};
		String[][] strFooters={{"",""},{"",""},{"",""},
      	{"",""},{"",""},
      	{"gstamount","decimal"},{"amount","decimal"},{"",""}};
		spSystemProcedure.subTableBindSoapObject(this, soSoapObject, strFields,strFooters, tlTableLayout);
		// Header values come from the first returned line; every line shares the same taskid
		// because of the WHERE clause.
		sopEctrnxmain=(SoapObject)soSoapObject.getProperty(0);
		txtDocno.setText(sopEctrnxmain.getProperty("docno").toString());
		txtDatesubmit.setText(spSystemProcedure.dateSoapObjectTODMY(sopEctrnxmain.getProperty("datesubmit").toString()));
		txtOicsubmit.setText(sopEctrnxmain.getProperty("oicsubmit").toString());
		txtCompcodeDeptcode.setText(sopEctrnxmain.getProperty("compcode").toString().trim()+" "+
		sopEctrnxmain.getProperty("deptcode").toString().trim());
		
		// onCreate hides the close task option (GONE) from a user who neither owns nor is assigned the task
		if (cbxTaskclose.getVisibility() != View.GONE && Integer.parseInt(sopEctrnxmain.getProperty("status").toString()) > 1)
			cbxTaskclose.setVisibility(View.VISIBLE);
		else if (cbxTaskclose.getVisibility() != View.GONE)
			cbxTaskclose.setVisibility(View.INVISIBLE);
		// The stored taskstage number becomes the spinner index, which also runs the stage colour
		// listener.
		ddlTaskstage.setSelection(Integer.parseInt(sopEctrnxmain.getProperty("taskstage").toString()));
		
		strCompcode=sopEctrnxmain.getProperty("compcode").toString();
		strDeptcode=sopEctrnxmain.getProperty("deptcode").toString();
		// single quotes are doubled so the values stay inside the SQL string literals
		strSqlCommand="SELECT * FROM hrecsetting WHERE compcode=N'"+strCompcode.replace("'", "''")+"' "+
					  "AND deptcode=N'"+strDeptcode.replace("'", "''")+"'";
		soSoapObject=spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		
		// With no hrecsetting row, only a toast appears: button visibility is left as it was and
		// sopSetting keeps any earlier row.
		if (soSoapObject.getPropertyCount()==0)
			Toast.makeText(this, "Expenses Claim Setting not configured. Please get assitance "+
	                  "from your system administrator or CSS technicians.", Toast.LENGTH_LONG).show();
		else{
			sopSetting=(SoapObject)soSoapObject.getProperty(0);

			// All three buttons are hidden and disabled first, so after an action changes the
			// stage, the previous stage's buttons do not stay on screen.
			btnVerify.setVisibility(View.INVISIBLE);btnApprove.setVisibility(View.INVISIBLE);
			btnReject.setVisibility(View.INVISIBLE);
			btnVerify.setEnabled(false);btnApprove.setEnabled(false);btnReject.setEnabled(false);
			// Stage 1 gives Verify and Reject to the user that subAssignUserProxy resolves from
			// oicverify. Stage 2 gives Approve and Reject, and stage 3 Reject only, to the user
			// resolved from oicapprove. For example, after Verify sets taskstage to 2, the refresh
			// shows Approve and Reject only to that approver.
			if (ddlTaskstage.getSelectedItemPosition() == 1 
			 && strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(this, sopSetting.getProperty("oicverify").toString().trim())))
			{
				btnVerify.setVisibility(View.VISIBLE);btnReject.setVisibility(View.VISIBLE);
				btnVerify.setEnabled(true);btnReject.setEnabled(true);
			}else if (ddlTaskstage.getSelectedItemPosition() ==2 
			 && strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(this, sopSetting.getProperty("oicapprove").toString().trim())))
			{
				btnApprove.setVisibility(View.VISIBLE);btnReject.setVisibility(View.VISIBLE);
				btnApprove.setEnabled(true);btnReject.setEnabled(true);
			}else if (ddlTaskstage.getSelectedItemPosition() ==3 
			 && strLoginUserCode.equals(spSystemProcedure.subAssignUserProxy(this, sopSetting.getProperty("oicapprove").toString().trim())))
			{
				btnReject.setVisibility(View.VISIBLE);
				btnReject.setEnabled(true);
			}
			
			txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));
		}
		
	}
	/**
	 * Mirrors the checkbox state into potasks.taskclose for the current item: checked writes 1,
	 * unchecked writes 0.
	 */
	private void subTaskCloseSetting()
	{
		if (cbxTaskclose.isChecked())
		{
			strSqlCommand="UPDATE potasks SET taskclose=1 WHERE itemid="+strTaskItemid;
			spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		}else{
			strSqlCommand="UPDATE potasks SET taskclose=0 WHERE itemid="+strTaskItemid;
			spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		}
	}
	public void ddlTaskStageDataBind()
    {
        // Order must match the taskstage numbers written in subApproveReject: 2 is VERIFIED, 3
        // APPROVED, 5 REJECTED.
        strParameter=  new String[] {dbHelper.getCaption(this,"NEW"),
    		dbHelper.getCaption(this,"SUBMITTED"),
    		dbHelper.getCaption(this,"VERIFIED"),
    		dbHelper.getCaption(this,"APPROVED"),
    		dbHelper.getCaption(this,"PAYMENTISSUED"),
    		dbHelper.getCaption(this,"REJECTED"),
    		dbHelper.getCaption(this,"VOID"),""};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strParameter);
        ddlTaskstage.setAdapter(adapter);
        ddlTaskstage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {
            	// getChildAt(0) is the spinner's displayed item view, so only the shown stage text
            	// is recoloured; the empty entry at 7 keeps its colour.
            	switch (ddlTaskstage.getSelectedItemPosition())
            	{
	            	case (0):
	            		((TextView) parentView.getChildAt(0)).setTextColor(Color.YELLOW);break;
	            	case (1):
	            		((TextView) parentView.getChildAt(0)).setTextColor(Color.parseColor("#FFFFAC17"));break;
	            	case (2):
	            		((TextView) parentView.getChildAt(0)).setTextColor(Color.BLUE);break;
	            	case (3):
	            		((TextView) parentView.getChildAt(0)).setTextColor(Color.BLUE);break;
	            	case (4):
	            		((TextView) parentView.getChildAt(0)).setTextColor(Color.BLUE);break;
	            	case (5):
	            		((TextView) parentView.getChildAt(0)).setTextColor(Color.RED);break;
	            	case (6):
	            		((TextView) parentView.getChildAt(0)).setTextColor(Color.BLACK);break;
	            	default:break;
            	}
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
	private void ddlSortByDatabind()
	{
		// Entry order must stay in step with the ORDER BY switch in subRefreshPage, which maps
		// positions 0 to 4 to columns.
		strItemList= new String[5];
		strItemList[0]= dbHelper.getCaption(this, "ITEMNO");
		strItemList[1]= dbHelper.getCaption(this, "ACCTNAME");
		strItemList[2]= dbHelper.getCaption(this, "ITEMDSCP");
		strItemList[3]= dbHelper.getCaption(this, "RECEIPT");
		strItemList[4]= dbHelper.getCaption(this, "AMOUNT");
		ddlSortBy.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
		ddlSortBy.setSelection(0);
		ddlSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Every selection reruns all of subRefreshPage's queries, not just the line table.
				subRefreshPage();
		    }
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/**
	 * A blank message shows the invalid-entry caption followed by the message label. When
	 * subIllegalCharacter returns true, nothing is logged. Otherwise the message is logged with an
	 * empty assignee and the message zone is reloaded.
	 */
	private void btnSubmitMessage_setOnClickListener()
	{	
		if (txtMessage.getText().toString().trim().equals(""))
			Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID")+tvMessage.getText().toString(), Toast.LENGTH_LONG).show();
		else if (spSystemProcedure.subIllegalCharacter(this, txtMessage, tvMessage)){}
		else{
			spSystemProcedure.subMessagelogInsert(this, strTaskid, strLoginUserCode, "", dbHelper.getCaption(this,"EXPENSESCLAIM"), 
				dbHelper.getCaption(this, "MESSAGE"), txtMessage.getText().toString().trim());
			txtMessage.setText("");txtActionZone.setText(spSystemProcedure.subMessageZone(this, strTaskid));
		}
	}
	
	public void btnVerify_setOnClickListener()
	{
		subApproveReject("btnVerify");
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
		// Only Reject requires a message; Verify and Approve may log an empty one.
		if (strClientID.equals("btnReject") && txtMessage.getText().toString().trim().equals(""))
				Toast.makeText(this, dbHelper.getCaption(this, "ERRMSG:ENTRYNOTVALID")+tvMessage.getText().toString(), Toast.LENGTH_LONG).show();
		else if (spSystemProcedure.subIllegalCharacter(this, txtMessage, tvMessage)){}
		else{
			switch(strClientID)
			{
			case "btnVerify":
				// Verify moves taskstage to 2, Approve to 3 with status 2, and Reject to 5; quotes
				// in the login code are doubled to keep it inside the literal.
				strSqlCommand="UPDATE hrectrnxmain SET taskstage=2, oicverify='"+strLoginUserCode.replace("'", "''")+"', dateverify=GETDATE() WHERE taskid="+strTaskid;break;
			case "btnApprove":
				strSqlCommand="UPDATE hrectrnxmain SET taskstage=3, status=2, oicapprove='"+strLoginUserCode.replace("'", "''")+"', dateapprove=GETDATE() WHERE taskid="+strTaskid;break;
			case "btnReject":
				strSqlCommand="UPDATE hrectrnxmain SET taskstage=5 WHERE taskid="+strTaskid;break;
			default:break;
			}
			spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
			
			// Picks who receives the follow-up task: Verify hands on to oicapprove, Approve to
			// oicpayment, and Reject back to the submitter shown in the header. Each is resolved
			// through subAssignUserProxy.
			String strAssignUser,strStageOfficer="";
			switch(strClientID)
			{
			case "btnVerify":
				strStageOfficer=sopSetting.getProperty("oicapprove").toString().trim();break;
			case "btnApprove":
				strStageOfficer=sopSetting.getProperty("oicpayment").toString().trim();break;
			case "btnReject":
				strStageOfficer=txtOicsubmit.getText().toString().trim();break;
			default:break;
			}
			strAssignUser=spSystemProcedure.subAssignUserProxy(this, strStageOfficer);
			// With compcode "C01 " and docno "123", the description becomes "C01 EXP-CLM123".
			String strDocumentDscp=sopEctrnxmain.getProperty("compcode").toString().trim()+" "+"EXP-CLM"+txtDocno.getText().toString().trim();
			// Creates the follow-up task, including a status query on hrectrnxmain for this taskid
			// and the current time formatted as MDY by SystemProcedure.
			spSystemProcedure.subTaskInsert(ExpensesApproval.this, "poExpensesClaimApproval.aspx", strTaskid, "EC", strDocumentDscp, dbHelper.getCaption(this,"EXPENSESCLAIM").toUpperCase(),
				"SELECT status AS status FROM hrectrnxmain WHERE taskid="+strTaskid, spSystemProcedure.dateDateTimeToMDY(DateTime.now()), "2",
				"", txtOicsubmit.getText().toString(), "", strAssignUser, txtOicsubmit.getText().toString(), "1",
				strWebservice, strServer, strDatabaseName);
			
			String strTaskstage="";
			switch(strClientID)
			{
			case "btnVerify":
				strTaskstage= dbHelper.getCaption(this, "VERIFIED");break;
			case "btnApprove":
				strTaskstage=dbHelper.getCaption(this, "APPROVED");break;
			case "btnReject":
				strTaskstage=dbHelper.getCaption(this, "REJECTED");break;
			default:break;
			}
			
			// Logs the action from the login user to the new assignee, using the stage caption
			// chosen above as the subject.
			spSystemProcedure.subMessagelogInsert(
			        this,
			        strTaskid,
			        strLoginUserCode,
			        strAssignUser,
			        dbHelper.getCaption(this,"EXPENSESCLAIM"),
			        strTaskstage,
			        txtMessage.getText().toString().trim());
			// The refresh runs after the update, so it reads the new stage and hides the buttons
			// the user just used. Then the checkbox is forced visible and checked, even if
			// onCreate had set it to GONE, and subTaskCloseSetting writes taskclose=1 for this
			// item.
			subRefreshPage();
			txtMessage.setText("");
			cbxTaskclose.setVisibility(View.VISIBLE);
			cbxTaskclose.setChecked(true);
			subTaskCloseSetting();
		}
	}
}
