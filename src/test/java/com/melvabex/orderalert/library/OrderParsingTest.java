/*
 * Parses one order through the app's Gson with two bad date values, a word and a number. It checks
 * that they read as null while the id, the good date and the price still parse.
 */
package com.melvabex.orderalert.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.woocommerce.AppTestCase;

import org.junit.Test;

public class OrderParsingTest extends AppTestCase {

    @Test
    public void badDateValuesReadAsNullWithoutFailingTheOrder() {
        BaseOrder order = AOrderAlertApplication.getGson().fromJson("{\"order\": {\"id\": \"7\","
                + " \"created\": \"yesterday\", \"updated\": \"2026-12-18T10:15:00+0000\", \"paid\": 1700000000,"
                + " \"price\": {\"price\": 12.5}}}", BaseOrder.class);

        assertEquals("7", order.order.id);
        assertNull(order.order.created);
        assertNull(order.order.paid);
        assertEquals(1797588900000L, order.order.updated.getTime());
        // The price object still parses although it has no currency.
        assertEquals(12.5f, order.order.price.price, 0f);
    }
}
