/*
 * Runs reverse geocoding on the IntentService worker thread. It reads a ResultReceiver and a
 * latitude/longitude pair from the intent's extras and asks the platform Geocoder for at most one
 * address. It then reports the outcome back through that receiver. A lookup that throws still
 * produces a reply, so the caller hears back even when the geocoder service fails.
 */
package com.allelor.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding for CustomMapActivity: turns the picked latitude/longitude into an Address and
 * replies through the caller's ResultReceiver, SUCCESS_RESULT with the Address under RESULT_ADDRESS,
 * FAILURE_RESULT with a message under RESULT_DATA_KEY.
 */
public class GeocodeAddressIntentService extends IntentService {

    /**
     * Every extra and result key is built from this prefix, so the sender must use the identical
     * strings or its extras are not found here and the result keys do not match on its side.
     */
    private static final String PACKAGE_NAME = "com.sample.foo.simplelocationapp";
    private static final int SUCCESS_RESULT = 0;
    private static final int FAILURE_RESULT = 1;
    private static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    private static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    private static final String RESULT_ADDRESS = PACKAGE_NAME + ".RESULT_ADDRESS";
    private static final String LOCATION_LATITUDE_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_LATITUDE_DATA_EXTRA";
    private static final String LOCATION_LONGITUDE_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_LONGITUDE_DATA_EXTRA";

    public GeocodeAddressIntentService() {
        super("GeocodeAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        // Missing coordinate extras default to 0, so an intent without them looks up the point 0,0
        // rather than being rejected.
        double latitude = intent.getDoubleExtra(LOCATION_LATITUDE_DATA_EXTRA, 0);
        double longitude = intent.getDoubleExtra(LOCATION_LONGITUDE_DATA_EXTRA, 0);

        Address address = null;
        String message;
        try {
            // getFromLocation blocks on the lookup, which is acceptable because onHandleIntent
            // runs off the main thread; maxResults 1 keeps the list to at most one entry.
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
                message = "Address found";
            } else {
                message = "No address found";
            }
        } catch (Exception e) {
            // IOException when the geocoder service is unreachable, IllegalArgumentException for
            // coordinates out of range.
            Log.e("GeocodeAddress", String.valueOf(e.getMessage()));
            message = "Unable to get address";
        }

        // The lookup runs even without a receiver, and its result is then dropped.
        if (receiver == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, message);
        // Success is decided by the Address alone; the message is set on every path, so the
        // failure reply always carries one of the two failure texts.
        if (address != null) {
            bundle.putParcelable(RESULT_ADDRESS, address);
            receiver.send(SUCCESS_RESULT, bundle);
        } else {
            receiver.send(FAILURE_RESULT, bundle);
        }
    }
}
