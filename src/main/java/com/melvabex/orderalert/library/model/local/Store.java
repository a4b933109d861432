/*
 * In-memory record for one stored shop account. It bundles the shop's ShopInfo, an access Token
 * and a secret Token, order and selection ints, an avatar color and a deprecated login key. Two
 * convenience getters reach into the nested objects and return a fallback value when those objects
 * are absent.
 */
package com.melvabex.orderalert.library.model.local;

import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.Token;

public class Store {
    private ShopInfo mShopInfo;
    private int mOrder;
    private int mSelected;
    private Token mSecretToken;
    private Token mAccessToken;
    private String mLoginKey;
    private int mAvatarColor;

    /**
     * Returns -1 when no ShopInfo is set; otherwise returns the deprecated eshopId field, which is
     * 0 if it was never assigned.
     */
    public int getEshopId() {
        if (getShopInfo() != null) {
            return getShopInfo().eshopId;
        }
        return -1;
    }

    /**
     * Returns null when no access Token is set; otherwise returns its raw accessToken string,
     * which may itself be null.
     */
    public String getAccessTokenString() {
        Token token = getAccessToken();
        if (token == null) return null;
        return token.accessToken;
    }

    @Deprecated
    public String getLoginKey() {
        return mLoginKey;
    }

    public Token getSecretToken() {
        return mSecretToken;
    }

    public void setSecretToken(Token secretToken) {
        this.mSecretToken = secretToken;
    }

    public Token getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(Token accessToken) {
        this.mAccessToken = accessToken;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }

    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int selected) {
        this.mSelected = selected;
    }

    public int getAvatarColor() {
        return mAvatarColor;
    }

    public void setAvatarColor(int avatarColor) {
        this.mAvatarColor = avatarColor;
    }

    public ShopInfo getShopInfo() {
        return mShopInfo;
    }

    public void setShopInfo(ShopInfo shopInfo) {
        this.mShopInfo = shopInfo;
    }
}
