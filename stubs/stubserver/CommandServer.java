package stubserver;

import static com.up7723.http.keep.OkhttpRequestDefUtil.CODE_NO_DATA;
import static com.up7723.http.keep.OkhttpRequestDefUtil.CODE_SUCCESS;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the command-code server, which is not rebuilt here. It answers transform/gtl and
 * transform/gcl from a JSON data file that holds, per game id, its "types" (id, title) and its
 * "commands" (id, type, code, content). Run with the data file and a port.
 */
public class CommandServer {

    public static final int PAGE_SIZE = 20;

    public static void main(String[] args) throws IOException {
        start(args[0], Integer.parseInt(args[1]));
        System.out.println("Command server on port " + args[1] + " with " + args[0]);
    }

    public static HttpServer start(String dataFile, int port) throws IOException {
        JsonObject games = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        // The game's types, or no data for an unknown game.
        server.createContext("/transform/gtl", exchange -> {
            JsonObject game = games.getAsJsonObject(query(exchange).getOrDefault("game_id", ""));
            reply(exchange, game == null ? new JsonArray() : game.getAsJsonArray("types"));
        });
        // One page of the game's commands of a type ("0" for all) whose content or code holds
        // key_word.
        server.createContext("/transform/gcl", exchange -> {
            Map<String, String> query = query(exchange);
            JsonObject game = games.getAsJsonObject(query.getOrDefault("game_id", ""));
            String type = query.getOrDefault("type", "0");
            String keyWord = query.getOrDefault("key_word", "");
            int first = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * PAGE_SIZE;
            JsonArray matches = new JsonArray();
            JsonArray page = new JsonArray();
            if (game != null) {
                for (JsonElement element : game.getAsJsonArray("commands")) {
                    JsonObject command = element.getAsJsonObject();
                    if ((type.equals("0") || type.equals(command.get("type").getAsString()))
                            && (command.get("content").getAsString().contains(keyWord)
                            || command.get("code").getAsString().contains(keyWord))) {
                        matches.add(command);
                    }
                }
            }
            for (int i = first; i < matches.size() && i < first + PAGE_SIZE; i++) {
                page.add(matches.get(i));
            }
            reply(exchange, page);
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** Rows go out as data; none gives the no-data answer. */
    private static void reply(HttpExchange exchange, JsonArray rows) throws IOException {
        JsonObject body = new JsonObject();
        if (rows.isEmpty()) {
            body.addProperty("code", CODE_NO_DATA);
            body.addProperty("msg", "no data");
        } else {
            body.addProperty("code", CODE_SUCCESS);
            body.addProperty("msg", "ok");
            body.add("data", rows);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
