// Stand-in for the school cloud the app signs in to: one small HTTP server (JDK httpserver, gson) serving
// the account API, the log upload and the envConfig answer from the data files in stubs/data/cloud.
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Every handler answers {"code","msg","data"}: what it returns is the data of a 1000 answer, a thrown
 * Refused is its code and message. Run by itself: main(port), default 8090; tests use start(0).
 */
public class CloudServer {
    public static final Gson GSON = new Gson();
    public static final String ACCOUNT_API = "/apis/v1.0/";
    public static final String DEVICE_API = "/devicemanager/apis/v1.0/";
    public static final String ENV_CONFIG = "/smartclass/api/v0/common/envConfig";

    public final File dataDir = new File(System.getProperty("cloud.data", "stubs/data/cloud"));
    public final Accounts accounts;
    /** Every log row the app has uploaded, in order. */
    public final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<>());
    public final Space space;
    private final JsonArray avatars;
    final HttpServer server;

    public interface Handler {
        Object handle(HttpExchange exchange) throws IOException;
    }

    /** An answer other than success. */
    public static class Refused extends RuntimeException {
        final int code;

        public Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public CloudServer(int port) throws IOException {
        JsonObject data = GSON.fromJson(read(new File(dataDir, "accounts.json")), JsonObject.class);
        accounts = new Accounts(data.getAsJsonArray("users"));
        avatars = data.getAsJsonArray("avatars");
        server = HttpServer.create(new InetSocketAddress(port), 0);
        route(ACCOUNT_API, this::account);
        route(DEVICE_API + "logs/sync-logs", this::syncLogs);
        route(ENV_CONFIG, this::envConfig);
        server.createContext("/files/", this::file);
        space = new Space(this);
    }

    public static CloudServer start(int port) throws IOException {
        CloudServer cloud = new CloudServer(port);
        cloud.server.start();
        return cloud;
    }

    public static void main(String[] args) throws IOException {
        CloudServer cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Cloud stand-in on port " + cloud.port() + ", data in " + cloud.dataDir.getAbsolutePath());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String path, Handler handler) {
        server.createContext(path, exchange -> {
            try {
                reply(exchange, 1000, "ok", handler.handle(exchange));
            } catch (Refused r) {
                reply(exchange, r.code, r.getMessage(), null);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
    }

    public static void reply(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", GSON.toJsonTree(data));
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The JSON object a request sends; empty when it sends none. */
    public static JsonObject body(HttpExchange exchange) {
        JsonObject body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        return body != null ? body : new JsonObject();
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The user whose token the request carries; refused with 1001 (expired) or 1002 (unknown). */
    public JsonObject user(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authentication");
        JsonObject user = accounts.userOf(token);
        if (user == null) throw new Refused(accounts.tokenError(token), "token invalid");
        return user;
    }

    /** Scheme, host and port the request was sent to. */
    public static String root(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    Object account(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().substring(ACCOUNT_API.length());
        JsonObject in = body(ex);
        String rndKey = ex.getRequestHeaders().getFirst("rndKey");
        switch (call) {
            case "auth/rnd-code":
                return accounts.rndCode();
            case "auth/captcha":
                return accounts.captcha();
            case "auth/login":
            case "auth/login-apd":
            case "auth/login-v3":
            case "auth/login-ap":
                return accounts.login(rndKey, in, call.endsWith("-ap"));
            case "auth/logout":
            case "auth/logout-v3":
                accounts.revoke(ex.getRequestHeaders().getFirst("Authentication"));
                return null;
            case "auth/ref-token":
            case "auth/ref-token-v3":
                return accounts.refresh(str(in, "refreshToken"));
            case "user/silent-login":
                return accounts.silentLogin(str(in, "userId"), str(in, "deviceId"));
        }
        JsonObject user = user(ex);
        switch (call) {
            case "privacy/update":
                user.addProperty("privacyApprove", in.get("userChoice").getAsInt() == 1);
                user.add("privacyVersion", in.get("privacyVersion"));
                return null;
            case "user/get":
                return Accounts.pick(user, "userName", "userId", "email", "phone", "avatar", "account");
            case "student/get-info":
                return Accounts.pick(user, "userName", "userId", "email", "phone", "avatar", "account",
                        "schoolId", "schoolName", "classId", "className", "parents");
            case "user/update":
                for (String key : new String[]{"userName", "email", "phone", "avatar"}) {
                    if (in.has(key)) user.add(key, in.get(key));
                }
                return null;
            case "user/get-avatars":
                JsonArray list = new JsonArray();
                for (JsonElement e : avatars) {
                    JsonObject avatar = e.getAsJsonObject().deepCopy();
                    avatar.addProperty("avatar", root(ex) + "/" + str(avatar, "avatar"));
                    list.add(avatar);
                }
                return list;
            case "user/default-avatar":
                user.add("avatar", in.get("avatar"));
                return null;
            case "user/update-my-pass":
                accounts.changePassword(user, null, Accounts.hash(str(in, "oldPassword")), Accounts.hash(str(in, "newPassword")));
                return null;
            case "auth/update-my-pass":
                accounts.changePassword(user, rndKey, str(in, "oldAccessWord"), str(in, "newAccessWord"));
                return null;
        }
        throw new Refused(404, "unknown call " + call);
    }

    Object syncLogs(HttpExchange ex) throws IOException {
        Reader reader = new InputStreamReader(new GZIPInputStream(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (JsonElement row : GSON.fromJson(reader, JsonArray.class)) {
            logs.add(row.getAsJsonObject());
        }
        return null;
    }

    /** Any environment name is this server. */
    Object envConfig(HttpExchange ex) {
        String query = ex.getRequestURI().getQuery();
        if (query == null || !query.startsWith("env=") || query.length() == 4) throw new Refused(1004, "env missing");
        JsonObject env = new JsonObject();
        env.addProperty("name", query.substring(4));
        for (String key : new String[]{"classUrl", "mdmUrl", "udmpUrl", "spaceUrl"}) {
            env.addProperty(key, root(ex));
        }
        return env;
    }

    /** Files under the data folder's files/, such as the avatars. */
    void file(HttpExchange ex) throws IOException {
        File file = new File(dataDir, ex.getRequestURI().getPath().substring(1));
        if (ex.getRequestURI().getPath().contains("..") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), ex.getResponseBody());
        }
        ex.close();
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
