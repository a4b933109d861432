/*
 * Postal and contact details mapped from JSON by Gson and passed between Android components as a
 * Parcelable. All eleven fields are strings, written to and read from the Parcel one after another
 * in the same fixed order.
 */
package com.melvabex.orderalert.library.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Address implements Parcelable {

    @SerializedName("name")
    public String name;

    @SerializedName("company")
    public String company;

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;

    @SerializedName("street")
    public String street;

    @SerializedName("city")
    public String city;

    @SerializedName("region")
    public String region;

    @SerializedName("post_code")
    public String postCode;

    @SerializedName("country_code")
    public String countryCode;

    @SerializedName("country_title")
    public String countryTitle;

    @SerializedName("state")
    public String state;

    /**
     * Fields are read in exactly the order writeToParcel writes them; inserting or reordering a
     * field on one side only shifts every later value into the wrong field.
     */
    protected Address(android.os.Parcel in) {
        name = in.readString();
        company = in.readString();
        email = in.readString();
        phone = in.readString();
        street = in.readString();
        city = in.readString();
        region = in.readString();
        postCode = in.readString();
        countryCode = in.readString();
        countryTitle = in.readString();
        state = in.readString();
    }

    /**
     * Android uses this static field to rebuild Address instances from a Parcel and to size arrays
     * of them.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(android.os.Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Parcel.writeString records a null marker for a null string, so null fields come back as
        // null after a round trip.
        dest.writeString(name);
        dest.writeString(company);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(region);
        dest.writeString(postCode);
        dest.writeString(countryCode);
        dest.writeString(countryTitle);
        dest.writeString(state);
    }
}
