/*
 * Manages the app's header: the headline text, a loader indicator shared by several callers, a row
 * of left buttons, and a ViewFlipper that swaps the header for an overlay panel over a dimmed
 * background layer. Opening or closing the panel also changes the status bar color. Tapping the
 * background layer or pressing back closes the panel.
 */
package de.norlemex.lausitzer_seenland.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.requisites.Log;
import android.requisites.Util;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.norlemex.lausitzer_seenland.R;

public class HeadFragment extends Fragment {

    /**
     * Number of setLoader(true) calls not yet matched by a setLoader(false).
     */
    private int LoaderUseCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_head, container, false);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setStatusBar(false);

        TextView tv = (TextView) this.getActivity().findViewById(R.id.fragment_head_headline);
        tv.setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/SourceSansPro-Regular.ttf"));

        View mainBgLayer = getActivity().findViewById(R.id.main_bg_layer);
        mainBgLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing passes no content, so the alpha is not used on this path.
                setFlipper(null,false,144);
            }
        });
    }

    private void setStatusBar(boolean hide) {
        // Changes the status bar only on API level 21 and up, where the window can color it; below
        // that nothing happens.
        if (Util.version(21)) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // hide is true while the panel is open and selects the status bar color; false selects
            // the app color.
            window.setStatusBarColor(ContextCompat.getColor(getActivity(),hide ? R.color.app_color_statusbar : R.color.app_color));
        }
    }

    public boolean back() {
        boolean result = false;
        ViewFlipper flipper = (ViewFlipper)getActivity().findViewById(R.id.head_flipper);
        // Child 0 is the plain header. True means nothing was closed, so the caller handles back
        // itself.
        if (flipper.getDisplayedChild() == 0) result = true;
        else setFlipper(null,false,144);

        return result;
    }

    //Methods
    public void setFlipper(ViewGroup content, boolean topDistance, int bg_alpha) {
        Log.i(getClass().getSimpleName(),"setFlipper: " + content);
        ViewFlipper flipper = (ViewFlipper)getActivity().findViewById(R.id.head_flipper);
        // Each call advances one child, whether opening or closing, so open and close calls must
        // alternate to keep panel and header in step.
        flipper.showNext();

        View bgLayer = getActivity().findViewById(R.id.main_bg_layer);
        if (content == null) {
            setStatusBar(false);
            bgLayer.setVisibility(View.GONE);
        }
        else{
            setStatusBar(true);
            ViewGroup contentLayout = (ViewGroup) flipper.findViewById(R.id.head_flipper_contentlayout);
            // Any previous panel content is removed, so only one content view is shown.
            if (contentLayout.getChildCount() > 0) contentLayout.removeAllViews();
            contentLayout.addView(content);

            View topDistanceView = flipper.findViewById(R.id.head_flipper_topdistance);
            topDistanceView.setVisibility(topDistance ? View.VISIBLE : View.GONE);

            bgLayer.setVisibility(View.VISIBLE);
            // bg_alpha runs from 0 to 255; 144 gives a black layer at about 56% opacity.
            bgLayer.setBackgroundColor(Color.argb(bg_alpha,0,0,0));
            // Brought to the front so the panel sits above the visible background layer.
            flipper.bringToFront();
        }
    }

    public String getHeadline() {
        TextView tv = (TextView) getActivity().findViewById(R.id.fragment_head_headline);
        return tv.getText().toString();
    }

    public void setHeadline(String text) {
        Log.i(getClass().getSimpleName(), "Headline: " + text);
        TextView tv = (TextView) getActivity().findViewById(R.id.fragment_head_headline);
        float WANTEDTEXTSIZE = Util.isTablet() ? Util.getDP(28) : Util.getDP(20);
        float textSize;
        // A width of 0 means the view has not been laid out yet, so the wanted size is used as is.
        // Otherwise Util.getTextSizeSmaller chooses the size against 60% of the width from
        // Util.getW.
        if (tv.getWidth() > 0) {
            int textSpace = Util.getW(0.6f);
            textSize = Util.getTextSizeSmaller(text, textSpace, WANTEDTEXTSIZE, tv.getTypeface());
        } else {
            textSize = WANTEDTEXTSIZE;
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setText(text);
    }

    public void setLoader(boolean show) {
        if (show) {
            LoaderUseCount++;
            this.getActivity().findViewById(R.id.fragment_head_loader).setVisibility(View.VISIBLE);
        }
        else {
            LoaderUseCount--;
            // Hidden only when the count returns to zero: after two shows and one hide the loader
            // stays visible. INVISIBLE keeps its space in the layout.
            if (LoaderUseCount == 0) this.getActivity().findViewById(R.id.fragment_head_loader).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles the view: one already in the row is removed, any other is added, and null does
     * nothing.
     */
    public void setLeftButton(View newView) {
        if (newView != null) {
            ViewGroup vg = (ViewGroup) getActivity().findViewById(R.id.fragment_head_leftbuttons_layout);
            View v;

            for (int i = 0; i < vg.getChildCount(); i++) {
                v = vg.getChildAt(i);
                if (v == newView) {
                    vg.removeView(v);
                    return;
                }
            }
            vg.addView(newView);
        }
    }
}
