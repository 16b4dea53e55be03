/*
 * Shows the refund negotiation history for one order. onCreate builds a vertical log list and
 * attaches a footer that holds a description line and a four-column image grid. It then calls
 * loadConsultLog. One response for the order number fills all three parts: the log entries, the
 * footer text and the images. Request errors show a toast, and an unsuccessful response leaves the
 * screen empty.
 */
package com.draleria.ui.activity.usercenter.order.refund;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draleria.R;
import com.draleria.http.Order;
import com.draleria.http.Request;
import com.draleria.http.Response;
import com.draleria.http.RxSchedulersHelper;
import com.draleria.http.RxSubscriber;
import com.draleria.model.RPRefundDetail;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.adapter.ConsultLogAdapter;
import com.draleria.ui.adapter.ImageAdapter;
import com.draleria.util.AppUtils;

/**
 * 协商历史
 */
public class RefundConsultActivity extends BaseActivity {
	private RecyclerView logRecycler, imageRecycler;
	private LinearLayoutManager layoutManager;
	private ConsultLogAdapter logAdapter;
	private TextView descText;
	private ImageAdapter imageAdapter;
	private String orderSn;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recylerview);
		setTitle("协商记录");
		//获取订单信息
		orderSn = getIntent().getStringExtra("ORDERSN");
		//退款列表
		logRecycler = findViewTyped(R.id.recyclerView);
		logAdapter = new ConsultLogAdapter(this);
		layoutManager = new LinearLayoutManager(this);
		logRecycler.setLayoutManager(layoutManager);
		logRecycler.setAdapter(logAdapter);

		// Inflated without a parent, so the footer gets explicit RecyclerView params that make it
		// span the full width below the log entries.
		View footerView = View.inflate(this, R.layout.view_refund_consult_footer, null);
		descText = (TextView) footerView.findViewById(R.id.txt_desc);
		footerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
		logAdapter.addFooterView(footerView);

		imageRecycler = (RecyclerView) footerView.findViewById(R.id.recyclerView_img);
		imageAdapter = new ImageAdapter(this, 1);
		// Shows the footer images four to a row.
		imageRecycler.setLayoutManager(new GridLayoutManager(this, 4));
		imageRecycler.setAdapter(imageAdapter);

		// Adds 10dp to the right of every item in the log list, the footer included.
		logRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				outRect.right = AppUtils.dpToPx(10);
			}
		});
		//请求详情
		loadConsultLog();
	}

	void loadConsultLog() {
		Request request = new Request();
		request.put("order_sn", orderSn);
		Order.OrderRefundConsult(request).compose(RxSchedulersHelper.io_main(this)).subscribe(new RxSubscriber() {
			@Override
			public void _onNext(Object o) {
				Response<RPRefundDetail> response = (Response<RPRefundDetail>) o;
				// A response that is not a success is ignored, with no message shown.
				if (response.isSuc()) {
					RPRefundDetail refundDetail = response.getData();
					//刷新数据
					logAdapter.setData(refundDetail.getLog_list());
					//提示信息:理由、详情、申请金额、描述
					descText.setText(getString(R.string.order_2, refundDetail.getReasonTypeName(), refundDetail.getReturnTypeName(), String.valueOf(refundDetail.getReturnGoodsAmount()), refundDetail.getDesc()));
					//图片列表
					imageAdapter.setData(refundDetail.getImg_list());
				}
			}

			@Override
			public void _onError(String error) {
				showToast(error);
			}
		});
	}



}
