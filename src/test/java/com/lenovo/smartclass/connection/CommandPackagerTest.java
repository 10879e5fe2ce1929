/*
 * Tests CommandPackager's framing, command parsing, file transfer, heartbeats and speed-data
 * handling over real loopback sockets. connect() pairs two packagers for end-to-end cases.
 * rawPeer() followed by startB() puts a plain socket on the far side, so a test writes frames by
 * hand with frame() and reads the packager's output with next(). Callbacks push into blocking
 * queues, and tests poll them with a timeout, so a missing event shows up as null instead of a
 * hang. Each frame is a 2-byte marker, a 4-byte id, a 4-byte length and then the payload.
 */
package com.lenovo.smartclass.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two CommandPackagers joined over loopback through a byte relay (SmartSocket only connects). */
@RunWith(RobolectricTestRunner.class)
public class CommandPackagerTest {
    /**
     * Supplies the receive folders and the files to send, and is removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ServerSocket relay;
    private CommandPackager a, b;
    /**
     * Each queue collects what one callback saw. failed and dropped are fed by every callback this
     * class builds, so they gather events from both packagers.
     */
    private final BlockingQueue<Object[]> commandsAtB = new LinkedBlockingQueue<>();
    private final BlockingQueue<SendFileEvent> filesAtB = new LinkedBlockingQueue<>();
    private final BlockingQueue<SendFileEvent> sentByA = new LinkedBlockingQueue<>();
    private final BlockingQueue<SendFileEvent> sentByB = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> dropped = new LinkedBlockingQueue<>();
    private final BlockingQueue<SendFileEvent> failed = new LinkedBlockingQueue<>();
    private SmartSocket phone;
    private Socket peer;

    /**
     * Mapped to id 2001 by map(). Its field names match the JSON keys that the raw-frame tests
     * write.
     */
    public static class Hello { String name; int n; }

    @After public void tearDown() throws Exception {
        if (a != null) a.stop();
        if (b != null) b.stop();
        if (peer != null) peer.close();
        // relay is set in every test, through either connect() or rawPeer().
        relay.close();
    }

    private void connect() throws Exception {
        // Port 0 lets the system pick a free port.
        relay = new ServerSocket(0);
        Thread t = new Thread(() -> {
            try {
                // The relay accepts exactly two sockets. sa connects first and sb second, so sa's
                // bytes reach sb and sb's reach sa.
                Socket s1 = relay.accept(), s2 = relay.accept();
                // Each direction is copied on its own thread, so traffic flows both ways at once.
                pipe(s1.getInputStream(), s2.getOutputStream());
                pipe(s2.getInputStream(), s1.getOutputStream());
            } catch (Exception ignored) { }
        });
        t.start();
        SmartSocket sa = new SmartSocket(), sb = new SmartSocket();
        sa.connect("127.0.0.1", relay.getLocalPort());
        sb.connect("127.0.0.1", relay.getLocalPort());
        b = new CommandPackager(sb, map(), dir(), callback(commandsAtB, filesAtB, null));
        a = new CommandPackager(sa, map(), dir(), callback(null, null, sentByA));
    }

    private String dir() throws Exception {
        // Each call returns a new, empty folder with a trailing separator.
        return tmp.newFolder().getPath() + "/";
    }

    private static HashMap<Integer, Class> map() {
        HashMap<Integer, Class> map = new HashMap<>();
        map.put(2001, Hello.class);
        return map;
    }

    /** The phone's socket linked straight to a peer that writes and reads raw frames; startB() then runs the phone's side. */
    private DataOutputStream rawPeer() throws Exception {
        // Closes the relay from an earlier round, so a test can call rawPeer() more than once.
        if (relay != null) relay.close();
        relay = new ServerSocket(0);
        phone = new SmartSocket();
        phone.connect("127.0.0.1", relay.getLocalPort());
        // Accepting after connect works on a single thread, because the connection completes
        // through the server socket's backlog.
        peer = relay.accept();
        return new DataOutputStream(peer.getOutputStream());
    }

    private void startB() throws Exception {
        b = new CommandPackager(phone, map(), dir(), callback(commandsAtB, filesAtB, sentByB));
    }

    /**
     * A null payload writes length 0 and no body, so id 105 with no payload is a 10-byte frame.
     */
    private static void frame(DataOutputStream out, int magic, int id, byte[] payload) throws Exception {
        out.writeShort(magic);
        out.writeInt(id);
        out.writeInt(payload == null ? 0 : payload.length);
        if (payload != null) out.write(payload);
        out.flush();
    }

    /** The next frame from the phone that is not a heartbeat: its id and payload. */
    private Object[] next(DataInputStream in) throws Exception {
        while (true) {
            // Every frame the packager sends must start with 0xAABB; any other value fails the
            // test here.
            assertEquals(0xAABB, in.readUnsignedShort());
            int id = in.readInt();
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            // Frames with id 0 are heartbeats and are skipped. The payload is decoded as UTF-8, so
            // for binary frames only the id is meaningful.
            if (id != 0) return new Object[]{id, new String(payload, StandardCharsets.UTF_8)};
        }
    }

    private static void pipe(InputStream in, OutputStream out) {
        new Thread(() -> {
            byte[] buf = new byte[8192];
            try {
                // The copy ends at end of stream (read returns -1) or when either socket closes
                // and throws.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } catch (Exception ignored) { }
        }).start();
    }

    private CommandPackager.CommandPackagerCallback callback(BlockingQueue<Object[]> commands,
            BlockingQueue<SendFileEvent> received, BlockingQueue<SendFileEvent> sent) {
        return new CommandPackager.CommandPackagerCallback() {
            public void onCommandReceived(int id, Object event) { if (commands != null) commands.add(new Object[]{id, event}); }
            public void onFileReceived(SendFileEvent e) { if (received != null) received.add(e); }
            public void onSendFileFinished(SendFileEvent e) { if (sent != null) sent.add(e); }
            // Send and receive failures both go to the one failed queue.
            public void OnSendFileProgress(SmartMessage.FileEventID id, SendFileEvent e, int p) { if (id == SmartMessage.FileEventID.FAILED) failed.add(e); }
            public void OnReceiveFileProgress(SmartMessage.FileEventID id, SendFileEvent e, int p) { if (id == SmartMessage.FileEventID.FAILED) failed.add(e); }
            public void onSocketException(String errMsg) { dropped.add(errMsg); }
        };
    }

    /**
     * Id 2001 is parsed into Hello, while id 2013 has no class in the map and arrives as raw
     * bytes. The two polls also check that order is kept.
     */
    @Test public void messageReachesPeerWithIdAndPayload() throws Exception {
        connect();
        Hello hello = new Hello();
        hello.name = "teacher";
        hello.n = 7;
        a.sendMessage(2001, hello);
        a.sendMessage(2013, new byte[]{1, 2, 3});
        Object[] first = commandsAtB.poll(5, TimeUnit.SECONDS);
        assertEquals(2001, first[0]);
        assertEquals("teacher", ((Hello) first[1]).name);
        assertEquals(7, ((Hello) first[1]).n);
        Object[] second = commandsAtB.poll(5, TimeUnit.SECONDS);
        assertEquals(2013, second[0]);
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) second[1]);
    }

    @Test public void fileArrivesWholeAndSenderHearsOfIt() throws Exception {
        connect();
        // Three 8192-byte blocks plus 100 bytes, so the file does not fit in one block and ends
        // with a partial one. Random(1) makes the contents the same on every run.
        byte[] data = new byte[8192 * 3 + 100];
        new Random(1).nextBytes(data);
        File f = tmp.newFile("photo.jpg");
        Files.write(f.toPath(), data);
        a.sendFile(2052, f.getPath(), 0, "photo.jpg");
        SendFileEvent got = filesAtB.poll(10, TimeUnit.SECONDS);
        assertEquals(2052, got.eventId);
        assertEquals("photo.jpg", got.strparameter);
        // The receiver's stored path keeps the .jpg extension.
        assertTrue(got.filePath.endsWith(".jpg"));
        assertArrayEquals(data, Files.readAllBytes(new File(got.filePath).toPath()));
        SendFileEvent done = sentByA.poll(10, TimeUnit.SECONDS);
        assertEquals(f.getPath(), done.filePath);
    }

    /** A PC message that arrives as soon as the link is up meets the id-to-class map. */
    @Test public void earlyMessageIsParsed() throws Exception {
        // The frame is written before the packager exists, so it is waiting on the socket for the
        // packager's first read.
        frame(rawPeer(), 0xAABB, 2001, "{\"name\":\"early\",\"n\":1}".getBytes(StandardCharsets.UTF_8));
        startB();
        Object[] got = commandsAtB.poll(5, TimeUnit.SECONDS);
        assertEquals("early", ((Hello) got[1]).name);
    }

    @Test public void emptyFrameHasNoPayloadAndBadFramesEndTheLink() throws Exception {
        // Two bad headers are tried: a wrong marker 0xAABC and a length of -1. Each round opens a
        // fresh link.
        for (int[] bad : new int[][]{{0xAABC, 2013, 0}, {0xAABB, 2013, -1}}) {
            DataOutputStream out = rawPeer();
            startB();
            // A frame with length 0 is delivered with a null payload, not an empty array.
            frame(out, 0xAABB, 2013, null);
            Object[] got = commandsAtB.poll(5, TimeUnit.SECONDS);
            assertEquals(2013, got[0]);
            assertNull(got[1]);
            // The 10-byte header is built by hand because frame() would write the real payload
            // length, not -1.
            out.write(ByteBuffer.allocate(10).putShort((short) bad[0]).putInt(bad[1]).putInt(bad[2]).array());
            assertNotNull(dropped.poll(5, TimeUnit.SECONDS));
            assertFalse(b.isConnected());
        }
    }

    /** A sent file's 102 is followed by nothing file-related until the peer's 105. */
    @Test public void nextFileWaitsForThePeersReceipt() throws Exception {
        DataOutputStream out = rawPeer();
        DataInputStream in = new DataInputStream(peer.getInputStream());
        startB();
        File one = tmp.newFile("one.jpg"), two = tmp.newFile("two.mp4");
        Files.write(one.toPath(), new byte[10000]);
        Files.write(two.toPath(), new byte[10]);
        b.sendFile(2052, one.getPath(), 0, "");
        b.sendFile(2204, two.getPath(), 0, "two.mp4");
        // The first frame carries the file header JSON for event 2052.
        assertTrue(((String) next(in)[1]).contains("\"eventId\":2052"));
        // Two 101 data frames carry the 10000 bytes, which fits chunks of at most 8192 bytes.
        assertEquals(101, next(in)[0]);
        assertEquals(101, next(in)[0]);
        // The 102 frame ends the first file.
        assertEquals(102, next(in)[0]);
        // A read timeout after 1.5 s is the passing outcome: it means no frame other than a
        // heartbeat arrived, since next() skips heartbeats.
        peer.setSoTimeout(1500);
        try {
            fail("sent " + next(in)[0] + " before 105");
        } catch (SocketTimeoutException expected) {
        }
        // The sender must not be told the file is done before the receipt arrives.
        assertNull(sentByB.poll());
        // The peer's 105 receipt triggers the finished callback for the first file and lets the
        // second file's header go out.
        frame(out, 0xAABB, 105, null);
        assertEquals(one.getPath(), sentByB.poll(5, TimeUnit.SECONDS).filePath);
        assertTrue(((String) next(in)[1]).contains("\"eventId\":2204"));
    }

    /** A file that cannot be opened, to send or to write in the receive folder, is reported failed, not done. */
    @Test public void filesThatCannotBeOpenedAreReportedFailed() throws Exception {
        DataOutputStream out = rawPeer();
        DataInputStream in = new DataInputStream(peer.getInputStream());
        String dir = dir();
        b = new CommandPackager(phone, map(), dir, callback(commandsAtB, filesAtB, sentByB));
        // gone.jpg is never created, so opening it fails, and the next file must still be sent.
        b.sendFile(2052, new File(tmp.getRoot(), "gone.jpg").getPath(), 0, "");
        b.sendFile(2204, tmp.newFile("two.mp4").getPath(), 0, "two.mp4");
        assertEquals(2052, failed.poll(5, TimeUnit.SECONDS).eventId);
        assertTrue(((String) next(in)[1]).contains("\"eventId\":2204"));
        // Deleting the receive folder makes writing the incoming file fail. delete() succeeds only
        // on an empty folder, which the assert checks.
        assertTrue(new File(dir).delete());
        // A 100 header frame, a 101 data frame and a 102 end frame make a complete 3-byte incoming
        // file, matching totalSize 3.
        frame(out, 0xAABB, 100, "{\"filePath\":\"p.png\",\"totalSize\":3,\"eventId\":2107}".getBytes(StandardCharsets.UTF_8));
        frame(out, 0xAABB, 101, new byte[]{1, 2, 3});
        frame(out, 0xAABB, 102, null);
        assertEquals(2107, failed.poll(5, TimeUnit.SECONDS).eventId);
        // A failed receive must not also be reported as received.
        assertNull(filesAtB.poll(1, TimeUnit.SECONDS));
    }

    /** The peer's maxIdleTimeSec rules: heartbeats keep the link, silence longer than that ends it. */
    @Test public void heartbeatsKeepTheLinkAndSilenceEndsIt() throws Exception {
        DataOutputStream out = rawPeer();
        startB();
        // This heartbeat payload sets the idle limit to 1 s. The eight heartbeats that follow, 0.5
        // s apart, keep the link up for about 4 s, well past that limit.
        frame(out, 0xAABB, 0, "{\"maxIdleTimeSec\":1}".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 8; i++) {
            Thread.sleep(500);
            frame(out, 0xAABB, 0, null);
        }
        assertTrue(dropped.isEmpty());
        // After the last heartbeat the peer goes silent, so the link must drop within the 5 s
        // wait.
        assertNotNull(dropped.poll(5, TimeUnit.SECONDS));
    }

    /** Speed data with no test under way (before the 200, after the 203) is dropped and the link stays. */
    @Test public void straySpeedDataKeepsTheLink() throws Exception {
        DataOutputStream out = rawPeer();
        DataInputStream in = new DataInputStream(peer.getInputStream());
        startB();
        // A 201 frame before any 200 has no speed test to belong to.
        frame(out, 0xAABB, 201, new byte[8192]);
        // This 200 starts a test with 8192 bytes per data frame.
        frame(out, 0xAABB, 200, "{\"SizeInBytesOneTime\":8192}".getBytes(StandardCharsets.UTF_8));
        frame(out, 0xAABB, 201, new byte[8192]);
        // After one full 8192-byte 201 frame, the packager answers 203, which ends the test.
        assertEquals(203, next(in)[0]);
        // A 201 frame after the 203 is stray again. The 2001 message that follows proves the link
        // still parses frames.
        frame(out, 0xAABB, 201, new byte[8192]);
        frame(out, 0xAABB, 2001, "{\"name\":\"after\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("after", ((Hello) commandsAtB.poll(5, TimeUnit.SECONDS)[1]).name);
        assertTrue(dropped.isEmpty());
    }
}
