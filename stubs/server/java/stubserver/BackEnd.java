// Stand-in for the app's back ends: one small HTTP server that answers every path the app calls (whatever host the
// app names), from in-memory records seeded from seed/*.json, storing what the app posts. Each area's paths are in
// a Routes class of its own; start it alone with: BackEnd <port>.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackEnd {

    /** One path's handler: returns what is sent back (a Reply, a JsonElement, a String or an object for Gson). */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** A reply with a status other than 200 or a body of another type. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, Object body) {
            return new Reply(status, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;

    public BackEnd() {
        store = Store.seeded();
        Auth.routes(this);
        DashboardRoutes.routes(this);
        TaskRoutes.routes(this);
        ComplaintRoutes.routes(this);
        InspectionRoutes.routes(this);
        RevenueRoutes.routes(this);
        FileRoutes.routes(this);
        ProfileRoutes.routes(this);
    }

    public void on(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts on 127.0.0.1 at the port (0: a free one). */
    public BackEnd start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            // A path with ids answers the route written with "*" for its last segment or for its numeric segments.
            Route route = routes.getOrDefault(req.path, routes.getOrDefault(req.path.replaceFirst("[^/]+$", "*"),
                    routes.get(req.path.replaceAll("/\\d+(?=/|$)", "/*"))));
            reply = route == null ? Reply.json(404, Map.of("error", true, "message", "Not found"))
                    : toReply(route.handle(req));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Map.of("error", true, "message", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply toReply(Object result) {
        if (result instanceof Reply) return (Reply) result;
        if (result instanceof String) {
            return new Reply(200, "text/html; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8));
        }
        return Reply.json(200, result instanceof JsonElement ? result : GSON.toJsonTree(result));
    }

    public static void main(String[] args) throws IOException {
        BackEnd backEnd = new BackEnd().start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("back end on " + backEnd.url());
    }
}
