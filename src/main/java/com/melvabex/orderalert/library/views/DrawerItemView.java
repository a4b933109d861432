/*
 * Navigation drawer row with an icon and a label. After inflating the layout, the XML constructors
 * style both text views from DrawerItemView attributes, falling back to app colour and dimension
 * resources for anything unset; the plain constructor only inflates and binds the views.
 */
package com.melvabex.orderalert.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.utils.IconHelper;

public class DrawerItemView extends LinearLayout {
	private TextView mIcon;
	private TextView mText;
	
	
	public DrawerItemView(Context context) {
		super(context);
		
		init(context);
	}
	
	
	public DrawerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}
	
	
	public DrawerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init(context, attrs);
	}
	
	
	private void init(Context context) {
		inflate(context, R.layout.li_nav_drawer, this);
		
		// set fields
		mIcon = findViewById(R.id.li_nav_icon);
		mText = findViewById(R.id.li_nav_text);
	}
	
	
	private void init(Context context, AttributeSet attrs) {
		// sets defaults
		init(context);
		
		// Default style arguments are 0, so only values from the XML tag and the theme apply.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DrawerItemView, 0, 0);
		
		String iconUnicode = a.getString(R.styleable.DrawerItemView_ico);
		
		// Sizes come back in pixels and are applied with COMPLEX_UNIT_PX so they are not scaled a
		// second time as sp.
		int iconColor = a.getColor(R.styleable.DrawerItemView_icoColor, ContextCompat.getColor(context, R.color.nav_drawer_list_icon));
		// The fallback dimension is a float cast to int, dropping any fraction, e.g. 23.6 px
		// becomes 23.
		int iconSize = a.getDimensionPixelSize(R.styleable.DrawerItemView_icoSize, (int) context.getResources().getDimension(R.dimen.nav_drawer_default_icon_size));
		String title = a.getString(R.styleable.DrawerItemView_text);
		int textColor = a.getColor(R.styleable.DrawerItemView_textColor, ContextCompat.getColor(context, R.color.nav_drawer_list_text));
		int textSize = a.getDimensionPixelSize(R.styleable.DrawerItemView_textSize, (int) context.getResources().getDimension(R.dimen.nav_drawer_default_text_size));
		
		// The glyph comes from the ico attribute; when it is missing, IconHelper receives null.
		IconHelper.setIcon(mIcon, iconUnicode);
		mIcon.setTextColor(iconColor);
		mIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
		mText.setText(title);
		mText.setTextColor(textColor);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		a.recycle();
	}
}
