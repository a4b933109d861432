/*
 * A status code with its display title, color string and custom-status flag, mapped from JSON by
 * Gson and carried through Parcels as three strings followed by one flag byte.
 */
package com.melvabex.orderalert.library.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrderStatus implements Parcelable {

    @SerializedName("status")
    public String status;

    @SerializedName("title")
    public String title;

    @SerializedName("color")
    public String color;

    @SerializedName("is_custom_status")
    public boolean isCustomStatus;

    protected OrderStatus(android.os.Parcel in) {
        status = in.readString();
        title = in.readString();
        color = in.readString();
        // Any nonzero byte means true, while writeToParcel only writes 1 or 0. The byte must stay
        // last to match the write order.
        isCustomStatus = in.readByte() != 0;
    }

    public static final Creator<OrderStatus> CREATOR = new Creator<OrderStatus>() {
        @Override
        public OrderStatus createFromParcel(android.os.Parcel in) {
            return new OrderStatus(in);
        }

        @Override
        public OrderStatus[] newArray(int size) {
            return new OrderStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(title);
        dest.writeString(color);
        dest.writeByte((byte) (isCustomStatus ? 1 : 0));
    }
}
