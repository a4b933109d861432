/*
 * Navigation drawer row with an avatar and a line of text. Built from a Store, it loads the
 * store's avatar over a placeholder, shows the shop name or email, and passes clicks to an
 * OnStoreClickListener with the avatar view's store; built from XML, it reads avatar and text
 * attributes instead.
 */
package com.melvabex.orderalert.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.views.avatar.AvatarImageLoader;
import com.melvabex.orderalert.library.views.avatar.AvatarPlaceholder;
import com.melvabex.orderalert.library.views.avatar.AvatarView;

public class DrawerItemAccountView extends LinearLayout {
	private AvatarView mAvatarView;
	private TextView mText;
	
	private OnStoreClickListener mClickListener;
	
	
	public DrawerItemAccountView(Context context) {
		super(context);
		
		init(context);
	}
	
	
	/**
	 * Of all the constructors, only this one makes the row clickable and installs the click
	 * handler, which reads mClickListener at click time, so
	 * setOnClickListener(OnStoreClickListener) must be called before the row is tapped.
	 */
	public DrawerItemAccountView(Context context, Store store, String name) {
		super(context);
		
		init(context);
		
		setClickable(true);
		setFocusable(true);
		
		mAvatarView.setStore(store);
		
		AvatarPlaceholder placeholder = new AvatarPlaceholder(name, store.getAvatarColor());
		AvatarImageLoader.get().loadImage(
				store.getShopInfo().avatarUrl,
				placeholder,
				mAvatarView);
		
		String shopNameOrEmail;
		if (store.getShopInfo().eshopName != null) {
			shopNameOrEmail = store.getShopInfo().eshopName.replaceFirst("^www.", "");
		} else {
			shopNameOrEmail = store.getShopInfo().email;
		}
		mText.setText(shopNameOrEmail);
		
		// set listener
		this.setOnClickListener((View.OnClickListener) (v) -> mClickListener.onClick(mAvatarView.getStore()));
	}
	
	
	public DrawerItemAccountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}
	
	
	public DrawerItemAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		init(context, attrs);
	}
	
	
	private void init(Context context) {
		inflate(context, R.layout.li_nav_drawer_account, this);
		
		// set fields
		mAvatarView = findViewById(R.id.li_nav_account_avatar);
		mText = findViewById(R.id.li_nav_account_text);
	}
	
	
	private void init(Context context, AttributeSet attrs) {
		// sets defaults
		init(context);
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DrawerItemAccountView, 0, 0);
		
		String avatarImageUrl = a.getString(R.styleable.DrawerItemAccountView_accountAvatarUrl);
		String avatarName = a.getString(R.styleable.DrawerItemAccountView_accountAvatarName);
		int avatarColor = a.getColor(R.styleable.DrawerItemAccountView_accountAvatarColor, Color.WHITE);
		String title = a.getString(R.styleable.DrawerItemAccountView_accountText);
		boolean underlined = a.getBoolean(R.styleable.DrawerItemAccountView_accountTextUnderlined, true);
		
		// This placeholder is built from the name alone, unlike the store constructor, which also
		// passes the store's avatar colour.
		AvatarPlaceholder placeholder = new AvatarPlaceholder(avatarName);
		AvatarImageLoader.get().loadImage(avatarImageUrl, placeholder, mAvatarView);
		mText.setText(title);
		if (underlined) {
			mText.setPaintFlags(mText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		
		a.recycle();
	}
	
	
	public AvatarView getAvatarView() {
		return mAvatarView;
	}
	
	
	/**
	 * Setters replace only the field references; the views in the inflated layout stay as they
	 * are.
	 */
	public void setAvatarView(AvatarView avatarView) {
		mAvatarView = avatarView;
	}
	
	
	public TextView getText() {
		return mText;
	}
	
	
	public void setText(TextView text) {
		mText = text;
	}
	
	
	/**
	 * Overload taking the store callback; it returns this for chaining. The store constructor
	 * casts its lambda to View.OnClickListener so that call picks the framework overload, not this
	 * one.
	 */
	public DrawerItemAccountView setOnClickListener(OnStoreClickListener onClickListener) {
		// set internal listener
		mClickListener = onClickListener;
		
		return this;
	}
	
	
	public interface OnStoreClickListener {
		void onClick(Store store);
	}
}
