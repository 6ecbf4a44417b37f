/*
 * On creation calls the getDatabase operation of CSSSqlServer.asmx with the folder code "PM" and
 * shows a long toast when the result lacks an "itemid" field. subGetDatabase runs the SOAP call in
 * a local AsyncTask and blocks on get(), so the main thread waits. Unlike Test1, the base address
 * is written in the code rather than read from settings.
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

public class Test2 extends AppCompatActivity {
	private static SystemProcedure spSystemProcedure;
	private static SharedPreferences spUserSettings;	
	private static SoapObject soSoapObject;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test2);

		spSystemProcedure = new SystemProcedure();
		spUserSettings = getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

		soSoapObject = subGetDatabase();
		if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
			Toast.makeText(
					getApplicationContext(),
					"Could not connect to database. Please contact Acme technician for assistance. Error : ",
					Toast.LENGTH_LONG).show();
		} else {
			// Only the row count is read; nothing is shown on success.
			int intPropertyCount = soSoapObject.getPropertyCount();
		}
	}

	private SoapObject subGetDatabase() {
		
		String strWebserviceFullPath = "http://www.service-host.example/webservice1";    		
		String strCssFolder = "PM";    		

		// Index 0 is the base address, index 1 the folder code sent as strCssFolder.
		String[] strParameter = { strWebserviceFullPath, strCssFolder };
		SoapObject soResult = null;
		
		try {

			class subGetDatabase extends AsyncTask<String, Void, SoapObject> {
				public String soap_addr;
				public String soap_action = "http://localhost/getDatabase";
				public String op_name = "getDatabase";
				public String namespace = "http://localhost/";
				private HttpTransportSE httpTransportSE;
				private SoapObject request;
				SoapObject response;
				private SoapSerializationEnvelope envelope;
				protected Context context;

				@Override
				protected SoapObject doInBackground(String... params) {

					if (Debug.isDebuggerConnected())
						Debug.waitForDebugger();

					// The service path is added here, inside the task, rather than before execute.
					soap_addr = params[0]+"/CSSSqlServer.asmx";

					request = new SoapObject(namespace, op_name);

					PropertyInfo pi;
					pi = new PropertyInfo();
					pi.setName("strCssFolder");
					pi.setValue(params[1]);
					pi.setType(String.class);
					request.addProperty(pi);

					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					// dotNet switches ksoap2 to the encoding a .NET ASMX service expects.
					envelope.dotNet = true;

					envelope.setOutputSoapObject(request);

					httpTransportSE = new HttpTransportSE(soap_addr);
					try {
						httpTransportSE.call(soap_action, envelope);
						response = (SoapObject)envelope.getResponse();
						response = (SoapObject) response.getProperty("diffgram");
						// Rows sit under diffgram and then DocumentElement, not NewDataSet as in
						// Test1.
						response = (SoapObject) response.getProperty("DocumentElement");
						} catch (Exception ex) {
							// Any exception leaves response null, and that null is returned.
							String strError = ex.getMessage();
						}
					return response;
				}

			}

			// get() blocks until the task completes; any exception leaves soResult null.
			soResult = new subGetDatabase().execute(strParameter).get();   	        

		} catch (Exception e) { }

		return soResult;

	}    


}
