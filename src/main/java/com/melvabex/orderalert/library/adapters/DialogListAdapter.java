/*
 * ArrayAdapter for dialog rows that inflates li_dialog_list and styles its single TextView by the
 * item's isCancelable flag. Cancel rows get the cancel colour, bold type, and the cancel text size
 * and padding; other rows get the regular ones. Resource id 0 goes to super because getView
 * inflates the layout itself.
 */
package com.melvabex.orderalert.library.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.model.utils.DialogListItem;

import java.util.ArrayList;

public class DialogListAdapter extends ArrayAdapter<DialogListItem> {

    public DialogListAdapter(Context context, ArrayList<DialogListItem> items) {
        super(context, 0, items);
    }

    @Override
    @SuppressWarnings("MagicNumber")
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        DialogListItem item = getItem(position);

        // Recycled rows are reused. Because both branches set text, colour, typeface, size and
        // padding, a row that was a cancel row is fully restyled as a normal one.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_dialog_list, parent, false);
        }

        TextView text = convertView.findViewById(R.id.dialog_list_item);

        // For a null item the recycled view keeps its previous text and style.
        if (item != null) {
            if (item.isCancelable) {
                text.setText(item.name);
                text.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_list_cancel));
                text.setTypeface(Typeface.DEFAULT_BOLD);
                // getDimension returns pixels, so the size is applied in PX units to avoid scaling
                // it a second time.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dialog_list_cancel_text_size));
                // The pixel value is truncated to an int and used on all four sides.
                int padding = (int) getContext().getResources().getDimension(R.dimen.dialog_list_cancel_padding);
                text.setPadding(padding, padding, padding, padding);
            } else {
                text.setText(item.name);
                text.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_list_item));
                text.setTypeface(Typeface.DEFAULT);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dialog_list_item_text_size));
                int padding = (int) getContext().getResources().getDimension(R.dimen.dialog_list_item_padding);
                text.setPadding(padding, padding, padding, padding);
            }

        }

        return convertView;
    }
}
