/*
 * Lets the user page through butlers and bind one of them. loadButlers fetches the list, and
 * handleListResponse builds one FragmentButler per butler plus a blank trailing page. It also
 * appends an empty Butler so that butlerList indices keep matching pager pages. Moving onto the
 * blank page snaps back to page 0, so the pager wraps around. Select binds the current butler and,
 * on success, returns RESULT_OK and closes the screen.
 */
package com.draleria.ui.activity.usercenter.butler;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jakewharton.rxbinding.view.RxView;
import com.draleria.R;
import com.draleria.payshare.UmengEvents;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.BaseModel;
import com.draleria.model.Butler;
import com.draleria.model.RespButler;
import com.draleria.ui.adapter.FragmentListPagerAdapter;
import com.draleria.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class ButlerActivity extends BaseActivity
{
	private ViewPager viewPager = null;
	private FragmentListPagerAdapter butlerAdapter = null;
	/**
	 * Null until the list request succeeds; after that it holds the butlers plus one trailing
	 * empty Butler.
	 */
	private List<Butler> butlerList = null;

	@Override protected void onCreate(@Nullable Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_butler);
		setTitle(R.string.title_butler);
		initViews();
		loadButlers();
	}

	@Override public void onBackPressed(){
		// Back also returns RESULT_OK, the same code that a successful bind gives.
		setResult(RESULT_OK);
		finish();
	}

	private void initViews(){
		viewPager = findViewTyped(R.id.viewpager);
		butlerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(butlerAdapter);

		RxView.clicks(findViewTyped(R.id.btn_next))
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribe(new Action1<Void>()
				{
					@Override public void call(Void aVoid) {
						int currentIndex = viewPager.getCurrentItem();
						int pageCount = butlerAdapter.getFragmentCount();
						// From the last page the pager jumps to 0 without animation, e.g. index 3
						// of 4 pages. Otherwise it steps forward, and onPageSelected handles
						// landing on the blank page.
						if(currentIndex + 1 >= pageCount){
							viewPager.setCurrentItem(0,false);
						}else{
							viewPager.setCurrentItem(currentIndex + 1 == pageCount ? 0 : currentIndex + 1);
						}
					}
				});
		RxView.clicks(findViewTyped(R.id.btn_select))
				.throttleFirst(2, TimeUnit.SECONDS)
				.subscribe(new Action1<Void>()
				{
					@Override public void call(Void aVoid) {
						if(butlerList != null && butlerList.size() > 0){
							int curPosition = viewPager.getCurrentItem();
							// The pager index is used directly as the list index, which works
							// because the list carries the same extra entry as the pager.
							bindButler(butlerList.get(curPosition));
						}
					}
				});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override public void onPageSelected(int position) {
				if(butlerList != null){
					int count = butlerList.size();
					// Selecting the blank last page resets to page 0: with 3 butlers the list has
					// 4 entries, and position 3 gives 3+1 >= 4.
					if(count > 1 && (position+1) >= count){
						viewPager.setCurrentItem(0,false);
					}
				}
			}

			@Override public void onPageScrollStateChanged(int state) { }
		});
	}

	private void bindButler(final Butler butler){
		Request params = new Request();
		params.put("butler_id", butler.getButler_id());

		UserCenter.ucButlerBindbutler(params)
				.compose(RxSchedulersHelper.io_main(this))
				.subscribe(new RxSubscriber<Response<BaseModel>>()
				{
					@Override public void _onNext(Response<BaseModel> result) {
						handleBindResponse(result);
					}

					@Override public void _onError(String message) {
						showToast(message);
					}
				});
	}

	public void handleBindResponse(Response<BaseModel> result){
		if(result.isSuc()){
			// A successful bind logs an analytics event before returning RESULT_OK to the caller.
			UmengEvents.onEvent(ButlerActivity.this, UmengEvents.orderEvent3);
			setResult(RESULT_OK);
			finish();
		}else{
			showToast(result.getMsg());
		}
	}

	private void loadButlers(){
		Request params = new Request();
		UserCenter.ucButlerChooselist(params)
				.compose(RxSchedulersHelper.io_main(this))
				.subscribe(new RxSubscriber<Response<RespButler>>()
				{
					@Override public void _onNext(Response<RespButler> result) {
						handleListResponse(result);
					}

					@Override public void _onError(String message) {
						showToast(message);
					}
				});
	}

	public void handleListResponse(Response<RespButler> result){
		if(result.isSuc()){
			butlerList = result.getData().getList();
			if(butlerList != null && butlerList.size() > 0){
				int position = 0;
				List<Fragment> fragmentList = new ArrayList<>();
				for(Butler butler : butlerList){
					fragmentList.add(FragmentButler.newInstance(butler, position++));
				}
				// Position already equals n after the loop, so the blank page gets n+1; for three
				// butlers the positions are 0, 1, 2 and 4.
				fragmentList.add(FragmentButler.newInstance(null, ++position));
				// Keeps butlerList as long as the fragment list, so page indices map onto list
				// entries.
				butlerList.add(new Butler());
				butlerAdapter.addFragments(fragmentList);
			}
		}
	}
}
