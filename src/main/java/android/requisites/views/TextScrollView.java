/*
 * A single-line, non-ellipsized TextView that scrolls its text in a loop. It pads the text with a
 * space gap, appends a second copy, and drives a linear Scroller across the width of one copy plus
 * the gap. Paused stays true while a scroll should keep looping. computeScroll restarts the scroll
 * each time it finishes, and pauseScroll clears the flag and aborts the scroll, which stops the
 * loop.
 */
package android.requisites.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.requisites.Log;
import android.requisites.R;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class TextScrollView extends TextView{
    private final String TAG="TextScrollView";

    private Scroller ScrollerInst;
    private boolean Paused;
    private String ScrollText;

    public TextScrollView(Context context) {
        super(context);
        setSingleLine();
        setEllipsize(null);
        Paused=true;
    }

    public TextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(null);

        try {
            TypedArray TypedAttrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextScrollView, 0, 0);
            Paused = TypedAttrArray.getBoolean(R.styleable.TextScrollView_paused, true);
            TypedAttrArray.recycle();

            // resumeScroll acts only when the styled paused attribute is false, so the view then
            // starts scrolling as soon as it is built.
            resumeScroll();
        } catch(Exception exc){
            Log.e(TAG,"TextScrollView",exc);
        }
    }

    public void startScroll() {
        Paused=false;
        resumeScroll();
    }

    private void resumeScroll(){
        try {
            if(!Paused) {
                String text = getText().toString();
                // A restart finds the text it shows already padded and doubled, so it scrolls the
                // text it was given.
                if (ScrollText != null && text.equals(ScrollText + "                                " + ScrollText)) text = ScrollText;
                ScrollText = text;
                setText(text + "                                ");

                setHorizontallyScrolling(true);
                ScrollerInst = new Scroller(getContext(), new LinearInterpolator());
                setScroller(ScrollerInst);
                // The width is measured while the text is one copy plus the gap, so the scroll
                // ends exactly where the second copy starts, and restarting at 0 looks seamless.
                int scrollingLen = calculateScrollingLen();
                setText(text + "                                " + text);
                // The duration is 12 ms per pixel, e.g. a 500-pixel span takes 6000 ms.
                final int scrollDuration = scrollingLen * 12;

                setVisibility(VISIBLE);
                ScrollerInst.startScroll(0, 0, scrollingLen, 0, scrollDuration);
                // Setting the flag after starting lets computeScroll loop the scroll; the next
                // startScroll clears it again before rebuilding the text.
                Paused = true;
            }
        }
        catch (Exception exc){
            Log.e(TAG,"resumeScroll",exc);
        }
    }

    private int calculateScrollingLen() {
        Paint mPaint = new Paint();
        mPaint.setTextSize(getTextSize());
        return (int)mPaint.measureText(getText().toString());
    }

    public void pauseScroll(){
        // Only a running scroll is stopped. Clearing the flag before aborting keeps computeScroll
        // from restarting the finished scroller.
        if(ScrollerInst!=null && Paused){
            Paused=false;
            ScrollerInst.abortAnimation();
        }
    }

    @Override
    public void computeScroll()
    {
        super.computeScroll();
        if(ScrollerInst!=null){
            if (ScrollerInst.isFinished() && Paused) {
                startScroll();
            }
        }
    }

    public boolean isPaused(){
        return Paused;
    }
}
