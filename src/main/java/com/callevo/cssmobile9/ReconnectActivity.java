/*
 * Shows a ten-second countdown after a server connection problem, then relaunches the activity
 * named in the "activity" intent extra and closes itself. The timer is cancelled in onPause,
 * onStop and onDestroy and started again in onResume, so a relaunch happens only while this screen
 * is in front. Pressing back ends the whole process instead.
 */
package com.callevo.cssmobile9;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ReconnectActivity extends AppCompatActivity {
    /* Let objects declaration */
    private static DBHelper dbHelper;
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private static TextView tvCounter, txtCounter;
    private static CountDownTimer cdtCountDownTimer;
    private ProgressDialog pdProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* The activity is being created. */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconnect);

        /* Display Toolbar logo */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.cwdpi);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        /* Assign value to objects */
        spSystemProcedure = new SystemProcedure();
        dbHelper = new DBHelper(this);
        spUserSettings = getApplicationContext().getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        tvCounter = (TextView) findViewById(R.id.tvCounter);
        txtCounter = (TextView) findViewById(R.id.txtCounter);

        /* Assign label and caption */
        setTitle(dbHelper.getCaption(this, "SERVERCONNECTIONPROBLEM"));
        tvCounter.setText(dbHelper.getCaption(this, "RECONNECT"));

        /* Count down before retrying the previous activity */
        cdtCountDownTimer = new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 9400 ms remaining shows as "9".
                txtCounter.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                this.cancel();

                /* Reconnect to previous activity */
                String strActivity = getIntent().getStringExtra("activity");

                /* Initialize variable */
                Intent intentNew = new Intent();
                // The extra holds only a simple class name, so it is prefixed with the app's
                // package to form the full name setClassName needs.
                String strClassName = "com.callevo.cssmobile9." + strActivity;

                intentNew.setClassName(ReconnectActivity.this, strClassName);

                pdProgressDialog = ProgressDialog.show(ReconnectActivity.this, "", dbHelper.getCaption(ReconnectActivity.this, "PLEASEWAIT.."));

                startActivity(intentNew);
                // Finishing removes this screen from the back stack, so leaving the relaunched
                // activity does not return to the countdown.
                finish();
            }

        }.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cdtCountDownTimer.cancel();

        // The process is terminated instead of returning to the activity that failed to connect.
        System.exit(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // start() begins a fresh ten-second countdown, so leaving and returning to the screen
        // restarts the count.
        cdtCountDownTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        cdtCountDownTimer.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        cdtCountDownTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cdtCountDownTimer.cancel();
        // The dialog shown in onFinish is dismissed here, after finish(), so it does not outlive
        // the activity's window.
        if (pdProgressDialog != null) pdProgressDialog.dismiss();
    }
}
