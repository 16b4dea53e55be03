/*
 * Binds the entries of one card batch. Card count, money amount and type name are set on the
 * adapter through setters and shown the same on every row. Each UserCardInfo supplies its
 * receiver, picture, state, type and claim code. Rows take one of three styles: state 0, type 110,
 * or any other. The setters do not refresh the list, so their values show only from the next bind.
 */
package com.draleria.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jaltevel.utils.adapter.BaseListAdapter;
import com.jaltevel.utils.adapter.BaseViewHolder;
import com.draleria.R;
import com.draleria.model.UserCardInfo;
import com.draleria.widget.UrlImageView;

public class UserCardDetailAdapter extends BaseListAdapter<UserCardInfo> {

    /**
     * Kept alongside the base class's contextRef and used to read colors and strings.
     */
    private Context context;
    /**
     * listType comes from the constructor and only affects the third style. cardCount fills the
     * user_card_6 line in the state-0 style.
     */
    private int cardCount=0,listType;
    private float money=0;
    private String cardTypeName;

    public UserCardDetailAdapter(Context context, int listType) {
        super(context);
        this.context=context;
        this.listType=listType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_card_detail;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, UserCardInfo cardInfo, int position) {
        // A positive getter uid shows the receiver's nickname and round avatar; 0 or below hides
        // that block.
        if(cardInfo.getGetUid()>0){
            viewHolder.getView(R.id.layout_user).setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.txt_uname,cardInfo.getNickname());
            ((UrlImageView) viewHolder.getView(R.id.img_avater)).setImageCircleAvater(cardInfo.getFace());
        }else {
            viewHolder.getView(R.id.layout_user).setVisibility(View.GONE);
        }
        ((UrlImageView) viewHolder.getView(R.id.img)).setImageURI(cardInfo.getPicture());
        viewHolder.setText(R.id.txt_card_type,cardTypeName);
        int state=cardInfo.getGetState();
        TextView receiveText=viewHolder.getTextView(R.id.txt_card_receive);
        TextView statusText=viewHolder.getTextView(R.id.txt_card_status);
        // State 0 shows money in the receive text, cardCount in the status line, and the send
        // view.
        if(state==0){
            receiveText.setTextColor(context.getResources().getColor(R.color.color_7));
            receiveText.setText(String.valueOf(money));
            statusText.setTextColor(context.getResources().getColor(R.color.color_7));
            statusText.setText(context.getString(R.string.user_card_6,String.valueOf(cardCount)));
            viewHolder.setText(R.id.txt_card_money,"");
            viewHolder.getView(R.id.txt_send).setVisibility(View.VISIBLE);
        }else if(cardInfo.getType()==110){
            receiveText.setTextColor(context.getResources().getColor(R.color.color_7));
            receiveText.setText(String.valueOf(money));
            viewHolder.setText(R.id.txt_card_money,"");
            statusText.setText("");
            viewHolder.getView(R.id.txt_send).setVisibility(View.GONE);
        }else{
            // All other rows move money to txt_card_money and show the state name instead.
            viewHolder.setText(R.id.txt_card_money,String.valueOf(money));
            viewHolder.getView(R.id.txt_send).setVisibility(View.GONE);
            receiveText.setTextColor(context.getResources().getColor(R.color.color_3));
            receiveText.setText(cardInfo.getGet_state_name());
            // List type 2 leaves the claim-code line empty.
            if(listType!=2){
                statusText.setTextColor(context.getResources().getColor(R.color.color_3));
                statusText.setText(context.getString(R.string.user_card_19,cardInfo.getGetCode()));
            }else{
                statusText.setText("");
            }
        }

        viewHolder.setOnClickListener(R.id.txt_send, new ChildClickListener());

    }

    /**
     * None of these setters calls notifyDataSetChanged.
     */
    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }
}
