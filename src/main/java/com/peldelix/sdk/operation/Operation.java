package com.peldelix.sdk.operation;

import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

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

   /**
    * Runs the communication on this thread. Success when the API answers with expectedCode,
    * failure on any other answer or when the request fails.
    */
   protected void send (PeldelixCommunication communication, final int expectedCode)
   {
      communication.setObserver(new CommunicationObserver(false)
      {
         @Override
         protected void onComplete (Communication communication)
         {
            if (((PeldelixCommunication) communication).getApiResponseCode() == expectedCode)
            {
               Operation.this.callObserversOnSuccess();
            }
            else
            {
               Operation.this.callObserversOnFailure();
            }
         }

         @Override
         protected void onFailure (Communication communication)
         {
            Operation.this.callObserversOnFailure();
         }
      });
      communication.run();
   }

   /**
    * Runs the communication on this thread and hands the response to parse. Success when parse
    * returns; a response that does not parse is a failure, unless the communication reads it
    * again from the network.
    */
   protected void read (PeldelixCommunication communication)
   {
      communication.setObserver(new CommunicationObserver(false)
      {
         @Override
         protected void onComplete (Communication communication)
         {
            try
            {
               parse(communication.getResponseBodyAsJSONObject());
               Operation.this.callObserversOnSuccess();
            }
            catch (JSONException e)
            {
               Log.e(getClass().getSimpleName(), e.getMessage(), e);
               if (!communication.forceRefresh())
               {
                  Operation.this.callObserversOnFailure();
               }
            }
            catch (ParsingException e)
            {
               Log.e(getClass().getSimpleName(), e.getMessage(), e);
               if (!communication.forceRefresh())
               {
                  Operation.this.callObserversOnFailure();
               }
            }
         }

         @Override
         protected void onFailure (Communication communication)
         {
            Operation.this.callObserversOnFailure();
         }
      });
      communication.run();
   }

   /**
    * Sets the operation's result from the response of read.
    */
   protected void parse (JSONObject response) throws JSONException, ParsingException
   {
   }
}
