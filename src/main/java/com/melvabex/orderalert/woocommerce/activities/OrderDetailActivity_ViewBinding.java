/*
 * Connects OrderDetailActivity's view fields to the views in its layout, and later disconnects
 * them. The one-argument constructor searches the activity window's decor view, so it must run
 * after the activity's content view is set. The two-argument constructor does the lookups and
 * fills fifteen fields. unbind nulls those same fields so the activity no longer holds the views,
 * and it may be called only once per binding.
 */
package com.melvabex.orderalert.woocommerce.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvabex.orderalert.woocommerce.R;

public class OrderDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. The constructor sets it and unbind clears it, and unbind uses null here
   * to detect a second call.
   */
  private OrderDetailActivity target;

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
    // Delegates with the window's decor view as the root, so every id below is searched for across
    // the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target, View source) {
    this.target = target;

    // Each lookup goes through findRequiredViewAsType. It throws an IllegalStateException naming
    // the field (the quoted text) when the id is absent from the source tree or the view is not of
    // the given class, so one missing view stops the whole binding.
    target.mOrderDetails = Utils.findRequiredViewAsType(source, R.id.card_general_info_title, "field 'mOrderDetails'", TextView.class);
    target.mSubtitlePayment = Utils.findRequiredViewAsType(source, R.id.card_general_info_subtitle_payment, "field 'mSubtitlePayment'", TextView.class);
    target.mSubtitleIp = Utils.findRequiredViewAsType(source, R.id.card_general_info_subtitle_ip, "field 'mSubtitleIp'", TextView.class);
    target.mOrderDate = Utils.findRequiredViewAsType(source, R.id.card_general_details_date, "field 'mOrderDate'", TextView.class);
    target.mOrderStatusIcon = Utils.findRequiredViewAsType(source, R.id.card_general_details_order_status, "field 'mOrderStatusIcon'", TextView.class);
    target.mOrderStatus = Utils.findRequiredViewAsType(source, R.id.card_general_details_status, "field 'mOrderStatus'", TextView.class);
    target.mCustomer = Utils.findRequiredViewAsType(source, R.id.card_general_details_customer, "field 'mCustomer'", TextView.class);
    target.mProductsHolder = Utils.findRequiredViewAsType(source, R.id.card_order_detail_products_holder, "field 'mProductsHolder'", LinearLayout.class);
    target.mShippingHolder = Utils.findRequiredViewAsType(source, R.id.card_order_detail_shipping_holder, "field 'mShippingHolder'", LinearLayout.class);
    target.mShipping = Utils.findRequiredViewAsType(source, R.id.card_order_detail_shipping, "field 'mShipping'", TextView.class);
    target.mTotal = Utils.findRequiredViewAsType(source, R.id.card_order_detail_total, "field 'mTotal'", TextView.class);
    target.mBillingAddress = Utils.findRequiredViewAsType(source, R.id.card_billing_details_address, "field 'mBillingAddress'", TextView.class);
    target.mBillingEmail = Utils.findRequiredViewAsType(source, R.id.card_billing_details_email, "field 'mBillingEmail'", TextView.class);
    target.mBillingPhone = Utils.findRequiredViewAsType(source, R.id.card_billing_details_phone, "field 'mBillingPhone'", TextView.class);
    target.mShippingAddress = Utils.findRequiredViewAsType(source, R.id.card_shipping_details_address, "field 'mShippingAddress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared before the views are released. A
    // repeat call therefore finds null and throws instead of clearing twice.
    OrderDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to the view tree. This list
    // mirrors the assignments in the constructor, so a field added there must also be cleared
    // here.
    target.mOrderDetails = null;
    target.mSubtitlePayment = null;
    target.mSubtitleIp = null;
    target.mOrderDate = null;
    target.mOrderStatusIcon = null;
    target.mOrderStatus = null;
    target.mCustomer = null;
    target.mProductsHolder = null;
    target.mShippingHolder = null;
    target.mShipping = null;
    target.mTotal = null;
    target.mBillingAddress = null;
    target.mBillingEmail = null;
    target.mBillingPhone = null;
    target.mShippingAddress = null;
  }
}
