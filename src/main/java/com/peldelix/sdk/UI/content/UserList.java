/*
 * Screen that lists the likers, followers or followed users of one guid, loads them through
 * GetUserList operations and can let the user pick several of them. setGuid and setListType each
 * call refresh, which fetches the first page only once both values are set. Pulling past the end
 * of the list makes the footer OverscrollView request the next page at offset users.size() and
 * append it. The users collection is shared with UserAdapter, so each change is followed by
 * notifyDataSetChanged. setOnUsersSelectedListener switches clicks from opening profiles to
 * toggling selection and adds a save button that reports the selection and goes back.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.LoadingIndicator;
import com.peldelix.sdk.UI.components.OverscrollingListView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetUserList;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.TypefaceManager;

public class UserList extends ContentView
{
    private String guid;
    private GetUserList.UserListType listType;

    private OverscrollingListView userListView;
    private UserAdapter userAdapter;

    private Utilities.Scaler scaler;

    private OnUsersSelectedListener onUsersSelectedListener;
    /**
     * Created once and handed to the adapter; it is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing it.
     */
    private ResourceFactory<Entity> users = new ResourceFactory<>(Entity.class);
    /**
     * Null until a selection listener is set; once set, the adapter draws checkbox rows.
     */
    private ResourceFactory<Entity> selected;
    private ResourceFactory<Entity> disabled;
    private TextView select;

    public UserList(Context context)
    {
        super(context);

        scaler = new Utilities.Scaler(context);

        userAdapter = new UserAdapter(context, users);

        // Zero height with weight 1 makes the list take the height left over by the other views,
        // such as the save button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1f;

        ShapeDrawable dividerDrawable = new ShapeDrawable(new RectShape());
        dividerDrawable.getPaint().setColor(0xFFBDA987);
        dividerDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        // DST mode leaves the destination pixels unchanged, so the divider paints nothing visible
        // and only its 4-unit height spaces the rows.
        dividerDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
        dividerDrawable.setIntrinsicHeight(scale(4));

        // The overscroll view is built with before set to false, so it shows the load-more texts.
        userListView = new OverscrollingListView(context, null, new OverscrollView(context, false));
        userListView.setLayoutParams(layoutParams);
        userListView.setCacheColorHint(0);
        userListView.setDividerHeight(scale(4));
        userListView.setDivider(dividerDrawable);
        userListView.setAdapter(userAdapter);
        addStaticView(userListView);

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Without a selection listener a click opens the profile, but only when Peldelix's
                // onOpenProfileIntent returns true for the user's guid.
                if(onUsersSelectedListener == null)
                {
                    Entity entity = (Entity)parent.getAdapter().getItem(position);

                    if(Peldelix.getInstance().onOpenProfileIntent(entity.getEntityBasic().getGuid()))
                    {
                        next(new UserProfile(getContext(), entity));
                    }
                }
                else
                {
                    // selected is non-null here because it is created in the same call that sets
                    // the listener. Disabled users are ignored and the rest toggle in or out of
                    // the set; tapping the same user twice adds it and then removes it.
                    Entity entity = users.get(position);

                    if(disabled == null || !disabled.has(entity))
                    {
                        if (selected.has(entity))
                        {
                            selected.remove(entity);
                        }
                        else
                        {
                            selected.add(entity);
                        }
                    }

                    // Rebinds the rows so the tapped row shows its new checkbox state.
                    userAdapter.notifyDataSetChanged();
                }
            }
        });

        LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaler.scale(48f));
        // Save button; it is added to the screen only by setOnUsersSelectedListener, so it appears
        // only once a listener has been set.
        select = new TextView(context);
        select.setLayoutParams(layoutParamsButton);
        select.setText(Localisation.getStrings().SaveButton);
        select.setTextSize(19);
        select.setTextColor(0xFFFFFFFF);
        select.setBackgroundColor(0);
        select.setTypeface(Typeface.DEFAULT_BOLD);
        select.setGravity(Gravity.CENTER);
        select.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hands over the selection collection itself, then returns to the previous screen.
                onUsersSelectedListener.onUsersSelected(selected);
                previous();
            }
        });
    }

    @Override
    protected String getNameForAnalytics()
    {
        // Maps the list type to its analytics screen name; types with no case fall back to the
        // parent's name.
        switch (listType)
        {
            case LIKERS:
                return "likelist";
            case FOLLOWERS:
                return "followerlist";
            case FOLLOWING:
                return "followinglist";
        }

        return super.getNameForAnalytics();
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
        // Reloads from scratch on each call, but does nothing until a list type is also set.
        refresh();
    }

    public void setEnableToggleFollow(boolean enableToggleFollow)
    {
        this.userAdapter.setEnableToggleFollow(enableToggleFollow);
    }

    public void setListType(GetUserList.UserListType listType, boolean setTitle)
    {
        this.listType = listType;

        // With setTitle false the current title is left as it is.
        if (setTitle)
        {
            switch (listType)
            {
            case LIKERS:
                setTitle(Localisation.getStrings().LikesTitle);
                break;
            case FOLLOWERS:
                setTitle(Localisation.getStrings().Followers);
                break;
            case FOLLOWING:
                setTitle(Localisation.getStrings().Following);
                break;
            }
        }
        refresh();
    }

    public void setOnUsersSelectedListener(OnUsersSelectedListener onUsersSelectedListener)
    {
        this.onUsersSelectedListener = onUsersSelectedListener;
        // Each call starts with a fresh empty selection and shares it with the adapter before the
        // save button is added.
        this.selected = new ResourceFactory<>(Entity.class);
        userAdapter.setSelected(this.selected);
        userAdapter.notifyDataSetChanged();
        addStaticView(select);
    }

    public void setUnselectableUsers(ResourceFactory<Entity> disabled)
    {
        this.disabled = disabled;
        userAdapter.setDisabled(this.disabled);
        userAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the list and shows loading, then fetches the first page. On success the results are
     * prepended into the now empty collection; on failure loading just ends and the list stays
     * empty.
     */
    private void refresh()
    {
        if(guid != null && listType != null)
        {
            setLoading(true);
            users.clear();
            userAdapter.notifyDataSetChanged();

            GetUserList getUserList = new GetUserList();
            getUserList.list = listType;
            getUserList.guid = guid;

            getUserList.setObserver(new OperationObserver(true)
            {
                @Override
                protected void onSuccess(OperationBase operationBase)
                {
                    GetUserList getUserList = (GetUserList)operationBase;
                    users.prepend(getUserList.users);

                    userAdapter.notifyDataSetChanged();
                    setLoading(false);
                }

                @Override
                protected void onFailure(OperationBase operationBase)
                {
                    setLoading(false);
                }
            });

            operationHandler.sendOperation(getUserList);
        }
    }

    private class OverscrollView extends LinearLayout implements OverscrollingListView.OnOverscrollListener
    {
        private boolean before;
        /**
         * Overscroll distance at which a release starts loading; it is also the height of both the
         * label and the indicator.
         */
        private int point = scale(64);

        private TextView textView;
        private LoadingIndicator progressBar;

        public OverscrollView(Context context, boolean before)
        {
            super(context);
            this.before = before;

            setOrientation(VERTICAL);
            setGravity(before ? Gravity.BOTTOM : Gravity.TOP);

            LinearLayout.LayoutParams layoutParamsTextView = new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, point);
            textView = new TextView(context);
            textView.setLayoutParams(layoutParamsTextView);
            textView.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(Colors.TXT_OVERSCROLL_FONT_SIZE));
            textView.setTextColor(Colors.TXT_OVERSCROLL_FONT_COLOR);
            textView.setGravity(Gravity.CENTER);
            addView(textView);

            LinearLayout.LayoutParams layoutParamsProgressBar = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, point);
            progressBar = new LoadingIndicator(getContext());
            progressBar.setLayoutParams(layoutParamsProgressBar);
            progressBar.setPadding(scale(8), scale(8), scale(8), scale(8));
            progressBar.setVisibility(View.GONE);
            addView(progressBar);
        }

        @Override
        public void onVisiblePixelsChanged(int visiblePixels)
        {
            // Every movement shows the label again, undoing the indicator switched on by an
            // earlier release.
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            // From the threshold on, the label asks the user to release, matching onReleasedAt.
            if(visiblePixels >= point)
            {
                textView.setText(before ? "Release to refresh" : "Release to load more");
            }
            else
            {
                textView.setText(before ? "Pull down to refresh" : "Pull up to load more");
            }
        }

        @Override
        public int onReleasedAt(int visiblePixels, final OverscrollingListView.OnOverscrollActionDoneListener listener)
        {
            int overscrollCorrection = 0;

            // Below the threshold the release does nothing and 0 is returned. At or past it the
            // label gives way to the indicator and the next page is requested from offset
            // users.size(); with 25 users loaded, the request starts at 25 and its results are
            // appended after them.
            if(visiblePixels >= point)
            {
                textView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                GetUserList getUserList = new GetUserList();
                getUserList.list = listType;
                getUserList.guid = guid;
                getUserList.offset = users.size();

                getUserList.setObserver(new OperationObserver(true)
                {
                    @Override
                    protected void onSuccess(OperationBase operationBase)
                    {
                        GetUserList getUserList = (GetUserList)operationBase;
                        users.append(getUserList.users);

                        userAdapter.notifyDataSetChanged();

                        progressBar.setVisibility(View.GONE);

                        // Called from both outcomes, so the list view learns the load has finished
                        // whether or not it succeeded.
                        listener.onOverscrollActionDone();
                    }

                    @Override
                    protected void onFailure(OperationBase operationBase)
                    {
                        progressBar.setVisibility(View.GONE);

                        listener.onOverscrollActionDone();
                    }
                });

                operationHandler.sendOperation(getUserList);

                // point is returned while a load runs and 0 otherwise; the list view receives it
                // as the overscroll correction.
                overscrollCorrection = point;
            }

            return overscrollCorrection;
        }
    }

    /**
     * Receives the live selected collection when the save button is tapped.
     */
    public interface OnUsersSelectedListener
    {
        void onUsersSelected(ResourceFactory<Entity> selectedUsers);
    }
}
