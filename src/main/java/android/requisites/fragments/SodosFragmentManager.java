/*
 * Keeps several stacks of fragments (branches) and shows the top of the active one in a single
 * container through fragment transactions. ActiveBranchIndex is the branch on screen.
 * CurrentBranchIndex, set by setBranch, is the branch that queries and edits act on, so editing a
 * branch that is not active changes only its stack, not the screen. Navigation first checks
 * isLoaded, which refuses a switch until the shown fragment's blend delay has passed.
 */
package android.requisites.fragments;

import android.requisites.event.BaseEvent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class SodosFragmentManager {
	
	private FragmentManager FragMgr;
	private final int LayoutContentId;
	private int InAnimationId;
	private int OutAnimationId;
	private ArrayList<FragmentBranch> FragmentBranches = new ArrayList<FragmentBranch>();
	private int ActiveBranchId = 0;
	/**
	 * Stays -1 until the first branch is added; goBack returns to this branch.
	 */
	private int MainBranchId = -1;
	private int ActiveBranchIndex = 0;
	private int CurrentBranchIndex = 0;
	private int BlendTime = 500;
	
	private BaseEvent.Event1<Integer> ActiveBranchEvent = null;
	
	public SodosFragmentManager(FragmentManager fragMgr, int layoutContentId) {
		FragMgr = fragMgr;
		LayoutContentId = layoutContentId;
	}
	
	public void setActiveBranchEvent(BaseEvent.Event1<Integer> abe) {
		ActiveBranchEvent = abe;
		
	}
	
	public void setBlendTime(int ms) {
		BlendTime = ms;
	}
	
	public void setInAnimationId(int animId) {
		InAnimationId = animId;
	}
	
	public void setOutAnimationId(int animId) {
		OutAnimationId = animId;
	}
	
	public boolean isLoaded() {
		// An empty active branch has nothing loading. No branches at all makes this throw.
		BaseFragment frag = FragmentBranches.get(ActiveBranchIndex).getCurrentFragment();
		return frag == null || frag.isLoaded();
	}
	
	public boolean isCurrentFragment(BaseFragment bf) {
		FragmentBranch fragBranch = FragmentBranches.get(CurrentBranchIndex);
		return bf == fragBranch.getCurrentFragment();
	}
	
	public int getBranchFragmentCount() {
		return FragmentBranches.get(CurrentBranchIndex).size();
	}	
	
	public BaseFragment getBranchFragmentFromIndex(int i) {
		FragmentBranch fragBranch = FragmentBranches.get(CurrentBranchIndex);
		return fragBranch.size() > i ? fragBranch.get(i) : null;
	}
	
	public BaseFragment getBranchFragment(int fragId) {
		FragmentBranch fragBranch = FragmentBranches.get(CurrentBranchIndex);
		for(int i = 0; i < fragBranch.size(); i++) {
			if(fragBranch.get(i).ID == fragId) {
				return fragBranch.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Only the first branch ever added puts its fragment into the container; later branches are
	 * only recorded. A branchId that already exists is ignored, and newFrag is dropped.
	 */
	public void addBranchFragment(int branchId, BaseFragment newFrag) {
		if(getBranchIndex(branchId) == -1) {
			if(MainBranchId == -1) {
				ActiveBranchId = branchId;
				MainBranchId = ActiveBranchId;
				newFrag.prepare(BlendTime);
				FragmentTransaction ft = FragMgr.beginTransaction();
				ft.add(LayoutContentId, newFrag);
				ft.commit();
			}
			int branchIndex = FragmentBranches.size();
			FragmentBranches.add(new FragmentBranch(branchId));
			FragmentBranches.get(branchIndex).add(newFrag);
		}
	}
	
	/**
	 * Pops steps fragments from the current branch and removes each one from the manager. The new
	 * top is shown only if this branch is on screen and its top changed. With stack A, B, C and
	 * steps 2, C and B are removed and A replaces C.
	 */
	public void removeBranchFragment(int steps) {
		FragmentBranch fragBranch = FragmentBranches.get(CurrentBranchIndex);
		BaseFragment curFrag = fragBranch.getCurrentFragment();
		for(int i = 0; i < steps; i++) {
			removeFragment(fragBranch.getCurrentFragment());
			fragBranch.removeLastFragment();
		}
		if(ActiveBranchIndex == CurrentBranchIndex && fragBranch.getCurrentFragment() != null && curFrag != fragBranch.getCurrentFragment()) {
			switchFragment(fragBranch.getCurrentFragment());
		}
	}
	
	/**
	 * With root set the branch is emptied; without it the first fragment is kept, so a stack of 4
	 * loses 3.
	 */
	public void clearBranch(boolean root) {
		FragmentBranch fragBranch = FragmentBranches.get(CurrentBranchIndex);
		if(root) {
			removeBranchFragment(fragBranch.size());
		} else {
			removeBranchFragment(fragBranch.size() - 1);
		}
	}
	
	/**
	 * Returns 1 while the shown fragment is still blending, 3 for an unknown branch, 2 if the
	 * branch is already active, and 0 after switching. An empty target branch gets newFrag when
	 * one is given, and the listener fires only when the branch already has a top.
	 */
	public int setActiveBranch(int branchId, BaseFragment newFrag) {
		if(!isLoaded()) {
			return 1;
		}
		int branchIndex = getBranchIndex(branchId);
		if(branchIndex >= 0) {
			if(branchIndex != ActiveBranchIndex || branchId != ActiveBranchId) {
				ActiveBranchId = branchId;
				ActiveBranchIndex = branchIndex;
				// Making a branch active also makes it the branch that later edits act on.
				CurrentBranchIndex = ActiveBranchIndex;
				BaseFragment frag = FragmentBranches.get(CurrentBranchIndex).getCurrentFragment();
				if(frag != null) {
					if(ActiveBranchEvent != null) {
						ActiveBranchEvent.doStuff(ActiveBranchId);
					}
					switchFragment(frag);
				} else if(newFrag != null) {
					setFragmentOnTop(newFrag);
				}
			} else {
				return 2;
			}
		} else {
			return 3;
		}
		return 0;
	}
	
	/**
	 * An unknown id stores -1, and later lookups through CurrentBranchIndex then throw.
	 */
	public void setBranch(int branchId) {
		CurrentBranchIndex = getBranchIndex(branchId);
	}
	
	public int getCurrentBranchId() {
		return FragmentBranches.get(CurrentBranchIndex).getId();
	}
	
	/**
	 * Ignored while the shown fragment is loading. When accepted, the fragment is pushed onto the
	 * current branch but shown only if that branch is the active one.
	 */
	public void setFragmentOnTop(BaseFragment frag) {
		if(isLoaded()) {
			if(ActiveBranchIndex == CurrentBranchIndex) {
				switchFragment(frag);
			}
			FragmentBranches.get(CurrentBranchIndex).add(frag);
		}
	}
	
	/**
	 * Nothing changes if the shown fragment's back returns false. If there is a previous fragment,
	 * it is shown and the top is popped. On branch index 0, the first branch added and so the main
	 * one, it returns true so the caller can handle leaving; any other branch falls back to the
	 * main branch.
	 */
	public boolean goBack() {
		if(!isLoaded()) {
			return false;
		} else if(FragmentBranches.get(ActiveBranchIndex).getCurrentFragment().back()) {
			BaseFragment frag = FragmentBranches.get(ActiveBranchIndex).getPreviousFragment();
			if(frag != null) {
				switchFragment(frag);
				FragmentBranches.get(ActiveBranchIndex).removeLastFragment();
			} else {
				if(ActiveBranchIndex == 0) {
					return true;
				} else {
					setActiveBranch(MainBranchId, null);
				}
			}
		}
		return false;
	}

	/**
	 * Calling prepare resets Loaded, so further navigation waits for this fragment's blend delay.
	 */
	private void switchFragment(BaseFragment newFrag) {
		newFrag.prepare(BlendTime);
		FragMgr.beginTransaction().setCustomAnimations(InAnimationId, OutAnimationId).replace(LayoutContentId, newFrag).commit();
	}
	
	private void removeFragment(BaseFragment frag) {
		FragMgr.beginTransaction().remove(frag).commit();
	}
	
	private int getBranchIndex(int branchId) {
		for(int i = 0; i < FragmentBranches.size(); i++) {
			if(branchId == FragmentBranches.get(i).getId()) {
				return i;
			}
		}
		return -1;
	}
	
}
