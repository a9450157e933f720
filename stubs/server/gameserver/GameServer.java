// Stand-in for the game's server (stubs/, see README): a small HTTP server on this machine that
// answers the JSON requests HttpConnection posts, from their own fields, keeps the records and
// totals it is sent in memory, and serves those records as the page WebRecordsPage shows.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    private final HttpServer server;
    private final List<JSONObject> received = new ArrayList<>();
    private final Map<String, Integer> totals = new HashMap<>();

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the port, or on a free one for port 0. */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    /** The address the app is pointed at: it posts to url() + "request.php". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/balda/";
    }

    /** Every request it accepted (answered with code 0), oldest first. */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        String type = "application/json; charset=utf-8";
        if ("POST".equals(exchange.getRequestMethod())) {
            reply = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } else {
            reply = recordsPage();
            type = "text/html; charset=utf-8";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String body) {
        try {
            JSONObject request = new JSONObject(body);
            JSONObject reply = new JSONObject().put("code", 0);
            switch (request.getString("action")) {
                case "add_word":
                case "remove_word":
                    request.getString("word");
                    break;
                case "add_record":
                    request.getInt("score");
                    break;
                case "add_player_score":
                    String id = request.getString("player_id");
                    int old = totals.containsKey(id) ? totals.get(id) : 0;
                    totals.put(id, Math.max(old, request.getInt("total_score")));
                    reply.put("aaData", new JSONObject().put("old_total_score", old));
                    break;
                default:
                    return "{\"code\":2}";
            }
            received.add(request);
            return reply.toString();
        } catch (JSONException e) {
            return "{\"code\":1}";
        }
    }

    private synchronized String recordsPage() {
        List<JSONObject> sorted = new ArrayList<>();
        for (JSONObject request : received) {
            if (request.optString("action").equals("add_record")) {
                sorted.add(request);
            }
        }
        sorted.sort((a, b) -> b.optInt("score") - a.optInt("score"));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Records</title></head><body><table>"
                + "<tr><th>Player</th><th>Score</th><th>Field</th><th>Words</th></tr>");
        for (JSONObject r : sorted) {
            page.append("<tr><td>").append(escape(r.optString("player")))
                    .append("</td><td>").append(r.optInt("score"))
                    .append("</td><td>").append(r.optInt("field_size"))
                    .append("</td><td>").append(escape(r.optString("words"))).append("</td></tr>");
        }
        return page.append("</table></body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in at " + server.url());
    }
}
