/*
 * Pages a list of fragments in a ViewPager and titles each page from an optional string array. The
 * list comes from the constructor or is filled through addFragments, which notifies the pager, and
 * getItem and getCount read it directly. instantiateItem keeps each position showing the list's
 * fragment by replacing, under the same tag, any other instance the fragment manager returns.
 * Titles are set separately through setTitles and read by getPageTitle.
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
public class TitledFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set by both constructors. instantiateItem uses it to open its replacement transaction.
     */
    private FragmentManager fragmentManager = null;
    /**
     * Page fragments in display order. With the two-argument constructor, this is the caller's
     * list itself.
     */
    private List<Fragment> fragments = null;
    /**
     * Optional page titles indexed by position. While this is null, every page gets an empty
     * title.
     */
    private String[] titles = null;

    public TitledFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
    }

    public TitledFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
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
        // FragmentPagerAdapter first looks up an existing fragment by its generated tag, so the
        // instance returned here may differ from the list entry, for example after a state
        // restore.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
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

    @Override
    public CharSequence getPageTitle(int position) {
        // With titles set, position 2 returns titles[2]. The array needs at least getCount
        // entries, or a later position throws ArrayIndexOutOfBoundsException.
        return titles == null ? "" : titles[position];
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }
}
