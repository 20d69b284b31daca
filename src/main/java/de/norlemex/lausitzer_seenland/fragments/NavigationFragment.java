/*
 * Provides the bottom navigation bar: it inflates its layout and wires one shared click listener
 * to four tab views (menu, events, search and media). A click maps the tab's view id to a fragment
 * id read from BaseAppData and asks the activity's SodosFragmentManager to make that branch
 * active.
 */
package de.norlemex.lausitzer_seenland.fragments;

import android.os.Bundle;
import android.requisites.Log;
import android.requisites.data_mng.BaseAppData;
import android.requisites.fragments.SodosFragmentManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.R;

public class NavigationFragment extends Fragment {

	/**
	 * Shared by all four tabs. The switch on the clicked view's id picks the target fragment id,
	 * and any other view id returns without touching the fragment manager.
	 */
	View.OnClickListener navigationTab = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SodosFragmentManager mFMan = MainActivity.get().getSodosFM();
			int setFragment_ID = 0;
			switch(v.getId()){
				case R.id.fragment_navigation_ic_menu_layout:
					Log.d(NavigationFragment.this.getClass().getSimpleName(), "clicked menu");
					setFragment_ID = BaseAppData.AppValueI("FRAG_MENU_ID");
					break;
				case R.id.fragment_navigation_ic_events_layout:
					Log.d(NavigationFragment.this.getClass().getSimpleName(), "clicked events");
					setFragment_ID = BaseAppData.AppValueI("FRAG_EVENTS_ID");
					break;
				case R.id.fragment_navigation_ic_search_layout:
					Log.d(NavigationFragment.this.getClass().getSimpleName(), "clicked search");
					setFragment_ID = BaseAppData.AppValueI("FRAG_SEARCH_ID");
					break;
				case R.id.fragment_navigation_ic_media_layout:
					Log.d(NavigationFragment.this.getClass().getSimpleName(), "clicked media");
					setFragment_ID = BaseAppData.AppValueI("FRAG_MEDIA_ID");
					break;
				default:
					return;
			}
			// When setActiveBranch returns 2 the branch is also cleared with false; any other
			// result leaves it as it is.
			if (mFMan.setActiveBranch(setFragment_ID, null)==2) { mFMan.clearBranch(false); }
		}
	};

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_navigation,container,false);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The tabs are looked up through the activity, so the fragment's inflated layout must
		// already be attached to the activity's views; this holds here, after onCreateView.
		getActivity().findViewById(R.id.fragment_navigation_ic_menu_layout).setOnClickListener(navigationTab);
		getActivity().findViewById(R.id.fragment_navigation_ic_events_layout).setOnClickListener(navigationTab);
		getActivity().findViewById(R.id.fragment_navigation_ic_search_layout).setOnClickListener(navigationTab);
		getActivity().findViewById(R.id.fragment_navigation_ic_media_layout).setOnClickListener(navigationTab);
	}
}
