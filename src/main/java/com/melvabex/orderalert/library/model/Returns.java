/*
 * Gson target holding only a list of returns.
 */
package com.melvabex.orderalert.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Returns {

    @SerializedName("returns")
    public List<Return> returns;

}
