package com.melvabex.orderalert.library.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An amount with its currency. The parcel holds the float, then the currency as a tagged value,
 * so a null currency reads back as null.
 */
public class Price implements Parcelable {

    @SerializedName("price")
    public float price;

    @SerializedName("currency")
    public Currency currency;

    protected Price(android.os.Parcel in) {
        price = in.readFloat();
        currency = (Currency) in.readValue(Currency.class.getClassLoader());
    }

    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(android.os.Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeFloat(price);
        dest.writeValue(currency);
    }
}
