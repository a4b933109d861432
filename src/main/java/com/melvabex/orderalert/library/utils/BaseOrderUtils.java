/*
 * Keeps the order list in the app's default preferences as one Gson JSON string under the
 * pk_orders key. Callers read it with getOrders, change it, and write the whole list back with
 * saveOrders; updateOrder does this round trip for a single order. The matching helpers compare
 * orders by order.order.id, and isOrderSaved also copies the saved flags onto the incoming order.
 * The remaining methods fill TextViews with text, numbers and currency-formatted prices, using the
 * missing-data string for empty text.
 */
package com.melvabex.orderalert.library.utils;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.model.Currency;
import com.melvabex.orderalert.library.model.MetaData;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseOrderUtils {

    /**
     * The whole stored list is replaced on each call; there is no merge with what was stored
     * before.
     */
    public static void saveOrders(Context context, List<BaseOrder> orderList) {
        String serializedOrderList = AOrderAlertApplication.getGson().toJson(orderList);
        PreferenceManager.getAppDefaultPreferences(context)
                .edit()
                .putString(context.getString(R.string.pk_orders), serializedOrderList)
                .apply();
    }

    public static void updateOrder(Context context, BaseOrder updatedOrder) {
        // Every stored order whose id matches is replaced, not just the first one. An order that
        // is not found is not added, and the list is saved back either way.
        List<BaseOrder> orderList = getOrders(context);

        if (orderList != null) {
            for (int i = 0; i < orderList.size(); i++) {
                BaseOrder order = orderList.get(i);
                if (order.order.id.equals(updatedOrder.order.id))
                    orderList.set(i, updatedOrder);
            }
        }

        saveOrders(context, orderList);
    }

    public static List<BaseOrder> getOrders(Context context) {
        String serializedOrderList = PreferenceManager.getAppDefaultPreferences(context)
                .getString(context.getString(R.string.pk_orders), "");
        // An empty string means nothing has been stored yet.
        if (!serializedOrderList.equals("")) {
            try {
                Type type = new TypeToken<List<BaseOrder>>() {}.getType();
                List<BaseOrder> orders = AOrderAlertApplication.getGson().fromJson(serializedOrderList, type);

                // The list is returned only if at least one order has a created date. An empty
                // list, a list where every created date is null, and any parse failure all give
                // null.
                for (BaseOrder o : orders)
                    if (o.order.created != null)
                        return orders;

                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns true when a saved order has the same id but a different updated value. An id that is
     * not in the saved list counts as not updated.
     */
    public static boolean isOrderUpdated(BaseOrder order, List<BaseOrder> savedOrders) {
        for (int i = 0; i < savedOrders.size(); i++) {
            if (savedOrders.get(i).order.id.equals(order.order.id)
                    && !savedOrders.get(i).order.updated.equals(order.order.updated)){
                return true;
            }
        }

        return false;
    }

    /**
     * Besides reporting a match, this copies isNew and isUpdated from the first saved order with
     * the same id onto the incoming order, so the flags survive a refresh.
     */
    public static boolean isOrderSaved(BaseOrder order, List<BaseOrder> savedOrders) {
        for (BaseOrder savedOrder : savedOrders) {
            if (savedOrder.order.id.equals(order.order.id)) {

                order.isNew = savedOrder.isNew;
                order.isUpdated = savedOrder.isUpdated;
                return true;
            }
        }
        return false;
    }

    public static void setNewOrders(List<BaseOrder> orders) {
        for (int i = 0; i < orders.size(); i++) {
            orders.get(i).isNew = true;
        }
    };

    /**
     * The query date is parsed again for each order; an unparseable query date falls back to the
     * current time.
     */
    public static void splitOrders(List<BaseOrder> newOrdersList, String queryDate) {
        // Set orders as created during selected time or after
        for (BaseOrder order : newOrdersList) {
            Date selectedDate = BaseDateHelper.stringToDate(queryDate, BaseDateHelper.PARAM_FULL_DATE_PATTERN);
            // An order created strictly before the query date gets 0. An order created at or after
            // it gets 1.
            if (selectedDate.after(order.order.created))
                order.createdInChoosenDate = 0L;
            else
                order.createdInChoosenDate = 1L;
        }
    }

    public static void setString(Context context, TextView textView, String text) {
        // Both null and empty text show the missing-data string.
        if(text == null || text.equals(""))
            textView.setText(context.getString(R.string.missing_data));
        else
            textView.setText(text);
    }

    public static void setInt(Context context, TextView textView, int number) {
        textView.setText(String.valueOf(number));
    }

    /**
     * For example, with thousandsSeparator ".", decimalPoint ",", sign "PLN", signSpace 1 and
     * signPlacement 0, a price of 1234.5 shows as "1.234,50 PLN". With a null currency the raw
     * float text is shown, such as "8.0".
     */
    public static void setPrice(Context context, TextView textView, float price, Currency currency) {
        if(currency != null) {
            // A null or empty separator from the currency falls back to a space.
            char groupingSeparator = ' ';
            char decimalSeparator = ' ';
            if(currency.thousandsSeparator != null && !currency.thousandsSeparator.equals(""))
                groupingSeparator = currency.thousandsSeparator.charAt(0);
            if(currency.decimalPoint != null && !currency.decimalPoint.equals(""))
                decimalSeparator = currency.decimalPoint.charAt(0);

            // The default locale's symbols are the base, and both separators are then overridden.
            DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
            decimalFormatSymbols.setGroupingSeparator(groupingSeparator);
            decimalFormatSymbols.setDecimalSeparator(decimalSeparator);

            // set price: 8,00 or 8.00 PLN
            String amountValue = new DecimalFormat("###,##0.00", decimalFormatSymbols).format(price);
            String signSpace = currency.signSpace == 1 ? " " : "";
            // Any signPlacement other than 0 puts the sign on the left.
            if(currency.signPlacement == 0) { // right side
                textView.setText(amountValue + signSpace + currency.sign);
            } else { // left side
                textView.setText(currency.sign + signSpace + amountValue);
            }
        } else {
            textView.setText(String.valueOf(price));
        }
    }

    public static String getCountryNameByCode(String countryCode) {
        // The empty language leaves only the country, whose name is given in the default locale.
        Locale countryLocale = new Locale("", countryCode);
        return countryLocale.getDisplayCountry();
    }

    public static boolean containsKey(List<MetaData> metaDataList, String key) {
        for (MetaData data : metaDataList) {
            // Null entries are skipped, and the first matching key ends the search.
            if (data != null && data.key.equals(key))
                return true;
        }
        return false;
    }
}
