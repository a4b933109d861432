/*
 * Wraps an order and its status together with client-side flags and a list of returns, and carries
 * them across Parcels. The Parcel layout is two flag bytes, a long, two tagged values, then a
 * presence byte that decides whether a returns list follows.
 */
package com.melvabex.orderalert.library.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BaseOrder implements Parcelable {

    public boolean isNew = false;

    public boolean isUpdated = false;

    public long createdInChoosenDate;

    @SerializedName("order")
    public Order order;

    @SerializedName("status")
    public com.melvabex.orderalert.library.model.OrderStatus status;

    public List<com.melvabex.orderalert.library.model.Return> returns;

    /**
     * The no-arg constructor starts returns as an empty list, so callers can add to it without a
     * null check.
     */
    public BaseOrder() {
        this.returns = new ArrayList<>();
    }

    protected BaseOrder(android.os.Parcel in) {
        isNew = in.readByte() != 0;
        isUpdated = in.readByte() != 0;
        createdInChoosenDate = in.readLong();
        order = (Order) in.readValue(Order.class.getClassLoader());
        status = (com.melvabex.orderalert.library.model.OrderStatus) in.readValue(com.melvabex.orderalert.library.model.OrderStatus.class.getClassLoader());
        // The presence byte keeps null apart from empty: a null returns list writes 0x00 and comes
        // back null, not as the empty list the no-arg constructor would create.
        if (in.readByte() == 0x01) {
            returns = new ArrayList<com.melvabex.orderalert.library.model.Return>();
            in.readList(returns, com.melvabex.orderalert.library.model.Return.class.getClassLoader());
        } else {
            returns = null;
        }
    }

    public static final Creator<BaseOrder> CREATOR = new Creator<BaseOrder>() {
        @Override
        public BaseOrder createFromParcel(android.os.Parcel in) {
            return new BaseOrder(in);
        }

        @Override
        public BaseOrder[] newArray(int size) {
            return new BaseOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeByte((byte) (isNew ? 0x01 : 0x00));
        dest.writeByte((byte) (isUpdated ? 0x01 : 0x00));
        dest.writeLong(createdInChoosenDate);
        // writeValue records a type tag before the object, so a null order or status survives the
        // round trip as null.
        dest.writeValue(order);
        dest.writeValue(status);
        if (returns == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(returns);
        }
    }
}
