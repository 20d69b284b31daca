package android.requisites.views.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class SliderAdapter extends FragmentPagerAdapter {

    //ArrayList <Fragment> to keep track of Fragments.
    private ArrayList <Fragment> mFragments = new ArrayList<>();
    private FragmentManager fragmentManager;

    //Constructor of this class.
    public SliderAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    //Get Fragment method.
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    //Disable item position cache.
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged, so
        // pages are rebuilt after clearAll and addFragment.
        return POSITION_NONE;
    }

    //Get Fragment count.
    @Override
    public int getCount() {
        return mFragments.size();
    }

    //Clear all fragments.
    public void clearAll() {
        // FragmentPagerAdapter reattaches fragments it finds in the manager instead of calling
        // getItem, so they are removed from the manager, at once, before the list is emptied.
        for(int i=0; i<mFragments.size(); i++) {
            //Remove the fragment.
            fragmentManager.beginTransaction().remove(mFragments.get(i)).commitNow();
        }
        mFragments.clear();
    }

    //Add a fragment to the SliderAdapter.
    public void addFragment(Fragment f) {
        mFragments.add(f);
    }
}
