/*
 * Forwards the radio player's metadata-changed and playback-state-changed broadcasts unchanged to
 * EventHub observers, and ignores any other action.
 */
package com.obtatec.xeq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.EventHub;

public class HiFiRadioBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.getLongExtra("timeSent", 0L);
        String action = intent.getAction();
        if (action.equals("com.obtatec.hifiradio.metadatachanged")) {
            EventHub.instance.publish(intent);
        } else if (action.equals("com.obtatec.hifiradio.playbackstatechanged")) {
            EventHub.instance.publish(intent);
        }
    }
}
