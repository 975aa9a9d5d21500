// Stand-in for the trakt.tv server, which can't be reached from here: a small HTTP server on
// 127.0.0.1 for the calls the app makes (the OAuth authorize page and token exchange,
// users/settings, sync/watched/movies, sync/history and sync/history/remove), keeping a watched
// set per access token. Point the app at it with -Dtrakt.site=URL -Dtrakt.api=URL (README).
package traktserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All paths go through handle: the OAuth paths hand out one-time codes and fresh tokens, and every
 * other path needs a Bearer token whose watched set it reads or changes.
 */
public class TraktServer {

    private final HttpServer server;
    private final String userName;
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    /** The watched TMDB ids of each access token. */
    private final Map<String, Set<Integer>> watched = new ConcurrentHashMap<>();

    /** Port 0 takes a free port. Every sign-in is the account named userName. */
    public TraktServer(int port, String userName) throws IOException {
        this.userName = userName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TraktServer server = new TraktServer(args.length > 0 ? Integer.parseInt(args[0]) : 8085, args.length > 1 ? args[1] : "trakt-user");
        System.out.println("trakt stand-in at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Set<Integer> watched(String accessToken) {
        return watched.get(accessToken);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        switch (path) {
            case "/oauth/authorize":
                // Signs the user in at once and sends the browser back to the app.
                String code = UUID.randomUUID().toString();
                codes.add(code);
                exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?code=" + code
                        + "&state=" + URLEncoder.encode(String.valueOf(query.get("state")), "UTF-8"));
                reply(exchange, 302, null);
                return;
            case "/oauth/token":
                // The code comes from the query string, and the client id, secret and any body are
                // ignored, while real trakt reads them from a JSON POST body.
                if (!codes.remove(String.valueOf(query.get("code")))) {
                    JsonObject error = new JsonObject();
                    error.addProperty("error", "invalid_grant");
                    reply(exchange, 401, error);
                    return;
                }
                String accessToken = UUID.randomUUID().toString();
                watched.put(accessToken, ConcurrentHashMap.newKeySet());
                JsonObject token = new JsonObject();
                token.addProperty("access_token", accessToken);
                token.addProperty("token_type", "bearer");
                // No refresh_token or created_at is sent, unlike real trakt's token reply.
                token.addProperty("expires_in", 7776000);
                token.addProperty("scope", "public");
                reply(exchange, 200, token);
                return;
        }

        // The trakt-api-key and trakt-api-version headers are never checked here, unlike real
        // trakt.
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Set<Integer> movies = authorization == null ? null : watched.get(authorization.replaceFirst("^Bearer ", ""));
        if (movies == null) {
            reply(exchange, 401, new JsonObject());
            return;
        }
        JsonObject answer = new JsonObject();
        switch (path) {
            case "/users/settings":
                JsonObject user = new JsonObject();
                user.addProperty("username", userName);
                answer.add("user", user);
                reply(exchange, 200, answer);
                return;
            case "/sync/watched/movies":
                JsonArray list = new JsonArray();
                for (int id : movies) {
                    JsonObject ids = new JsonObject();
                    ids.addProperty("tmdb", id);
                    JsonObject movie = new JsonObject();
                    movie.add("ids", ids);
                    JsonObject entry = new JsonObject();
                    entry.addProperty("plays", 1);
                    entry.add("movie", movie);
                    list.add(entry);
                }
                reply(exchange, 200, list);
                return;
            case "/sync/history":
            case "/sync/history/remove":
                boolean add = path.equals("/sync/history");
                int changed = 0;
                JsonObject items = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                for (JsonElement movie : items.getAsJsonArray("movies")) {
                    int id = movie.getAsJsonObject().getAsJsonObject("ids").get("tmdb").getAsInt();
                    if (add ? movies.add(id) : movies.remove(id)) changed++;
                }
                JsonObject count = new JsonObject();
                count.addProperty("movies", changed);
                count.addProperty("episodes", 0);
                // The reply has no not_found section, which real trakt includes.
                answer.add(add ? "added" : "deleted", count);
                reply(exchange, add ? 201 : 200, answer);
                return;
            default:
                reply(exchange, 404, new JsonObject());
        }
    }

    private static Map<String, String> parse(String rawQuery) throws IOException {
        if (rawQuery == null) return Collections.emptyMap();
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
