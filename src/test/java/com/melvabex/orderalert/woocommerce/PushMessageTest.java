/*
 * Drives the messaging service directly with push payloads and checks what the user then sees.
 * With the stream on screen, a message reloads the list and shows a colored snackbar instead of a
 * system notification. With no screen built, a message that carries a notification part posts one,
 * and its tap intent leads through the login screen into the pushed store and order. Each test
 * signs in through the shared setup first and sets the date preference. It then polls the main
 * looper for the asynchronous loads before asserting.
 */
package com.melvabex.orderalert.woocommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.melvabex.orderalert.library.firebase.MyFirebaseMessagingService;
import com.melvabex.orderalert.library.model.BaseOrder;
import com.melvabex.orderalert.library.utils.PreferenceManager;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.woocommerce.activities.LoginActivity;
import com.melvabex.orderalert.woocommerce.activities.MainActivity;
import com.melvabex.orderalert.woocommerce.activities.OrderDetailActivity;
import com.nispok.snackbar.Snackbar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A push message handed to the messaging service the way the service host hands it. */
public class PushMessageTest extends AppTestCase {

    /**
     * Builds the message bundle by hand and calls onMessageReceived on a freshly created service,
     * so nothing passes through Firebase delivery. Every data value is a string, eshop_id
     * included, and custom is "true" or "false". When withNotification is false, only these data
     * keys are sent, which the second test uses to check that a data-only message posts nothing.
     */
    private static void deliver(String orderId, String type, int eshopId, boolean withNotification, boolean custom) {
        Bundle bundle = new Bundle();
        if (withNotification) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.notification.title", "Order #" + orderId);
            bundle.putString("gcm.notification.body", "Nina Horvat");
        }
        bundle.putString("order_id", orderId);
        bundle.putString("order_type", type);
        bundle.putString("eshop_id", String.valueOf(eshopId));
        bundle.putString("custom", String.valueOf(custom));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The stream's card of this order, or null while it is not listed. */
    private static View card(RecyclerView list, String orderId) {
        // Only rows the RecyclerView has laid out are its children, so an order scrolled out of
        // view also reads as null. Rows are matched on the number text, "#" followed by the id.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.card_order_number);
            if (number != null && number.getText().toString().equals("#" + orderId)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search from the given view for the first Snackbar in its tree; null while none
     * is attached.
     */
    private static Snackbar snackbar(View view) {
        if (view instanceof Snackbar) {
            return (Snackbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Snackbar found = snackbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int snackbarColor(Activity activity) {
        // The snackbar is added to the decor view after the message is handled, so its presence is
        // polled; the text check ties it to the body the push carried.
        waitFor("snackbar", () -> snackbar(activity.getWindow().getDecorView()) != null);
        Snackbar bar = snackbar(activity.getWindow().getDecorView());
        assertTrue(bar.getText().toString().contains("Nina Horvat"));
        return bar.getColor();
    }

    private static void chooseLast24h() {
        // Puts "last_24h" under the "date" key of the default preferences; both tests call this
        // before any activity that reads the stream is built.
        PreferenceManager.getAppDefaultPreferences(context()).edit().putString("date", "last_24h").apply();
    }

    @Test
    public void messageReloadsStreamAndShowsSnackbar() {
        signIn(LINDEN);
        chooseLast24h();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.stream_list);
        // Order 1046 comes from the backend's store data. Waiting for it means the first load has
        // finished before the push arrives, so the new card can only come from a reload.
        waitFor("orders listed", () -> card(list, "1046") != null);
        String id = backend.addOrder(LINDEN);

        // Sent while MainActivity is in front. The test expects the new order listed with a
        // visible border, a snackbar in the created color and no system notification.
        deliver(id, "created", LINDEN, true, false);

        waitFor("new order listed", () -> card(list, id) != null);
        assertEquals(View.VISIBLE, card(list, id).findViewById(R.id.card_order_border).getVisibility());
        assertEquals(ContextCompat.getColor(main, R.color.notification_created), snackbarColor(main));
        assertEquals(0, shadowOf(notifications()).size());

        // The click queues an OrderDetailActivity intent that the test builds by hand, so the
        // second message lands on the detail screen and its snackbar must use the updated color.
        card(list, id).performClick();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        deliver(id, "updated", LINDEN, true, false);
        assertEquals(ContextCompat.getColor(main, R.color.notification_updated), snackbarColor(detail));
    }

    @Test
    public void notificationTapOpensThatStoreAndOrder() {
        // Both stores are saved, HARBOR first, so the store the tap opens has to be picked from
        // the push's eshop_id among several.
        signIn(HARBOR);
        signIn(LINDEN);
        chooseLast24h();
        String id = backend.addOrder(HARBOR);
        // Data-only message with custom set; the test expects nothing posted.
        deliver(id, "created", HARBOR, false, true);
        assertEquals(0, shadowOf(notifications()).size());

        // Two messages with a notification part for HARBOR. The test expects the first listed
        // notification to be for the added order, with the body as its text and the app's small
        // icon and color.
        deliver("1001", "created", HARBOR, true, true);
        deliver(id, "created", HARBOR, true, true);

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Order #" + id, shadowOf(notification).getContentTitle());
        assertEquals("Nina Horvat", shadowOf(notification).getContentText());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals(ContextCompat.getColor(context(), R.color.notification_color), notification.color);

        // The shadow keeps the intent the PendingIntent wraps; resolving it yields an
        // activity-alias whose targetActivity names LoginActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityInfo target = context().getPackageManager().resolveActivity(tap, 0).activityInfo;
        assertEquals(LoginActivity.class.getName(), target.targetActivity);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        // LoginActivity started from the tap logs in without input and starts MainActivity.
        // Building that activity must clear the posted notifications and leave HARBOR as the
        // current store.
        waitFor("login by itself", () -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(HARBOR, StoreManager.get().getEshopId(main));

        // MainActivity then opens the pushed order by itself, passing it as the parcelable "Order"
        // extra, a BaseOrder whose inner order carries the id.
        waitFor("order opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, ((BaseOrder) detail.getParcelableExtra("Order")).order.id);
    }
}
