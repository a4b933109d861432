/*
 * The full order record, mapped from JSON by Gson and made Parcelable so it can be handed between
 * Android components. Nullable values get explicit encodings: dates become epoch milliseconds with
 * -1 meaning null, the three-state orderPaid becomes one of three bytes, each list gets a presence
 * byte, and nested Parcelables go through tagged writeValue calls. The Parcel constructor and
 * writeToParcel must walk the fields in the same sequence, because the Parcel stores values
 * without names.
 */
package com.melvabex.orderalert.library.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Order implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("number")
    public String number;

    /**
     * created, updated and paid are java.util.Date; how their JSON text is parsed depends on the
     * Gson instance that reads it.
     */
    @SerializedName("created")
    public Date created;

    @SerializedName("updated")
    public Date updated;

    @SerializedName("source")
    public String source;

    @SerializedName("status")
    public String status;

    @SerializedName("statuses")
    public List<MetaData> statuses;

    @SerializedName("paid")
    public Date paid;

    /**
     * A boxed Boolean, so that a missing order_paid value can stay null instead of turning into
     * false.
     */
    @SerializedName("order_paid")
    public Boolean orderPaid;

    @SerializedName("billing_method")
    public String billingMethod;

    @SerializedName("package_number")
    public String packageNumber;

    @SerializedName("customer_note")
    public String customerNote;

    @SerializedName("eshop_note")
    public String eshopNote;

    @SerializedName("price")
    public Price price;

    @SerializedName("shipping_price")
    public Price shippingPrice;

    @SerializedName("payment_price")
    public Price paymentPrice;

    @SerializedName("customer")
    public Customer customer;

    @SerializedName("billing_address")
    public Address billingAddress;

    @SerializedName("shipping_address")
    public Address shippingAddress;

    @SerializedName("payment_items")
    public List<ExpenseItem> paymentItems;

    @SerializedName("shipping_items")
    public List<ExpenseItem> shippingItems;

    @SerializedName("products")
    public List<Product> products;

    @SerializedName("tax_rates")
    public List<TaxRate> taxRates;

    protected Order(android.os.Parcel in) {
        id = in.readString();
        number = in.readString();
        // A stored -1 stands for a null Date; any other long is the time in milliseconds, so 1000
        // reads back as a Date one second after the epoch.
        long createdLong = in.readLong();
        created = createdLong != -1 ? new Date(createdLong) : null;
        long updatedLong = in.readLong();
        updated = updatedLong != -1 ? new Date(updatedLong) : null;
        source = in.readString();
        status = in.readString();
        if (in.readByte() == 0x01) {
            statuses = new ArrayList<MetaData>();
            in.readList(statuses, MetaData.class.getClassLoader());
        } else {
            statuses = null;
        }
        long paidLong = in.readLong();
        paid = paidLong != -1 ? new Date(paidLong) : null;
        // 0x02 decodes to null, 0x00 to false and any other byte to true, reversing the three-way
        // encoding in writeToParcel.
        byte orderPaidVal = in.readByte();
        orderPaid = orderPaidVal == 0x02 ? null : orderPaidVal != 0x00;
        billingMethod = in.readString();
        packageNumber = in.readString();
        customerNote = in.readString();
        eshopNote = in.readString();
        // The prices, the customer and both addresses are tagged values; each reads back null if
        // it was null when written.
        price = (Price) in.readValue(Price.class.getClassLoader());
        shippingPrice = (Price) in.readValue(Price.class.getClassLoader());
        paymentPrice = (Price) in.readValue(Price.class.getClassLoader());
        customer = (Customer) in.readValue(Customer.class.getClassLoader());
        billingAddress = (Address) in.readValue(Address.class.getClassLoader());
        shippingAddress = (Address) in.readValue(Address.class.getClassLoader());
        // Four optional lists follow in the order paymentItems, shippingItems, products, taxRates,
        // each led by a 0x01 or 0x00 presence byte.
        if (in.readByte() == 0x01) {
            paymentItems = new ArrayList<ExpenseItem>();
            in.readList(paymentItems, ExpenseItem.class.getClassLoader());
        } else {
            paymentItems = null;
        }
        if (in.readByte() == 0x01) {
            shippingItems = new ArrayList<ExpenseItem>();
            in.readList(shippingItems, ExpenseItem.class.getClassLoader());
        } else {
            shippingItems = null;
        }
        if (in.readByte() == 0x01) {
            products = new ArrayList<Product>();
            in.readList(products, Product.class.getClassLoader());
        } else {
            products = null;
        }
        if (in.readByte() == 0x01) {
            taxRates = new ArrayList<TaxRate>();
            in.readList(taxRates, TaxRate.class.getClassLoader());
        } else {
            taxRates = null;
        }
    }

    /**
     * Android calls createFromParcel with the Parcel positioned at the start of an Order's data.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(android.os.Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(number);
        // created.getTime() gives milliseconds since the epoch; a null date writes -1 in its
        // place.
        dest.writeLong(created != null ? created.getTime() : -1);
        dest.writeLong(updated != null ? updated.getTime() : -1);
        dest.writeString(source);
        dest.writeString(status);
        if (statuses == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(statuses);
        }
        dest.writeLong(paid != null ? paid.getTime() : -1);
        // Example: orderPaid null writes 0x02, Boolean.TRUE writes 0x01 and Boolean.FALSE writes
        // 0x00.
        if (orderPaid == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (orderPaid ? 0x01 : 0x00));
        }
        dest.writeString(billingMethod);
        dest.writeString(packageNumber);
        dest.writeString(customerNote);
        dest.writeString(eshopNote);
        dest.writeValue(price);
        dest.writeValue(shippingPrice);
        dest.writeValue(paymentPrice);
        dest.writeValue(customer);
        dest.writeValue(billingAddress);
        dest.writeValue(shippingAddress);
        // A null list writes only 0x00 and the reader skips readList for it; an empty list writes
        // 0x01 plus an empty list, so null and empty both survive as they were.
        if (paymentItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(paymentItems);
        }
        if (shippingItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(shippingItems);
        }
        if (products == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(products);
        }
        if (taxRates == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(taxRates);
        }
    }
}
