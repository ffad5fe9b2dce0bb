/*
 * Handles a push-notification action that opens a user's profile in the social bar. readArgs takes
 * exactly one argument, the GUID of the profile to show. perform opens VIEW_PROFILE with that GUID
 * under PROPERTY_USER_ID. profileGuid is separate from the inherited userGuid, which identifies
 * the recipient of the notification and is used only for the match check.
 */
package com.peldelix.sdk.gcm.actions;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.gcm.NotificationAction;
import com.peldelix.sdk.util.Authenticator;
import com.peldelix.sdk.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OpenProfile extends NotificationAction
{
   private String profileGuid;

   public OpenProfile (String userGuid, String... args) throws IllegalArgumentException
   {
      super(userGuid, args);
   }

   @Override
   protected void readArgs (String... args) throws IllegalArgumentException
   {
      // The single argument is the profile owner's GUID, hence the "User Guid" message. Any other
      // argument count throws IllegalArgumentException.
      if (args.length == 1)
      {
         this.profileGuid = args[0];
      }
      else
      {
         throw new IllegalArgumentException("User Guid expected.");
      }
   }

   /**
    * The profile is opened only for a session user whose GUID matches, ignoring case; otherwise
    * the notification is only logged.
    */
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
               Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback()
               {
                  @Override
                  public void onAuthenticatedUser()
                  {
                     // The one-entry map hands the profile GUID to openSocialBarView under
                     // PROPERTY_USER_ID, not under the recipient's GUID.
                     Map<String, String> arguments = new HashMap<String, String>(1);
                     arguments.put(Peldelix.PROPERTY_USER_ID, profileGuid);

                     Peldelix.getInstance().openSocialBarView(Peldelix.VIEW_PROFILE, arguments);
                  }
               });
            }
            else
            {
               Log.d(TAG, "User mismatch, notification object ignored.");
            }
         }
      });
   }
}
