/*
 * Drives the order list screen through Robolectric against a live Parse server. Each test saves
 * orders with saveOrder, opens MainActivity and reads rows back as Order items. The tests check
 * list order, spam filtering and row colours, and pull-to-refresh both on success and on network
 * failure. They also check the create-order round trip, where the form's result intent is handed
 * back to MainActivity by hand before the new row is awaited.
 */
package ru.calvovio.nrbtaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTest {

    @Test
    public void listsNewestFirstWithoutSpamAndGreysInactive() throws Exception {
        // Saved oldest to newest, so the newest-first list should start with active; spam must be
        // dropped, which leaves inactive at row 1.
        saveOrder(TAG + "inactive", false, false);
        saveOrder(TAG + "spam", true, true);
        saveOrder(TAG + "active", true, false);

        MainActivity main = openMain();

        assertEquals(TAG + "active", row(main, 0).fromAddress);
        assertEquals(TAG + "inactive", row(main, 1).fromAddress);
        assertRow(main, 0, R.color.enabled_dark_text);
        assertRow(main, 1, R.color.disabled_dark_text);
    }

    /**
     * Builds a fresh row view for the position and checks two things: the price label, where
     * saveOrder's 300 shows as "300 руб", and that the from, to and price views all use the given
     * colour resource.
     */
    private static void assertRow(MainActivity main, int position, int colour) {
        ListView list = (ListView) main.findViewById(R.id.orders_listview);
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("300 руб", ((TextView) row.findViewById(R.id.orderPrice)).getText().toString());
        for (int id : new int[] {R.id.orderFrom, R.id.orderTo, R.id.orderPrice}) {
            assertEquals(main.getResources().getColor(colour), ((TextView) row.findViewById(id)).getCurrentTextColor());
        }
    }

    @Test
    public void refreshShowsNewOrdersAndStopsTheSpinner() throws Exception {
        saveOrder(TAG + "first", true, false);
        MainActivity main = openMain();
        // Saved after the first load, so it can only reach row 0 through the refresh below.
        saveOrder(TAG + "later", true, false);

        SwipeRefreshLayout swipe = refresh(main);
        waitFor(() -> !swipe.isRefreshing());

        assertEquals(TAG + "later", row(main, 0).fromAddress);
    }

    @Test
    public void failedRefreshSaysSoAndKeepsTheList() throws Exception {
        saveOrder(TAG + "kept", true, false);
        MainActivity main = openMain();
        // Nothing listens on port 9 of this machine.
        ParseTestHelper.destroy();
        // Points Parse at an unreachable server so that the refresh fails; resetParse tears this
        // set-up down again after the test.
        Parse.initialize(new Parse.Configuration.Builder(main)
                .applicationId("nrbtaxi").server("http://127.0.0.1:9/parse/").build());

        SwipeRefreshLayout swipe = refresh(main);
        waitFor(() -> !swipe.isRefreshing());

        assertEquals("Не удалось загрузить заказы, проверьте ваше соединение с сетью", ShadowToast.getTextOfLatestToast());
        // The failed load must leave the earlier list in place.
        assertEquals(TAG + "kept", row(main, 0).fromAddress);
    }

    private static SwipeRefreshLayout refresh(MainActivity main) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
        // Turned on first, as a swipe would do; otherwise the wait for the spinner to stop would
        // pass at once.
        swipe.setRefreshing(true);
        main.onRefresh();
        return swipe;
    }

    @Test
    public void createdOrderIsSavedListedAndLimitedToOneAMinute() throws Exception {
        saveOrder(TAG + "before", true, false);
        MainActivity main = openMain();
        main.findViewById(R.id.create_order_button).performClick();
        // Robolectric only records the started intent, so the form is built from it.
        Intent started = shadowOf(main).getNextStartedActivity();
        CreateOrderActivity form = Robolectric.buildActivity(CreateOrderActivity.class, started).setup().get();

        type(form, R.id.countryCode, "7");
        type(form, R.id.fromAddress, TAG + "created");
        type(form, R.id.toAddress, "Аэропорт");
        type(form, R.id.price, "450");
        type(form, R.id.notes, "Багаж");
        form.findViewById(R.id.create_order_button).performClick();
        assertEquals("Не заполнены обязательные поля", ShadowToast.getTextOfLatestToast());
        // No phone number has been typed yet, so the required-field check must keep the form open.
        assertFalse(form.isFinishing());

        type(form, R.id.phoneNumber, "9990001122");
        // 99999999999 exceeds the int maximum of 2147483647, so the price must be refused as not
        // an integer.
        type(form, R.id.price, "99999999999");
        form.findViewById(R.id.create_order_button).performClick();
        assertEquals("Цена должна быть целым числом", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        type(form, R.id.price, "450");
        form.findViewById(R.id.create_order_button).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Robolectric does not route results back, so the form's result is delivered to
        // MainActivity by hand.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(form).getResultIntent());

        waitFor(() -> row(main, 0).fromAddress.equals(TAG + "created"));
        Order order = row(main, 0);
        // The row's createDate must equal the server's createdAt, and country code 7 plus
        // 9990001122 is expected to be saved as PHONE, +79990001122.
        ParseObject saved = ParseQuery.getQuery("Order").get(order.objectId);
        assertEquals(saved.getCreatedAt(), order.createDate);
        assertEquals(PHONE, saved.getString("phoneNumber"));
        assertEquals(450, saved.getInt("price"));
        assertEquals("Багаж", saved.getString("notes"));
        assertTrue(saved.getBoolean("isActive"));

        // A second order within the same minute must be refused with a toast and must start no
        // form.
        main.findViewById(R.id.create_order_button).performClick();
        assertEquals("Время между заказами должно быть больше 1 минуты", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
