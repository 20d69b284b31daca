/*
 * An ArrayList used as a stack of fragments tagged with a branch id. The last element is the
 * visible top, and the lookups return null instead of throwing when the list is too short.
 */
package android.requisites.fragments;

import java.util.ArrayList;

public class FragmentBranch extends ArrayList<BaseFragment> {

	private static final long serialVersionUID = 1L;

	private final int ID;
	
	protected FragmentBranch(int id) {
		ID = id;
	}
	
	protected int getId() {
		return ID;
	}
	
	protected void removeLastFragment() {
		if(size() > 0) {
			remove(size() - 1);
		}
	}
	
	protected BaseFragment getCurrentFragment() {
		int fragIndex = size() - 1;
		if(fragIndex >= 0) {
			return get(fragIndex);
		} else {
			return null;
		}
	}
	
	/**
	 * For a stack A, B, C this returns B; it returns null when the stack holds one fragment or
	 * none.
	 */
	protected BaseFragment getPreviousFragment() {
		int fragIndex = size() - 2;
		if(fragIndex >= 0) {
			return get(fragIndex);
		} else {
			return null;
		}
	}

}
