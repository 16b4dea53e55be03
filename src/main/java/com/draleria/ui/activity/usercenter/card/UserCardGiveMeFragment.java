/*
 * Supplies list type 3 and a UserCardGiveMeAdapter to UserCardListFragment, which loads the cards,
 * handles clicks and passes type 3 on to the detail screen.
 */
package com.draleria.ui.activity.usercenter.card;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.draleria.model.UserCard;
import com.draleria.ui.adapter.UserCardGiveMeAdapter;

/**
 * 我的卡包：朋友送我
 */
public class UserCardGiveMeFragment extends UserCardListFragment {

    public static UserCardGiveMeFragment newInstance() {
        return new UserCardGiveMeFragment();
    }

    @Override
    protected int getListType() {
        return 3;
    }

    @Override
    protected BaseListAdapter<UserCard> createAdapter() {
        return new UserCardGiveMeAdapter(getContext());
    }
}
