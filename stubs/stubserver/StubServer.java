/*
 * Stand-in for the servers the app talks to, on loopback only: the OneSDK server (order sync,
 * history, popup config, the anti-addiction endpoints and the H5 verification page) and the
 * game's own servers that MUtils names (exchange codes, pay records, the BI log, two test paths).
 * Every answer is computed from the request and data.json beside this file; `log` keeps each
 * request's path and body (the BI log's data decoded). `hour` sets the time of day the
 * anti-addiction answers use (null: the clock). Order sync applies data.json's pay_limit: closed 1
 * answers 1055 with closed_text, a payfee above single_fen 1057, and a month's synced total above
 * month_fen 1056.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer implements HttpHandler {
    public final JSONObject data;
    public final List<String> log = new CopyOnWriteArrayList<>();
    public volatile Integer hour;

    private final HttpServer server;
    private final Set<String> usedCodes = new HashSet<>();
    private final List<String> payRecords = new ArrayList<>();
    private final Map<String, Integer> usedSeconds = new HashMap<>();
    private final Map<String, Long> lastReport = new HashMap<>();
    private final Map<YearMonth, Long> monthFen = new HashMap<>();
    private int orderCount;

    public StubServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/data.json")), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The OneSDK host, for onesdk_config.json's server_path.
     */
    public String url() {
        return "http://127.0.0.1:" + port() + "/onesdk/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(body));
        String answer;
        int status = 200;
        try {
            synchronized (this) {
                answer = answer(path, params);
            }
        } catch (JSONException | RuntimeException e) {
            answer = e.toString();
            status = 500;
        }
        if (answer == null) {
            answer = "not found";
            status = 404;
        }
        if (path.endsWith("/alonedudailog") && params.get("data") != null) {
            body = new String(Base64.getDecoder().decode(params.get("data")), "UTF-8");
        }
        log.add(path + " " + body);
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", (path.contains("/h5/") ? "text/html" : "text/plain") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answer(String path, Map<String, String> p) throws JSONException {
        String uid = String.valueOf(p.get("uid"));
        if (path.endsWith("/order/sync")) {
            String payfee = String.valueOf(p.get("payfee"));
            if (!payfee.matches("[1-9][0-9]*")) {
                return new JSONObject().put("errno", 1002).put("errmsg", "invalid payfee: " + payfee).toString();
            }
            JSONObject limit = data.getJSONObject("pay_limit");
            long fee = Long.parseLong(payfee);
            YearMonth now = YearMonth.now();
            long month = monthFen.getOrDefault(now, 0L);
            if (limit.getInt("closed") == 1) {
                return new JSONObject().put("errno", 1055).put("errmsg", limit.getJSONObject("closed_text").toString()).toString();
            } else if (fee > limit.getLong("single_fen")) {
                return new JSONObject().put("errno", 1057).put("errmsg", "单笔充值超过" + limit.getLong("single_fen") + "分").toString();
            } else if (month + fee > limit.getLong("month_fen")) {
                return new JSONObject().put("errno", 1056).put("errmsg", "本月充值超过" + limit.getLong("month_fen") + "分").toString();
            }
            monthFen.put(now, month + fee);
            return new JSONObject().put("errno", 0).put("oneSDKOrderNo", "OS" + System.currentTimeMillis() + "-" + (++orderCount)).toString();
        } else if (path.endsWith("/history/save")) {
            return new JSONObject().put("errno", 0).put("type", p.get("type")).toString();
        } else if (path.endsWith("/popup/config")) {
            JSONObject popups = new JSONObject(data.getJSONObject("popups").toString());
            JSONArray list = popups.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                String url = list.getJSONObject(i).optString("url");
                if (!url.isEmpty() && !url.startsWith("http")) {
                    list.getJSONObject(i).put("url", url() + url);
                }
            }
            return popups.toString();
        } else if (path.endsWith("/addiction/verifyIsOpen")) {
            return new JSONObject().put("errno", 0).put("is_need_verify", data.getJSONObject("verify").getInt("is_need_verify")).toString();
        } else if (path.endsWith("/addiction/certificationState")) {
            if (!data.getString("app_key").equals(p.get("uapi_key"))) {
                return new JSONObject().put("errno", 1003).put("errmsg", "unknown app key").toString();
            }
            return new JSONObject(data.getJSONObject("verify").toString()).put("errno", 0).toString();
        } else if (path.endsWith("/addiction/identityInfo")) {
            int age = age(realNameBirthday(uid));
            return new JSONObject().put("errno", 0).put("is_realname", age < 0 ? "0" : "1")
                    .put("is_adult", age >= 18 ? "1" : "0").put("age", Math.max(age, 0)).put("unionid", "U" + uid).toString();
        } else if (path.endsWith("/addiction/certificationInfo")) {
            String birthday = p.containsKey("birthday") ? p.get("birthday") : realNameBirthday(uid);
            int age = age(birthday);
            int level = age < 0 ? -1 : age >= 18 ? 1 : age >= 16 ? 2 : age >= 8 ? 3 : 4;
            return new JSONObject().put("errno", 0).put("errmsg", "ok").put("age", age).put("hasAdult", level)
                    .put("unionid", "U" + uid).toString();
        } else if (path.endsWith("/addiction/gameState") || path.endsWith("/addiction/getOnlineTime")) {
            return onlineTime(uid);
        } else if (path.endsWith("/addiction/onlineTime")) {
            long now = System.currentTimeMillis();
            Long last = lastReport.put(uid, now);
            usedSeconds.put(uid, used(uid) + (last == null ? 0 : (int) ((now - last) / 1000)));
            return onlineTime(uid);
        } else if (path.endsWith("/h5/certification")) {
            return "<html><body><h3>实名认证 " + p.get("action") + " " + p.get("period") + "</h3>"
                    + "<input id=\"age\" type=\"number\" placeholder=\"年龄\">"
                    + "<button onclick=\"OneSDKJs.transferAge(document.getElementById('age').value)\">提交</button></body></html>";
        } else if (path.contains("/h5/")) {
            return "<html><body><h3>" + path.substring(path.lastIndexOf('/') + 1) + "</h3></body></html>";
        } else if (path.endsWith("/Game/VerifyCodeService")) {
            String code = p.get("verifycode");
            String reward = data.getJSONObject("codes").optString(code, null);
            return reward != null && usedCodes.add(code) ? reward : "0";
        } else if (path.endsWith("/addPayInf")) {
            payRecords.add(p.toString());
            return "ok";
        } else if (path.matches(".*/GamePayCallBack/\\w+/get/\\d+")) {
            int index = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            return index >= 1 && index <= payRecords.size() ? payRecords.get(index - 1) : "0";
        } else if (path.matches(".*/GamePayCallBack/\\w+/test")) {
            return "ok " + p.get("gameName");
        } else if (path.endsWith("/alonedudailog")) {
            return p.get("data") == null ? "0" : "ok";
        }
        return null;
    }

    /**
     * is_use 0 in the rest hours (22:00 to 8:00), 2 when the day's allowance is used, else 1;
     * total_duration is the seconds left.
     */
    private String onlineTime(String uid) throws JSONException {
        int h = hour != null ? hour : LocalTime.now().getHour();
        int left = Math.max(data.getInt("allowance_seconds") - used(uid), 0);
        int isUse = h >= 22 || h < 8 ? 0 : left == 0 ? 2 : 1;
        return new JSONObject().put("errno", 0).put("is_use", isUse).put("total_duration", left).toString();
    }

    private int used(String uid) {
        Integer used = usedSeconds.get(uid);
        JSONObject player = data.optJSONObject("players").optJSONObject(uid);
        return used != null ? used : player == null ? 0 : player.optInt("used");
    }

    private String realNameBirthday(String uid) {
        JSONObject player = data.optJSONObject("players").optJSONObject(uid);
        return player != null && player.optInt("realname") == 1 ? player.optString("birthday") : null;
    }

    /**
     * Whole years since a yyyy-MM-dd birthday; -1 when there is none.
     */
    private static int age(String birthday) {
        if (birthday == null || birthday.isEmpty()) {
            return -1;
        }
        return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        for (int n; (n = in.read(bytes)) != -1; ) {
            buffer.write(bytes, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
