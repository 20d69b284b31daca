/*
 * A dialog with a date picker and a 24-hour time picker that keeps the last accepted value in the
 * Year to Minute fields. OK copies the pickers into those fields, calls the optional OnAccept
 * callback and closes. Cancel resets the pickers to the stored fields before closing, which
 * discards the edits. The getters read the pickers directly, so while the dialog is open they
 * return edits that were not accepted.
 */
package android.requisites.views;

import android.app.Dialog;
import android.content.Context;
import android.requisites.R;
import android.requisites.event.BaseEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CustomDateAndTimeDialog extends Dialog {

	private DatePicker DatePick;
	private TimePicker TimePick;
	private BaseEvent.Event0 OnAccept;
	private int Year, Month, Day, Hour, Minute;
	
	public CustomDateAndTimeDialog(Context context, BaseEvent.Event0 onAcc) {
		super(context);
		setContentView(R.layout.custom_date_and_time_dialog);
		DatePick = (DatePicker) findViewById(R.id.date_and_time_datepicker);
		TimePick = (TimePicker) findViewById(R.id.date_and_time_timepicker);
		TimePick.setIs24HourView(true);
		// Must run after both pickers are looked up, because it writes into them.
		setTimeToday();
		Button btnOk = (Button) findViewById(R.id.date_and_time_accept);
		btnOk.setOnClickListener(ClickerOk);
		Button btnCancel = (Button) findViewById(R.id.date_and_time_cancel);
		btnCancel.setOnClickListener(ClickerCancel);
		OnAccept = onAcc;
	}
	
	public void setTimeToday() {
		Calendar c = Calendar.getInstance();
		Year = c.get(Calendar.YEAR);	
		// Calendar.MONTH is zero-based, like DatePicker, so the value passes through unchanged.
		Month = c.get(Calendar.MONTH);	
		Day = c.get(Calendar.DAY_OF_MONTH);
		Hour = c.get(Calendar.HOUR_OF_DAY);
		Minute = c.get(Calendar.MINUTE);
		DatePick.init(Year, Month, Day, null);
		TimePick.setCurrentHour(Hour);
		TimePick.setCurrentMinute(Minute);
	}
	
	/**
	 * Month is zero-based; 0 is January. This sets both the stored value and the pickers, so a
	 * later Cancel returns to it.
	 */
	public void setDateTime(int year, int month, int day, int hour, int minute) {
		Year = year;
		Month = month;
		Day = day;
		Hour = hour;
		Minute = minute;
		DatePick.init(year, month, day, null);
		TimePick.setCurrentHour(hour);
		TimePick.setCurrentMinute(minute);
	}
	
	/**
	 * The zero-based picker month is passed straight to GregorianCalendar, so a picker month of 2
	 * prints as 03 in day.month.year hour:minute form.
	 */
	public String getFormatedDate() {
		Calendar c = new GregorianCalendar(DatePick.getYear(), DatePick.getMonth(), DatePick.getDayOfMonth(), TimePick.getCurrentHour(), TimePick.getCurrentMinute());
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm",Locale.GERMAN);
		return sdf.format(c.getTime());
	}
	
	public Calendar getCalDate() {
		return new GregorianCalendar(DatePick.getYear(), DatePick.getMonth(), DatePick.getDayOfMonth(), TimePick.getCurrentHour(), TimePick.getCurrentMinute());
	}
	
	public int Year() {
		return DatePick.getYear();
	}
	
	public int Month() {
		return DatePick.getMonth();
	}
	
	public int Day() {
		return DatePick.getDayOfMonth();
	}
	
	public int Hour() {
		return TimePick.getCurrentHour();
	}
	
	public int Minute() {
		return TimePick.getCurrentMinute();
	}
	
	private View.OnClickListener ClickerCancel = new View.OnClickListener() {
        public void onClick(View v) {
			// Restores the last accepted or set value, so the next showing starts from it and not
			// from the discarded edits.
			setDateTime(Year, Month, Day, Hour, Minute);
			cancel();
        }
   };
   
   private View.OnClickListener ClickerOk =  new View.OnClickListener() {
       public void onClick(View v) {
    	   	// The fields are updated before OnAccept runs, so the callback can read either the
    	   	// getters or getCalDate and get the same moment.
    	   	Year = DatePick.getYear();
			Month = DatePick.getMonth();
			Day = DatePick.getDayOfMonth();
			Hour = TimePick.getCurrentHour();
			Minute = TimePick.getCurrentMinute();
		    if(OnAccept != null) {
				OnAccept.doStuff();
		    }
			cancel();
       }
	};
}
