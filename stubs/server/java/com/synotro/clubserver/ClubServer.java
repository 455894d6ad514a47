// Stands in for the club's REST server, Twitter's REST API (under twitter/1.1/) and the Facebook
// page feed (under facebook/): an in-process HTTP server on 127.0.0.1:18089 for tests and the app.
// Like the club server, it pushes each new chat item to the registered devices.
package com.synotro.clubserver;

import static com.synotro.clubserver.ClubState.str;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/**
 * Answers every call of server-api.md from {@link ClubState}. Replies are JSON envelopes
 * {code, message, errors, data} with code = HTTP status; the reads that DAOs take from the top
 * level get the payload's keys merged in too.
 */
public class ClubServer {

    public static final int PORT = 18089;
    public static final String BASE_URL = "http://localhost:" + PORT + "/";

    private static final String[] USER_FIELDS = {"firstname", "lastname", "nickname", "email_address",
            "facebook_id", "profile_picture_url"};
    /** Stat codes "1".."8" as posted, by the names the chat shows. */
    private static final String[] STAT_TYPES = {"", "Goal", "YellowCard", "RedCard", "Substitution", "Injury",
            "Corner", "FreeKick", "Penalty"};
    /** The message fields a chat push carries (README, "Push extras"). */
    private static final List<String> PUSH_FIELDS = Arrays.asList("uid", "post_date", "user", "user_profile_picture",
            "player_name", "message", "media_url", "type", "team_name");
    private static final DateTimeFormatter RESULT_DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private static final String HTTP_SERVER = "com.synotro.clubserver.http", OWNER = "com.synotro.clubserver.owner";

    private static ClubServer instance;

    private final List<Route> routes = new ArrayList<>();
    private ClubState state;

    /**
     * Starts the server once per JVM; later calls return the running one. Robolectric loads this
     * class once per sandbox, so the one HttpServer is kept in the system properties and serves the
     * instance of the class that called start() last.
     */
    public static ClubServer start() {
        Properties global = System.getProperties();
        synchronized (global) {
            if (instance == null) {
                instance = new ClubServer();
            }
            if (global.get(OWNER) != instance) {
                HttpServer http = (HttpServer) global.get(HTTP_SERVER);
                if (http == null) {
                    http = listen();
                    global.put(HTTP_SERVER, http);
                } else {
                    http.removeContext("/");
                }
                http.createContext("/", instance::handle);
                global.put(OWNER, instance);
            }
            return instance;
        }
    }

    public static ClubServer get() {
        return start();
    }

    /** Re-seeds the state, dropping everything written since. */
    public synchronized void reset() {
        state = new ClubState();
    }

    public synchronized ClubState state() {
        return state;
    }

    private ClubServer() {
        reset();
        route("PUT", "api/session/", this::renewSession);
        route("POST", "api/device/", this::registerDevice);
        route("POST", "api/device/ownership/", this::deviceOwnership);
        route("GET", "api/appuser/followedteams/{key}/{user}", this::followedTeams);
        route("POST", "api/appuser/followedteams/", this::saveFollowedTeams);
        route("GET", "api/appuser/{who}/{token}", this::getUser);
        route("POST", "api/appuser/", this::createUser);
        route("PUT", "api/appuser/", this::updateUser);
        route("GET", "api/club/news/{key}/{feed}", this::news);
        route("GET", "api/club/news/{key}/{feed}/{count}", this::news);
        route("GET", "api/club/{key}", r -> ok(state.club));
        route("GET", "api/banner/{key}", this::banners);
        route("GET", "api/team/supporters/{key}/{team}", this::supporters);
        route("GET", "api/team/supporters/{key}/{team}/{match}", this::supporters);
        route("POST", "api/team/follow/", this::followTeam);
        route("GET", "api/team/{key}", r -> ok(new JsonArray(), state.teams.asMap().values()));
        route("GET", "api/team/{key}/{team}", this::team);
        route("GET", "api/standings/{key}/{team}", this::standings);
        route("GET", "api/match/cancellation/{key}/{days}", r -> matches(r, true));
        route("POST", "api/match/attend/", this::attend);
        route("GET", "api/match/{key}/{days}", r -> matches(r, false));
        route("GET", "api/match/{key}/{uids}/{days}", r -> matches(r, false));
        route("GET", "api/result/reports/{key}/{team}", this::reports);
        route("GET", "api/result/{key}", this::results);
        route("GET", "api/result/{key}/{team}", this::results);
        route("GET", "api/message/{key}/{match}", this::messages);
        route("GET", "api/message/{key}/{match}/{after}", this::messages);
        route("POST", "api/message/", this::postMessage);
        route("GET", "images/{file}", this::image);
        route("GET", "media/{file}", this::media);
        route("GET", "pages/{file}", this::page);
        route("GET", "twitter/1.1/statuses/user_timeline.json", this::userTimeline);
        route("GET", "twitter/1.1/search/tweets.json", this::searchTweets);
        route("GET", "facebook/{page}", this::facebookFeed);
    }

    private static HttpServer listen() {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "club-server");
            thread.setDaemon(true);
            return thread;
        }));
        // Started from a daemon thread so that the server's dispatcher thread is one too and does
        // not keep the JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return http;
    }

    // ---- session, device, app user

    private Reply renewSession(Req r) {
        String device = state.sessions.remove(r.in.get("token"));
        return device == null ? error(404, "Unknown session") : ok(state.newSession(device));
    }

    private Reply registerDevice(Req r) {
        JsonObject device = new JsonObject();
        for (String field : new String[] {"unique_identifier", "token", "team_uid", "user_uid", "type"}) {
            device.addProperty(field, r.get(field));
        }
        device.addProperty("push_enabled", "1".equals(r.get("push_enabled")));
        state.devices.add(r.get("unique_identifier"), device);
        return ok(state.newSession(r.get("unique_identifier")));
    }

    private Reply deviceOwnership(Req r) {
        JsonObject device = state.devices.getAsJsonObject(r.get("unique_identifier"));
        if (device == null) {
            return error(404, "Unknown device");
        }
        device.addProperty("user_uid", r.get("user_uid"));
        return ok(JsonNull.INSTANCE);
    }

    private Reply getUser(Req r) {
        if (!state.accepts(r.in.get("token"))) {
            return error(403, "Unknown session");
        }
        JsonObject user = state.findUser(r.in.get("who"));
        return user == null ? error(404, "Unknown user") : okMerged(user);
    }

    private Reply createUser(Req r) {
        if (!state.accepts(r.in.get("token"))) {
            return error(403, "Unknown session");
        }
        if (r.get("email_address") != null && state.findUser(r.get("email_address")) != null) {
            return error(409, "E-mail address already in use");
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", state.newId("u"));
        for (String field : USER_FIELDS) {
            user.addProperty(field, r.get(field));
        }
        state.users.add(str(user, "uid"), user);
        return ok(user);
    }

    private Reply updateUser(Req r) {
        if (!state.accepts(r.in.get("token"))) {
            return error(403, "Unknown session");
        }
        JsonObject user = r.get("user_uid") != null ? state.users.getAsJsonObject(r.get("user_uid"))
                : state.findUser(r.get("email_address"));
        if (user == null) {
            return error(404, "Unknown user");
        }
        for (String field : USER_FIELDS) {
            if (r.in.containsKey(field)) {
                user.addProperty(field, r.in.get(field));
            }
        }
        return ok(user);
    }

    private Reply saveFollowedTeams(Req r) {
        if (!state.users.has(r.get("user_uid"))) {
            return error(404, "Unknown user");
        }
        JsonArray followed = new JsonArray();
        for (String team : r.in.getOrDefault("team_uids", "").split(",")) {
            if (state.teams.has(team)) {
                followed.add(team);
            }
        }
        state.follows.add(r.get("user_uid"), followed);
        return ok(JsonNull.INSTANCE);
    }

    private Reply followedTeams(Req r) {
        JsonArray teams = new JsonArray();
        JsonArray followed = state.follows.getAsJsonArray(r.in.get("user"));
        for (JsonElement uid : followed == null ? new JsonArray() : followed) {
            teams.add(state.teams.get(uid.getAsString()));
        }
        return ok(teams);
    }

    // ---- club, news, teams

    private Reply banners(Req r) {
        JsonArray sets = new JsonArray();
        sets.add(state.banners);
        return ok(sets);
    }

    /** Feed 0 is all feeds; newest first, at most {count} items. */
    private Reply news(Req r) {
        String feed = r.in.get("feed");
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement item : state.news) {
            if (feed.equals("0") || feed.equals(str(item.getAsJsonObject(), "feed"))) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparing((JsonElement item) -> str(item.getAsJsonObject(), "publish_date")).reversed());
        int count = r.in.containsKey("count") ? Integer.parseInt(r.in.get("count")) : items.size();
        return ok(new JsonArray(), items.subList(0, Math.min(count, items.size())));
    }

    private Reply team(Req r) {
        JsonElement team = state.teams.get(r.in.get("team"));
        return team == null ? error(404, "Unknown team") : ok(team);
    }

    /** Sets the device's own team. */
    private Reply followTeam(Req r) {
        JsonObject device = state.devices.getAsJsonObject(r.get("unique_identifier"));
        JsonElement team = state.teams.get(r.get("team_uid"));
        if (device == null || team == null) {
            return error(404, "Unknown device or team");
        }
        device.addProperty("team_uid", r.get("team_uid"));
        return ok(team);
    }

    /**
     * Players: users owning a device whose own team is the team. Supporters: other users
     * following it. With a match, every entry carries its attendance.
     */
    private Reply supporters(Req r) {
        String team = r.in.get("team"), match = r.in.get("match");
        if (!state.teams.has(team) || match != null && !state.matches.has(match)) {
            return error(404, "Unknown team or match");
        }
        Set<String> players = new LinkedHashSet<>();
        for (JsonElement d : state.devices.asMap().values()) {
            String user = str(d.getAsJsonObject(), "user_uid");
            if (team.equals(str(d.getAsJsonObject(), "team_uid")) && state.users.has(user)) {
                players.add(user);
            }
        }
        JsonObject data = new JsonObject();
        data.add("players", new JsonArray());
        data.add("supporters", new JsonArray());
        for (String user : players) {
            data.getAsJsonArray("players").add(state.supporter(user, 1, match));
        }
        for (Map.Entry<String, JsonElement> follow : state.follows.entrySet()) {
            if (!players.contains(follow.getKey()) && state.users.has(follow.getKey())
                    && follow.getValue().getAsJsonArray().contains(new JsonPrimitive(team))) {
                data.getAsJsonArray("supporters").add(state.supporter(follow.getKey(), 2, match));
            }
        }
        return ok(data);
    }

    private Reply standings(Req r) {
        if (!state.teams.has(r.in.get("team"))) {
            return error(404, "Unknown team");
        }
        JsonArray table = state.standings.getAsJsonArray(r.in.get("team"));
        return ok(table == null ? new JsonArray() : table);
    }

    // ---- matches, results, reports

    /**
     * Matches keyed by team uid. days > 0: from today for that many days; days < 0: that many days
     * before today; 0: today.
     */
    private Reply matches(Req r, boolean cancelledOnly) {
        int days = Integer.parseInt(r.in.get("days"));
        LocalDate today = state.today();
        String from = (days < 0 ? today.plusDays(days) : today).toString();
        String to = (days > 0 ? today.plusDays(days) : days < 0 ? today : today.plusDays(1)).toString();
        List<String> uids = r.in.containsKey("uids") ? Arrays.asList(r.in.get("uids").split(",")) : null;
        JsonObject byTeam = new JsonObject();
        for (JsonElement e : state.matches.asMap().values()) {
            JsonObject match = e.getAsJsonObject();
            String day = str(match, "start_date").substring(0, 10), team = str(match, "team_uid");
            if (day.compareTo(from) >= 0 && day.compareTo(to) < 0 && (uids == null || uids.contains(team))
                    && (!cancelledOnly || match.get("cancelled").getAsBoolean())) {
                if (!byTeam.has(team)) {
                    byTeam.add(team, new JsonArray());
                }
                byTeam.getAsJsonArray(team).add(state.match(match));
            }
        }
        return okMerged(byTeam);
    }

    private Reply attend(Req r) {
        String match = r.get("match_uid"), user = r.get("user_uid");
        if (!state.matches.has(match) || !state.users.has(user)) {
            return error(404, "Unknown match or user");
        }
        JsonObject a = ClubState.attendance("1".equals(r.get("attends")), "1".equals(r.get("drives")),
                "1".equals(r.get("injured")));
        state.attendance.add(match + "/" + user, a);
        return ok(a);
    }

    /** Played matches (those with a result) keyed by dd-MM-yyyy. */
    private Reply results(Req r) {
        List<String> uids = r.in.containsKey("team") ? Arrays.asList(r.in.get("team").split(",")) : null;
        JsonObject byDay = new JsonObject();
        for (JsonElement e : state.matches.asMap().values()) {
            JsonObject match = e.getAsJsonObject();
            String team = str(match, "team_uid");
            if (match.has("result") && (uids == null || uids.contains(team))) {
                String day = LocalDate.parse(str(match, "start_date").substring(0, 10)).format(RESULT_DAY);
                String ours = str(state.club, "name") + " " + str(match, "team_name");
                String theirs = str(match, "opponent_team_name");
                JsonObject result = new JsonObject();
                result.addProperty("teams", match.get("location").getAsInt() == 0 ? ours + " - " + theirs : theirs + " - " + ours);
                result.addProperty("result", str(match, "result"));
                result.addProperty("team_uid", team);
                if (!byDay.has(day)) {
                    byDay.add(day, new JsonArray());
                }
                byDay.getAsJsonArray(day).add(result);
            }
        }
        return okMerged(byDay);
    }

    /** The one bare-array answer (ResultDAO.getWrittenReports reads a top-level array). */
    private Reply reports(Req r) {
        if (!state.teams.has(r.in.get("team"))) {
            return error(404, "Unknown team");
        }
        JsonArray reports = state.reports.getAsJsonArray(r.in.get("team"));
        return json(200, reports == null ? new JsonArray() : reports);
    }

    // ---- live chat

    /** The chat of a match, oldest first; with {after}, only the messages after that one. */
    private Reply messages(Req r) {
        String match = r.in.get("match"), after = r.in.get("after");
        if (!state.matches.has(match)) {
            return error(404, "Unknown match");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : state.messages) {
            JsonObject message = e.getAsJsonObject();
            if (match.equals(str(message, "match_uid"))) {
                if (after == null) {
                    list.add(state.message(message));
                } else if (after.equals(str(message, "uid"))) {
                    after = null;
                }
            }
        }
        return ok(list);
    }

    /** Text (type ""), photo (multipart part "media") or stat (type "1".."8"). */
    private Reply postMessage(Req r) {
        String match = r.get("match_uid"), user = r.get("user_uid");
        if (!state.matches.has(match) || !state.users.has(user)) {
            return error(404, "Unknown match or user");
        }
        String type = ClubState.orEmpty(r.get("type"));
        JsonObject message = new JsonObject();
        message.addProperty("uid", state.newId("msg"));
        message.addProperty("match_uid", match);
        message.addProperty("user_uid", user);
        message.addProperty("post_date", state.now());
        message.addProperty("type", type.matches("[1-8]") ? STAT_TYPES[Integer.parseInt(type)] : type);
        message.addProperty("message", ClubState.orEmpty(r.get("message")));
        message.addProperty("player_name", ClubState.orEmpty(r.get("player_name")));
        message.addProperty("team_name", ClubState.orEmpty(r.get("team_name")));
        if (r.media != null) {
            String file = str(message, "uid") + ".jpg";
            state.media.put(file, r.media);
            message.addProperty("media_url", BASE_URL + "media/" + file);
        } else {
            message.add("media_url", JsonNull.INSTANCE);
        }
        state.messages.add(message);
        push(message);
        return ok(state.message(message));
    }

    /**
     * Sends a new chat item to each device with pushes on and a push token, as the push service
     * would: a RECEIVE intent for the app, which runs in this process, broadcast on its main thread.
     */
    private void push(JsonObject stored) {
        JsonObject match = state.matches.getAsJsonObject(str(stored, "match_uid"));
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, JsonElement> field : state.message(stored).entrySet()) {
            if (PUSH_FIELDS.contains(field.getKey()) && !field.getValue().isJsonNull()) {
                push.putExtra(field.getKey(), field.getValue().getAsString());
            }
        }
        push.putExtra("match", state.match(match).toString()).putExtra("team_uid", str(match, "team_uid"));
        // One broadcast is posted for each device with pushes on and a token, and all of them
        // reach the one app in this process. So two such devices make the app get the same message
        // twice, whereas the push service delivers one copy to each device.
        for (JsonElement e : state.devices.asMap().values()) {
            JsonObject device = e.getAsJsonObject();
            if (device.get("push_enabled").getAsBoolean() && !ClubState.orEmpty(str(device, "token")).isEmpty()) {
                new android.os.Handler(Looper.getMainLooper()).post(() -> {
                    Context app = RuntimeEnvironment.getApplication();
                    app.sendBroadcast(new Intent(push).setPackage(app.getPackageName()).addCategory(app.getPackageName()));
                });
            }
        }
    }

    // ---- files

    private Reply image(Req r) throws IOException {
        Path file = Paths.get("stubs/server/images", r.in.get("file"));
        return Files.isRegularFile(file) ? new Reply(200, "image/png", Files.readAllBytes(file)) : error(404, "No such image");
    }

    private Reply media(Req r) {
        byte[] photo = state.media.get(r.in.get("file"));
        return photo != null ? new Reply(200, "image/jpeg", photo) : error(404, "No such photo");
    }

    private Reply page(Req r) {
        String html = str(state.pages, r.in.get("file"));
        return html != null ? new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF_8)) : error(404, "No such page");
    }

    // ---- Twitter and Facebook stand-ins

    private Reply userTimeline(Req r) {
        // This stub returns every tweet whose user's screen_name matches, ignoring case, however
        // many there are, and it checks no authorization. Twitter's user_timeline returns 20 by
        // default and at most 200, and honours count, since_id and max_id.
        JsonArray tweets = new JsonArray();
        for (JsonElement tweet : state.tweets) {
            if (str(tweet.getAsJsonObject().getAsJsonObject("user"), "screen_name").equalsIgnoreCase(r.in.get("screen_name"))) {
                tweets.add(tweet);
            }
        }
        return json(200, tweets);
    }

    /**
     * A missing q becomes "", which every text contains, so all tweets are returned here; Twitter
     * answers an error when q is absent. Matching is a case-insensitive substring test on the
     * text, not Twitter's search, and count is ignored.
     */
    private Reply searchTweets(Req r) {
        String q = r.in.getOrDefault("q", "");
        JsonArray tweets = new JsonArray();
        for (JsonElement tweet : state.tweets) {
            if (str(tweet.getAsJsonObject(), "text").toLowerCase().contains(q.toLowerCase())) {
                tweets.add(tweet);
            }
        }
        // max_id and since_id are always 0, and completed_in is fixed. Twitter reports the ids
        // bounding the returned tweets and the time the query took.
        JsonObject meta = new JsonObject();
        meta.addProperty("completed_in", 0.01);
        meta.addProperty("count", tweets.size());
        meta.addProperty("max_id", 0);
        meta.addProperty("query", q);
        meta.addProperty("refresh_url", "");
        meta.addProperty("since_id", 0);
        JsonObject result = new JsonObject();
        result.add("statuses", tweets);
        result.add("search_metadata", meta);
        return json(200, result);
    }

    /**
     * The posts come wrapped in this server's code, message, errors and data envelope, and an
     * unknown page gives an empty list. The Graph API page feed answers data with paging at
     * /{page}/feed, and it returns an error for an unknown page.
     */
    private Reply facebookFeed(Req r) {
        JsonArray posts = state.facebook.getAsJsonArray(r.in.get("page"));
        return ok(posts == null ? new JsonArray() : posts);
    }

    // ---- routing and replies

    private interface Handler {
        Reply handle(Req r) throws IOException;
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }
    }

    private void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(new Req(exchange));
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        // One request per connection: the clients' pooled connections are not reused across requests.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    /** First route whose method, literal segments and segment count match; {x} segments become inputs. */
    private Reply dispatch(Req r) throws IOException {
        if (state.outagePage != null) {
            return new Reply(503, "text/html; charset=utf-8", state.outagePage.getBytes(UTF_8));
        }
        String[] path = r.path.split("/");
        for (Route route : routes) {
            if (!route.method.equals(r.method) || route.parts.length != path.length) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            boolean matches = true;
            for (int i = 0; i < path.length && matches; i++) {
                if (route.parts[i].startsWith("{")) {
                    params.put(route.parts[i].substring(1, route.parts[i].length() - 1), path[i]);
                } else {
                    matches = route.parts[i].equals(path[i]);
                }
            }
            if (matches) {
                r.in.putAll(params);
                synchronized (this) {
                    String key = r.in.containsKey("key") ? r.in.get("key") : r.in.get("public_key");
                    if (key != null && !key.equals(state.publicKey)) {
                        return error(404, "Unknown club");
                    }
                    return route.handler.handle(r);
                }
            }
        }
        return error(404, "Not found");
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(UTF_8));
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("errors", code == 200 ? JsonNull.INSTANCE : new JsonPrimitive(message));
        o.add("data", data);
        return o;
    }

    private static Reply ok(JsonElement data) {
        return json(200, envelope(200, "", data));
    }

    private static Reply ok(JsonArray array, Iterable<JsonElement> items) {
        items.forEach(array::add);
        return ok(array);
    }

    /** Envelope plus the payload's keys at the top level. */
    private static Reply okMerged(JsonObject data) {
        JsonObject o = envelope(200, "", data);
        data.entrySet().forEach(member -> o.add(member.getKey(), member.getValue()));
        return json(200, o);
    }

    private static Reply error(int code, String message) {
        return json(code, envelope(code, message, JsonNull.INSTANCE));
    }

    /** A request: path, and one map of path placeholders, query and form fields. */
    private static class Req {
        private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

        final String method, path;
        final Map<String, String> in = new HashMap<>();
        byte[] media;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().substring(1);
            form(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else {
                form(new String(body, UTF_8));
            }
        }

        /** A field's value, null when absent or empty. */
        String get(String key) {
            String value = in.get(key);
            return value == null || value.isEmpty() ? null : value;
        }

        private void form(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                in.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }

        /** Text parts become fields; the one file part is kept as media. */
        private void multipart(byte[] body, String boundary) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) {
                    continue;
                }
                byte[] content = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
                if (part.substring(0, split).contains("filename=")) {
                    media = content;
                } else {
                    in.put(name.group(1), new String(content, UTF_8));
                }
            }
        }
    }
}
