/*
 * Shows the details of one order passed in the intent extras. onCreate binds the views, sets the
 * toolbar title to the order number and fills the cards through bindOrderToView. It then reads the
 * billing email and phone back from their views. Unless they show the missing-data text, it keeps
 * them so that a tap sends an email or calls the number. One row is inflated per product and per
 * shipping method and appended to its holder, with prices formatted in the order's currency.
 */
package com.melvabex.orderalert.woocommerce.activities;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvabex.orderalert.library.activities.AOrderDetailActivity;
import com.melvabex.orderalert.library.model.Address;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.model.Currency;
import com.melvabex.orderalert.library.model.Customer;
import com.melvabex.orderalert.library.model.ExpenseItem;
import com.melvabex.orderalert.library.model.MetaData;
import com.melvabex.orderalert.library.model.Product;
import com.melvabex.orderalert.library.utils.IconHelper;
import com.melvabex.orderalert.woocommerce.R;
import com.melvabex.orderalert.woocommerce.utils.DateHelper;
import com.melvabex.orderalert.woocommerce.utils.OrderUtils;

import java.util.List;

public class OrderDetailActivity extends AOrderDetailActivity implements View.OnClickListener {
    @BindView(R.id.card_order_detail_total)
    TextView mTotal;
    @BindView(R.id.card_order_detail_shipping)
    TextView mShipping;
    @BindView(R.id.card_general_details_date)
    TextView mOrderDate;
    @BindView(R.id.card_general_details_order_status)
    TextView mOrderStatusIcon;
    @BindView(R.id.card_general_details_status)
    TextView mOrderStatus;
    @BindView(R.id.card_general_details_customer)
    TextView mCustomer;
    @BindView(R.id.card_general_info_subtitle_payment)
    TextView mSubtitlePayment;
    @BindView(R.id.card_general_info_subtitle_ip)
    TextView mSubtitleIp;
    @BindView(R.id.card_order_detail_shipping_holder)
    LinearLayout mShippingHolder;
    @BindView(R.id.card_order_detail_products_holder)
    LinearLayout mProductsHolder;
    @BindView(R.id.card_shipping_details_address)
    TextView mShippingAddress;
    @BindView(R.id.card_billing_details_address)
    TextView mBillingAddress;
    @BindView(R.id.card_billing_details_email)
    TextView mBillingEmail;
    @BindView(R.id.card_billing_details_phone)
    TextView mBillingPhone;
    @BindView(R.id.card_general_info_title)
    TextView mOrderDetails;

    /**
     * Set only when the billing email view holds something other than the missing-data text. While
     * null, tapping the email does nothing.
     */
    private String mEmail;
    /**
     * Set only when the billing phone view holds something other than the missing-data text. While
     * null, tapping the phone does nothing.
     */
    private String mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Must follow setContentView so the @BindView fields find their views. bindOrderToView
        // writes into those fields.
        ButterKnife.bind(this);
        createNotificationReceiver();

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        Bundle extras = getIntent().getExtras();

        // Without extras, no order is shown and the toolbar is never installed as the action bar.
        if (extras != null) {
            BaseOrder order = extras.getParcelable(EXTRA_ORDER);
            // When the extras lack an order, the action bar is still set up, but the cards keep
            // their layout text.
            if (order != null) {
                // For example, order number 1042 gives the title "#1042".
                toolbar.setTitle("#" + order.order.number);
                bindOrderToView(order);
            }

            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // Setup email and phone
        mBillingEmail.setPaintFlags(mBillingEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The underline flag is ORed into the existing paint flags, so flags already set stay on.
        mBillingPhone.setPaintFlags(mBillingPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The text is read after bindOrderToView has run, so it reflects the order's billing
        // email, or the layout text when there is no billing address.
        String email = mBillingEmail.getText().toString();
        if(!email.equals(getString(R.string.missing_data))) {
            mEmail = email;
        }

        String phone = mBillingPhone.getText().toString();
        if(!phone.equals(getString(R.string.missing_data))) {
            mPhoneNumber = phone;
        }

        mBillingEmail.setOnClickListener(this);
        mBillingPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the two billing views have this listener. Any other ID falls through to default and
        // does nothing.
        switch (view.getId()) {
            case R.id.card_billing_details_email:
                if(mEmail != null) {
                    sendEmail(mEmail);
                }
                break;

            case R.id.card_billing_details_phone:
                if(mPhoneNumber != null) {
                    callPhoneNumber(mPhoneNumber);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void bindOrderToView(BaseOrder order) {
        // Payment method and date
        String orderNumber = "#" + order.order.number;
        mOrderDetails.setText(getString(R.string.order_detail_order_details, orderNumber));
        List<ExpenseItem> paymentItems = order.order.paymentItems;
        // A null or empty payment list leaves the payment subtitle as laid out. Only the first
        // payment item's title is shown.
        if(paymentItems != null && paymentItems.size() != 0) {
            // Payment date
            if(order.order.paid != null) {
                // When a paid date exists, it is formatted with year and added after a space to
                // the payment-method text.
                String paymentDate = DateHelper.dateToString(order.order.paid, DateHelper.DISPLAY_FULL_DATE_WITH_YEAR_FORMAT);
                String paymentDetails = getString(R.string.order_detail_subtitle_payment, paymentItems.get(0).title) +
                        " " + getString(R.string.order_detail_subtitle_payment_date, paymentDate);
                mSubtitlePayment.setText(paymentDetails);
            }
            else {
                mSubtitlePayment.setText(getString(R.string.order_detail_subtitle_payment, paymentItems.get(0).title));
            }
        }

        // Customer IP
        Customer customer = order.order.customer;
        // With no customer, both the IP subtitle and the customer name keep their layout text.
        if(customer != null) {
            // A null or empty IP address shows the missing-data text instead.
            if(customer.ipAddress != null && !customer.ipAddress.equals("")) {
                mSubtitleIp.setText(getString(R.string.order_detail_subtitle_ip, customer.ipAddress));
            }
            else {
                mSubtitleIp.setText(getString(R.string.order_detail_subtitle_ip, getString(R.string.missing_data)));
            }
        }

        // Order date
        OrderUtils.setString(this, mOrderDate, DateHelper.dateToString(order.order.created, DateHelper.DISPLAY_FULL_DATE_WITH_YEAR_FORMAT, true));

        // Order status icon and name
        OrderUtils.setStatus(this, mOrderStatusIcon, order.status);
        OrderUtils.setString(this, mOrderStatus, order.status.title);

        // Customer name
        if(customer != null) {
            // A customer ID of 0 marks a guest order
            if(customer.customerId.equals("0")) {
                OrderUtils.setString(this, mCustomer, getString(R.string.order_detail_guest));
            }
            else {
                OrderUtils.setString(this, mCustomer, customer.name);
            }
        }

        // Set currency
        Currency currency = order.order.price.currency;

        // Products in order
        List<Product> productList = order.order.products;
        if (productList != null) {
            for (int i = 0; i < productList.size(); i++) {
                // One row is inflated per product, in list order, with no parent. It is attached
                // by addView below.
                View view = getLayoutInflater().inflate(R.layout.item_product, null);

                TextView name = view.findViewById(R.id.item_product_name);
                name.setText(productList.get(i).productTitle);

                TextView sku = view.findViewById(R.id.item_product_sku);
                // The SKU is inserted into the order_detail_sku format string.
                sku.setText(getString(R.string.order_detail_sku, productList.get(i).sku));

                if(currency != null) {
                    TextView price = view.findViewById(R.id.item_product_price);
                    OrderUtils.setPrice(this, price, productList.get(i).price.price, currency);
                }

                TextView quantity = view.findViewById(R.id.item_product_quantity);
                // The quantity is shown as a plain number, for example 2 becomes "2".
                quantity.setText(String.valueOf(productList.get(i).quantity));

                // Rows are appended and the holder is never cleared here, so each call adds
                // another set of product rows.
                mProductsHolder.addView(view);
            }
        }

        // Shipping Methods
        List<ExpenseItem> shippingMethodList = order.order.shippingItems;
        if (shippingMethodList != null) {
            for (int i = 0; i < shippingMethodList.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.item_shipping, null);

                TextView method = view.findViewById(R.id.item_shipping_method_icon);
                // This reference points at the icon view; the same variable is then reused for the
                // method-name view.
                IconHelper.setIcon(method, IconHelper.Icon.SHIPPING);

                method = view.findViewById(R.id.item_shipping_method);
                method.setText(shippingMethodList.get(i).title);

                List<MetaData> metadataList = shippingMethodList.get(i).metaData;
                // "Items" replaces the text and "Description" appends to it, so a Description
                // before Items is overwritten. For example, "Shirt &times; 2, Cap &times; 1"
                // becomes "Shirt × 2" and "Cap × 1" on two lines.
                for (int j = 0; j < metadataList.size(); j++) {
                    // Each pass looks up the same data view within this shipping row.
                    TextView info = view.findViewById(R.id.item_shipping_method_data);
                    // Metadata entries with a null key are skipped by both checks.
                    if (metadataList.get(j).key != null) {
                        if (metadataList.get(j).key.equals("Items")) {
                            String items = metadataList.get(j).value;
                            // Have to replace the symbol as it's in HTML format
                            items = items.replace("&times;", "\u00d7");
                            items = items.replace(", ", "\n");
                            info.setText(items);
                        }
                    }
                    if (metadataList.get(j).key != null) {
                        if (metadataList.get(j).key.equals("Description")) {
                            // The description is appended with no separator between it and the
                            // existing text.
                            info.append(metadataList.get(j).value);
                        }
                    }
                }

                if(currency != null) {
                    TextView price = view.findViewById(R.id.item_shipping_method_total);
                    OrderUtils.setPrice(this, price, shippingMethodList.get(i).price.price, currency);
                }

                // Shipping rows are likewise appended to their holder in list order.
                mShippingHolder.addView(view);
            }
        }

        // Shipping price
        OrderUtils.setPrice(this, mShipping, order.order.shippingPrice.price, currency);

        // Order price
        OrderUtils.setPrice(this, mTotal, order.order.price.price, currency);

        // Billing address
        Address billingAddress = order.order.billingAddress;
        // Email and phone are written only when a billing address exists. Otherwise onCreate reads
        // back whatever text the layout holds.
        if(billingAddress != null) {
            OrderUtils.setAddress(this, mBillingAddress, billingAddress.name,
                    billingAddress.street, billingAddress.city, billingAddress.postCode, billingAddress.countryTitle);
            OrderUtils.setString(this, mBillingEmail, billingAddress.email);
            OrderUtils.setString(this, mBillingPhone, billingAddress.phone);
        }

        // Shipping address
        Address shippingAddress = order.order.shippingAddress;
        // Without a shipping address, the shipping address view keeps its layout text.
        if(shippingAddress != null) {
            OrderUtils.setAddress(this, mShippingAddress, shippingAddress.name,
                    shippingAddress.street, shippingAddress.city, shippingAddress.postCode, shippingAddress.countryTitle);
        }
    }
}
