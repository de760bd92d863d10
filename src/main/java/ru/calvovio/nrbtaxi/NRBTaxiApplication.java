package ru.calvovio.nrbtaxi;

import android.app.Application;

import com.parse.Parse;

import java.util.Date;

/**
 * Sets Parse up from the server settings in res/values/parse.xml and keeps the date of the last
 * order saved, which MainActivity uses to allow one order a minute.
 */
public class NRBTaxiApplication extends Application {

    /**
     * Null until the first successful save.
     */
    private Date mLastOrderDate;

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    public Date getLastOrderDate() {
        return mLastOrderDate;
    }

    public void setLastOrderDate(Date lastOrderDate) {
        mLastOrderDate = lastOrderDate;
    }
}
