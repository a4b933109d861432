/*
 * Lists orders as cards in a RecyclerView. onCreateViewHolder inflates a card and wraps it in a
 * ViewHolder, whose fields ButterKnife binds, and onBindViewHolder fills that card from the order
 * at the given position in the base adapter's list. Number, customer, date, price and status are
 * formatted through OrderUtils. Tapping a card hides its new-order border and calls the base
 * holder's openOrderDetail. The holder's startOrderDetailActivity launches the detail screen with
 * the order attached.
 */
package com.melvabex.orderalert.woocommerce.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvabex.orderalert.library.adapters.AOrdersAdapter;
import com.melvabex.orderalert.library.adapters.holder.ABaseViewHolder;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.woocommerce.R;
import com.melvabex.orderalert.woocommerce.activities.OrderDetailActivity;
import com.melvabex.orderalert.woocommerce.utils.OrderUtils;

import java.util.List;

public class OrdersAdapter extends AOrdersAdapter<OrdersAdapter.ViewHolder> {

  public OrdersAdapter(Context context, List<BaseOrder> orders, String dateName) {
    super(context, orders, dateName);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
    // passed so that the card's layout parameters apply.
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_order, parent, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    BaseOrder baseOrder = getOrders().get(position);
    // The holder keeps the order. The border is set in both branches because a recycled holder may
    // still show the previous order's state.
    holder.setOrder(baseOrder);
    if (baseOrder.isNew) {
      holder.border.setVisibility(View.VISIBLE);
    }
    else {
      holder.border.setVisibility(View.GONE);
    }

    // Number
    // An order numbered 1042 shows as "#1042".
    OrderUtils.setString(getContext(), holder.number, "#" + baseOrder.order.number);

    // Customer
    if (baseOrder.order.customer != null) {
      String orderBy = getContext().getString(R.string.order_by);
      OrderUtils.setString(getContext(), holder.customer, orderBy + baseOrder.order.customer.name);
      OrderUtils.setString(getContext(), holder.email, baseOrder.order.customer.email);
    }
    else {
      // With no customer both views are cleared, as a recycled holder keeps its previous order's.
      holder.customer.setText("");
      holder.email.setText("");
    }

    // Created
    OrderUtils.setDate(getContext(), holder.created, baseOrder.order.created);

    // Total
    if (baseOrder.order.price != null && baseOrder.order.price.currency != null) {
      OrderUtils.setPrice(getContext(), holder.total, baseOrder.order.price.price, baseOrder.order.price.currency);
    }

    // Status
    OrderUtils.setStatus(getContext(), holder.status, baseOrder.status);
  }

  public class ViewHolder extends ABaseViewHolder {

    @BindView(R.id.card_order_border)
    FrameLayout border;

    @BindView(R.id.card_order_status)
    TextView status;

    @BindView(R.id.card_order_number)
    TextView number;

    @BindView(R.id.card_order_customer)
    TextView customer;

    @BindView(R.id.card_order_email)
    TextView email;

    @BindView(R.id.card_order_created)
    TextView created;

    @BindView(R.id.card_order_total)
    TextView total;

    ViewHolder(View v) {
      super(v);
      ButterKnife.bind(this, v);

      // The listener returns early when super.clickedBefore() reports true. Otherwise it hides the
      // border right away, so the card stops showing as new before openOrderDetail runs.
      v.setOnClickListener(view -> {
        if (super.clickedBefore()) {
          return;
        }
        border.setVisibility(View.GONE);
        openOrderDetail(getContext());
      });
    }

    @Override
    protected void startOrderDetailActivity(BaseOrder baseOrder) {
      // The whole order is put in the intent under OrderDetailActivity.EXTRA_ORDER; for putExtra
      // to accept it, BaseOrder must be Serializable or Parcelable.
      Intent intent = new Intent(getContext(), OrderDetailActivity.class);
      intent.putExtra(OrderDetailActivity.EXTRA_ORDER, baseOrder);
      getContext().startActivity(intent);
    }

  }
}
