package ru.calvovio.nrbtaxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseTestHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * Runs the app as the manifest joins it, against the Parse server that server/start.sh starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /** Tells this run's orders from those that earlier runs left on the server. */
    static final String TAG = "test-" + System.currentTimeMillis() + "-";
    static final String PHONE = "+79990001122";

    interface Condition {
        boolean holds() throws Exception;
    }

    @After
    public void resetParse() {
        ParseTestHelper.destroy();
    }

    /** Runs the main looper, where Parse posts its callbacks, until the condition holds. */
    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static ParseObject saveOrder(String fromAddress, boolean isActive, boolean spam) throws ParseException {
        ParseObject order = new ParseObject("Order");
        order.put("createDate", new Date());
        order.put("phoneNumber", PHONE);
        order.put("fromAddress", fromAddress);
        order.put("toAddress", "Вокзал");
        order.put("price", 300);
        order.put("notes", "");
        order.put("isActive", isActive);
        if (spam) {
            order.put("spam", true);
        }
        order.save();
        return order;
    }

    /** Opens the launcher screen and waits until it has loaded a list that is not empty. */
    static MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.orders_listview);
        waitFor(() -> list.getCount() > 0);
        return main;
    }

    static Order row(MainActivity main, int position) {
        return (Order) ((ListView) main.findViewById(R.id.orders_listview)).getItemAtPosition(position);
    }
}
