/*
 * Compound view for an about row: inflates a layout holding a title and an arrow, puts a fixed
 * icon code in the arrow, and, when built from XML, takes the title text from the aboutTitle
 * attribute.
 */
package com.melvabex.orderalert.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.utils.IconHelper;

public class AboutItemView extends LinearLayout {
	private TextView mTitle;
	private TextView mArrow;
	
	
	public AboutItemView(Context context) {
		super(context);
		
		init(context);
	}
	
	
	public AboutItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}
	
	
	public AboutItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init(context, attrs);
	}
	
	
	private void init(Context context) {
		inflate(context, R.layout.li_about, this);
		
		// set fields
		mTitle = findViewById(R.id.about_title);
		mArrow = findViewById(R.id.about_arrow);
		
		IconHelper.setIcon(mArrow, "e93e");
	}
	
	
	private void init(Context context, AttributeSet attrs) {
		// sets defaults
		init(context);
		
		// Only the two XML constructors reach this; the plain constructor leaves the title as the
		// layout has it. A missing aboutTitle makes getString return null, which is set as the
		// text.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AboutItemView, 0, 0);
		
		String title = a.getString(R.styleable.AboutItemView_aboutTitle);
		
		mTitle.setText(title);
		
		a.recycle();
	}
}
