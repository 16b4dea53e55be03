/*
 * A ClickableSpan that passes taps to a View.OnClickListener and draws its text in a colour
 * resource looked up through the application context.
 */
package com.draleria.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.draleria.App;

/**
 * Description:textView部分内容可点击
 */
public class ClickableColorSpan extends ClickableSpan {
	private final View.OnClickListener clickListener;
	/**
	 * Holds a colour resource id, not a colour value; it is resolved on every draw.
	 */
	private int textColor;

	public ClickableColorSpan(int colorResId, View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		textColor = colorResId;
	}

	@Override
	public void onClick(View widget) {
		clickListener.onClick(widget);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Only the colour is set and the superclass is not called, so the default link colour and
		// underline are not applied.
		ds.setColor(App.getAppContext().getResources().getColor(textColor));
	}

}
