/*
 * Holds the three views of the order_header layout, looked up once when the holder is created.
 * AOrdersAdapter can then toggle root and container visibility and set the text when a header is
 * bound.
 */
package com.melvabex.orderalert.library.adapters.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvabex.orderalert.library.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout container;
    public FrameLayout root;
    public TextView text;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        root = itemView.findViewById(R.id.order_header_root);
        container = itemView.findViewById(R.id.order_header_container);
        text = itemView.findViewById(R.id.order_header_text);
    }
}
