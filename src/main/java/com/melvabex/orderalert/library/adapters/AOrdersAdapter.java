/*
 * Abstract RecyclerView adapter base over a list of orders that also feeds the sticky-header
 * library. Each row's header id is its createdInChoosenDate value, so neighbouring rows with the
 * same value share one header. The header text comes from the order_updated string filled with the
 * current date name, and setDateName changes it for later binds. Subclasses create the row holders
 * and can use getColor, getContext and getOrders.
 */
package com.melvabex.orderalert.library.adapters;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.adapters.holder.HeaderViewHolder;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

public abstract class AOrdersAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements StickyRecyclerHeadersAdapter {

    private Context mContext;
    private List<BaseOrder> mBaseOrders;
    private String mDateName;

    public AOrdersAdapter(Context context, List<BaseOrder> baseOrders, String dateName) {
        mContext = context;
        mBaseOrders = baseOrders;
        mDateName = dateName;
    }

    /**
     * The cast assumes the holder came from onCreateHeaderViewHolder. isAllOrdersCreatedBefore
     * scans the whole list on every header bind.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        //ak je prva objednavka hlavicka je skryta = nova objednavka je hned na vrchu, ak ma skrytu, je zobrazena
        if (position == 0 && !isAllOrdersCreatedBefore(getOrders())) {
            ((HeaderViewHolder) holder).root.setVisibility(View.GONE);
            ((HeaderViewHolder) holder).container.setVisibility(View.GONE);
        } else {
            ((HeaderViewHolder) holder).root.setVisibility(View.VISIBLE);
            ((HeaderViewHolder) holder).container.setVisibility(View.VISIBLE);
        }

        String title = mContext.getString(R.string.order_updated, mDateName);
        ((HeaderViewHolder) holder).text.setText(title);
    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so the count follows changes made to that same list.
        return mBaseOrders.size();
    }

    @Override
    public long getHeaderId(int position) {
        BaseOrder baseOrder = getItem(position);
        if (baseOrder != null) {
            // The flag is used directly as the id: flags 1,1,0,0 give ids 1,1,0,0, which makes two
            // header groups.
            return baseOrder.createdInChoosenDate;
        }
        // Positions past the end fall back to id 0, the same group as orders whose flag is 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_header, parent, false);
        return new HeaderViewHolder(view);
    }

    private BaseOrder getItem(int position) {
        // Positions at or beyond the size give null instead of throwing.
        if (position < mBaseOrders.size()) {
            return mBaseOrders.get(position);
        }
        return null;
    }

    public void setDateName(String name) {
        mDateName = name;
    }


    /**
     * Returns true for an empty list. It returns false as soon as one order has flag exactly 1,
     * and any other value counts as created before.
     */
    private boolean isAllOrdersCreatedBefore(List<BaseOrder> orders) {
        boolean ordersCreatedBefore = true;
        for (BaseOrder baseOrder : orders) {
            if (baseOrder.createdInChoosenDate == 1) {
                ordersCreatedBefore = false;
                break;
            }
        }
        return ordersCreatedBefore;
    }

    protected int getColor(@ColorRes int colorId) {
        return ContextCompat.getColor(getContext(), colorId);
    }

    public Context getContext() {
        return mContext;
    }

    public List<BaseOrder> getOrders() {
        return mBaseOrders;
    }
}
