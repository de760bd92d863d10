/*
 * Checks the order details screen, reading its text views after one of two ways in. The tests
 * either tap the top row of a freshly loaded main screen or hand the screen an Order in the ORDER
 * extra. One test also taps call and waits for both the screen's state text and the server's
 * isActive flag to change.
 */
package ru.calvovio.nrbtaxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderActivityTest extends ServerTest {

    @Test
    public void showsTheTappedOrderAndHidesEmptyNotes() throws Exception {
        // As the newest order, it is the top row that openTopOrder taps; saveOrder stores empty
        // notes and price 300.
        ParseObject saved = saveOrder(TAG + "details", true, false);

        OrderActivity details = openTopOrder();

        // The expected text is formatted with the test's default locale.
        assertEquals(new SimpleDateFormat("dd MMMM HH:mm").format(saved.getCreatedAt()), text(details, R.id.date));
        assertEquals(PHONE, text(details, R.id.phoneNumber));
        assertEquals(TAG + "details", text(details, R.id.fromAddress));
        assertEquals("Вокзал", text(details, R.id.toAddress));
        assertEquals("300 руб", text(details, R.id.price));
        assertEquals("Никто еще не звонил", text(details, R.id.state));
        // Empty notes must hide the notes value, its label and notesLine.
        for (int id : new int[] {R.id.notes, R.id.notesLabel, R.id.notesLine}) {
            assertEquals(View.GONE, details.findViewById(id).getVisibility());
        }
    }

    @Test
    public void showsNotesAndTheCalledStateOfAnInactiveOrder() {
        // Built without the server: isActive is left unset, which the test treats as an inactive
        // order, and the notes are non-empty, so their views must show.
        Order order = new Order();
        order.createDate = new Date();
        order.notes = "Багаж";
        OrderActivity details = Robolectric.buildActivity(OrderActivity.class,
                new Intent().putExtra("ORDER", order)).setup().get();

        assertEquals("Багаж", text(details, R.id.notes));
        assertEquals(View.VISIBLE, details.findViewById(R.id.notesLine).getVisibility());
        assertEquals("Кто-то уже звонил", text(details, R.id.state));
    }

    @Test
    public void callDialsTheCustomerAndMarksTheOrderCalled() throws Exception {
        ParseObject saved = saveOrder(TAG + "call", true, false);
        OrderActivity details = openTopOrder();

        details.findViewById(R.id.call_button).performClick();

        // The call button should start a direct call to the saved number; the state text and the
        // server flag change later, hence the waits.
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + PHONE, call.getDataString());
        waitFor(() -> text(details, R.id.state).equals("Кто-то уже звонил"));
        waitFor(() -> !ParseQuery.getQuery("Order").get(saved.getObjectId()).getBoolean("isActive"));
    }

    /** Taps the top row of the main screen and opens the details screen that it asks for. */
    static OrderActivity openTopOrder() throws Exception {
        MainActivity main = openMain();
        ListView list = (ListView) main.findViewById(R.id.orders_listview);
        // Robolectric records the intent that the click starts instead of launching it.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
