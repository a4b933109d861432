/*
 * Gson target pairing a list of products with their subtotal price.
 */
package com.melvabex.orderalert.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Products {

    @SerializedName("products")
    public List<Product> products;

    @SerializedName("subtotal")
    public Price subtotal;

}
