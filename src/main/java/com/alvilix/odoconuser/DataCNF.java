/*
 * Starts a ServerConnection runnable on its own thread when no worker is alive. A worker whose
 * last send is over five minutes old is first interrupted and dropped.
 */
package com.alvilix.odoconuser;

import android.app.Activity;
import android.util.Log;

public class DataCNF {
	static ServerConnection sc=null;
	static Thread conThread =null;
	

	/**
	 * Start User Sync thread
	 */
	public static synchronized void startSyncThread(Activity ctx) {
		State.killSyncThread=false;

		if (conThread != null){
			// 1000*60*5 is 300000 ms. Resetting the timestamp afterwards gives the new thread five
			// minutes before this check can fire again.
			if((System.currentTimeMillis()-State.getState().getLastSysTsSend())>1000*60*5) { 
				Log.d("gpsCNF","conThread is dead??????????????");
				conThread.interrupt();
				if(sc!=null)
					State.killSyncThread=true;
				conThread=null;
				State.getState().setLastSysTsSend(System.currentTimeMillis());	
			}
		}
		if (conThread == null || !conThread.isAlive()) {
			Log.d("gpsCNF","Starting new ServerConnection thread");
			sc=new ServerConnection(ctx);
			conThread =new Thread(sc);
			conThread.start();
			
		}
		
	}

	
}
