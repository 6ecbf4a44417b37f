/*
 * Shows a date picker preset to today and writes the chosen date into the hosting activity's begin
 * or end date field. newInstance stores which field started the picker in the fragment arguments,
 * and onDateSet reads it back to decide which fields to fill.
 */
package com.callevo.cssmobile9;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener{
	
	public static int intYear;
	public static int intMonth;
	public static int intDay;
	public static Calendar cCalendar;
	public static String strDate;
	public static String strIdentifier;
	
	public static Bundle bdlBundle;
	public static DateDialog ddDateDialog;
	
	/**
	 * The identifier goes into the arguments rather than a field, so it survives the fragment
	 * being recreated.
	 */
	static DateDialog newInstance(String strControl) {
		ddDateDialog = new DateDialog();
		
		bdlBundle = new Bundle();
		bdlBundle.putString("identifier", strControl);
		ddDateDialog.setArguments(bdlBundle);
		
		return ddDateDialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		cCalendar = Calendar.getInstance();
		
		intYear = cCalendar.get(Calendar.YEAR);
		intMonth = cCalendar.get(Calendar.MONTH);
		intDay = cCalendar.get(Calendar.DAY_OF_MONTH);

		return new DatePickerDialog(this.getActivity(), this, intYear, intMonth, intDay);
	}
	
	@Override
	public void onDateSet(DatePicker view, int intYear, int intMonth, int intDay) {
		cCalendar = Calendar.getInstance();
		// Calendar months count from zero, hence the +1; month index 0 and day 5 give "1/5/"
		// followed by the year.
		strDate = (intMonth+1)+"/"+intDay+"/"+intYear+"";
		strIdentifier = this.getArguments().getString("identifier");
		
		// Local, so that no field keeps the activity's views once it is destroyed
		EditText txtDatebegin = (EditText) this.getActivity().findViewById(R.id.txtDatebegin);
		EditText txtDateend = (EditText) this.getActivity().findViewById(R.id.txtDateend);

		// Choosing a begin date also copies it into the end field; an end date changes only the
		// end field, and any other identifier changes nothing.
		if (strIdentifier.equals("txtBegin")) {
			txtDatebegin.setText(strDate);
			txtDateend.setText(strDate);
		}
		
		if (strIdentifier.equals("txtEnd")) {
			txtDateend.setText(strDate);
		}
	}
}
