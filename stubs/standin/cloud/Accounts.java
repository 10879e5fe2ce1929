// Stand-in for the cloud's sign-in service: users from stubs/data/cloud/accounts.json, one-time random
// codes, tokens with expiry times, refresh and revocation, captchas after repeated wrong passwords.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import static standin.cloud.CloudServer.GSON;
import static standin.cloud.CloudServer.str;

/**
 * A user is the JSON object of the data file, kept in memory with what the app changes; the password
 * is held only as its hash.
 */
public class Accounts {
    public static final long TOKEN_LIFE = 2 * 3600_000L;
    public static final long REFRESH_LIFE = 7 * 24 * 3600_000L;
    /** Wrong passwords in a row after which a login needs a captcha. */
    public static final int MAX_FAILURES = 2;
    /** Added to this server's clock: a negative value issues tokens as if earlier. */
    public volatile long clockOffset;

    private final Map<String, JsonObject> byAccount = new HashMap<>(), byUserId = new HashMap<>();
    private final Map<String, String> rndValues = new HashMap<>(), captchas = new HashMap<>(), devices = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Session> byToken = new HashMap<>(), byRefreshToken = new HashMap<>();
    private final Random random = new Random();
    private String lastCaptchaText;

    static class Session {
        transient JsonObject user;
        String token, refreshToken;
        long creatTime, tokenExpire, refreshExpire;
    }

    public Accounts(JsonArray users) {
        for (JsonElement e : users) {
            JsonObject user = e.getAsJsonObject();
            user.addProperty("passHash", hash(user.remove("password").getAsString()));
            byAccount.put(str(user, "account"), user);
            byUserId.put(str(user, "userId"), user);
        }
    }

    /** UPPERHEX(SHA256(text)), the hash the app's LoginRequestV2 uses. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) o.add(key, from.get(key));
        }
        return o;
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized JsonObject user(String account) {
        return byAccount.get(account);
    }

    /** The user of a live token, or null. */
    public synchronized JsonObject userOf(String token) {
        Session s = byToken.get(token);
        return s != null && s.tokenExpire > now() ? s.user : null;
    }

    /** 1001 for a token that has expired, 1002 for one this server does not know. */
    public synchronized int tokenError(String token) {
        return byToken.containsKey(token) ? 1001 : 1002;
    }

    public synchronized void revoke(String token) {
        Session s = byToken.remove(token);
        if (s != null) byRefreshToken.remove(s.refreshToken);
    }

    public synchronized JsonObject rndCode() {
        JsonObject o = new JsonObject();
        o.addProperty("rndKey", UUID.randomUUID().toString());
        o.addProperty("rndValue", Long.toHexString(random.nextLong()));
        rndValues.put(str(o, "rndKey"), str(o, "rndValue"));
        return o;
    }

    /** The text of the captcha handed out last, as a person reads it off the image. */
    public synchronized String lastCaptchaText() {
        return lastCaptchaText;
    }

    public synchronized JsonObject captcha() {
        lastCaptchaText = String.format("%04d", random.nextInt(10000));
        JsonObject o = new JsonObject();
        o.addProperty("captchaId", UUID.randomUUID().toString());
        o.addProperty("captcha", "data:image/png;base64," + png(lastCaptchaText));
        captchas.put(str(o, "captchaId"), lastCaptchaText);
        return o;
    }

    /** accessWord = hash(hash(password) + rndValue); rndKey names the rndValue, which serves once. */
    public synchronized JsonObject login(String rndKey, JsonObject in, boolean withCaptcha) {
        String rndValue = rndValues.remove(rndKey);
        if (rndValue == null) throw new CloudServer.Refused(1005, "random code invalid");
        String account = str(in, "account");
        if (withCaptcha) {
            String text = captchas.remove(str(in, "captchaId"));
            if (text == null || !text.equals(str(in, "captcha"))) throw new CloudServer.Refused(1003, "wrong captcha");
        } else if (failures.getOrDefault(account, 0) >= MAX_FAILURES) {
            throw new CloudServer.Refused(310, "captcha needed");
        }
        JsonObject user = byAccount.get(account);
        if (user == null || !hash(str(user, "passHash") + rndValue).equals(str(in, "accessWord"))) {
            int failed = failures.merge(account, 1, Integer::sum);
            throw failed >= MAX_FAILURES && !withCaptcha ? new CloudServer.Refused(310, "captcha needed")
                    : new CloudServer.Refused(1007, "wrong account or password");
        }
        failures.remove(account);
        devices.put(str(in, "deviceId"), str(user, "userId"));
        JsonObject o = new JsonObject();
        o.add("user", pick(user, "userId", "userName", "avatar", "account", "schoolId", "schoolName", "role", "privacyApprove"));
        o.add("tokenInfo", GSON.toJsonTree(issue(user)));
        return o;
    }

    /** Signs in again, without a password, a user who signed in on this device before. */
    public synchronized JsonObject silentLogin(String userId, String deviceId) {
        JsonObject user = byUserId.get(userId);
        if (user == null || !userId.equals(devices.get(deviceId))) throw new CloudServer.Refused(1007, "silent login refused");
        Session s = issue(user);
        JsonObject u = pick(user, "userId", "userName", "avatar", "role", "privacyApprove");
        u.addProperty("userAccount", str(user, "account"));
        u.addProperty("token", s.token);
        u.addProperty("refreshToken", s.refreshToken);
        u.addProperty("expired", s.tokenExpire);
        JsonObject o = new JsonObject();
        o.addProperty("valid", true);
        o.add("user", u);
        return o;
    }

    public synchronized Session refresh(String refreshToken) {
        Session s = byRefreshToken.get(refreshToken);
        if (s == null) throw new CloudServer.Refused(1002, "refresh token invalid");
        if (s.refreshExpire <= now()) throw new CloudServer.Refused(1001, "refresh token expired");
        revoke(s.token);
        return issue(s.user);
    }

    /** With an rndKey the old password comes as hash(hash(old) + rndValue), else as hash(old). */
    public synchronized void changePassword(JsonObject user, String rndKey, String oldProof, String newHash) {
        String expected = str(user, "passHash");
        if (rndKey != null) {
            String rndValue = rndValues.remove(rndKey);
            expected = rndValue == null ? null : hash(expected + rndValue);
        }
        if (expected == null || !expected.equals(oldProof) || newHash == null) throw new CloudServer.Refused(1007, "wrong password");
        user.addProperty("passHash", newHash);
    }

    private Session issue(JsonObject user) {
        Session s = new Session();
        s.user = user;
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.refreshToken = UUID.randomUUID().toString().replace("-", "");
        s.creatTime = now();
        s.tokenExpire = s.creatTime + TOKEN_LIFE;
        s.refreshExpire = s.creatTime + REFRESH_LIFE;
        byToken.put(s.token, s);
        byRefreshToken.put(s.refreshToken, s);
        return s;
    }

    // Seven-segment digits drawn with rectangles, so no font is needed.
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[][] SEGMENTS = {{0, 0, 12, 3}, {9, 0, 3, 12}, {9, 12, 3, 12}, {0, 21, 12, 3}, {0, 12, 3, 12}, {0, 0, 3, 12}, {0, 11, 12, 3}};

    static String png(String digits) {
        BufferedImage image = new BufferedImage(20 * digits.length() + 8, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < digits.length(); i++) {
            int lit = DIGITS[digits.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((lit >> s & 1) != 0) {
                    int[] r = SEGMENTS[s];
                    g.fillRect(6 + 20 * i + r[0], 6 + r[1], r[2], r[3]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
