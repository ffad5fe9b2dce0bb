/*
 * Shows one row per invite plugin from the plugin manager. A tap sends that plugin's default
 * invite with an observer built for the plugin and the given source. The plugin list is read once
 * in the constructor and indexed by list position in both the adapter and the click handler, which
 * keeps rows and plugins aligned. Loading is shown on each tap and cleared after a fixed
 * three-second delay, not by the invite's result.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.InviteRow;
import com.peldelix.sdk.plugins.InvitePlugin;
import com.peldelix.sdk.plugins.PluginManager;
import com.peldelix.sdk.plugins.utils.InvitePluginUtils;
import com.peldelix.sdk.plugins.utils.PluginUtils;
import com.peldelix.sdk.strings.Localisation;

import java.util.List;

@SuppressLint("ViewConstructor")
public class SmartInvite extends ContentView {

    /**
     * Fetched once at construction; plugins added or removed later are not reflected in this
     * screen.
     */
    private List<InvitePlugin> invitePlugins;

    public SmartInvite(final Context context, final PluginUtils.Source source) {
        super(context);
        
        setTitle(Localisation.getStrings().InviteFriends);

        invitePlugins = PluginManager.getInstance().getPluginsForType(getContext(), InvitePlugin.class);

        ListView inviteList = new ListView(getContext());

        inviteList.setAdapter(new InviteListAdapter());

        ShapeDrawable dividerDrawable = new ShapeDrawable(new RectShape());
        dividerDrawable.getPaint().setColor(0xffbda987);
        dividerDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        // DST mode keeps the pixels already underneath, so the colour leaves them unchanged and
        // the divider mainly adds two scaled units of spacing between rows.
        dividerDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
        dividerDrawable.setIntrinsicHeight(scale(2));

        inviteList.setDivider(dividerDrawable);

        // A zero cache colour hint stops the list from filling with a solid colour while
        // scrolling, so the background shows through.
        inviteList.setCacheColorHint(0);

        inviteList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                setLoading(true);
                
                InvitePlugin plugin = invitePlugins.get(position);
                // Position maps straight to invitePlugins because this list has no header views.
                PluginManager.getInstance().sendDefaultInvite(context, plugin, InvitePluginUtils.createInviteFriendsObserverForProvider(plugin, source));
                
                // Clear the loading state after a fixed delay
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Runs 3000 ms after the tap whether the invite is still in progress or
                        // already done.
                        setLoading(false);
                    }
                }, 3000);
                
            }
        });

        addView(inviteList);

    }

    private class InviteListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return invitePlugins.size();
        }

        @Override
        public Object getItem(int position) {
            return invitePlugins.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InvitePlugin invitePlugin = invitePlugins.get(position);
            InviteRow row;
            if (convertView == null) {
                row = new InviteRow(parent.getContext());
            } else {
                // The cast holds because this adapter only ever creates InviteRow views.
                row = (InviteRow) convertView;
            }
            
            row.setTitle(invitePlugin.getTitle());
            // Even positions get a translucent tint and odd ones none, so rows 0 and 2 are tinted
            // and row 1 is clear. The explicit 0 clears any tint a recycled row still carries.
            row.setBackgroundColor((position % 2 == 0) ? 0x3fb49978 : 0 );
            
            row.setImageUrl(invitePlugin.getImageUrl());
            return row;
        }
    }

}
