// Stand-in for the ad-config server that the app's two URLs name (http://ads-config.example/...):
// a small HTTP server on 127.0.0.1 port 80. The name reaches it through the JVM's
// -Djdk.net.hosts.file setting (stubs/hosts). It reads the posted "packagename" and answers from
// the JSON config it is handed, {"package name": [entries]}: {"success":1,"data":[entries]} for a
// known package, {"success":0} for another; a config that does not parse gets a 500 answer.
package adsconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsConfigServer implements HttpHandler {
    private final HttpServer server;
    private final String config;

    private AdsConfigServer(String config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Serves the given JSON config until stop(). */
    public static AdsConfigServer start(String config) throws IOException {
        return new AdsConfigServer(config);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String packageName = null;
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && keyValue[0].equals("packagename")) {
                packageName = URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
            }
        }
        int status = 200;
        String answer;
        try {
            JSONObject packages = new JSONObject(config);
            JSONObject result = new JSONObject();
            if (packageName != null && packages.has(packageName)) {
                result.put("success", 1);
                result.put("data", packages.getJSONArray(packageName));
            } else {
                result.put("success", 0);
            }
            answer = result.toString();
        } catch (JSONException e) {
            status = 500;
            answer = "Bad config: " + e.getMessage();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
