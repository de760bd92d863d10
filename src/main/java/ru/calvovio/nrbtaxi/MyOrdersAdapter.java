/*
 * Draws each Order in the list as a row showing the creation date, both addresses and the price in
 * rubles. The address and price text is greyed for inactive orders. Rows are recycled through
 * convertView, so every call resets all four texts and all three colours.
 */
package ru.calvovio.nrbtaxi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyOrdersAdapter extends ArrayAdapter<Order> {
    private Activity mContext;

    public MyOrdersAdapter(Activity context, ArrayList<Order> orders) {
        // Resource id 0 is passed because getView inflates its own row layout instead of using
        // ArrayAdapter's default one.
        super(context, 0, orders);

        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Order order = getItem(position);

        // A recycled row already holds the layout; only new rows are inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.order_list_item, parent, false);
        }

        TextView orderDate = (TextView) convertView.findViewById(R.id.orderDate);
        TextView orderFrom = (TextView) convertView.findViewById(R.id.orderFrom);
        TextView orderTo = (TextView) convertView.findViewById(R.id.orderTo);
        TextView orderPrice = (TextView) convertView.findViewById(R.id.orderPrice);

        // The month name follows the device's default locale, e.g. a day-and-month string followed
        // by 14:30.
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM HH:mm");
        String createDate = format.format(order.createDate);

        orderDate.setText(createDate);
        orderFrom.setText(order.fromAddress);
        orderTo.setText(order.toAddress);
        orderPrice.setText(String.valueOf(order.price) + " руб");

        // Both branches set every colour, because a recycled row may still carry the colours of
        // the other state.
        if (order.isActive) {
            orderFrom.setTextColor(mContext.getResources().getColor(R.color.enabled_dark_text));
            orderTo.setTextColor(mContext.getResources().getColor(R.color.enabled_dark_text));
            orderPrice.setTextColor(mContext.getResources().getColor(R.color.enabled_dark_text));
        }
        else {
            orderFrom.setTextColor(mContext.getResources().getColor(R.color.disabled_dark_text));
            orderTo.setTextColor(mContext.getResources().getColor(R.color.disabled_dark_text));
            orderPrice.setTextColor(mContext.getResources().getColor(R.color.disabled_dark_text));
        }

        return convertView;
    }
}
