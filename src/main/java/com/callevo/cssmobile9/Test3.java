/*
 * Fetches table rows from a remote SOAP database service when the activity is created and shows a
 * toast if the reply fails validation. onCreate sets up the shared helpers, then calls
 * subCSSWebService, which builds an encrypted request key and runs a local AsyncTask. The calling
 * thread waits on that task until the unwrapped NewDataSet object, or null, comes back. The result
 * is kept in a static field and checked for the "itemid" property.
 */
package com.callevo.cssmobile9;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Test3 extends AppCompatActivity {
    /**
     * Static fields set in onCreate; subCSSWebService reads spSystemProcedure, so it must be
     * assigned first.
     */
    private static SystemProcedure spSystemProcedure;
    private static SharedPreferences spUserSettings;
    private static SoapObject soSoapObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);

        spSystemProcedure = new SystemProcedure();
        spUserSettings = getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
        soSoapObject = subCSSWebService();

        // A null result reaches this check whenever the call, the unwrapping or the wait threw.
        if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
            Toast.makeText(getApplicationContext(), "Could not connect to database. Please contact Acme technician for assistance. Error : ", Toast.LENGTH_LONG).show();
        } else {
            // Counts the rows under the NewDataSet node returned by the service.
            int iRowCount = soSoapObject.getPropertyCount();
        }

    }

    /**
     * Builds the request parameters, runs the SOAP task and blocks until it finishes, returning
     * the dataset node or null.
     */
    private SoapObject subCSSWebService() {
        String strRegisterno;
        String strRequestKey;
        SoapObject soResult = null;

        // The register number gets a fixed suffix and is then encrypted to form the key the
        // service checks.
        strRegisterno = spSystemProcedure.subApprequestregister();
        strRegisterno = strRegisterno + "REQUEST_SALT_PLACEHOLDER";
        strRequestKey = spSystemProcedure.subEncrypt(strRegisterno);

        // Order is fixed: doInBackground reads index 0 as base URL, 1 server, 2 database, 3 SQL
        // text, 4 key.
        String[] strValue = new String[]{"http://ws.example/webservice1",
                "DBHOST01",
                "APPDB",
                "SELECT * FROM users",
                strRequestKey};
        try {

            class subCSSWebService extends AsyncTask<String, Void, SoapObject> {


                public String op_name;
                public String soap_action;
                public String namespace;
                public String soap_addr;
                protected Context context;
                SoapObject response;
                private HttpTransportSE httpTransportSE;
                private SoapObject request;
                private SoapSerializationEnvelope envelope;

                /**
                 * Sets the SOAP action, operation name and namespace that match the service
                 * method.
                 */
                private subCSSWebService() {
                    super();
                    this.soap_action = "http://localhost/subDataFillAdapterSql2005";
                    this.op_name = "subDataFillAdapterSql2005";
                    this.namespace = "http://localhost/";
                }

                @Override
                protected SoapObject doInBackground(final String... params) {
                    // Holds the background thread until a debugger finishes attaching.
                    if (Debug.isDebuggerConnected()) {
                        Debug.waitForDebugger();
                    }

                    this.soap_addr = params[0] + "/CSSSqlServer.asmx";
                    this.request = new SoapObject(this.namespace, this.op_name);
                    final PropertyInfo pinfo1 = new PropertyInfo();
                    pinfo1.setName("strServer");
                    pinfo1.setValue(params[1]);
                    pinfo1.setType(String.class);
                    this.request.addProperty(pinfo1);

                    final PropertyInfo pinfo2 = new PropertyInfo();
                    pinfo2.setName("strDatabase");
                    pinfo2.setValue(params[2]);
                    pinfo2.setType(String.class);
                    this.request.addProperty(pinfo2);

                    final PropertyInfo pinfo3 = new PropertyInfo();
                    pinfo3.setName("strSqlCommand");
                    pinfo3.setValue(params[3]);
                    pinfo3.setType(String.class);
                    this.request.addProperty(pinfo3);

                    final PropertyInfo pinfo4 = new PropertyInfo();
                    pinfo4.setName("strRequestKey");
                    pinfo4.setValue(params[4]);
                    pinfo4.setType(String.class);
                    this.request.addProperty(pinfo4);


                    this.envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Makes ksoap2 encode the parameters in the form .NET web services expect.
                    this.envelope.dotNet = true;
                    this.envelope.setOutputSoapObject(this.request);
                    this.httpTransportSE = new HttpTransportSE(this.soap_addr);

                    try {
                        this.httpTransportSE.call(soap_action, this.envelope);
                        // Unwrap the .NET DataSet: response -> diffgram -> NewDataSet
                        this.response = (SoapObject) this.envelope.getResponse();
                        // If a step here throws, response keeps the last value assigned, null if
                        // the call itself failed.
                        this.response = (SoapObject) this.response.getProperty("diffgram");
                        this.response = (SoapObject) this.response.getProperty("NewDataSet");
                    } catch (Exception e) {
                        e.getMessage();
                    }

                    return this.response;

                }

            }

            // get() blocks the current thread until doInBackground returns; a failed wait leaves
            // soResult null.
            soResult = new subCSSWebService().execute(strValue).get();
        } catch (Exception ex) {

        }

        return soResult;
    }
}
