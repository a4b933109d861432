/*
 * Error detail carried in a Response, holding one string read from the JSON key sentryId and
 * passed through Parcels as a single string.
 */
package com.melvabex.orderalert.library.model;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Inside this package the simple name Error refers to this class rather than java.lang.Error,
 * which is how Response resolves its error field.
 */
public class Error implements Parcelable {

    @SerializedName("sentryId")
    public String sentryId;

    protected Error(android.os.Parcel in) {
        sentryId = in.readString();
    }

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(android.os.Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(sentryId);
    }
}
