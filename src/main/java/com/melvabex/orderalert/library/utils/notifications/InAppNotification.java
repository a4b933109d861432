/*
 * Shows an in-app Snackbar with a bold title above a message, coloured by the event type given at
 * construction, then fires long-press haptic feedback on the activity's window. An optional
 * RecyclerView, set before show, is handed to the snackbar so it can attach to that list.
 */
package com.melvabex.orderalert.library.utils.notifications;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.HapticFeedbackConstants;

import com.melvabex.orderalert.library.R;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;

public class InAppNotification {
	
	private static final String TYPE_CREATED = "created";
	private static final String TYPE_UPDATED = "updated";
	private static final String TYPE_DELETED = "deleted";
	private static final String TYPE_PAID = "paid";
	private static final String TYPE_SHIPPED = "shipped";
	
	
	private Context mContext;
	private Activity mActivity;
	private RecyclerView mRecyclerView;
	private String mType;
	
	
	public InAppNotification(Context context, Activity activity, String type) {
		mContext = context;
		mActivity = activity;
		mType = type;
	}
	
	
	public void show(String title, String message) {
		
		// Default colour for a non-null type that matches none of the five constants.
		int backgroundColor = ContextCompat.getColor(mContext, R.color.oa_typography_light);
		// A null type skips everything below, so neither a snackbar nor haptic feedback happens.
		if (mType != null) {
			switch (mType) {
				case TYPE_PAID:
					backgroundColor = ContextCompat.getColor(mContext, R.color.notification_paid);
					break;
				case TYPE_SHIPPED:
					backgroundColor = ContextCompat.getColor(mContext, R.color.notification_shipped);
					break;
				case TYPE_CREATED:
					backgroundColor = ContextCompat.getColor(mContext, R.color.notification_created);
					break;
				case TYPE_UPDATED:
					backgroundColor = ContextCompat.getColor(mContext, R.color.notification_updated);
					break;
				case TYPE_DELETED:
					backgroundColor = ContextCompat.getColor(mContext, R.color.notification_deleted);
					break;
			}
			
			// The title is wrapped in bold and the message goes on the next line through the br
			// tag.
			Spanned text = Html.fromHtml("<b>" + title + "</b><br>" + message);
			Snackbar snackbar = Snackbar.with(mContext) // context
					.type(SnackbarType.MULTI_LINE) // Set is as a multi-line snackbar
					.text(text) // text to display
					.textColor(Color.WHITE) // change the text color
					.color(backgroundColor)
					.duration(Snackbar.SnackbarDuration.LENGTH_LONG)
					.animation(true);
			
			// Attaching is skipped unless setRecyclerView was called with a non-null list.
			if (mRecyclerView != null) {
				snackbar.attachToRecyclerView(mRecyclerView);
			}
			
			SnackbarManager.show(snackbar, mActivity);
			// The vibration is requested on the decor view after the snackbar has been passed to
			// SnackbarManager.
			mActivity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		}
	}
	
	
	public void setRecyclerView(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
	}
}
