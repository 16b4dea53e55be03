/*
 * First step of giving a card: the user picks how many people receive it and how many each one
 * gets, and writes a message of up to 100 characters. Both counters start at 1 and change through
 * the plus and minus buttons handled in onClick. The confirm button passes them, with the card id
 * and type read from the intent, to CardPay2Activity. The screen closes itself on the "EVENT_15"
 * bus event.
 */
package com.draleria.ui.activity.usercenter.card;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.draleria.R;
import com.draleria.ui.activity.BaseActivity;

import rx.functions.Action1;

/**
 * 输入转赠数量
 */
public class CardPayActivity extends BaseActivity implements View.OnClickListener
{
	private String cardId;
	private int cardType;
	private int num;
	/**
	 * Cards per recipient; it never drops below 1, and no upper limit is applied here.
	 */
	private int perNum = 1;
	private int peopleNum = 1;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_pay);
		initViews();
	}

	private Button selectedButton;
	private TextView txtPerNum,txtPeopleNum;
	private TextView txtInputNum;
	private EditText edtRemark;

	private void initViews() {
		setTitle("转赠数量");

		cardId = getIntent().getStringExtra("CARDID");
		num = getIntent().getIntExtra("NUM",0);
		cardType = getIntent().getIntExtra("TYPE",0);

		selectedButton = findViewTyped(R.id.btn_1);
		selectedButton.setSelected(true);

		txtPerNum = findTextView(R.id.txt_count1);
		txtPeopleNum = findTextView(R.id.txt_count);
		txtInputNum = findTextView(R.id.txt_input_num);

		findViewTyped(R.id.button).setOnClickListener(this);
		findViewTyped(R.id.btn_decrease1).setOnClickListener(this);
		findViewTyped(R.id.btn_increase1).setOnClickListener(this);
		findViewTyped(R.id.btn_decrease).setOnClickListener(this);
		findViewTyped(R.id.btn_increase).setOnClickListener(this);

		edtRemark = findEditText(R.id.edt_remark);
		// This 100-character limit matches the 100 used in the remaining-count text below.
		edtRemark.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(100)
		});
		RxTextView.textChangeEvents(edtRemark).subscribe(new Action1<TextViewTextChangeEvent>()
		{
			@Override
			public void call(TextViewTextChangeEvent event) {
				handleTextChange(event);
			}

			public void handleTextChange(TextViewTextChangeEvent event){
				// Shows the characters left; e.g. after typing 30 characters the label shows 70.
				txtInputNum.setText(getString(R.string.user_card_10,String.valueOf(100 - event.text().length())));
			}
		});

		rxManager.on("EVENT_15", new Action1<Object>()
		{
			@Override
			public void call(Object o) {
				finish();
			}
		});
	}

	@Override public void onClick(View view) {
		switch (view.getId()){
			case R.id.btn_decrease:
				// Decreasing stops at 1, so a recipient count of zero or less can't be sent.
				if(peopleNum != 1){
					peopleNum -= 1;
					txtPeopleNum.setText(String.valueOf(peopleNum));
				}
				break;
			case R.id.btn_increase:
				peopleNum += 1;
				txtPeopleNum.setText(String.valueOf(peopleNum));
				break;
			case R.id.btn_decrease1:
				if(perNum != 1){
					perNum -= 1;
					txtPerNum.setText(String.valueOf(perNum));
				}
				break;
			case R.id.btn_increase1:
				perNum += 1;
				txtPerNum.setText(String.valueOf(perNum));
				break;
			// The values travel as intent extras rather than being stored; CardPay2Activity reads
			// the counts with a default of 1.
			case R.id.button:
				startActivity(new Intent(this, CardPay2Activity.class)
					.putExtra("CARDID",cardId)
					.putExtra("TYPE",cardType)
					.putExtra("people_num",peopleNum)
					.putExtra("per_num",perNum)
					.putExtra("message",edtRemark.getText().toString()));
				break;
		}
	}
}
