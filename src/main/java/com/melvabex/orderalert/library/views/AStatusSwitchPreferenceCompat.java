package com.melvabex.orderalert.library.views;

import android.content.Context;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

/**
 * Base class for every preference with an high-level custom layout. Calls automatically {@link #setCustomLayoutResource}
 * inside constructors.
 */
public abstract class AStatusSwitchPreferenceCompat extends SwitchPreferenceCompat {
	/**
	 * Every constructor calls setCustomLayoutResource before any subclass field initializers have
	 * run. Implementations must not depend on their own instance fields.
	 */
	public AStatusSwitchPreferenceCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setCustomLayoutResource();
	}
	
	
	public AStatusSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		setCustomLayoutResource();
	}
	
	
	public AStatusSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		
		setCustomLayoutResource();
	}
	
	
	/**
	 * Inflate your custom layout here
	 */
	protected abstract void setCustomLayoutResource();
}
