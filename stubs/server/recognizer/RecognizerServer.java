/*
 * Stand-in for the handwriting recognizer (the WebSocket service /formula/ws/recognize that HardWriteApi
 * talks to): a small WebSocket server (websocket/WebSocketServer) on this machine. It recognises no
 * handwriting as the real service does. It keeps the strokes of each instance, groups strokes whose spans
 * overlap side by side into symbols and names each symbol from the shape of its strokes ("-", "1", "0",
 * "=", "+", "\times", else "x"), and answers the LaTeX of the symbols from left to right with a picture of
 * the strokes (a PNG published through the given callback). Message types as the app reads them:
 * mathResult, reset for a request with neither instance nor strokes (a cleared pad), and error or
 * disconnect when a test asks for them (failNext).
 */
package recognizer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import websocket.WebSocketServer;

public class RecognizerServer extends WebSocketServer {

    /** (image name, PNG) → address under which the picture is served */
    private final BiFunction<String, byte[], String> publish;
    /** strokes of each instance, each stroke a list of {x, y} */
    private final Map<String, List<List<int[]>>> instances = new ConcurrentHashMap<>();
    private volatile String failNext;

    public RecognizerServer(BiFunction<String, byte[], String> publish) throws IOException {
        this.publish = publish;
        listen("recognizer");
    }

    /** The next message is answered with this type ("error", "disconnect") instead of a result. */
    public void failNext(String type) {
        failNext = type;
    }

    @Override
    protected String answer(String text) {
        JsonObject o = new JsonObject();
        String fail = failNext;
        failNext = null;
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            request = null;
        }
        if (fail != null || request == null || !request.has("tracks")) {
            o.addProperty("type", fail != null ? fail : "error");
            o.addProperty("message", fail != null ? fail : "bad request");
            return o.toString();
        }
        String id = request.has("instanceId") ? request.get("instanceId").getAsString() : "";
        if (id.isEmpty() && request.getAsJsonArray("tracks").size() == 0) {
            // no instance and no strokes: the pad was cleared, its results are reset (no result, no instance)
            o.addProperty("type", "reset");
            return o.toString();
        }
        List<List<int[]>> strokes = id.isEmpty() ? null : instances.get(id);
        if (strokes == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            strokes = Collections.synchronizedList(new ArrayList<>());
            instances.put(id, strokes);
        }
        for (JsonElement track : request.getAsJsonArray("tracks")) {
            List<int[]> stroke = new ArrayList<>();
            for (JsonElement p : track.getAsJsonObject().getAsJsonArray("points")) {
                stroke.add(new int[]{p.getAsJsonObject().get("x").getAsInt(), p.getAsJsonObject().get("y").getAsInt()});
            }
            if (!stroke.isEmpty()) strokes.add(stroke);
        }
        JsonArray results = new JsonArray();
        if (!strokes.isEmpty()) {
            String latex = latex(strokes);
            String src = publish.apply(id + "-" + strokes.size() + ".png", png(strokes));
            JsonObject detail = new JsonObject();
            detail.addProperty("type", "LATEX");
            detail.addProperty("value", latex);
            detail.addProperty("formula", latex);
            detail.addProperty("image", "<img src=\"" + src + "\" />");
            results.add(detail);
        }
        o.addProperty("type", "mathResult");
        o.addProperty("instanceId", id);
        o.add("results", results);
        return o.toString();
    }

    /** {minX, minY, maxX, maxY} of the strokes */
    private static int[] box(List<List<int[]>> strokes) {
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (List<int[]> stroke : strokes) {
            for (int[] p : stroke) {
                b[0] = Math.min(b[0], p[0]);
                b[1] = Math.min(b[1], p[1]);
                b[2] = Math.max(b[2], p[0]);
                b[3] = Math.max(b[3], p[1]);
            }
        }
        return b;
    }

    /** The symbols from left to right: strokes overlapping side by side make one symbol. */
    static String latex(List<List<int[]>> strokes) {
        List<List<List<int[]>>> symbols = new ArrayList<>();
        List<int[]> spans = new ArrayList<>();
        for (List<int[]> stroke : new ArrayList<>(strokes)) {
            int[] b = box(Collections.singletonList(stroke));
            int at = -1;
            for (int i = 0; i < spans.size() && at < 0; i++) {
                if (b[0] <= spans.get(i)[1] && b[2] >= spans.get(i)[0]) at = i;
            }
            if (at < 0) {
                symbols.add(new ArrayList<>());
                spans.add(new int[]{b[0], b[2]});
                at = symbols.size() - 1;
            }
            symbols.get(at).add(stroke);
            spans.get(at)[0] = Math.min(spans.get(at)[0], b[0]);
            spans.get(at)[1] = Math.max(spans.get(at)[1], b[2]);
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < symbols.size(); i++) order.add(i);
        order.sort((a, c) -> Integer.compare(spans.get(a)[0], spans.get(c)[0]));
        StringBuilder latex = new StringBuilder();
        for (int i : order) {
            String symbol = symbol(symbols.get(i));
            if (latex.length() > 0 && Character.isLetter(symbol.charAt(0)) && latex.toString().matches(".*\\\\[a-z]+$")) latex.append(' ');
            latex.append(symbol);
        }
        return latex.toString();
    }

    private static String shape(List<int[]> stroke) {
        int[] b = box(Collections.singletonList(stroke));
        int w = b[2] - b[0], h = b[3] - b[1];
        int[] first = stroke.get(0), last = stroke.get(stroke.size() - 1);
        if (h * 3 < w) return "flat";
        if (w * 3 < h) return "thin";
        if (stroke.size() > 4 && Math.hypot(first[0] - last[0], first[1] - last[1]) < Math.max(w, h) / 4.0) return "closed";
        return "other";
    }

    private static String symbol(List<List<int[]>> strokes) {
        if (strokes.size() == 1) {
            switch (shape(strokes.get(0))) {
                case "flat": return "-";
                case "thin": return "1";
                case "closed": return "0";
                default: return "x";
            }
        }
        if (strokes.size() == 2) {
            String a = shape(strokes.get(0)), b = shape(strokes.get(1));
            if (a.equals("flat") && b.equals("flat")) return "=";
            if (a.equals("flat") && b.equals("thin") || a.equals("thin") && b.equals("flat")) return "+";
            if (a.equals("other") && b.equals("other")) return "\\times";
        }
        return "x";
    }

    /** The strokes drawn dark on white, fitted into a picture 40 pixels high. */
    static byte[] png(List<List<int[]>> strokes) {
        int[] b = box(strokes);
        double scale = 32.0 / Math.max(1, Math.max(b[3] - b[1], (b[2] - b[0]) / 8));
        int w = (int) ((b[2] - b[0]) * scale) + 9, h = 40;
        byte[] pixels = new byte[w * h];
        java.util.Arrays.fill(pixels, (byte) 0xff);
        for (List<int[]> stroke : new ArrayList<>(strokes)) {
            for (int i = 0; i < stroke.size(); i++) {
                int[] p = stroke.get(i), q = stroke.get(Math.max(0, i - 1));
                for (double t = 0; t <= 1; t += 0.05) {
                    int x = 4 + (int) ((q[0] + (p[0] - q[0]) * t - b[0]) * scale);
                    int y = 4 + (int) ((q[1] + (p[1] - q[1]) * t - b[1]) * scale);
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            if (x + dx >= 0 && x + dx < w && y + dy >= 0 && y + dy < h) pixels[(y + dy) * w + x + dx] = 0x20;
                        }
                    }
                }
            }
        }
        try {
            ByteArrayOutputStream rows = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(rows)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    z.write(pixels, y * w, w);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w, 0, 0, 0, (byte) h, 8, 0, 0, 0, 0});
            chunk(png, "IDAT", rows.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        png.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        png.write(t);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        png.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
