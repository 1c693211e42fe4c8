// Stand-in for the Chivox/SkEgn speech scoring engine (com.tt): not available from Maven Central; its native
// library and cloud server cannot be had. The engine here scores on the device from the audio fed to it:
// skegn_stop hands skegn_callback a JSON result whose "overall" score (0..100) comes from the fed audio's
// loudness (RMS level) and length. It says how clearly and how long something was spoken, not how well it
// matched the reference text. appKey, secretKey and provision in the config are not used.
package com.tt;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Pcm;

public class SkEgn {

    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;

    private static final AtomicLong NEXT_ENGINE = new AtomicLong(1);
    private static final Map<Long, Session> ENGINES = new ConcurrentHashMap<>();
    /** Results are delivered here, after skegn_stop has returned, as the real engine does. */
    private static final ExecutorService RESULTS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SkEgn");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface skegn_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    /**
     * Writes the device id (ANDROID_ID) into deviceId.
     */
    public static int skegn_get_device_id(byte[] deviceId, Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] bytes = (id == null ? "" : id).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, deviceId, 0, Math.min(bytes.length, deviceId.length));
        return 0;
    }

    /**
     * Returns the handle of a new engine (never 0).
     */
    public static long skegn_new(String cfg, Context context) {
        long engine = NEXT_ENGINE.getAndIncrement();
        ENGINES.put(engine, new Session());
        return engine;
    }

    public static int skegn_delete(long engine) {
        ENGINES.remove(engine);
        return 0;
    }

    /**
     * Begins an evaluation with params (audio.sampleRate, request.refText); the token id is written
     * into id. Returns 0, or -1 for an unknown engine or params that are not JSON.
     */
    public static int skegn_start(long engine, String params, byte[] id, skegn_callback callback, Object usrdata) {
        Session session = ENGINES.get(engine);
        if (session == null) {
            return -1;
        }
        try {
            JSONObject json = new JSONObject(params);
            JSONObject audio = json.optJSONObject("audio");
            JSONObject request = json.optJSONObject("request");
            String tokenId = UUID.randomUUID().toString().replace("-", "");
            byte[] token = tokenId.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(token, 0, id, 0, Math.min(token.length, id.length));
            synchronized (session) {
                session.tokenId = tokenId;
                session.id = id;
                session.callback = callback;
                session.sampleRate = audio == null ? 16000 : audio.optInt("sampleRate", 16000);
                session.refText = request == null ? "" : request.optString("refText");
                session.samples = 0;
                session.sumSquares = 0;
            }
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Takes size bytes of 16-bit little-endian mono PCM.
     */
    public static int skegn_feed(long engine, byte[] data, int size) {
        Session session = ENGINES.get(engine);
        if (session == null) {
            return -1;
        }
        synchronized (session) {
            session.sumSquares += Pcm.sumSquares(data, size);
            session.samples += size / 2;
        }
        return 0;
    }

    /**
     * Ends the evaluation; the result reaches the callback given to skegn_start shortly after.
     */
    public static int skegn_stop(long engine) {
        Session session = ENGINES.get(engine);
        if (session == null) {
            return -1;
        }
        final skegn_callback callback;
        final byte[] id;
        final byte[] result;
        synchronized (session) {
            if (session.callback == null) {
                return -1;
            }
            callback = session.callback;
            id = session.id;
            result = session.result().getBytes(StandardCharsets.UTF_8);
            session.callback = null;
        }
        RESULTS.execute(new Runnable() {
            @Override
            public void run() {
                callback.run(id, AIENGINE_MESSAGE_TYPE_JSON, result, result.length);
            }
        });
        return 0;
    }

    private static class Session {
        String tokenId;
        byte[] id;
        skegn_callback callback;
        int sampleRate;
        String refText;
        long samples;
        double sumSquares;

        /**
         * overall: the loudness (RMS level, -50 dBFS and below gives 0, -20 dBFS and above full,
         * linear in dB between) times the share of 1.5 s the audio lasted, as 0..100.
         */
        String result() {
            double seconds = samples / (double) sampleRate;
            int overall = Pcm.score(sumSquares, samples, seconds);
            try {
                return new JSONObject()
                        .put("tokenId", tokenId)
                        .put("refText", refText)
                        .put("result", new JSONObject()
                                .put("overall", overall)
                                .put("duration", String.format(Locale.US, "%.2f", seconds)))
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
