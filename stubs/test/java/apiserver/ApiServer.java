/*
 * An HTTP request goes through serve, which logs it if it is an API request, then calls handle.
 * handle checks the session, the user and the signature before route tests the operation and uri
 * against patterns in turn, where * matches one path segment, and the first match answers. A
 * Player calls handle directly, so its requests skip HTTP and never appear in requests(). All
 * shared state is read and written while holding the server's own lock.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's remote API server, a game's server. It serves the API at
 * http://127.0.0.1:PORT/api/v1/ (baseUrl(), the value of the peldelix.api property) and the images
 * it was sent at http://127.0.0.1:PORT/images/ID. Everything is kept in memory for one run:
 * sessions, games (known by the guid and secret of their 40-character key, see addGame), users,
 * activities and comments, likes, follows, the notifications they make, saves, provider identities
 * and friends, invites, push tokens and images.
 *
 * It follows the SDK's transport: the Operation header (create, read, update, delete) says what is
 * asked, every answer is HTTP 200 with {"responseCode", "uri", "ttl", "data"}, errors carry
 * data.errorCode and data.errorMsg (1xxx makes the client make a new session). Every request but
 * CREATE sessions must name a known session in the SESSION header and carry the SIGNATURE that
 * com.peldelix.sdk.Session describes; the USER header names the signed-in user.
 *
 * newPlayer and newProviderPlayer give another user that goes through the same handlers, so a run
 * can have others post, comment, like and follow.
 */
public class ApiServer {

    private static final String API = "/api/v1/";
    private static final String IMAGES = "/images/";
    private static final int USERS_PAGE = 20;
    private static final int COMMENTS_PAGE = 10;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Game> games = new HashMap<>();
    private final Map<String, Sess> sessions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> providerUsers = new HashMap<>();
    private final Map<String, Set<String>> providerFriends = new HashMap<>();
    private final List<Act> activities = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> saves = new HashMap<>();
    private final List<JSONObject> invites = new ArrayList<>();
    private final Map<String, List<String>> pushTokens = new HashMap<>();
    private final List<String> requests = new ArrayList<>();

    private static class Game {
        String guid, secret, name, developerGuid, developer;
        JSONArray inviteProviders = new JSONArray();
    }

    private static class Sess {
        String guid, secret, game;
        JSONObject device;
    }

    private static class User {
        String guid, username, email, displayName, salt, password, secret, avatar = "";
        Map<String, String> providers = new HashMap<>();
        Map<String, JSONObject> providerInfo = new HashMap<>();
    }

    private static class Item {
        String guid;
        long created = System.currentTimeMillis() / 1000;
    }

    private static class Act extends Item {
        String game, owner, parent, text, tags, image;
        Set<String> likes = new LinkedHashSet<>();
    }

    private static class Note extends Item {
        String to, type, origin, subject, status = "0";
    }

    private static class ApiError extends Exception {
        final int responseCode, errorCode;

        ApiError(int responseCode, int errorCode, String message) {
            super(message);
            this.responseCode = responseCode;
            this.errorCode = errorCode;
        }
    }

    /**
     * @param port the port to listen on at 127.0.0.1, 0 for a free one
     */
    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The API's base URL, ending in '/'.
     */
    public String baseUrl() {
        return root() + API.substring(1);
    }

    private String root() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * Makes the game whose 40-character key is given known: guid = key[20..40), secret =
     * key[0..20). It offers the email and sms invite providers. Returns the guid.
     */
    public synchronized String addGame(String key, String name, String developer) {
        Game game = new Game();
        game.guid = key.substring(20, 40);
        game.secret = key.substring(0, 20);
        game.name = name;
        game.developerGuid = newGuid();
        game.developer = developer;
        games.put(game.guid, game);
        addInviteProvider(game.guid, "email", "Email", null);
        addInviteProvider(game.guid, "sms", "SMS", null);
        return game.guid;
    }

    /**
     * Adds an invite provider to a game; properties (action, packageName, className, contentType,
     * data, availableFields) make it one the SDK builds from the server's settings.
     */
    public synchronized void addInviteProvider(String gameGuid, String id, String name, JSONObject properties) {
        Game game = games.get(gameGuid);
        try {
            JSONObject provider = new JSONObject().put("id", id).put("name", name).put("description", name)
                    .put("image_url", "").put("display_order", game.inviteProviders.length() + 1);
            if (properties != null) {
                provider.put("properties", properties);
            }
            game.inviteProviders.put(item("games/" + gameGuid + "/inviteproviders/" + id, provider));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Makes the two identities at the provider friends of each other.
     */
    public synchronized void addProviderFriends(String provider, String userId, String friendUserId) {
        providerFriends.computeIfAbsent(provider + "/" + userId, k -> new LinkedHashSet<>()).add(friendUserId);
        providerFriends.computeIfAbsent(provider + "/" + friendUserId, k -> new LinkedHashSet<>()).add(userId);
    }

    public synchronized List<String> pushTokens(String userGuid) {
        return new ArrayList<>(pushTokens.getOrDefault(userGuid, new ArrayList<>()));
    }

    public synchronized List<JSONObject> invites() {
        return new ArrayList<>(invites);
    }

    /**
     * Every API request received over HTTP, in order, as "operation uri body".
     */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * Registers a user with username, email and password and signs it in on a session of its own.
     */
    public Player newPlayer(String username, String email, String password) {
        Player player = new Player();
        player.call("create", "users/basic", "{\"username\":" + JSONObject.quote(username) + ",\"email\":" + JSONObject.quote(email) + ",\"password\":" + JSONObject.quote(password) + "}");
        String salt = player.call("read", "usersalt", "{\"username\":" + JSONObject.quote(username) + "}").optJSONObject("data").optString("salt");
        String secret = sha1(password + salt);
        JSONObject json = player.call("update", "sessions/" + player.session, "{\"entity\":\"user\",\"username\":" + JSONObject.quote(username) + ",\"signature\":\"" + sha1(secret + player.sessionSecret) + "\"}");
        player.signIn(json, secret);
        return player;
    }

    /**
     * Signs in a user by its identity at a provider, making the user on first use.
     */
    public Player newProviderPlayer(String provider, String providerUserId) {
        Player player = new Player();
        JSONObject json = player.call("update", "sessions/" + player.session + "/providers/" + provider, "{\"entity\":\"user\",\"info\":{\"user_id\":" + JSONObject.quote(providerUserId) + "}}");
        JSONObject user = json.optJSONObject("data").optJSONObject("user").optJSONObject("data");
        player.signIn(json, sha1(user.optString("salt") + user.optString("password")));
        return player;
    }

    /**
     * Another user, acting through the same handlers as the SDK's requests.
     */
    public class Player {
        public String guid;
        private String session, sessionSecret, secret = "";

        private Player() {
            JSONObject data = call("create", "sessions", "").optJSONObject("data").optJSONObject("session").optJSONObject("data");
            session = data.optString("guid");
            sessionSecret = data.optString("secret");
        }

        private void signIn(JSONObject json, String secret) {
            this.guid = json.optJSONObject("data").optJSONObject("user").optJSONObject("data").optString("guid");
            this.secret = secret;
        }

        /**
         * Posts to the game's feed and returns the activity's guid.
         */
        public String post(String gameGuid, String text) {
            return call("create", "discussions/" + gameGuid, "{\"comment\":" + JSONObject.quote(text) + "}").optJSONObject("data").optJSONObject("activity").optJSONObject("data").optString("guid");
        }

        /**
         * Comments on an activity and returns the comment's guid.
         */
        public String comment(String activityGuid, String text) {
            return post(activityGuid, text);
        }

        public void like(String activityGuid) {
            call("create", "activities/" + activityGuid + "/likes", "");
        }

        public void follow(String userGuid) {
            call("create", "users/" + guid + "/following/" + userGuid, "");
        }

        private JSONObject call(String operation, String uri, String body) {
            String userGuid = guid == null ? "" : guid;
            JSONObject json = handle(operation, uri, body, session, userGuid, sha1(operation + uri + body + secret + (sessionSecret == null ? "" : sessionSecret)));
            int code = json.optInt("responseCode");
            if (code != 200 && code != 201) {
                throw new IllegalStateException(operation + " " + uri + ": " + json);
            }
            return json;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        String type;
        if (path.startsWith(API)) {
            synchronized (this) {
                requests.add(exchange.getRequestHeaders().getFirst("Operation") + " " + path.substring(API.length()) + " " + new String(body, StandardCharsets.UTF_8));
            }
            answer = handle(String.valueOf(exchange.getRequestHeaders().getFirst("Operation")), path.substring(API.length()),
                    new String(body, StandardCharsets.UTF_8), exchange.getRequestHeaders().getFirst("SESSION"),
                    exchange.getRequestHeaders().getFirst("USER"), exchange.getRequestHeaders().getFirst("SIGNATURE"))
                    .toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else {
            synchronized (this) {
                answer = path.startsWith(IMAGES) ? images.get(path.substring(IMAGES.length())) : null;
            }
            type = answer != null && answer.length > 1 && answer[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
        }

        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    /**
     * Answers one API request; uri is the path after the API's base.
     */
    synchronized JSONObject handle(String operation, String uri, String bodyText, String sessionGuid, String userGuid, String signature) {
        try {
            try {
                JSONObject body = bodyText.isEmpty() ? new JSONObject() : new JSONObject(bodyText);
                if (operation.equals("create") && uri.equals("sessions")) {
                    Sess session = new Sess();
                    session.guid = newGuid();
                    session.secret = newGuid();
                    sessions.put(session.guid, session);
                    return answer(201, uri, new JSONObject().put("session", item("sessions/" + session.guid,
                            new JSONObject().put("guid", session.guid).put("secret", session.secret))));
                }

                Sess session = sessions.get(sessionGuid == null ? "" : sessionGuid);
                if (session == null) {
                    throw new ApiError(401, 1001, "Unknown session");
                }
                User me = null;
                if (userGuid != null && !userGuid.isEmpty()) {
                    me = users.get(userGuid);
                    if (me == null) {
                        throw new ApiError(401, 4012, "Unknown user");
                    }
                }
                if (!sha1(operation + uri + bodyText + (me == null ? "" : me.secret) + session.secret).equals(signature)) {
                    throw new ApiError(401, 1002, "Wrong signature");
                }
                return route(operation, uri, uri.split("/"), body, session, me);
            } catch (JSONException e) {
                throw new ApiError(400, 4000, "Bad request: " + e.getMessage());
            }
        } catch (ApiError e) {
            try {
                return new JSONObject().put("responseCode", e.responseCode)
                        .put("data", new JSONObject().put("errorCode", e.errorCode).put("errorMsg", e.getMessage()));
            } catch (JSONException never) {
                throw new IllegalStateException(never);
            }
        }
    }

    private JSONObject route(String operation, String uri, String[] p, JSONObject body, Sess session, User me) throws ApiError, JSONException {
        boolean create = operation.equals("create"), read = operation.equals("read"), update = operation.equals("update"), delete = operation.equals("delete");

        if (match(uri, "sessions/*") && (update || delete)) {
            own(session, p[1]);
            if (delete) {
                sessions.remove(session.guid);
                return answer(200, uri, new JSONObject());
            } else if (body.getString("entity").equals("game")) {
                Game game = game(body.getString("gameId"));
                if (!sha1(game.secret + session.secret).equals(body.getString("signature"))) {
                    throw new ApiError(401, 4013, "Wrong game key");
                }
                session.game = game.guid;
                session.device = body;
                return answer(200, uri, new JSONObject().put("game", item("games/" + game.guid + "/basic", gameBasic(game))));
            }
            User user = body.has("email") ? findUser(null, body.getString("email")) : findUser(body.getString("username"), null);
            if (user == null || !sha1(user.secret + session.secret).equals(body.optString("signature"))) {
                throw new ApiError(401, 4010, "Wrong username, email or password");
            }
            return answer(200, "users/" + user.guid, entity(user, user));
        }
        if (update && match(uri, "sessions/*/providers/*")) {
            own(session, p[1]);
            JSONObject info = body.getJSONObject("info");
            String key = p[3] + "/" + info.getString("user_id");
            User user = users.get(providerUsers.getOrDefault(key, ""));
            if (user == null) {
                user = newUser(p[3] + " " + info.getString("user_id"), null, null, newGuid());
                user.providers.put(p[3], info.getString("user_id"));
                providerUsers.put(key, user.guid);
            }
            user.providerInfo.put(p[3], info);
            JSONObject data = entity(user, user);
            data.getJSONObject("user").getJSONObject("data").put("salt", user.salt).put("password", user.password);
            return answer(200, "users/" + user.guid, data);
        }
        if (read && uri.equals("usersalt")) {
            User user = findUser(body.optString("username", null), body.optString("email", null));
            if (user == null) {
                throw new ApiError(401, 4011, "No such user");
            }
            return answer(200, uri, new JSONObject().put("salt", user.salt));
        }
        if (create && uri.equals("users/basic")) {
            String username = body.optString("username"), email = body.optString("email"), password = body.optString("password");
            if (username.isEmpty() || !email.contains("@") || password.isEmpty()) {
                throw new ApiError(412, 4120, "A username, an email address and a password are needed");
            }
            if (findUser(username, null) != null || findUser(null, email) != null) {
                throw new ApiError(412, 4121, "The username or email address is taken");
            }
            User user = newUser(username, username, email, password);
            return answer(201, "users/" + user.guid, new JSONObject().put("user", item("users/" + user.guid + "/basic", userBasic(user))));
        }
        if (read && match(uri, "games/*")) {
            Game game = game(p[1]);
            return answer(200, uri, new JSONObject()
                    .put("game", item("games/" + game.guid + "/basic", gameBasic(game)))
                    .put("developer", new JSONObject().put("data", item("developers/" + game.developerGuid + "/basic",
                            new JSONObject().put("guid", game.developerGuid).put("display_name", game.developer))))
                    .put("pushNotificationsSummary", item("games/" + game.guid + "/pushnotificationssummary",
                            new JSONObject().put("enabled", true).put("sender_id", game.guid)))
                    .put("inviteProviders", new JSONObject().put("data", game.inviteProviders)));
        }
        if (read && match(uri, "users/*")) {
            return answer(200, uri, entity(user(p[1]), me));
        }
        if (read && (match(uri, "users/*/followers") || match(uri, "users/*/following"))) {
            User user = user(p[1]);
            List<User> list = new ArrayList<>();
            for (String follow : follows) {
                String[] pair = follow.split(" ");
                if (pair[p[2].equals("followers") ? 1 : 0].equals(user.guid)) {
                    list.add(users.get(pair[p[2].equals("followers") ? 0 : 1]));
                }
            }
            return answer(200, uri, entities(list, body.optInt("offset"), me));
        }
        if ((create || delete) && match(uri, "users/*/following/*")) {
            mine(me, p[1]);
            User user = user(p[3]);
            if (user == me) {
                throw new ApiError(400, 4002, "Users cannot follow themselves");
            }
            if (create && follows.add(me.guid + " " + user.guid)) {
                notify(user.guid, "follow", me.guid, user.guid);
            } else if (delete && follows.remove(me.guid + " " + user.guid)) {
                unnotify("follow", me.guid, user.guid);
            }
            return answer(200, uri, new JSONObject().put("relationshipStatus", relationship(user, me)));
        }
        if (read && match(uri, "users/*/notifications")) {
            mine(me, p[1]);
            List<Note> list = new ArrayList<>();
            for (Note note : notes) {
                if (note.to.equals(me.guid)) {
                    list.add(note);
                }
            }
            JSONArray data = new JSONArray();
            List<Note> page = window(list, body.optString("id", null), body.optBoolean("newer"), body.optInt("limit", 20));
            // Newest first.
            Collections.reverse(page);
            for (Note note : page) {
                data.put(notification(note, me));
            }
            return answer(200, uri, data);
        }
        if (update && match(uri, "notifications/*")) {
            for (Note note : notes) {
                if (note.guid.equals(p[1])) {
                    mine(me, note.to);
                    note.status = body.getString("status");
                    return answer(200, uri, notificationBasic(note));
                }
            }
            throw new ApiError(404, 4044, "No such notification");
        }
        if (update && match(uri, "users/*/providers/*")) {
            mine(me, p[1]);
            JSONObject info = body.getJSONObject("info");
            me.providerInfo.put(p[3], info);
            if (info.has("user_id")) {
                me.providers.put(p[3], info.getString("user_id"));
                providerUsers.put(p[3] + "/" + info.getString("user_id"), me.guid);
            }
            return answer(200, uri, new JSONObject());
        }
        if (read && (match(uri, "users/*/providers/*/friends") || match(uri, "users/*/providers/*/friends/summary"))) {
            mine(me, p[1]);
            JSONArray friends = new JSONArray();
            for (String friendId : providerFriends.getOrDefault(p[3] + "/" + me.providers.get(p[3]), new LinkedHashSet<>())) {
                User friend = users.get(providerUsers.getOrDefault(p[3] + "/" + friendId, ""));
                if (friend != null) {
                    friends.put(item("users/" + me.guid + "/providers/" + p[3] + "/friends/" + friendId, new JSONObject()
                            .put("provider", p[3]).put("user_provider_id", friendId).put("avatar", friend.avatar).put("display_name", friend.displayName)));
                }
            }
            return answer(200, uri, p.length == 6 ? new JSONObject().put("count", friends.length()) : friends);
        }
        if (update && match(uri, "users/*/avatar")) {
            mine(me, p[1]);
            me.avatar = storeImage(body.getString("avatar"));
            return answer(200, uri, new JSONObject().put("avatar", me.avatar));
        }
        if (create && match(uri, "users/*/pushnotifications")) {
            mine(me, p[1]);
            pushTokens.computeIfAbsent(me.guid, k -> new ArrayList<>()).add(body.getString("token"));
            return answer(201, uri, new JSONObject());
        }
        if (read && match(uri, "providers/*/users/*")) {
            return answer(200, uri, new JSONObject().put("guid", providerUsers.containsKey(p[1] + "/" + p[3]) ? providerUsers.get(p[1] + "/" + p[3]) : JSONObject.NULL));
        }
        if (match(uri, "discussions/*") && (read || create)) {
            Act parent = games.containsKey(p[1]) ? null : act(p[1]);
            if (create) {
                if (me == null) {
                    throw new ApiError(401, 4031, "A user must be signed in");
                }
                Act act = new Act();
                act.guid = newGuid();
                act.game = parent == null ? p[1] : parent.game;
                act.parent = parent == null ? null : parent.guid;
                act.owner = me.guid;
                act.text = body.optString("comment", null);
                act.tags = body.optString("tags", null);
                act.image = body.has("image") ? storeImage(body.getString("image")) : null;
                if ((act.text == null || act.text.isEmpty()) && act.image == null) {
                    throw new ApiError(400, 4001, "Nothing to post");
                }
                activities.add(act);
                if (parent != null && !parent.owner.equals(me.guid)) {
                    notify(parent.owner, "comment", me.guid, parent.guid);
                }
                return answer(201, "activities/" + act.guid, activity(act, me));
            }
            String group = body.optString("group", null);
            List<Act> list = new ArrayList<>();
            for (Act act : activities) {
                if (parent == null ? act.game.equals(p[1]) && act.parent == null && (group == null || act.tags != null && Arrays.asList(act.tags.split(",")).contains(group))
                        : parent.guid.equals(act.parent)) {
                    list.add(act);
                }
            }
            JSONArray data = new JSONArray();
            List<Act> page = window(list, body.optString("id", null), body.optBoolean("newer"), parent == null ? body.optInt("limit", 15) : COMMENTS_PAGE);
            // The feed is newest first, comments oldest first.
            if (parent == null) {
                Collections.reverse(page);
            }
            for (Act act : page) {
                data.put(item("activities/" + act.guid, activity(act, me)));
            }
            return answer(200, uri, data);
        }
        if (read && match(uri, "activities/*")) {
            return answer(200, uri, activity(act(p[1]), me));
        }
        if (read && match(uri, "activities/*/likes")) {
            List<User> list = new ArrayList<>();
            for (String guid : act(p[1]).likes) {
                list.add(users.get(guid));
            }
            return answer(200, uri, entities(list, body.optInt("offset"), me));
        }
        if ((create || delete) && match(uri, "activities/*/likes")) {
            Act act = act(p[1]);
            if (me == null) {
                throw new ApiError(401, 4031, "A user must be signed in");
            }
            String type = act.parent == null ? "like" : "like_comment";
            if (create && act.likes.add(me.guid) && !act.owner.equals(me.guid)) {
                notify(act.owner, type, me.guid, act.guid);
            } else if (delete && act.likes.remove(me.guid)) {
                unnotify(type, me.guid, act.guid);
            }
            JSONObject data = activity(act, me);
            return answer(200, uri, new JSONObject().put("likesCount", data.get("likesCount")).put("likeStatus", data.get("likeStatus")));
        }
        if (uri.equals("saves") && (read || update)) {
            if (me == null || session.game == null) {
                throw new ApiError(401, 4032, "Saves need a signed-in user and an authenticated game");
            }
            String key = session.game + "/" + me.guid + "/" + body.optString("id");
            if (update) {
                saves.put(key, body.getString("data"));
                return answer(200, uri, new JSONObject());
            } else if (!saves.containsKey(key)) {
                throw new ApiError(404, 4045, "Nothing saved");
            }
            return answer(200, uri, saves.get(key));
        }
        if (create && match(uri, "invites/*")) {
            invites.add(new JSONObject().put("provider", p[1]).put("user", me == null ? JSONObject.NULL : me.guid)
                    .put("invite_id", body.opt("invite_id")).put("user_provider_ids", body.opt("user_provider_ids")));
            return answer(201, uri, new JSONObject());
        }
        throw new ApiError(404, 4040, "No such endpoint: " + operation + " " + uri);
    }

    private static boolean match(String uri, String pattern) {
        String[] parts = uri.split("/"), patterns = pattern.split("/");
        if (parts.length != patterns.length) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            if (!patterns[i].equals("*") && !patterns[i].equals(parts[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The page of list (oldest first) next to the item with guid id: the limit items after it when
     * newer, before it otherwise, the last limit items when id is null or unknown.
     */
    private static <T extends Item> List<T> window(List<T> list, String id, boolean newer, int limit) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).guid.equals(id)) {
                index = i;
            }
        }
        int from = index < 0 ? Math.max(0, list.size() - limit) : newer ? index + 1 : Math.max(0, index - limit);
        int to = index < 0 ? list.size() : newer ? Math.min(list.size(), index + 1 + limit) : index;
        return new ArrayList<>(list.subList(from, to));
    }

    private static JSONObject answer(int responseCode, String uri, Object data) throws JSONException {
        return new JSONObject().put("responseCode", responseCode).put("uri", uri).put("ttl", 3600).put("data", data);
    }

    private static JSONObject item(String uri, Object data) throws JSONException {
        return new JSONObject().put("uri", uri).put("data", data);
    }

    private void own(Sess session, String guid) throws ApiError {
        if (!session.guid.equals(guid)) {
            throw new ApiError(403, 4033, "Not this request's session");
        }
    }

    private void mine(User me, String guid) throws ApiError {
        if (me == null) {
            throw new ApiError(401, 4031, "A user must be signed in");
        } else if (!me.guid.equals(guid)) {
            throw new ApiError(403, 4030, "Only the signed-in user's own data");
        }
    }

    private Game game(String guid) throws ApiError {
        if (!games.containsKey(guid)) {
            throw new ApiError(404, 4041, "No such game");
        }
        return games.get(guid);
    }

    private User user(String guid) throws ApiError {
        if (!users.containsKey(guid)) {
            throw new ApiError(404, 4042, "No such user");
        }
        return users.get(guid);
    }

    private Act act(String guid) throws ApiError {
        for (Act act : activities) {
            if (act.guid.equals(guid)) {
                return act;
            }
        }
        throw new ApiError(404, 4043, "No such activity");
    }

    private User findUser(String username, String email) {
        for (User user : users.values()) {
            if ((username != null && username.equalsIgnoreCase(user.username)) || (email != null && email.equalsIgnoreCase(user.email))) {
                return user;
            }
        }
        return null;
    }

    /**
     * A user registered with a password has secret sha1(password + salt); one made by a provider
     * gets a server password and secret sha1(salt + password), as the SDK computes them.
     */
    private User newUser(String displayName, String username, String email, String password) {
        User user = new User();
        user.guid = newGuid();
        user.displayName = displayName;
        user.username = username;
        user.email = email;
        user.salt = newGuid();
        if (username == null) {
            user.password = password;
            user.secret = sha1(user.salt + password);
        } else {
            user.secret = sha1(password + user.salt);
        }
        users.put(user.guid, user);
        return user;
    }

    private void notify(String to, String type, String origin, String subject) {
        Note note = new Note();
        note.guid = newGuid();
        note.to = to;
        note.type = type;
        note.origin = origin;
        note.subject = subject;
        notes.add(note);
    }

    private void unnotify(String type, String origin, String subject) {
        notes.removeIf(note -> note.type.equals(type) && note.origin.equals(origin) && note.subject.equals(subject));
    }

    private String storeImage(String base64) {
        String id = newGuid();
        images.put(id, Base64.getMimeDecoder().decode(base64));
        return root() + IMAGES.substring(1) + id;
    }

    private JSONObject gameBasic(Game game) throws JSONException {
        return new JSONObject().put("guid", game.guid).put("display_name", game.name).put("avatar", "")
                .put("properties", new JSONObject().put("invite_subject", "Play [APP_NAME] with me")
                        .put("invite_text", "[USER_NAME] invites you to [APP_NAME]: [APP_INVITE_URL]")
                        .put("invite_image", "").put("sdk_disabled", false))
                .put("invite_url", root() + "invite/" + game.guid);
    }

    private JSONObject userBasic(User user) throws JSONException {
        return new JSONObject().put("guid", user.guid).put("display_name", user.displayName).put("avatar", user.avatar)
                .put("properties", new JSONObject()).put("invite_url", root() + "invite/" + user.guid);
    }

    private JSONObject relationship(User user, User viewer) throws JSONException {
        return item("users/" + user.guid + "/relationship", new JSONObject().put("following", viewer != null && follows.contains(viewer.guid + " " + user.guid)));
    }

    /**
     * The data of an Entity: the user and whether the viewer follows it.
     */
    private JSONObject entity(User user, User viewer) throws JSONException {
        return new JSONObject().put("user", item("users/" + user.guid + "/basic", userBasic(user))).put("relationshipStatus", relationship(user, viewer));
    }

    private JSONArray entities(List<User> list, int offset, User viewer) throws JSONException {
        JSONArray array = new JSONArray();
        for (User user : list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + USERS_PAGE))) {
            array.put(item("users/" + user.guid, entity(user, viewer)));
        }
        return array;
    }

    private JSONObject listBasic(User user) throws JSONException {
        return item("users/" + user.guid + "/listbasic", new JSONObject().put("guid", user.guid).put("display_name", user.displayName).put("avatar", user.avatar));
    }

    private JSONObject forLists(User user) throws JSONException {
        return item("users/" + user.guid + "/forlists", new JSONObject().put("user", listBasic(user)));
    }

    /**
     * The data of an Activity as the viewer sees it.
     */
    private JSONObject activity(Act act, User viewer) throws JSONException {
        String uri = "activities/" + act.guid;
        int comments = 0;
        for (Act comment : activities) {
            if (act.guid.equals(comment.parent)) {
                comments++;
            }
        }
        JSONObject properties = new JSONObject().put("text", act.text);
        if (act.image != null) {
            properties.put("image_list", new JSONArray().put(act.image));
        }
        return new JSONObject()
                .put("activity", item(uri + "/basic", new JSONObject().put("guid", act.guid).put("created_date", act.created)
                        .put("is_comment", act.parent == null ? "0" : "1").put("properties", properties)))
                .put("relations", new JSONObject().put("data", new JSONObject().put("owner", new JSONObject().put("data",
                        new JSONObject().put("user", listBasic(users.get(act.owner)))))))
                .put("commentsCount", item(uri + "/commentssummary", new JSONObject().put("count", comments)))
                .put("likesCount", item(uri + "/likessummary", new JSONObject().put("count", act.likes.size())))
                .put("likeStatus", item(uri + "/likestatus", new JSONObject().put("liked", viewer != null && act.likes.contains(viewer.guid))));
    }

    private JSONObject notificationBasic(Note note) throws JSONException {
        return item("notifications/" + note.guid + "/basic", new JSONObject().put("guid", note.guid).put("type", note.type)
                .put("created_date", note.created).put("status", note.status));
    }

    private JSONObject notification(Note note, User viewer) throws ApiError, JSONException {
        JSONObject subject = note.type.equals("follow") ? forLists(users.get(note.origin))
                : item("activities/" + note.subject, activity(act(note.subject), viewer));
        return item("notifications/" + note.guid, new JSONObject().put("notification", notificationBasic(note))
                .put("relations", new JSONObject().put("data", new JSONObject().put("origin", forLists(users.get(note.origin))).put("subject", subject))));
    }

    private String newGuid() {
        byte[] bytes = new byte[10];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    /**
     * Lowercase hex SHA-1 of the UTF-8 text, as com.peldelix.sdk.Utilities.sha1.
     */
    static String sha1(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
