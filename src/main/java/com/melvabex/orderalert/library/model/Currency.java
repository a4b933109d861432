/*
 * Currency display settings mapped from JSON by Gson and carried through Parcels. The fields
 * describe the sign, the separators, sign placement and spacing, the decimal count and rounding;
 * toString yields only the code.
 */
package com.melvabex.orderalert.library.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Currency implements Parcelable {

    @SerializedName("id")
    public int id;

    @SerializedName("code")
    public String code;

    @SerializedName("title")
    public String title;

    @SerializedName("sign")
    public String sign;

    @SerializedName("decimal_point")
    public String decimalPoint;

    @SerializedName("thousands_separator")
    public String thousandsSeparator;

    @SerializedName("sign_space")
    public int signSpace;

    @SerializedName("sign_placement")
    public int signPlacement;

    @SerializedName("decimals")
    public int decimals;

    @SerializedName("round")
    public int round;

    /**
     * This constructor sets eight of the ten fields; decimals and round keep their default of 0
     * when an instance is built this way.
     */
    public Currency(int id, String code, String title, String sign, String decimalPoint, String thousandsSeparator, int signSpace, int signPlacement) {
        this.id = id;
        this.code = code;
        this.title = title;
        this.sign = sign;
        this.decimalPoint = decimalPoint;
        this.thousandsSeparator = thousandsSeparator;
        this.signSpace = signSpace;
        this.signPlacement = signPlacement;
    }

    /**
     * Returning the code lets a Currency be shown directly wherever its text comes from toString;
     * for example, a currency with code EUR prints as EUR.
     */
    @Override
    public String toString() {
        return this.code;
    }

    /**
     * The Parcel order differs from the declaration order: decimals follows sign and round follows
     * thousandsSeparator, matching writeToParcel value by value, so both sides must change
     * together.
     */
    protected Currency(android.os.Parcel in) {
        id = in.readInt();
        code = in.readString();
        title = in.readString();
        sign = in.readString();
        decimals = in.readInt();
        decimalPoint = in.readString();
        thousandsSeparator = in.readString();
        round = in.readInt();
        signSpace = in.readInt();
        signPlacement = in.readInt();
    }

    public static final Creator<Currency> CREATOR = new Creator<Currency>() {
        @Override
        public Currency createFromParcel(android.os.Parcel in) {
            return new Currency(in);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Five ints and five strings are written, in the order the Parcel constructor reads them
        // back.
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(sign);
        dest.writeInt(decimals);
        dest.writeString(decimalPoint);
        dest.writeString(thousandsSeparator);
        dest.writeInt(round);
        dest.writeInt(signSpace);
        dest.writeInt(signPlacement);
    }
}
