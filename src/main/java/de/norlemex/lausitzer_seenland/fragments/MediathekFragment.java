/*
 * A CategoryFragment fixed to the media category id from the app values; after the usual setup it
 * sends a statistics request named by its headline.
 */
package de.norlemex.lausitzer_seenland.fragments;

import android.annotation.SuppressLint;
import android.requisites.data_mng.BaseAppData;

import de.norlemex.lausitzer_seenland.MainActivity;

@SuppressLint("ValidFragment")
public class MediathekFragment extends CategoryFragment {
    public MediathekFragment() {
        super(BaseAppData.AppValueI("FRAG_MEDIA_ID"));
    }

    @Override
    protected void setupView() {
        super.setupView();

        //Statistics
        MainActivity.get().sendRequestInfo(getHeadline());
    }
}
