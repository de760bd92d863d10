/*
 * Lists the 20 newest non-spam orders from the Parse Order class and opens the create, detail and
 * settings screens. updateOrders refills the shared mOrders list that MyOrdersAdapter wraps; it
 * runs at start and on each swipe refresh. onActivityResult saves an order returned by
 * CreateOrderActivity and, on success, puts it at the top of the same list. The time of the last
 * successful save is kept in the application object and limits the create button to one order a
 * minute. Each list change is followed by notifyDataSetChanged so the ListView redraws.
 */
package ru.calvovio.nrbtaxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code that onActivityResult checks to recognise the create-order result.
     */
    static final int NEW_ORDER = 1;

    private Context mContext;

    private MyOrdersAdapter mOrdersAdapter;
    /**
     * Shared by reference with the adapter; code here changes the list directly and then notifies
     * the adapter.
     */
    private ArrayList<Order> mOrders = new ArrayList<Order>();

    private SwipeRefreshLayout mSwipeLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mContext = this;
        mOrdersAdapter = new MyOrdersAdapter(this, mOrders);

        ListView ordersListView = (ListView)findViewById(R.id.orders_listview);
        ordersListView.setAdapter(mOrdersAdapter);

        final Activity activity = this;

        ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter, which wraps the same list as mOrders.
                Order order = mOrdersAdapter.getItem(i);
                Intent intent = new Intent(activity, OrderActivity.class).putExtra("ORDER", order);
                startActivity(intent);
            }
        });

        Button createOrderButton = (Button)findViewById(R.id.create_order_button);
        createOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NRBTaxiApplication nrbTaxiApplication = (NRBTaxiApplication)getApplication();

                // Null until a save succeeds, so the first order is not throttled.
                Date lastOrderDate = nrbTaxiApplication.getLastOrderDate();
                if (lastOrderDate != null) {
                    Date now = new Date();
                    // Integer division floors to whole minutes: 59 seconds gives 0 and is refused,
                    // while 60 seconds gives 1 and passes.
                    long mins = (now.getTime() - lastOrderDate.getTime()) / (60 * 1000);
                    if (mins < 1) {
                        Toast toast = Toast.makeText(activity, "Время между заказами должно быть больше 1 минуты", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                }

                Intent intent = new Intent(activity, CreateOrderActivity.class);
                // The filled order comes back through onActivityResult with the NEW_ORDER code.
                startActivityForResult(intent, NEW_ORDER);
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        // Initial load; the callback stops the swipe spinner whether the query succeeds or fails.
        updateOrders();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result = false;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    public void onRefresh() {
        updateOrders();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled form, such as one closed with back, brings a different result code and is
        // ignored.
        if (requestCode == NEW_ORDER && resultCode == RESULT_OK) {
            final Order order = (Order) data.getSerializableExtra("ORDER");

            // Fields are copied one by one into a new Parse object of class Order; objectId is
            // left out because the server assigns it.
            final ParseObject parseOrder = new ParseObject("Order");
            parseOrder.put("createDate", order.createDate);
            parseOrder.put("phoneNumber", order.phoneNumber);
            parseOrder.put("fromAddress", order.fromAddress);
            parseOrder.put("toAddress", order.toAddress);
            parseOrder.put("price", order.price);
            parseOrder.put("notes", order.notes);
            parseOrder.put("isActive", order.isActive);
            parseOrder.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.d("Save order", "Order objectId: " + parseOrder.getObjectId());

                        NRBTaxiApplication nrbTaxiApplication = (NRBTaxiApplication)getApplication();
                        // The throttle clock starts only after a successful save, so a failed save
                        // does not block a retry.
                        nrbTaxiApplication.setLastOrderDate(new Date());

                        order.objectId = parseOrder.getObjectId();
                        // The server's creation time replaces the local date, so the row matches
                        // what a later refresh sorts by.
                        order.createDate = parseOrder.getCreatedAt();
                        // Inserting at index 0 keeps the newest order first, matching the
                        // descending createdAt order of updateOrders.
                        mOrders.add(0, order);
                        mOrdersAdapter.notifyDataSetChanged();
                    } else {
                        Log.d("Save order", "Error: " + e.getMessage());
                        Toast toast = Toast.makeText(mContext, "Не удалось сохранить заказ, проверье ваше соединение с сетью", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
        }
    }

    private void updateOrders() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Order");
        // Orders flagged as spam are left out of the list.
        query.whereNotEqualTo("spam", true);
        query.setLimit(20);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> orderList, ParseException e) {
                // The spinner stops before the error check, so a failed query also ends it.
                mSwipeLayout.setRefreshing(false);
                if (e == null) {
                    Log.d("Update orders", "Retrieved " + orderList.size() + " orders");

                    // The list is cleared only on success, so the old rows stay visible when the
                    // query fails.
                    mOrders.clear();

                    for (ParseObject obj : orderList) {
                        Order order = new Order();
                        order.objectId = obj.getObjectId();
                        order.createDate = obj.getCreatedAt();
                        order.phoneNumber = obj.getString("phoneNumber");
                        order.fromAddress = obj.getString("fromAddress");
                        order.toAddress = obj.getString("toAddress");
                        order.price = obj.getInt("price");
                        order.notes = obj.getString("notes");
                        order.isActive = obj.getBoolean("isActive");

                        mOrders.add(order);
                    }

                    mOrdersAdapter.notifyDataSetChanged();
                } else {
                    Log.d("Update orders", "Error: " + e.getMessage());
                    Toast toast = Toast.makeText(mContext, "Не удалось загрузить заказы, проверьте ваше соединение с сетью", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }
}
