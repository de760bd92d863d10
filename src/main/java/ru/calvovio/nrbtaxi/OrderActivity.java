/*
 * Shows one order received as the ORDER extra and lets the user call its phone number. Tapping
 * call starts the dial. For an active order it then fetches the Parse object by objectId and marks
 * it inactive, and it sets the state label to the called text. The main list shows the new state
 * only after its next refresh.
 */
package ru.calvovio.nrbtaxi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;

public class OrderActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order);

        Intent intent = getIntent();
        // Orders reach this screen only from the list, where objectId and createDate always hold
        // the server's values.
        final Order order = (Order) intent.getSerializableExtra("ORDER");

        TextView date = (TextView)findViewById(R.id.date);
        TextView phoneNumber = (TextView)findViewById(R.id.phoneNumber);
        TextView fromAddress = (TextView)findViewById(R.id.fromAddress);
        TextView toAddress = (TextView)findViewById(R.id.toAddress);
        TextView price = (TextView)findViewById(R.id.price);
        TextView notes = (TextView)findViewById(R.id.notes);
        TextView notesLabel = (TextView)findViewById(R.id.notesLabel);
        final View notesLine = findViewById(R.id.notesLine);
        final TextView state = (TextView)findViewById(R.id.state);

        SimpleDateFormat format = new SimpleDateFormat("dd MMMM HH:mm");
        String createDate = format.format(order.createDate);

        date.setText(createDate);
        phoneNumber.setText(order.phoneNumber);
        fromAddress.setText(order.fromAddress);
        toAddress.setText(order.toAddress);
        price.setText(String.valueOf(order.price)+" руб");
        notes.setText(order.notes);
        // isActive means no one has called yet; the call button clears it.
        if (order.isActive) {
            state.setText("Никто еще не звонил");
        }
        else{
            state.setText("Кто-то уже звонил");
        }
        // Null and empty both count as no notes. The text, its label and the separator line are
        // hidden together.
        if (order.notes == null || order.notes.equals("")) {
            notes.setVisibility(View.GONE);
            notesLabel.setVisibility(View.GONE);
            notesLine.setVisibility(View.GONE);
        }

        Button callButton = (Button)findViewById(R.id.call_button);
        final Activity activity = this;

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call starts before and apart from the status update, so a network failure on
                // the update does not stop the call.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + order.phoneNumber));
                activity.startActivity(intent);

                // An order that is already inactive skips the server round trip entirely.
                if (order.isActive) {
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Order");
                    query.getInBackground(order.objectId, new GetCallback<ParseObject>() {
                        public void done(ParseObject object, ParseException e) {
                            if (e == null) {
                                // The state label changes as soon as the object is fetched. It
                                // does not wait for the save; if that fails, the order stays
                                // active here, so a later tap tries the update again.
                                order.isActive = false;

                                // Only the isActive field of the fetched object is changed before
                                // it is saved back.
                                object.put("isActive", order.isActive);
                                object.saveInBackground(new SaveCallback() {
                                    public void done(ParseException e) {
                                        if (e != null) {
                                            order.isActive = true;
                                            Toast toast = Toast.makeText(activity, "Не удалось сменить состояние заказа, проверье ваше соединение с сетью", Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    }
                                });

                                state.setText("Кто-то уже звонил");
                            } else {
                                // A failed fetch leaves both the order and the label unchanged.
                                Log.d("Update order", "Error: " + e.getMessage());
                                Toast toast = Toast.makeText(activity, "Не удалось сменить состояние заказа, проверье ваше соединение с сетью", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    });
                }

            }
        });

    }
}
