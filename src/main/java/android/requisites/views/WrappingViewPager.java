package android.requisites.views;

import android.content.Context;
import android.requisites.Log;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height follows the current page's content instead of filling the parent.
 */
public class WrappingViewPager extends ViewPager{
    private static final String TAG = "WrappingViewPager";

    public WrappingViewPager(Context context) {
        super(context);
    }

    public WrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            if (getChildCount() > 0) {
                // Height follows the fragment of the current page, as the adapter has it in place
                // (getItem would make a new one without a view).
                FragmentPagerAdapter fpa=(FragmentPagerAdapter)getAdapter();
                Fragment frag=(Fragment)fpa.instantiateItem(this, getCurrentItem());
                fpa.finishUpdate(this);
                View child = frag.getView();
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)); // Obtain the wanted size
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY); // Make it EXACT
            }
        } catch(Exception exc){
            Log.e(TAG, "onMeasure", exc);
        }

        // All pages are laid out at the current page's height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
