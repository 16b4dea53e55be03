/*
 * Builds the user-center screen: the sign-in state, order badges, follow, collection and notice
 * counts, and an assistant entry whose label and click action depend on the user's business flag
 * and role. initView binds the views and sends every click to onClick, which switches on the view
 * id. onResume calls refreshUserState, which either fills views from the stored User and starts
 * the order-count and profile requests, or resets everything to the logged-out placeholders. Each
 * request is composed with RxSchedulersHelper.io_main, and its subscriber writes the result into
 * the views. isLoading is shared between loadUserProfile and the assistant click branch, so that
 * item does nothing while a profile request is pending.
 */
package com.draleria.ui.fragment;

import timber.log.Timber;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaltevel.utils.dialog.ActionSheetDialog;
import com.draleria.R;
import com.draleria.payshare.UmengEvents;
import com.draleria.util.AppUtils;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.http.UserCenter;
import com.draleria.model.RPOrderCount;
import com.draleria.model.RespMember;
import com.draleria.model.User;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.HtmlActivity;
import com.draleria.ui.activity.ManageKeeperActivity;
import com.draleria.ui.activity.cart.MemberActivity;
import com.draleria.ui.activity.usercenter.SettingActivity;
import com.draleria.ui.activity.usercenter.UserInfoActivity;
import com.draleria.ui.activity.usercenter.address.AddressActivity;
import com.draleria.ui.activity.usercenter.butler.ButlerActivity;
import com.draleria.ui.activity.usercenter.card.UserCardActivity;
import com.draleria.ui.activity.usercenter.collect.CollectionActivity;
import com.draleria.ui.activity.usercenter.coupon.CouponActivity;
import com.draleria.ui.activity.usercenter.follow.FollowActivity;
import com.draleria.ui.activity.usercenter.groupbuy.GroupbuyActivity;
import com.draleria.ui.activity.usercenter.ident.IdentListActivity;
import com.draleria.ui.activity.usercenter.login.LoginActivity;
import com.draleria.ui.activity.usercenter.message.MessageActivity;
import com.draleria.ui.activity.usercenter.order.OrderActivity;
import com.draleria.widget.IconTextItem;
import com.draleria.widget.UrlImageView;

/**
 * One listener instance serves every clickable view, so each new clickable view needs both a
 * setOnClickListener call in initView and a matching case in onClick.
 */
public class FragmentUsercenter extends BaseFragment implements View.OnClickListener {

    /**
     * These views are cached once in initView because refreshUserState and the request callbacks
     * rewrite them on every resume and response.
     */
    private UrlImageView imgAvatar = null;
    private TextView tvNickname = null;
    private IconTextItem itemAssistant = null;
    private TextView tvFollow, tvCollection, tvNotice;

    /**
     * Takes no arguments, so no Bundle is attached and the fragment reads all its state from
     * User.getUser() at runtime.
     */
    public static FragmentUsercenter newInstance() {
        Timber.d("=== FragmentUsercenter ===");
        return new FragmentUsercenter();
    }

    @Override
    protected int getLayoutId() {
        Timber.d("=== getLayoutId ===");
        return R.layout.fragment_usercenter;
    }

    @Override
    protected void initView() {
        Timber.d("=== initView ===");

        // item_assistant is looked up again further down only to attach the click listener; this
        // cached reference is the one whose label updateAssistantItem rewrites.
        itemAssistant = findView(R.id.item_assistant);
        imgAvatar = findView(R.id.img_avater);
        // The avatar and the nickname text share one case in onClick, so tapping either opens the
        // profile or the login screen.
        imgAvatar.setOnClickListener(this);
        tvNickname = findView(R.id.textView);
        tvNickname.setOnClickListener(this);

        tvFollow = findView(R.id.txt_follow);
        tvCollection = findView(R.id.item_collection);
        tvNotice = findView(R.id.txt_notice);

        findView(R.id.item_order).setOnClickListener(this);
        findView(R.id.item_order_waitpay).setOnClickListener(this);
        findView(R.id.item_order_waitsend).setOnClickListener(this);
        findView(R.id.item_order_sended).setOnClickListener(this);
        findView(R.id.item_order_waiteva).setOnClickListener(this);
        findView(R.id.item_voucher).setOnClickListener(this);
        findView(R.id.item_address).setOnClickListener(this);
        findView(R.id.item_ident).setOnClickListener(this);
        // The collection and follow views are registered through their cached fields; their ids,
        // item_collection and txt_follow, are the onClick cases they reach.
        tvCollection.setOnClickListener(this);
        findView(R.id.item_setting).setOnClickListener(this);
        findView(R.id.item_assistant).setOnClickListener(this);
        tvFollow.setOnClickListener(this);
        findView(R.id.imgbtn_notice).setOnClickListener(this);

        findView(R.id.item_usercard).setOnClickListener(this);
        findView(R.id.item_service).setOnClickListener(this);
        findView(R.id.item_pintuan).setOnClickListener(this);

    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Only logs the lazy-load flags; no data is fetched here, because loading happens in
        // onResume through refreshUserState.
        Timber.d("isPrepared=" + prepared + "  isVisible=" + visibleToUser);
    }

    @Override
    public void onClick(View v) {
        // Most cases check User.getUser().isLogin() and open LoginActivity when the user is signed
        // out; notice, follow, service and setting open their screens with no login check.
        switch (v.getId()) {
            case R.id.textView:
            case R.id.img_avater: {
                if (User.getUser().isLogin())
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                else
                    startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            }
            case R.id.imgbtn_notice: {
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            }
            case R.id.item_collection: {
                if (User.getUser().isLogin())
                    startActivity(new Intent(getContext(), CollectionActivity.class));
                else
                    startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            }
            case R.id.txt_follow: {
                startActivity(new Intent(getActivity(), FollowActivity.class));
                break;
            }
            case R.id.item_order: {
                if (User.getUser().isLogin())
                    startActivity(new Intent(getContext(), OrderActivity.class));
                else
                    startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            }
            case R.id.item_order_waitpay: {
                // The order entries differ only in the "position" extra: 1 for awaiting payment, 2
                // for awaiting shipment, 3 for shipped and 4 for awaiting evaluation, while
                // item_order sends no extra at all.
                if (User.getUser().isLogin())
                    startActivity(new Intent(getContext(), OrderActivity.class).putExtra("position", 1));
                else
                    startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            }
            case R.id.item_order_waitsend: {
                if (User.getUser().isLogin())
                    startActivity(new Intent(getContext(), OrderActivity.class).putExtra("position", 2));
                else
                    startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            }
            case R.id.item_order_sended: {
                if (User.getUser().isLogin())
                    startActivity(new Intent(getContext(), OrderActivity.class).putExtra("position", 3));
                else
                    startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            }
            case R.id.item_order_waiteva: {
                if (User.getUser().isLogin())
                    startActivity(new Intent(getContext(), OrderActivity.class).putExtra("position", 4));
                else
                    startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            }
            case R.id.item_voucher: {
                if (User.getUser().isLogin())
                    startActivity(new Intent(getContext(), CouponActivity.class));
                else
                    startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            }
            case R.id.item_pintuan: {
                if (User.getUser().isLogin())
                    startActivity(new Intent(getActivity(), GroupbuyActivity.class));
                else
                    startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            }

            case R.id.item_assistant: {
                // While loadUserProfile is running, clicks here are dropped, so the role checks
                // below don't act on a User that the pending response is about to replace with
                // save().
                if (!isLoading) {
                    User user = User.getUser();
                    if (user.isLogin()) {
                        // Branch order matters: isbus == 1 wins over any role, roles 2 and 3 open
                        // a different page in the same activity, and role 0 asks the server about
                        // membership. Every other role reaches the else, e.g. isbus 0, role 1 and
                        // an empty butler mobile opens ButlerActivity.
                        if (user.getIsbus() == 1)    //商家
                            startActivity(new Intent(getActivity(), ManageKeeperActivity.class)
                                    .putExtra("URL", "http://m.shop.example/mobile-business-main/index"));
                        else if (user.getRole() == 2 || user.getRole() == 3)
                            startActivity(new Intent(getActivity(), ManageKeeperActivity.class)
                                    .putExtra("URL", "http://m.shop.example/mobile-butler-main/"));
                        else if (user.getRole() == 0)
                            requestButlerShow();
                        else {
                            // TextUtils.isEmpty treats null and "" alike, so a user without a
                            // stored butler mobile never gets the call dialog.
                            if (!TextUtils.isEmpty(user.getButler_mobile()))
                                showButlerDialog(user.getButler_mobile());
                            else
                                startActivity(new Intent(getActivity(), ButlerActivity.class));

                        }
                    } else
                        startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;
            }
            case R.id.item_address: {
                if (User.getUser().isLogin())
                    startActivity(new Intent(getContext(), AddressActivity.class));
                else
                    startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            }
            case R.id.item_usercard: {
                if (User.getUser().isLogin())
                    startActivity(new Intent(getActivity(), UserCardActivity.class));
                else
                    startActivity(new Intent(getContext(), LoginActivity.class));

                break;
            }
            case R.id.item_ident: {
                if (User.getUser().isLogin())
                    startActivity(new Intent(getActivity(), IdentListActivity.class));
                else
                    startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            }
            case R.id.item_service: {
                // The service page opens without a login check and passes its page address as the
                // "URL" extra.
                startActivity(new Intent(getActivity(), HtmlActivity.class)
                        .putExtra("URL", "http://m.shop.example/mobile-main/customerQsa"));
                break;
            }
            case R.id.item_setting: {
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            }

            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs, because every launch in this fragment uses startActivity, so no request code
        // is expected back.
        super.onActivityResult(requestCode, resultCode, data);

        Timber.d("onActivityResult-> %d, %d", requestCode, resultCode);
    }


    @Override
    public void onResume() {
        super.onResume();
        Timber.d("=== onResume ===");
        // Refreshing on every resume lets the screen pick up changes made elsewhere, such as
        // logging in, editing the profile or logging out in settings.
        refreshUserState();
    }

    public void refreshUserState() {
        User user = User.getUser();
        // Both requests are started together and finish in no set order. The nickname and avatar
        // are shown first from the stored User, then the profile response overwrites the nickname
        // and the assistant label.
        if (user.isLogin()) {
            findView(R.id.layout_option).setVisibility(View.VISIBLE);
            findView(R.id.layout_notice).setVisibility(View.VISIBLE);
            loadOrderCounts();
            tvNickname.setText(user.getNickname());
            imgAvatar.setImageCircleAvater(user.getFace());
            updateAssistantItem(user);
            loadUserProfile();
        } else {
            // The four order badges are hidden here so that counts from a previous session don't
            // stay visible after logout.
            tvNickname.setText("登录/注册");
            itemAssistant.setLeftTextView(getString(R.string.item_assistant));
            imgAvatar.setImageCircleAvater(R.drawable.my_img_user);
            findTextView(R.id.point_0).setVisibility(View.GONE);
            findTextView(R.id.point_1).setVisibility(View.GONE);
            findTextView(R.id.point_2).setVisibility(View.GONE);
            findTextView(R.id.point_3).setVisibility(View.GONE);
            findView(R.id.layout_option).setVisibility(View.GONE);
            findView(R.id.layout_notice).setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors the branch order of the assistant click: isbus first, then roles. Only roles 2 and 3
     * set the item visible, and a role outside 0 to 3 with isbus not 1 leaves the current label
     * unchanged.
     */
    void updateAssistantItem(User user) {
        if (user.getIsbus() == 1)    //商家
            itemAssistant.setLeftTextView("商家助手");
        else if (user.getRole() == 2 || user.getRole() == 3) {
            itemAssistant.setVisibility(View.VISIBLE);
            itemAssistant.setLeftTextView(getString(R.string.item_assistant_tip));
        } else if (user.getRole() == 0)
            itemAssistant.setLeftTextView("成为会员");
        else if (user.getRole() == 1) {
            if (!TextUtils.isEmpty(user.getButler_mobile()))
                itemAssistant.setLeftTextView(user.getButler_name() + "\u3000\u3000" + user.getButler_mobile());
            else
                itemAssistant.setLeftTextView(getString(R.string.item_assistant));
        }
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
    }


    // set while the profile request runs; the assistant item ignores clicks meanwhile
    private boolean isLoading = false;

    /**
     * The flag is raised before subscribing and cleared in both the success and error callbacks,
     * so the assistant item is re-enabled whatever the outcome.
     */
    private void loadUserProfile() {
        isLoading = true;
        UserCenter.ucProfile(new Request())
                .compose(RxSchedulersHelper.io_main(this))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void _onNext(Object obj) {
                        // The subscriber hands over a plain Object, which is cast to the response
                        // type this endpoint returns.
                        handleResponse((Response<User>) obj);
                    }

                    public void handleResponse(Response<User> res) {
                        FragmentUsercenter.this.isLoading = false;
                        // A response that isn't successful only clears the flag; the views keep
                        // the values taken from the stored User.
                        if (res.isSuc()) {
                            User user = res.getData();
                            // Saving comes before the view updates so that later User.getUser()
                            // calls, including the assistant click branches, see the refreshed
                            // role and butler fields.
                            user.save();
                            FragmentUsercenter.this.tvNickname.setText(user.getNickname());
                            FragmentUsercenter.this.updateAssistantItem(user);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        FragmentUsercenter.this.isLoading = false;
                    }
                });
    }

    private void requestButlerShow() {
        // Records an analytics event before the request; the request body carries type 1.
        UmengEvents.onEvent(getContext(), UmengEvents.orderEvent1);
        Request request = new Request();
        request.put("type", 1);

        // Unlike the other requests, this one passes the host activity cast to BaseActivity, so
        // the fragment must be hosted by a BaseActivity for this path.
        UserCenter.ucButlerShow(request)
                .compose(RxSchedulersHelper.io_main((BaseActivity) getActivity()))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void _onNext(Object obj) {
                        handleResponse((Response<RespMember>) obj);
                    }

                    public void handleResponse(Response<RespMember> res) {
                        if (res.isSuc()) {
                            RespMember respMember = res.getData();
                            // An ismember value of 1 reloads the profile, which updates the saved
                            // role and the assistant label. Any other value opens MemberActivity
                            // with the whole response attached as the "member" extra.
                            if (respMember.getIsmember() == 1)
                                FragmentUsercenter.this.loadUserProfile();
                            else
                                FragmentUsercenter.this.startActivity(new Intent(FragmentUsercenter.this.getActivity(),
                                        MemberActivity.class).putExtra("member", respMember));
                        } else
                            FragmentUsercenter.this.showToast(res.getMsg());
                    }

                    @Override
                    public void _onError(String msg) {
                        FragmentUsercenter.this.showToast(msg);
                    }
                });
    }

    private void showButlerDialog(final String phone) {
        // The button order fixes the positions handled below: index 0 dials the number and index 1
        // opens contact insertion.
        String[] btnText = new String[]{"拨打管家电话", "加入手机通讯录"};
        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), btnText, null);
        dialog.setTitleText("管家：" + phone);
        dialog.show();
        dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The sheet is dismissed before any action, including positions that match no
                // case.
                dialog.dismiss();
                switch (position) {
                    case 0:
                        AppUtils.dialPhone(FragmentUsercenter.this.getActivity(), phone);
                        break;
                    case 1:
                        AppUtils.openContactInsert(FragmentUsercenter.this.getActivity(), phone);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Fills the four order badges and the follow, collection and notice counters from a single
     * request.
     */
    private void loadOrderCounts() {
        Order.OrderGetalltypecount(new Request())
                .compose(RxSchedulersHelper.io_main(this)).subscribe(new RxSubscriber() {
            @Override
            public void _onNext(Object obj) {
                handleResponse((Response<RPOrderCount>) obj);
            }

            public void handleResponse(Response<RPOrderCount> response) {
                // These start empty so that a failed response still falls through to the shared
                // code below, which shows "0" for follows and collections and hides the notice.
                String follows = "";
                String collections = "";
                String msgs = "";
                if (response.isSuc()) {
                    RPOrderCount data = response.getData();
                    // Each badge shows its count and is visible only when the count is above zero,
                    // e.g. unpay 3 shows "3" and unpay 0 hides point_0.
                    findTextView(R.id.point_0).setText("" + data.getUnpay());
                    findTextView(R.id.point_0).setVisibility(data.getUnpay() > 0 ? View.VISIBLE : View.GONE);
                    findTextView(R.id.point_1).setText("" + data.getUnsend());
                    findTextView(R.id.point_1).setVisibility(data.getUnsend() > 0 ? View.VISIBLE : View.GONE);
                    findTextView(R.id.point_2).setText("" + data.getSended());
                    findTextView(R.id.point_2).setVisibility(data.getSended() > 0 ? View.VISIBLE : View.GONE);
                    findTextView(R.id.point_3).setText("" + data.getUnevaluate());
                    findTextView(R.id.point_3).setVisibility(data.getUnevaluate() > 0 ? View.VISIBLE : View.GONE);

                    follows = data.getFollows();
                    collections = data.getCollections();
                    msgs = data.getMsgs();
                } else {
                    findTextView(R.id.point_0).setVisibility(View.GONE);
                    findTextView(R.id.point_1).setVisibility(View.GONE);
                    findTextView(R.id.point_2).setVisibility(View.GONE);
                    findTextView(R.id.point_3).setVisibility(View.GONE);
                }
                // An empty or null count is shown as "0" in the formatted follow and collection
                // strings.
                tvFollow.setText(getString(R.string.txt_follows, TextUtils.isEmpty(follows) ? "0" : follows));
                tvCollection.setText(getString(R.string.txt_collects, TextUtils.isEmpty(collections) ? "0" : collections));
                // The notice count is a string, so both empty and the literal "0" hide it, and any
                // other value such as "5" is shown as it is.
                if (TextUtils.isEmpty(msgs) || msgs.equals("0")) {
                    tvNotice.setVisibility(View.GONE);
                } else {
                    tvNotice.setVisibility(View.VISIBLE);
                    tvNotice.setText(msgs);
                }
            }

            @Override
            public void _onError(String msg) {
                // A transport error is only logged, so the badges and counters keep whatever they
                // showed before.
                Timber.d("_onError-> %s", msg);
            }

        });
    }


}
