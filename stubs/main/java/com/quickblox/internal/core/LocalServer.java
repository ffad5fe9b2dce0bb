package com.quickblox.internal.core;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBCallback;
import com.quickblox.core.QBSettings;
import com.quickblox.core.result.Result;
import com.quickblox.internal.core.request.QBPagedRequestBuilder;
import com.quickblox.internal.module.custom.request.QBCustomObjectRequestBuilder;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.result.QBCustomObjectLimitedResult;
import com.quickblox.module.custom.result.QBCustomObjectResult;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserPagedResult;
import com.quickblox.module.users.result.QBUserResult;

import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands for the QuickBlox servers behind the 1.x SDK (REST API and chat), in memory and shared by
 * every "device" of the process: users with int ids and unique logins, custom objects per class,
 * and the chat routing between the users whose connection is available (messages for the others
 * wait until they are). Requests are answered at once but delivered later, on pooled background
 * threads, like replies from a network: what one Looper thread asks for in one go (a page loop, say)
 * reaches its callbacks one after the other once that thread has finished the task that asked.
 */
public class LocalServer {

    private static final Map<Integer, QBUser> users = new LinkedHashMap<Integer, QBUser>();
    private static int lastUserId;
    private static final Map<String, LinkedHashMap<String, QBCustomObject>> customObjects =
            new HashMap<String, LinkedHashMap<String, QBCustomObject>>();
    private static long lastCustomObjectId;
    private static final Map<Integer, QBChatService> availableConnections = new HashMap<Integer, QBChatService>();
    private static final Map<Integer, List<Message>> offlineMessages = new HashMap<Integer, List<Message>>();

    private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "QuickBlox stand-in reply");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final ThreadLocal<List<Runnable>> pendingReplies = new ThreadLocal<List<Runnable>>();

    // Replies..............................................................................................

    /**
     * Hands the result to the callback (if any) on a pooled thread.
     */
    public static void reply(final QBCallback callback, final Object context, final Result result) {
        if (callback == null) {
            return;
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                try {
                    if (context != null) {
                        callback.onComplete(result, context);
                    } else {
                        callback.onComplete(result);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        Looper looper = Looper.myLooper();
        if (looper == null || looper == Looper.getMainLooper()) {
            pool.execute(delivery);
            return;
        }
        List<Runnable> pending = pendingReplies.get();
        if (pending == null) {
            final List<Runnable> replies = new ArrayList<Runnable>();
            pendingReplies.set(replies);
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    pendingReplies.remove();
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            for (Runnable reply : replies) {
                                reply.run();
                            }
                        }
                    });
                }
            });
            pending = replies;
        }
        pending.add(delivery);
    }

    public static void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    // Sessions and users...................................................................................

    public static Result createSession() {
        return QBSettings.getInstance().isConfigured() ? new Result() : new Result("Application id and keys are not set");
    }

    public static synchronized Result signUp(QBUser user) {
        if (user.getLogin() == null || user.getPassword() == null || findUser(user.getLogin()) != null) {
            return new Result("login has already been taken or is missing");
        }
        QBUser stored = new QBUser(user.getLogin(), user.getPassword());
        stored.setId(++lastUserId);
        users.put(stored.getId(), stored);
        return new QBUserResult(publicCopy(stored));
    }

    public static synchronized Result signIn(QBUser user) {
        QBUser stored = findUser(user.getLogin());
        if (stored == null || !stored.getPassword().equals(user.getPassword())) {
            return new Result("Unauthorized");
        }
        return new QBUserResult(publicCopy(stored));
    }

    /**
     * True when id and password belong to one user (the chat login).
     */
    public static synchronized boolean checkPassword(Integer id, String password) {
        QBUser stored = id == null ? null : users.get(id);
        return stored != null && stored.getPassword().equals(password);
    }

    /**
     * The users whose login (byLogin) or id is among the values, in id order, one page of them.
     */
    public static synchronized Result getUsers(Collection<?> values, boolean byLogin, QBPagedRequestBuilder page) {
        ArrayList<QBUser> matches = new ArrayList<QBUser>();
        for (QBUser user : users.values()) {
            if (values.contains(byLogin ? user.getLogin() : user.getId())) {
                matches.add(publicCopy(user));
            }
        }
        return new QBUserPagedResult(page(matches, (page.getPage() - 1) * page.getPerPage(), page.getPerPage()));
    }

    private static QBUser findUser(String login) {
        for (QBUser user : users.values()) {
            if (user.getLogin().equals(login)) {
                return user;
            }
        }
        return null;
    }

    private static QBUser publicCopy(QBUser user) {
        QBUser copy = new QBUser(user.getLogin(), null);
        copy.setId(user.getId());
        return copy;
    }

    // Custom objects.......................................................................................

    public static synchronized Result createObject(QBCustomObject customObject) {
        QBCustomObject stored = new QBCustomObject(customObject);
        // Ids grow with time, as the server's do, so their order is the order of creation
        stored.setCustomObjectId(String.format("%024x", ++lastCustomObjectId));
        stored.setCreatedAt(new Date());
        stored.setUpdatedAt(stored.getCreatedAt());
        objectsOf(stored.getClassName()).put(stored.getCustomObjectId(), stored);
        return new QBCustomObjectResult(new QBCustomObject(stored));
    }

    /**
     * Only the fields the object carries are written; the others keep their stored values.
     */
    public static synchronized Result updateObject(QBCustomObject customObject) {
        QBCustomObject stored = objectsOf(customObject.getClassName()).get(customObject.getCustomObjectId());
        if (stored == null) {
            return new Result("Object not found: " + customObject.getCustomObjectId());
        }
        stored.putAll(customObject.getFields());
        stored.setUpdatedAt(new Date());
        return new QBCustomObjectResult(new QBCustomObject(stored));
    }

    public static synchronized Result getObject(String className, String customObjectId) {
        QBCustomObject stored = objectsOf(className).get(customObjectId);
        if (stored == null) {
            return new Result("Object not found: " + customObjectId);
        }
        return new QBCustomObjectResult(new QBCustomObject(stored));
    }

    public static synchronized Result getObjects(String className, QBCustomObjectRequestBuilder builder) {
        ArrayList<QBCustomObject> matches = new ArrayList<QBCustomObject>();
        for (QBCustomObject stored : objectsOf(className).values()) {
            boolean match = true;
            for (Map.Entry<String, Object[]> filter : builder.getInFilters().entrySet()) {
                match &= isIn(stored.getFields().get(filter.getKey()), filter.getValue());
            }
            if (match) {
                matches.add(new QBCustomObject(stored));
            }
        }
        final String sortField = builder.getSortDescField();
        if (sortField != null) {
            Collections.sort(matches, Collections.reverseOrder(new Comparator<QBCustomObject>() {
                @Override
                public int compare(QBCustomObject first, QBCustomObject second) {
                    return sortKey(first, sortField).compareTo(sortKey(second, sortField));
                }
            }));
        }
        return new QBCustomObjectLimitedResult(page(matches, builder.getPagesSkip(), builder.getPagesLimit()), matches.size());
    }

    public static synchronized Result deleteObject(String className, String customObjectId) {
        if (objectsOf(className).remove(customObjectId) == null) {
            return new Result("Object not found: " + customObjectId);
        }
        return new Result();
    }

    public static synchronized Result deleteObjects(String className, Collection<String> customObjectIds) {
        objectsOf(className).keySet().removeAll(customObjectIds);
        return new Result();
    }

    private static LinkedHashMap<String, QBCustomObject> objectsOf(String className) {
        LinkedHashMap<String, QBCustomObject> objects = customObjects.get(className);
        if (objects == null) {
            objects = new LinkedHashMap<String, QBCustomObject>();
            customObjects.put(className, objects);
        }
        return objects;
    }

    /**
     * A field, or any element of an array field, equal to one of the values; 12 and "12" are equal.
     */
    private static boolean isIn(Object field, Object[] values) {
        Collection<?> candidates = field instanceof Collection ? (Collection<?>) field : Collections.singletonList(field);
        for (Object candidate : candidates) {
            for (Object value : values) {
                if (String.valueOf(candidate).equals(String.valueOf(value))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * created_at sorts by the id, which grows with the creation date; any other name by the field.
     */
    private static String sortKey(QBCustomObject customObject, String field) {
        if (field.equals("created_at")) {
            return customObject.getCustomObjectId();
        }
        return String.valueOf(customObject.getFields().get(field));
    }

    private static <T> ArrayList<T> page(ArrayList<T> items, int skip, int limit) {
        return new ArrayList<T>(items.subList(Math.min(skip, items.size()), Math.min(skip + limit, items.size())));
    }

    // Chat.................................................................................................

    /**
     * The connection now takes the user's messages; those that waited for it go out first.
     */
    public static synchronized void setAvailable(int userId, QBChatService connection) {
        availableConnections.put(userId, connection);
        List<Message> waiting = offlineMessages.remove(userId);
        if (waiting != null) {
            for (Message message : waiting) {
                connection.deliver(message);
            }
        }
    }

    public static synchronized void setUnavailable(int userId, QBChatService connection) {
        if (availableConnections.get(userId) == connection) {
            availableConnections.remove(userId);
        }
    }

    /**
     * Delivers to the user's available connection, or keeps the message until there is one.
     */
    public static synchronized void route(int userId, Message message) {
        QBChatService connection = availableConnections.get(userId);
        if (connection != null) {
            connection.deliver(message);
        } else {
            List<Message> waiting = offlineMessages.get(userId);
            if (waiting == null) {
                waiting = new ArrayList<Message>();
                offlineMessages.put(userId, waiting);
            }
            waiting.add(message);
        }
    }
}
