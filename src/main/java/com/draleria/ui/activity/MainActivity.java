/*
 * Hosts five tab pages in a ViewPager and keeps the RadioGroup tab bar and the pager in step in
 * both directions. It also listens on two buses. Event objects from RxBus1 set reload or clear
 * flags and replace the liked-article list. Named rxManager events pass follow and join status to
 * the home and discovery fragments, or jump back to the home tab. The flags are exposed through
 * public getters and setters so other code can read and reset them; within this class events only
 * ever set them to true.
 */
package com.draleria.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.draleria.R;
import com.draleria.http.RxBus1;
import com.draleria.model.Event;
import com.draleria.model.FollowStatus;
import com.draleria.ui.fragment.FragmentCart;
import com.draleria.ui.fragment.FragmentDiscovery;
import com.draleria.ui.fragment.FragmentGroup;
import com.draleria.ui.fragment.FragmentHome;
import com.draleria.ui.fragment.FragmentUsercenter;
import com.draleria.util.Constants;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 主界面：首页、发现、团购、购物车、我的 五个标签
 */
public class MainActivity extends BaseActivity {

    /**
     * Index i here is pager page i, so this order must match the order fragments are added in
     * onCreate; for example, tab_cart at index 3 is the cart page that selectTab(3) shows.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_find, R.id.tab_group, R.id.tab_cart, R.id.tab_mine};

    private ViewPager viewPager = null;
    private RadioGroup tabGroup = null;
    /**
     * Filled once in onCreate; the pager adapter serves items straight from this list, so its
     * order is the page order.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Home and discovery are kept in their own fields because the rxManager handlers call methods
     * on them directly.
     */
    private FragmentHome fragmentHome = null;
    private FragmentDiscovery fragmentDiscovery = null;

    // 购物车需重新加载
    private boolean cartReloadNeeded = false;
    // 购物车需清空一次
    private boolean cartClearNeeded = false;
    // 发现页需重新加载
    private boolean discoveryReloadNeeded = false;
    // 首页需重新加载
    private boolean homeReloadNeeded = false;
    // 团购页需重新加载
    private boolean groupReloadNeeded = false;
    // 点赞过的文章
    private List<String> likedArticleIds = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragmentHome = FragmentHome.newInstance();
        fragmentDiscovery = FragmentDiscovery.newInstance();
        fragments.add(fragmentHome);
        fragments.add(fragmentDiscovery);
        fragments.add(FragmentGroup.newInstance());
        fragments.add(FragmentCart.newInstance(0));
        fragments.add(FragmentUsercenter.newInstance());

        viewPager = findViewTyped(R.id.viewpager);
        // A limit of size minus one (4 for five pages) keeps every page alive, so switching tabs
        // does not tear down a fragment's view.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        tabGroup = findViewTyped(R.id.tab_group_bar);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A linear scan maps the checked radio id to its page index; an id not in TAB_IDS
                // leaves the page unchanged.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        // Passing false jumps to the page without a scroll animation.
                        viewPager.setCurrentItem(i, false);
                    }
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This is the reverse direction: a swipe checks the matching radio button, and the
                // checked listener then asks for the page that is already shown.
                tabGroup.check(TAB_IDS[position]);
            }
        });

        // Only Event instances are handled; any other object on this bus is ignored.
        addSubscription(RxBus1.getInstance().toObserverable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof Event) {
                    onEvent((Event) o);
                }
            }
        }));
        // The EVENT_8 payload is cast to FollowStatus, so any other payload type throws
        // ClassCastException. Home and discovery both receive the same status; postFollowStatus is
        // one sender.
        rxManager.on("EVENT_8", new Action1<Object>() {
            @Override
            public void call(Object o) {
                fragmentHome.refreshFollowStatus((FollowStatus) o);
                fragmentDiscovery.onFollowStatusChanged((FollowStatus) o);
            }
        });
        // The EVENT_9 payload is cast to String before it reaches the home fragment.
        rxManager.on("EVENT_9", new Action1<Object>() {
            @Override
            public void call(Object o) {
                fragmentHome.refreshJoinStatus((String) o);
            }
        });
        rxManager.on("EVENT_13", new Action1<Object>() {
            @Override
            public void call(Object o) {
                selectHomeTab();
            }
        });
    }

    /**
     * Unknown actions fall through untouched. Login and logout both mark home, discovery and group
     * for reload. Login reloads the cart, while logout asks for a one-time clear instead.
     */
    private void onEvent(Event event) {
        switch (event.action) {
            case Constants.cartChangedAction:
                // refresh and toCart are independent: an event with toCart true and refresh false
                // switches to the cart page without marking it for reload.
                if (event.refresh) {
                    cartReloadNeeded = true;
                }
                if (event.toCart) {
                    selectTab(3);
                }
                break;
            case Constants.loginAction:
                cartReloadNeeded = true;
                discoveryReloadNeeded = homeReloadNeeded = groupReloadNeeded = true;
                break;
            case Constants.orderCreatedAction:
                cartReloadNeeded = true;
                break;
            case Constants.logoutAction:
                cartClearNeeded = true;
                discoveryReloadNeeded = homeReloadNeeded = groupReloadNeeded = true;
                break;
            case Constants.likedArticlesAction:
                // This is an unchecked cast, and the list in event.data becomes the stored list
                // itself.
                likedArticleIds = (List<String>) event.data;
                break;
        }
    }

    /**
     * index must be 0 to 4, or the array access throws. Checking the radio button moves the pager
     * through the checked listener set in onCreate.
     */
    private void selectTab(int index) {
        tabGroup.check(TAB_IDS[index]);
    }

    public void selectHomeTab() {
        selectTab(0);
    }

    public void selectFindTab() {
        selectTab(1);
    }

    public void postFollowStatus(FollowStatus status) {
        // Posting through rxManager routes the status to the EVENT_8 handler in onCreate, which
        // passes it to both fragments.
        rxManager.post("EVENT_8", status);
    }

    /**
     * Returns the stored list itself, so changes made by the caller are seen by later callers.
     */
    public List<String> getLikedArticleIds() {
        return likedArticleIds;
    }

    public void clearLikedArticleIds() {
        // This assigns a new list instead of clearing the old one, so a list returned earlier by
        // getLikedArticleIds keeps its contents.
        likedArticleIds = new ArrayList<>();
    }

    public boolean isCartReloadNeeded() {
        return cartReloadNeeded;
    }

    public void setCartReloadNeeded(boolean cartReloadNeeded) {
        this.cartReloadNeeded = cartReloadNeeded;
    }

    public boolean isCartClearNeeded() {
        return cartClearNeeded;
    }

    public void setCartClearNeeded(boolean cartClearNeeded) {
        this.cartClearNeeded = cartClearNeeded;
    }

    public boolean isDiscoveryReloadNeeded() {
        return discoveryReloadNeeded;
    }

    public void setDiscoveryReloadNeeded(boolean discoveryReloadNeeded) {
        this.discoveryReloadNeeded = discoveryReloadNeeded;
    }

    public boolean isHomeReloadNeeded() {
        return homeReloadNeeded;
    }

    public void setHomeReloadNeeded(boolean homeReloadNeeded) {
        this.homeReloadNeeded = homeReloadNeeded;
    }

    public boolean isGroupReloadNeeded() {
        return groupReloadNeeded;
    }

    public void setGroupReloadNeeded(boolean groupReloadNeeded) {
        this.groupReloadNeeded = groupReloadNeeded;
    }
}
