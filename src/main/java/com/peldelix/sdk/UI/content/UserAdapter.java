/*
 * Feeds a user list view from a shared ResourceFactory of entities, turning each entity into a
 * reused UserRow. The owner passes in the same users collection it later fills, so calling
 * notifyDataSetChanged after changing that collection is enough to redraw. Optional selected and
 * disabled sets switch the rows into a checkbox mode in which the entity is not handed to the row.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.peldelix.sdk.UI.components.UserRow;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;

public class UserAdapter extends BaseAdapter
{
    private boolean enableToggleFollow = true;
    /**
     * Stored by reference, so size and items follow whatever the caller has put into this
     * collection.
     */
    private ResourceFactory<Entity> users;
    /**
     * When non-null, rows show checked, disabled or unchecked state and get a null entity.
     */
    private ResourceFactory<Entity> selected;
    private ResourceFactory<Entity> disabled;
    private Context context;

    private Utilities.Scaler scaler;

    public UserAdapter(Context context, ResourceFactory<Entity> users)
    {
        this.context = context;
        this.users = users;
        scaler = new Utilities.Scaler(context);
    }

    public void setEnableToggleFollow(boolean enableToggleFollow)
    {
        this.enableToggleFollow = enableToggleFollow;
    }

    public void setSelected(ResourceFactory<Entity> selected)
    {
        this.selected = selected;
    }

    public void setDisabled(ResourceFactory<Entity> disabled)
    {
        this.disabled = disabled;
    }

    public int getCount()
    {
        return users.size();
    }

    public Entity getItem(int position)
    {
        return users.get(position);
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public boolean isEmpty()
    {
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        Entity user = getItem(position);

        // A recycled view is cast straight to UserRow, and a new row is built only when none is
        // passed in.
        UserRow userRow = (UserRow)convertView;

        if(userRow == null)
        {
            userRow = new UserRow(context);
            userRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        // Even positions get a tinted background and odd ones a transparent one. It is set on
        // every bind because a recycled row keeps its previous color.
        userRow.setBackgroundColor(position % 2 == 0 ? (0x3FB49978) : 0x00000000);
        userRow.setTag(user.getEntityBasic().getDisplayName());
        userRow.setAvatar(user.getEntityBasic().getAvatar());

        if(selected != null)
        {
            // Checked is tested first, so a user in both sets shows as checked, not disabled.
            if(selected.has(user))
            {
                userRow.setChecked();
            }
            else if(disabled != null && disabled.has(user))
            {
                userRow.setDisabled();
            }
            else
            {
                userRow.setUnChecked();
            }
            // The row gets the user only when there is no selection set and toggling is on;
            // selection mode and toggling off both pass null.
            userRow.setEntity(null);
        }
        else if(enableToggleFollow)
        {
            userRow.setEntity(user);
        }
        else
        {
            userRow.setEntity(null);
        }

        return userRow;
    }
}
