/*
 * FragmentStatePagerAdapter that shows one TutorialPageFragment for each page in the list. getItem
 * builds the fragment from the page at that position, and the count follows the list size.
 */
package com.melvabex.orderalert.library.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melvabex.orderalert.library.fragments.TutorialPageFragment;
import com.melvabex.orderalert.library.model.tutorial.TutorialPage;

import java.util.ArrayList;

public class TutorialSlidePagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<TutorialPage> mTutorialPages;

    public TutorialSlidePagerAdapter(FragmentManager fragmentManager, ArrayList<TutorialPage> pages) {
        super(fragmentManager);

        mTutorialPages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // The state pager can destroy off-screen fragments and call this again, so each call
        // builds a fresh instance.
        return TutorialPageFragment.newInstance(getTutorialPage(position));
    }

    @Override
    public int getCount() {
        return mTutorialPages.size();
    }

    public TutorialPage getTutorialPage(int position) {
        return mTutorialPages.get(position);
    }
}
