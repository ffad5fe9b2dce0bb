/*
 * Stores the install referrer from a broadcast intent's "referrer" extra in a private
 * SharedPreferences file named after the class, and reads it back later. onReceive delegates to
 * the public static onReceive_, so the same handling can be called with an intent from elsewhere.
 * getReferrer returns an empty string until a referrer has been stored.
 */
package com.peldelix.sdk.gms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.peldelix.sdk.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver
{
   private static final String LOG = InstallReferrerReceiver.class.getSimpleName();

   @Override
   public void onReceive (Context context, Intent intent)
   {
      onReceive_(context, intent);
   }

   public static void onReceive_ (Context context, Intent intent)
   {
      Bundle extras = intent.getExtras();
      // An intent with no extras, or without the key, leaves any previously stored referrer
      // unchanged.
      if (extras != null && extras.containsKey("referrer"))
      {
         String referrer = extras.getString("referrer");
         setReferrer(context, referrer);
         Log.d(LOG, "Referrer found " + referrer);
      }
      else
      {
         Log.d(LOG, "No referrer found");
      }
   }

   public static String getReferrer (Context context)
   {
      return getSharedPreferences(context).getString("referrer", "");
   }

   private static void setReferrer (Context context, String referrer)
   {
      // apply updates the in-memory preferences at once and writes to disk asynchronously. A
      // getReferrer call made right afterwards already sees the new value.
      getSharedPreferences(context).edit().putString("referrer", referrer).apply();
   }

   private static SharedPreferences getSharedPreferences (Context context)
   {
      // The file name is the class's simple name held in LOG, the same constant used as the log
      // tag.
      return context.getSharedPreferences(LOG, Context.MODE_PRIVATE);
   }
}
