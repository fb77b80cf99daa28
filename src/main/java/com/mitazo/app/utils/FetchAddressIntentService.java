/*
 * Turns a Location passed in an intent into a readable address on the IntentService worker thread
 * and sends the outcome to a ResultReceiver taken from the same intent. onHandleIntent does the
 * geocoder lookup and passes a result code and message to deliverResult, which wraps the message
 * in a Bundle and sends it.
 */
package com.mitazo.app.utils;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Taken from each handled intent before deliverResult runs; deliverResult sends through it.
     */
    protected ResultReceiver receiver;
    private final String TAG = "FetchIntentService";

    public FetchAddressIntentService() {
        super("FetchIntentService");
    }

    public FetchAddressIntentService(String name) {
        super(name);
    }

    /**
     * Result code 0 carries the joined address lines and 1 carries an error text, both under the
     * RESULT_DATA_KEY string.
     */
    private void deliverResult(int resultCode, String message) {

        Bundle bundle = new Bundle();

        bundle.putString("com.mitazo.app.RESULT_DATA_KEY", message);

        receiver.send(resultCode, bundle);

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Location location = intent.getParcelableExtra("com.mitazo.app.LOCATION_DATA_EXTRA");

        // Without a location, or without a receiver below, the intent is dropped and nothing is
        // sent.
        if (location == null) {
            return;
        }

        receiver = intent.getParcelableExtra("com.mitazo.app.RECEIVER");

        if (receiver == null) {
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        String errorMessage = "";

        List<Address> addresses = null;

        try {
            // Asks for at most one matching address.
            addresses = geocoder.getFromLocation(location.getLatitude(),location.getLongitude(),1);
        } catch (IOException ioException) {
            errorMessage = "IO Exception";
            Log.e(TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = "Invalid Lat or Long";
            Log.e(TAG, errorMessage, illegalArgumentException);
        }

        // A caught exception leaves addresses null with its message already set; an empty result
        // with no exception gets the no-address message, so code 1 always comes with non-empty
        // text.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.length() == 0) {
                errorMessage = "No Address Found";
                Log.e(TAG, errorMessage);
            }
            deliverResult(1, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // Address lines run from 0 up to getMaxAddressLineIndex inclusive, so a max index of 2
            // gives three lines, joined by the platform line separator.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }

            deliverResult(0, TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
    }
}
