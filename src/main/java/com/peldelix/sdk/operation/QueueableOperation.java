/*
 * Adds offline queueing to operations. Each subclass reports a type constant and converts itself
 * to and from a string, which Queue stores and later turns back into an operation. queue writes
 * the operation to Queue, then informs a QueueableOperationObserver, if one is set, through
 * callOnQueue.
 */
package com.peldelix.sdk.operation;

import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.observers.QueueableOperationObserver;

import org.json.JSONException;

public abstract class QueueableOperation extends OperationBase
{
   /**
    * These values are stored in the queue table's operation column, so changing one leaves earlier
    * rows unmatched. Queue.flush replays only SAVE and UPLOAD_AVATAR.
    */
   public static final int AWARD_ACHIEVEMENT = 2;
   public static final int SAVE = 4;
   public static final int SUBMIT_SCORE = 3;
   public static final int UPLOAD_AVATAR = 6;
   public static final int PUSH_NOTIFICATIONS = 7;
   public static final int INVITED_FRIENDS = 8;

   protected transient QueueableOperationObserver observer;

   @Override
   public void setObserver (OperationObserver observer) throws ClassCastException
   {
      // An observer that is not a QueueableOperationObserver throws ClassCastException. null
      // passes the cast, which is how cancel clears the observer.
      this.observer = (QueueableOperationObserver)observer;
   }

   @Override
   protected QueueableOperationObserver getObserver ()
   {
      return observer;
   }

   protected void queue ()
   {
      // Queue.getInstance() returns null until its Context overload has run, which
      // OperationHandler's constructor does.
      Queue.getInstance().queue(this);
      if (observer != null)
      {
         observer.callOnQueue(this);
      }
   }

   public abstract int getOperationType ();
   public abstract String serialize () throws JSONException;
   public abstract void deserialize (String serialized) throws JSONException;
}
