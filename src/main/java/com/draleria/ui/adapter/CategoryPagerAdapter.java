/*
 * Pages a list of fragments in a ViewPager and titles each page from a category list when one is
 * set, or from a fixed three-entry title array otherwise. The fragments come from the list given
 * to the constructor or are added later through addFragments, which notifies the pager. When the
 * fragment manager returns a fragment for a position that is not the list's entry, instantiateItem
 * swaps in the list's fragment so that the page shows it.
 */
package com.draleria.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.draleria.model.Cate;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于Fragment的PagerAdapter
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set by both constructors. instantiateItem uses it to open its replacement transaction.
     */
    private FragmentManager fragmentManager = null;
    /**
     * Page fragments in display order: pager position n maps to index n here. When passed to the
     * two-argument constructor, the caller's list is used as is.
     */
    private List<Fragment> fragments = null;
    private List<Cate.CategoryBean> categories;
    /**
     * Fallback titles, indexed by position and used only while categories is null. setTitles
     * replaces them, so an array shorter than the page count makes the later positions fail.
     */
    private String[] titles = new String[]{"送给自己", "送给朋友", "朋友送我"};

    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
    }

    public CategoryPagerAdapter(FragmentManager fm, List<Fragment> list) {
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
        // FragmentPagerAdapter first looks up an existing fragment by its generated tag, so after
        // a restore this may be an instance other than the one in the list.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The tag is saved before any swap so that the replacement is registered under the name
        // the superclass will look up for this position next time.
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
        // Category names take priority. For example, with categories set, position 1 shows the
        // second category's name, and without them it shows the second fixed title.
        return categories != null ? categories.get(position).getCatName() : titles[position];
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    /**
     * Neither this setter nor setTitles calls notifyDataSetChanged, so the pager is not told about
     * new titles.
     */
    public void setCategories(List<Cate.CategoryBean> categories) {
        this.categories = categories;
    }
}
