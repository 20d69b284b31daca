/*
 * Base for fragments shown by the branch manager. The view is inflated from FRAGMENTLAYOUT, and
 * setupView builds it once the activity exists. Loaded turns true BlendTime milliseconds later on
 * the main thread, and doneLoading then runs. prepare must run before the fragment is attached for
 * its delay to apply; a fragment that was never prepared waits 0 ms. Subclasses override the empty
 * hooks and back, which returns true when the manager may navigate away.
 */
package android.requisites.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.requisites.Log;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public abstract class BaseFragment extends Fragment {

	private static final String TAG = "BaseFragment";
	
	/**
	 * Null when the lookup failed at class load, in which case onDetach skips the reset.
	 */
	private static final Field sChildFragmentManagerField;
	
	static {
		Field f = null;
		try {
			f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
		} catch (NoSuchFieldException e) {
			Log.e(TAG, "Error getting mChildFragmentManager field", e);
		}
		sChildFragmentManagerField = f;
	}
	
	public final int ID;
	public final int FRAGMENTLAYOUT;
	protected ArrayList<Object> Data = new ArrayList<Object>();
	private int BlendTime;
	private boolean Loaded;
	
	public BaseFragment(int id, int fragLayout) {
		this.ID = id;
		FRAGMENTLAYOUT = fragLayout;		
	}
	
	protected boolean isLoaded() {
		return Loaded;
	}
	
	/**
	 * Marks the fragment as not ready, so the manager's isLoaded blocks navigation until the
	 * delayed runnable in onActivityCreated runs.
	 */
	protected void prepare(int blendTime) {
		Loaded = false;
		BlendTime = blendTime;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		destroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(FRAGMENTLAYOUT, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupView();
		// Data is cleared only after setupView, so items added before attachment can be read there
		// but are gone afterwards.
		Data.clear();
		// With BlendTime 500, Loaded stays false for half a second after this call, and then
		// doneLoading runs on the main thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				Loaded = true;
				doneLoading();
			}
		}, BlendTime);
	}
	
	protected void destroyView() {
		
	}
	
	public void doneLoading() {
		
	}
	
	protected boolean back() {
		return true;
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    // Sets the superclass's private child manager reference to null after every detach.
	    if (sChildFragmentManagerField != null) {
	        try {
	            sChildFragmentManagerField.set(this, null);
	        } catch (Exception e) {
	            Log.e(TAG, "Error setting mChildFragmentManager field", e);
	        }
	    }
	}
	
	public void addData(Object dat) {
		Data.add(dat);
	}
	
	public void clearData() {
		Data.clear();
	}
	
	protected abstract void setupView();
	public abstract String getHeadline();

}
