/*
 * Handles a push-notification action that opens a single activity item. readArgs takes exactly one
 * argument, the activity GUID. perform waits for an authenticated user and compares the session
 * user's GUID with the inherited userGuid, ignoring case. On a match it sends a GetActivity
 * operation through OperationHandler. On success the fetched activity is shown as a content view;
 * on failure the social bar opens on its current view. Both UI steps are posted through the
 * controller.
 */
package com.peldelix.sdk.gcm.actions;

import android.app.Activity;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.gcm.NotificationAction;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetActivity;
import com.peldelix.sdk.util.Authenticator;
import com.peldelix.sdk.util.Log;

public class OpenActivity extends NotificationAction
{
   private String activityGuid;

   public OpenActivity (String userGuid, String... args) throws IllegalArgumentException
   {
      super(userGuid, args);
   }

   @Override
   protected void readArgs (String... args) throws IllegalArgumentException
   {
      // Any argument count other than one, such as zero or two GUIDs, throws
      // IllegalArgumentException rather than using the first value.
      if (args.length == 1)
      {
         this.activityGuid = args[0];
      }
      else
      {
         throw new IllegalArgumentException("Activity Guid expected.");
      }
   }

   @Override
   public void perform ()
   {
      Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback()
      {
         @Override
         public void onAuthenticatedUser()
         {
            // Is the push notification destined for us?
            if (Session.getInstance().get(Session.Entity.Type.USER).getGuid().equalsIgnoreCase(userGuid))
            {
               // Each notification gets a fresh GetActivity carrying the GUID from readArgs. The
               // observer must be attached before sendOperation, because the handler may execute
               // the operation as soon as it processes the message.
               final GetActivity operation = new GetActivity();
               operation.guid = activityGuid;
               operation.setObserver(new OperationObserver(false)
               {
                  @Override
                  protected void onSuccess(OperationBase operation)
                  {
                     Peldelix.getController().post(new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           Activity activity = Peldelix.getController().getActivity();
                           // The callback's operation is cast back to GetActivity to read the
                           // fetched activity. The fully qualified UI class name is needed because
                           // android.app.Activity already holds the simple name here.
                           Peldelix.getController().showContentView(
                              new com.peldelix.sdk.UI.content.Activity(activity, ((GetActivity)operation).activity, false));
                        }
                     });
                  }

                  @Override
                  protected void onFailure(OperationBase operation)
                  {
                     Peldelix.getController().post(new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           // When the fetch fails, the user still gets a visible result: the
                           // social bar opens on VIEW_CURRENT.
                           Peldelix.getInstance().openSocialBarView(Peldelix.VIEW_CURRENT);
                        }
                     });
                  }
               });
               OperationHandler.getInstance().sendOperation(operation);
            }
            else
            {
               // A notification addressed to a different user GUID is only logged; no view opens.
               Log.d(TAG, "User mismatch, notification object ignored.");
            }
         }
      });
   }
}
