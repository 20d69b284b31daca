package android.requisites.views.screen;

import android.content.Context;
import android.requisites.Log;
import android.util.AttributeSet;
import android.view.View;

/**
 * View mit automatischer Berechnung der Größe.
 * Es kann neben den Standardattributen auch das Attribut "layout_fit" verwendet werden
 * wenn nur eine Ausdehnung gesetzt ist.<br>
 */
public class ScreenView extends View {
    private Screen screen = new Screen();
    public ScreenView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        screen.TAG = "ScreenView";
        screen.screen_init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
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
