/*
 * Reads position and size attributes from a view's XML and, on each measure, turns them into
 * margins and a width and height for the view that owns it. screen_init runs once from the owning
 * view's constructor, and screen_measure runs from its onMeasure. Each measure restores the
 * declared sizes, then fills in a missing size from the other one (layout_fit), the parent's size,
 * or the view's layout params.
 */
package android.requisites.views.screen;

import android.content.Context;
import android.content.res.TypedArray;
import android.requisites.Log;
import android.requisites.R;
import android.requisites.Util;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Bereitstellung der Componenten von ScreenView, ScreenImageView und ScreenProgressBar.
 */
public class Screen
{
    protected String TAG;
    protected int LayoutX, LayoutY, LayoutW, LayoutH;
    protected boolean LayoutFit;
    // The sizes as declared. LayoutW and LayoutH are worked out from them anew on every measure, so
    // a size taken from a parent not yet laid out is not kept.
    private int DeclaredW, DeclaredH;

    protected void screen_init(Context context, AttributeSet attrs)
    {
        try
        {
            // If any read throws, the error is only logged, and the fields not yet set keep their
            // defaults of 0 and false.
            final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,R.styleable.ScreenLayout, 0, 0);
            LayoutX = Util.getW(ta.getFloat(R.styleable.ScreenLayout_layout_x, 0f));
            LayoutY = Util.getH(ta.getFloat(R.styleable.ScreenLayout_layout_y, 0f));
            float tmpF = ta.getFloat(R.styleable.ScreenLayout_layout_w, -1f);
            // A missing or negative width is stored as -1, the marker that screen_measure later
            // fills in.
            LayoutW = (tmpF < 0f) ? -1 : Util.getW(tmpF);
            tmpF = ta.getFloat(R.styleable.ScreenLayout_layout_h, -1f);
            LayoutH = (tmpF < 0f) ? -1 : Util.getH(tmpF);
            LayoutFit = ta.getBoolean(R.styleable.ScreenLayout_layout_fit, false);
            ta.recycle();
            DeclaredW = LayoutW;
            DeclaredH = LayoutH;
        }
        catch (Exception e) { Log.e(TAG, e); }
    }

    /**
     * A size that ends up negative (match_parent or wrap_content) is left to the view's own measure.
     */
    protected void screen_measure(View v) throws Exception
    {
        // Each measure starts again from the XML values, so a size filled in on an earlier pass is
        // worked out anew.
        LayoutW = DeclaredW;
        LayoutH = DeclaredH;
        // Throws ClassCastException unless the layout params carry margins; the calling views
        // catch and log it.
        final ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
        if ( LayoutX >= 0 ) mp.leftMargin = LayoutX;
        if ( LayoutY >= 0 ) mp.topMargin = LayoutY;
        if ( (LayoutW>=0) && (LayoutH<0) )
        {
            if ( LayoutFit )
            {
                // With layout_fit the view becomes square: a width of 200 gives a height of 200.
                LayoutH = LayoutW;
            }
            else
            {
                final View parentView = (View)v.getParent();
                // If the parent matches its own parent's height, this height is the parent's
                // height less the vertical margins, e.g. 800 - 20 - 10 = 770; otherwise the raw
                // layout height is used, which is negative for match_parent or wrap_content.
                if ( parentView.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT )
                    LayoutH = parentView.getHeight() - mp.topMargin - mp.bottomMargin;
                else
                    LayoutH = mp.height;
            }
        }
        else if ( (LayoutW<0)&&(LayoutH>=0) )
        {
            if ( LayoutFit )
            {
                LayoutW = LayoutH;
            }
            else
            {
                final View parentView = (View)v.getParent();
                if ( parentView.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT )
                    LayoutW = parentView.getWidth() - mp.leftMargin - mp.rightMargin;
                else
                    LayoutW = mp.width;
            }
        }
        else if ( (LayoutW<0)&&(LayoutH<0) )
        {
            // With neither size declared the layout params decide, and negative values make the
            // view fall back to its own onMeasure.
            LayoutW = mp.width;
            LayoutH = mp.height;
        }
    }

}
