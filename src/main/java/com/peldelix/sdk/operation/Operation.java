package com.peldelix.sdk.operation;

import com.peldelix.sdk.observers.OperationObserver;

/**
 * Operation with a single observer of any OperationObserver type, run once and never queued.
 */
public abstract class Operation extends OperationBase
{
   protected transient OperationObserver observer;

   @Override
   public void setObserver (OperationObserver observer)
   {
      this.observer = observer;
   }

   @Override
   protected OperationObserver getObserver ()
   {
      return observer;
   }
}
