/*
 * Binds UserCard rows with picture, order number, card type, amount and quantity, the last four
 * formatted through user_card strings, with the quantity placed in txt_card_num. Taps on the
 * received-count, address and unreceived-count views go to ChildClickListener so the host can
 * react per row.
 */
package com.draleria.ui.adapter;

import android.content.Context;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.UserCard;
import com.draleria.widget.UrlImageView;

public class UserCardGiveMeAdapter extends BaseListAdapter<UserCard> {

    public UserCardGiveMeAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_card_giveme;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, UserCard card, int position) {
        ((UrlImageView) viewHolder.getView(R.id.img)).setImageURI(card.getPicture());
        viewHolder.setText(R.id.txt_card_no, contextRef.get().getString(R.string.user_card_0, card.getOrderSn()))//订单号
                .setText(R.id.txt_card_type, card.getCard_type_name())
                .setText(R.id.txt_card_money, contextRef.get().getString(R.string.user_card_1, String.valueOf(card.getCardAmount())))
                .setText(R.id.txt_card_num, contextRef.get().getString(R.string.user_card_3, String.valueOf(card.getQuantity())));

        // Each bind creates three separate listener instances, one per view.
        viewHolder.setOnClickListener(R.id.txt_card_receivenum, new ChildClickListener());
        viewHolder.setOnClickListener(R.id.txt_card_addr, new ChildClickListener());
        viewHolder.setOnClickListener(R.id.txt_card_unreceivenum, new ChildClickListener());

    }


}
