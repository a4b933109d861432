/*
 * Gson target holding a batch of orders and, alongside them, a separate list of returns.
 */
package com.melvabex.orderalert.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseOrders {

    @SerializedName("orders")
    public List<BaseOrder> orders;

    @SerializedName("returns")
    public List<Return> returns;

}
