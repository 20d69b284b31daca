/*
 * Shows the search screen: setup opens a text-input dialog, and a confirmed term becomes a
 * CategoryItem carrying that term. That item is handed to a new CategoryFragment pushed on top of
 * the fragment stack, while cancelling the dialog goes back instead. While the fragment is
 * resumed, an ImageChange task runs on its root view; onResume creates and starts it and onPause
 * cancels and drops it, so the two calls must stay paired.
 */
package de.norlemex.lausitzer_seenland.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.requisites.Log;
import android.requisites.Util;
import android.requisites.data_mng.BaseAppData;
import android.requisites.fragments.BaseFragment;
import android.text.InputType;
import android.widget.EditText;

import de.norlemex.lausitzer_seenland.MainActivity;
import de.norlemex.lausitzer_seenland.R;
import de.norlemex.lausitzer_seenland.fragments.data.CategoryItem;
import de.norlemex.lausitzer_seenland.helper.ImageChange;

public class SearchFragment extends BaseFragment {

	public SearchFragment() {
		super(BaseAppData.AppValueI("FRAG_SEARCH_ID"), R.layout.fragment_search);
	}

	private ImageChange ImageChangeInst;

	@Override public String getHeadline() {
		return "SearchView";
	}

	@Override public void onPause() {
		super.onPause();
		// Relies on onResume having created the task; the field is nulled so a fresh task is
		// started on the next resume.
		ImageChangeInst.cancel(false);
		ImageChangeInst = null;
	}

	@Override public void onResume() {
		super.onResume();

		ImageChangeInst = new ImageChange(getActivity().findViewById(R.id.fragment_search));
		Util.execAsyncTask(ImageChangeInst, true);
	}

	@Override protected void setupView() {
		MainActivity.get().getHeadFrag().setHeadline(getResources().getString(R.string.nav_ic_search));
		showSearchDialogue();
		MainActivity.get().sendRequestInfo(getHeadline());
	}

	private void showSearchDialogue(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Suche");
		builder.setMessage("Bitte geben sie den Suchbegriff ein");
		// Set up the input
		final EditText input = new EditText(getActivity());
		input.setInputType( InputType.TYPE_CLASS_TEXT);
		builder.setView(input);
		// Set up the buttons
		builder.setPositiveButton("Suchen", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				Log.i(SearchFragment.this.getClass().getSimpleName(), "setPositiveButton");
				String searchTerm = input.getText().toString();
				doSearch(searchTerm);
			}
		});
		builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Cancelling fires the cancel listener below, so both the Cancel button and a
				// dialog dismissed as cancelled end in goBack.
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MainActivity.get().getSodosFM().goBack();
			}
		});

		builder.show();
	}

	private void doSearch(String term){
		CategoryItem item = new CategoryItem(getResources().getString(R.string.nav_ic_search), term );
		// The results fragment gets the search fragment id, not the menu id that
		// CategoryItem.select uses for categories.
		CategoryFragment bf = new CategoryFragment(BaseAppData.AppValueI("FRAG_SEARCH_ID"));
		bf.addData(item);
		MainActivity.get().getSodosFM().setFragmentOnTop(bf);

		MainActivity.get().sendRequestInfo(getHeadline() + " - Suche: " + term);
	}
}
