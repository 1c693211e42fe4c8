/*
 * Stand-in for the teacher side of the backend (area "teacher" of seed.json): the teaching assistant
 * web app (a plain page that calls the app's "xueleapp" bridge and shows what javascript:upload(...)
 * reports), the upload host (ExistFile, direct upload, block init / bput / mkfile: files are kept by
 * their MD5 and get a file key), and the courseware of a class session.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class TeacherRoutes {

    /** A block upload between init and mkfile. */
    private static class Pending {
        String fileHash;
        long fileSize;
        int blocks;
        final Map<Integer, byte[]> parts = new TreeMap<>();
    }

    static void register(BackendServer b) {
        Map<String, String> keysByHash = new ConcurrentHashMap<>();
        Map<String, Pending> pending = new ConcurrentHashMap<>();

        b.route("jxzs/start/index.html", r -> page(b, r));
        b.route("Upload/ExistFile", r -> {
            String key = keysByHash.get(r.get("filekey"));
            JsonObject o = new JsonObject();
            o.addProperty("status", key == null ? "0" : "1");
            if (key != null) o.addProperty("fileKey", key);
            return o;
        });
        b.route("upload", r -> {
            byte[] data = r.files.get("Filedata");
            if (data == null || !md5(data).equals(r.get("FileHash")) || !String.valueOf(data.length).equals(r.get("FileSize"))) {
                return BackendServer.status("false");
            }
            return stored(keysByHash, r.get("FileHash"));
        });
        b.route("block/init", r -> {
            Pending p = new Pending();
            try {
                p.fileHash = r.get("FileHash");
                p.fileSize = Long.parseLong(r.get("FileSize"));
                p.blocks = Integer.parseInt(r.get("FileBlocks"));
            } catch (NumberFormatException e) {
                return BackendServer.status("false");
            }
            String token = UUID.randomUUID().toString();
            pending.put(token, p);
            JsonObject o = BackendServer.status("true");
            o.addProperty("host", b.seed().getAsJsonObject("teacher").get("uploadHost").getAsString());
            o.addProperty("saveToken", token);
            return o;
        });
        b.route("block/bput", r -> {
            Pending p = pending.get(r.get("SaveToken"));
            byte[] data = r.files.get("Filedata");
            if (p == null || data == null || !md5(data).equals(r.get("BlockHash"))) {
                return BackendServer.status("false");
            }
            synchronized (p) {
                p.parts.put(Integer.parseInt(r.get("BlockIndex")), data);
            }
            return BackendServer.status("true");
        });
        b.route("block/mkfile", r -> {
            Pending p = pending.get(r.get("SaveToken"));
            if (p == null) return BackendServer.status("false");
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            synchronized (p) {
                for (int i = 0; i < p.blocks; i++) {
                    byte[] part = p.parts.get(i);
                    if (part == null) return BackendServer.status("false");
                    all.write(part, 0, part.length);
                }
            }
            if (all.size() != p.fileSize || !md5(all.toByteArray()).equals(p.fileHash)) {
                return BackendServer.status("false");
            }
            pending.remove(r.get("SaveToken"));
            return stored(keysByHash, p.fileHash);
        });
        b.route("wisdomclass/pad/GetCoursewareBycllId", r -> {
            JsonObject all = b.seed().getAsJsonObject("teacher").getAsJsonObject("coursewares");
            if (!all.has(r.get("cclId"))) return BackendServer.fail("没有找到本节课的课件");
            JsonObject o = BackendServer.ok();
            all.getAsJsonObject(r.get("cclId")).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return o;
        });
    }

    private static JsonObject stored(Map<String, String> keysByHash, String hash) {
        String key = keysByHash.computeIfAbsent(hash, h -> "tf" + h.substring(0, 16));
        JsonObject o = BackendServer.status("true");
        o.addProperty("fileKey", key);
        return o;
    }

    /** The assistant's start page: tasks to upload a file for, the student screen to control, the upload reports. */
    private static Object page(BackendServer b, BackendServer.Request r) {
        if (r.get("params").isEmpty() || !"5".equals(r.get("from"))) {
            return new BackendServer.Raw(400, "text/plain", "missing params".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject t = b.seed().getAsJsonObject("teacher");
        JsonObject c = t.getAsJsonObject("control");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>授课助手</title>"
                + "<script>function upload(taskId,state,percent,fileKey,fileName,size){"
                + "document.getElementById('state-'+taskId).textContent=['等待上传','正在上传 '+percent+'%','已上传 '+fileName+' ('+fileKey+')','上传失败'][state];}"
                + "</script></head><body><h1>授课助手</h1>");
        t.getAsJsonObject("tasks").entrySet().forEach(e -> html.append("<p>").append(e.getValue().getAsString())
                .append(" <button onclick=\"xueleapp.pickFile('").append(e.getKey()).append("')\">上传文件</button> <span id=\"state-")
                .append(e.getKey()).append("\"></span></p>"));
        html.append("<p><button onclick=\"xueleapp.startTeacherControl('").append(c.get("ip").getAsString()).append("','")
                .append(c.get("port").getAsString()).append("','").append(c.get("roomId").getAsString()).append("','")
                .append(c.get("targetId").getAsString()).append("')\">控制").append(c.get("name").getAsString())
                .append("的屏幕</button></p></body></html>");
        return new BackendServer.Raw(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
