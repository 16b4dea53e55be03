/*
 * Payment-success screen for a card order. It posts "EVENT_15" so the earlier gift screens close,
 * then shows the order number, total amount, card name and count from the ORDERINFO and USERCARD
 * extras. The share button opens a dialog whose choice sets the target platform. shareOrder then
 * fetches share text for the order from the server, and handleShareResponse passes it to a
 * ShareHelper, which reports back through onShareResult.
 */
package com.draleria.ui.activity.usercenter.card;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.draleria.R;
import com.draleria.payshare.ShareHelper;
import com.draleria.http.Common;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.OrderInfo;
import com.draleria.model.ShareInfo;
import com.draleria.model.UserCard;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.widget.ShareDialog;

/**
 * 购买或转赠成功
 */
public class CardPaySucActivity extends BaseActivity implements ShareHelper.ShareCallback
{
	private OrderInfo orderInfo;
	private UserCard userCard;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardpay_suc);
		// Posted first, so the gift screens listening on this event finish as this one opens.
		rxManager.post("EVENT_15",null);
		initViews();
	}

	private void initViews() {
		setTitle("支付完成");

		orderInfo = (OrderInfo) getIntent().getSerializableExtra("ORDERINFO");
		userCard = (UserCard)getIntent().getSerializableExtra("USERCARD");

		findTextView(R.id.txt_order_info).setText(getString(R.string.tips_order_1, orderInfo.getOrder_sn(), String.valueOf(userCard.getTotalAmount()),
				userCard.getCardName(), String.valueOf(userCard.getTotalNumber())));

		// Field initialisers run before onCreate, so the empty default declared further down does
		// not overwrite this value.
		orderId = orderInfo.getOrder_id();

		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				ShareDialog dialog = new ShareDialog(CardPaySucActivity.this, 1, new ShareDialog.OnShareListener()
				{
					@Override
					public void onShareSelected(int index) {
						// An index outside 0 to 3 keeps the previous platform, so the empty check
						// below only skips sharing when no platform has been chosen yet.
						switch (index){
							case 0:
								shareTo = "WEIXIN_CIRCLE";
								break;
							case 1:
								shareTo = "WEIXIN";
								break;
							case 2:
								shareTo = "SINA";
								break;
							case 3:
								shareTo = "QQ";
								break;
						}

						if(!TextUtils.isEmpty(shareTo)){
							shareOrder();
						}
					}
				});
				dialog.show();
			}
		});
	}

	private String orderId = "";
	private String shareTo = "";
	private ShareHelper shareHelper;

	private void shareOrder(){
		if(TextUtils.isEmpty(orderId)){return;}
		Request params = new Request();
		params.put("type", 12);
		params.put("id", orderId);
		params.put("shareTo", shareTo);

		Common.cmShareinfo(params)
				.compose(RxSchedulersHelper.<Response<ShareInfo>>io_main(this))
				.subscribe(new RxSubscriber<Response<ShareInfo>>()
				{
					@Override public void _onNext(Response<ShareInfo> result) {
						handleShareResponse(result);
					}

					@Override public void _onError(String msg) {
						showToast(msg);
					}
				});
	}

	public void handleShareResponse(Response<ShareInfo> result){
		if(result.isSuc()){
			ShareInfo si = result.getData();
			// Built on the first successful response and reused for later shares.
			if(shareHelper == null){
				shareHelper = new ShareHelper(this);
			}
			shareHelper.share(si.getTitle(), si.getContent(), si.getImg(), si.getUrl(),shareTo, this);
		}else{
			showToast(result.getMsg());
		}
	}

	@Override public void onShareResult(String result, Throwable error) {
		// Each share outcome is shown as a toast of the result text.
		showToast(result);
	}
}
