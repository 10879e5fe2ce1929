/* Stand-in for the classroom PC program, a host these machines lack: it speaks the phone's protocol
 * (frames, heartbeats, files, speed test) from the data in stubs/data/pc and keeps what the phone sends. */
package standin.pc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

public class ClassroomPc {
    private static final Gson GSON = new Gson();
    private final String host;
    private final int port;
    private final File dataDir;
    private JsonObject data;
    private final List<File> pages = new ArrayList<>();
    private final List<byte[]> frames = new ArrayList<>();
    private ServerSocket server;
    private ScheduledExecutorService timer;
    private File recvDir;
    private volatile Link link;
    private int screenStatus = 1;
    boolean log;
    /** While set, files are kept but not answered, as by a busy PC: the phone waits for the 105. */
    public volatile boolean holdFiles;
    private final Map<Integer, Integer> counts = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> last = new ConcurrentHashMap<>();
    private final Map<Integer, File> files = new ConcurrentHashMap<>();
    private final List<Integer> seen = Collections.synchronizedList(new ArrayList<>());

    public ClassroomPc(String host, int port, File dataDir) {
        this.host = host;
        this.port = port;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        String host = System.getProperty("pc.host", "127.0.0.1");
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("pc.port", "20001"));
        ClassroomPc pc = new ClassroomPc(host, port, new File(args.length > 1 ? args[1] : System.getProperty("pc.data", "stubs/data/pc")));
        pc.log = true;
        pc.start();
        System.out.println("Classroom PC on " + host + ":" + pc.port() + "; type: send 2003|2008|2061|2059|2254, send 202|200 [bytes], quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) {
                pc.stop();
                return;
            }
            try {
                System.out.println(pc.command(line) ? "sent" : "not sent (no phone, or not a command)");
            } catch (NumberFormatException e) {
                System.out.println("not a command");
            }
        }
    }

    public ClassroomPc start() throws IOException {
        data = GSON.fromJson(new String(Files.readAllBytes(new File(dataDir, "pc.json").toPath()), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement e : data.getAsJsonObject("ppt").getAsJsonArray("pages")) pages.add(new File(dataDir, e.getAsString()));
        for (JsonElement e : data.getAsJsonObject("desktop").getAsJsonArray("frames")) frames.add(Files.readAllBytes(new File(dataDir, e.getAsString()).toPath()));
        recvDir = Files.createTempDirectory("classroom-pc").toFile();
        timer = Executors.newSingleThreadScheduledExecutor();
        server = new ServerSocket(port, 1, InetAddress.getByName(host));
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    if (link != null) link.close();
                    try {
                        link = new Link(s);
                        link.start();
                    } catch (IOException e) {
                        s.close();
                    }
                }
            } catch (IOException e) {
                // server closed
            }
        }, "classroom-pc").start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        if (link != null) link.close();
        timer.shutdownNow();
    }

    /** A phone is linked and has sent its 2001. */
    public boolean connected() {
        Link l = link;
        return l != null && l.ready;
    }

    public int count(int id) {
        return counts.getOrDefault(id, 0);
    }

    /** Waits until n messages with this id have arrived. */
    public boolean await(int id, int n, long timeoutMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMs; count(id) < n; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) return false;
        }
        return true;
    }

    /** The payload of the last message with this id (a touch, a camera JPEG, a projection frame...). */
    public byte[] last(int id) {
        return last.get(id);
    }

    public JsonObject json(int id) {
        byte[] b = last.get(id);
        return b == null ? null : GSON.fromJson(new String(b, StandardCharsets.UTF_8), JsonObject.class);
    }

    /** The last file received with this event id (2052 photo, 2204 video). */
    public File file(int eventId) {
        return files.get(eventId);
    }

    /** Ids of all messages received but heartbeats, in order. */
    public List<Integer> seen() {
        synchronized (seen) {
            return new ArrayList<>(seen);
        }
    }

    /** Sends a message to the linked phone: payload null, byte[], a JSON string or an object for Gson. */
    public boolean send(int id, Object payload) {
        Link l = link;
        if (l == null || (id >= 999 && !l.ready)) return false;
        try {
            l.send(id, payload);
            return true;
        } catch (IOException e) {
            l.close();
            return false;
        }
    }

    /** 2059: a PC stroke event (0 down, 1 move, 2 up) on the projected photo. */
    public boolean touch(int eventType, float xRatio, float yRatio) {
        return send(2059, obj("event_type", eventType, "color", 0xFFFF0000, "strokeWidth", 4, "xRatio", xRatio, "yRatio", yRatio, "commentOn", true));
    }

    /** 202: asks the phone for bytes of test data; its 200 and 201 frames are counted, then answered with 203. */
    public boolean speedTest(int bytes) {
        return send(202, obj("SizeInBytesOneTime", bytes));
    }

    /** 200 and 201 frames of bytes of test data; the phone answers 203. */
    public boolean speedData(int bytes) {
        Link l = link;
        if (l == null) return false;
        l.sender.execute(() -> l.speedData(bytes));
        return true;
    }

    /** "send ID [bytes]" as typed on stdin. */
    public boolean command(String line) {
        String[] w = line.trim().split("\\s+");
        if (w.length < 2 || !w[0].equals("send")) return false;
        int id = Integer.parseInt(w[1]), n = w.length > 2 ? Integer.parseInt(w[2]) : 65536;
        if (id == 2059) return touch(0, .2f, .2f) && touch(1, .5f, .5f) && touch(2, .8f, .3f);
        if (id == 202) return speedTest(n);
        if (id == 200) return speedData(n);
        return send(id, null);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private class Link extends Thread {
        final Socket socket;
        final DataOutputStream out;
        final ExecutorService sender = Executors.newSingleThreadExecutor();
        final Semaphore fileTaken = new Semaphore(0);
        final ScheduledFuture<?> ticker;
        volatile boolean ready, desktop;
        int ticks, frame;
        JsonObject fileHead;
        File file;
        OutputStream fileOut;
        long speedSize = -1, speedGot, speedStart, speedLast, speedGap;

        Link(Socket s) throws IOException {
            socket = s;
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            s.setTcpNoDelay(true);
            s.setSoTimeout(60000);
            write(0, "{\"maxIdleTimeSec\":20}".getBytes(StandardCharsets.UTF_8));
            ticker = timer.scheduleAtFixedRate(this::tick, 200, 200, TimeUnit.MILLISECONDS);
        }

        /** Every 200 ms: a desktop frame while the desktop is shown; a heartbeat every 4 s. */
        void tick() {
            try {
                if (desktop) write(2013, frames.get(frame++ % frames.size()));
                if (++ticks % 20 == 0) write(0, null);
            } catch (IOException e) {
                close();
            }
        }

        synchronized void write(int id, byte[] b) throws IOException {
            if (id >= 999 && !ready) return;
            out.writeShort(0xAABB);
            out.writeInt(id);
            out.writeInt(b == null ? 0 : b.length);
            if (b != null) out.write(b);
            out.flush();
        }

        void send(int id, Object o) throws IOException {
            write(id, o == null || o instanceof byte[] ? (byte[]) o
                    : (o instanceof String ? (String) o : GSON.toJson(o)).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
                while (in.readUnsignedShort() == 0xAABB) {
                    int id = in.readInt(), len = in.readInt();
                    if (len < 0) break;
                    byte[] b = len == 0 ? null : new byte[len];
                    if (b != null) in.readFully(b);
                    receive(id, b);
                }
            } catch (Exception e) {
                if (log && !socket.isClosed()) e.printStackTrace();
            }
            close();
        }

        void receive(int id, byte[] b) throws IOException {
            counts.merge(id, 1, Integer::sum);
            String text = b != null && b[0] == '{' && id != 101 && id != 201 && id != 2202 && id != 2252 ? new String(b, StandardCharsets.UTF_8) : null;
            if (id != 0) {
                seen.add(id);
                if (b != null) last.put(id, b);
                if (log && id != 101 && id != 201) System.out.println("<- " + id + (text != null ? " " + text : b != null ? " " + b.length + " bytes" : ""));
            }
            JsonObject j = text == null ? null : GSON.fromJson(text, JsonObject.class);
            switch (id) {
                case 100:
                    fileHead = j;
                    file = new File(recvDir, count(100) + "_" + new File(j.get("filePath").getAsString()).getName());
                    fileOut = new FileOutputStream(file);
                    break;
                case 101:
                    if (fileOut != null) fileOut.write(b);
                    break;
                case 102:
                    if (fileOut == null) break;
                    fileOut.close();
                    fileOut = null;
                    int eventId = fileHead.get("eventId").getAsInt();
                    files.put(eventId, file);
                    sender.execute(() -> answerFile(eventId));
                    break;
                case 103:
                case 104:
                    if (fileOut == null) break;
                    fileOut.close();
                    fileOut = null;
                    file.delete();
                    break;
                case 105:
                    fileTaken.release();
                    break;
                case 200:
                    speedSize = j.get("SizeInBytesOneTime").getAsLong();
                    speedGot = speedGap = 0;
                    speedStart = speedLast = System.currentTimeMillis();
                    break;
                case 201:
                    long now = System.currentTimeMillis();
                    speedGap = Math.max(speedGap, now - speedLast);
                    speedLast = now;
                    speedGot += b.length;
                    if (speedSize >= 0 && speedGot >= speedSize) {
                        send(203, obj("TotalTimeMS", now - speedStart, "MaxGapTwoFramesMS", speedGap, "RecvDataSizeInBytes", speedGot));
                        speedSize = -1;
                    }
                    break;
                case 202:
                    int size = j.get("SizeInBytesOneTime").getAsInt();
                    sender.execute(() -> speedData(size));
                    break;
                case 2001:
                    ready = true;
                    send(2002, obj("classId", data.get("classId"), "className", data.get("className"),
                            "studentScreenStatus", screenStatus, "isSupportInteraction", 1));
                    break;
                case 2005:
                    send(2006, obj("itemList", lessons(j), "lessonFilter", j));
                    break;
                case 2011:
                    JsonObject d = data.getAsJsonObject("desktop");
                    send(2012, obj("encodeType", 0, "width", d.get("width"), "height", d.get("height")));
                    frame = 0;
                    desktop = true;
                    break;
                case 2017:
                    desktop = false;
                    break;
                case 2101:
                    JsonElement ppt = j.get("pptBasicInfo");
                    // opening the file takes the PC a moment: the phone's PPT screen is up by then
                    timer.schedule(() -> ClassroomPc.this.send(2103, obj("pptBasicInfo", ppt, "initialPageIndex", 0, "totalPages", pages.size(),
                            "remarkList", data.getAsJsonObject("ppt").get("remarks"))) && ClassroomPc.this.send(2104, ppt), 1, TimeUnit.SECONDS);
                    break;
                case 2106:
                    int t = j.get("thumbnailIndex").getAsInt();
                    if (t >= 0 && t < pages.size()) sender.execute(() -> sendFile(2107, pages.get(t), GSON.toJson(j)));
                    break;
                case 2108:
                    int p = Math.max(0, Math.min(pages.size() - 1, j.get("pageIndex").getAsInt()));
                    send(2109, obj("pptBasicInfo", j.get("pptBasicInfo"), "pageIndex", p,
                            "fileBase64Data", Base64.getEncoder().encodeToString(Files.readAllBytes(pages.get(p).toPath()))));
                    break;
                case 2110:
                    int jump = j.get("jumpToPageIndex").getAsInt();
                    send(2111, obj("pptBasicInfo", j.get("pptBasicInfo"), "jumpToPageIndex", jump,
                            "currentPageIndex", Math.max(0, Math.min(pages.size() - 1, jump))));
                    break;
                case 2301:
                case 2302:
                    screenStatus = id == 2301 ? 0 : 1;
                    send(2303, obj("status", screenStatus));
                    break;
            }
        }

        /** The lessons of the filter's chapter, else the default list. */
        JsonElement lessons(JsonObject filter) {
            JsonObject all = data.getAsJsonObject("lessons");
            JsonElement c = filter == null ? null : filter.get("chapter");
            JsonElement id = c != null && c.isJsonObject() ? c.getAsJsonObject().get("chapterId") : null;
            JsonElement l = id == null ? null : all.get(id.getAsString());
            return l != null ? l : all.get("default");
        }

        void sendFile(int eventId, File f, String strparameter) {
            try (InputStream in = new FileInputStream(f)) {
                send(100, obj("strparameter", strparameter, "iparameter", 0, "totalSize", f.length(), "filePath", f.getPath(), "eventId", eventId));
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) write(101, Arrays.copyOf(buf, n));
                write(102, null);
                fileTaken.tryAcquire(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                close();
            }
        }

        /** 105 for a received file once holdFiles is off, then 2053 for a photo or 2205 for a video. */
        void answerFile(int eventId) {
            try {
                while (holdFiles) Thread.sleep(20);
                send(105, null);
                if (eventId == 2052) send(2053, null);
                if (eventId == 2204) send(2205, null);
            } catch (Exception e) {
                close();
            }
        }

        void speedData(int bytes) {
            try {
                send(200, obj("SizeInBytesOneTime", bytes));
                for (int i = 0; i < bytes; i += 8192) write(201, new byte[Math.min(8192, bytes - i)]);
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            ticker.cancel(false);
            sender.shutdownNow();
            try {
                socket.close();
                if (fileOut != null) fileOut.close();
            } catch (IOException ignored) {
            }
            if (link == this) link = null;
        }
    }
}
