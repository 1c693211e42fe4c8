/*
 * Stand-in for the upload host (Upload/ExistFile, upload, block/init, block/bput, block/mkfile), the
 * file host that serves what was uploaded or seeded (files/<name>, images/<size>_<fileKey>.jpg) and the
 * thumbnail of each shared video (mediaimages/0/96x96_<id>.jpg, a plain grey picture made here), and
 * the class-resource endpoints of the API (wisdomclass/pad/getFBList, wisdomclass/pad/uploadCFbFile,
 * whiteList). Seed data: the "resources" part of seed.json ("whiteList", "feedbacks", "files").
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ResourceRoutes {

    private static final Map<BackendServer, ResourceRoutes> OF = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackendServer b;
    /** content of each stored file by its file key */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** file key of each stored content by its MD5 */
    public final Map<String, String> keyOfMd5 = new ConcurrentHashMap<>();
    /** running block uploads by save token */
    private final Map<String, BlockUpload> uploads = new ConcurrentHashMap<>();
    /** class feedback entries (seeded and uploaded) */
    public final JsonArray feedbacks = new JsonArray();

    private static class BlockUpload {
        String fileHash;
        int blocks;
        final Map<Integer, byte[]> parts = new TreeMap<>();
    }

    private ResourceRoutes(BackendServer b) {
        this.b = b;
    }

    /** The resource endpoints' state of a backend (stored files, feedback). */
    public static ResourceRoutes of(BackendServer b) {
        return OF.get(b);
    }

    static void register(BackendServer b) {
        ResourceRoutes r = new ResourceRoutes(b);
        OF.put(b, r);
        JsonObject seed = b.seed().getAsJsonObject("resources");
        if (seed.has("feedbacks")) {
            r.feedbacks.addAll(seed.getAsJsonArray("feedbacks"));
        }
        if (seed.has("files")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
                byte[] data = read(e.getValue().getAsString());
                b.route(e.getKey(), q -> data);
            }
        }
        b.route("mediaimages/0/", q -> q.path.matches("mediaimages/0/96x96_[^/]+\\.jpg") ? thumbnail() : null);
        JsonArray whiteList = seed.has("whiteList") ? seed.getAsJsonArray("whiteList") : new JsonArray();
        b.route("whiteList", q -> b.userOf(q.get("token")) == null ? BackendServer.fail("请重新登录") : BackendServer.ok(whiteList));
        b.route("Upload/ExistFile", r::exists);
        b.route("upload", r::upload);
        b.route("block/init", r::init);
        b.route("block/bput", r::bput);
        b.route("block/mkfile", r::mkfile);
        b.route("wisdomclass/pad/getFBList", r::feedbackList);
        b.route("wisdomclass/pad/uploadCFbFile", r::uploadFeedback);
    }

    // ---- upload host ----

    private Object exists(BackendServer.Request q) {
        String key = keyOfMd5.get(q.get("filekey"));
        JsonObject o = BackendServer.status(key == null ? "0" : "1");
        if (key != null) {
            o.addProperty("fileKey", key);
        }
        return o;
    }

    private Object upload(BackendServer.Request q) {
        byte[] data = q.files.get("Filedata");
        if (data == null || !md5(data).equals(q.get("FileHash"))) {
            return BackendServer.status("0");
        }
        JsonObject o = BackendServer.status("1");
        o.addProperty("fileKey", store(data));
        return o;
    }

    private Object init(BackendServer.Request q) {
        int blocks;
        try {
            blocks = Integer.parseInt(q.get("FileBlocks"));
        } catch (NumberFormatException e) {
            return BackendServer.status("false");
        }
        if (blocks <= 0 || q.get("FileHash").isEmpty()) {
            return BackendServer.status("false");
        }
        BlockUpload u = new BlockUpload();
        u.fileHash = q.get("FileHash");
        u.blocks = blocks;
        String token = UUID.randomUUID().toString().replace("-", "");
        uploads.put(token, u);
        JsonObject o = BackendServer.status("true");
        o.addProperty("host", b.baseUrl() + "/");
        o.addProperty("saveToken", token);
        return o;
    }

    /** block/bput: keeps one block of a running upload when its MD5 matches. */
    public Object bput(BackendServer.Request q) {
        BlockUpload u = uploads.get(q.get("SaveToken"));
        byte[] data = q.files.get("Filedata");
        int index;
        try {
            index = Integer.parseInt(q.get("BlockIndex"));
        } catch (NumberFormatException e) {
            return BackendServer.status("false");
        }
        if (u == null || data == null || index < 0 || index >= u.blocks || !md5(data).equals(q.get("BlockHash"))) {
            return BackendServer.status("false");
        }
        synchronized (u) {
            u.parts.put(index, data);
        }
        return BackendServer.status("true");
    }

    private Object mkfile(BackendServer.Request q) {
        BlockUpload u = uploads.get(q.get("SaveToken"));
        if (u == null || u.parts.size() != u.blocks) {
            return BackendServer.status("false");
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        synchronized (u) {
            for (byte[] part : u.parts.values()) {
                whole.write(part, 0, part.length);
            }
        }
        byte[] data = whole.toByteArray();
        if (!md5(data).equals(u.fileHash)) {
            return BackendServer.status("false");
        }
        uploads.remove(q.get("SaveToken"));
        JsonObject o = BackendServer.status("true");
        o.addProperty("fileKey", store(data));
        return o;
    }

    /** Keeps the content under a new file key (or the key it already has) and serves it for download. */
    private String store(byte[] data) {
        String md5 = md5(data);
        String key = keyOfMd5.computeIfAbsent(md5, m -> UUID.randomUUID().toString().replace("-", ""));
        files.put(key, data);
        b.route("files/" + key, q -> data);
        b.route("images/1000x1000_" + key + ".jpg", q -> data);
        b.route("images/320x320_" + key + ".jpg", q -> data);
        return key;
    }

    // ---- class feedback ----

    private Object feedbackList(BackendServer.Request q) {
        String userId = b.userOf(q.get("token"));
        if (userId == null) {
            return BackendServer.fail("请重新登录");
        }
        JsonArray list = new JsonArray();
        synchronized (feedbacks) {
            for (JsonElement e : feedbacks) {
                JsonObject f = e.getAsJsonObject();
                if (userId.equals(text(f, "studentId")) && q.get("cclId").equals(text(f, "unitId"))) {
                    list.add(f);
                }
            }
        }
        JsonObject o = BackendServer.ok();
        o.add("classFeedbackDTOs", list);
        return o;
    }

    private Object uploadFeedback(BackendServer.Request q) {
        String userId = b.userOf(q.get("token"));
        if (userId == null) {
            return BackendServer.fail("请重新登录");
        }
        JsonObject up;
        try {
            up = JsonParser.parseString(q.get("classFeedbackUpload")).getAsJsonObject();
        } catch (RuntimeException e) {
            return BackendServer.fail("参数错误");
        }
        JsonObject res = up.has("resources") && up.get("resources").isJsonObject() ? up.getAsJsonObject("resources") : null;
        if (res == null || !files.containsKey(text(res, "fileKey")) || !userId.equals(text(up, "studentId"))) {
            return BackendServer.fail("参数错误");
        }
        JsonObject f = new JsonObject();
        f.addProperty("fbId", UUID.randomUUID().toString().replace("-", ""));
        f.addProperty("studentId", userId);
        f.addProperty("studentName", userName(userId));
        f.addProperty("classId", text(up, "classId"));
        f.addProperty("className", text(up, "className"));
        f.addProperty("unitId", text(up, "unitId"));
        f.addProperty("uploadUserId", text(up, "uploadUserId"));
        f.addProperty("filekey", text(res, "fileKey"));
        f.addProperty("fileName", text(res, "fileName"));
        f.addProperty("size", text(res, "fileSize"));
        f.addProperty("extension", text(res, "fileExtension"));
        f.addProperty("fbtype", 1);
        f.addProperty("uploadStatus", 1);
        f.addProperty("uploadTime", String.valueOf(System.currentTimeMillis()));
        synchronized (feedbacks) {
            feedbacks.add(f);
        }
        return BackendServer.ok();
    }

    private String userName(String userId) {
        for (JsonElement e : b.seed().getAsJsonArray("users")) {
            if (userId.equals(text(e.getAsJsonObject(), "userid"))) {
                return text(e.getAsJsonObject(), "username");
            }
        }
        return "";
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain grey 96x96 JPEG. */
    public static byte[] thumbnail() {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int[] grey = new int[96 * 96];
        Arrays.fill(grey, 0x9e9e9e);
        image.setRGB(0, 0, 96, 96, grey, 0, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
