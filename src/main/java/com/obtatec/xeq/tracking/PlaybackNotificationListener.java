/*
 * Notification listener service that publishes the same TRACKING_ACCESS_CHANGED intent through the
 * shared EventHub both when it is connected and when it is disconnected.
 */
package com.obtatec.xeq.tracking;

import android.content.Intent;
import android.service.notification.NotificationListenerService;

import unnamed.EventHub;

public final class PlaybackNotificationListener extends NotificationListenerService {
    @Override
    public final void onListenerConnected() {
        EventHub.instance.publish(new Intent("com.obtatec.xeq.TRACKING_ACCESS_CHANGED"));
    }

    @Override
    public final void onListenerDisconnected() {
        EventHub.instance.publish(new Intent("com.obtatec.xeq.TRACKING_ACCESS_CHANGED"));
    }
}
