/*
 * A horizontal progress dialog, shown on construction with a maximum of 100, that spreads the bar
 * over several sub-tasks. Each reported increment is divided by the number of parts. When
 * cancellable, back-press cancel runs the optional callback.
 */
package android.requisites.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.requisites.Util;
import android.requisites.event.BaseEvent;

public class ProgressSplitDialog extends ProgressDialog {
    private float Progressed=0;

    private int SplitAmount;
    BaseEvent.Event0 BackPressEvent;

    @SuppressLint("NewApi")
    public ProgressSplitDialog(Context context, String labelText, int splitIntoXElements, boolean cancelable, BaseEvent.Event0 backPressEvt) {
        super(context);

        SplitAmount = splitIntoXElements;
        BackPressEvent=backPressEvt;

        setMessage(labelText);
        setIndeterminate(false);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if(Util.version(11))
            setProgressNumberFormat(null);

        setCancelable(cancelable);
        if(cancelable) {
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                if(BackPressEvent!=null)
                    BackPressEvent.doStuff();
                }
            });
        }

        setMax(100);
        show();
    }

    public void incrementProgressBy_dec(float prog){
        // Each part reports its own 0 to 100 scale, e.g. with 4 parts an increment of 50 adds
        // 12.5, and 100 from every part fills the bar. A SplitAmount of 0 gives a float infinity
        // rather than an exception.
        Progressed+=prog/SplitAmount;
        setProgress(Progressed);
    }

    public void setProgress(float value){
        setProgress((int)value);
        Progressed=value;
    }
}
