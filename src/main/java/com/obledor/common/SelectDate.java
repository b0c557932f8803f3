/*
 * Shows a calendar and, on the first day the user selects, returns the year, calendar month and
 * day to the caller with result code 1001, then closes.
 */
package com.obledor.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CalendarView;

import com.obledor.R;

public class SelectDate extends Activity {
	
	CalendarView sd_date;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_date);
		
		sd_date = (CalendarView)findViewById(R.id.sd_date);
		
		sd_date.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month,
					int dayOfMonth) {
				Intent data=new Intent();
				data.putExtra("sel_year", year);
				// CalendarView months run from 0 to 11; the calendar month is returned.
				data.putExtra("sel_month", month + 1);
				data.putExtra("sel_day", dayOfMonth);
				// The result has to be set before finish for the caller to receive it.
				setResult(1001,data);
				SelectDate.this.finish();
			}
		});
	}
}
