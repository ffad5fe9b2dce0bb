/*
 * Runs operations through one Android Handler. sendOperation wraps an operation in a Message, and
 * handleMessage unwraps it on the handler's looper. execute then prepares the operation with the
 * shared session and thread pool before calling its execute. The singleton is built by the
 * two-argument getInstance, which also initialises Cache and Queue; the no-argument form returns
 * null until then. A static flag tracks connectivity, and the pool's core size follows the network
 * type.
 */
package com.peldelix.sdk.operation;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class OperationHandler extends Handler
{
   private static final String LOG_TAG = "OperationHandler";
   private static OperationHandler singleton;

   /**
    * volatile makes writes from the constructor and handleConnectivityBroadcast visible to other
    * threads. The value comes from the active network at construction and from broadcast extras
    * afterwards.
    */
   public static volatile boolean connectivity = false;

   private Session session = Session.getInstance();
   private ThreadPoolExecutor communicator;
   private ConnectivityManager connectivityManager;
   private Context applicationContext;

   /**
    * Only the first call's looper and context are used; later calls return the existing instance
    * and ignore their arguments.
    */
   public static OperationHandler getInstance (Looper looper, Context context)
   {
      if (singleton == null)
      {
         singleton = new OperationHandler(looper, context);
      }

      return singleton;
   }

   public static OperationHandler getInstance ()
   {
      return singleton;
   }

   private OperationHandler (Looper looper, Context applicationContext)
   {
      super(looper);
      this.applicationContext = applicationContext;
      Cache.getInstance(this.applicationContext);
      Queue.getInstance(this.applicationContext);
      this.connectivityManager = (ConnectivityManager)applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      // The pool is created once with a fixed size from the current network.
      // handleConnectivityBroadcast later changes only its core size.
      this.communicator = (ThreadPoolExecutor)Executors.newFixedThreadPool(calculateCorePoolSize());
      NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
      connectivity = networkInfo != null && networkInfo.isConnected();
   }

   public Context getApplicationContext ()
   {
      return applicationContext;
   }

   public void execute (OperationBase operation)
   {
      operation.prepare(this, this.session, this.communicator);
      operation.execute();
   }

   public void sendOperation (OperationBase operation)
   {
      // The operation travels as message.obj, and handleMessage casts it back. Any other object
      // placed in obj would throw ClassCastException there.
      Message message = new Message();
      message.obj = operation;
      sendMessage(message);
   }

   @Override
   public void handleMessage (Message message)
   {
      execute((OperationBase)message.obj);
   }

   public void handleConnectivityBroadcast (Intent intent)
   {
      // The extra defaults to false, so a broadcast without it counts as connected.
      connectivity = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
      communicator.setCorePoolSize(calculateCorePoolSize());
   }

   /**
    * Wi-Fi gives 4 threads and mobile data gives 2. Anything else gives 1, including no connection
    * and other network types: a connected Ethernet network falls through the switch and keeps 1.
    */
   private int calculateCorePoolSize ()
   {
      int result = 1;

      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo != null && networkInfo.isConnected())
      {
         switch (networkInfo.getType())
         {
            case ConnectivityManager.TYPE_WIFI:
               result = 4;
               break;
            case ConnectivityManager.TYPE_MOBILE:
               result = 2;
               break;
         }
      }
      Log.v(LOG_TAG, "Communication pool size: " + result);
      return result;
   }
}
