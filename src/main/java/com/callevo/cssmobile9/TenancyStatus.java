/*
 * Shows a department's lots with tenant name, lease dates and built-up area, fetched through the
 * SystemProcedure SQL web-service adapter. onCreate sets the captions and fills the department,
 * filter, sort, order and dashboard spinners. Each selection change calls subTableBind, which
 * rebuilds the SQL from the current selections and rebinds the list. Choices are saved in the
 * "spUserSettings" preferences so the static subDashboardReading can rebuild a count or sum
 * without the activity. A Handler reruns subTableBind every 30 seconds; the lifecycle methods stop
 * it with removeCallbacks plus blnKillRunnable, and onResume starts it again.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class TenancyStatus extends AppCompatActivity {

	/**
	 * These fields are static, so they are shared by every instance and by subDashboardReading,
	 * which overwrites spSystemProcedure, spUserSettings, strDeptcode, strSqlCommand and
	 * soSoapObject when it runs.
	 */
	private static SystemProcedure spSystemProcedure;
	private static DBHelper dbHelper;
	private static SharedPreferences spUserSettings;
	private static SoapObject soSoapObject,sopProperty;	
	private static String[] strItemList;
	private static String strSqlCommand,strDeptcode,strDefault;
	/**
	 * intIndex is the row counter of ddlFilterDatabind. intQueryResultLimit comes from settings
	 * with a default of 1000.
	 */
	private static int intIndex,intQueryResultLimit,intFooter;
	private static TextView tvDeptcode,tvDashboardReading,tvFilter,tvSortBy;
	private static Spinner ddlDeptcode,ddlDashboardReading,ddlFilter,ddlSortBy,ddlAscendDescend;
	private static ListView lvListView1; 
	private static MatrixCursor csrFilterSet;		
	private Handler hdHandler;
	private Runnable rnbActivityRefresh;
	/**
	 * Checked inside run() so that a refresh already running does not post itself again after a
	 * lifecycle method has stopped the cycle.
	 */
	private boolean blnKillRunnable = false;
	/**
	 * 5000 ms; each post uses six times this value, i.e. 30000 ms.
	 */
	private static final int UPDATE_INTERVAL = 1000 * 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenancy_status);
		
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        
		spSystemProcedure = new SystemProcedure();
		dbHelper = new DBHelper(this);
		spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
		
		setTitle(dbHelper.getCaption(this, "TENANCYSTATUS"));
		
		lvListView1 = (ListView)findViewById(R.id.lvListView1);
		tvDeptcode = (TextView)findViewById(R.id.tvDeptcode);
		ddlDeptcode = (Spinner)findViewById(R.id.ddlDeptcode);
		tvDashboardReading = (TextView)findViewById(R.id.tvDashboardReading);
		ddlDashboardReading = (Spinner)findViewById(R.id.ddlDashboardReading);
		tvFilter = (TextView)findViewById(R.id.tvFilter);
		ddlFilter = (Spinner)findViewById(R.id.ddlFilter);	
		tvSortBy = (TextView)findViewById(R.id.tvSortBy);
		ddlAscendDescend = (Spinner)findViewById(R.id.ddlAscendDescend);
		ddlSortBy = (Spinner)findViewById(R.id.ddlSortBy);
		        
        intQueryResultLimit = spUserSettings.getInt("intQueryResultLimit", 1000);

        tvDeptcode.setText(dbHelper.getCaption(this, "PHASECODE"));
        tvFilter.setText(dbHelper.getCaption(this, "FILTER"));
		tvSortBy.setText(dbHelper.getCaption(this, "SORTBY"));
		tvDashboardReading.setText(dbHelper.getCaption(this, "DASHBOARDREADING"));
		
        subDeptcodeDll();
        
        ddlFilterDatabind();
		ddlSortByDatabind();
		ddlAscendDescendDatabind();
		ddlDashboardReadingDatabind();
		// onResume calls subAutoRefresh again; that call removes the runnable posted here, so only
		// one refresh cycle is active.
		subAutoRefresh();
	}
	
	/**
	 * Builds the WHERE clause from the department and the filter expression, adds ORDER BY from
	 * the two sort spinners, sends the query and replaces the list adapter. Every spinner
	 * listener, onResume and the timer call this.
	 */
	private void subTableBind() {
		String strFilterSet = "";
		String strCriteria = "";
		
		// With no filter cursor, an empty cursor or no selection, "1<>1" makes the WHERE clause
		// false, so the list shows no rows instead of every lot.
		if (csrFilterSet != null && csrFilterSet.getCount() != 0 && ddlFilter.getSelectedItemPosition() != -1) {
			// Cursor rows were added in the same loop and order as the spinner items, so the
			// spinner position selects the matching row; column 1 is the SQL expression.
			csrFilterSet.moveToPosition(ddlFilter.getSelectedItemPosition());
			strFilterSet = csrFilterSet.getString(1);
		} else {
			strFilterSet = "1<>1";
		}
		// Saved so subDashboardReading applies the same filter expression as the list.
		spUserSettings.edit().putString("strTenancyStatusFilterSet", strFilterSet).apply();	
		
		// Positions follow the caption order in ddlSortByDatabind; position 0 is the blank entry,
		// meaning no ORDER BY.
		switch (ddlSortBy.getSelectedItemPosition()) {
		case 0:		strCriteria = "";			break;
		case 1:		strCriteria = " ORDER BY a.lotno";				break;
		case 2:		strCriteria = " ORDER BY tenantname";				break;
		case 3:		strCriteria = " ORDER BY leasebegin";		  break;
		case 4:		strCriteria = " ORDER BY leaseend";				break;
		case 5:		strCriteria = " ORDER BY b.builtup";			break;
		}
		
		// DESC is added only when a column is chosen. Example: sort position 2 with order position
		// 1 gives " ORDER BY tenantname DESC".
		if (!strCriteria.equals("")) {
			if (ddlAscendDescend.getSelectedItemPosition() == 1) {
				strCriteria = strCriteria + " DESC"; 
			}
		}
		
		spUserSettings.edit().putString("strTenancyStatusFilterSet", strFilterSet).apply();	

		// getSelectedItem is null while the department spinner has no items; the query then
		// matches deptcode equal to an empty string.
		if (ddlDeptcode.getSelectedItem() != null) {
			strDeptcode = ddlDeptcode.getSelectedItem().toString().trim();
		} else { 
			strDeptcode  = ""; 
		}
		
		// Quotes in the dept code are doubled so they stay inside the SQL literal
		strSqlCommand = "SELECT a.lotno, b.tenantname, b.leasebegin, b.leaseend, b.builtup" + 
						" FROM redlotinfo AS a LEFT JOIN redpmbillagrm AS b ON b.lotid=a.itemid AND b.agrmparty=2" + 
						" WHERE a.deptcode=N'" + strDeptcode.replace("'", "''") + "' AND " + strFilterSet + strCriteria;

		// On a null result the method returns early and the list keeps its previous adapter.
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		if (soSoapObject == null) return;
		// Pairs of column name and type tell subSoapObjectArrayList and the adapter how to read
		// and format each column.
		String[][] strFields = {{"lotno","char"}, {"tenantname","char"}, {"leasebegin","date"},{"leaseend","date"}, {"builtup","decimal"}};
		// Only the fifth entry, builtup as decimal, carries footer data; the other columns have
		// empty pairs.
		String[][] strFooters = {{"",""},{"",""},{"",""},{"",""},{"builtup","decimal"}};
		intFooter = 1;
		ArrayList<HashMap<String, String>> alArrayList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, strFields, strFooters);
		ListViewAdapter1 lvaListViewAdapter = new ListViewAdapter1(this, alArrayList, strFields, intFooter);
		lvListView1.setAdapter(lvaListViewAdapter);
	}
	
	private void subDeptcodeDll() {
		// SystemProcedure fills the spinner using the table name "redpmdeptcode".
		spSystemProcedure.subDeptcodeDll(this, ddlDeptcode, "redpmdeptcode");

		ddlDeptcode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Saved for subDashboardReading before the table is rebound with the new
				// department.
				spUserSettings.edit().putString("strDeptcode", parent.getSelectedItem().toString().trim()).apply();
				subTableBind();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}	        	
	    });
	}	
	
	private void ddlFilterDatabind() {
		// Without a connection this opens NoConnectionActivity with this class's simple name and
		// returns, so the filter spinner gets no adapter or listener.
		if (!spSystemProcedure.isConnected(this)) {
			startActivity(new Intent(this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName()));
			return;
		} 
		strSqlCommand = "SELECT * FROM filterset WHERE modulecode='REDPMLLR'";
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		// Each child property of the result is one filterset row; the name array is sized to
		// match.
		strItemList = new String[soSoapObject.getPropertyCount()];
		
		// Keeps each filter's name together with its SQL expression
		csrFilterSet = new MatrixCursor(new String[] {"itemname","expression"});

		intIndex=0;
		while (intIndex < soSoapObject.getPropertyCount()) {
			strItemList[intIndex] = (((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname")).toString().trim();
			csrFilterSet.addRow(new String[] {(((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("itemname")).toString().trim(),
					(((SoapObject) soSoapObject.getProperty(intIndex)).getProperty("expression")).toString().trim()});
			intIndex++;
		}
       	// The spinner shows only the names; the expressions stay in csrFilterSet at the same
       	// positions.
       	ddlFilter.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
       	
       	if (ddlFilter.getCount() > 0) {
       		// Restores by the saved filter name (strTenancyStatusFilter), not by the saved
       		// expression.
       		strDefault = spUserSettings.getString("strTenancyStatusFilter", "");
       		if (SystemProcedure.subSpinnerFindItemByValue(ddlFilter, strDefault) >= 0) {
       			// The index comes from the same array that backs the adapter, so it equals the
       			// spinner position.
       			ddlFilter.setSelection(Arrays.asList(strItemList).indexOf(strDefault));
       		}
       	}
		
		ddlFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The name is saved before rebinding so the next ddlFilterDatabind can reselect
				// it.
				spUserSettings.edit().putString("strTenancyStatusFilter", parent.getSelectedItem().toString().trim()).apply();
				subTableBind();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}	        	
	    });
	}
	
	private void ddlSortByDatabind() {
		// Assigning a new array to strItemList does not change the filter spinner, whose
		// ArrayAdapter keeps its own reference to the earlier array.
		strItemList = new String[6];
		strItemList[0] = "";
		strItemList[1] = dbHelper.getCaption(this, "LOTNO");
		strItemList[2] = dbHelper.getCaption(this, "TENANTNAME");
		strItemList[3] = dbHelper.getCaption(this, "LEASEBEGIN");
		strItemList[4] = dbHelper.getCaption(this, "LEASEEND");
		strItemList[5] = dbHelper.getCaption(this, "BUILTUP");
		ddlSortBy.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
		ddlSortBy.setSelection(1);
		ddlSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				subTableBind();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}	        	
	    });
	}		
	
	private void ddlAscendDescendDatabind() {
		strItemList = new String[2];
		strItemList[0] = dbHelper.getCaption(this, "ASCENDING");
		strItemList[1] = dbHelper.getCaption(this, "DESCENDING");
		ddlAscendDescend.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
		ddlAscendDescend.setSelection(0);
		ddlAscendDescend.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				subTableBind();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}	        	
	    });
	}	
	
	private void ddlDashboardReadingDatabind() {
		strItemList = new String[2];
        strItemList[0] = dbHelper.getCaption(this, "ITEMCOUNT");
        strItemList[1] = dbHelper.getCaption(this, "AMOUNTSUM");
        ddlDashboardReading.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, strItemList));
        // Restores the saved dashboard option, 0 (item count) when none is stored.
        int intTenancyStatusDashboardReading = spUserSettings.getInt("intTenancyStatusDashboardReading", 0);
        ddlDashboardReading.setSelection(intTenancyStatusDashboardReading);
        ddlDashboardReading.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		// Only saves the choice; the table is not rebound because the option affects
        		// subDashboardReading alone.
        		spUserSettings.edit().putInt("intTenancyStatusDashboardReading", ddlDashboardReading.getSelectedItemPosition()).apply();
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
	    });		
	}
	
	// Rebinds the table every 30 seconds until the activity stops the runnable
	private void subAutoRefresh() {
		// Stop the runnable that an earlier call posted
		if (hdHandler != null) hdHandler.removeCallbacks(rnbActivityRefresh);
		// The Handler binds to the calling thread's looper, here the main thread, so subTableBind
		// runs where it may touch the views.
		hdHandler = new Handler();
		rnbActivityRefresh = new Runnable() {
			@Override
			public void run() {
				if (!blnKillRunnable) {
					subTableBind();
					// Reposts itself, so the refresh repeats until removeCallbacks runs or the
					// flag is set.
					hdHandler.postDelayed(this, UPDATE_INTERVAL * 6);
				}
			}
		};
		hdHandler.postDelayed(rnbActivityRefresh, UPDATE_INTERVAL * 6);
	}
	
	// Returns the lot count or the built-up sum for the dashboard, using the saved settings
	public static int subDashboardReading(Context context) {
		spSystemProcedure = new SystemProcedure();
		spUserSettings = context.getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);	
		
		strDeptcode = spUserSettings.getString("strDeptcode", "");
		String strFilterSet = spUserSettings.getString("strTenancyStatusFilterSet", "");
		// Before the list has ever saved a filter, "1=1" lets every row through.
		if (strFilterSet.equals("")) {
			strFilterSet = "1=1";
		}		
		
		int intDashboardReading = spUserSettings.getInt("intTenancyStatusDashboardReading", 0);
		// The chosen option is also stored as intDashboardReadingOption.
		spUserSettings.edit().putInt("intDashboardReadingOption", intDashboardReading).apply();	
		
		switch (intDashboardReading) {
		case 0:
			// Department and filter are part of the ON clause, and COUNT(b.lotno) counts only rows
			// where an agreement row joined, since unmatched rows give NULL.
			strSqlCommand = "SELECT COUNT(b.lotno) AS lotcount FROM redlotinfo AS a LEFT JOIN redpmbillagrm AS b" +
							" ON b.lotid=a.itemid AND b.agrmparty=2" +
							" AND a.deptcode=N'" + strDeptcode.replace("'", "''") + "' AND " + strFilterSet;
			break;
		case 1:
			strSqlCommand = "SELECT SUM(b.builtup) AS builtup FROM redlotinfo AS a LEFT JOIN redpmbillagrm AS b" +
							" ON b.lotid=a.itemid AND b.agrmparty=2" +
							" AND a.deptcode=N'" + strDeptcode.replace("'", "''") + "' AND " + strFilterSet;
			break;		
		}
		
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(context, strSqlCommand);
		
		if (soSoapObject != null && soSoapObject.getPropertyCount() > 0) {
			// The aggregate query returns one row; its first property holds the value.
			sopProperty = (SoapObject) soSoapObject.getProperty(0);
			switch (intDashboardReading) {
			case 0:
				if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "lotcount")) {
					// Property 0 is the single aggregate column, read after its name is checked.
					// Example: "12" returns 12.
					return Integer.parseInt(sopProperty.getProperty(0).toString());
				}
				break;
			case 1:
				if (spSystemProcedure.subSoapObjectFindProperty(sopProperty, "builtup")) {
					// The sum is cut to an int toward zero: "1234.75" returns 1234.
					return (int)Double.parseDouble(sopProperty.getProperty(0).toString());
				}
				break;
			}
		}
		
		// Zero is returned when the service gives no rows or the expected column is absent.
		return 0;
	}	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops the refresh cycle before finishing, then plays the slide-out animation.
		hdHandler.removeCallbacks(rnbActivityRefresh);
		blnKillRunnable = true;
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}	
	
	@Override
	public void onResume() {
		super.onResume();	
		// Clears the flag so the new runnable can repost, rebinds at once, then starts the
		// 30-second cycle.
		blnKillRunnable = false;
        subTableBind();
		subAutoRefresh();
	}  
	@Override
	public void onPause() {
		super.onPause();
		// removeCallbacks drops the pending post; the flag stops a run already in progress from
		// reposting.
		hdHandler.removeCallbacks(rnbActivityRefresh);
		blnKillRunnable = true;	   
	}	 
	@Override
    public void onStop() {
        super.onStop();
        hdHandler.removeCallbacks(rnbActivityRefresh);
		blnKillRunnable = true;	
    }
	@Override
    public void onDestroy() {
        super.onDestroy();
		hdHandler.removeCallbacks(rnbActivityRefresh);
		blnKillRunnable = true;	
    }	
	
}
