// Stand-in for the Google Analytics SDK campaign receiver (not served by any registry here): receives and does nothing.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    /**
     * Ignores the broadcast, whereas the SDK records the campaign.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
