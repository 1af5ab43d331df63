/*
 * STAND-IN for the game's own server, which cannot be had here: the login check (uid and token
 * checked against the account server stand-in), check_pay.php, create_order.php and the role
 * data, answering "code" "0" or another code with a reason. It serves the paths that leidianSDK
 * builds, "//" included, and shares the account server stand-in's process and port.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GameServerStub implements HttpHandler {
    private final AccountServerStub accounts;
    private final Gson gson = new Gson();
    /** channel uid to game uid */
    private final Map<String, String> gameUids = new HashMap<>();
    private final Set<String> orders = new HashSet<>();
    private final Map<String, Map<String, String>> roles = new HashMap<>();

    GameServerStub(AccountServerStub accounts) {
        this.accounts = accounts;
    }

    @Override
    public void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = AccountServerStub.parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> reply = new HashMap<>();
        synchronized (this) {
            if (path.endsWith("/login.php")) {
                if (accounts.checkToken(p.get("uid"), p.get("token"))) {
                    String gameUid = gameUids.computeIfAbsent(p.get("uid"), uid -> "g" + uid);
                    reply.put("code", "0");
                    reply.put("data", Map.of("uid", gameUid, "channel_uid", p.get("uid")));
                } else {
                    reply.put("code", "1");
                    reply.put("msg", "登录校验失败");
                }
            } else if (path.endsWith("/check_pay.php")) {
                boolean known = gameUids.containsValue(p.get("s_uid"));
                reply.put("code", known ? "0" : "1");
                reply.put("msg", known ? "ok" : "用户未登录");
            } else if (path.endsWith("/create_order.php")) {
                boolean fresh = gameUids.containsValue(p.get("s_uid")) && orders.add(p.get("orderId"));
                reply.put("code", fresh ? "0" : "2");
                reply.put("msg", fresh ? "ok" : "订单无效或已存在");
            } else if (path.endsWith("/role.php")) {
                roles.put(p.get("roleid"), p);
                reply.put("code", "0");
            } else {
                reply.put("code", "404");
            }
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    public synchronized Map<String, String> getRole(String roleId) {
        return roles.get(roleId);
    }
}
