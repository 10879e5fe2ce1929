package com.lenovo.smartclass.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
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
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ServerSocket relay;
    private CommandPackager a, b;
    private final BlockingQueue<Object[]> commandsAtB = new LinkedBlockingQueue<>();
    private final BlockingQueue<SendFileEvent> filesAtB = new LinkedBlockingQueue<>();
    private final BlockingQueue<SendFileEvent> sentByA = new LinkedBlockingQueue<>();

    public static class Hello { String name; int n; }

    @After public void tearDown() throws Exception {
        if (a != null) a.stop();
        if (b != null) b.stop();
        relay.close();
    }

    private void connect() throws Exception {
        relay = new ServerSocket(0);
        Thread t = new Thread(() -> {
            try {
                Socket s1 = relay.accept(), s2 = relay.accept();
                pipe(s1.getInputStream(), s2.getOutputStream());
                pipe(s2.getInputStream(), s1.getOutputStream());
            } catch (Exception ignored) { }
        });
        t.start();
        SmartSocket sa = new SmartSocket(), sb = new SmartSocket();
        sa.connect("127.0.0.1", relay.getLocalPort());
        sb.connect("127.0.0.1", relay.getLocalPort());
        String dir = tmp.newFolder("recv").getPath() + "/";
        HashMap<Integer, Class> map = new HashMap<>();
        map.put(2001, Hello.class);
        b = new CommandPackager(sb, map, dir, callback(commandsAtB, filesAtB, null));
        a = new CommandPackager(sa, map, dir, callback(null, null, sentByA));
    }

    private static void pipe(InputStream in, OutputStream out) {
        new Thread(() -> {
            byte[] buf = new byte[8192];
            try {
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } catch (Exception ignored) { }
        }).start();
    }

    private static CommandPackager.CommandPackagerCallback callback(BlockingQueue<Object[]> commands,
            BlockingQueue<SendFileEvent> received, BlockingQueue<SendFileEvent> sent) {
        return new CommandPackager.CommandPackagerCallback() {
            public void onCommandReceived(int id, Object event) { if (commands != null) commands.add(new Object[]{id, event}); }
            public void onFileReceived(SendFileEvent e) { if (received != null) received.add(e); }
            public void onSendFileFinished(SendFileEvent e) { if (sent != null) sent.add(e); }
            public void OnSendFileProgress(SmartMessage.FileEventID id, SendFileEvent e, int p) { }
            public void OnReceiveFileProgress(SmartMessage.FileEventID id, SendFileEvent e, int p) { }
            public void onSocketException(String errMsg) { }
        };
    }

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
        byte[] data = new byte[8192 * 3 + 100];
        new Random(1).nextBytes(data);
        File f = tmp.newFile("photo.jpg");
        Files.write(f.toPath(), data);
        a.sendFile(2052, f.getPath(), 0, "photo.jpg");
        SendFileEvent got = filesAtB.poll(10, TimeUnit.SECONDS);
        assertEquals(2052, got.eventId);
        assertEquals("photo.jpg", got.strparameter);
        assertTrue(got.filePath.endsWith(".jpg"));
        assertArrayEquals(data, Files.readAllBytes(new File(got.filePath).toPath()));
        SendFileEvent done = sentByA.poll(10, TimeUnit.SECONDS);
        assertEquals(f.getPath(), done.filePath);
    }
}
