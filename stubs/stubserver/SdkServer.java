/*
 * Stand-in for the SDK's server (online ad config, region list, game update, order and
 * subscription checks), on the address of the basic config's SERVER_URL. It answers from the data
 * files in stubs/data, checks each request's sign, and reports every order and subscription unpaid
 * unless a test's own call (markPaid) marked its purchase token paid.
 */
package stubserver;

import com.drateno.sdk.kit.MD5EncodeUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {
    private static final Map<String, String> paidTokens = new ConcurrentHashMap<>();
    private static HttpServer server;

    /**
     * For tests only: the purchase with this token is paid, under this store order id.
     */
    public static void markPaid(String purchaseToken, String orderId) {
        paidTokens.put(purchaseToken, orderId);
    }

    public static synchronized void start() throws IOException {
        Properties config = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get("src/main/assets/basic_config.properties"))) {
            config.load(in);
        }
        URL url = new URL(config.getProperty("SERVER_URL"));
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer;
                try (InputStream in = exchange.getRequestBody()) {
                    answer = answer(exchange.getRequestURI().getPath().substring(1),
                            new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))).toString();
                } catch (JSONException e) {
                    answer = error("bad request: " + e.getMessage());
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        paidTokens.clear();
    }

    private static Object answer(String action, JSONObject body) throws JSONException, IOException {
        JSONObject data = body.getJSONObject("data");
        String sign = body.optString("sign");
        switch (action) {
            case "order_verify": {
                if (!sign.equals(MD5EncodeUtil.MD5Encode("payment" + data.optString("orderid")))) {
                    return error("sign error");
                }
                String token = data.getJSONObject("extra").optString("purchaseToken");
                // status 3: paid; 1: not paid.
                return ok().put("status", paidTokens.containsKey(token) ? "3" : "1");
            }
            case "subscription_query": {
                if (!sign.equals(MD5EncodeUtil.MD5Encode("payment" + data.optString("subscription_id") + data.optLong("timestamp")))) {
                    return error("sign error");
                }
                String orderId = paidTokens.get(data.optString("token"));
                if (orderId == null) {
                    return error("subscription not paid");
                }
                long now = System.currentTimeMillis();
                return ok().put("orderId", orderId).put("startTimestamp", now).put("endTimestamp", now + 30L * 24 * 3600 * 1000);
            }
            case "region_list":
            case "game_update":
            case "ad_config": {
                String appKey = data.optString("game_appkey");
                if (!sign.equals(MD5EncodeUtil.MD5Encode(action + appKey + data.optLong("timestamp")))) {
                    return error("sign error");
                }
                JSONObject table = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/" + action + ".json")), StandardCharsets.UTF_8));
                String key = action.equals("region_list") ? data.optString("region_group") : appKey;
                if (!table.has(key)) {
                    return error("nothing for " + key);
                }
                String field = action.equals("region_list") ? "regions" : action.equals("game_update") ? "update" : "config";
                return ok().put(field, table.get(key));
            }
            default:
                return error("unknown action " + action);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_code", "0");
    }

    private static String error(String message) {
        return "{\"error_code\":\"1\",\"error\":" + JSONObject.quote(message) + "}";
    }
}
