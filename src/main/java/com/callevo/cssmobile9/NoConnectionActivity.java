/*
 * Shown when another screen finds no network connection: it opens a dialog, labels a reconnect
 * button with captions from DBHelper, and returns to the screen named by the "activity" extra.
 * onCreate first builds an intent from that name as a class name, then the switch replaces it with
 * an explicit intent for each listed screen. Each tap on the button checks connectivity again,
 * starts the stored intent and finishes this activity when connected, and otherwise shows a toast.
 */
package com.callevo.cssmobile9;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class NoConnectionActivity extends AppCompatActivity {

    /**
     * These static fields are set again on each onCreate, and the click listener reads them.
     */
    private static Intent intentIntent, intentBundle;
    private static Button btnReconnect;
    private static SystemProcedure spSystemProcedure;
    private static DBHelper dbHelper;
    private static TextView lblNoConnection;
    private static String strActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);

        dbHelper = new DBHelper(this);
        spSystemProcedure = new SystemProcedure();

        // The no-connection dialog opens as soon as this activity is created, before the button is
        // set up.
        spSystemProcedure.subDialogBoxNoConnection(this, dbHelper.getCaption(this, "ERRMSG:NOINTERNETCONNECTION"),
                dbHelper.getCaption(this, "CONNECTIONPROBLEM"), dbHelper.getCaption(this, "NEXT"));

        btnReconnect = (Button) findViewById(R.id.btnReconnect);
        lblNoConnection = (TextView) findViewById(R.id.lblNoConnection);
        btnReconnect.setText(dbHelper.getCaption(this, "RECONNECT"));
        lblNoConnection.setText(dbHelper.getCaption(this, "NOINTERNETCONNECTIONAVAILABLE"));

        // The extra is the caller's getClass().getSimpleName(), as Message sends it.
        intentBundle = this.getIntent();
        strActivity = intentBundle.getStringExtra("activity");

        // Fallback intent built from the name; for "Message" it targets
        // com.callevo.cssmobile9.Message.
        intentIntent = new Intent().setClassName(this, "com.callevo.cssmobile9." + strActivity);

        // Each listed name is replaced by an explicit intent for the class of the same name.
        switch (strActivity) {
            case "LoginActivity":
                intentIntent = new Intent(this, LoginActivity.class);
                break;
            case "Settings":
                intentIntent = new Intent(this, Settings.class);
                break;
            case "SystemManager":
                intentIntent = new Intent(this, SystemManager.class);
                break;
            case "Inbox":
                intentIntent = new Intent(this, Inbox.class);
                break;
            case "WorkOrder":
                intentIntent = new Intent(this, WorkOrder.class);
                break;
            case "TaskEntry":
                intentIntent = new Intent(this, TaskEntry.class);
                break;
            case "RedhdCustomerService":
                intentIntent = new Intent(this, RedhdCustomerService.class);
                break;
            case "PurchaseApproval":
                intentIntent = new Intent(this, PurchaseApproval.class);
                break;
            case "SalesApproval":
                intentIntent = new Intent(this, SalesApproval.class);
                break;
            case "LeaveSubmission":
                intentIntent = new Intent(this, LeaveSubmission.class);
                break;
            case "LeaveApproval":
                intentIntent = new Intent(this, LeaveApproval.class);
                break;
            case "Outbox":
                intentIntent = new Intent(this, Outbox.class);
                break;
            case "Message":
                intentIntent = new Intent(this, Message.class);
                break;
            case "PaymentCollection":
                intentIntent = new Intent(this, PaymentCollection.class);
                break;
            case "SalesStatus":
                intentIntent = new Intent(this, SalesStatus.class);
                break;
            case "SalesInvoice":
                intentIntent = new Intent(this, SalesInvoice.class);
                break;
            case "CrmInstruct":
                intentIntent = new Intent(this, CrmInstruct.class);
                break;
            case "CrmInstructZoom":
                intentIntent = new Intent(this, CrmInstructZoom.class);
                break;
            // TenancyStatus keeps the class-name intent built above.
            case "TenancyStatus":
                break;
            case "LeaveCalendar":
                intentIntent = new Intent(this, LeaveCalendar.class);
                break;
            case "DebtAgingSummary":
                intentIntent = new Intent(this, DebtAgingSummary.class);
                break;
            case "DebtAgingSummaryZoom":
                intentIntent = new Intent(this, DebtAgingSummaryZoom.class);
                break;
            case "SystemJournal":
                intentIntent = new Intent(this, SystemJournal.class);
                break;
        }

        btnReconnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vw) {
                // Connectivity is checked again on every tap; finish removes this screen so
                // pressing back from the reopened one does not land here.
                if (spSystemProcedure.isConnected(NoConnectionActivity.this)) {
                    NoConnectionActivity.this.startActivity(intentIntent);
                    finish();
                } else {
                    // Shows the same no-connection caption as the dialog, and the user stays on
                    // this screen.
                    Toast.makeText(NoConnectionActivity.this,
                            dbHelper.getCaption(NoConnectionActivity.this, "ERRMSG:NOINTERNETCONNECTION"),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
