/*
 * Base for units of work run by OperationHandler. The handler first calls prepare to hand over
 * itself, the session and the communication thread pool, then calls execute, which subclasses
 * implement. Each subclass stores its own observer; cancel clears it, so later success or failure
 * reports are dropped.
 */
package com.peldelix.sdk.operation;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.observers.OperationObserver;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class OperationBase
{
   /**
    * transient keeps these runtime references out of Java serialization and out of any serializer
    * that honours the modifier.
    */
   protected transient OperationHandler handler;
   protected transient Session session;
   protected transient ThreadPoolExecutor communicator;

   abstract protected OperationObserver getObserver ();
   abstract protected void setObserver (OperationObserver observer) throws ClassCastException;

   public OperationHandler getHandler ()
   {
      return handler;
   }

   public void prepare (OperationHandler handler, Session session, ThreadPoolExecutor communicator)
   {
      this.handler = handler;
      this.session = session;
      this.communicator = communicator;
   }

   public void cancel ()
   {
      setObserver(null);
   }

   protected void callObserversOnSuccess ()
   {
      // This null check is what makes cancel work: after setObserver(null), success and failure
      // callbacks do nothing.
      if (getObserver() != null)
      {
         getObserver().callOnSuccess(this);
      }
   }

   protected void callObserversOnFailure ()
   {
      if (getObserver() != null)
      {
         getObserver().callOnFailure(this);
      }
   }

   public abstract void execute ();
}
