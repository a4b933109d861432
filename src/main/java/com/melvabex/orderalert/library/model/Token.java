/*
 * Gson-mapped token data: access and refresh strings, a type, creation and expiry times as ints,
 * and scopes kept as an untyped list of whatever JSON elements arrive.
 */
package com.melvabex.orderalert.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Token {
    @SerializedName("accessToken")
    public String accessToken;

    @SerializedName("tokenType")
    public String tokenType;

    @SerializedName("refreshToken")
    public String refreshToken;

    @SerializedName("createdAt")
    public int createdAt;

    @SerializedName("expiresAt")
    public int expiresAt;

    @SerializedName("scopes")
    public List<Object> scopes;
}
