/*
 * Wraps an AlertDialog whose custom title and body are inflated from two layouts. Setters fill and
 * reveal optional title parts and show or hide three buttons. Each button click goes through
 * handleButtonClick, which calls the matching registered listener or dismisses the dialog when
 * none is set. The listener fields are read at click time, so they may be set before or after
 * show. show also recolors the platform title divider once the dialog is displayed.
 */
package com.melvabex.orderalert.library.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.orderalert.library.R;

public class ViewDialog {

    private Context mContext;
    private AlertDialog mDialog;
    private View mTitleView;
    private View mDialogView;
    /**
     * A null listener means the button simply dismisses the dialog; a set listener receives this
     * ViewDialog and must dismiss it itself if needed.
     */
    private OnClickListener mOkClickListener;
    private OnClickListener mCancelClickListener;
    private OnClickListener mUpdateClickListener;

    public ViewDialog(Context context) {

        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        mDialogView = inflater.inflate(R.layout.dialog_main, null);
        mTitleView = inflater.inflate(R.layout.dialog_title, null);

        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // The body and title views are kept in fields so later setters can find their child views.
        mDialog.setView(mDialogView);
        mDialog.setCustomTitle(mTitleView);

        // A transparent window background leaves only the inflated layouts' own backgrounds
        // visible.
        Window window = mDialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The lambdas read the listener fields when clicked rather than capturing them here, so
        // later setOn...ClickListener calls still take effect.
        mDialogView.findViewById(R.id.btn_dialog_ok).setOnClickListener(view ->
                handleButtonClick(mOkClickListener));
        mDialogView.findViewById(R.id.btn_dialog_cancel).setOnClickListener(view ->
                handleButtonClick(mCancelClickListener));
        mDialogView.findViewById(R.id.btn_dialog_update).setOnClickListener(view ->
                handleButtonClick(mUpdateClickListener));
    }

    public void show() {
        mDialog.show();
        // The platform title divider is looked up by its resource name after show(), once the
        // dialog's views exist; if it is not found the lookup yields null and recoloring is
        // skipped.
        int dividerId = mDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = mDialog.findViewById(dividerId);
        if (divider != null) divider.setBackgroundColor(ContextCompat.getColor(mContext,
                R.color.dialog_background));
    }

    public void setTitle(CharSequence title) {
        TextView titleView = mTitleView.findViewById(R.id.dialog_title_title);
        // Each title setter makes its view visible as well as filling it, so a part that is never
        // set keeps the visibility given in the layout.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        TextView messageView = mTitleView.findViewById(R.id.dialog_title_message);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    public void setIcon(int drawableResId) {
        ImageView iconView = mTitleView.findViewById(R.id.dialog_title_icon);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(drawableResId);
    }

    public void setHelpCenterLink(String helpLink) {
        TextView helpCenterLinkView = mTitleView.findViewById(R.id.dialog_title_link);
        helpCenterLinkView.setVisibility(View.VISIBLE);
        helpCenterLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        // The link text is the localized more_info string wrapped in an anchor pointing at
        // helpLink; the LinkMovementMethod set above is what makes tapping it follow the link.
        helpCenterLinkView.setText(Html.fromHtml("<a href='" + helpLink + "'>" +
                mContext.getString(R.string.more_info) + "</a>"));
    }

    public void showOkButton(boolean show) {

        Button buttonOk = mDialogView.findViewById(R.id.btn_dialog_ok);

        // GONE rather than INVISIBLE, so a hidden button takes up no space in the row.
        if (show)
            buttonOk.setVisibility(View.VISIBLE);
        else
            buttonOk.setVisibility(View.GONE);
    }

    public void showCancelButton(boolean show) {

        Button buttonCancel = mDialogView.findViewById(R.id.btn_dialog_cancel);

        if (show)
            buttonCancel.setVisibility(View.VISIBLE);
        else
            buttonCancel.setVisibility(View.GONE);
    }


    public void showUpdateButton(boolean show) {

        Button buttonUpdate = mDialogView.findViewById(R.id.btn_dialog_update);

        if (show)
            buttonUpdate.setVisibility(View.VISIBLE);
        else
            buttonUpdate.setVisibility(View.GONE);
    }

    /**
     * Returns this so the listener setters can be chained.
     */
    public ViewDialog setOnOkClickListener(OnClickListener listener) {

        mOkClickListener = listener;
        return this;
    }

    public ViewDialog setOnCancelClickListener(OnClickListener listener) {

        mCancelClickListener = listener;
        return this;
    }

    public ViewDialog setOnUpdateClickListener(OnClickListener listener) {

        mUpdateClickListener = listener;
        return this;
    }

    public AlertDialog getAlertDialog() {

        return mDialog;
    }

    /**
     * Routes every button click: it dismisses the dialog when no listener is set, otherwise it
     * calls the listener with this instance.
     */
    private void handleButtonClick(OnClickListener listener) {

        if (listener == null)
            mDialog.dismiss();
        else
            listener.onClick(this);
    }

    public interface OnClickListener {

        void onClick(ViewDialog viewDialog);
    }
}
