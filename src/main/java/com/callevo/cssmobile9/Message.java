/*
 * Shows the logged-in user's task messages in a list and opens the matching task screen when a row
 * is tapped. subTableBind reads the user's read-message window, queries messagelog joined with
 * potasks through the web service, builds one formatted text per row and keeps one row per taskid.
 * It also keeps the hidden taskid, itemid and taskdoc in csrCursor at the same positions as the
 * list rows. A tap saves those ids to the shared preferences and starts the activity chosen by
 * taskdoc. subAutoRefresh reruns subTableBind every 30 seconds, and the lifecycle methods cancel
 * or restart that loop through hdHandler and blnKillRunnable.
 */
package com.callevo.cssmobile9;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class Message extends AppCompatActivity {

	public static DBHelper dbHelper;
	public static SystemProcedure spSystemProcedure;
	public static SharedPreferences spUserSettings;
	/**
	 * Holds the latest web service result and the row being read; both are overwritten by each
	 * query and each loop step.
	 */
	public static SoapObject soSoapObject, sopProperty;
	/**
	 * Login and connection values are read from spUserSettings in onCreate; strSqlCommand holds
	 * whichever query was built last.
	 */
	public static String strLoginUserCode, strSqlCommand, strWebservice, strServer, strDatabaseName;
	public static ListView lvListView1;
	/**
	 * intDataRowIndex is the shared counter for every pass in subTableBind; intHeader is set to 0
	 * there and passed to ListViewAdapter2.
	 */
	public static int intDataRowIndex, intHeader;
	public static TextView tvTextView;
	public static ImageView ivImageView;

	// 将lvListView1中隐藏的字段值放入csrCursor, 以便用户单击后做出特定反应
	public MatrixCursor csrCursor;

	// 自动刷新
	public Handler hdHandler;
	public Runnable rnbActivityRefresh;
	/**
	 * Set true when the activity is paused, stopped, destroyed or backed out of, so a refresh
	 * already queued neither rebinds nor posts itself again; onResume clears it.
	 */
	private boolean blnKillRunnable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setLogo(R.mipmap.cwdpi);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);


		spSystemProcedure = new SystemProcedure();
		dbHelper = new DBHelper(this);

		// The same settings file receives intTaskid, intItemid and intFormEditMode when a row is
		// tapped.
		spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", MODE_PRIVATE);
		setTitle(dbHelper.getCaption(this, "MESSAGE"));

		lvListView1 = (ListView) findViewById(R.id.lvListView1);
		strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
		strWebservice = spUserSettings.getString("strWebservice", "");
		strServer = spUserSettings.getString("strServer", "");
		strDatabaseName = spUserSettings.getString("strDatabaseName", "");

		// When offline, this opens NoConnectionActivity with this class's simple name so its
		// reconnect button can return here; the binding below still runs.
		if (!spSystemProcedure.isConnected(this)) {
			startActivity(new Intent(this, NoConnectionActivity.class)
					.putExtra("activity", getClass().getSimpleName()));
		}
		// onResume follows onCreate in the lifecycle and binds and schedules again; subAutoRefresh
		// removes the earlier callback, so only one refresh loop stays queued.
		subTableBind();
		subAutoRefresh();
	}
	private void subTableBind() {
		int intLaterRowIndex;

		// 转义单引号, 防止SQL注入
		String strUserCode = strLoginUserCode.replace("'", "''");

		// The first query fetches pooldmessagedisplay, a number of days subtracted from GETDATE()
		// in the second query, so read messages older than that window are dropped while unread
		// ones are always kept.
		strSqlCommand = "SELECT pooldmessagedisplay FROM users WHERE usercode=N'" + strUserCode + "'";
		soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
		if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "pooldmessagedisplay")) {
			// Takes the first column of the first returned row.
			String strPOoldmessagedisplay = (((SoapObject) soSoapObject.getProperty(0)).getProperty(0)).toString();

			// The messageread subquery counts this user's read records, so 0 means unread; sorting
			// by it and then by datesubmit DESC lists unread messages first, newest first in each
			// group.
			strSqlCommand = "SELECT 0 AS num1, 0 AS num2, a.*, b.itemid AS poitemid, b.modulepage, b.jobdocument, b.jobtitle, b.taskdoc, " +
					"(SELECT COUNT(*) FROM messageread WHERE messageid=a.itemid AND usercode=N\'" + strUserCode + "\') AS messageread " +
					" FROM messagelog AS a, potasks AS b " +
					"WHERE a.taskid=b.taskid " +
					"AND (b.usercode=N'" + strUserCode + "' OR b.assignuser=N'" + strUserCode + "') " +
					"AND message>'' " +
					"AND ((SELECT COUNT(*) FROM messageread WHERE messageid=a.itemid AND usercode=N\'" + strUserCode + "\')=0 OR a.datesubmit>=GETDATE()-" + strPOoldmessagedisplay + ") " +  // 未读的一直显示；已读的只显示最近一段时间内的
					"ORDER BY messageread, " +
					"a.datesubmit DESC";

			soSoapObject = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
			// When no row has itemid, nothing is rebound and the list keeps its previous adapter.
			if (spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
				// Column2至Column4 (taskid, poitemid, taskdoc) 不显示在画面, 只保存到csrCursor
				String[][] strFields = {{"num1", "int"}, {"jobdocument", "char"}, {"taskid", "int"}, {"poitemid", "int"}, {"taskdoc", "char"}};

				intHeader = 0;

				// The later passes read Column2 as taskid, Column3 as poitemid and Column4 as
				// taskdoc, following the order of strFields, and the first list entry is dropped
				// as a header.
				ArrayList<HashMap<String, String>> alArrayList = spSystemProcedure.subSoapObjectArrayList(this, soSoapObject, strFields, null);

				// 移除第一行(header)
				alArrayList.remove(0);

				// 根据加工需要, 整理所需数据, 放入lvListView1
                for (intDataRowIndex = 0; intDataRowIndex < soSoapObject.getPropertyCount(); intDataRowIndex++) {
					// List entry and SOAP row are paired by the same index.
					HashMap<String, String> hmHashMap = alArrayList.get(intDataRowIndex);

					// 取得此行数据
					sopProperty = (SoapObject) soSoapObject.getProperty(intDataRowIndex);

					int intMessageread = Integer.parseInt(sopProperty.getProperty("messageread").toString().trim());
					String strJobdocument = sopProperty.getProperty("jobdocument").toString().trim();
					String strJobtitle = sopProperty.getProperty("jobtitle").toString().trim();
					String strSender = sopProperty.getProperty("sender").toString().trim();
					String strDatesubmit = spSystemProcedure.dateSoapObjectToDMYTime(sopProperty.getProperty("datesubmit").toString().trim());
					String strMessage = sopProperty.getProperty("message").toString().trim();

					// Long messages are cut to their first 46 characters plus three dots, so a
					// 60-character message becomes 49 characters.
					if (strMessage.length() > 50) {
						strMessage = strMessage.substring(0, 46) + "...";
					}

					StringBuilder sbStringBuilder = new StringBuilder();
					// Unread titles are dark blue and read ones black.
					if (intMessageread == 0) {
						sbStringBuilder.append("<Font Color=Darkblue><Strong>");
					} else {
						sbStringBuilder.append("<Font Color=Black><Strong>");
					}
					sbStringBuilder.append(strJobdocument + " " + strJobtitle);
					sbStringBuilder.append("</Font></Strong>");

					sbStringBuilder.append("<br>");

					sbStringBuilder.append(strSender);
					sbStringBuilder.append("&nbsp;&nbsp;");
					sbStringBuilder.append("<Font Color=Gray>" + strDatesubmit + "</Font>");

					sbStringBuilder.append("<br>");

					// Html.fromHtml followed by toString keeps the line breaks from the br tags
					// but drops colours and bold, so Column1 receives plain text.
					sbStringBuilder.append("<Font Color=Gray>" + strMessage + "</Font>");

					// 因为lvListView1的Column中已经添加了<header>, 所以此处要用Column1

					hmHashMap.put("Column1", Html.fromHtml(sbStringBuilder.toString()).toString());
				}

				// Column0存放已读标记
				for (intDataRowIndex = 0; intDataRowIndex < alArrayList.size(); intDataRowIndex++) {
					// Column0 holds "0" for unread and "1" for read; the next pass overwrites it
					// with "-1" on rows to delete.
					sopProperty = (SoapObject) soSoapObject.getProperty(intDataRowIndex);
					int intMessageread = Integer.parseInt(sopProperty.getProperty("messageread").toString().trim());

					HashMap<String, String> hmHashMap = alArrayList.get(intDataRowIndex);

					if (intMessageread == 0) {
						hmHashMap.put("Column0", "0");
					} else {
						hmHashMap.put("Column0", "1");
					}
				}

				// 标记同一taskid中的重复内容
				for (intDataRowIndex = 0; intDataRowIndex < alArrayList.size(); intDataRowIndex++) {
					// 用Column2隐藏存放taskid, 比较
					String strTaskidRoam = alArrayList.get(intDataRowIndex).get("Column2");

					// Every later row with the same taskid is marked, so the first row for each
					// task in query order survives; for taskids 7, 7, 9 the second 7 is marked and
					// 7, 9 remain.
					for (intLaterRowIndex = intDataRowIndex + 1; intLaterRowIndex < alArrayList.size(); intLaterRowIndex++) {
						// 用Column2隐藏存放taskid, 比较
						String strTaskidRemove = alArrayList.get(intLaterRowIndex).get("Column2");

						if (strTaskidRemove.equals(strTaskidRoam)) {
                            // 在后出现者标记, 以便稍后移除
                            HashMap<String, String> hmHashMap = alArrayList.get(intLaterRowIndex);
                            hmHashMap.put("Column0", "-1");
						}
					}
				}

				// 从后往前移除已标记的行, 避免索引错位
				for (intDataRowIndex = alArrayList.size() - 1; intDataRowIndex >= 0; intDataRowIndex--) {
					// Walking from the end keeps the indexes of rows not yet checked valid after
					// each remove.
					if (alArrayList.get(intDataRowIndex).get("Column0").equals("-1")) {
						alArrayList.remove(intDataRowIndex);
					}
				}

				// 准备好csrCursor, 保存taskid, itemid, taskdoc
				csrCursor = new MatrixCursor(new String[]{"taskid", "itemid", "taskdoc"});
				// Built after the duplicates are gone, so cursor row i matches list position i,
				// which the click handler relies on.
				for (intDataRowIndex = 0; intDataRowIndex < alArrayList.size(); intDataRowIndex++) {
					// Commas are stripped because the click handler parses these with
					// Integer.parseInt; "1,234" would become "1234".
					String strTaskid = alArrayList.get(intDataRowIndex).get("Column2").replace(",", "");
					String strItemid = alArrayList.get(intDataRowIndex).get("Column3").replace(",", "");
                    String strTaskdoc = alArrayList.get(intDataRowIndex).get("Column4");

                    csrCursor.addRow(new String[]{strTaskid, strItemid, strTaskdoc});
				}

				// csrCursor准备好之后, 将这几个字段移除
				for (intDataRowIndex = 0; intDataRowIndex < alArrayList.size(); intDataRowIndex++) {
					HashMap<String, String> hmHashMap = alArrayList.get(intDataRowIndex);
					// Removes the hidden values from each map before it reaches the adapter.
					hmHashMap.remove("Column2");
					hmHashMap.remove("Column3");
                    hmHashMap.remove("Column4");
				}


				// A new adapter replaces the old one on every bind, including each 30-second
				// refresh.
				final ListViewAdapter2 lvaListViewAdapter = new ListViewAdapter2(this, alArrayList, strFields, intHeader);

				lvListView1.setAdapter(lvaListViewAdapter);

                lvListView1.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Highlights the tapped row, its image and its text in yellow.
                        view.setBackgroundColor(Color.YELLOW);

                        ivImageView = (ImageView) view.findViewById(R.id.ivImageView0);
                        ivImageView.setBackgroundColor(Color.YELLOW);

                        tvTextView = (TextView) view.findViewById(R.id.tvTextView1);
                        tvTextView.setBackgroundColor(Color.YELLOW);

                        // 由于lvListView1与csrCursor一一对应, 将csrCursor推至当前单击处
                        csrCursor.moveToPosition(position);

                        // 取出taskid字段值, 并存入spUserSettings
                        int intTaskid = Integer.parseInt(csrCursor.getString(0));
                        // Each value is saved with its own apply call, and all three are saved
                        // before the switch starts an activity.
                        spUserSettings.edit().putInt("intTaskid", intTaskid).apply();

                        // 取出itemid字段值, 并存入spUserSettings
                        int intItemid = Integer.parseInt(csrCursor.getString(1));
                        spUserSettings.edit().putInt("intItemid", intItemid).apply();

                        // 取出taskdoc字段值
						String strTaskdoc = csrCursor.getString(2);

						// 设定intFormEditMode为3
						spUserSettings.edit().putInt("intFormEditMode", 3).apply();

                        // A taskdoc code not listed here starts nothing and the row simply stays
                        // highlighted.
                        switch (strTaskdoc) {
                            case "WO":
                                startActivity(new Intent(Message.this, WorkOrder.class)
                                        .putExtra("activity", Message.this.getClass().getSimpleName()));
                                break;
                            case "CS":
                                startActivity(new Intent(Message.this, RedhdCustomerService.class)
                                        .putExtra("activity", Message.this.getClass().getSimpleName()));
                                break;
                            case "TE":
                                startActivity(new Intent(Message.this, TaskEntry.class)
                                        .putExtra("activity", Message.this.getClass().getSimpleName()));
                                break;
                            case "RQ":
                                startActivity(new Intent(Message.this, PurchaseApproval.class)
                                        .putExtra("activity", Message.this.getClass().getSimpleName()));
                                break;
                            case "LS":
                                startActivity(new Intent(Message.this, LeaveApproval.class)
                                        .putExtra("activity", Message.this.getClass().getSimpleName()));
                                break;
                            case "SA":
                                startActivity(new Intent(Message.this, SalesApproval.class)
                                        .putExtra("activity", Message.this.getClass().getSimpleName()));
                                break;
                        }
                    }
                });
            }
        }
	}
	private void subAutoRefresh() {
		// Stop the runnable that an earlier call posted
		if (hdHandler != null) hdHandler.removeCallbacks(rnbActivityRefresh);
		hdHandler = new Handler();
		rnbActivityRefresh = new Runnable() {
			@Override
			public void run() {
				if (!blnKillRunnable) {
					subTableBind();

					// Reposting itself makes the refresh repeat every 30,000 ms while
					// blnKillRunnable is false.
					hdHandler.postDelayed(this, 30000);
				}
			}
		};
		// The first refresh comes 30 seconds later, since the caller has just bound the table.
		hdHandler.postDelayed(rnbActivityRefresh, 30000);
	}

	/**
	 * Stops the refresh before finishing, then plays a slide-right transition.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		hdHandler.removeCallbacks(rnbActivityRefresh);
		blnKillRunnable = true;

		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	/**
	 * Clears the stop flag and rebinds, so returning from a task screen shows the current read
	 * state.
	 */
	public void onResume() {
		super.onResume();
		blnKillRunnable = false;

		subTableBind();
		subAutoRefresh();
	}
	/**
	 * Removing the callback stops queued runs, and the flag stops a run that is already executing
	 * from reposting itself.
	 */
	public void onPause() {
		super.onPause();
		hdHandler.removeCallbacks(rnbActivityRefresh);
		blnKillRunnable = true;
	}
	public void onStop() {
		super.onStop();
		hdHandler.removeCallbacks(rnbActivityRefresh);
		blnKillRunnable = true;
	}
	/**
	 * Cancels the refresh so no run remains queued after the activity is destroyed.
	 */
	public void onDestroy() {
		super.onDestroy();
		hdHandler.removeCallbacks(rnbActivityRefresh);
		blnKillRunnable = true;
	}
}
