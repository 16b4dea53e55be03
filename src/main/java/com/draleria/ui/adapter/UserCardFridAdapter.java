/*
 * Binds UserCard rows with order number, card type, amount and quantity, each formatted through a
 * user_card string resource. When quantity minus getGetNum is zero, the received block is hidden
 * and the status text turns color_3. Otherwise the block shows received and unreceived counts, and
 * the status uses color_7.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.UserCard;
import com.draleria.widget.UrlImageView;

public class UserCardFridAdapter extends BaseListAdapter<UserCard> {

    public UserCardFridAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_card_frid;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, UserCard card, int position) {
        viewHolder.setText(R.id.txt_card_no, contextRef.get().getString(R.string.user_card_0, card.getOrderSn()))//订单号
                .setText(R.id.txt_card_type, card.getCard_type_name())
                .setText(R.id.txt_card_money, contextRef.get().getString(R.string.user_card_1, String.valueOf(card.getCardAmount())))
                .setText(R.id.txt_card_receive, contextRef.get().getString(R.string.user_card_3, String.valueOf(card.getQuantity())));
        ((UrlImageView) viewHolder.getView(R.id.img)).setImageURI(card.getPicture());
        // For example, quantity 5 with getNum 5 gives 0 and hides the block, while getNum 3 gives
        // 2 and shows it. Only an exact zero hides it.
        if(card.getQuantity()-card.getGetNum()==0){
            viewHolder.getView(R.id.layout_receive).setVisibility(View.GONE);
            viewHolder.getTextView(R.id.txt_card_status).setTextColor(contextRef.get().getResources().getColor(R.color.color_3));//被领光
        }else{
            viewHolder.getView(R.id.layout_receive).setVisibility(View.VISIBLE);
            viewHolder.getTextView(R.id.txt_card_status).setTextColor(contextRef.get().getResources().getColor(R.color.color_7));
            // The two counts come from getReceive_num and getUnreceive_num, not from the
            // difference above.
            viewHolder.setText(R.id.txt_card_receivenum,contextRef.get().getString(R.string.user_card_4,String.valueOf(card.getReceive_num())))//已领取多少张券码
                    .setText(R.id.txt_card_unreceivenum,contextRef.get().getString(R.string.user_card_5,String.valueOf(card.getUnreceive_num())));//未被领取多少张券码

        }

    }


}
