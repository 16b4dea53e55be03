/*
 * Callbacks to which JavaScripInterface forwards page requests, so that the hosting screen handles
 * navigation, reloads, payment, sharing, cart refresh and social actions.
 */
package com.draleria.ui.activity.html;

public interface JavaScriptListener {

    /**
     * 返回
     */
    void goBack();

    /**
     * 重新加载
     */
    void reloadPage();

    /**
     * 支持下拉刷新
     */
    void enablePullToRefresh();

    /**
     * 购物车变化 通知刷新
     */
    void onCartChanged();

    /**
     * 全款支付
     */
    void quickPay(String orderId, String amount, String paytoken);

    void openShopCart();

    /**
     * Both values arrive unparsed, as the strings the page passed to share.
     */
    void shareItem(String shareId, String shareType);

    /**
     * @param url 跳转地址
     */
    void redirectTo(String url);

    /**
     * 打赏
     */
    void onReward(String orderNo, String amount);

    /**
     * 点赞
     */
    void onLike(String id);

    /**
     * 收藏
     */
    void onCollect(String id);

    /**
     * 发送私信
     */
    void sendPrivateMessage(String touid, String nickname);

    void openSay(String postId);

    void openShow(String showId);

    /**
     * 关注/粉丝 状态切换
     */
    void onFocusStateChanged(String doyenId, int state, int count);
}
