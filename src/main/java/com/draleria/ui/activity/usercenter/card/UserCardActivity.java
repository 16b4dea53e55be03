/*
 * Card wallet screen with three fixed tabs, backed by UserCardFragment, UserCardFriendFragment and
 * UserCardGiveMeFragment in a ViewPager. The tab titles come from CategoryPagerAdapter.
 */
package com.draleria.ui.activity.usercenter.card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.draleria.R;
import com.draleria.ui.adapter.CategoryPagerAdapter;
import com.draleria.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UserCardActivity extends BaseActivity
{
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private CategoryPagerAdapter pagerAdapter = null;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_card);
		initViews();
	}

	private void initViews(){
		setTitle("我的卡包");
		tabLayout = findViewTyped(R.id.tabs);
		viewPager = findViewTyped(R.id.viewpager);

		tabLayout.setTabMode(TabLayout.MODE_FIXED);

		List<Fragment> fragments = new ArrayList<>();
		fragments.add(UserCardFragment.newInstance());
		fragments.add(UserCardFriendFragment.newInstance());
		fragments.add(UserCardGiveMeFragment.newInstance());

		pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(pagerAdapter);
		// With three pages, a limit of 3 keeps every page's fragment attached while the user
		// switches tabs.
		viewPager.setOffscreenPageLimit(3);
		tabLayout.setupWithViewPager(viewPager);
		// Called after setupWithViewPager, so the tabs are rebuilt from the adapter's page titles.
		tabLayout.setTabsFromPagerAdapter(pagerAdapter);
		// The screen opens on the first tab.
		viewPager.setCurrentItem(0);
	}
}
