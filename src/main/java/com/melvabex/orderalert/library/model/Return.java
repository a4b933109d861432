/*
 * A return record linking a numeric id to an order id string, mapped from JSON by Gson and carried
 * through Parcels.
 */
package com.melvabex.orderalert.library.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Return implements Parcelable {

    @SerializedName("id")
    public int id;

    @SerializedName("order_id")
    public String orderId;

    /**
     * Reads the int id, then the order id string, the exact order writeToParcel writes them;
     * swapping one side misreads both.
     */
    protected Return(android.os.Parcel in) {
        id = in.readInt();
        orderId = in.readString();
    }

    public static final Creator<Return> CREATOR = new Creator<Return>() {
        @Override
        public Return createFromParcel(android.os.Parcel in) {
            return new Return(in);
        }

        @Override
        public Return[] newArray(int size) {
            return new Return[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(orderId);
    }
}
