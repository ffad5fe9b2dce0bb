/*
 * Builds a settings screen: a list of localized titles where the first two rows open floating web
 * views and, for a signed-in user, a Log Out row clears identity and deletes the session before
 * returning to the previous screen. The adapter and an entity-change observer share the titles
 * list. The observer adds or removes the Log Out row and a login header as the session's user
 * changes, and rebuilds the adapter after each change. The observer is registered in the
 * constructor and removed in onDestroy. A transparent corner button counts rapid taps to show a
 * build-info dialog.
 */
package com.peldelix.sdk.UI.content;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.LoginHeader;
import com.peldelix.sdk.UI.components.MenuRow;
import com.peldelix.sdk.analytics.mixpanel.MixpanelAnalytics;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.DeleteSession;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.PluginManager;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.strings.Localisation;

import java.util.ArrayList;

public class Settings extends ContentView {

    /**
     * Runs once the plugin manager finishes clearing identity after a Log Out tap. It then sends a
     * DeleteSession operation and ends the same way on success or failure, so a failed call still
     * ends the loading state.
     */
    protected AuthPlugin.ClearIdentityObserver clearIdentityObserver = new AuthPlugin.ClearIdentityObserver() {
        @Override
        public void onComplete() {
            DeleteSession logOutOperation = new DeleteSession();
            logOutOperation.setObserver(new OperationObserver(false) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    complete();
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    complete();
                }
            });
            OperationHandler.getInstance().sendOperation(logOutOperation);
        }

        // Posts through the controller to turn off the loading state set at the click and leave
        // this screen via previous().
        private void complete() {
            Peldelix.getController().post(new Runnable() {
                @Override
                public void run() {
                    setLoading(false);
                    previous();
                }
            });
        }
    };

    /**
     * Row titles in display order, read directly by SettingsAdapter. The click handler matches
     * rows by text, so each entry must equal one of the localized strings it checks.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    private ListView settingsList;
    private LinearLayout loginHeader;
    private EntityChangedObserver entityChangedObserver;

    public Settings(Context context) {
        super(context);

        setTitle(Localisation.getStrings().SettingsTitle);

        titles.add(Localisation.getStrings().TermsAndConditions);
        titles.add(Localisation.getStrings().SettingsItemPrivacyPolicy);

        // Hidden button: tapping it 7 times quickly shows SDK build info
        final Button button = new Button(getContext());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new OnClickListener() {
            // Taps counted in the current rapid run. tapped holds the time of the last tap in
            // milliseconds.
            long counter;
            long tapped;
            final long INTERVAL = 1000, TAPS = 7;
            final int STRING_MAX_LENGTH = 4;
            
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // A tap within one second of the previous one extends the run, and a slower tap
                // starts a new run at one. Example: seven taps 300 ms apart reach counter 7 and
                // open the dialog, while a 1.2 s pause before the fifth tap resets the count to 1.
                if (now - tapped < INTERVAL) {
                    counter++;
                    if (counter == TAPS) {
                        String aboutText = "Android SDK v" + Peldelix.VERSION + "\n";
                        aboutText += Peldelix.API + "\n";
                        aboutText += trim(MixpanelAnalytics.MIXPANEL_TOKEN) + "\n";
                        aboutText += trim(QuickBlox.APP_ID) + "/" + trim(QuickBlox.AUTH_KEY) + "/" + trim(QuickBlox.AUTH_SECRET);
                    
                        new AlertDialog.Builder(getContext())
                            .setTitle("Peldelix")
                            .setMessage(aboutText)
                            .setPositiveButton("OK", null)
                            .setCancelable(false)
                            .show();
                        
                        // Starting from zero here means a quick next tap counts as one, so another
                        // full run of seven is needed.
                        counter = 0;
                    }
                } else {
                    counter = 1;
                }
                tapped = now;
            }
   
            // Keeps at most the first four characters: a ten-character value shows only its first
            // four, and a three-character value is shown whole.
            private String trim(String value) {
                return value.substring(0, Math.min(value.length(), STRING_MAX_LENGTH));
            }
        });
        // Size is in raw pixels, unlike the divider height below, which goes through scale().
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(150, 150);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(button, lp);

        int dividerColor = 0xffdddddd;
        ShapeDrawable dividerDrawable = new ShapeDrawable(new RectShape());
        dividerDrawable.getPaint().setColor(dividerColor);
        dividerDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        dividerDrawable.setIntrinsicHeight(scale(1));

        settingsList = new ListView(getContext());
        settingsList.setDivider(dividerDrawable);

        loginHeader = new LoginHeader(getContext());

        addView(settingsList);
        // Signed-out users get the login header above the rows. Signed-in users instead get a Log
        // Out row appended after the two fixed ones.
        if (!session.has(Session.Entity.Type.USER)) {
            settingsList.addHeaderView(loginHeader);
        } else if (session.has(Session.Entity.Type.USER)) {
            titles.add(Localisation.getStrings().SettingsItemLogOut);
        }

        settingsList.setAdapter(new SettingsAdapter(getContext()));

        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header present, the adapter from parent wraps ours, so position already
                // accounts for the header. The header itself yields a null item, which matches
                // none of the branches.
                String clickedItem = (String)parent.getAdapter().getItem(position);
                if (Localisation.getStrings().TermsAndConditions.equalsIgnoreCase(clickedItem)) {
                    Peldelix.getController().showContentView(new FloatingWebView(getContext(), Localisation.getStrings().TermsAndConditions, "http://www.sdk-vendor.example/terms-conditions"));
                } else if(Localisation.getStrings().SettingsItemPrivacyPolicy.equalsIgnoreCase(clickedItem)) {
                    Peldelix.getController().showContentView(new FloatingWebView(getContext(), Localisation.getStrings().SettingsItemPrivacyPolicy, "http://www.sdk-vendor.example/terms-conditions#privacy"));
                } else if(Localisation.getStrings().SettingsItemLogOut.equalsIgnoreCase(clickedItem)) {
                    // Loading stays on until clearIdentityObserver finishes and calls complete().
                    PluginManager.getInstance().clearIdentity(getContext(), clearIdentityObserver);
                    setLoading(true);
                }
            }
        });

        entityChangedObserver = new EntityChangedObserver(true) {
            @Override
            public void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity) {
                // Detaching the adapter before adding or removing the header, then setting a fresh
                // one in finally, rebuilds the list from titles even if a step throws.
                settingsList.setAdapter(null);

                try {
                    // For a USER-type change, the login header is removed and Log Out is added
                    // once; the contains check prevents a duplicate row. Other types restore the
                    // signed-out layout only when the session holds no user.
                    if (type == Session.Entity.Type.USER) {
                        settingsList.removeHeaderView(loginHeader);
                        if (!titles.contains(Localisation.getStrings().SettingsItemLogOut)) {
                            titles.add(Localisation.getStrings().SettingsItemLogOut);
                        }
                    } else {
                        if ( !session.has(Session.Entity.Type.USER) ){
                            titles.remove(Localisation.getStrings().SettingsItemLogOut);
                            // The header count check keeps the login header from being added
                            // twice.
                            if(settingsList.getHeaderViewsCount() == 0){
                                settingsList.addHeaderView(loginHeader);
                            }
                        }
                    }
                } finally {
                    settingsList.setAdapter(new SettingsAdapter(getContext()));
                }

            }
        };
        Session.addEntityChangedObserver(entityChangedObserver);

    }

    @Override
    public void onDestroy() {
        // Unregisters the observer added in the constructor; without this the session keeps
        // calling into and holding this view.
        Session.removeOnEntityChangedObserver(entityChangedObserver);
    }

    /**
     * Reads the outer titles list on every call rather than a copy, so edits show once the list
     * redraws or a new adapter is set.
     */
    private class SettingsAdapter extends BaseAdapter {

        Context context;

        public SettingsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int i) {
            return titles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A MenuRow is built only when no recycled view is supplied, and its title and icon
            // lookups are cached in a ViewHolder tag. Recycled rows just receive new text.
            if (convertView == null) {
                convertView = new MenuRow(context);
                convertView.setBackgroundColor(Color.TRANSPARENT);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(MenuRow.TITLE_ID);
                holder.title.setTextColor(0xff9ea6b2);
                holder.icon = (ImageView) convertView.findViewById(MenuRow.ICON_ID);
                holder.icon.setVisibility(View.INVISIBLE); // Settings rows show no icon
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(titles.get(position));

            return convertView;
        }

        private class ViewHolder{
            public TextView title;
            public ImageView icon;
        }
    }

}
