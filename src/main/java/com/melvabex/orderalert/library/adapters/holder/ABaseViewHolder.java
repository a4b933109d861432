package com.melvabex.orderalert.library.adapters.holder;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.utils.BaseOrderUtils;

/**
 * Base holder that opens the order detail and debounces repeated clicks.
 */
public abstract class ABaseViewHolder extends RecyclerView.ViewHolder {

    private BaseOrder mBaseOrder;
    private long mLastClickTime = 0;

    public ABaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Vytvorena metoda, aby trilo len jedno spustenie na kliknutie
     *
     * @return if clicked before
     */
    protected boolean clickedBefore() {
        // This only checks the time. mLastClickTime is set only in openOrderDetail, so subclasses
        // should call this first and return early when it is true.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            // This has happened in less than 500 ms, so ignore second click
            return true;
        }
        return false;
    }

    protected void openOrderDetail(final Context context) {
        // The time is stored before any database work, so a second tap during the update is
        // already ignored.
        mLastClickTime = SystemClock.elapsedRealtime();

        // The order is marked as seen and saved before the detail screen starts. A null order
        // skips the save but is still passed on.
        if (mBaseOrder != null) {
            //objednavka klinutia je uz prehlada -> aktualizovat db
            mBaseOrder.isNew = false;
            BaseOrderUtils.updateOrder(context, mBaseOrder);
        }

        startOrderDetailActivity(mBaseOrder);
    }

    protected abstract void startOrderDetailActivity(BaseOrder baseOrder);

    public void setOrder(BaseOrder baseOrder) {
        mBaseOrder = baseOrder;
    }
}
