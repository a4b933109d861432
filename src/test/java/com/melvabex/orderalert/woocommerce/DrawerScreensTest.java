package com.melvabex.orderalert.woocommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.melvabex.orderalert.woocommerce.activities.AboutActivity;
import com.melvabex.orderalert.woocommerce.activities.DndActivity;
import com.melvabex.orderalert.woocommerce.activities.MainActivity;
import com.melvabex.orderalert.woocommerce.activities.SettingsActivity;
import com.melvabex.orderalert.woocommerce.fragments.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TimeZone;

/** Settings, do-not-disturb and about, opened from the main screen's drawer. */
public class DrawerScreensTest extends AppTestCase {

    /** Signs in, taps the drawer item and starts the screen the tap asked for. */
    private static <T extends Activity> T openFromDrawer(int itemId, Class<T> screen) {
        // Signing in first saves LINDEN as the current store before the main screen is built.
        signIn(LINDEN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(itemId).performClick();
        // Robolectric records the started intent instead of starting the screen, so the intent is
        // taken here and the screen is built from it below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the row of the settings list that shows this title. */
    private static void tapSetting(SettingsActivity settings, int titleId) {
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        RecyclerView list = fragment.getListView();
        String title = settings.getString(titleId);
        // Only rows the RecyclerView has laid out are children, so a setting scrolled out of view
        // is not found and the helper throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            // contentEquals compares against the CharSequence the view holds, which may not be a
            // String.
            if (text != null && title.contentEquals(text.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("No setting " + title);
    }

    private static boolean setting(String key) {
        // An absent key reads as true, so a check for true also passes when nothing was ever
        // stored.
        return PreferenceManager.getDefaultSharedPreferences(context()).getBoolean(key, true);
    }

    @Test
    public void settingsSwitchOffIsSentAndStored() {
        SettingsActivity settings = openFromDrawer(R.id.nav_drawer_order_statuses, SettingsActivity.class);
        // With notifications left enabled, the notice box is fully transparent.
        assertEquals(0f, settings.findViewById(R.id.notifications_disabled_box).getAlpha(), 0f);

        tapSetting(settings, R.string.settings_updated_orders);

        waitFor("updated_notify sent", () -> "false".equals(backend.device("").get("updated_notify")));
        Map<String, String> device = backend.device("");
        // The other two flags are absent, so the update carries only the switch that changed.
        assertNull(device.get("created_notify"));
        assertNull(device.get("deleted_notify"));
        assertFalse(setting("updated_orders"));
        assertTrue(setting("new_orders"));
    }

    @Test
    public void failedSettingFlipsBackAndNoticeOpensSystemSettings() {
        // Turning notifications off makes the notice box show at full alpha.
        shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        backend.setFailing("api/device/update", 500);
        // Built without signing in, and kept as a controller so the screen can be destroyed later.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        assertEquals(1f, settings.findViewById(R.id.notifications_disabled_box).getAlpha(), 0f);

        tapSetting(settings, R.string.settings_new_orders);

        waitFor("warning toast", () -> settings.getString(R.string.device_update_order_statuses_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the error, both the stored value and the switch are back on.
        assertTrue(setting("new_orders"));
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue(((SwitchPreferenceCompat) fragment.findPreference("new_orders")).isChecked());

        settings.findViewById(R.id.notifications_disabled_settings).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The notice's button opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.fromParts("package", context().getPackageName(), null), intent.getData());

        // Leaving the screen before the failed reply still flips the setting back.
        tapSetting(settings, R.string.settings_new_orders);
        controller.pause().stop().destroy();
        waitFor("setting flipped back", () -> setting("new_orders"));
    }

    @Test
    public void dndTimesAreSentInUtcAndSavedOnSuccess() {
        // The default zone is saved and restored in finally, since it is process-wide and other
        // tests would see the change.
        TimeZone zone = TimeZone.getDefault();
        // Today's offset, +8, is used; on 1 January 1970 it was +7:30.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        try {
            DndActivity dnd = openFromDrawer(R.id.nav_drawer_do_not_disturb, DndActivity.class);
            assertEquals(View.GONE, dnd.findViewById(R.id.dnd_dates_box).getVisibility());

            dnd.findViewById(R.id.dnd_switch).performClick();
            assertEquals(View.VISIBLE, dnd.findViewById(R.id.dnd_dates_box).getVisibility());
            // The sent 14:00 and 22:00 UTC are 22:00 and 06:00 local time at +8.
            waitFor("dnd sent", () -> "14:00".equals(backend.device("").get("dnd_from")));
            assertEquals("22:00", backend.device("").get("dnd_to"));

            dnd.findViewById(R.id.dnd_from).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(23, 5);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("23:05", ((TextView) dnd.findViewById(R.id.dnd_from)).getText().toString());
            // 23:05 local at +8 is sent as 15:05 UTC, while the screen keeps showing local time.
            waitFor("time sent", () -> "15:05".equals(backend.device("").get("dnd_from")));

            // A fresh screen reads back the saved local time and the switched-on state, so both
            // were stored after the successful send.
            DndActivity again = Robolectric.buildActivity(DndActivity.class).setup().get();
            assertEquals("23:05", ((TextView) again.findViewById(R.id.dnd_from)).getText().toString());
            assertEquals(View.VISIBLE, again.findViewById(R.id.dnd_dates_box).getVisibility());

            again.findViewById(R.id.dnd_switch).performClick();
            // Switching off sends "off" for both ends in place of times.
            waitFor("off sent", () -> "off".equals(backend.device("").get("dnd_from")));
            assertEquals("off", backend.device("").get("dnd_to"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void failedDndSavesNothing() {
        // Every device update fails, so switching on only shows the error toast.
        backend.setFailing("api/device/update", 500);
        DndActivity dnd = Robolectric.buildActivity(DndActivity.class).setup().get();

        dnd.findViewById(R.id.dnd_switch).performClick();

        waitFor("warning toast", () -> dnd.getString(R.string.dnd_error).equals(ShadowToast.getTextOfLatestToast()));
        // A fresh screen still has the dates box hidden, so the failed switch left no saved state.
        DndActivity again = Robolectric.buildActivity(DndActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.dnd_dates_box).getVisibility());
    }

    @Test
    public void aboutOpensHelpCenterAndGoesUp() {
        AboutActivity about = openFromDrawer(R.id.nav_drawer_about, AboutActivity.class);
        assertEquals(about.getString(R.string.about_title), ((Toolbar) about.findViewById(R.id.toolbar)).getTitle());

        about.findViewById(R.id.about_help_center).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        // The help-center row starts a VIEW intent carrying the page address as its data.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.helpdesk.example/goto/mobile/android/helpdesk/woocommerce/order-alert", intent.getDataString());

        // The home item stands for the Up arrow; the screen finishes instead of opening another.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
