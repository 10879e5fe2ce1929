// Stand-in for the teaching cloud (the space API that CloudUtil calls): textbooks, chapters, lessons, teacher
// info, classes and their PCs, versions, uploads, feedback and events, from stubs/data/cloud/space.json.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static standin.cloud.CloudServer.GSON;
import static standin.cloud.CloudServer.body;
import static standin.cloud.CloudServer.root;
import static standin.cloud.CloudServer.str;

/**
 * Answers for the token's user. Relative downloadUrl values in the data are served under /files/;
 * uploaded files are kept in memory and served under /files/uploads/.
 */
public class Space {
    public static final String SPACE_API = "/space/apis/v1.0/";
    private final CloudServer cloud;
    private final JsonObject data;
    /** Version records, the last one of a package being its latest; uploads are added. */
    public final List<JsonObject> versions = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> feedbacks = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    Space(CloudServer cloud) throws IOException {
        this.cloud = cloud;
        data = GSON.fromJson(CloudServer.read(new File(cloud.dataDir, "space.json")), JsonObject.class);
        for (JsonElement v : data.getAsJsonArray("versions")) versions.add(v.getAsJsonObject());
        cloud.route(SPACE_API, this::call);
        cloud.server.createContext("/files/uploads/", this::upload);
    }

    Object call(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().substring(SPACE_API.length());
        JsonObject user = cloud.user(ex);
        JsonObject teacher = data.getAsJsonObject("teachers").getAsJsonObject(str(user, "userId"));
        if (teacher == null) teacher = new JsonObject();
        switch (call) {
            case "udmp/event":
                events.add(body(ex));
                return null;
            case "lesson/latest-edit":
                JsonObject latest = teacher.getAsJsonObject("latest");
                if (latest == null) return null;
                JsonObject book = book(latest.get("bookId").getAsInt());
                JsonObject chapter = new JsonObject();
                chapter.add("chapterId", latest.get("chapterId"));
                chapter.addProperty("name", chapterName(book.getAsJsonArray("chapters"), latest.get("chapterId").getAsInt()));
                JsonObject filter = new JsonObject();
                filter.add("textbook", textbook(book));
                filter.add("chapter", chapter);
                return filter;
            case "lesson/detail":
                JsonObject detail = data.getAsJsonObject("lessons").getAsJsonObject(query(ex, "chapterId"));
                return absolute(detail == null ? new JsonObject() : detail.deepCopy(), root(ex));
            case "textbook/list":
                JsonArray books = new JsonArray();
                for (JsonElement id : list(teacher, "bookIds")) books.add(textbook(book(id.getAsInt())));
                return books;
            case "textbook/chapters":
                return book(Integer.parseInt(query(ex, "bookId"))).get("chapters");
            case "teacher/info":
                JsonObject teaching = new JsonObject();
                teaching.add("subjects", list(teacher, "subjects"));
                teaching.add("classes", classes(teacher));
                JsonObject info = new JsonObject();
                info.add("schoolId", user.get("schoolId"));
                info.add("schoolName", user.get("schoolName"));
                info.add("teacher", teaching);
                return info;
            case "teacher/classes":
                return classes(teacher);
            case "class/devices":
                return classOf(query(ex, "classId")).get("devices");
            case "version/latest":
                String packageName = query(ex, "packageName");
                JsonObject last = null;
                synchronized (versions) {
                    for (JsonObject v : versions) if (packageName.equals(str(v, "packageName"))) last = v;
                }
                if (last == null) throw new CloudServer.Refused(404, "no version of " + packageName);
                return absolute(last.deepCopy(), root(ex));
            case "version/upload":
                JsonObject record = body(ex);
                record.addProperty("id", versions.size() + 1);
                record.add("schoolId", user.get("schoolId"));
                versions.add(record);
                return null;
            case "file/upload":
                String name = uploads.size() + "-" + query(ex, "name").replaceAll("[^\\w.-]", "_");
                uploads.put(name, ex.getRequestBody().readAllBytes());
                return root(ex) + "/files/uploads/" + name;
            case "feedback/add":
                JsonObject feedback = body(ex);
                feedback.add("userId", user.get("userId"));
                feedbacks.add(feedback);
                return null;
        }
        throw new CloudServer.Refused(404, "unknown call " + call);
    }

    void upload(HttpExchange ex) throws IOException {
        byte[] bytes = uploads.get(ex.getRequestURI().getPath().substring("/files/uploads/".length()));
        ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        if (bytes != null) ex.getResponseBody().write(bytes);
        ex.close();
    }

    JsonObject book(int bookId) {
        for (JsonElement b : data.getAsJsonArray("textbooks")) {
            if (b.getAsJsonObject().get("bookId").getAsInt() == bookId) return b.getAsJsonObject();
        }
        throw new CloudServer.Refused(404, "no textbook " + bookId);
    }

    static JsonObject textbook(JsonObject book) {
        JsonObject textbook = book.deepCopy();
        textbook.remove("chapters");
        return textbook;
    }

    static String chapterName(JsonArray chapters, int id) {
        for (JsonElement e : chapters) {
            JsonObject c = e.getAsJsonObject();
            String name = c.get("id").getAsInt() == id ? str(c, "name") : c.has("childs") ? chapterName(c.getAsJsonArray("childs"), id) : null;
            if (name != null) return name;
        }
        return null;
    }

    JsonObject classOf(String classId) {
        for (JsonElement c : data.getAsJsonArray("classes")) {
            if (c.getAsJsonObject().get("classId").getAsString().equals(classId)) return c.getAsJsonObject();
        }
        throw new CloudServer.Refused(404, "no class " + classId);
    }

    JsonArray classes(JsonObject teacher) {
        JsonArray classes = new JsonArray();
        for (JsonElement id : list(teacher, "classIds")) {
            JsonObject c = classOf(id.getAsString()).deepCopy();
            c.remove("devices");
            classes.add(c);
        }
        return classes;
    }

    static JsonArray list(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** Turns every relative downloadUrl in the tree into a URL of this server. */
    static JsonElement absolute(JsonElement e, String root) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) absolute(item, root);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals("downloadUrl") && !entry.getValue().getAsString().startsWith("http")) {
                    entry.setValue(new JsonPrimitive(root + "/" + entry.getValue().getAsString()));
                } else {
                    absolute(entry.getValue(), root);
                }
            }
        }
        return e;
    }

    static String query(HttpExchange ex, String key) throws UnsupportedEncodingException {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
        }
        throw new CloudServer.Refused(1004, key + " missing");
    }
}
