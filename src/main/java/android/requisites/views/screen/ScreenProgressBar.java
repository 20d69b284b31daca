package android.requisites.views.screen;

import android.content.Context;
import android.requisites.Log;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * ProgressBar mit automatischer Berechnung der Größe.
 * Es kann neben den Standardattributen auch das Attribut "layout_fit" verwendet werden
 * wenn nur eine Ausdehnung gesetzt ist.<br>
 */
public class ScreenProgressBar extends ProgressBar {
    private Screen screen = new Screen();
    public ScreenProgressBar(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        screen.TAG = "ScreenProgressBar";
        screen.screen_init(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        try
        {
            screen.screen_measure(this);
            if (screen.LayoutW < 0 || screen.LayoutH < 0) super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            else setMeasuredDimension(screen.LayoutW, screen.LayoutH);
        }
        catch (Exception e) {Log.e(screen.TAG, "" + e);}
    }

}
