/*
 * Builds the home screen's category tabs. initView wires the tab strip, the pager and a throttled
 * search button, then loadCategories fetches the category list. On success it creates one
 * FragmentHomeChild per category, passing that category's URL. The first child gets position -10
 * and the rest get 0. The pager's adapter is set only after the response arrives, so the tabs stay
 * empty until then; an error or unsuccessful response shows its message as a toast.
 */
package com.draleria.ui.fragment;

import timber.log.Timber;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding.view.RxView;
import com.draleria.R;
import com.draleria.util.AppUtils;
import com.draleria.http.Home;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.Cate;
import com.draleria.ui.adapter.CategoryPagerAdapter;
import com.draleria.ui.activity.home.SearchActivity;
import com.draleria.widget.WebViewPager;

import in.srain.cube.views.ptr.indicator.GifView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FragmentHomeNew extends BaseFragment {
    private TabLayout tabLayout;
    private WebViewPager viewPager;
    private CategoryPagerAdapter adapter = null;

    public static FragmentHomeNew newInstance() {
        Timber.d("=== FragmentHomeNew ===");
        return new FragmentHomeNew();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_new;
    }

    @Override
    protected void initView() {
        tabLayout = findView(R.id.tabs);
        viewPager = findView(R.id.viewpager);
        // Scrollable mode lets any number of category tabs fit the strip by scrolling.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        loadCategories();
        // throttleFirst lets only the first click in each two-second window through, so rapid taps
        // open one search screen, started with TYPE 1.
        RxView.clicks(findView(R.id.actionButton2))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        openSearch((Void) o);
                    }

                    public void openSearch(Void aVoid) {
                        startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("TYPE", 1));
                    }
                });
    }

    void loadCategories() {
        Home.hmGoodsCate()
                .compose(RxSchedulersHelper.<Response>io_main(this))
                .subscribe(new RxSubscriber<Response>() {
                    @Override
                    public void _onNext(Response response) {
                        handleResponse(response);
                    }

                    // The response is read as Response<Cate>; with null data or a null or empty
                    // category list nothing is built and no message is shown.
                    public void handleResponse(Response<Cate> response) {
                        if (response.isSuc()) {
                            Cate data = response.getData();
                            if (data != null) {
                                List<Fragment> fragments = new ArrayList<>();
                                List<Cate.CategoryBean> categories = data.getCategory();
                                if (categories != null) {
                                    int categoryCount = categories.size();
                                    if (categoryCount != 0) {
                                        for (int i = 0; i < categoryCount; i++) {
                                            // Only index 0 gets -10, which
                                            // FragmentHomeChild.onActivityCreated uses to mark
                                            // itself visible at once; three categories give
                                            // positions -10, 0, 0.
                                            fragments.add(FragmentHomeChild.newInstance(categories.get(i).getUrl(), i == 0 ? -10 : 0));
                                        }
                                        adapter = new CategoryPagerAdapter(getChildFragmentManager(), fragments);
                                        adapter.setCategories(categories);
                                        viewPager.setAdapter(adapter);
                                        // An offscreen limit equal to the category count keeps
                                        // every page's fragment and web view alive; with five
                                        // categories, all five stay loaded while swiping.
                                        viewPager.setOffscreenPageLimit(categoryCount);
                                        tabLayout.setupWithViewPager(viewPager);
                                        tabLayout.setTabsFromPagerAdapter(adapter);
                                        // When the first category's cat_id is 0, its tab is given
                                        // a 70dp-wide view playing the new_gif animation; this has
                                        // to come after setupWithViewPager, which creates the
                                        // tabs.
                                        if (categories != null && categories.size() > 0 && categories.get(0).getCat_id() == 0) {
                                            TabLayout.Tab tab = tabLayout.getTabAt(0);
                                            LinearLayout linearLayout = new LinearLayout(getContext());
                                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(70), ViewGroup.LayoutParams.MATCH_PARENT));
                                            GifView gifView = new GifView(getContext());
                                            gifView.setMovieResource(R.raw.new_gif);
                                            linearLayout.addView(gifView);
                                            tab.setCustomView(linearLayout);
                                        }
                                    }
                                }
                            }
                        } else
                            showToast(response.getMsg());
                    }

                    @Override
                    public void _onError(String message) {
                        // Request errors show a toast and leave the pager without an adapter.
                        showToast(message);
                    }
                });
    }
}
