/*
 * Shows an order-confirmation screen built from a ResComfirmCart passed in the intent. The user
 * can pick an address, coupon, identity card and a delivery time per group, then submit the order.
 * confirmCart is the shared state: refreshCart draws it into the adapter, header and footer. After
 * an address or coupon change, requestConfirm replaces it with a new server response and calls
 * refreshCart again. submitOrder builds its form from the adapter's current rows rather than from
 * confirmCart. A positive COUNTDOWN extra starts a once-per-second Handler tick that finishes the
 * activity when it reaches zero.
 */
package com.draleria.ui.activity.cart;

import timber.log.Timber;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draleria.R;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.Address;
import com.draleria.model.Coupon;
import com.draleria.model.Dispatch;
import com.draleria.model.Event;
import com.draleria.model.GoodsInfo;
import com.draleria.model.Ident;
import com.draleria.model.OrderInfo;
import com.draleria.model.Remarklist;
import com.draleria.model.ReqOrder;
import com.draleria.model.ResComfirmCart;
import com.draleria.model.RespCart;
import com.draleria.payshare.UmengEvents;
import com.draleria.ui.adapter.CreateOrderAdapter;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.usercenter.address.AddressActivity;
import com.draleria.ui.activity.usercenter.coupon.CouponActivity;
import com.draleria.ui.activity.usercenter.ident.IdentListActivity;
import com.draleria.util.AppUtils;
import com.draleria.util.Constants;
import com.draleria.widget.DeliveryTimePickerDialog;
import com.draleria.widget.CommonDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateOrderActivity extends BaseActivity
    implements Handler.Callback, View.OnClickListener {
  private RelativeLayout addressNoLayout;
  private RelativeLayout addressFullLayout;

  private Button        submitButton;
  private View          headerView, footerView;
  /**
   * Latest confirmation snapshot from the server; each successful requestConfirm replaces the
   * whole object.
   */
  private ResComfirmCart confirmCart = null;
  private CreateOrderAdapter cartAdapter    = null;
  private RecyclerView       recyclerView   = null;
  private Address            address        = null;
  /**
   * Empty means no coupon is applied. It is set only when a requestConfirm with that coupon
   * succeeds, so a failed confirm keeps the previous value.
   */
  private String             couponId       = "";
  /**
   * orderType 1 is the exchange flow, with its own title, button text and result screen. tag 1
   * makes the activity finish after opening settlement. countdown is in seconds and drops by one
   * per handler tick.
   */
  private int                tag = 0 , orderType = 0, countdown = 0;
  private String joinId;
  private Handler handler = null;
  private CommonDialog addressDialog = null;
  private Ident ident = null;

  private com.draleria.widget.DeliveryTimePickerDialog timeDialog = null;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_order);
    handler = new Handler(this);

    confirmCart = (ResComfirmCart) getIntent().getSerializableExtra("CART");
    tag = getIntent().getIntExtra("TAG", 0);
    orderType = getIntent().getIntExtra("TYPE", 0);
    joinId = getIntent().getStringExtra("JOINID");
    countdown = getIntent().getIntExtra("COUNTDOWN", 0);

    // Without a cart snapshot there is nothing to draw, so the activity closes before initViews
    // touches any view.
    if (confirmCart == null) {
      this.finish();
    } else {
      initViews();
      setTitle( orderType == 1 ? "兑换确认" : getString(R.string.title_create_order));
      Timber.d("endTime-->%d", countdown);
      // The first message is sent at once, so the subtitle shows countdown minus one straight
      // away; handleMessage then reschedules itself.
      if(countdown>0){
        getTitleBar().getSubtitleView().setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(0);
      }
    }
  }

  private void initViews() {
    submitButton = findViewTyped(R.id.button);

    recyclerView = findViewTyped(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    cartAdapter = new CreateOrderAdapter(this, orderType);
    recyclerView.setAdapter(cartAdapter);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = AppUtils.dpToPx(8.0F);
      }
    });
    cartAdapter.setOnItemClickListener(new com.jaltevel.utils.adapter.listener.OnItemClickListener() {
          @Override public void onItemClick(View view, int position) { }
    });
    cartAdapter.setListener(new CreateOrderAdapter.OnItemSelectListener() {
      // Only groups with showtime 1 take a delivery time; a tap on any other group does nothing.
      @Override public void onItemSelect(int position) {
        RespCart cart = cartAdapter.getItem(position);
        if (cart.getShowtime() == 1) {
          List<Dispatch> timelist = cart.getTimelist();
          if (timelist == null || timelist.size() == 0) {
            showToast("不在营业时间内!");
          } else {
            timeDialog = new com.draleria.widget.DeliveryTimePickerDialog(CreateOrderActivity.this, timelist, new com.draleria.widget.DeliveryTimePickerDialog.OnTimeSelectedListener() {

              @Override public void onTimeSelected(Dispatch day, Dispatch slot, Dispatch extra) {
                // The pick is applied only while the list is idle and not laying out; otherwise it
                // is dropped.
                if(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.isComputingLayout()){
                  RespCart cart = cartAdapter.getItem(position);
                  // gettime and show are written into the adapter's own RespCart, which is where
                  // submitOrder later reads them.
                  cart.setGettime(slot.getTime());
                  cart.setShow(slot.getShow());
                  cartAdapter.notifyDataSetChanged();
                }
              }
            });
            timeDialog.show();
          }
        }
      }
    });

    // Footer and header are added before refreshCart, which looks up their child views.
    footerView = View.inflate(this, R.layout.view_create_order_footer, null);
    cartAdapter.addFooterView(footerView);
    // 使用代金券
    findView(footerView, R.id.layout_voucher).setOnClickListener(this);
    findView(footerView, R.id.layout_ident).setOnClickListener(this);

    headerView = View.inflate(this, R.layout.view_create_order_header, null);
    cartAdapter.addHeaderView(headerView);
    addressNoLayout = (RelativeLayout) findView(headerView, R.id.layout_address_no);
    addressFullLayout = (RelativeLayout) findView(headerView, R.id.layout_address_full);
    addressNoLayout.setOnClickListener(this);
    addressFullLayout.setOnClickListener(this);

    // Exchange orders hide the coupon row, and refreshCart shows their total through
    // roundToInteger instead of as a price.
    if (orderType == 1) {
      findView(footerView, R.id.layout_voucher).setVisibility(View.GONE);
      submitButton.setText("立即兑换");
    }
    refreshCart();

    // 接收身份信息选择通知
    rxManager.on("EVENT_7", new rx.functions.Action1<Object>() {
      // Only an Ident payload is used; it replaces any card already chosen and shows its real
      // name.
      @Override public void call(Object _o) {
        if (_o instanceof Ident) {
          ident = (Ident) _o;
          if (ident != null) {
            findView(footerView, R.id.layout_ident).setVisibility(View.VISIBLE);
            findTextView(footerView, R.id.txt_ident_use).setText(ident.getRealname());
          }
        }
      }
    });
  }

  /**
   * On the first call the adapter is empty and takes the server groups directly. On later calls
   * the existing rows are kept, so their picked times and remarks survive. Only each row's goods
   * list is replaced, taken from the server group with the same rtype. A server group with no
   * matching row is not added.
   */
  private void refreshCart() {
    if (confirmCart != null) {
      if(cartAdapter.getDataCount()>0){
        List<RespCart> orderLists = cartAdapter.getData();
        for(RespCart cart : confirmCart.getGoods()) {
          for (RespCart c : orderLists) {
            if(cart.getRtype() == c.getRtype()){
              c.setGoodsList(cart.getGoodsList());
              break;
            }
          }
        }
        cartAdapter.notifyDataSetChanged();
      } else{
        cartAdapter.setData(confirmCart.getGoods());
      }
      findTextView(R.id.txt_sub).setText(
          getString(R.string.tips_total, orderType == 1 ? String.valueOf(AppUtils.roundToInteger(confirmCart.getOrderPayAmount())) : AppUtils.formatPrice(confirmCart.getOrderPayAmount())));
      findTextView(footerView, R.id.txt_dispatch_cost).setText(AppUtils.formatPrice(confirmCart.getShippingFee()));
      // With no coupon applied, the footer shows how many coupons are available; a list of 3 fills
      // order_vocher_tips with "3". Once a coupon is applied, the server's couponTips text
      // replaces that hint.
      if (TextUtils.isEmpty(couponId)) {
        List<Coupon> couponList = confirmCart.getCouponList();
        if (couponList != null && couponList.size() > 0) {
          findTextView(footerView, R.id.coupon_tips).setVisibility(View.VISIBLE);
          findTextView(footerView, R.id.coupon_tips).setText(getString(R.string.order_vocher_tips, String.valueOf(couponList.size())));
        }
      } else {
        findTextView(footerView, R.id.coupon_tips).setVisibility(View.GONE);
        findTextView(footerView, R.id.txt_vocher_use).setText(confirmCart.getCouponTips());
      }
      // The server's address overwrites any locally picked one. An address without an address_id
      // counts as none, which makes refreshAddress open the add-address dialog.
      address = confirmCart.getAddress();
      if (address != null && TextUtils.isEmpty(address.getAddress_id())) {
        address = null;
      }

      // The server's default card fills only an empty pick; a card picked through EVENT_7 stays.
      if (ident == null) {
        ident = confirmCart.getDefault_idcard();
      }
      if(ident != null && !TextUtils.isEmpty(ident.getId())){
        findView(footerView, R.id.layout_ident).setVisibility(View.VISIBLE);
        findTextView(footerView, R.id.txt_ident_use).setText(ident.getRealname());
      }

      refreshAddress();
    }
  }

  /**
   * With no address, a non-cancelable dialog is shown whose only visible button opens
   * AddressActivity for request 200. The dialog is kept in a field so onDestroy can dismiss it.
   */
  private void refreshAddress() {
    if (address != null) {
      addressNoLayout.setVisibility(View.GONE);
      addressFullLayout.setVisibility(View.VISIBLE);
      findTextView(headerView, R.id.txt_address_name).setText(address.getName());
      findTextView(headerView, R.id.txt_address_mobile).setText(address.getMobile());
      findTextView(headerView, R.id.txt_address_detail).setText(address.getFormatAddressDetail());

      // INVISIBLE rather than GONE keeps the icon's space for non-default addresses, so the header
      // rows do not shift.
      headerView.findViewById(R.id.icon).setVisibility(address.isDefault() ? View.VISIBLE : View.INVISIBLE);

    } else {
      addressDialog = new CommonDialog(this);
      addressDialog.show();
      addressDialog.setCancelable(false);
      addressDialog.setTitleText("您尚未创建收货地址哦!");
      addressDialog.setSureVisible(false);
      addressDialog.setCancelText("添加新地址");
      addressDialog.setCancelListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          addressDialog.dismiss();
          startActivityForResult(new Intent(CreateOrderActivity.this, AddressActivity.class).putExtra("NEEDBACK", true), 200);
        }
      });
    }

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if(addressDialog != null) addressDialog.dismiss();
    // Clearing pending messages stops the countdown from calling finish after the activity is
    // destroyed.
    handler.removeCallbacksAndMessages(null);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results other than RESULT_OK, such as a cancelled picker, leave the screen unchanged.
    if(resultCode == RESULT_OK){
      Timber.d("onActivityResult - > "+requestCode);
      if (requestCode == 200) {
        // The new address is shown at once. The request delayed by 300 ms then re-prices the cart
        // with the current couponId, and its response redraws everything through refreshCart.
        address = (Address) data.getSerializableExtra("address");
        new Handler().postDelayed(new Runnable() {
          public void run() {
            requestConfirm(couponId, address != null ? address.getAddress_id() : "");
          }
        }, 300);
        refreshAddress();
      } else if (requestCode == 300) {
        if(data != null) {
          new Handler().postDelayed(new Runnable() {
            public void run() {
              // The picked coupon is not stored here; couponId changes only if this confirm
              // request succeeds.
              requestConfirm(data.getStringExtra("couponId"), address != null ? address.getAddress_id() : "");
            }
          }, 300);

        }
      }
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button:
        submitOrder();
        break;
      case R.id.layout_voucher://优惠券
        List<Coupon> couponList = confirmCart.getCouponList();
        // The coupon picker opens only when the snapshot lists at least one coupon; otherwise the
        // tap does nothing.
        if (couponList != null && couponList.size() > 0) {
          startActivityForResult(new Intent(this, CouponActivity.class).putExtra("couponList", (Serializable) couponList).putExtra("back", 0), 300);
        }
        break;
        case R.id.layout_ident:
        // The chosen card returns through the EVENT_7 subscription in initViews, not through
        // onActivityResult.
        startActivity(new Intent(this, IdentListActivity.class).putExtra("NEEDBACK", 1));
          break;
      case R.id.layout_address_no:
      case R.id.layout_address_full: // 地址
        startActivityForResult(new Intent(this, AddressActivity.class).putExtra("NEEDBACK", true), 200);
        break;
    }
  }

  /**
   * Requires an address. For order types other than 8, it gathers goods from the adapter rows,
   * skipping goods whose is_limit is not 0. It also collects each non-empty remark with its rtype.
   * Any showtime-1 row without a gettime stops the submit with a toast, and gettime ends up as the
   * last such row's time. For order_type 8 the request carries no orderForm or category.
   */
  private void submitOrder() {
    if (address == null) {
      showToast("请先选择地址!");
    } else {
      Request request = new Request();
      if(confirmCart.getOrder_type() != 8){
        ReqOrder order = new ReqOrder();
        List<ReqOrder.ReqGoods> mGoods = new ArrayList<>();
        List<RespCart> orderLists = cartAdapter.getData();
        String gettime = "";
        List<Remarklist> remarklist = new ArrayList<>();
        boolean isCorrect = true;
        for(RespCart c : orderLists){
          if(c.getShowtime() == 1){
            if(TextUtils.isEmpty(c.getGettime())) {
              isCorrect = false;
              break;
            } else{
              gettime = c.getGettime();
            }
          }
          if(!TextUtils.isEmpty(c.getRemark())){
            remarklist.add(new Remarklist(c.getRtype(), c.getRemark()));
          }
          for(GoodsInfo info : c.getGoodsList()){
            if(info.getIs_limit() == 0){
              ReqOrder.ReqGoods req = new ReqOrder.ReqGoods();
              req.setGoods_id(info.getGoods_id());
              req.setSku_id(info.getSku_id());
              req.setGoods_number(info.getGoods_number());
              mGoods.add(req);
            }
          }
        }
        if(!isCorrect){
          showToast("请选择配送时间");
          return;
        }
        if (mGoods.size() == 0) {
          showToast(getString(R.string.tips_cart_1));
          return;
        }
        // Type is sent only for non-zero order types; 1 is sent as "1".
        if(orderType != 0) {
          order.setType(String.valueOf(orderType));
        }
        order.setGettime(gettime);
        order.setRemarklist(remarklist);
        order.setGoods(mGoods);
        order.setAddress_id(address.getAddress_id());
        order.setCoupon_id(couponId);
        order.setJoinid(joinId);
        if(ident != null) {
          order.setCard_id(ident.getId());
        }
        Timber.d(new Gson().toJson(order));
        request.put("orderForm", new Gson().toJson(order));
        request.put("category", 0);
      }
      Order.OrderCreate(request)
          .compose(RxSchedulersHelper.io_main(this)).subscribe(new RxSubscriber() {
        @Override public void _onNext(Object t) {
          handleResponse((Response<OrderInfo>) t);
        }

        public void handleResponse(Response<OrderInfo> resp) {
          // On success, exchange orders open the result screen with true and close. Other orders
          // post orderCreatedAction and open settlement with the returned OrderInfo, closing this
          // screen only when tag is 1.
          if (resp.isSuc()) {
            UmengEvents.onEvent(CreateOrderActivity.this, UmengEvents.orderEvent4);
            if(orderType == 1) {
              startActivity(new Intent(CreateOrderActivity.this, ScoreSucActivity.class).putExtra("BOOLEAN", true));
              finish();
            } else{
              Event event = new Event<>();
              event.action = Constants.orderCreatedAction;
              postEvent(event);
              OrderInfo info = resp.getData();
              startActivity(new Intent(CreateOrderActivity.this, SettlementActivity.class).putExtra("TAG", tag).putExtra("TYPE", orderType).putExtra("ORDERINFO", info));
              if(tag == 1) finish();
            }
          } else {
            // A rejected exchange opens the result screen with false; other types stay open and
            // show the server message.
            if(orderType == 1) {
              startActivity(new Intent(CreateOrderActivity.this, ScoreSucActivity.class).putExtra("BOOLEAN", false));
              finish();
            } else {
              showToast(resp.getMsg());
            }
          }
        }

        // Exchange orders also show the failure screen and close, and the message is toasted for
        // every type.
        @Override public void _onError(String msg) {
          if(orderType == 1) {
            startActivity(new Intent(CreateOrderActivity.this, ScoreSucActivity.class).putExtra("BOOLEAN", false));
            finish();
          }
          showToast(msg);
        }
      });
    }

  }

  /**
   * Unlike submitOrder, every goods item is sent, including limited ones, and no time, remarks or
   * card are included; version 2.0 is added. On success, couponId and confirmCart are replaced
   * together and refreshCart redraws. On failure both keep their old values.
   */
  private void requestConfirm(final String coupon, String addressId) {
    ReqOrder order = new ReqOrder();
    List<ReqOrder.ReqGoods> mGoods = new ArrayList<>();
    List<RespCart> orderLists = cartAdapter.getData();
    for(int i=0;i<orderLists.size();i++){
      for(GoodsInfo info : orderLists.get(i).getGoodsList()){
        ReqOrder.ReqGoods req = new ReqOrder.ReqGoods();
        req.setGoods_id(info.getGoods_id());
        req.setSku_id(info.getSku_id());
        req.setGoods_number(info.getGoods_number());
        mGoods.add(req);
      }
    }
    order.setGoods(mGoods);
    order.setAddress_id(addressId);
    order.setCoupon_id(coupon);
    order.setJoinid(joinId);
    if(orderType != 0) {
      order.setType(String.valueOf(orderType));
    }
    Timber.d(new Gson().toJson(order));
    Request request = new Request();
    request.put("category", 0);
    request.put("version", "2.0");
    request.put("orderForm", new Gson().toJson(order));
    Order.OrderConfirm(request)
        .compose(RxSchedulersHelper.io_main(this)).subscribe(new RxSubscriber() {
      @Override public void _onNext(Object t) {
        handleResponse((Response<ResComfirmCart>) t);
      }

      public void handleResponse(Response<ResComfirmCart> resp) {
        if (resp.isSuc()) {
          couponId = coupon;
          confirmCart = resp.getData();
          refreshCart();
        } else {
          showToast(resp.getMsg());
        }
      }

      @Override public void _onError(String msg) {
        showToast(msg);
      }
    });

  }

  /**
   * Starting from countdown 3, the first tick from onCreate shows formatDuration(2) at once, then
   * 1 and 0 follow a second apart. The tick that reaches 0 clears the queue and finishes the
   * activity.
   */
  @Override public boolean handleMessage(Message msg) {
    countdown--;
    String localTime = "<font color='#5bb531'>"+ AppUtils.formatDuration(countdown)+"</font>";
    getTitleBar().getSubtitleView().setText(Html.fromHtml(localTime));
    if(countdown > 0) handler.sendEmptyMessageDelayed(0, 1000);
    else {
      handler.removeCallbacksAndMessages(null);
      finish();
    }

    return false;
  }

  /**
   * These lookups search inside a given parent such as the header or footer; findTextView's cast
   * fails if the id belongs to another view type.
   */
  TextView findTextView(View parent, int id){
    return (TextView) parent.findViewById(id);
  }
  View findView(View parent, int id){
    return parent.findViewById(id);
  }
}
