/*
 * Holds one product line of an order as Gson reads it from JSON, and carries it between components
 * as a Parcelable whose constructor reads mirror the writes in writeToParcel step for step.
 */
package com.melvabex.orderalert.library.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One ordered product. The parcel holds title and sku, the price as a tagged value, then the
 * quantity.
 */
public class Product implements Parcelable {

    @SerializedName("product_title")
    public String productTitle;

    @SerializedName("sku")
    public String sku;

    @SerializedName("price")
    public Price price;

    @SerializedName("quantity")
    public int quantity;

    protected Product(android.os.Parcel in) {
        productTitle = in.readString();
        sku = in.readString();
        // Read with Price's class loader so the tagged Price can be rebuilt; a null price written
        // by writeValue comes back as null.
        price = (Price) in.readValue(Price.class.getClassLoader());
        quantity = in.readInt();
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(android.os.Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // A change of order here must be made in the constructor too, or the fields read back
        // shifted.
        dest.writeString(productTitle);
        dest.writeString(sku);
        dest.writeValue(price);
        dest.writeInt(quantity);
    }
}
