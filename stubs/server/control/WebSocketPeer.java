/*
 * Stand-in for the student tablet's control service that TeacherControlActivity talks to: a small
 * WebSocket server (websocket/WebSocketServer) on this machine that takes the teacher's connection and
 * records every text message (the virtualMouseEvent / endControlScreen JSON). Plain Java.
 */
package control;

import java.io.IOException;

import websocket.WebSocketServer;

public class WebSocketPeer extends WebSocketServer {

    public WebSocketPeer() throws IOException {
    }

    public WebSocketPeer start() {
        listen("websocket-peer");
        return this;
    }

    /** Waits until more than `already` messages were received; returns the last one, or null. */
    public String await(int already, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (received.size() <= already) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                received.wait(left);
            }
            return received.get(received.size() - 1);
        }
    }

    @Override
    protected String answer(String text) {
        return null;
    }
}
