/*
 * Shows a two-column staggered grid of people grouped into categories, where each category header
 * row is followed by its entry rows, all filled from a discovery request that runs on
 * pull-to-refresh. lazyLoad starts that refresh automatically when nothing is loaded or when the
 * host activity asks for a reload. loadDiscovery flattens the response into adapter rows and
 * rebuilds userPositions, which maps each user id to its row index. Follow buttons send add or
 * cancel requests, update the row in place and post the new state to MainActivity, and
 * onFollowStatusChanged uses the same map to apply follow states received from elsewhere.
 */
package com.draleria.ui.fragment;

import timber.log.Timber;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaltevel.utils.adapter.BaseRecyclerAdapter;
import com.draleria.R;
import com.draleria.http.Home;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.BaseModel;
import com.draleria.model.Doyen;
import com.draleria.model.DoyenCate;
import com.draleria.model.FollowStatus;
import com.draleria.model.RespDiscovery;
import com.draleria.model.SectionDoyen;
import com.draleria.model.User;
import com.draleria.ui.adapter.SectionDoyenAdapter;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.activity.MainActivity;
import com.draleria.ui.activity.usercenter.login.LoginActivity;
import com.draleria.util.DensityUtil;
import com.draleria.widget.ListSpacingDecoration;
import com.draleria.widget.UrlImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现页
 *
 */

public class FragmentDiscovery extends BaseFragment implements BaseRecyclerAdapter.OnItemChildClickListener, BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Logs the creation and returns a fresh instance with no arguments.
     */
    public static FragmentDiscovery newInstance() {
        Timber.d("=== FragmentDiscovery ===");
        return new FragmentDiscovery();
    }

    private RecyclerView recyclerView = null;
    /**
     * Holds the flattened header and entry rows, and userPositions stores indices into this list.
     */
    private SectionDoyenAdapter adapter = null;
    private PtrClassicFrameLayout ptrFrame = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_new;
    }

    @Override
    protected void initView() {
        // The adapter starts with an empty list, so lazyLoad's size check treats the page as not
        // loaded yet.
        recyclerView = findView(R.id.recyclerView);
        List<SectionDoyen> datas = new ArrayList<>();
        adapter = new SectionDoyenAdapter(getContext(), R.layout.view_section_doyen, datas);
        // Two vertical columns with 10dp spacing, converted to pixels, between items.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new ListSpacingDecoration(DensityUtil.dp2px(10)));
        recyclerView.setAdapter(adapter);
        // This fragment handles both the follow-button child clicks and whole-item clicks.
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);

        ptrFrame = findView(R.id.store_house_ptr_frame);
        // A pull-down gesture calls loadDiscovery, which must call refreshComplete to retract the
        // header.
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadDiscovery();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when recyclerView is scrolled to its top, and
                // recyclerView is checked instead of the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

        });
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        Timber.d("isPrepared=" + prepared + "  isVisible=" + visibleToUser);
        // A refresh runs only when the base class reports the view as prepared, no refresh is
        // already running, and either no rows exist or MainActivity flags a reload. For example, a
        // revisit with rows loaded and the flag false does nothing.
        if (prepared && (ptrFrame == null || !ptrFrame.isRefreshing()) && (adapter.getData().size() == 0 || (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isDiscoveryReloadNeeded()))) {
            // After a 300 ms delay, autoRefresh plays the header animation and ends in
            // onRefreshBegin, which calls loadDiscovery.
            ptrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrFrame.autoRefresh();
                }
            }, 300);
            ((MainActivity) getActivity()).setDiscoveryReloadNeeded(false);
        }
    }

    private void loadDiscovery() {
        Home.hmFind(new Request()).compose(RxSchedulersHelper.<Response<RespDiscovery>>io_main(this)).subscribe(new RxSubscriber<Response<RespDiscovery>>() {
            @Override
            public void _onNext(Response<RespDiscovery> resp) {
                // Completing the refresh first retracts the header even when the response fails or
                // carries no data.
                ptrFrame.refreshComplete();
                if (resp.isSuc()) {
                    RespDiscovery content = resp.getData();
                    if (content != null) {
                        List<DoyenCate> cates = content.getDoyen();
                        if (cates != null) {
                            // The map is cleared so ids from an earlier load cannot point at
                            // outdated indices.
                            userPositions.clear();
                            List<SectionDoyen> datas = new ArrayList<>();
                            // count is the adapter index of the next row. For example, category A
                            // with two entries and category B with one give A=0, its entries 1 and
                            // 2, B=3 and its entry 4.
                            int count = 0;
                            for (DoyenCate cate : cates) {
                                datas.add(new SectionDoyen(true, "", cate));
                                userPositions.put("-1", count++);
                                List<Doyen> list = cate.getList();
                                if (list != null) {
                                    for (int i = 0; i < list.size(); i++) {
                                        Doyen d = list.get(i);
                                        // Even indices within a category are marked left (isRight
                                        // false) and odd ones right, so i=0 gives false and i=1
                                        // gives true.
                                        d.setIsRight(i % 2 == 0 ? false : true);
                                        datas.add(new SectionDoyen(d));
                                        // If the same user id appears twice, HashMap.put keeps
                                        // only the later index.
                                        userPositions.put(d.getUserid(), count++);
                                    }
                                }
                            }
                            // Replaces every previous row with the newly built list.
                            adapter.setNewData(datas);
                            // The footer is added only on the first successful load, and
                            // getFootView returns the cached view afterwards.
                            if (adapter.getFooterLayoutCount() == 0)
                                adapter.addFooterView(getFootView());
                        }
                    }
                }
            }

            @Override
            public void _onError(String error) {
                // On failure the header is retracted and the error text is shown, and the existing
                // rows stay as they were.
                ptrFrame.refreshComplete();
                showToast(error);
            }
        });
    }

    private LinearLayout footView = null;

    /**
     * Builds the footer once and caches it in footView. The image width is the screen width minus
     * 10dp on each side, so if 10dp is 30px on a 1080px screen, the width is 1020px with a 30px
     * right margin.
     */
    private View getFootView() {
        if (footView == null) {
            footView = (LinearLayout) View.inflate(getContext(), R.layout.view_discovery_foot, null);
            UrlImageView imageView = new UrlImageView(getContext());
            int padding = DensityUtil.dp2px(10);
            LinearLayout.LayoutParams params_img = new LinearLayout.LayoutParams(DensityUtil.getScreenWidth() - padding * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            params_img.rightMargin = padding;
            imageView.setLayoutParams(params_img);
            imageView.setImageURI("http://m.app.example/static/image/discover_img.png");

            footView.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        return footView;
    }

    @Override
    public void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position) {
        // Only the follow button is handled here, and a user who is not logged in is sent to
        // LoginActivity instead.
        if (view.getId() == R.id.btn_follow) {
            if (!User.getUser().isLogin()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                SectionDoyen doyen = this.adapter.getItem(position);
                if (doyen != null) {
                    Doyen info = doyen.t;
                    // An isFollow value of 1 means the user is already followed, so the click
                    // cancels; any other value adds a follow.
                    if (info.getIsFollow() == 1) {
                        // 取消关注
                        cancelFollow(info.getUserid(), position, doyen);
                    } else {
                        // 添加关注
                        addFollow(info.getUserid(), position, doyen);
                    }
                }
            }
        }
    }

    /**
     * Stays -1 until onItemClick records the index of the opened row, and resetClickedPosition
     * sets it back to -1.
     */
    private int clickedPosition = -1;

    public void resetClickedPosition() {
        clickedPosition = -1;
    }

    /**
     * Maps a user id to its row index, and loadDiscovery rebuilds it on every successful load.
     */
    private HashMap<String, Integer> userPositions = new HashMap<>();

    /**
     * Applies a follow state from outside this list. It returns early when the id is unknown, the
     * index is out of range, or the row now holds a different user, and it changes the count only
     * when the state actually flips, so repeating a status does nothing. For example, follows 5
     * with isFollow 0 and state 1 becomes follows 6 with isFollow 1.
     */
    public void onFollowStatusChanged(FollowStatus followStatus) {
        if (followStatus == null) return;
        Object obj = userPositions.get(followStatus.getDoyen_id());
        if (obj == null) return;

        int position = (int) obj;
        int size = adapter.getItemCount();
        if (position > 0 && position < size) {
            SectionDoyen doyen = adapter.getItem(position);
            if (doyen == null) return;

            Doyen info = doyen.t;
            if (info == null) return;

            // Guards against an index in the map that now points at a different row.
            if (!info.getUserid().equals(followStatus.getDoyen_id()))
                return;

            int count = info.getFollows();
            int state = info.getIsFollow();

            if (followStatus.getState() == 0) {
                // 取消关注
                if (state == 0)
                    return;
                else {
                    count--;
                    info.setFollows(count);
                    info.setIsFollow(0);
                }
            } else {
                // 添加关注
                if (state == 1)
                    return;
                else {
                    count++;
                    info.setFollows(count);
                    info.setIsFollow(1);
                }
            }

            // Redraws only the changed row.
            adapter.notifyItemChanged(position);
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens HtmlActivity with a URL extra built from the entry's doyen id, not its user id,
        // after recording the clicked position.
        SectionDoyen doyen = adapter.getItem(position);
        if (doyen != null) {
            Doyen info = doyen.t;
            if (info != null) {
                clickedPosition = position;
                startActivity(new Intent(getActivity(), HtmlActivity.class).putExtra("URL", "http://m.app.example/app-doyen/detail?doyen_id=" + info.getDoyen_id()));
            }
        }
    }

    /**
     * Sends a cancel request with fuid set to the user id. On success it lowers the follower count
     * by one, clears isFollow, redraws the row and posts the new state with its count to
     * MainActivity.
     */
    void cancelFollow(final String userId, final int position, final SectionDoyen doyen) {
        Request request = new Request();
        request.put("fuid", userId);
        UserCenter.ucCancelfollow(request).compose(RxSchedulersHelper.<Response<BaseModel>>io_main(this)).subscribe(new RxSubscriber<Response<BaseModel>>() {
            @Override
            public void _onNext(Response<BaseModel> resp) {
                // The server message is shown whether or not the request succeeded.
                showToast(resp.getMsg());
                if (resp.isSuc()) {
                    Doyen info = doyen.t;
                    info.setFollows(info.getFollows() - 1);
                    info.setIsFollow(0);
                    adapter.notifyItemChanged(position);

                    FollowStatus followStatus = new FollowStatus();
                    followStatus.setDoyen_id(userId);
                    followStatus.setState(0);
                    // Carries the updated follower count so that other screens receiving the
                    // status can show the same number.
                    followStatus.setCount(info.getFollows());
                    ((MainActivity) getActivity()).postFollowStatus(followStatus);
                }
            }

            @Override
            public void _onError(String error) {
                showToast(error);
            }
        });
    }

    /**
     * Mirrors cancelFollow: it sends an add request and, on success, raises the count by one and
     * sets isFollow to 1 before posting state 1.
     */
    void addFollow(final String userId, final int position, final SectionDoyen doyen) {
        Request request = new Request();
        request.put("fuid", userId);
        UserCenter.ucAddfollow(request).compose(RxSchedulersHelper.<Response<BaseModel>>io_main(this)).subscribe(new RxSubscriber<Response<BaseModel>>() {
            @Override
            public void _onNext(Response<BaseModel> resp) {
                // The server message is shown whether or not the request succeeded.
                showToast(resp.getMsg());
                if (resp.isSuc()) {
                    Doyen info = doyen.t;
                    info.setFollows(info.getFollows() + 1);
                    info.setIsFollow(1);
                    adapter.notifyItemChanged(position);

                    FollowStatus followStatus = new FollowStatus();
                    followStatus.setDoyen_id(userId);
                    followStatus.setState(1);
                    // Carries the updated follower count for the status posted to MainActivity.
                    followStatus.setCount(info.getFollows());
                    ((MainActivity) getActivity()).postFollowStatus(followStatus);
                }
            }

            @Override
            public void _onError(String error) {
                showToast(error);
            }
        });
    }

}
