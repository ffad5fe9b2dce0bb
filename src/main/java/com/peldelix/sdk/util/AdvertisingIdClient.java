/*
 * Fetches the Google Play services advertising ID once on a background thread and hands the result
 * to listeners. getReady starts the worker, which fills the shared info field and then sets ready
 * under the ready monitor before calling the queued listeners. callWhenReady takes the same
 * monitor, so a listener is either queued before the flag flips or called at once afterwards, and
 * is never missed in between. Until the worker finishes, getAdvertisingIdInfo() returns null.
 */
package com.peldelix.sdk.util;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdvertisingIdClient {

	public static interface OnReadyListener {
		public void onReady(Info advertisingIdInfo);
	}

	public static class Info {
		String id = "";
		boolean isLAT = false;

        Info() {
        }

        /**
         * @return Advertising ID. Can be empty.
         */
		public String getId() {
			return id;
		}

        /**
         * @return Whether the user has limited ad tracking.
         */
		public boolean isLimitAdTrackingEnabled() {
			return isLAT;
		}

        /**
         * @return Advertising ID and tracking information.
         */
		public String toString() {
			return "{id: \"" + id + "\", isLAT: " + isLAT + "}";
		}
	}

	/**
	 * Besides the flag, this object is the lock that guards onReadyListeners and the switch from
	 * queuing to direct calls.
	 */
	private static AtomicBoolean ready = new AtomicBoolean(false);
	private static Info info;
	private static ArrayList<OnReadyListener> onReadyListeners = 
			new ArrayList<OnReadyListener>();
	
	public static void getReady(final Context context) {

        new Thread() {

            @Override
            public void run() {

                info = getAdvertisingIdInfo(context);
                synchronized (ready) {
                    ready.set(true);
                    // Queued listeners run on the worker thread while it holds the lock, so a slow
                    // listener delays any concurrent callWhenReady caller.
                    for (OnReadyListener listener : onReadyListeners)
                        listener.onReady(info);
                }
                
            }

        }.start();

	}
	
	public static void callWhenReady(OnReadyListener onReadyListener) {
		
		synchronized (ready){
			// Once ready is set, the listener runs at once on the caller's own thread.
			if(!ready.get())
				onReadyListeners.add(onReadyListener);
			else
				onReadyListener.onReady(info);
		}
		
	}
	
	public static Info getAdvertisingIdInfo() {
		return info;
	}

	/**
	 * Reflection avoids a compile-time link to Play services; if the class or a method is missing,
	 * or the call fails, the error is logged and the defaults are returned (empty id, isLAT
	 * false), keeping any field already set.
	 */
	private static Info getAdvertisingIdInfo(Context context) {

		Info info = new Info();

		try {

			Class c = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			Method m = c.getMethod("getAdvertisingIdInfo", Context.class );
			// getAdvertisingIdInfo is static on the Play services client, so the receiver is null.
			Object oAdvertisingIdClientAdInfo = m.invoke( null, context.getApplicationContext() );
			
			m = oAdvertisingIdClientAdInfo.getClass().getMethod("getId");
			info.id = (String)( m.invoke( oAdvertisingIdClientAdInfo ) );
			
			m = oAdvertisingIdClientAdInfo.getClass().getMethod("isLimitAdTrackingEnabled");
		    info.isLAT = (Boolean)( m.invoke( oAdvertisingIdClientAdInfo ) );
		    
		} catch (InvocationTargetException e) {
			Log.e("AdvertisingIdClient", "", e);
		} catch (IllegalAccessException e) {
			Log.e("AdvertisingIdClient", "", e);
		} catch (ClassNotFoundException e) {
			Log.e("AdvertisingIdClient", "", e);
		} catch (NoSuchMethodException e) {
			Log.e("AdvertisingIdClient", "", e);
		}

		return info;

	}

}
