/*
 * Row that pairs a number with a text line, each sized independently. All three constructors
 * inflate the layout and then read LoginItemView attributes; the code-only constructor passes null
 * attributes, so every value falls back to its default.
 */
package com.melvabex.orderalert.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.utils.DimensionsUtils;

public class LoginItemView extends LinearLayout {
	private TextView mNumber;
	private TextView mText;
	
	
	public LoginItemView(Context context) {
		super(context);
		
		init(context, null, 0);
	}
	
	
	public LoginItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs, 0);
	}
	
	
	public LoginItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init(context, attrs, defStyleAttr);
	}
	
	
	private void init(Context context) {
		inflate(context, R.layout.login_activate_item, this);
		
		// set fields
		mNumber = findViewById(R.id.login_activate_item_number);
		mText = findViewById(R.id.login_activate_item_text);
	}
	
	
	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		// sets defaults
		init(context);
		
		// defStyleAttr from the three-argument constructor is honoured here; the other two
		// constructors pass 0.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LoginItemView, defStyleAttr, 0);
		
		// Both sizes fall back to 14sp passed through DimensionsUtils.pxFromSp and truncated to
		// int; the result is later applied with COMPLEX_UNIT_PX so it is not rescaled.
		final int defaultTextSize = (int) DimensionsUtils.pxFromSp(context, 14f);
		
		String numberText = a.getString(R.styleable.LoginItemView_loginNumber);
		int numberTextSize = a.getDimensionPixelSize(R.styleable.LoginItemView_loginNumberSize, defaultTextSize);
		String text = a.getString(R.styleable.LoginItemView_loginText);
		int textSize = a.getDimensionPixelSize(R.styleable.LoginItemView_loginTextSize, defaultTextSize);
		
		mNumber.setText(numberText);
		mNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize);
		mText.setText(text);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		a.recycle();
	}
	
}
