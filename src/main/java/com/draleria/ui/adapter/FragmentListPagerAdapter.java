/*
 * Pages a list of fragments in a ViewPager. The list is either passed to the constructor or
 * created empty and filled through addFragments, which notifies the pager. getItem and getCount
 * read the list directly. instantiateItem makes sure each position holds the list's fragment: if
 * the fragment manager hands back a different instance, that instance is removed and the list's
 * fragment is added in its place under the same tag.
 */
package com.draleria.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于Fragment的PagerAdapter
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set by both constructors. instantiateItem uses it to open its replacement transaction.
     */
    private FragmentManager fragmentManager = null;
    /**
     * Page fragments in display order. When passed to the two-argument constructor, this is the
     * caller's own list and not a copy.
     */
    private List<Fragment> fragments = null;

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
    }

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = list;
    }

    /**
     * Add Fragments to the list
     */
    public void addFragments(List<Fragment> list) {
        if (list != null) {
            fragments.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Get Fragment count
     */
    public int getFragmentCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass first looks up a fragment by its generated tag, so the result may not be
        // the list's entry at this position.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The tag is kept before the swap so that the replacement is registered under the name the
        // superclass will look for at this position later.
        final String tag = fragment.getTag();

        // Swap in the list's fragment under the same tag when the manager holds another one
        if (!fragment.equals(fragments.get(position))) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment);
            fragment = fragments.get(position);
            ft.add(container.getId(), fragment, tag);
            ft.attach(fragment);
            ft.commit();
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

}
