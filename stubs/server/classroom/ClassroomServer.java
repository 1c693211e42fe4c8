/*
 * Stand-in for the classroom realtime server (the "rtdp" host the app's RemoteTcpClient talks to): a
 * small TCP server on this machine, started in-process by the tests and by the start command. It
 * speaks the tablet's frame format (12-byte little-endian header, extend then data, f4 XOR chain) and
 * follows the sequence of the real server: init (0) → login ('L') → join class ('T') → class state
 * ('I' gls), answered from the class state it was given; heartbeats (f1 = 0) are answered with a
 * heartbeat. On demand it sends classroom actions ('R', data {"cmd","params":[..]}, extend a 4-byte
 * counter), a new class state (lock/unlock, class begin/over) or any raw bytes, and it records every
 * frame the tablets send. Hand its address to the app through BackendServer's rtdpHost/rtdpPort
 * (GetServerInfo). Plain Java and Gson; it does not use the app's classes.
 */
package classroom;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ClassroomServer {

    public static final int INIT = 0;
    public static final int LOGIN = 'L';
    public static final int JOIN_CLASS = 'T';
    public static final int STATE = 'I';
    public static final int DYNAMIC = 'M';
    public static final int ACTION = 'R';
    public static final int SCREEN_LIST = 'F';
    public static final int HEARTBEAT = 0xFF;

    /** One frame as a tablet sent it, with the f4 chain undone. */
    public static class Frame {
        /** message type, 0–255 ('L', 'T', 'I', 'R', 0 init, 0xFF heartbeat …) */
        public final int extra;
        public final int identification;
        public final boolean f1, f2, f3, f4;
        /** extend as UTF-8 text (JSON for the tablet's frames) */
        public final String extend;
        /** data as UTF-8 text */
        public final String data;
        /** data as sent (raw bytes of 'V' frames) */
        public final byte[] dataBytes;

        Frame(int extra, int identification, int flags, byte[] extend, byte[] data) {
            this.extra = extra;
            this.identification = identification;
            this.f1 = (flags & 1) != 0;
            this.f2 = (flags & 2) != 0;
            this.f3 = (flags & 4) != 0;
            this.f4 = (flags & 8) != 0;
            this.extend = new String(extend, StandardCharsets.UTF_8);
            this.data = new String(data, StandardCharsets.UTF_8);
            this.dataBytes = data;
        }

        /** The "cmd" of the extend JSON (or of the data when the extend has none), or "". */
        public String cmd() {
            for (String s : new String[]{extend, data}) {
                try {
                    JsonObject o = JsonParser.parseString(s).getAsJsonObject();
                    if (o.has("cmd")) return o.get("cmd").getAsString();
                } catch (RuntimeException ignored) {
                }
            }
            return "";
        }

        @Override
        public String toString() {
            return "Frame{" + (extra >= 'A' && extra <= 'Z' ? "'" + (char) extra + "'" : extra)
                    + ", extend=" + extend + ", data=" + data + "}";
        }
    }

    /** One tablet's link. */
    private class Link {
        final Socket socket;
        final OutputStream out;
        volatile boolean silent;

        Link(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void write(byte[] frame) {
            if (silent) return;
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            links.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final ServerSocket server;
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final AtomicInteger accepted = new AtomicInteger();
    private final AtomicLong actionNum = new AtomicLong();
    private volatile String classState;
    private volatile String redirectHost;
    private volatile int redirectPort;
    private volatile boolean running;
    /** every frame the tablets sent, oldest first */
    public final List<Frame> received = Collections.synchronizedList(new ArrayList<>());

    /**
     * @param classStateJson the class state answered to 'I' gls, e.g.
     *                       {"cmd":"gls","teachingId":"t1","teacherName":"王芳","lock":0,...}; it must carry
     *                       "cmd":"gls" (the app drops others) and a teachingId ("" = no class)
     */
    public ClassroomServer(String classStateJson) throws IOException {
        this.classState = classStateJson;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public ClassroomServer start() {
        running = true;
        Thread t = new Thread(this::acceptLoop, "classroom-server");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Link l : links) l.close();
    }

    public String getHost() {
        return "127.0.0.1";
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Links accepted so far (a reconnect makes it grow). */
    public int acceptedCount() {
        return accepted.get();
    }

    /** Links open now. */
    public int clientCount() {
        return links.size();
    }

    /** The class state answered to later 'I' gls requests. */
    public void setClassState(String json) {
        classState = json;
    }

    /** Stores a new class state and sends it to every tablet now ('I'), as the server does on lock/unlock. */
    public void pushClassState(String json) {
        classState = json;
        sendAll(pack(STATE, "", json));
    }

    /** Sends a classroom action ('R') to every tablet: data {"cmd":cmd,"params":[params…]}. */
    public void sendAction(String cmd, String... params) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cmd", cmd);
        data.put("params", Arrays.asList(params));
        sendActionData(new Gson().toJson(data));
    }

    /** Sends an 'R' frame with this data text; the extend is the next action number (4 bytes). */
    public void sendActionData(String data) {
        byte[] num = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) actionNum.incrementAndGet()).array();
        sendAll(pack(ACTION, 2, true, false, num, data.getBytes(StandardCharsets.UTF_8)));
    }

    /** Sends any frame with text extend and data (e.g. 'F' screen list). */
    public void send(int extra, String extend, String data) {
        sendAll(pack(extra, extend, data));
    }

    /** Sends these bytes as they are (e.g. a malformed frame). */
    public void sendBytes(byte[] bytes) {
        sendAll(bytes);
    }

    /** The next init is answered with {"success":0,"host","tcp"}: the tablet goes there instead. */
    public void redirectNextInit(String host, int port) {
        redirectHost = host;
        redirectPort = port;
    }

    /**
     * The links open now go silent: their frames are still recorded but nothing is answered or sent
     * on them, as on a dead link. A tablet that connects again gets a new link that is answered.
     */
    public void stopAnswering() {
        for (Link l : links) l.silent = true;
    }

    /** The last frame of this type, or null. */
    public Frame last(int extra) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).extra == extra) return received.get(i);
            }
        }
        return null;
    }

    /** The count of frames of this type received so far. */
    public int count(int extra) {
        int n = 0;
        synchronized (received) {
            for (Frame f : received) if (f.extra == extra) n++;
        }
        return n;
    }

    /** Waits until more than `already` frames of this type were received; returns the last, or null. */
    public Frame await(int extra, int already, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (count(extra) <= already) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
            return last(extra);
        }
    }

    // ---- answers ----

    private void answer(Link link, Frame f) {
        if (!f.f1) {
            link.write(pack(HEARTBEAT, 2, false, true, new byte[0], new byte[0]));
            return;
        }
        switch (f.extra) {
            case INIT:
                String host = redirectHost;
                if (host != null) {
                    redirectHost = null;
                    link.write(pack(INIT, "{\"success\":0,\"host\":\"" + host + "\",\"tcp\":" + redirectPort + "}", ""));
                } else {
                    link.write(pack(INIT, "{\"success\":1}", ""));
                }
                break;
            case LOGIN:
                link.write(pack(LOGIN, "", "{\"success\":1}"));
                break;
            case JOIN_CLASS:
                link.write(pack(JOIN_CLASS, "", "{\"success\":1}"));
                break;
            case STATE:
                if ("gls".equals(f.cmd())) {
                    link.write(pack(STATE, "", classState));
                }
                break;
            default:
                // 'M' gar, 'R' answers/votes/feedback …: recorded only
                break;
        }
    }

    // ---- frames ----

    /** A frame with text extend and data (f1 = 1, no XOR). */
    public static byte[] pack(int extra, String extend, String data) {
        return pack(extra, 2, true, false, extend.getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.UTF_8));
    }

    /** A frame as the app's WisdomProtocol writes it, with checksums; f4 XOR-chains extend then data. */
    public static byte[] pack(int extra, int identification, boolean f1, boolean f4, byte[] extend, byte[] data) {
        int length = 12 + extend.length + data.length;
        byte[] ext = extend.clone();
        byte[] dat = data.clone();
        if (f4) {
            int t = extra ^ identification;
            for (int i = 0; i < ext.length; i++) t = ext[i] = (byte) (ext[i] ^ t);
            for (int i = 0; i < dat.length; i++) t = dat[i] = (byte) (dat[i] ^ t);
        }
        int hcs = ((3 << 1) + extra + identification + ext.length)
                | (f1 ? 1 : 0) << 2 | 1 << 6 | (f4 ? 1 : 0) << 8;
        for (byte b : ext) hcs += b;
        hcs ^= length;
        int cs = 0;
        for (byte b : dat) cs = (cs << 1) ^ b;
        ByteBuffer bb = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) 0x31);
        bb.put((byte) extra);
        bb.putShort((short) length);
        bb.putShort((short) identification);
        bb.put((byte) ((f1 ? 1 : 0) | 4 | (f4 ? 8 : 0) | (ext.length % 16) << 4));
        bb.put((byte) (ext.length / 16));
        bb.putShort((short) hcs);
        bb.putShort((short) cs);
        bb.put(ext);
        bb.put(dat);
        return bb.array();
    }

    /** Reads the next frame a tablet sends, with the f4 chain undone. */
    public static Frame read(DataInputStream in) throws IOException {
        byte[] head = new byte[12];
        in.readFully(head);
        ByteBuffer bb = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        int extra = head[1] & 0xff;
        int length = bb.getShort(2) & 0xffff;
        int identification = bb.getShort(4) & 0xffff;
        int flags = head[6] & 0xff;
        int extendLen = (head[7] & 0xff) * 16 + (flags >> 4);
        if (length < 12 + extendLen) throw new IOException("bad frame length " + length);
        byte[] body = new byte[length - 12];
        in.readFully(body);
        if ((flags & 8) != 0) {
            int t = extra ^ identification;
            for (int i = 0; i < body.length; i++) {
                int c = body[i];
                body[i] = (byte) (c ^ t);
                t = c;
            }
        }
        return new Frame(extra, identification, flags,
                Arrays.copyOfRange(body, 0, extendLen), Arrays.copyOfRange(body, extendLen, body.length));
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                accepted.incrementAndGet();
                Link link = new Link(s);
                links.add(link);
                Thread t = new Thread(() -> readLoop(link), "classroom-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Link link) {
        try (DataInputStream in = new DataInputStream(link.socket.getInputStream())) {
            while (true) {
                Frame f = read(in);
                synchronized (received) {
                    received.add(f);
                    received.notifyAll();
                }
                answer(link, f);
            }
        } catch (IOException e) {
            link.close();
        }
    }

    private void sendAll(byte[] frame) {
        for (Link l : links) l.write(frame);
    }
}
