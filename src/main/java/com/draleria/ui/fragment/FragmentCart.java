/*
 * Shows the shopping cart as a sectioned list, with one head row per shipping group followed by
 * its goods rows, and runs selection, quantity edits, deletion, bulk favoriting and checkout from
 * that list. loadCart fetches the cart and rebuilds the rows and two selection maps: headSelected,
 * keyed by head id, and cartSelections, keyed by head id and then cart id. It then calls
 * updateTotals and starts the countdown. Head checkboxes, goods checkboxes and the select-all box
 * all write to the maps, the model flags and the adapter before totals are recomputed. Checkout is
 * a chain of requests in which each step starts the next only on success: membership check, then
 * ID check, then order confirmation. A Handler that calls back into this fragment ticks the
 * countdown once per second and empties the cart view when it reaches zero.
 */
package com.draleria.ui.fragment;

import timber.log.Timber;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jaltevel.sideslip.OnActivityTouchListener;
import com.jaltevel.sideslip.RecyclerTouchListener;
import com.jaltevel.utils.adapter.BaseRecyclerAdapter;
import com.jaltevel.utils.ActivityRouter;
import com.jakewharton.rxbinding.view.RxView;
import com.draleria.R;
import com.draleria.payshare.UmengEvents;
import com.draleria.util.AppUtils;
import com.draleria.http.Goods;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.BaseModel;
import com.draleria.model.CartHead;
import com.draleria.model.GoodsCart;
import com.draleria.model.GoodsInfo;
import com.draleria.model.ReqOrder;
import com.draleria.model.ResComfirmCart;
import com.draleria.model.RespCart;
import com.draleria.model.RespMember;
import com.draleria.model.SectionCart;
import com.draleria.ui.adapter.CartSectionAdapter;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.activity.MainActivity;
import com.draleria.ui.activity.cart.CreateOrderActivity;
import com.draleria.ui.activity.cart.MemberActivity;
import com.draleria.ui.activity.cart.SingleCartActivity;
import com.draleria.ui.activity.usercenter.ident.IdentAddActivity;
import com.draleria.widget.ActionTitleBar;
import com.draleria.widget.CommonDialog;
import com.trello.rxlifecycle.android.FragmentEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Acts as its own Handler callback for the countdown ticks, as the select-all box listener, as the
 * swipe helper that receives the activity touch listener, and as the adapter's child-click
 * listener.
 */
public class FragmentCart extends BaseFragment implements Handler.Callback,
        CompoundButton.OnCheckedChangeListener, RecyclerTouchListener.RecyclerTouchListenerHelper,
        BaseRecyclerAdapter.OnItemChildClickListener {
    // ui
    private RecyclerView recyclerView = null;
    private PtrClassicFrameLayout refreshLayout = null;
    private CartSectionAdapter adapter = null;
    private ActionTitleBar titleBar = null;
    private CheckBox selectAllBox = null;
    private Button settleButton = null;
    private Button editButton = null;
    private RelativeLayout dataLayout = null;
    private LinearLayout emptyLayout = null;
    private Button shopButton = null;
    private OnActivityTouchListener swipeView;

    // data
    private int mode = 0;// 0 - 多商品购物车  1 - 单个商品购物车

    /**
     * Created in onCreate with this fragment as its callback, so every message goes to
     * handleMessage. It also carries the delayed select-all refresh. All its messages are removed
     * on destroy, on an empty or failed load, and when the cart is cleared.
     */
    private Handler countdownHandler = null;
    /**
     * Seconds left on the cart timer. startCountdown sets it, handleMessage decrements it, and
     * confirmOrder passes it to CreateOrderActivity.
     */
    private int countdown = 0;

    private RecyclerTouchListener touchListener;

    //三级显示所需要的数据
    Map<Integer, HashMap<Integer, Boolean>> cartSelections = new HashMap<>();//选择状态
    /**
     * Maps a head id to whether the whole section is selected. The adapter receives this same map
     * in initView, so it reads what this fragment writes.
     */
    Map<Integer, Boolean> headSelected = new HashMap<>();

    /**
     * Cleared and refilled by every updateTotals call with each goods row in adapter order. Its
     * size is what the selected count is compared against for the select-all box.
     */
    private List<GoodsInfo> goodsList = null;
    /**
     * Sum of selected goods in the section matched by updateTotals. It is handed to the adapter,
     * and the head tap compares that stored total against the shipping fee.
     */
    private float totalPrice = 0.0f;

    /**
     * The type is stored under "TAG" and becomes mode in onCreate. A value of 1 shows the back
     * button and makes every resume reload the cart.
     */
    public static FragmentCart newInstance(int type) {
        Timber.d("=== FragmentCart ===");
        FragmentCart frg = new FragmentCart();
        Bundle args = new Bundle();
        args.putInt("TAG", type);
        frg.setArguments(args);
        return frg;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when TAG is absent. The arguments themselves are read without a null
        // check, and newInstance always sets them.
        mode = getArguments().getInt("TAG", 0);
        // onCreate runs on the main thread, so this handler uses the main looper. Ticks and posted
        // runnables therefore run on the UI thread.
        countdownHandler = new Handler(this);
    }

    @Override
    protected int getLayoutId() {
        Timber.d("=== getLayoutId ===");
        return R.layout.fragment_cart;
    }

    @Override
    protected void initView() {
        // The list has to exist before any updateTotals call, which clears and refills it.
        goodsList = new ArrayList<>();
        Timber.d("=== initView ===");

        dataLayout = findView(R.id.layout_data);
        emptyLayout = findView(R.id.layout_empty);
        shopButton = findButton(R.id.btn_shop);
        settleButton = findButton(R.id.button);

        titleBar = findView(R.id.titleBar);
        titleBar.setRightButtonText(getString(R.string.edit));
        editButton = titleBar.getRightTextButton();
        // Stays hidden until a load returns rows.
        editButton.setVisibility(View.GONE);

        // In single-cart mode the left title button is shown, and it forwards to the host's back
        // press only when the host is a SingleCartActivity.
        if (mode == 1) {
            titleBar.setLeftButtonVisible(Button.VISIBLE);
            titleBar.getLeftButton().setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof SingleCartActivity) {
                        ((SingleCartActivity) getActivity()).onBackPressed();
                    }
                }
            });
        }
        selectAllBox = findView(R.id.checkBox);
        selectAllBox.setOnCheckedChangeListener(this);

        recyclerView = findView(R.id.recyclerView);
        // Starts with no rows until loadCart supplies them.
        adapter = new CartSectionAdapter(getContext(), R.layout.adapter_cart_header, null, headSelected);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);

        // Swipe handling is created once here but attached only while the fragment is resumed.
        touchListener = new RecyclerTouchListener(getActivity(), recyclerView);

        touchListener.setViewsToFade(R.id.layoutfade)
                .setSwipeOptionViews(R.id.delete)
                .setSwipeable(
                        R.id.rowFG,
                        R.id.rowBG,
                        new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                            @Override
                            public void onSwipeOptionClicked(int i, int position) {
                                if (i == R.id.delete) {
                                    // Swipe positions include the adapter's header views, so
                                    // subtracting getHeaderLayoutCount gives the data index. For
                                    // example, one header view and swipe position 4 give index 3.
                                    int index = position - adapter.getHeaderLayoutCount();
                                    SectionCart cart = adapter.getItem(index);
                                    if (cart != null) {
                                        // The data index is passed on because deleteCart's success
                                        // path removes rows by it.
                                        deleteCart(cart, index);
                                    }
                                }
                            }
                        });

        refreshLayout = findView(R.id.store_house_ptr_frame);
        // Keeps horizontal swipes on rows from starting a pull-to-refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCart();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });

        Observable<Void> shopButtonStream = RxView.clicks(shopButton);
        // throttleFirst ignores further taps for 2 seconds after each accepted one, so a double
        // tap cannot trigger the action twice. The same guard wraps every button stream below.
        shopButtonStream.throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Inside the main activity the home tab is selected; in any other host the
                // activity is closed with a back press.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).selectHomeTab();
                } else {
                    getActivity().onBackPressed();
                }
            }
        });


        Observable<Void> editInput = RxView.clicks(editButton);
        editInput.throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The button's own text is the edit-state flag. While it reads as edit, a tap
                // swaps the submit bar for the edit bar (delete, collect). The second tap swaps
                // back and recomputes totals, because selections may have changed meanwhile.
                if (editButton.getText().toString().equals(getString(R.string.edit))) {
                    editButton.setText(getString(R.string.complete));
                    findView(R.id.layout_edit).setVisibility(View.VISIBLE);
                    findView(R.id.layout_submit).setVisibility(View.GONE);
                } else {
                    editButton.setText(getString(R.string.edit));
                    findView(R.id.layout_edit).setVisibility(View.GONE);
                    findView(R.id.layout_submit).setVisibility(View.VISIBLE);
                    updateTotals();
                }
            }
        });

        Observable<Void> collectStream = RxView.clicks(findView(R.id.txt_collect));
        collectStream.throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                collectGoods();
            }
        });

        Observable<Void> delButtonStream = RxView.clicks(findView(R.id.button_del));
        delButtonStream.throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // A null cart with -1 makes deleteCart remove every selected goods instead of one
                // row.
                deleteCart(null, -1);
            }
        });

        Observable<Void> settleButtonStream = RxView.clicks(settleButton);
        settleButtonStream.throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Checkout goes ahead only if at least one goods row is selected. Head rows have a
                // null t and are skipped.
                List<SectionCart> cartList = adapter.getData();
                boolean selected = false;
                for (SectionCart cart : cartList) {
                    GoodsInfo goodsInfo = cart.t;
                    if (cart.t != null) {
                        if (goodsInfo.isSelected()) {
                            selected = true;
                            break;
                        }
                    }
                }
                if (!selected) {
                    showToast("未选择商品!");
                } else {
                    // Starts the request chain: membership check, ID check, then order
                    // confirmation.
                    checkMember();
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Acts only once the views are prepared. It reloads when the list is empty or the main
        // activity asks for a reload, and never starts a second refresh while one is running.
        super.lazyLoad();
        Timber.d("isPrepared=" + prepared + " " + " isVisible=" + visibleToUser);
        if (prepared) {
            List<SectionCart> carts = adapter.getData();
            Timber.d("lazyLoad--0-->" + carts.size());
            if (carts.size() == 0 || (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isCartReloadNeeded())) {
                Timber.d("lazyLoad--1");
                if (!refreshLayout.isRefreshing()) {
                    Timber.d("lazyLoad--2");
                    refreshLayout.autoRefresh();
                }
            }
            // Leaves any unfinished edit mode the same way the edit button's second tap does, so
            // the submit bar and totals are current when the tab is shown.
            if (editButton.getText().toString().equals(getString(R.string.complete))) {
                editButton.setText(getString(R.string.edit));
                findView(R.id.layout_edit).setVisibility(View.GONE);
                findView(R.id.layout_submit).setVisibility(View.VISIBLE);
                updateTotals();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("=== onResume ===");
        // The listener is added here and removed in onPause, so it is attached once per resume and
        // never twice.
        recyclerView.addOnItemTouchListener(touchListener);
        // A clear request from the main activity takes priority. The flag is reset first, then the
        // rows are dropped, the empty view is shown and the countdown is stopped, all without a
        // network call.
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isCartClearNeeded()) {
            ((MainActivity) getActivity()).setCartClearNeeded(false);
            if (adapter != null) {
                adapter.clearData();
            }
            editButton.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            countdownHandler.removeCallbacksAndMessages(null);
            titleBar.getSubtitleView().setText("");
        } else {
            // Single-cart mode reloads on every resume; inside the main activity the cart reloads
            // only when the activity asks for it.
            if (mode == 1 || (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isCartReloadNeeded())) {
                if (!refreshLayout.isRefreshing()) {
                    refreshLayout.autoRefresh();
                }
            }
            if (editButton.getText().toString().equals(getString(R.string.complete))) {
                editButton.setText(getString(R.string.edit));
                findView(R.id.layout_edit).setVisibility(View.GONE);
                findView(R.id.layout_submit).setVisibility(View.VISIBLE);
                updateTotals();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        recyclerView.removeOnItemTouchListener(touchListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("=== onStop ===");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("=== onDestroy ===");
        // Stops the countdown ticks and any pending select-all refresh, so neither touches the
        // views after destroy.
        countdownHandler.removeCallbacksAndMessages(null);
    }


    int totalCount = 0;// 选择数量
    float totalAmount = 0;// 选择金额
    /**
     * goodsCount and selectedCount are rebuilt by updateTotals and compared to set the select-all
     * box.
     */
    int goodsCount = 0;
    int selectedCount = 0;

    /**
     * Recomputes every total from the adapter rows. The Rx chain below has no scheduler, so it
     * emits on the calling thread and has counted each selected goods before the box and texts are
     * set. Example: selected goods priced 10 with quantity 2 and priced 5 with quantity 1 give
     * totalCount 3 and totalAmount 25.
     */
    private void updateTotals() {
        totalCount = 0;
        totalAmount = 0.0f;
        goodsCount = 0;
        selectedCount = 0;

        goodsList.clear();
        List<SectionCart> carts = adapter.getData();

        totalPrice = 0.0f;
        boolean isNeedFullCut = false;//是否需要满减
        // Holds the id of the latest head seen with a positive shipping fee. Goods rows that
        // follow compare their head id to it.
        int selectedHeadId = -1;
        for (SectionCart cart : carts) {
            CartHead cartHead = cart.getHead();
            if (cartHead != null) {
                // Example: rows [head 1 with fee 0, goods A in head 1, head 2 with fee 99, goods B
                // in head 2], both goods selected. selectedHeadId is still -1 at A and becomes 2
                // before B, so totalPrice is B's price times its quantity only.
                if (cartHead.getShippingFee() > 0) {
                    selectedHeadId = cartHead.getId();
                    isNeedFullCut = true;
                }
            }
            GoodsInfo goodsInfo = cart.t;
            if (cart.t != null) {
                goodsList.add(cart.t);
                if (goodsInfo.isSelected()) {
                    if (cart.getHeadId() == selectedHeadId) {
                        totalPrice += (goodsInfo.getGoods_number()) * goodsInfo.getSale_price();
                    }
                }
            }
        }
        Timber.d("isNeedFullCut--->" + isNeedFullCut);
        // The adapter's selected total changes only when some head has a shipping fee; otherwise
        // it keeps its previous value.
        if (isNeedFullCut)
            adapter.setSelectedTotal(totalPrice);
        goodsCount = goodsList.size();
        Observable.defer(new Func0<Observable<List<GoodsInfo>>>() {
            @Override
            public Observable<List<GoodsInfo>> call() {
                return Observable.just(goodsList);
            }
        }).compose(this.<List<GoodsInfo>>bindUntilEvent(FragmentEvent.STOP))
                .flatMap(new Func1<List<GoodsInfo>, Observable<GoodsInfo>>() {
                    @Override
                    public Observable<GoodsInfo> call(List<GoodsInfo> goodsInfos) {
                        return Observable.from(goodsInfos);
                    }
                })
                .filter(new Func1<GoodsInfo, Boolean>() {
                    @Override
                    public Boolean call(GoodsInfo obj) {
                        return obj.isSelected();
                    }
                })
                .subscribe(new Action1<GoodsInfo>() {
                    @Override
                    public void call(GoodsInfo goodsInfo) {
                        selectedCount++;
                        int count = goodsInfo.getGoods_number();
                        totalAmount += (goodsInfo.getSale_price()) * count;
                        totalCount += count;
                    }
                });

        Timber.d("selCount -> %d, size -> %d", selectedCount, goodsCount);
        // Checked only when there is at least one goods and all of them are selected, so an empty
        // cart stays unchecked. This call changes no selection, because onCheckedChanged ignores
        // buttons that are not pressed.
        selectAllBox.setChecked(selectedCount > 0 && selectedCount == goodsCount);

        findTextView(R.id.txt_select).setText(getString(R.string.tips_total_count, String.valueOf(totalCount)));

        // AppUtils.formatPrice turns the float amount into the displayed price text.
        findTextView(R.id.txt_sub).setText(getString(R.string.tips_total, AppUtils.formatPrice(totalAmount)));
    }

    @Override
    public void setOnActivityTouchListener(OnActivityTouchListener swipeView) {
        this.swipeView = swipeView;
    }

    @Override
    public void onItemChildClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
        switch (view.getId()) {
            //减
            case R.id.btn_decrease:
                Timber.d("-----> 减少");
                GoodsInfo goods = adapter.getItem(position).t;
                int count = goods.getGoods_number();
                // Quantity never drops below 1 from here; a tap at 1 does nothing.
                if (count == 1) {
                    break;
                }
                --count;
                // The model's number changes only after the server accepts it, inside
                // updateGoodsNumber.
                updateGoodsNumber(goods, count, position);
                break;
            //加
            case R.id.btn_increase:
                Timber.d("-----> 增加");
                GoodsInfo goods1 = adapter.getItem(position).t;
                int count1 = goods1.getGoods_number();
                ++count1;
                // No upper bound is checked here. If the server rejects the update, its message is
                // shown and the number stays as it was.
                updateGoodsNumber(goods1, count1, position);
                break;
            case R.id.img:
                // Opens the goods detail page in HtmlActivity, built from this row's goods id.
                String url = "http://m.shop.example/app-goods/detail?id="
                        + adapter.getItem(position).t.getGoods_id();
                startActivity(new Intent(getActivity(), HtmlActivity.class).putExtra("URL", url));
                break;

            case R.id.txt_head_right:
                CartHead cartHead = adapter.getItem(position).getHead();
                if (cartHead != null) {
                    // Only heads with a shipping fee react. If the adapter's selected total is
                    // still below the fee, the user is sent to shop more: to the home tab inside
                    // the main activity, or otherwise back to MainActivity while this activity
                    // finishes. At or above the fee, a dialog explains the shipping rules.
                    // Example: fee 99 and selected total 60 sends the user shopping.
                    if (cartHead.getShippingFee() > 0) {
                        float selectedTotal = adapter.getSelectedTotal();
                        if (selectedTotal < cartHead.getShippingFee()) {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).selectHomeTab();
                            } else {
                                rxManager.post("EVENT_13", null);
                                ActivityRouter.getInstance().backTo(MainActivity.class, null);
                                getActivity().finish();
                            }
                            return;
                        }
                        final CommonDialog dialog = new CommonDialog(getContext());
                        dialog.show();
                        dialog.setTitleText("运费规则说明");
                        dialog.setTip("运费与配送方式及配送地址相关，\n最终运费以填写订单为准");
                        dialog.setCancelText("我知道了");
                        dialog.setSureVisible(false);
                        dialog.setCancelListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                break;
            case R.id.checkBox_head:
                SectionCart cart = adapter.getItem(position);
                CartHead head = cart.getHead();
                int headId = head.getId();
                Timber.d("header name---> %s . postion->%d", cart.getHead().getName(),
                        position);

                // The head's model flag drives the toggle. Its inverse is written to the head
                // itself, to headSelected, to every inner entry for that head and to every goods
                // row of the section.
                boolean checked = cart.getHead().isSelected();
                head.setSelected(!checked);
                headSelected.put(headId, !checked);//一级联动

                HashMap<Integer, Boolean> sels = cartSelections.get(headId);
                // Selecting or clearing a head sets every goods in its section the same way. Goods
                // of other sections keep their own selection.
                for (Map.Entry<Integer, Boolean> entry : sels.entrySet()) {
                    entry.setValue(!checked);
                }//二级联动
                for (SectionCart row : adapter.getData()) {
                    if (row.t != null && row.getHeadId() == headId) {
                        row.t.setSelected(!checked);
                    }
                }
                adapter.setSelectMode(false);
                // The list is refreshed only when it is idle and not computing layout, because
                // notifyDataSetChanged during a layout pass throws. If the check fails, this tap
                // refreshes neither the list nor the totals.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                    // The totals are recomputed after a short delay, once the refresh has gone
                    // through. The check on the first emitted value makes updateTotals() run once;
                    // leaving before then drops it with the fragment's views.
                    Observable.timer(200, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    if (aLong == 0) {
                                        updateTotals();
                                    }
                                }
                            });
                }
                break;
            case R.id.checkBox3:
                Timber.d("checkLayout-->" + position);
                SectionCart checkCart = adapter.getItem(position);
                GoodsInfo checkGoods = checkCart.t;
                // Toggles one goods, and its inner map entry for its cart id follows.
                boolean cur = !checkGoods.isSelected();
                checkGoods.setSelected(cur);
                HashMap<Integer, Boolean> selections = cartSelections.get(checkCart.getHeadId());
                selections.put(checkGoods.getCart_id(), cur);
                adapter.setSelectMode(false);
                // Selecting a goods marks its head only when every entry in the section's map is
                // now true; deselecting always unmarks the head. Example: a section with goods 7
                // true and 8 false becomes all true when 8 is selected, so the head becomes
                // selected.
                if (cur) {
                    Iterator<Boolean> values = selections.values().iterator();
                    boolean all = true;
                    while (values.hasNext()) {
                        if (!values.next()) {
                            all = false;
                            break;
                        }
                    }
                    if (all) {
                        headSelected.put(checkCart.getHeadId(), cur);
                    }
                } else {
                    headSelected.put(checkCart.getHeadId(), cur);
                }
                // The head row's own flag follows, as bulk delete and the head tap read it.
                for (SectionCart row : adapter.getData()) {
                    if (row.getHead() != null && row.getHead().getId() == checkCart.getHeadId()) {
                        row.getHead().setSelected(headSelected.get(checkCart.getHeadId()));
                    }
                }

                // Same idle check as the head tap, but here totals are recomputed at once rather
                // than after a delay.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                    updateTotals();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the cart on a background thread and delivers it on the main thread through io_main,
     * bound to this fragment. Each response section becomes a head row followed by its goods rows,
     * and every head and goods starts unselected in both maps.
     */
    private void loadCart() {
        Timber.d("=== load === ");
        Goods.goodsCartList(new Request())
                .compose(RxSchedulersHelper.io_main(this))
                .subscribe(new RxSubscriber<Response<GoodsCart>>() {
                    @Override
                    public void _onNext(Response<GoodsCart> response) {
                        // The refresh indicator stops before the success check. A response that is
                        // not successful therefore ends the spinner and keeps the old rows.
                        refreshLayout.refreshComplete();
                        if (response.isSuc()) {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).setCartReloadNeeded(false);
                            }

                            List<RespCart> respCarts = response.getData().getGoods();
                            List<SectionCart> sectionCarts = new ArrayList<>();
                            if (respCarts != null) {
                                for (RespCart respCart : respCarts) {
                                    CartHead cartHead = new CartHead();
                                    cartHead.setName(respCart.getName());
                                    cartHead.setOp_name(respCart.getShipping());
                                    // The section's rtype serves as the head id. It links head
                                    // rows, goods rows (through their head id) and both maps.
                                    cartHead.setId(respCart.getRtype());
                                    cartHead.setShippingFee(respCart.getShippingFee());
                                    cartHead.setShippingMsg(respCart.getShippingMsg());
                                    sectionCarts.add(new SectionCart(true, "", cartHead));
                                    // put replaces the entries of sections seen before. Sections
                                    // missing from this response keep their old entries in both
                                    // maps.
                                    headSelected.put(respCart.getRtype(), false);
                                    List<GoodsInfo> goodsInfos = respCart.getGoodsList();
                                    if (goodsInfos != null && goodsInfos.size() > 0) {
                                        HashMap<Integer, Boolean> goodsSelect = new HashMap<>();
                                        for (GoodsInfo goodsInfo : goodsInfos) {
                                            goodsSelect.put(goodsInfo.getCart_id(), false);
                                            sectionCarts.add(new SectionCart(goodsInfo, respCart.getRtype()));
                                        }
                                        cartSelections.put(respCart.getRtype(), goodsSelect);
                                    } else {
                                        // A section without goods gets an empty inner map.
                                        cartSelections.put(respCart.getRtype(), new HashMap<Integer, Boolean>());
                                    }
                                }
                            }

                            adapter.setNewData(sectionCarts);

                            // Any row counts as data here, including a head row with no goods.
                            if (sectionCarts.size() > 0) {
                                updateTotals();
                                // Endtime is used as the number of seconds to count down, ticked
                                // once per 1000 ms in handleMessage. A value of 0 hides the
                                // subtitle.
                                startCountdown(response.getData().getEndtime());
                                editButton.setVisibility(View.VISIBLE);
                                dataLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                editButton.setVisibility(View.GONE);
                                dataLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                countdownHandler.removeCallbacksAndMessages(null);
                                titleBar.getSubtitleView().setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void _onError(String errorMsg) {
                        // On error the reload flag is still cleared and the view emptied, so a
                        // failed load looks like an empty cart plus the error toast.
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).setCartReloadNeeded(false);
                        }
                        refreshLayout.refreshComplete();
                        adapter.clearData();
                        showToast(errorMsg);
                        editButton.setVisibility(View.GONE);
                        dataLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        titleBar.getSubtitleView().setVisibility(View.GONE);
                        countdownHandler.removeCallbacksAndMessages(null);
                    }
                });
    }

    /**
     * Zero stops any ticking and restores the plain cart title. For other values, pending ticks
     * are removed before the immediate first message, so only one tick chain runs at a time.
     */
    private void startCountdown(int countdown) {
        if (countdown == 0) {
            countdownHandler.removeCallbacksAndMessages(null);
            titleBar.getSubtitleView().setVisibility(View.GONE);
            titleBar.setTitle(getString(R.string.menu_cart));
        } else {
            titleBar.getSubtitleView().setVisibility(View.VISIBLE);
            this.countdown = countdown;
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        --countdown;
        String content = "<font color='#5bb531'>" + AppUtils.formatDuration(countdown) + "</font>";
        titleBar.getSubtitleView().setText(Html.fromHtml(content));
        if (countdown > 0) {
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            countdownHandler.removeCallbacksAndMessages(null);
            // When the timer runs out the rows are dropped locally without a request, and both
            // maps keep their entries until the next load.
            adapter.clearData();
            editButton.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * Returns false while the adapter has not been created, so a fragment whose views were never
     * built is not reported as empty.
     */
    public boolean isCartEmpty() {
        return adapter != null && adapter.getData().size() == 0;
    }

    /**
     * A null cart deletes all selected goods; otherwise only that goods at the given data index is
     * deleted. Ids are comma-joined for cart_id, so cart ids 12 and 15 give "12,15" once the
     * trailing comma is cut. Local rows and maps change only after the server reports success.
     */
    private void deleteCart(SectionCart cart, final int position) {
        String cartIds = "";
        if (cart == null) {
            List<SectionCart> carts = adapter.getData();
            for (SectionCart row : carts) {
                GoodsInfo goodsInfo = row.t;
                if (row.t != null) {
                    if (goodsInfo.isSelected()) {
                        cartIds += goodsInfo.getCart_id() + ",";
                    }
                }
            }
            if (TextUtils.isEmpty(cartIds)) {
                showToast("未选择商品!");
                return;
            }

            cartIds = cartIds.substring(0, cartIds.length() - 1);

        } else {
            final GoodsInfo goods = cart.t;
            // A head row carries no goods, so swiping one deletes nothing.
            if (goods == null) return;
            cartIds = String.valueOf(goods.getCart_id());
        }

        if (TextUtils.isEmpty(cartIds)) return;

        final SectionCart finalCart = cart;
        Request request = new Request();
        request.put("cart_id", cartIds);
        // The host activity is cast to BaseActivity for lifecycle binding, so this runs only under
        // a BaseActivity host; the other cast calls below have the same precondition.
        Goods.goodsCartBatchdel(request)
                .compose(RxSchedulersHelper.io_main((BaseActivity) getActivity()))
                .subscribe(new RxSubscriber<Response<BaseModel>>() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        showToast(response.getMsg());
                        if (response.isSuc()) {
                            if (position != -1) {
                                // Single delete: the cart id is removed from its section's map. If
                                // the map is then empty, the head's entry is dropped and the two
                                // rows at index-1 and index are cut from the data, taking the head
                                // when it sits just before the goods. Otherwise only the goods row
                                // is removed.
                                HashMap<Integer, Boolean> boolHashMap = cartSelections.get(finalCart.getHeadId());
                                boolHashMap.remove(finalCart.t.getCart_id());
                                if (boolHashMap.isEmpty()) {
                                    headSelected.remove(finalCart.getHeadId());
                                    adapter.getData().subList(position - 1, position + 1).clear();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.remove(position);
                                }
                            } else {//批量删除
                                // Bulk delete rebuilds the list in order. Heads whose flag is set
                                // lose their headSelected entry and their row, and selected goods
                                // lose their map entry and row. Every other head and goods is
                                // copied into a new SectionCart row.
                                List<SectionCart> sectionCarts = adapter.getData();

                                List<SectionCart> tmpCarts = new ArrayList<>();
                                for (SectionCart row : sectionCarts) {
                                    CartHead cartHead = row.getHead();
                                    if (cartHead != null && cartHead.isSelected()) {
                                        headSelected.remove(cartHead.getId());
                                    } else {
                                        if (cartHead != null) {
                                            tmpCarts.add(new SectionCart(true, "", cartHead));
                                        }
                                    }
                                    GoodsInfo goodsInfo = row.t;
                                    if (goodsInfo != null) {
                                        if (goodsInfo.isSelected()) {
                                            cartSelections.get(row.getHeadId()).remove(goodsInfo.getCart_id());
                                        } else {
                                            tmpCarts.add(new SectionCart(goodsInfo, row.getHeadId()));
                                        }
                                    }
                                }
                                adapter.setNewData(tmpCarts);
                            }
                            // Totals are recomputed from the remaining rows. An empty list
                            // switches to the empty view and stops the countdown.
                            updateTotals();
                            if (adapter.getData().size() == 0) {
                                editButton.setVisibility(View.GONE);
                                dataLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                countdownHandler.removeCallbacksAndMessages(null);
                                titleBar.getSubtitleView().setText("");
                            }
                        }
                    }

                    @Override
                    public void _onError(String errorMsg) {
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * 更新商品数量
     */
    private void updateGoodsNumber(final GoodsInfo goods, final int number,
                                   final int position) {
        // Sends the new quantity for one cart id. Only on success is the model updated and that
        // row redrawn. Totals are recomputed only for a selected goods, since unselected goods do
        // not count toward them.
        Request request = new Request();
        request.put("cart_id", goods.getCart_id());
        request.put("number", number);
        Goods.goodsCartUpdate(request)
                .compose(RxSchedulersHelper.io_main((BaseActivity) getActivity()))
                .subscribe(new RxSubscriber<Response<BaseModel>>() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        if (response.isSuc()) {
                            goods.setGoods_number(number);
                            adapter.notifyItemChanged(position);
                            if (goods.isSelected()) {
                                updateTotals();
                            }
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String errorMsg) {
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * 检查会员情况
     */
    private void checkMember() {
        // First step of checkout, after logging the order event. An ismember value of 1 continues
        // to the ID check; any other value opens MemberActivity with the member data and stops
        // there.
        UmengEvents.onEvent(getContext(), UmengEvents.orderEvent1);
        Request request = new Request();
        request.put("type", 1);
        UserCenter.ucButlerShow(request)
                .compose(RxSchedulersHelper.io_main((BaseActivity) getActivity()))
                .subscribe(new RxSubscriber<Response<RespMember>>() {
                    @Override
                    public void _onNext(Response<RespMember> response) {
                        if (response.isSuc()) {
                            RespMember member = response.getData();
                            if (member.getIsmember() == 1) {// 会员
                                checkIdCard();
                            } else {// 普通用户
                                startActivity(
                                        new Intent(getActivity(), MemberActivity.class)
                                                .putExtra("member", member));
                            }
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String errorMsg) {
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * 检查身份验证
     */
    private void checkIdCard() {
        // Sends the selected goods ids as a comma list. Cutting the trailing comma needs at least
        // one selected goods, which the checkout button checks before this chain starts.
        StringBuilder builder = new StringBuilder();
        List<SectionCart> carts = adapter.getData();
        for (SectionCart cart : carts) {
            GoodsInfo goodsInfo = cart.t;
            if (cart.t != null) {
                if (goodsInfo.isSelected()) {
                    builder.append(goodsInfo.getGoods_id()).append(",");
                }
            }
        }
        String idStr = builder.toString();
        idStr = idStr.substring(0, idStr.length() - 1);
        Request request = new Request();
        request.put("goods_id_list", idStr);
        UserCenter.ucuserIdcardCheck(request)
                .compose(RxSchedulersHelper.io_main((BaseActivity) getActivity()))
                .subscribe(new RxSubscriber<Response<BaseModel>>() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        if (response.isSuc()) {
                            int result = response.getData().getResult();
                            // A result of 1 sends the user to add an ID; any other result goes on
                            // to confirm the order.
                            if (result != 1) {
                                confirmOrder();
                            } else {
                                startActivity(
                                        new Intent(getActivity(), IdentAddActivity.class));
                            }
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String errorMsg) {
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * 确认订单
     */
    private void confirmOrder() {
        // Builds the order form from every selected goods (goods id, sku id, quantity) with empty
        // address and coupon ids, serializes it with Gson and sends it. On success, the confirmed
        // cart, the mode and the remaining countdown seconds go to CreateOrderActivity.
        ReqOrder reqOrder = new ReqOrder();
        List<ReqOrder.ReqGoods> reqGoodsList = new ArrayList<ReqOrder.ReqGoods>();
        List<SectionCart> carts = adapter.getData();
        for (SectionCart cart : carts) {
            GoodsInfo goodsInfo = cart.t;
            if (cart.t != null) {
                if (goodsInfo.isSelected()) {
                    ReqOrder.ReqGoods reqGoods = new ReqOrder.ReqGoods();
                    reqGoods.setGoods_id(goodsInfo.getGoods_id());
                    reqGoods.setSku_id(goodsInfo.getSku_id());
                    reqGoods.setGoods_number(goodsInfo.getGoods_number());
                    reqGoodsList.add(reqGoods);
                }
            }
        }
        reqOrder.setGoods(reqGoodsList);
        reqOrder.setAddress_id("");
        reqOrder.setCoupon_id("");
        String orderForm = new Gson().toJson(reqOrder);
        Request request = new Request();
        request.put("category", 0);
        request.put("orderForm", orderForm);
        request.put("version", "2.0");
        Order.OrderConfirm(request)
                .compose(RxSchedulersHelper.io_main((BaseActivity) getActivity()))
                .subscribe(new RxSubscriber<Response<ResComfirmCart>>() {
                    @Override
                    public void _onNext(Response<ResComfirmCart> response) {
                        if (response.isSuc()) {
                            startActivity(new Intent(getActivity(),
                                    CreateOrderActivity.class)
                                    .putExtra("TAG", mode)
                                    .putExtra("COUNTDOWN", countdown)
                                    .putExtra("CART", response.getData()));
                        } else {
                            showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void _onError(String errorMsg) {
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * 批量收藏
     */
    private void collectGoods() {
        // Adds the selected goods ids, comma-joined as in deleteCart, to favorites. Only the
        // server message is shown, and the cart is left unchanged.
        String goodsStr = "";
        List<SectionCart> carts = adapter.getData();
        for (SectionCart cart : carts) {
            GoodsInfo goodsInfo = cart.t;
            if (cart.t != null) {
                if (goodsInfo.isSelected()) {
                    goodsStr += goodsInfo.getGoods_id() + ",";
                }
            }
        }
        if (TextUtils.isEmpty(goodsStr)) {
            showToast("未选择商品!");
            return;
        }

        goodsStr = goodsStr.substring(0, goodsStr.length() - 1);
        Request request = new Request();
        request.put("goods_id", goodsStr);
        Goods.goodsCollectAdd(request)
                .compose(RxSchedulersHelper.io_main((BaseActivity) getActivity()))
                .subscribe(new RxSubscriber<Response<BaseModel>>() {
                    @Override
                    public void _onNext(Response<BaseModel> response) {
                        showToast(response.getMsg());
                    }

                    @Override
                    public void _onError(String errorMsg) {
                        showToast(errorMsg);
                    }
                });
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            for (Map.Entry<Integer, Boolean> entry : headSelected.entrySet()) {
                entry.setValue(isChecked);
            }
            for (HashMap<Integer, Boolean> sels : cartSelections.values()) {
                for (Map.Entry<Integer, Boolean> entry : sels.entrySet()) {
                    entry.setValue(isChecked);
                }
            }

            for (SectionCart cart : adapter.getData()) {
                CartHead head = cart.getHead();
                if (head != null) {
                    head.setSelected(isChecked);
                }
                GoodsInfo goodsInfo = cart.t;
                if (goodsInfo != null) {
                    goodsInfo.setSelected(isChecked);
                }
            }

            // The list and the totals are refreshed after a 200 ms delay, once the adapter has
            // redrawn. countdownHandler drops the pending update when the fragment is destroyed.
            adapter.setSelectMode(true);
            adapter.refreshItems();
            countdownHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTotals();
                }
            }, 200);
        }
    }
}
