/*
 * Supplies list type 1 and a UserCardSelfAdapter to UserCardListFragment, which does the loading
 * and click handling and forwards the same type to the detail screen.
 */
package com.draleria.ui.activity.usercenter.card;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.draleria.model.UserCard;
import com.draleria.ui.adapter.UserCardSelfAdapter;

/**
 * 我的卡包：送给自己
 */
public class UserCardFragment extends UserCardListFragment {

    public static UserCardFragment newInstance() {
        return new UserCardFragment();
    }

    @Override
    protected int getListType() {
        return 1;
    }

    @Override
    protected BaseListAdapter<UserCard> createAdapter() {
        return new UserCardSelfAdapter(getContext());
    }
}
