/*
 * Exercises the library's dialogs and notifications on a test activity from LibraryTest. This
 * covers the date-and-time and date-range pickers, Util's three-button message and text box, the
 * two progress dialogs and notifications that open the app. Callbacks are BaseEvent listeners
 * writing into one-element arrays or lists, since captured locals cannot be reassigned. Where a
 * listener is posted to the main looper, the test idles the looper before checking.
 */
package requisites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.requisites.R;
import android.requisites.Util;
import android.requisites.event.BaseEvent;
import android.requisites.views.CustomDateAndTimeDialog;
import android.requisites.views.CustomDateFromAndDateToDialog;
import android.requisites.views.ProgressSimpleDialog;
import android.requisites.views.ProgressSplitDialog;
import android.text.InputType;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.StartActivity;

public class DialogsTest extends LibraryTest {
    /**
     * Returns an Event0 that adds one to count[0] on each call; the array lets the caller read the
     * count afterwards.
     */
    private static BaseEvent.Event0 counter(int[] count) {
        return new BaseEvent.Event0() {
            @Override
            public void doStuff() {
                count[0]++;
            }
        };
    }

    @Test
    public void dateAndTimeDialogGivesPickedValuesAndRestoresOnCancel() {
        int[] accepted = {0};
        CustomDateAndTimeDialog dialog = new CustomDateAndTimeDialog(activity, counter(accepted));
        dialog.show();
        ((DatePicker) dialog.findViewById(R.id.date_and_time_datepicker)).updateDate(2026, 5, 15);
        ((TimePicker) dialog.findViewById(R.id.date_and_time_timepicker)).setHour(18);
        ((TimePicker) dialog.findViewById(R.id.date_and_time_timepicker)).setMinute(30);
        dialog.findViewById(R.id.date_and_time_accept).performClick();
        assertEquals(1, accepted[0]);
        assertEquals("15.06.2026 18:30", dialog.getFormatedDate());

        ((DatePicker) dialog.findViewById(R.id.date_and_time_datepicker)).updateDate(2027, 0, 1);
        // Cancel must not call the accept listener, and the calendar must still hold the last
        // accepted value, so the picker change is discarded.
        dialog.findViewById(R.id.date_and_time_cancel).performClick();
        assertEquals(1, accepted[0]);
        assertEquals(new GregorianCalendar(2026, 5, 15, 18, 30), dialog.getCalDate());
    }

    @Test
    public void dateRangeDialogGivesPickedRangeAndRestoresOnCancel() {
        int[] accepted = {0};
        CustomDateFromAndDateToDialog dialog = new CustomDateFromAndDateToDialog(activity, counter(accepted));
        dialog.show();
        ((DatePicker) dialog.findViewById(R.id.date_from_to_datepicker_from)).updateDate(2026, 6, 1);
        ((DatePicker) dialog.findViewById(R.id.date_from_to_datepicker_to)).updateDate(2026, 6, 3);
        dialog.findViewById(R.id.date_from_to_datepicker_accept).performClick();
        assertEquals(1, accepted[0]);
        // The range text is the two formatted dates joined by " - "; month 6 appears as 07.
        assertEquals("01.07.2026 - 03.07.2026", dialog.getFormatedDate());
        assertEquals(new GregorianCalendar(2026, 6, 1), dialog.getDateFromCal());

        ((DatePicker) dialog.findViewById(R.id.date_from_to_datepicker_to)).updateDate(2026, 11, 24);
        // Cancel brings back the accepted to-date, and getToDay returns its day of month, 3.
        dialog.findViewById(R.id.date_from_to_datepicker_cancel).performClick();
        assertEquals(new GregorianCalendar(2026, 6, 3), dialog.getDateToCal());
        assertEquals(3, dialog.getToDay());
    }

    @Test
    public void messageWithThreeButtonsAndTextBox() {
        List<Integer> pressed = new ArrayList<>();
        // The first three labels become the positive, neutral and negative buttons; the listener
        // gets the DialogInterface constant of the pressed button.
        Util.showMessage(activity, "Frage", "Weiter?", new String[]{"Ja", "Später", "Nein", "Egal"}, (d, which) -> pressed.add(which), null);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Weiter?", shadowOf(message).getMessage().toString());
        assertEquals("Ja", message.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Später", message.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Nein", message.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        message.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The click handler runs through the main looper, so it is idled before checking.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(DialogInterface.BUTTON_NEUTRAL), pressed);

        String[] typed = {null};
        // Confirming the box passes the typed text to the Event1 listener as typed, including the
        // leading zero.
        Util.showTextBox(activity, "Postleitzahl", InputType.TYPE_CLASS_NUMBER, new BaseEvent.Event1<String>() {
            @Override
            public void doStuff(String text) {
                typed[0] = text;
            }
        }, null);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(box).getView()).setText("01968");
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("01968", typed[0]);
    }

    @Test
    public void progressDialogsCountUpAndSplitDialogReportsBack() {
        ProgressSimpleDialog simple = new ProgressSimpleDialog(activity, "Lade...", true);
        assertTrue(simple.isShowing());
        // Four steps of 0.3 add up to about 1.2, and getProgress reports 1, so fractional steps
        // add up and only the whole part is shown.
        for (int i = 0; i < 4; i++) simple.incrementProgressBy_dec(0.3f);
        assertEquals(1, simple.getProgress());

        int[] backs = {0};
        // With 4 parts, steps of 100 and 50 give (100 + 50) / 4 = 37.5, reported as 37.
        ProgressSplitDialog split = new ProgressSplitDialog(activity, "Lade...", 4, true, counter(backs));
        split.incrementProgressBy_dec(100);
        split.incrementProgressBy_dec(50);
        assertEquals(37, split.getProgress());
        // Back calls the back listener once and dismisses the dialog.
        split.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, backs[0]);
        assertFalse(split.isShowing());
    }

    @Test
    public void notificationsOpenTheApp() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification built from an activity class opens that class. One built from a package
        // name opens StartActivity instead. Ids 7 and 8 are used to look them up again.
        Util.showNotification(activity, MainActivity.class, R.drawable.default_icon, "Seefest", "Heute 20 Uhr", 7);
        Notification byClass = shadowOf(nm).getNotification(7);
        assertEquals("Seefest", shadowOf(byClass).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(byClass.contentIntent).getSavedIntent().getComponent().getClassName());

        Util.showNotification(activity, "de.norlemex.lausitzer_seenland", R.drawable.default_icon, "Hafenkonzert", "Morgen", 8);
        Notification byPackage = shadowOf(nm).getNotification(8);
        assertEquals("Morgen", shadowOf(byPackage).getContentText().toString());
        assertEquals(StartActivity.class.getName(), shadowOf(byPackage.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
