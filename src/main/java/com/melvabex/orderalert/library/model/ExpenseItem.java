/*
 * A payment or shipping line of an order, with title, status, price and optional tax rates and
 * metadata, mapped by Gson and carried through Parcels. In the Parcel, each list is preceded by a
 * presence byte so that null and empty lists stay distinct.
 */
package com.melvabex.orderalert.library.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExpenseItem implements Parcelable {

    @SerializedName("title")
    public String title;

    @SerializedName("status")
    public String status;

    @SerializedName("price")
    public Price price;

    @SerializedName("tax_rates")
    public List<TaxRate> taxRates;

    @SerializedName("meta_data")
    public List<MetaData> metaData;

    protected ExpenseItem(android.os.Parcel in) {
        title = in.readString();
        status = in.readString();
        // price is read as a tagged value, so a null price written by writeValue returns as null.
        price = (Price) in.readValue(Price.class.getClassLoader());
        // Byte 0x01 means a list follows; any other byte leaves the field null. taxRates is read
        // before metaData, the same order writeToParcel uses.
        if (in.readByte() == 0x01) {
            taxRates = new ArrayList<TaxRate>();
            in.readList(taxRates, TaxRate.class.getClassLoader());
        } else {
            taxRates = null;
        }
        if (in.readByte() == 0x01) {
            metaData = new ArrayList<MetaData>();
            in.readList(metaData, MetaData.class.getClassLoader());
        } else {
            metaData = null;
        }
    }

    public static final Creator<ExpenseItem> CREATOR = new Creator<ExpenseItem>() {
        @Override
        public ExpenseItem createFromParcel(android.os.Parcel in) {
            return new ExpenseItem(in);
        }

        @Override
        public ExpenseItem[] newArray(int size) {
            return new ExpenseItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(status);
        dest.writeValue(price);
        // Example: with taxRates empty and metaData null, this writes 0x01, an empty list, then
        // 0x00, and reading yields an empty taxRates and a null metaData.
        if (taxRates == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(taxRates);
        }
        if (metaData == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(metaData);
        }
    }
}
