/*
 * A progress dialog that shows itself on construction, has a fixed maximum of 100, and is not
 * cancellable. It keeps a float total so that fractional steps add up instead of being lost to int
 * truncation.
 */
package android.requisites.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.requisites.Util;

public class ProgressSimpleDialog extends ProgressDialog {
    private float Progressed=0;

    @SuppressLint("NewApi")
    public ProgressSimpleDialog(Context context, String labelText, boolean determined) {
        super(context);

        setMessage(labelText);
        setIndeterminate(false);
        setProgressStyle(determined ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
        if(Util.version(11))
            setProgressNumberFormat(null);

        setCancelable(false);

        setMax(100);
        show();
    }

    /**
     * Steps of 0.4 called three times reach 1.2, and the bar shows 1 instead of staying at 0.
     */
    public void incrementProgressBy_dec(float prog){
        Progressed+=prog;
        setProgress((int)Progressed);
    }

    public void setProgress(float value){
        setProgress((int)value);
        Progressed=value;
    }
}
