/*
 * Generic JSON envelope: data carries the payload of type T next to the success flag, messages,
 * version and an optional Error.
 */
package com.melvabex.orderalert.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Response<T> {

    @SerializedName("data")
    public T data;

    @SerializedName("success")
    public boolean success;

    @SerializedName("messages")
    public List<String> messages;

    @SerializedName("version")
    public String version;

    @SerializedName("error")
    public Error error;

    public Response(boolean success) {
        this.success = success;
    }

    /**
     * This constructor leaves success false; callers set it when needed.
     */
    public Response(T data) {
        this.data = data;
    }

}
