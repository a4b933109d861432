/*
 * Holds one JSON key and value pair, read by Gson through the serialized names and passed between
 * components as a Parcelable.
 */
package com.melvabex.orderalert.library.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A key and value pair, such as a status entry or a shipping item's "Items" and "Description".
 */
public class MetaData implements Parcelable {

    @SerializedName("key")
    public String key;

    @SerializedName("value")
    public String value;

    /**
     * Reads in the order writeToParcel writes, key then value; a null string written there reads
     * back as null.
     */
    protected MetaData(android.os.Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public static final Creator<MetaData> CREATOR = new Creator<MetaData>() {
        @Override
        public MetaData createFromParcel(android.os.Parcel in) {
            return new MetaData(in);
        }

        @Override
        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }
}
