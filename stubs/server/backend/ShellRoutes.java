/*
 * Stand-in for the backend endpoints of the student shell (home feed, statistics panel, review badge,
 * settings): class statistics per lesson, the quick answer and the vote of a lesson, the online mark,
 * the review count, and the log upload with its record. Answers come from the "shell" part of
 * stubs/server/seed.json and from what earlier calls stored.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ShellRoutes {

    static void register(BackendServer b) {
        JsonObject seed = b.seed().getAsJsonObject("shell");
        // answerId → the answer as won (studentId, studentName, studentIcon, taking, time)
        Map<String, JsonObject> winners = new ConcurrentHashMap<>();
        // fileKey → contents of the uploaded log files
        Map<String, byte[]> logFiles = new ConcurrentHashMap<>();

        b.route("wisdomclass/pad/GetStatInfo", r -> {
            if (b.userOf(r.get("token")) == null) return BackendServer.fail("登录已过期，请重新登录");
            if (r.get("cclId").isEmpty()) return BackendServer.fail("缺少课堂记录");
            JsonObject stat = member(seed, "stats", r.get("cclId"));
            JsonObject o = BackendServer.ok();
            o.addProperty("classDuration", stat == null ? 0 : stat.get("classDuration").getAsLong());
            for (String key : new String[]{"rightNum", "wrongNum", "totalNum", "workNum", "correctRate"}) {
                o.addProperty(key, stat == null ? "0" : stat.get(key).getAsString());
            }
            return o;
        });

        b.route("wisdomclass/pad/answer/start", r -> {
            String userId = b.userOf(r.get("token"));
            if (userId == null) return BackendServer.fail("登录已过期，请重新登录");
            JsonObject answer = member(seed, "answers", r.get("answerId"));
            if (answer == null) return BackendServer.fail("抢答不存在");
            JsonObject wrapper;
            if (!answer.get("open").getAsBoolean()) {
                wrapper = new JsonObject();
                wrapper.addProperty("answerId", r.get("answerId"));
                wrapper.addProperty("answerType", 2);
            } else {
                // the first student to ask wins; later ones are told who did
                wrapper = winners.computeIfAbsent(r.get("answerId"), id -> {
                    JsonObject user = user(b, userId);
                    long now = System.currentTimeMillis();
                    JsonObject w = new JsonObject();
                    w.addProperty("answerId", id);
                    w.addProperty("studentId", userId);
                    w.addProperty("studentName", user.get("username").getAsString());
                    w.addProperty("studentIcon", user.get("userhead").getAsString());
                    w.addProperty("time", now);
                    w.addProperty("taking", answer.has("startTime") ? (int) ((now - answer.get("startTime").getAsLong()) / 1000) : 0);
                    w.addProperty("answerType", 1);
                    return w;
                });
            }
            JsonObject o = BackendServer.ok();
            o.add("wrapper", wrapper);
            return o;
        });

        b.route("wisdomclass/pad/ballot/start", r -> {
            String userId = b.userOf(r.get("token"));
            if (userId == null) return BackendServer.fail("登录已过期，请重新登录");
            JsonObject ballot = member(seed, "ballots", r.get("ballotId"));
            if (ballot == null) return BackendServer.fail("投票不存在");
            if (r.get("optionId").isEmpty()) return BackendServer.fail("请选择后再投票");
            JsonObject wrapper = new JsonObject();
            // an ended ballot takes no vote
            wrapper.addProperty("optionId", ballot.get("open").getAsBoolean() ? "1" : "0");
            JsonObject o = BackendServer.ok();
            o.add("wrapper", wrapper);
            return o;
        });

        b.route("wisdomclass/pad/studentOnline", r -> {
            String userId = b.userOf(r.get("token"));
            boolean known = userId != null && !r.get("cclId").isEmpty() && userId.equals(r.get("studentId"));
            return BackendServer.status(known ? "1" : "0");
        });

        b.route("studentNote/review/ncount", r -> {
            String userId = b.userOf(r.get("token"));
            if (userId == null) return BackendServer.fail("登录已过期，请重新登录");
            JsonObject review = member(seed, "reviews", userId);
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("count", review == null ? 0 : review.get("count").getAsInt());
            wrapper.addProperty("nextTime", review == null ? 0 : review.get("nextTime").getAsLong());
            JsonObject o = BackendServer.ok();
            o.add("wrapper", wrapper);
            return o;
        });

        // the upload host's temporary files (log files)
        b.route("tempfiles/upload", r -> {
            byte[] data = r.files.get("Filedata");
            // the upload host checks the file against the hash it was announced with
            if (data == null || !md5(data).equals(r.get("FileHash"))) return BackendServer.status("0");
            String fileKey = UUID.randomUUID().toString().replace("-", "");
            logFiles.put(fileKey, data);
            JsonObject o = BackendServer.status("1");
            o.addProperty("fileKey", fileKey);
            return o;
        });

        b.route("wisdomclass/pad/saveLog", r -> {
            if (b.userOf(r.get("token")) == null) return BackendServer.fail("登录已过期，请重新登录");
            if (!logFiles.containsKey(r.get("fileKey"))) return BackendServer.fail("日志文件不存在");
            return BackendServer.ok();
        });
    }

    /** The member `key` of the object `group` of the shell seed, or null. */
    private static JsonObject member(JsonObject seed, String group, String key) {
        JsonElement e = seed.has(group) ? seed.getAsJsonObject(group).get(key) : null;
        return e == null ? null : e.getAsJsonObject();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject user(BackendServer b, String userId) {
        for (JsonElement e : b.seed().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("userid").getAsString().equals(userId)) return e.getAsJsonObject();
        }
        return new JsonObject();
    }
}
