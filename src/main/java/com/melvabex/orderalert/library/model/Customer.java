/*
 * Customer identity and contact data from the order JSON, mapped by Gson and passed through
 * Parcels. All fields except newCustomer are strings.
 */
package com.melvabex.orderalert.library.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Customer implements Parcelable {

    @SerializedName("customer_id")
    public String customerId;

    @SerializedName("customer_number")
    public String customerNumber;

    @SerializedName("ip_address")
    public String ipAddress;

    /**
     * Bound to the JSON key new_customer; in the Parcel it becomes one byte, 1 for true and 0 for
     * false, and any nonzero byte reads back as true.
     */
    @SerializedName("new_customer")
    public boolean newCustomer;

    @SerializedName("email")
    public String email;

    @SerializedName("name")
    public String name;

    @SerializedName("phone")
    public String phone;

    @SerializedName("mobile")
    public String mobile;

    /**
     * Reads in the same sequence writeToParcel writes: three strings, the newCustomer byte, then
     * four strings. Moving the byte shifts every later field.
     */
    protected Customer(android.os.Parcel in) {
        customerId = in.readString();
        customerNumber = in.readString();
        ipAddress = in.readString();
        newCustomer = in.readByte() != 0;
        email = in.readString();
        name = in.readString();
        phone = in.readString();
        mobile = in.readString();
    }

    /**
     * Android calls this to recreate Customer objects from Parcels.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(android.os.Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(customerId);
        dest.writeString(customerNumber);
        dest.writeString(ipAddress);
        dest.writeByte((byte) (newCustomer ? 1 : 0));
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(mobile);
    }
}
