/*
 * Presents the login form and routes users past it when setup is missing or a login is already
 * stored. onCreate runs the start-up update, loads localized captions from the local database, and
 * reads the web service settings from the "spUserSettings" preferences. If no web service is set,
 * it opens Settings. If one is set and a user code is already saved, it goes straight to
 * SystemManager. On button press, subLogin looks the user up through the web service and compares
 * the decrypted stored password with the entered one. On a match it saves the user's profile under
 * the Login* keys, which other screens such as MenuOption read back.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;

import org.ksoap2.serialization.SoapObject;

public class LoginActivity extends AppCompatActivity
{
    /**
     * The fields are static, so they are shared by all instances and are reassigned on each
     * onCreate.
     */
    private static DBHelper dbHelper;
    private static SharedPreferences spUserSettings;
    private static SoapObject soSoapObject;
    private static String strLogin, strWebservice, strServer, strDatabaseName, strSqlCommand;
    private static SystemProcedure spSystemProcedure;
    private static SystemUpdate suSystemUpdate;
    private static Button btnLogin;
    private static EditText txtLogincode, txtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        suSystemUpdate = new SystemUpdate();
        try
        {
            // A ParseException from the start-up update is only logged, so the login screen still
            // opens.
            suSystemUpdate.subStart(this);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        setTitle("Acme Smart Office");
        dbHelper = new DBHelper(this);
        spSystemProcedure = new SystemProcedure();
        // This preferences file holds both the connection settings and the logged-in user's
        // profile.
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

        btnLogin = (Button) findViewById(R.id.btnLogin);

        txtLogincode = (EditText) findViewById(R.id.txtLogincode);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        btnLogin.setText(dbHelper.getCaption(this,"LOGIN"));
        txtLogincode.setHint(dbHelper.getCaption(this,"USERCODE"));
        txtPassword.setHint(dbHelper.getCaption(this,"PASSWORD"));
        // This caption is kept for the progress dialog shown after a successful login.
        strLogin = dbHelper.getCaption(this,"LOGGINGIN");

        strWebservice = spUserSettings.getString("strWebservice", "");
        strServer = spUserSettings.getString("strServer", "");
        strDatabaseName = spUserSettings.getString("strDatabaseName", "");

        // Without a web service address nothing can be queried, so Settings opens and finish
        // removes this screen from the back stack.
        if (strWebservice.isEmpty())
        {
            startActivity(new Intent(LoginActivity.this, Settings.class));
            finish();
        } else
        {
            // The stored connection settings are passed to subExecuteUpdate before the stored
            // login is checked.
            spSystemProcedure.subExecuteUpdate(strWebservice, strServer, strDatabaseName);
            // A non-empty saved user code means an earlier login succeeded, so the form is
            // skipped.
            if (!spUserSettings.getString("LoginUserCode", "").equals(""))
            {
                startActivity(new Intent(LoginActivity.this, SystemManager.class));
                finish();
            }
        }
        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                subLogin();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem action_settings = menu.findItem(R.id.action_settings);
        // The Settings title is set from the caption table each time the menu is prepared.
        action_settings.setTitle(dbHelper.getCaption(this,"SETTINGS"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int intId = item.getItemId();
        switch (intId)
        {
            case R.id.action_settings:
                startActivity(new Intent(LoginActivity.this, Settings.class));
                break;
            default:
                break;
        }
        // Every item, including Settings, is also passed to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the user code, fetches the matching active system user, checks the password, and
     * on success stores the profile and opens SystemManager.
     */
    private void subLogin()
    {
        // A code made only of spaces trims to empty and is rejected before any query runs.
        if (txtLogincode.getText().toString().trim().equals(""))
            Toast.makeText(LoginActivity.this, dbHelper.getCaption(this,"ERRMSG:ENTRYNOTVALID") + " " +
                    dbHelper.getCaption(this,"USERCODE"), Toast.LENGTH_LONG).show();
        else
        {
            // Quotes are doubled so the user code cannot break out of the SQL literal
            strSqlCommand = "SELECT * FROM users WHERE usercode='" + txtLogincode.getText().toString().trim().replace("'", "''") + "' AND suspend=0 AND systemuser=1";
            // The query only matches users that are not suspended and are flagged as system users.
            soSoapObject = spSystemProcedure.subWSSqlDataAdapter(LoginActivity.this, strSqlCommand);
            // A result that fails the "itemid" check is reported as a connection problem, not as a
            // missing user.
            if (!spSystemProcedure.subSoapObjectValidate(soSoapObject,"itemid"))
            {
                Toast.makeText(LoginActivity.this, "Remote server web service or database connection error. Please refer to Acme technicians for assistance if this problem persists.", Toast.LENGTH_LONG).show();
            }
            else
            {
                // Zero rows means no active system user has this code.
                if (soSoapObject.getPropertyCount() == 0)
                    Toast.makeText(LoginActivity.this, dbHelper.getCaption(this,"ERRMSG:USERNOTFOUND"), Toast.LENGTH_LONG).show();
                else
                {
                    // Only the first matching row is used.
                    SoapObject sopUser = (SoapObject) soSoapObject.getProperty(0);
                    String strEncryptPassword = sopUser.getProperty("password").toString().trim();
                    // An empty decrypted password always fails. The entered password is
                    // upper-cased and trimmed first, so an entry of " abc " matches a stored value
                    // that decrypts to "ABC".
                    if (spSystemProcedure.subDecrypt(strEncryptPassword).equals("")
                            || !spSystemProcedure.subDecrypt(strEncryptPassword).equals(txtPassword.getText().toString().toUpperCase().trim()))
                        Toast.makeText(LoginActivity.this, dbHelper.getCaption(this,"ERRMSG:PASSWORDINCORRECT"), Toast.LENGTH_LONG).show();
                    else
                    {
                        // The profile is written with apply, which saves asynchronously. The level
                        // must be numeric, because parseInt throws on any other text.
                        spUserSettings.edit().putString("LoginUserCode", sopUser.getProperty("usercode").toString().trim())
                                .putString("LoginUserName", sopUser.getProperty("name").toString().trim())
                                .putString("LoginUserDept", sopUser.getProperty("deptcode").toString().trim())
                                .putInt("LoginUserLevel", Integer.parseInt(sopUser.getProperty("level").toString().trim()))
                                .putString("LoginUserEmail", sopUser.getProperty("email").toString().trim()).apply();
                        // SystemManager opens behind a progress dialog that shows the logging-in
                        // caption.
                        spSystemProcedure.startActivityProgressDialog(this,SystemManager.class,strLogin);
                    }
                }
            }
        }
    }
}
