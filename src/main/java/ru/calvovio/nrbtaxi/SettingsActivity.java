/*
 * Shows the general preferences and keeps the Parse push subscription to the NewOrders channel in
 * step with the notify-on-new-order switch. The listener is registered only between onResume and
 * onPause, so it reacts to changes made while this screen is in front.
 */
package ru.calvovio.nrbtaxi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.parse.ParsePush;

public class SettingsActivity extends PreferenceActivity {

    private SharedPreferences mPrefs;
    /**
     * Kept in a field because SharedPreferences holds its listeners weakly; a listener referenced
     * only locally could be garbage-collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_general);

        setContentView(R.layout.activity_settings);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key){
                // Changes to other keys are ignored. The false default treats a missing value as
                // unsubscribed.
                if (key.equals("pref_key_notify_on_new_order")) {
                    boolean notifyOnNewOrder = prefs.getBoolean("pref_key_notify_on_new_order", false);

                    if (notifyOnNewOrder) {
                        ParsePush.subscribeInBackground( "NewOrders" );
                    }
                    else{
                        ParsePush.unsubscribeInBackground("NewOrders");
                    }

                    Log.d("notifyOnNewOrder", String.valueOf(notifyOnNewOrder));
                }
            }
        };
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Paired with unregister in onPause, so the listener does not outlive the visible screen.
        mPrefs.registerOnSharedPreferenceChangeListener(mPrefListener);
    }

    @Override
    protected void onPause(){
        super.onPause();

        mPrefs.unregisterOnSharedPreferenceChangeListener(mPrefListener);
    }

}
