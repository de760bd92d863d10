/*
 * Collects the new-order form and hands a filled Order back to the calling activity as the ORDER
 * result extra, then closes; nothing is saved here. The button listener reads all six fields when
 * it is clicked. It refuses the click with a toast if any field except notes is empty, or if the
 * price is not an int. Otherwise it builds the Order and calls setResult with RESULT_OK before
 * finish, so the caller's onActivityResult receives the order.
 */
package ru.calvovio.nrbtaxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Date;

public class CreateOrderActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_order);

        final EditText countryCode = (EditText) findViewById(R.id.countryCode);
        final EditText phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        final EditText fromAddress = (EditText) findViewById(R.id.fromAddress);
        final EditText toAddress = (EditText) findViewById(R.id.toAddress);
        final EditText price = (EditText) findViewById(R.id.price);
        final EditText notes = (EditText) findViewById(R.id.notes);

        Button createOrderButton = (Button)findViewById(R.id.create_order_button);
        // Kept so the anonymous listener can use this activity for toasts, setResult and finish.
        final Activity activity = this;

        createOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Order order = new Order();

                String countryCodeValue = countryCode.getText().toString();
                String phoneNumberValue = phoneNumber.getText().toString();
                String fromAddressValue = fromAddress.getText().toString();
                String toAddressValue = toAddress.getText().toString();
                String priceValue = price.getText().toString();
                String notesValue = notes.getText().toString();

                // Notes is the only optional field. The check uses exact equality with the empty
                // string, so a field holding only spaces passes.
                if (countryCodeValue.equals("") || phoneNumberValue.equals("") || fromAddressValue.equals("") || toAddressValue.equals("") || priceValue.equals("")) {
                    Toast toast = Toast.makeText(activity, "Не заполнены обязательные поля", Toast.LENGTH_LONG);
                    toast.show();
                }
                else {
                    // Empty placeholder id and local date; MainActivity replaces both with the
                    // server's values once the save succeeds.
                    order.objectId = "";
                    order.createDate = new Date();
                    // Country code and number are joined after a plus sign, e.g. 7 and 9001234567
                    // give +79001234567. OrderActivity later dials this exact string.
                    order.phoneNumber = "+"+countryCodeValue+phoneNumberValue;
                    order.fromAddress = fromAddressValue;
                    order.toAddress = toAddressValue;
                    // A price that is not a whole number fitting an int is refused like an empty field.
                    try {
                        order.price = Integer.valueOf(priceValue);
                    } catch (NumberFormatException e) {
                        Toast toast = Toast.makeText(activity, "Цена должна быть целым числом", Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                    order.notes = notesValue;
                    order.isActive = true;

                    Intent result = new Intent();
                    result.putExtra("ORDER", order);
                    // The result must be set before finish so that it is delivered when this
                    // screen closes.
                    activity.setResult(RESULT_OK, result);
                    activity.finish();
                }
            }
        });

    }
}
