/*
 * Shows a debt aging list of outstanding balances grouped by account or party. It reloads the list
 * whenever a filter spinner changes, and every 30 seconds while the screen is in the foreground.
 * onCreate uses the stored product series to choose the source tables and which filter spinner is
 * visible, then binds the spinners and calls subTableBind. subTableBind builds the query, fills
 * ListViewAdapter1 and wires row taps, which save the party id and first column to shared
 * preferences before opening DebtAgingSummaryZoom. Most state lives in static fields that are
 * shared with the static subDashboardReading, which rebuilds the same filters from preferences to
 * return one count or summed balance.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements View.OnClickListener for onClick, which expects the clicked view to be a TableRow
 * whose id carries the party id.
 */
public class DebtAgingSummary extends AppCompatActivity implements View.OnClickListener
{
	// Sql command executer and caption helper
	private static SystemProcedure spSystemProcedure;
	/**
	 * Supplies the localized captions for the title, labels and spinner items.
	 */
	private static DBHelper dbHelper;

	// Runnable timer
	private Handler hdHandler;
	private Runnable rnbActivityRefresh;
	/**
	 * Set to true whenever refresh must stop, so that a callback already running does not post
	 * itself again.
	 */
	private boolean blnKillRunnable = false;

	// Shared preferences variable
	private static SharedPreferences spUserSettings;

	// Soapobjects
	private static SoapObject soSoapObject;
	/**
	 * Holds the first result row in subDashboardReading, where the presence of a column is
	 * checked.
	 */
	private static SoapObject sopProperty;

	// Object
	private static ListView lvListView1;
	private static TextView tvFunctionDscp;
	private static TextView tvCompcode;
	private static Spinner ddlCompcode;
	private static TextView tvDeptcode;
	private static Spinner ddlDeptcode;
	private static TextView tvSortBy;
	private static Spinner ddlSortBy;
	private static Spinner ddlAscendDescend;
	private static TextView tvDashboardReading;
	private static Spinner ddlDashboardReading;
	private static TextView tvTextView;
	private static TableRow trTableRow;

	// Default value
	private static int intIndex;
	/**
	 * A value of 1 means the list's last row is the totals footer, which the item click handler
	 * ignores.
	 */
	private static int intFooter;
	private static int intQueryResultLimit;
	private static int intSourceDrcr;
	
	/**
	 * The table names are chosen from the product series in both onCreate and subDashboardReading.
	 */
	private static String strAppCompcodeTable;
	private static String strTrnxmainTable;
	private static String strDeptcodeTable;
	private static String strProductSeries;
	
	private static String strCompcode;
	private static String strDeptcode;
	
	private static String strSqlCommand;	
	/**
	 * Shared scratch array; each spinner binder replaces it with its own item list before creating
	 * the adapter.
	 */
	private static String[] strItemList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debt_aging_summary);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setLogo(R.mipmap.cwdpi);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		spSystemProcedure = new SystemProcedure();
		dbHelper = new DBHelper(this);
		
		// Shared preference
		spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
		
		// Captions are looked up by key through DBHelper, both here and for every label below.
		setTitle(dbHelper.getCaption(this, "DEBTAGINGSUMMARY"));
		
		// Object
		lvListView1 = (ListView) findViewById(R.id.lvListView1);
		tvFunctionDscp = (TextView) findViewById(R.id.tvFunctionDscp);
		tvCompcode = (TextView) findViewById(R.id.tvCompcode);
		ddlCompcode = (Spinner) findViewById(R.id.ddlCompcode);
		tvDeptcode = (TextView) findViewById(R.id.tvDeptcode);
		ddlDeptcode = (Spinner) findViewById(R.id.ddlDeptcode);
		tvSortBy = (TextView) findViewById(R.id.tvSortBy);
		ddlSortBy = (Spinner) findViewById(R.id.ddlSortBy);
		ddlAscendDescend = (Spinner) findViewById(R.id.ddlAscendDescend);
		tvDashboardReading = (TextView) findViewById(R.id.tvDashboardReading);
		ddlDashboardReading = (Spinner) findViewById(R.id.ddlDashboardReading);
		
		// Caption
		tvCompcode.setText(dbHelper.getCaption(this, "COMPCODE"));
		tvSortBy.setText(dbHelper.getCaption(this, "SORTBY"));
		tvDashboardReading.setText(dbHelper.getCaption(this, "DASHBOARDREADING"));
		
		// Get the product series
		strProductSeries = spUserSettings.getString("strProductSeries", "");
		
		// Get the sql command query result limit
		intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);
		
		// SO filters by company code; REDSA, REDPM and STK filter by department code and relabel
		// that spinner as phase or location.
		switch (strProductSeries)
		{
		case "SO":
			tvDeptcode.setVisibility(View.GONE);
			ddlDeptcode.setVisibility(View.GONE);
			
			strAppCompcodeTable = "accompcode";
			strTrnxmainTable = "gltrnxmain";
			
			ddlCompcodeDatabind();
			break;
			
		case "REDSA":
			tvCompcode.setVisibility(View.GONE);
			ddlCompcode.setVisibility(View.GONE);
			
			strDeptcodeTable = "redsadeptcode";
			strTrnxmainTable = "redsatrnxmain";
			tvDeptcode.setText(dbHelper.getCaption(this, "PHASECODE"));
			
			intSourceDrcr = 0;
			
			ddlDeptcodeDatabind();
			break;
			
		case "REDPM":
			tvCompcode.setVisibility(View.GONE);
			ddlCompcode.setVisibility(View.GONE);
			
			strDeptcodeTable = "redpmdeptcode";
			strTrnxmainTable = "redpmtrnxmain";
			tvDeptcode.setText(dbHelper.getCaption(this, "PHASECODE"));
			
			intSourceDrcr = 0;
			
			ddlDeptcodeDatabind();
			break;
			
		case "STK":
			tvCompcode.setVisibility(View.GONE);
			ddlCompcode.setVisibility(View.GONE);
			
			strDeptcodeTable = "stkdeptcode";
			strTrnxmainTable = "stktrnxmain";
			tvDeptcode.setText(dbHelper.getCaption(this, "LOCATION"));
			
			intSourceDrcr = 0;
			
			ddlDeptcodeDatabind();
			break;
		}
		// The sort, order and dashboard spinners are bound after the company or department
		// spinner, because subTableBind reads all of them.
		ddlSortByDatabind();
		ddlAscendDescendDatabind();
		ddlDashboardReadingDatabind();
		
		// Fills the list once right away; the timer's first reload comes 30 seconds later.
		subTableBind();
		
		// Run the task every specified interval
		subAutoRefresh();
	}
	
	// Table bind
	private void subTableBind()
	{
		String strCriteria = "";
		// Positions follow the items built in ddlSortByDatabind: 0 no order, 1 code column, 2 name
		// column, 3 days, 4 amount.
		switch (ddlSortBy.getSelectedItemPosition())
		{
		case 0:
			strCriteria = "";
			break;
			
		case 1:
			switch (strProductSeries)
			{
			case "SO":
				strCriteria = " ORDER BY acctno";
				break;
				
			case "STK":
				strCriteria = " ORDER BY partycode";
				break;
				
			default:
				strCriteria = " ORDER BY lotno";
				break;
			}
			break;
			
		case 2:
			switch (strProductSeries)
			{
			case "SO":
				strCriteria = " ORDER BY acctname";
				break;
				
			case "STK":
				strCriteria = " ORDER BY partyname";
				break;
				
			default:
				strCriteria = " ORDER BY name";
				break;
			}
			break;
			
		case 3:
			strCriteria = " ORDER BY days";
			break;
			
		case 4:
			strCriteria = " ORDER BY amount";
			break;
		}
		// DESC is appended only when a sort column is chosen, e.g. SO with sort 2 and order 1
		// gives " ORDER BY acctname DESC".
		if(!strCriteria.equals("") && ddlAscendDescend.getSelectedItemPosition() == 1)
		{
			strCriteria+= " DESC";
		}
		
		String[][] strFields = null;
		switch (strProductSeries)
		{
		case "SO":
			// An empty spinner gives no selected item, so the filter falls back to an empty
			// company code instead of failing.
			if(ddlCompcode.getSelectedItem() != null)
			{
				strCompcode = ddlCompcode.getSelectedItem().toString().trim();
			}
			else
			{
				strCompcode = "";
			}
			
			// days counts from the oldest open transaction, inclusive: oldest today gives 1,
			// oldest yesterday gives 2. amount is the summed open balance.
			strSqlCommand = "SELECT acctno, acctname, DATEDIFF(d,MIN(datetrnx),GETDATE())+1 AS days, SUM(balance) AS amount "+
				"FROM gltrnxmain AS a "+
				"WHERE amount>0 AND balance>0 AND compcode=N'"+strCompcode+"' AND acctlink=3 "+
				"GROUP BY acctno, acctname"+ strCriteria;
			
			// Sets the displayed columns and their formats in order. Columns in the query but not
			// listed here are not shown.
			strFields = new String[][]{
				{"acctno", "char"},
				{"acctname", "char"},
				{"days", "int"},
				{"amount", "decimal"}};
			break;
			
		case "STK":
			if(ddlDeptcode.getSelectedItem() != null)
			{
				strDeptcode = ddlDeptcode.getSelectedItem().toString().trim();
			}
			else
			{
				strDeptcode = "";
			}
			
			// partyid is selected first but not displayed, so the click handler can read it as
			// property 0 of the row.
			strSqlCommand = "SELECT partyid, partycode, partyname, DATEDIFF(d,MIN(datetrnx),GETDATE())+1 AS days, SUM(balance) AS amount FROM stktrnxmain "+
				"WHERE drcr=0 AND balance>0 AND void=0 AND deptcode=N'"+strDeptcode+"' "+
				"GROUP BY partyid, partycode, partyname"+ strCriteria;
			
			strFields = new String[][]{
				{"partycode", "char"},
				{"partyname", "char"},
				{"days", "int"},
				{"amount", "decimal"}};
			break;
			
		default:
			if(ddlDeptcode.getSelectedItem() != null)
			{
				strDeptcode = ddlDeptcode.getSelectedItem().toString().trim();
			}
			else
			{
				strDeptcode = "";
			}
			
			// REDSA, REDPM and any other series read strTrnxmainTable and also exclude
			// transactions dated after now.
			strSqlCommand = "SELECT partyid, lotno, name, DATEDIFF(d,MIN(datetrnx),GETDATE())+1 AS days, SUM(balance) AS amount FROM "+strTrnxmainTable+" "+
				"WHERE drcr=0 AND balance>0 AND void=0 AND datetrnx<=GETDATE() AND deptcode=N'"+strDeptcode+"' "+
				"GROUP BY partyid, lotno, name"+ strCriteria;
			
			strFields = new String[][]{
				{"lotno", "char"},
				{"name", "char"},
				{"days", "int"},
				{"amount", "decimal"}};
			break;
		}
		
		// Runs the SQL through the web service; the result holds one child SoapObject per row.
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		
		// The list is rebound only when the result passes validation for the amount column;
		// otherwise the previous adapter stays in place.
		if(spSystemProcedure.subSoapObjectValidate(soSoapObject, "amount"))
		{
			// Only the fourth column gets a total, formatted as decimal; the other footer cells
			// stay blank.
			String [][] strFooters = new String[][]{
				{"", ""},
				{"", ""},
				{"", ""},
				{"amount", "decimal"}};
			intFooter = 1;
		
			ArrayList<HashMap<String, String>> alArrayList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, strFields, strFooters);
			ListViewAdapter1 lvaListViewAdapter = new ListViewAdapter1(this, alArrayList, strFields, intFooter);
			
			lvListView1.setAdapter(lvaListViewAdapter);
			/* ----------------
			lvListView1_ItemClick
			---------------- */
			lvListView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override 
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Position 0 and, when there is a footer, the last position do not map to
					// result rows. Data row n is at position n+1.
					if(position != 0 && !(intFooter == 1 && position == parent.getCount() - 1))
					{
						// Highlight the selected row
						view.setBackgroundColor(Color.YELLOW);
						
						tvTextView = (TextView) view.findViewById(R.id.tvTextView0);
						tvTextView.setBackgroundColor(Color.YELLOW);
						tvTextView = (TextView) view.findViewById(R.id.tvTextView1);
						tvTextView.setBackgroundColor(Color.YELLOW);
						tvTextView = (TextView) view.findViewById(R.id.tvTextView2);
						tvTextView.setBackgroundColor(Color.YELLOW);
						tvTextView = (TextView) view.findViewById(R.id.tvTextView3);
						tvTextView.setBackgroundColor(Color.YELLOW);
						
						if (!strProductSeries.equals("SO"))
						{
							// Position 3 reads result row 2 (zero-based), whose first property is
							// partyid in every non-SO query.
							int intPartyid = Integer.parseInt(((SoapObject) soSoapObject.getProperty(position - 1)).getProperty(0).toString());
							spUserSettings.edit().putInt("intPartyid", intPartyid).apply();
						}
						
						// The first cell holds the account number, party code or lot number,
						// depending on the series, and is always stored under strAcctno.
						tvTextView = (TextView) view.findViewById(R.id.tvTextView0);
						String strAcctno = tvTextView.getText().toString();
						spUserSettings.edit().putString("strAcctno", strAcctno).apply();
						
						// Opens the detail screen only after both preference values have been
						// written.
						startActivity(new Intent(DebtAgingSummary.this, DebtAgingSummaryZoom.class));
					}
				}
			});
		}
	}
	
	/* ----------------
	ddlCompcodeDatabind
	---------------- */
	private void ddlCompcodeDatabind()
	{
		// SystemProcedure fills the spinner from the given company table.
		spSystemProcedure.subCompcodeDll(this, ddlCompcode, strAppCompcodeTable);
		ddlCompcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Saves the choice so that subDashboardReading can rebuild the same filter without
				// this screen.
				spUserSettings.edit().putString("strCompcode", parent.getSelectedItem().toString().trim()).apply();
				
				subTableBind();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
	}
	
	/* ----------------
	ddlDeptcodeDatabind
	---------------- */
	private void ddlDeptcodeDatabind()
	{
		// SystemProcedure fills the spinner from the series' department table.
		spSystemProcedure.subDeptcodeDll(this, ddlDeptcode, strDeptcodeTable);
		ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Saves the choice for subDashboardReading, then reloads the list with the new
				// department.
				spUserSettings.edit().putString("strDeptcode", parent.getSelectedItem().toString().trim()).apply();
				
				subTableBind();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
	}
	
	/* ----------------
	ddlSortByDatabind
	---------------- */
	private void ddlSortByDatabind()
	{
		// The item order must stay in step with the sort positions handled in subTableBind.
		strItemList = new String[5];
		strItemList[0] = "";
		switch (strProductSeries)
		{
		default:
			strItemList[1] = dbHelper.getCaption(this, "LOTNO");
			strItemList[2] = dbHelper.getCaption(this, "NAME");
			break;
			
		case "SO":
			strItemList[1] = dbHelper.getCaption(this, "ACCTNO");
			strItemList[2] = dbHelper.getCaption(this, "ACCTNAME");
			break;
			
		case "STK":
			strItemList[1] = dbHelper.getCaption(this, "PARTYCODE");
			strItemList[2] = dbHelper.getCaption(this, "PARTYNAME");
			break;
		}
		strItemList[3] = dbHelper.getCaption(this, "DAYS");
		strItemList[4] = dbHelper.getCaption(this, "AMOUNT");
		ddlSortBy.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
		
		// Defaults to sorting by the code column.
		ddlSortBy.setSelection(1);
		ddlSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				subTableBind();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
	}
	
	/* ----------------
	ddlAscendDescendDatabind
	---------------- */
	private void ddlAscendDescendDatabind()
	{
		// Index 1 must remain descending, because subTableBind appends DESC for that position.
		strItemList = new String[2];
		strItemList[0] = dbHelper.getCaption(this, "ASCENDING");
		strItemList[1] = dbHelper.getCaption(this, "DESCENDING");
		ddlAscendDescend.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
		
		ddlAscendDescend.setSelection(0);
		ddlAscendDescend.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				subTableBind();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
	}
	
	/* ----------------
	ddlDashboardReadingDatabind
	---------------- */
	private void ddlDashboardReadingDatabind()
	{
		strItemList = new String[2];
		strItemList[0] = dbHelper.getCaption(this, "ITEMCOUNT");
		strItemList[1] = dbHelper.getCaption(this, "AMOUNTSUM");
		ddlDashboardReading.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
		
		// Restores the saved reading; 0 counts items and 1 sums amounts.
		int intDebtAgingSummaryDashboardReading = spUserSettings.getInt("intDebtAgingSummaryDashboardReading", 0);
		ddlDashboardReading.setSelection(intDebtAgingSummaryDashboardReading);
		ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Only saves the choice; it does not reload the list, because the reading affects
				// only subDashboardReading.
				spUserSettings.edit().putInt("intDebtAgingSummaryDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
	}

	// Run every specified time interval
	private void subAutoRefresh()
	{
		// Stop the runnable that an earlier call posted
		if (hdHandler != null) hdHandler.removeCallbacks(rnbActivityRefresh);
		// Each call makes a fresh handler, so the next lifecycle method removes callbacks from the
		// one created last.
		hdHandler = new Handler();
		
		// Reloads the list, then schedules itself again 30000 ms later, as long as the kill flag
		// is still false.
		rnbActivityRefresh = new Runnable()
		{
			@Override
			public void run()
			{
				// Reload the list
				if(!blnKillRunnable)
				{
					subTableBind();
					
					hdHandler.postDelayed(this, 30000L);
				}
			}
		};
		
		// Start the initial runnable task by posting through the handler
		hdHandler.postDelayed(rnbActivityRefresh, 30000L);
	}
	
	@Override
	public void onClick(View v)
	{
		// Throws ClassCastException unless v is a TableRow whose children are all TextViews.
		trTableRow = (TableRow) v;
		trTableRow.setBackgroundColor(Color.YELLOW);
		for (intIndex = 0; intIndex < trTableRow.getChildCount(); ++intIndex)
		{
			tvTextView = (TextView) trTableRow.getChildAt(intIndex);
			tvTextView.setBackgroundColor(Color.YELLOW);
		}
		
		// The row's view id is used as the party id.
		int intPartyid = v.getId();
		spUserSettings.edit().putInt("intPartyid", intPartyid).apply();
		
		tvTextView = (TextView) trTableRow.getChildAt(0);
		spUserSettings.edit().putString("strAcctno", tvTextView.getText().toString()).apply();
		
		startActivity(new Intent(this, DebtAgingSummaryZoom.class));
	}

	/**
	 * Static, so it can run without this activity. It recreates the helper and preferences because
	 * those statics may still be null.
	 */
	public static int subDashboardReading(Context context)
	{
		spSystemProcedure = new SystemProcedure();
		spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
		
		// Get the product series
		strProductSeries = spUserSettings.getString("strProductSeries", "");
		
		// Mirrors the table choice in onCreate, but reads the company or department code saved by
		// the spinners rather than a live selection.
		switch (strProductSeries)
		{
		case "SO":
			strAppCompcodeTable = "accompcode";
			strTrnxmainTable = "gltrnxmain";
			
			strCompcode = spUserSettings.getString("strCompcode", "");
			break;
			
		case "REDSA":
			strDeptcodeTable = "redsadeptcode";
			strTrnxmainTable = "redsatrnxmain";
			
			intSourceDrcr = 0;
			
			strDeptcode = spUserSettings.getString("strDeptcode", "");
			break;
			
		case "REDPM":
			strDeptcodeTable = "redpmdeptcode";
			strTrnxmainTable = "redpmtrnxmain";
			
			intSourceDrcr = 0;
			
			strDeptcode = spUserSettings.getString("strDeptcode", "");
			break;
			
		case "STK":
			strDeptcodeTable = "stkdeptcode";
			strTrnxmainTable = "stktrnxmain";
			
			intSourceDrcr = 0;
			
			strDeptcode = spUserSettings.getString("strDeptcode", "");
			break;
		}
		
		int intDashboardReading = spUserSettings.getInt("intDebtAgingSummaryDashboardReading", 0);
		// Copies the chosen reading under a general key.
		spUserSettings.edit().putInt("intDashboardReadingOption", intDashboardReading).apply();
		
		switch (intDashboardReading)
		{
		case 0:
			switch (strProductSeries)
			{
			case "SO":
				// Grouping by acctno returns one row per account, so the row count is the number
				// of accounts with open balances.
				strSqlCommand = "SELECT acctno "+
					"FROM gltrnxmain AS a "+
					"WHERE amount>0 AND balance>0 AND compcode=N'"+strCompcode+"' AND acctlink=3 "+
					"GROUP BY acctno";
				break;
				
			case "STK":
				strSqlCommand = "SELECT partyid FROM stktrnxmain "+
					"WHERE drcr=0 AND balance>0 AND void=0 AND deptcode=N'"+strDeptcode+"' "+
					"GROUP BY partyid";
				break;
				
			default:
				strSqlCommand = "SELECT partyid FROM "+strTrnxmainTable+" "+
					"WHERE drcr=0 AND balance>0 AND void=0 AND datetrnx<=GETDATE() AND deptcode=N'"+strDeptcode+"' "+
					"GROUP BY partyid";
				break;
			}
			break;
			
		case 1:
			switch (strProductSeries)
			{
			case "SO":
				// The SO sum filters on dateacct not being after now, whereas the SO count query
				// has no date filter.
				strSqlCommand = "SELECT SUM(balance) AS amount FROM gltrnxmain AS a "+
					"WHERE amount>0 AND balance>0 AND dateacct<=GETDATE() AND compcode=N'"+strCompcode+"' AND acctlink=3";
				break;
				
			case "STK":
				strSqlCommand = "SELECT SUM(balance) AS amount FROM stktrnxmain "+
					"WHERE drcr=0 AND balance>0 AND void=0 AND datetrnx<=GETDATE() AND deptcode=N'"+strDeptcode+"'";
				break;
				
			default:
				strSqlCommand = "SELECT SUM(balance) AS amount FROM "+strTrnxmainTable+" "+
					"WHERE drcr=0 AND balance>0 AND void=0 AND datetrnx<=GETDATE() AND deptcode=N'"+strDeptcode+"'";
				break;
			}
			break;
		}
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
		// A null or empty result returns 0.
		if(soSoapObject != null && soSoapObject.getPropertyCount() > 0)
		{
			sopProperty = (SoapObject) soSoapObject.getProperty(0);
			
			switch (intDashboardReading)
			{
			case 0:
				if(spSystemProcedure.subSoapObjectFindProperty(sopProperty, "partyid") ||
					spSystemProcedure.subSoapObjectFindProperty(sopProperty, "acctno"))
				{
					// Returns the number of grouped rows, e.g. 12 parties with open balances give
					// 12.
					return soSoapObject.getPropertyCount();
				}
				break;
				
			case 1:
				if(spSystemProcedure.subSoapObjectFindProperty(sopProperty, "amount"))
				{
					// The cast truncates toward zero, so 1234.99 gives 1234; values above
					// Integer.MAX_VALUE clamp to that maximum.
					return (int) Double.parseDouble(sopProperty.getProperty(0).toString());
				}
				break;
			}
		}
		return 0;
	}
	
	// Slide transition when going back
	@Override
	public void onBackPressed()
	{
		// The refresh is stopped before the screen finishes, so no reload runs against a closing
		// activity.
		super.onBackPressed();
		
		// Stop the runnable
		hdHandler.removeCallbacks(rnbActivityRefresh);
		blnKillRunnable = true;
		
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Clears the flag so the new chain can repost; subAutoRefresh removes the chain onCreate
		// started, so only one runs.
		blnKillRunnable = false;
		
		// Run the task every specified interval
		subAutoRefresh();
	}
	
	@Override
	public void onPause()
	{
		// Removing callbacks drops the queued tick, and the flag stops a tick that is running from
		// posting again.
		super.onPause();
		
		// Stop the runnable
		hdHandler.removeCallbacks(rnbActivityRefresh);
		blnKillRunnable = true;
	}
	
	@Override
	public void onStop()
	{
		// Repeats the onPause shutdown; running it again has no further effect.
		super.onStop();
		
		// Stop the runnable
		hdHandler.removeCallbacks(rnbActivityRefresh);
		blnKillRunnable = true;
	}
	
	@Override
	public void onDestroy()
	{
		// Repeats the same shutdown as the last chance before the activity is gone.
		super.onDestroy();
		
		// Stop the runnable
		hdHandler.removeCallbacks(rnbActivityRefresh);
		blnKillRunnable = true;
	}
}
