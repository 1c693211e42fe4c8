/*
 * The handwriting recognizer behind the backend stand-in: the app's one server setting sends the
 * recognizer's WebSocket (/formula/ws/recognize) here, and this hands it on to the recognizer stand-in
 * (recognizer.RecognizerServer) with a redirect. The pictures the recognizer makes are served here.
 */
package backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.WeakHashMap;

import recognizer.RecognizerServer;

public class HandwriteRoutes {

    private static final Map<BackendServer, RecognizerServer> RECOGNIZERS = new WeakHashMap<>();

    static void register(BackendServer b) {
        RecognizerServer recognizer;
        try {
            recognizer = new RecognizerServer((name, png) -> {
                b.route("formula/img/" + name, r -> png);
                return b.baseUrl() + "/formula/img/" + name;
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        synchronized (RECOGNIZERS) {
            RECOGNIZERS.put(b, recognizer);
        }
        b.onStop(recognizer::stop);
        b.route("formula/ws/recognize", r -> BackendServer.redirect("http://127.0.0.1:" + recognizer.getPort() + "/formula/ws/recognize"));
    }

    /** The recognizer that the backend hands the WebSocket on to. */
    public static RecognizerServer recognizer(BackendServer b) {
        synchronized (RECOGNIZERS) {
            return RECOGNIZERS.get(b);
        }
    }
}
