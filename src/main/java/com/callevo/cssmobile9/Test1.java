/*
 * On creation sends "SELECT * FROM users" to the CSSSqlServer.asmx service and shows a long toast
 * when the result has no "itemid" field. subCSSWebService reads the base address, server and
 * database from the "spUserSettings" preferences and builds a request key by encrypting the
 * register number. It then runs a local AsyncTask and blocks on get(), so the main thread waits
 * for the SOAP call. Any failure yields null, which the validation then rejects.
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

public class Test1 extends AppCompatActivity {
	private static SystemProcedure spSystemProcedure;
	private static SharedPreferences spUserSettings;	
	private static SoapObject soSoapObject;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test1);
		spSystemProcedure = new SystemProcedure();
		spUserSettings = getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);

		String strSqlCommand = "SELECT * FROM users";
		soSoapObject = subCSSWebService(strSqlCommand);
		if (!spSystemProcedure.subSoapObjectValidate(soSoapObject, "itemid")) {
			Toast.makeText(
					getApplicationContext(),
					"Could not connect to database. Please contact Acme technician for assistance. Error : ",
					Toast.LENGTH_LONG).show();
		} else {
			// Only the row count is read; nothing is displayed on success.
			int intPropertyCount = soSoapObject.getPropertyCount();
		}
	}

	private SoapObject subCSSWebService(String strSqlCommand) {
		spUserSettings = getSharedPreferences("spUserSettings", Context.MODE_PRIVATE);
		String strWebserviceFullPath = spUserSettings.getString("strWebservice", "");    
		// Appended to the saved base address; with no saved value the path is just
		// "/CSSSqlServer.asmx".
		strWebserviceFullPath += "/CSSSqlServer.asmx";    

		String strServer = spUserSettings.getString("strServer", "");    
		String strDatabaseName = spUserSettings.getString("strDatabaseName", "");    
		String strRegisterno = spSystemProcedure.subApprequestregister();
		// A fixed suffix is appended to the register number before it is encrypted into the
		// request key.
		strRegisterno += "<REQUEST_KEY_SUFFIX>";
		String strRequestKey = spSystemProcedure.subEncrypt(strRegisterno);
		
		// The order must match the params indexes read in doInBackground: 0 address, 1 server, 2
		// database, 3 SQL, 4 key.
		String[] strParameter = { strWebserviceFullPath, strServer, strDatabaseName,strSqlCommand,strRequestKey };
		SoapObject soResult = null;
		
		try {
			class subCSSWebService extends AsyncTask<String, Void, SoapObject> {
				HttpTransportSE httpTransportSE;
				SoapObject soRequest, soResponse;
				SoapSerializationEnvelope sseEnvelope;
				String strAction="http://localhost/subDataFillAdapterSql2005",strMethodName="subDataFillAdapterSql2005",strNameSpace="http://localhost/";
				protected Context context;

				@Override
				protected SoapObject doInBackground(String... params) {
					// When a debugger is attached, the background thread waits for it so
					// breakpoints there are hit.
					if (Debug.isDebuggerConnected())
						Debug.waitForDebugger();

					String strUrl = params[0];
					soRequest = new SoapObject(strNameSpace, strMethodName);
					
					PropertyInfo piPropertyInfo;
					 
					piPropertyInfo = new PropertyInfo();
					piPropertyInfo.setName("strServer");
					piPropertyInfo.setValue(params[1]);
					piPropertyInfo.setType(String.class);
					soRequest.addProperty(piPropertyInfo);

					piPropertyInfo = new PropertyInfo();
					piPropertyInfo.setName("strDatabase");
					piPropertyInfo.setValue(params[2]);
					piPropertyInfo.setType(String.class);
					soRequest.addProperty(piPropertyInfo);
					
					piPropertyInfo = new PropertyInfo();
					piPropertyInfo.setName("strSqlCommand");
					piPropertyInfo.setValue(params[3]);
					piPropertyInfo.setType(String.class);
					soRequest.addProperty(piPropertyInfo);

					piPropertyInfo = new PropertyInfo();
					piPropertyInfo.setName("strRequestKey");
					piPropertyInfo.setValue(params[4]);
					piPropertyInfo.setType(String.class);
					soRequest.addProperty(piPropertyInfo);

					sseEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					// dotNet switches ksoap2 to the encoding a .NET ASMX service expects.
					sseEnvelope.dotNet = true;

					sseEnvelope.setOutputSoapObject(soRequest);

					httpTransportSE = new HttpTransportSE(strUrl);
					try {
						httpTransportSE.call(strAction, sseEnvelope);
						// The response is unwrapped through diffgram to NewDataSet, the layout of
						// a serialized .NET DataSet; the children of NewDataSet are the rows.
						soResponse = (SoapObject) sseEnvelope.getResponse();
						soResponse = (SoapObject) soResponse.getProperty("diffgram");
						soResponse = (SoapObject) soResponse.getProperty("NewDataSet");
					} catch (Exception ex) {
						String strError = ex.getMessage();
					}
					return soResponse;
				}
			}     	

			// get() blocks the calling thread until doInBackground finishes; any exception here
			// leaves soResult null.
			soResult = new subCSSWebService().execute(strParameter).get();   	        

		} catch (Exception e) { }

		return soResult;
	}    
}
