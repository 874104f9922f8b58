/*
 * On any broadcast it receives, it asks UserMain's static handler, if one is set, to show the
 * update notification.
 */
package com.alvilix.odoconuser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {

		if(UserMain.handler !=null) {
			UserMain.handler.sendEmptyMessage(AppConstants.SHOW_UPDATE_NOTIFICATON);
		}

	}

}
