/*
 * Runs the app's screens end to end under Robolectric against the test backend inherited from
 * AppTestCase. Each test signs in one or two stores, writes a date range into preferences, and
 * only then builds MainActivity, because the screen reads the range as it starts. It waits until
 * the info bar's progress indicator is gone, then reads cards, the info bar, dialogs and started
 * intents. Tests change what the backend returns or make one request path fail. They then act
 * through clicks, dialog items or the stream fragment's refresh callback, and wait on a visible
 * condition before asserting. Shared private helpers open the screen, find laid-out cards, press
 * dialog buttons and pass intents through a parcel as the system would.
 */
package com.melvabex.orderalert.woocommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvabex.orderalert.library.utils.PreferenceManager;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.library.views.ListDialog;
import com.melvabex.orderalert.woocommerce.activities.AboutActivity;
import com.melvabex.orderalert.woocommerce.activities.DndActivity;
import com.melvabex.orderalert.woocommerce.activities.LoginActivity;
import com.melvabex.orderalert.woocommerce.activities.MainActivity;
import com.melvabex.orderalert.woocommerce.activities.OrderDetailActivity;
import com.melvabex.orderalert.woocommerce.activities.SettingsActivity;
import com.melvabex.orderalert.woocommerce.fragments.StreamFragment;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The main screen as a user works it: order stream, date range, snooze, order detail and the
 * navigation drawer. The tall screen lets the list lay out every card.
 */
@Config(qualifiers = "h2000dp")
public class MainScreenTest extends AppTestCase {

    /**
     * Request path under which the backend records orders queries; lastOrdersQuery and the
     * forced-download checks read the query maps sent to it.
     */
    private static final String ORDERS = "api/eshop/woocommerce/orders";

    /**
     * Returns the query of the most recent orders request. If none was sent, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static Map<String, String> lastOrdersQuery() {
        List<Map<String, String>> sent = backend.requests(ORDERS);
        return sent.get(sent.size() - 1);
    }

    @Test
    public void loginOpensStreamWithOrderCardsAndInfoBar() {
        signIn(LINDEN);
        // The range is stored before the login screen opens, so the main screen it starts begins
        // with Last 7 days.
        prefs().edit().putString("date", "last_7d").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a store already signed in, the login screen starts the main screen by itself; the
        // wait ends once that intent is queued.
        waitFor("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at,
        // and the main screen is built from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        waitForOrders(main);

        // Six orders fall in the last 7 days, and card 0 holds the newest one, #1046.
        assertEquals(6, list(main).getAdapter().getItemCount());
        View card = card(main, 0);
        assertEquals("#1046", text(card, R.id.card_order_number));
        assertEquals("Order by Peter Novak", text(card, R.id.card_order_customer));
        assertEquals("peter.novak@example.com", text(card, R.id.card_order_email));
        // The creation time depends on the clock and time zone, so only its format is checked:
        // month name, two-digit day, four-digit year, then hour:minute after @.
        assertTrue(text(card, R.id.card_order_created).matches("[A-Z][a-z]+ \\d\\d, \\d{4} @ \\d\\d:\\d\\d"));
        assertEquals("79,08 €", text(card, R.id.card_order_total));
        // Status is shown as an icon glyph, so the first and last cards are compared by glyph
        // only.
        assertEquals("\ue930", text(card, R.id.card_order_status));
        assertEquals("\ue92e", text(card(main, 5), R.id.card_order_status));
        // Cancelled #1041 and refunded #1042 are listed but left out of the count and total.
        assertEquals("Orders created: Last 7 days", text(main, R.id.infobar_text));
        assertEquals("4", text(main, R.id.infobar_total_count));
        // The sum of the four counted orders, in the store's currency format with a comma as
        // decimal separator.
        assertEquals("225,38 €", text(main, R.id.infobar_total_price));
    }

    @Test
    public void pullToRefreshSendsForcedDownloadAndShowsNewOrder() {
        signIn(LINDEN);
        // Today's forced download was already made on an earlier start.
        prefs().edit().putLong("force_download", System.currentTimeMillis()).commit();
        MainActivity main = openMain("last_7d");
        // Because the stored timestamp is from today, the first load does not force a download.
        assertEquals("false", lastOrdersQuery().get("force_download"));

        // Adds order #1047 on the backend, which the earlier load has not seen.
        backend.addOrder();
        SwipeRefreshLayout refresh = main.findViewById(R.id.stream_refresh);
        // A swipe that ends past the trigger distance: the spinner turns and the listener is told.
        refresh.setRefreshing(true);
        stream(main).onRefresh();
        // Waits both for the seventh card and for the spinner to stop, so the asserts run only
        // after the refresh has finished.
        waitFor("new order", () -> list(main).getAdapter().getItemCount() == 7 && !refresh.isRefreshing());

        // A user's pull forces the download even though today's forced download was already made.
        assertEquals("true", lastOrdersQuery().get("force_download"));
        assertEquals("#1047", text(card(main, 0), R.id.card_order_number));
        // The count goes from 4 to 5 because the new order counts, while the cancelled and
        // refunded orders still do not.
        assertEquals("5", text(main, R.id.infobar_total_count));
    }

    @Test
    public void pullWhileTheStreamReloadsOnReturnStillSendsForcedDownload() {
        signIn(LINDEN);
        // Today's forced download was already made on an earlier start.
        prefs().edit().putLong("force_download", System.currentTimeMillis()).commit();
        ActivityController<MainActivity> controller = open("last_7d");
        // The controller is kept so the screen can be paused and resumed, as on a return from
        // another screen.
        MainActivity main = controller.get();

        // Back from another screen the stream reloads, and the user pulls before that load answers.
        controller.pause().resume();
        SwipeRefreshLayout refresh = main.findViewById(R.id.stream_refresh);
        refresh.setRefreshing(true);
        stream(main).onRefresh();
        waitFor("refresh", () -> !refresh.isRefreshing());

        // Exactly one forced request is allowed. The pull's demand must survive the reload already
        // in flight, and the reload itself must not force one.
        assertEquals(1, backend.requests(ORDERS).stream().filter(q -> "true".equals(q.get("force_download"))).count());
    }

    @Test
    public void reopenedStreamMarksOrdersAddedOrChangedSinceTheCachedList() {
        signIn(LINDEN);
        ActivityController<MainActivity> first = open("last_7d");
        // Tearing down the first screen leaves its loaded list cached for the next start.
        first.pause().stop().destroy();

        backend.addOrder();
        // #1044 changes status on the backend, so the next load differs from the cached list by
        // one new order and one changed order.
        backend.updateOrder("1044", "completed");
        // A null range keeps the last-7-days range stored by the first open.
        MainActivity main = openMain(null);
        waitFor("new order", () -> list(main).getAdapter().getItemCount() == 7);

        StringBuilder marked = new StringBuilder();
        // Collects, in list order, the numbers of cards whose border is visible; #1047 is newest,
        // so it comes first.
        for (int i = 0; i < 7; i++) {
            View card = card(main, i);
            if (card.findViewById(R.id.card_order_border).getVisibility() == View.VISIBLE) {
                marked.append(text(card, R.id.card_order_number));
            }
        }
        assertEquals("#1047#1044", marked.toString());
    }

    @Test
    public void serverFailureShowsErrorPageOverCachedOrdersAndRetryReloads() {
        signIn(LINDEN);
        // One successful load fills the cache, then the screen is torn down.
        open("last_7d").pause().stop().destroy();

        // Orders requests now answer with HTTP 500 until the failure is reset with 0 below.
        backend.setFailing(ORDERS, 500);
        // Built directly rather than through open, so the cached list can be checked before the
        // failing download answers.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The last loaded orders are there before the download answers.
        assertEquals(6, list(main).getAdapter().getItemCount());
        View error = main.findViewById(R.id.error_box);
        waitFor("error page", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("Server error", text(error, R.id.error_title));
        // A server error shows the bug QR box and hides the list with INVISIBLE rather than GONE,
        // so the list keeps its space.
        assertEquals(View.VISIBLE, error.findViewById(R.id.bug_qr_code_box).getVisibility());
        assertEquals(View.INVISIBLE, list(main).getVisibility());

        backend.setFailing(ORDERS, 0);
        // Try again sends a new request, which now succeeds; the list comes back and the error box
        // is gone.
        error.findViewById(R.id.error_try_again).performClick();
        waitFor("orders again", () -> list(main).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("#1046", text(card(main, 0), R.id.card_order_number));
    }

    @Test
    public void rangeWithoutOrdersShowsNoOrdersPage() {
        signIn(LINDEN);
        // Empties the LINDEN store's orders on the backend.
        backend.removeOrders(LINDEN);
        MainActivity main = openMain("last_7d");

        View error = main.findViewById(R.id.error_box);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("No orders", text(error, R.id.error_title));
        // The No orders page offers no Try again button, and the info bar still shows a count,
        // zero.
        assertEquals(View.GONE, error.findViewById(R.id.error_try_again).getVisibility());
        assertEquals("0", text(main, R.id.infobar_total_count));
    }

    @Test
    public void ordersCreatedBeforeTheRangeGoUnderStickyHeaderAndOutOfInfoBarLikeFailedOnes() {
        signIn(LINDEN);
        // #1041, created five days ago, changes now; #1046 fails.
        backend.updateOrder("1041", "completed");
        backend.updateOrder("1046", "failed");
        MainActivity main = openMain("last_24h");

        assertEquals(5, list(main).getAdapter().getItemCount());
        assertEquals("#1041", text(card(main, 4), R.id.card_order_number));
        // Of the 5 cards, failed #1046 and the earlier-created #1041 are listed but not counted,
        // leaving 3.
        assertEquals("3", text(main, R.id.infobar_total_count));
        assertEquals("146,30 €", text(main, R.id.infobar_total_price));
        // Decoration 0 is the sticky-header decoration, and getHeaderView builds the header for a
        // given adapter position.
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) list(main).getItemDecorationAt(0);
        // The header of the first section, orders created in range, is hidden; position 4 starts
        // the earlier-created section, whose header is visible.
        assertEquals(View.GONE, headers.getHeaderView(list(main), 0).getVisibility());
        View earlier = headers.getHeaderView(list(main), 4);
        assertEquals(View.VISIBLE, earlier.getVisibility());
        assertEquals("Updated orders: Last 24 hours", text(earlier, R.id.order_header_text));
    }

    @Test
    public void calendarLast7DaysReloadsStreamAndInfoBarTitle() {
        signIn(LINDEN);
        // With no range stored, the info bar starts at Today.
        MainActivity main = openMain(null);
        assertEquals("Orders created: Today", text(main, R.id.infobar_text));

        // Opens the range dialog from the toolbar icon; item 4 is Last 7 days.
        main.findViewById(R.id.menu_icon_date_picker).performClick();
        ListDialog dialog = latestListDialog();
        assertEquals("Show orders from", text(dialog, R.id.dialog_list_title));
        assertEquals("Last 7 days", itemText(dialog, 4));
        clickItem(dialog, 4);

        // The list reloads asynchronously, so the test waits on the info-bar title before reading
        // the new list.
        waitFor("last 7 days", () -> text(main, R.id.infobar_text).equals("Orders created: Last 7 days"));
        assertEquals(6, list(main).getAdapter().getItemCount());
        assertEquals("4", text(main, R.id.infobar_total_count));
    }

    @Test
    public void snoozeIsSentShownCountedDownAndTurnedOff() {
        signIn(LINDEN);
        MainActivity main = openMain("last_7d");
        TextView bell = main.findViewById(R.id.menu_icon_snooze);

        // Device updates fail at first, so choosing a snooze must warn with a toast and keep the
        // dialog open for a retry.
        backend.setFailing("api/device/update", 500);
        bell.performClick();
        ListDialog dialog = latestListDialog();
        assertEquals("Snooze notifications", text(dialog, R.id.dialog_list_title));
        clickItem(dialog, 0);
        waitFor("warning", () -> "Snooze could not be changed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        backend.setFailing("api/device/update", 0);
        // The same item again, now succeeding: item 0 sends a 20-minute snooze and the dialog
        // closes.
        clickItem(dialog, 0);
        waitFor("snooze on", () -> !dialog.isShowing());
        assertEquals("20m", backend.device(null).get("snooze"));
        // The bell switches to the snoozed glyph.
        assertEquals("\ue928", bell.getText().toString());

        bell.performClick();
        ListDialog snoozed = latestListDialog();
        // One second later the countdown has dropped below 20 minutes, so the title reads 19
        // minutes left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(snoozed, R.id.dialog_list_title).startsWith("Notifications are snoozed. Time left: 19 minutes"));
        // While snoozed the dialog has no Cancel; a seventh item, at index 6, turns snooze off
        // instead.
        assertEquals(View.GONE, snoozed.getCancel().getVisibility());
        assertEquals("Turn snooze off", itemText(snoozed, 6));
        clickItem(snoozed, 6);
        waitFor("snooze off", () -> !snoozed.isShowing());
        assertEquals("off", backend.device(null).get("snooze"));
        // Turning snooze off sends "off" and restores the bell's normal glyph.
        assertEquals("\ue907", bell.getText().toString());
    }

    @Test
    public void snoozeExpiresAfterCountdownAndAStaleOneClearsAtStart() {
        signIn(LINDEN);
        // A stored snooze that ended one second ago must be cleared at start, so the bell shows
        // the normal glyph.
        prefs().edit().putBoolean("snooze", true).putLong("snooze_to", System.currentTimeMillis() - 1000).commit();
        MainActivity main = openMain("last_7d");
        TextView bell = main.findViewById(R.id.menu_icon_snooze);
        assertEquals("\ue907", bell.getText().toString());

        bell.performClick();
        ListDialog dialog = latestListDialog();
        // When not snoozed, the dialog offers six choices.
        assertEquals(6, dialog.getListViewAdapter().getCount());
        clickItem(dialog, 0);
        waitFor("snooze on", () -> !dialog.isShowing());
        bell.performClick();
        ListDialog snoozed = latestListDialog();
        assertEquals(7, snoozed.getListViewAdapter().getCount());

        // 21 minutes passes the 20-minute snooze. The open dialog then returns to six choices with
        // Cancel, and the stored flag is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        assertEquals("Snooze notifications", text(snoozed, R.id.dialog_list_title));
        assertEquals(6, snoozed.getListViewAdapter().getCount());
        assertEquals(View.VISIBLE, snoozed.getCancel().getVisibility());
        assertEquals("\ue907", bell.getText().toString());
        // The default of true makes this fail if the key were missing, so it proves the flag was
        // written as false.
        assertFalse(prefs().getBoolean("snooze", true));
    }

    @Test
    public void tappedCardOpensOrderDetailWhoseEmailAndPhoneAskThenOpenMailAndDialer() {
        signIn(LINDEN);
        MainActivity main = openMain("last_7d");
        // Card 1 holds #1045.
        View card = card(main, 1);
        // The device has been up longer than the card's double-tap guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.performClick();
        // The started intent is consumed and passed through a parcel before the detail screen is
        // built from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, delivered(intent)).setup().get();

        assertEquals("#1045", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        View d = detail.findViewById(android.R.id.content);
        assertEquals("Order #1045 details", text(d, R.id.card_general_info_title));
        // The paid-on time depends on the time zone, so only its format is checked.
        assertTrue(text(d, R.id.card_general_info_subtitle_payment)
                .matches("Payment via Credit card\\. Paid on [A-Z][a-z]+ \\d\\d, \\d{4} @ \\d\\d:\\d\\d\\."));
        assertEquals("Customer IP: 198.51.100.23", text(d, R.id.card_general_info_subtitle_ip));
        // The detail date must equal the card's date text exactly.
        assertEquals(text(card, R.id.card_order_created), text(d, R.id.card_general_details_date));
        assertEquals("\ue92d", text(d, R.id.card_general_details_order_status));
        assertEquals("Processing", text(d, R.id.card_general_details_status));
        assertEquals("Jana Mala", text(d, R.id.card_general_details_customer));
        ViewGroup products = d.findViewById(R.id.card_order_detail_products_holder);
        assertEquals(1, products.getChildCount());
        assertEquals("Wool Scarf SKU: WS-310 29,90 € 1", text(products.getChildAt(0), R.id.item_product_name) + " "
                + text(products.getChildAt(0), R.id.item_product_sku) + " " + text(products.getChildAt(0), R.id.item_product_price)
                + " " + text(products.getChildAt(0), R.id.item_product_quantity));
        ViewGroup shipping = d.findViewById(R.id.card_order_detail_shipping_holder);
        assertEquals(1, shipping.getChildCount());
        assertEquals("Parcel locker|Wool Scarf \u00d7 1Locker P-117|3,50 €", text(shipping.getChildAt(0), R.id.item_shipping_method)
                + "|" + text(shipping.getChildAt(0), R.id.item_shipping_method_data) + "|" + text(shipping.getChildAt(0), R.id.item_shipping_method_total));
        assertEquals("3,50 €", text(d, R.id.card_order_detail_shipping));
        // The total of 33,40 € is the scarf's 29,90 € plus 3,50 € shipping.
        assertEquals("33,40 €", text(d, R.id.card_order_detail_total));
        assertEquals("Jana Mala\nPraha Vinohradska 44\n12000\nCzech Republic", text(d, R.id.card_billing_details_address));
        assertEquals("Jana Mala\nPraha Vinohradska 44\n12000\nCzech Republic", text(d, R.id.card_shipping_details_address));

        // Email and phone each ask first; confirm presses OK and returns the question that was
        // shown.
        d.findViewById(R.id.card_billing_details_email).performClick();
        assertEquals("Send an email to jana.mala@example.com", confirm());
        // The mail intent is wrapped in a chooser; the SENDTO intent inside carries the address as
        // a mailto URI.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("jana.mala@example.com", mail.getData().getSchemeSpecificPart());

        d.findViewById(R.id.card_billing_details_phone).performClick();
        assertEquals("Call +420 601 222 333?", confirm());
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+420 601 222 333", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void drawerShowsStoreAccountsSwitchesStoreAndOpensItsScreens() {
        signIn(LINDEN);
        // The store signed in last is the one shown, so HARBOR's newest order, #2002, is card 0.
        signIn(HARBOR);
        MainActivity main = openMain("last_7d");
        assertEquals("#2002", text(card(main, 0), R.id.card_order_number));
        assertEquals("Samuel Reed|Harbor Tea Co.|sam@harbortea.example", text(main, R.id.nav_header_name)
                + "|" + text(main, R.id.nav_header_eshop) + "|" + text(main, R.id.nav_header_email));
        // With two stores the second avatar slot is shown and the third is kept invisible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_header_avatar_second).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.nav_header_avatar_third).getVisibility());
        assertEquals("Version 1.2.9", text(main.findViewById(R.id.nav_footer_app_version), R.id.li_nav_text));

        // The arrow expands the accounts list; one second of clock lets the change settle before
        // its visibility is read.
        main.findViewById(R.id.nav_header_account_arrow_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_drawer_accounts).getVisibility());
        ViewGroup accounts = main.findViewById(R.id.nav_drawer_accounts_holder);
        // One row per signed-in store, in sign-in order: LINDEN first, HARBOR second.
        assertEquals(2, accounts.getChildCount());
        assertEquals("Linden Lane Outfitters", text(accounts.getChildAt(0), R.id.li_nav_account_text));
        assertEquals("Harbor Tea Co.", text(accounts.getChildAt(1), R.id.li_nav_account_text));

        main.findViewById(R.id.nav_drawer_accounts_add_shop).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), add.getComponent().getClassName());
        // The add-store login screen is built from the intent to check that it shows its add-store
        // title and activation box.
        LoginActivity adding = Robolectric.buildActivity(LoginActivity.class, add).setup().get();
        assertEquals(View.VISIBLE, adding.findViewById(R.id.login_add_store_title).getVisibility());
        assertEquals(View.VISIBLE, adding.findViewById(R.id.login_activate_box).getVisibility());

        // Row 0 switches to the LINDEN store, whose list, drawer header and info bar reload.
        accounts.getChildAt(0).performClick();
        waitFor("Linden's orders", () -> text(card(main, 0), R.id.card_order_number).equals("#1046"));
        assertEquals("Marta Kovac", text(main, R.id.nav_header_name));
        assertEquals("225,38 €", text(main, R.id.infobar_total_price));

        // Each drawer entry starts its screen; each intent is consumed, so the next check reads a
        // fresh one.
        main.findViewById(R.id.nav_drawer_order_statuses).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.nav_drawer_do_not_disturb).performClick();
        assertEquals(DndActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.nav_drawer_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardOfAnOrderWithoutCustomerShowsNoCustomerOfTheOrderItReplaced() {
        signIn(HARBOR);
        // Signed in in the reverse order, so LINDEN is shown and HARBOR is row 0 of the accounts
        // list.
        signIn(LINDEN);
        MainActivity main = openMain("last_7d");

        // Harbor's #2000 has no customer; its card reuses one that showed a Linden order.
        main.findViewById(R.id.nav_header_account_arrow_container).performClick();
        ((ViewGroup) main.findViewById(R.id.nav_drawer_accounts_holder)).getChildAt(0).performClick();
        waitFor("Harbor's orders", () -> text(card(main, 0), R.id.card_order_number).equals("#2002"));
        View card = card(main, 2);
        assertEquals("#2000", text(card, R.id.card_order_number));
        // Both customer and email must be empty, leaving only the separator.
        assertEquals("|", text(card, R.id.card_order_customer) + "|" + text(card, R.id.card_order_email));
    }

    @Test
    public void logoutFailsWithDialogThenSwitchesToOtherStoreThenWipesLastStore() {
        signIn(LINDEN);
        signIn(HARBOR);
        MainActivity main = openMain("last_7d");

        // While logout fails, pressing OK brings up an error dialog and both stores remain.
        backend.setFailing("api/eshop/auth/woocommerce/logout", 500);
        main.findViewById(R.id.nav_footer_log_out).performClick();
        assertEquals("Log out", confirm());
        waitFor("failure dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Logging out failed. Please try again.", text(ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.content), R.id.dialog_title_message));
        assertEquals(2, StoreManager.get().getStoresCount(context()));

        // The second try succeeds: the current store is removed and the app switches to the one
        // left, whose account list has a single row.
        backend.setFailing("api/eshop/auth/woocommerce/logout", 0);
        main.findViewById(R.id.nav_footer_log_out).performClick();
        confirm();
        waitFor("Linden's orders", () -> text(card(main, 0), R.id.card_order_number).equals("#1046"));
        assertEquals("Marta Kovac", text(main, R.id.nav_header_name));
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.nav_drawer_accounts_holder)).getChildCount());

        // Logging out the last store leads to the login screen and finishes the main screen. It
        // also leaves no stores and removes the cached orders preference.
        main.findViewById(R.id.nav_footer_log_out).performClick();
        confirm();
        waitFor("login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(0, StoreManager.get().getStoresCount(context()));
        assertFalse(prefs().contains("orders"));
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(View.VISIBLE, loginScreen.findViewById(R.id.login_activate_box).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------

    /** The intent as the system hands it to another screen: through a parcel. */
    private static Intent delivered(Intent intent) {
        // Parcel.obtain takes a parcel from the pool. Writing leaves the position at the end, so
        // it is rewound with setDataPosition(0) before reading, and recycle returns the parcel
        // once the copy is made.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Presses OK in the latest ViewDialog and returns its title. */
    private static String confirm() {
        // Needs a dialog to have been shown; otherwise dialog is null and this throws. The title
        // is read before OK is pressed, because the click may dismiss the dialog.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String title = text(dialog.findViewById(android.R.id.content), R.id.dialog_title_title);
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        return title;
    }

    private static android.content.SharedPreferences prefs() {
        // These are the app's default preferences, which the tests use for the date, snooze,
        // snooze_to, force_download and orders keys.
        return PreferenceManager.getAppDefaultPreferences(context());
    }

    /** Opens the main screen of the signed-in store, with the range a user chose earlier (null: none). */
    private static ActivityController<MainActivity> open(String range) {
        // commit writes synchronously, so the range is in place before MainActivity reads it at
        // creation; a null range leaves any earlier value untouched.
        if (range != null) {
            prefs().edit().putString("date", range).commit();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Returns only after the first load has ended, so callers can read cards at once.
        waitForOrders(controller.get());
        return controller;
    }

    private static MainActivity openMain(String range) {
        return open(range).get();
    }

    private static void waitForOrders(MainActivity main) {
        // The info bar's progress indicator going GONE is taken as the load having ended.
        waitFor("orders", () -> main.findViewById(R.id.infobar_progress_order).getVisibility() == View.GONE);
    }

    private static StreamFragment stream(MainActivity main) {
        // Throws NoSuchElementException if no StreamFragment is attached.
        return (StreamFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StreamFragment).findFirst().get();
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.stream_list);
    }

    private static View card(MainActivity main, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws NullPointerException for such a row.
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static ListDialog latestListDialog() {
        // Throws ClassCastException if the latest dialog is not a ListDialog.
        return (ListDialog) ShadowDialog.getLatestDialog();
    }

    private static String itemText(ListDialog dialog, int position) {
        ListView items = dialog.findViewById(R.id.dialog_list_listview);
        // Builds a fresh row from the adapter, with no recycled view, instead of reading a row on
        // screen.
        return text(items.getAdapter().getView(position, null, items), R.id.dialog_list_item);
    }

    private static void clickItem(ListDialog dialog, int position) {
        ListView items = dialog.findViewById(R.id.dialog_list_listview);
        // Clicks the row as the list would, passing the position as both position and item id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String text(ListDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Throws NullPointerException if the id is not found and ClassCastException if the view found
     * is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
