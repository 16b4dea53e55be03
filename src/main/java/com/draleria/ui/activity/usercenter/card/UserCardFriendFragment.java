/*
 * Supplies list type 2 and a UserCardFridAdapter to UserCardListFragment, which loads the cards,
 * handles clicks and passes type 2 on to the detail screen.
 */
package com.draleria.ui.activity.usercenter.card;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.draleria.model.UserCard;
import com.draleria.ui.adapter.UserCardFridAdapter;

/**
 * 我的卡包：送给朋友
 */
public class UserCardFriendFragment extends UserCardListFragment {

    public static UserCardFriendFragment newInstance() {
        return new UserCardFriendFragment();
    }

    @Override
    protected int getListType() {
        return 2;
    }

    @Override
    protected BaseListAdapter<UserCard> createAdapter() {
        return new UserCardFridAdapter(getContext());
    }
}
