/*
 * Builds a checklist of app modules the logged-in user may add to their personal menu. Three web
 * service queries load the modules for the BASIC and configured product series, the active sysmenu
 * apps, and the module codes of the user's groups. If any query fails, it opens a reconnect or
 * no-connection screen and stops. A module is listed only if its app is active, or it has no app,
 * and its modulepass is one of the user's group codes, or is empty, or the user level is at least
 * 2. Each listed row shows a checkbox reflecting the local usermenu table, a section caption, and
 * a title. Toggling the checkbox inserts or deletes that module's sequence locally.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.ksoap2.serialization.SoapObject;

public class MenuOption extends AppCompatActivity
{
    private static DBHelper dbHelper;
    private static SharedPreferences spUserSettings;
    /**
     * soMobileappmodule stays in a field so click handlers can look up a module row later by the
     * checkbox id.
     */
    private static SoapObject soMobileappmodule, sopProperty;
    private static String strWebservice, strServer, strDatabaseName, strLoginUserCode, strLoginUserDept, strTitlecode,
            strSequence, strSqlCommand, strProductSeries;
    /**
     * intIndex is both the module loop counter and the id given to each checkbox.
     */
    private static int intRownum, intIndex;

    private static TableRow trTableRow;
    private static TableLayout tlTableLayout;
    private static CheckBox cbxCheckBox;
    private static TextView tvTextView;
    private static Cursor csrCursor;
    private static SystemProcedure spSystemProcedure;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_option);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setLogo(R.mipmap.cwdpi);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);

        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");
        strProductSeries = spUserSettings.getString("strProductSeries", "");
        strLoginUserCode = spUserSettings.getString("LoginUserCode", "");
        strLoginUserDept = spUserSettings.getString("LoginUserDept", "");

        tlTableLayout = (TableLayout) findViewById(R.id.tlTableLayout);

        setTitle(dbHelper.getCaption(this,"MENUOPTION"));

        // Ordering by sequence groups the rows by their first digit, which selects the section
        // caption below.
        strSqlCommand = "SELECT * FROM mobileappmodule WHERE productseries='BASIC' OR productseries='" + strProductSeries +"' ORDER BY sequence";
        soMobileappmodule = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // A module result that fails the "itemid" check sends the user to ReconnectActivity,
        // passing this class's simple name so that screen knows where the user came from.
        if (!spSystemProcedure.subSoapObjectValidate(soMobileappmodule,"itemid"))
        {
            startActivity(new Intent(MenuOption.this, ReconnectActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }

        strSqlCommand = "SELECT app FROM sysmenu WHERE active=1";
        SoapObject soSysmenu = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        // The other two queries are only checked for null before the NoConnectionActivity
        // redirect.
        if(soSysmenu==null)
        {
            startActivity(new Intent(MenuOption.this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }

        // The user code is read from preferences, with quotes doubled, inside an N-prefixed
        // literal.
        strSqlCommand = "SELECT modulecode FROM usergroup,groupmodule WHERE usergroup.usercode=N'" + spUserSettings.getString("LoginUserCode", "").replace("'", "''") + "' AND usergroup.groupcode=groupmodule.groupcode";
        SoapObject soModuleCode = spSystemProcedure.subWSSqlDataAdapter(this, strSqlCommand);
        if(soModuleCode==null)
        {
            startActivity(new Intent(MenuOption.this, NoConnectionActivity.class).putExtra("activity", this.getClass().getSimpleName()));
            return;
        }
        // The level defaults to 0 when none has been saved, which makes group membership decide
        // every module that has a modulepass.
        int intLoginUserLevel = spUserSettings.getInt("LoginUserLevel", 0);
        String strApp = "", strModulepass = "";

        // The loop walks the full module list, so each index also identifies the module's row in
        // soMobileappmodule.
        for (intIndex = 0; intIndex < soMobileappmodule.getPropertyCount(); intIndex++)
        {
            sopProperty = (SoapObject) soMobileappmodule.getProperty(intIndex);
            strApp = sopProperty.getProperty("app").toString().trim();
            strModulepass = sopProperty.getProperty("modulepass").toString().trim();
            boolean blnModulePass = true;
            intRownum = 0;

            // This is a linear search; intRownum ends equal to the count only when no active app
            // matches.
            while (intRownum < soSysmenu.getPropertyCount())
            {
                if (strApp.equals(((SoapObject) soSysmenu.getProperty(intRownum)).getProperty(0).toString().trim()))
                    break;
                intRownum++;
            }
            // An empty app is never hidden by this check.
            if (!strApp.isEmpty() && intRownum == soSysmenu.getPropertyCount())
                blnModulePass = false;

            intRownum = 0;
            while (intRownum < soModuleCode.getPropertyCount())
            {
                if (strModulepass.equals(((SoapObject) soModuleCode.getProperty(intRownum)).getProperty(0).toString().trim()))
                    break;
                intRownum++;
            }
            // A module with modulepass "X" that is missing from the user's group codes is hidden
            // at level 1 but shown at level 2.
            if (!strModulepass.isEmpty() && intRownum == soModuleCode.getPropertyCount() && intLoginUserLevel < 2)
                blnModulePass = false;

            if (blnModulePass)
            {
                strTitlecode = sopProperty.getProperty("titlecode").toString().trim();
                strSequence = sopProperty.getProperty("sequence").toString().trim();
                String strMainMenu = "";
                // The first character of the sequence picks the section, so "205" gives OUTBOX and
                // a leading 5 gives a blank section; the sequence must be non-empty.
                switch (strSequence.substring(0, 1))
                {
                    case "1":
                        strMainMenu = dbHelper.getCaption(this, "INBOX");
                        break;
                    case "2":
                        strMainMenu = dbHelper.getCaption(this, "OUTBOX");
                        break;
                    case "3":
                        strMainMenu = dbHelper.getCaption(this, "MESSAGE");
                        break;
                    case "4":
                        strMainMenu = dbHelper.getCaption(this, "DASHBOARD");
                        break;
                    default:
                        strMainMenu = "";
                        break;
                }
                // The checkbox starts checked when the local usermenu table already has a row for
                // this sequence.
                csrCursor = dbHelper.subGetUsermenu(this, strSequence);
                boolean blnMenuExist;
                if (csrCursor.getCount() > 0)
                    blnMenuExist = true;
                else
                    blnMenuExist = false;
                trTableRow = new TableRow(this);
                trTableRow.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

                cbxCheckBox = new CheckBox(this);
                cbxCheckBox.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                cbxCheckBox.setPadding(5, 0, 0, 0);
                cbxCheckBox.setGravity(Gravity.CENTER);
                cbxCheckBox.setChecked(blnMenuExist);
                // The id is the module's index in the full list, so the third module gets id 2
                // even if earlier modules were hidden.
                cbxCheckBox.setId(intIndex);
                cbxCheckBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The handler re-reads the module by the view id instead of using the
                        // static fields, because later loop passes overwrite those fields.
                        sopProperty = (SoapObject) soMobileappmodule.getProperty(view.getId());
                        strSequence = sopProperty.getProperty("sequence").toString().trim();
                        cbxCheckBox = (CheckBox) view;
                        // isChecked already reflects the new state, so checking inserts the
                        // sequence and unchecking deletes it.
                        if (cbxCheckBox.isChecked())
                            dbHelper.subInsertUsermenu(strSequence);
                        else
                            dbHelper.subDeleteUsermenu(strSequence);
                    }
                });
                trTableRow.addView(cbxCheckBox);

                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                tvTextView.setPadding(5, 0, 5, 0);
                // The section column gets a fixed width so the title column lines up across rows.
                tvTextView.setWidth(300);
                tvTextView.setTextColor(Color.BLACK);
                tvTextView.setGravity(Gravity.CENTER_VERTICAL);
                tvTextView.setText(strMainMenu);
                trTableRow.addView(tvTextView);

                tvTextView = new TextView(this);
                tvTextView.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                tvTextView.setPadding(5, 0, 5, 0);
                tvTextView.setTextColor(Color.BLACK);
                tvTextView.setGravity(Gravity.CENTER_VERTICAL);
                // The title is looked up in the local caption table by the module's titlecode.
                tvTextView.setText(dbHelper.getCaption(this, strTitlecode));
                trTableRow.addView(tvTextView);

                // The line drawable gives each row its background before the row is added to the
                // table.
                trTableRow.setBackgroundResource(R.drawable.line);
                tlTableLayout.addView(trTableRow, new TableLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
