/*
 * Abstract ListView adapter base over a product list. It reads the current store from StoreManager
 * once, at construction, so subclasses render against that store. Item ids are simply the
 * positions.
 */
package com.melvabex.orderalert.library.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.melvabex.orderalert.library.model.Product;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.utils.StoreManager;

import java.util.ArrayList;

public abstract class AProductsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Product> mProducts;
    private Store mStore;

    public AProductsAdapter(Context context, ArrayList<Product> products) {
        mContext = context;
        mProducts = products;
        // The store is read only here, so a later change of the current store is not seen by this
        // adapter.
        mStore = StoreManager.get().getCurrentStore(context);
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because the id equals the position, ids move when the list changes.
        return position;
    }

    public Context getContext() {
        return mContext;
    }

    public ArrayList<Product> getProducts() {
        return mProducts;
    }

    public Store getStore() {
        return mStore;
    }
}
