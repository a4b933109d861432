/*
 * Tax line with a name, a rate and an amount, read by Gson and passed between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must use the same field order: name
 * first, then a presence byte and a float for rate, then the same for amount.
 */
package com.melvabex.orderalert.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TaxRate implements Parcelable {

    @SerializedName("rate")
    public Float rate;

    @SerializedName("amount")
    public Float amount;

    @SerializedName("name")
    public String name;

    protected TaxRate(Parcel in) {
        name = in.readString();

        // A 0 byte marks a null boxed Float, so a float is read only when the writer wrote one.
        // For example, rate 0.2 with a null amount is written as name, 1, 0.2f, 0.
        if (in.readByte() == 0) {
            rate = null;
        } else {
            rate = in.readFloat();
        }

        if (in.readByte() == 0) {
            amount = null;
        } else {
            amount = in.readFloat();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);

        if (rate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(rate);
        }

        if (amount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(amount);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TaxRate> CREATOR = new Creator<TaxRate>() {
        @Override
        public TaxRate createFromParcel(Parcel in) {
            return new TaxRate(in);
        }

        @Override
        public TaxRate[] newArray(int size) {
            return new TaxRate[size];
        }
    };
}
