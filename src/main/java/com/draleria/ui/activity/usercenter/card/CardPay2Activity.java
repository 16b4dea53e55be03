/*
 * Second step of giving a card: asks the server to confirm the gift, shows the resulting order,
 * then creates it. The card id, type, people count, per-person count and message come from
 * CardPayActivity's intent. requestConfirmOrder sends them, and handleConfirmResponse keeps the
 * returned UserCard and fills the summary. createOrder posts that UserCard back as JSON and, on
 * success, hands the order and card to SettlementActivity with payType 3. An "EVENT_15" bus event,
 * which CardPaySucActivity posts, closes this screen.
 */
package com.draleria.ui.activity.usercenter.card;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.draleria.R;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.OrderInfo;
import com.draleria.model.RPCardOrder;
import com.draleria.model.UserCard;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.activity.cart.SettlementActivity;
import com.draleria.widget.UrlImageView;

import rx.functions.Action1;
import timber.log.Timber;

/**
 * 确认订单提交
 */
public class CardPay2Activity extends BaseActivity
{
	private String cardId;
	private int cardType;

	private Button selectedButton;

	/**
	 * Set only by a successful confirm response; createOrder needs it, and it is passed on to
	 * settlement.
	 */
	private UserCard userCard = null;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_pay2);
		initViews();
	}

	private void initViews() {
		setTitle("转赠数量");

		cardId = getIntent().getStringExtra("CARDID");
		cardType = getIntent().getIntExtra("TYPE",0);

		selectedButton = findViewTyped(R.id.btn_2);
		selectedButton.setSelected(true);

		findButton(R.id.button).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view) {
				createOrder();
			}
		});

		// Closes this screen once the payment-success screen posts EVENT_15, so it is no longer on
		// the back stack behind that screen.
		rxManager.on("EVENT_15", new Action1<Object>()
		{
			@Override
			public void call(Object o) {
				finish();
			}
		});

		requestConfirmOrder();
	}

	void requestConfirmOrder() {
		Request params = new Request();
		params.put("card_id",cardId);
		params.put("order_type",cardType);
		// Both counts default to 1 when the extras are missing; the message may be null.
		params.put("people_num",getIntent().getIntExtra("people_num",1));
		params.put("per_num",getIntent().getIntExtra("per_num",1));
		params.put("message",getIntent().getStringExtra("message"));

		Order.OrderCardConfirmorder(params)
			.compose(RxSchedulersHelper.<Response<RPCardOrder>>io_main(this))
			.subscribe(new RxSubscriber<Response<RPCardOrder>>()
			{
				@Override public void _onNext(Response<RPCardOrder> result) {
					handleConfirmResponse(result);
				}

				@Override public void _onError(String msg) {
					showToast(msg);
				}
			});
	}

	public void handleConfirmResponse(Response<RPCardOrder> result){
		if(result.isSuc()){
			RPCardOrder data = result.getData();
			if(data != null){
				userCard = data.getOrderForm();
				// A successful response without data or an orderForm leaves the screen unfilled
				// and userCard null, so the submit button then does nothing.
				if(userCard != null){
					// 转赠数量信息
					findTextView(R.id.txt_give_detail).setText(getString(R.string.user_card_11,String.valueOf(userCard.getPeople_num()),String.valueOf(userCard.getPer_num())));

					//缩略图, 卡名，价格 卡券类型
					UrlImageView imageView = findViewTyped(R.id.img_card);
					imageView.setImageURI(userCard.getPicture());
					findTextView(R.id.txt_title).setText(getString(R.string.user_card_13,userCard.getCardName(),String.valueOf(userCard.getCardAmount()),userCard.getCard_type_name()));
					findTextView(R.id.txt_scod).setText(getString(R.string.user_card_12,String.valueOf(userCard.getScore())));

					// 祝福信息
					findTextView(R.id.edt_remark).setText(userCard.getMessage());
					// 金额
					findTextView(R.id.txt_sub).setText(getString(R.string.tips_total, String.valueOf(userCard.getTotalAmount())));
					findTextView(R.id.txt_total_count).setText(getString(R.string.user_card_18,String.valueOf(userCard.getTotalNumber())));
				}
			}
		}else{
			showToast(result.getMsg());
		}
	}

	void createOrder(){
		// Returns silently until the confirm request has produced a UserCard, e.g. when submit is
		// tapped before the response arrives.
		if(userCard == null){return;}
		Request params = new Request();
		// The whole server-returned order form is sent back unchanged, as a JSON string under
		// "orderForm".
		String postData = new Gson().toJson(userCard);
		Timber.d("post->%s",postData);
		params.put("orderForm", postData);
		Order.OrderCardCreateorder(params)
			.compose(RxSchedulersHelper.<Response<OrderInfo>>io_main(this))
			.subscribe(new RxSubscriber<Response<OrderInfo>>()
			{
				@Override public void _onNext(Response<OrderInfo> result) {
					handleOrderResponse(result);
				}

				@Override public void _onError(String msg) {
					showToast(msg);
				}
			});
	}

	public void handleOrderResponse(Response<OrderInfo> result){
		if(result.isSuc()){
			OrderInfo data = result.getData();
			// CardPaySucActivity reads extras under these same ORDERINFO and USERCARD keys.
			startActivity(new Intent(CardPay2Activity.this, SettlementActivity.class)
					.putExtra("ORDERINFO", data)
					.putExtra("USERCARD",userCard)
					.putExtra("payType",3));
		}else{
			showToast(result.getMsg());
		}
	}
}
