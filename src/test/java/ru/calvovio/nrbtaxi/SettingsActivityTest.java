/*
 * Toggles the new-order notification switch on the settings screen, which is reached through
 * MainActivity's menu. It then polls the server until this device's installation lists the
 * NewOrders channel, and again until it no longer does.
 */
package ru.calvovio.nrbtaxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.SwitchPreference;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class SettingsActivityTest extends ServerTest {

    @Test
    public void notificationSwitchSubscribesToNewOrdersAndLeaves() throws Exception {
        // Unlike openMain, this waits for no list load, since only the menu is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SwitchPreference notify = (SwitchPreference) settings.findPreference("pref_key_notify_on_new_order");
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        notify.setChecked(true);
        waitFor(() -> channelsOnServer(installation).contains("NewOrders"));

        notify.setChecked(false);
        waitFor(() -> !channelsOnServer(installation).contains("NewOrders"));
    }

    /** The channels as the server has them, fetched into a fresh object with no pending changes. */
    private static List<Object> channelsOnServer(ParseInstallation installation) throws ParseException {
        // An installation that has not been saved yet has no objectId, and so has no channels on
        // the server.
        if (installation.getObjectId() == null) {
            return List.of();
        }
        // A new object is fetched, so unsaved local changes to the installation cannot satisfy the
        // check.
        List<Object> channels = ParseObject.createWithoutData("_Installation", installation.getObjectId())
                .fetch().getList("channels");
        // A missing channels field counts as no channels.
        return channels == null ? List.of() : channels;
    }
}
