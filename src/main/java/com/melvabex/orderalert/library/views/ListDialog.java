/*
 * Title-less dialog showing a title, a list and a cancel button from a custom layout. Views are
 * bound only in onCreate, so the title and adapter setters need the dialog created first. Taps on
 * list rows become DialogListItem callbacks through the adapter, and taps on cancel go to an
 * optional cancel listener; neither handler dismisses the dialog itself.
 */
package com.melvabex.orderalert.library.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.adapters.DialogListAdapter;
import com.melvabex.orderalert.library.model.utils.DialogListItem;

public class ListDialog extends Dialog {

    private ListView mListView;

    private TextView mTitle;

    private TextView mCancel;

    private OnItemClickListener mItemClickListener;

    private OnCancelClickListener mCancelClickListener;

    public ListDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView because Android rejects window
        // feature requests once content has been added.
        super.onCreate(savedInstanceState);

        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set the custom layout
        setContentView(R.layout.dialog_list);

        // set fields
        mTitle = findViewById(R.id.dialog_list_title);

        mCancel = findViewById(R.id.dialog_list_cancel);
        mCancel.setOnClickListener(v -> {
            // call cancel listener
            if (mCancelClickListener != null) {
                mCancelClickListener.onCancelClick();
            }
        });

        mListView = findViewById(R.id.dialog_list_listview);
        // The row handler casts the adapter to DialogListAdapter, so whatever is passed to
        // setListViewAdapter must be one.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // get the selected item
            DialogListItem selectedItem = ((DialogListAdapter) parent.getAdapter()).getItem(position);
            // call click listener
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(selectedItem);
            }
        });
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    /**
     * Formats the string resource with the given arguments, e.g. a resource with one placeholder
     * and the argument 3 gives its text with 3 substituted.
     */
    public void setTitle(int resId, Object... arg) {
        mTitle.setText(getContext().getString(resId, arg));
    }

    public TextView getCancel() {
        return mCancel;
    }

    public void setListViewAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public ListAdapter getListViewAdapter() {
        return mListView.getAdapter();
    }

    public interface OnItemClickListener {
        void onItemClick(DialogListItem dialogListItem);
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        mCancelClickListener = listener;
    }
}
