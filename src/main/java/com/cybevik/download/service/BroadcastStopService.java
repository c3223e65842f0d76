/*
 * Stops the clipboard-watching download service whenever any broadcast reaches this receiver,
 * ignoring the intent's contents.
 */
package com.cybevik.download.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastStopService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, ServiceClipboard.class));
    }
}
