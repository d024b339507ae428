/*
 * Starts NotificationService with an explicit intent whenever this broadcast arrives, without
 * reading the received intent's contents.
 */
package com.android.skb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("???????????");
        Intent startServiceIntent = new Intent(context, NotificationService.class);
        context.startService(startServiceIntent);
	}

}
