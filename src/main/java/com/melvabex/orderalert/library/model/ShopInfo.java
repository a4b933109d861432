/*
 * Gson-mapped profile of one shop, keyed by the SerializedName strings: contact details, an avatar
 * URL, a webhook count and a Currency. The constructor fills only the descriptive fields. id,
 * platformId and eshopId therefore keep their initial values unless something else assigns them.
 * toString prints only the constructor's fields.
 */
package com.melvabex.orderalert.library.model;

import com.google.gson.annotations.SerializedName;

public class ShopInfo {

    @SuppressWarnings("unused")
    @SerializedName("id")
    public int id = 0;

    /**
     * Platform ID
     */
    @SuppressWarnings("unused")
    @SerializedName("platform_id")
    public String platformId = null;

    @SuppressWarnings("unused")
    @SerializedName("eshop_id")
    @Deprecated
    public int eshopId;

    @SerializedName("eshop_name")
    public String eshopName;

    @SerializedName("owner")
    public String owner;

    @SerializedName("phone")
    public String phone;

    @SerializedName("email")
    public String email;

    @SerializedName("avatar_url")
    public String avatarUrl;

    @SerializedName("webhooks_created")
    public int webhooksCreated;

    @SerializedName("currency")
    public Currency currency;

    /**
     * Leaves id at 0, platformId null and eshopId at 0, so callers that need those must assign
     * them after construction.
     */
    public ShopInfo(String eshopName, String owner, String phone, String email, String avatarUrl, int webhooksCreated, Currency currency) {
        this.eshopName = eshopName;
        this.owner = owner;
        this.phone = phone;
        this.email = email;
        this.avatarUrl = avatarUrl;
        this.webhooksCreated = webhooksCreated;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "EshopName: " + eshopName + "; Owner: " + owner + "; Phone: " + phone + "; Email: " + email
                + "; Avatar URL: " + avatarUrl + "; Webhooks created: " + webhooksCreated + "; Currency: " + currency;
    }
}
