/*
 * Stand-in for the classroom's local box (the PC software a teacher tablet joins on port 6652): it
 * announces itself by UDP on port 6653 (a full frame whose extend names the teacher, the class session
 * and the box's address), takes the tablet's TCP connection on 6652, answers the local login ('L' →
 * 76) and the channel list ('I' gss → 73), answers heartbeats, and sends the screen video as 'V'
 * frames cut from clip.h264 (a 2-second 320x200 H.264 clip made with ffmpeg's test source): each
 * access unit in packets, extend ["frame","1"/"0" key frame,"packet in frame","last","first packet id",
 * "packets"]. A packet can be left out, and a 'G' request with its id sends it again.
 * It listens on a loopback address of its own (127.0.0.x), so that it never meets another run's port.
 */
package localbox;

import classroom.ClassroomServer;
import classroom.ClassroomServer.Frame;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalBoxServer {

    public static final int TCP_PORT = 6652;
    public static final int UDP_PORT = 6653;

    private final String channelsJson;
    private ServerSocket server;
    private volatile Socket link;
    private volatile OutputStream out;
    private volatile boolean running;
    private final Map<Integer, byte[]> sentPackets = new ConcurrentHashMap<>();
    /** the box's one stream numbers its packets and frames on from clip to clip */
    private int nextId = 1;
    private int frameNum;
    /** every frame the tablet sent, oldest first */
    public final List<Frame> received = Collections.synchronizedList(new ArrayList<>());

    /** @param channelsJson the channel list answered to gss, e.g. [{"userName":"…","userid":"…","status":"1","publish":"1"}] */
    public LocalBoxServer(String channelsJson) {
        this.channelsJson = channelsJson;
    }

    /** Listens on the first free address 127.0.0.2, 127.0.0.3 … at port 6652. */
    public LocalBoxServer start() throws IOException {
        for (int x = 2; server == null; x++) {
            if (x > 250) throw new IOException("no free loopback address for port " + TCP_PORT);
            ServerSocket s = new ServerSocket();
            try {
                s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0." + x), TCP_PORT));
                server = s;
            } catch (IOException e) {
                s.close();
            }
        }
        running = true;
        Thread t = new Thread(this::acceptLoop, "local-box");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    public boolean isConnected() {
        return link != null && !link.isClosed();
    }

    public void stop() {
        running = false;
        try {
            server.close();
            if (link != null) link.close();
        } catch (IOException ignored) {
        }
    }

    /** Announces the box every second (as the classroom PC does) until stop(). */
    public void startAnnouncing(String teacherId, String teachingId) {
        String extend = "{\"IPs\":[\"" + getHost() + "\"],\"UDP\":" + TCP_PORT + ",\"teacherid\":\"" + teacherId
                + "\",\"teachingid\":\"" + teachingId + "\"}";
        byte[] frame = ClassroomServer.pack('U', 2, true, false, extend.getBytes(StandardCharsets.UTF_8), new byte[0]);
        Thread t = new Thread(() -> {
            try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(getHost()), 0))) {
                udp.setBroadcast(true);
                while (running) {
                    udp.send(new DatagramPacket(frame, frame.length, InetAddress.getByName("127.255.255.255"), UDP_PORT));
                    Thread.sleep(1000);
                }
            } catch (Exception ignored) {
            }
        }, "local-box-announce");
        t.setDaemon(true);
        t.start();
    }

    /** The access units of the clip: the first of each group is the key frame (SPS, PPS, SEI, IDR). */
    public static List<byte[]> clipFrames() throws IOException {
        byte[] clip = Files.readAllBytes(Paths.get("stubs/server/localbox/clip.h264"));
        List<Integer> starts = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i + 3 < clip.length; i++) {
            if (clip[i] == 0 && clip[i + 1] == 0 && clip[i + 2] == 1) {
                starts.add(i > 0 && clip[i - 1] == 0 ? i - 1 : i);
                types.add(clip[i + 3] & 0x1f);
                i += 3;
            }
        }
        List<byte[]> frames = new ArrayList<>();
        int from = 0;
        for (int k = 0; k < starts.size(); k++) {
            // an access unit ends with its slice (IDR 5, other 1)
            if (types.get(k) == 5 || types.get(k) == 1) {
                int end = k + 1 < starts.size() ? starts.get(k + 1) : clip.length;
                frames.add(Arrays.copyOfRange(clip, from, end));
                from = end;
            }
        }
        return frames;
    }

    /**
     * Sends the clip at 6 frames a second in packets of at most packetSize bytes, leaving out the
     * packet numbered dropPacket (counted from 0 over the whole clip; -1 drops none).
     */
    public synchronized void sendClip(int packetSize, int dropPacket) throws Exception {
        int clipStart = nextId;
        for (byte[] frame : clipFrames()) {
            boolean key = (frame[frame[2] == 0 ? 4 : 3] & 0x1f) == 7;
            int count = (frame.length + packetSize - 1) / packetSize;
            int first = nextId;
            frameNum++;
            for (int p = 0; p < count; p++) {
                byte[] chunk = Arrays.copyOfRange(frame, p * packetSize, Math.min(frame.length, (p + 1) * packetSize));
                String extend = "[\"" + frameNum + "\",\"" + (key ? 1 : 0) + "\",\"" + p + "\",\"" + (p == count - 1 ? 1 : 0)
                        + "\",\"" + first + "\",\"" + count + "\"]";
                byte[] packet = ClassroomServer.pack('V', nextId, true, false, extend.getBytes(StandardCharsets.UTF_8), chunk);
                sentPackets.put(nextId, packet);
                if (nextId - clipStart != dropPacket) write(packet);
                nextId++;
            }
            Thread.sleep(1000 / 6);
        }
    }

    private void write(byte[] frame) {
        write(out, frame);
    }

    private static void write(OutputStream to, byte[] frame) {
        if (to == null) return;
        synchronized (to) {
            try {
                to.write(frame);
                to.flush();
            } catch (IOException ignored) {
                // the tablet left
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                if (link != null) link.close();
                link = s;
                out = s.getOutputStream();
                Thread t = new Thread(() -> readLoop(s), "local-box-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Socket s) {
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            OutputStream to = s.getOutputStream();
            while (true) {
                Frame f = ClassroomServer.read(in);
                synchronized (received) {
                    received.add(f);
                    received.notifyAll();
                }
                answer(f, to);
            }
        } catch (IOException e) {
            // the tablet left
        }
    }

    private void answer(Frame f, OutputStream to) {
        if (!f.f1) {
            write(to, ClassroomServer.pack(0xFF, 2, false, true, new byte[0], new byte[0]));
        } else if (f.extra == 'L') {
            write(to, ClassroomServer.pack('L', "", "{\"success\":1}"));
        } else if (f.extra == 'I' && f.extend.contains("\"gss\"")) {
            write(to, ClassroomServer.pack('I', "", "{\"cmd\":\"gss\",\"channels\":" + channelsJson + "}"));
        } else if (f.extra == 'G') {
            byte[] packet = sentPackets.get(f.identification);
            if (packet != null) write(to, packet);
        }
    }

    /** Waits until more than `already` frames of this type were received; returns the last, or null. */
    public Frame await(int extra, int already, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                Frame last = null;
                int n = 0;
                for (Frame f : received) {
                    if (f.extra == extra) {
                        n++;
                        last = f;
                    }
                }
                if (n > already) return last;
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
        }
    }
}
