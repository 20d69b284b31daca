/*
 * A dialog with two date pickers for a from/to range. It keeps the last accepted dates in the From
 * and To fields, which start at today. OK copies both pickers into the fields, calls the optional
 * OnAccept callback and closes. Cancel resets the pickers to the stored fields and closes, which
 * discards the edits. getDateFromCal and getDateToCal read the stored fields, while
 * getFormatedDate and the getFrom/getTo getters read the pickers, so they differ while edits are
 * pending.
 */
package android.requisites.views;

import android.app.Dialog;
import android.content.Context;
import android.requisites.R;
import android.requisites.event.BaseEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CustomDateFromAndDateToDialog extends Dialog {

	private DatePicker DateFromPick;
	private DatePicker DateToPick;
	private BaseEvent.Event0 OnAccept;
	private int FromYear, FromMonth, FromDay, ToYear, ToMonth, ToDay;
	
	public CustomDateFromAndDateToDialog(Context context, BaseEvent.Event0 onAcc) {
		super(context);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_datefrom_and_dateto_dialog);
		DateFromPick = (DatePicker) findViewById(R.id.date_from_to_datepicker_from);
		DateToPick = (DatePicker) findViewById(R.id.date_from_to_datepicker_to);
		setTimeToday();
		Button btnOk = (Button) findViewById(R.id.date_from_to_datepicker_accept);
		btnOk.setOnClickListener(ClickerOk);
		Button btnCancel = (Button) findViewById(R.id.date_from_to_datepicker_cancel);
		btnCancel.setOnClickListener(ClickerCancel);
		OnAccept = onAcc;
	}
	
	public void setTimeToday() {
		Calendar c = Calendar.getInstance();
		// Both ends of the range start on the same day.
		FromYear = ToYear = c.get(Calendar.YEAR);	
		FromMonth = ToMonth = c.get(Calendar.MONTH);	
		FromDay = ToDay = c.get(Calendar.DAY_OF_MONTH);
		DateFromPick.init(FromYear, FromMonth, FromDay, null);
		DateToPick.init(ToYear, ToMonth, ToDay, null);
	}
	
	public void setDateTime(int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
		FromYear = fromYear;
		FromMonth = fromMonth;
		FromDay = fromDay;
		ToYear = toYear;
		ToMonth = toMonth;
		ToDay = toDay;
		DateFromPick.init(fromYear, fromMonth, fromDay, null);
		DateToPick.init(toYear, toMonth, toDay, null);
	}
	
	public String getFormatedDate() {
		Calendar fromCal = new GregorianCalendar(DateFromPick.getYear(), DateFromPick.getMonth(), DateFromPick.getDayOfMonth());
		Calendar toCal = new GregorianCalendar(DateToPick.getYear(), DateToPick.getMonth(), DateToPick.getDayOfMonth());
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy",Locale.GERMAN);
		// Both calendars have their time at midnight, so only the dates appear, joined by " - " in
		// day.month.year form.
		return sdf.format(fromCal.getTime()) + " - " + sdf.format(toCal.getTime());
	}
	
	/**
	 * Returns the last accepted or set start date, not the picker's current value.
	 */
	public Calendar getDateFromCal() {
		return new GregorianCalendar(FromYear, FromMonth, FromDay);
	}
	
	public Calendar getDateToCal() {
		return new GregorianCalendar(ToYear, ToMonth, ToDay);
	}
	
	public int getFromYear() {
		return DateFromPick.getYear();
	}
	
	public int getFromMonth() {
		return DateFromPick.getMonth();
	}
	
	public int getFromDay() {
		return DateFromPick.getDayOfMonth();
	}
	
	public int getToYear() {
		return DateToPick.getYear();
	}
	
	public int getToMonth() {
		return DateToPick.getMonth();
	}
	
	public int getToDay() {
		return DateToPick.getDayOfMonth();
	}
	
	private View.OnClickListener ClickerCancel = new View.OnClickListener() {
        public void onClick(View v) {
        	// Puts both pickers back to the stored range before closing.
        	setDateTime(FromYear, FromMonth, FromDay, ToYear, ToMonth, ToDay);
			cancel();
        }
   };
   
   private View.OnClickListener ClickerOk =  new View.OnClickListener() {
       public void onClick(View v) {
    	   	// All six fields are stored before OnAccept runs, so the callback sees the new range
    	   	// through either set of accessors.
    	   	FromYear = DateFromPick.getYear();
    	   	FromMonth = DateFromPick.getMonth();
    	   	FromDay = DateFromPick.getDayOfMonth();
    	   	ToYear = DateToPick.getYear();
    	   	ToMonth = DateToPick.getMonth();
    	   	ToDay = DateToPick.getDayOfMonth();
		    if(OnAccept != null) {
				OnAccept.doStuff();
		    }
			cancel();
       }
	};
}
