package com.peldelix.sdk.UI.notification;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.observers.EventObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetNotifications;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Notification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the two unread numbers and tells every listener when one changes, on the thread that
 * changed it. Unread notifications are counted here from the newest page of the user's
 * notifications; unread conversations are set by the chat.
 */
public class NotificationCenter
{
    private static final int PAGE_SIZE = 20;

    private static NotificationCenter singleton;

    private int numberOfUnreadNotifications;
    private int numberOfUnreadConversations;
    private List<OnNumbersChangedListener> listeners = new CopyOnWriteArrayList<OnNumbersChangedListener>();

    public interface OnNumbersChangedListener
    {
        void onNumbersChanged(int numberOfUnreadNotifications, int numberOfUnreadConversations);
    }

    public static synchronized NotificationCenter getInstance()
    {
        if(singleton == null)
            singleton = new NotificationCenter();

        return singleton;
    }

    /**
     * Runs inside Peldelix's constructor, before OperationHandler exists, so the first count waits
     * for a USER change or the activity's resume. The Bus keeps its observers in fields of their
     * owners, so both are fields here.
     */
    private NotificationCenter()
    {
        Session.addEntityChangedObserver(userChangedObserver);
        Bus.getInstance().addObserverFor(Event.Type.ACTIVITY_ON_RESUME, resumeObserver);
    }

    private EntityChangedObserver userChangedObserver = new EntityChangedObserver(true)
    {
        @Override
        protected void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity)
        {
            if(type == Session.Entity.Type.USER)
                refresh();
        }
    };

    private EventObserver resumeObserver = new EventObserver(true)
    {
        @Override
        public void onReceive(Event.Type type, Object data)
        {
            refresh();
        }
    };

    /**
     * Without a user nothing is unread. A failed request keeps the last number.
     */
    private void refresh()
    {
        if(!Session.getInstance().has(Session.Entity.Type.USER))
        {
            setNumberOfUnreadNotifications(0);
            return;
        }

        GetNotifications operation = new GetNotifications(null, true, PAGE_SIZE);
        operation.setObserver(new OperationObserver(true)
        {
            @Override
            protected void onSuccess(OperationBase operation)
            {
                ResourceFactory<Notification> notifications = ((GetNotifications) operation).notifications;

                int unread = 0;
                for(Notification notification : notifications)
                {
                    if(!notification.getNotificationBasic().isRead())
                        unread++;
                }
                setNumberOfUnreadNotifications(unread);
            }

            @Override
            protected void onFailure(OperationBase operation)
            {
            }
        });
        OperationHandler.getInstance().sendOperation(operation);
    }

    public void addOnNumbersChangedListener(OnNumbersChangedListener listener)
    {
        listeners.add(listener);
    }

    public void removeOnNumbersChangedListener(OnNumbersChangedListener listener)
    {
        listeners.remove(listener);
    }

    public synchronized int getNumberOfUnreadNotifications()
    {
        return numberOfUnreadNotifications;
    }

    public synchronized int getNumberOfUnreadConversations()
    {
        return numberOfUnreadConversations;
    }

    /**
     * Applies a local change, e.g. -1 when a notification is marked read.
     */
    public void changeNumberOfUnreadNotifications(int delta)
    {
        synchronized(this)
        {
            numberOfUnreadNotifications += delta;
        }
        notifyListeners();
    }

    /**
     * The number of conversations with messages the user has not read, set by the chat.
     */
    public void setNumberOfUnreadConversations(int numberOfUnreadConversations)
    {
        synchronized(this)
        {
            if(this.numberOfUnreadConversations == numberOfUnreadConversations)
                return;
            this.numberOfUnreadConversations = numberOfUnreadConversations;
        }
        notifyListeners();
    }

    private void setNumberOfUnreadNotifications(int numberOfUnreadNotifications)
    {
        synchronized(this)
        {
            if(this.numberOfUnreadNotifications == numberOfUnreadNotifications)
                return;
            this.numberOfUnreadNotifications = numberOfUnreadNotifications;
        }
        notifyListeners();
    }

    private void notifyListeners()
    {
        int notifications, conversations;
        synchronized(this)
        {
            notifications = numberOfUnreadNotifications;
            conversations = numberOfUnreadConversations;
        }

        for(OnNumbersChangedListener listener : listeners)
            listener.onNumbersChanged(notifications, conversations);
    }
}
