/*
 * Links the seven view fields of an OrdersAdapter row holder to the views inside one inflated
 * order card, and clears them again in unbind.
 */
package com.melvabex.orderalert.woocommerce.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvabex.orderalert.woocommerce.R;

public class OrdersAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; it becomes null once unbind has run.
   */
  private OrdersAdapter.ViewHolder target;

  @UiThread
  public OrdersAdapter$ViewHolder_ViewBinding(OrdersAdapter.ViewHolder target, View source) {
    this.target = target;

    // Lookups search only within the given row view. Each one throws an IllegalStateException
    // naming the field if its id is missing there or the view has another type.
    target.border = Utils.findRequiredViewAsType(source, R.id.card_order_border, "field 'border'", FrameLayout.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.card_order_status, "field 'status'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.card_order_number, "field 'number'", TextView.class);
    target.customer = Utils.findRequiredViewAsType(source, R.id.card_order_customer, "field 'customer'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.card_order_email, "field 'email'", TextView.class);
    target.created = Utils.findRequiredViewAsType(source, R.id.card_order_created, "field 'created'", TextView.class);
    target.total = Utils.findRequiredViewAsType(source, R.id.card_order_total, "field 'total'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind throw rather than repeat. The nulled fields
    // match the seven set in the constructor.
    OrdersAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.border = null;
    target.status = null;
    target.number = null;
    target.customer = null;
    target.email = null;
    target.created = null;
    target.total = null;
  }
}
