// Stands in for the club's REST server (and Twitter / the Facebook page feed): the server's state,
// seeded from stubs/server/seed.json, plus the objects it derives from that state on a read.
package com.synotro.clubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Everything the server keeps. Collections that are looked up are JSON objects keyed by uid
 * (devices by unique_identifier), holding the objects in the shape the app reads.
 */
public class ClubState {

    /** The app's timestamp format, e.g. 2026-12-18T14:30:00+0100. */
    public static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final DateTimeFormatter TWITTER = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    /** Seed dates: "<day offset> HH:mm" or "yyyy-MM-dd HH:mm". */
    private static final Pattern SEED_DATE = Pattern.compile("([+-]\\d+|\\d{4}-\\d\\d-\\d\\d) \\d\\d:\\d\\d");

    /** One offset for every timestamp: the JVM's current one. */
    public final ZoneOffset offset = OffsetDateTime.now().getOffset();

    public final String publicKey;
    public final JsonObject club, banners, pages, teams, matches, standings, reports, users, devices,
            follows, attendance, facebook;
    public final JsonArray news, messages, tweets;
    /** Session token -> unique_identifier of the device it was handed to. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Tokens of sessions that have expired: rejected (403) by the app-user calls, renewable by PUT api/session/. */
    public final Set<String> expired = new HashSet<>();
    /** When set, every call is answered with this HTML page and status 503, as by a proxy in front of the server. */
    public String outagePage;
    /** Uploaded chat photos by file name (served under media/). */
    public final Map<String, byte[]> media = new HashMap<>();
    private int nextId = 100;

    public ClubState() {
        JsonObject seed;
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/seed.json"))) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        toStamps(seed);
        publicKey = seed.get("public_key").getAsString();
        club = seed.getAsJsonObject("club");
        banners = seed.getAsJsonObject("banners");
        pages = seed.getAsJsonObject("pages");
        teams = seed.getAsJsonObject("teams");
        matches = seed.getAsJsonObject("matches");
        standings = seed.getAsJsonObject("standings");
        reports = seed.getAsJsonObject("reports");
        users = seed.getAsJsonObject("users");
        devices = seed.getAsJsonObject("devices");
        follows = seed.getAsJsonObject("follows");
        attendance = seed.getAsJsonObject("attendance");
        facebook = seed.getAsJsonObject("facebook");
        news = seed.getAsJsonArray("news");
        messages = seed.getAsJsonArray("messages");
        tweets = seed.getAsJsonArray("tweets");
        for (JsonElement t : tweets) {
            JsonObject tweet = t.getAsJsonObject();
            String created = OffsetDateTime.parse(str(tweet, "created_at"), STAMP).format(TWITTER);
            tweet.addProperty("created_at", created);
        }
    }

    /** Replaces every seed date below e by a timestamp. */
    private JsonElement toStamps(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : e.getAsJsonObject().entrySet()) {
                member.setValue(toStamps(member.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, toStamps(array.get(i)));
            }
        } else if (e.isJsonPrimitive() && SEED_DATE.matcher(e.getAsString()).matches()) {
            String[] parts = e.getAsString().split(" ");
            LocalDate day = parts[0].length() == 10 ? LocalDate.parse(parts[0])
                    : today().plusDays(Integer.parseInt(parts[0]));
            return new JsonPrimitive(day.atTime(LocalTime.parse(parts[1])).atOffset(offset).format(STAMP));
        }
        return e;
    }

    public LocalDate today() {
        return LocalDate.now(offset);
    }

    public String now() {
        return OffsetDateTime.now(offset).format(STAMP);
    }

    public String newId(String prefix) {
        return prefix + nextId++;
    }

    /** Creates a session for a device and returns it as the app reads it. */
    public JsonObject newSession(String uniqueIdentifier) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, uniqueIdentifier);
        JsonObject session = new JsonObject();
        session.addProperty("token", token);
        return session;
    }

    /** Whether the app-user calls accept the session token. */
    public boolean accepts(String token) {
        return sessions.containsKey(token) && !expired.contains(token);
    }

    /** The user whose e-mail address, uid or facebook id is who, or null. */
    public JsonObject findUser(String who) {
        for (JsonElement e : users.asMap().values()) {
            JsonObject u = e.getAsJsonObject();
            if (who != null && (who.equalsIgnoreCase(str(u, "email_address")) || who.equals(str(u, "uid"))
                    || who.equals(str(u, "facebook_id")))) {
                return u;
            }
        }
        return null;
    }

    public String displayName(JsonObject user) {
        String nick = str(user, "nickname");
        if (nick != null && !nick.isEmpty()) {
            return nick;
        }
        String name = (orEmpty(str(user, "firstname")) + " " + orEmpty(str(user, "lastname"))).trim();
        return name.isEmpty() ? orEmpty(str(user, "email_address")) : name;
    }

    /** A match as served: the stored fields plus message_info. */
    public JsonObject match(JsonObject stored) {
        JsonObject last = null;
        int count = 0;
        for (JsonElement e : messages) {
            if (str(stored, "uid").equals(str(e.getAsJsonObject(), "match_uid"))) {
                count++;
                last = e.getAsJsonObject();
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("count", count);
        info.addProperty("last_message", last == null ? "" : !str(last, "type").isEmpty()
                ? str(last, "type") + " " + str(last, "player_name")
                : last.get("media_url").isJsonNull() ? str(last, "message") : "Foto");
        JsonObject match = stored.deepCopy();
        match.add("message_info", info);
        return match;
    }

    /** A chat message as served: the stored fields plus the poster's name and picture. */
    public JsonObject message(JsonObject stored) {
        JsonObject user = users.getAsJsonObject(str(stored, "user_uid"));
        JsonObject message = stored.deepCopy();
        message.addProperty("user", user == null ? "" : displayName(user));
        message.addProperty("user_profile_picture", user == null ? "" : orEmpty(str(user, "profile_picture_url")));
        return message;
    }

    /** A player (type 1) or supporter (type 2); with a match uid it carries the attendance. */
    public JsonObject supporter(String userUid, int type, String matchUid) {
        JsonObject user = users.getAsJsonObject(userUid);
        JsonObject supporter = new JsonObject();
        supporter.addProperty("uid", userUid);
        supporter.addProperty("name", displayName(user));
        supporter.addProperty("type", type);
        supporter.addProperty("profile_picture_url", orEmpty(str(user, "profile_picture_url")));
        if (matchUid != null) {
            JsonObject stored = attendance.getAsJsonObject(matchUid + "/" + userUid);
            supporter.add("attendance", stored != null ? stored : attendance(false, false, false));
        }
        return supporter;
    }

    public static JsonObject attendance(boolean attends, boolean drives, boolean injured) {
        JsonObject a = new JsonObject();
        a.addProperty("attends", attends);
        a.addProperty("drives", drives);
        a.addProperty("injured", injured);
        return a;
    }

    /** A string member, or null when absent or JSON null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e instanceof JsonNull ? null : e.getAsString();
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
