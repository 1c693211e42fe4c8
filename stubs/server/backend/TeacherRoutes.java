/*
 * Stand-in for the teacher side of the backend (area "teacher" of seed.json): the teaching assistant
 * web app (a plain page whose buttons, ids pick-<task id> and control, call the app's "xueleapp" bridge,
 * and that shows what javascript:upload(...) reports) and the courseware of a class session. The upload
 * host is ResourceRoutes'.
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class TeacherRoutes {

    static void register(BackendServer b) {
        b.route("jxzs/start/index.html", r -> page(b, r));
        b.route("wisdomclass/pad/GetCoursewareBycllId", r -> {
            JsonObject all = b.seed().getAsJsonObject("teacher").getAsJsonObject("coursewares");
            if (!all.has(r.get("cclId"))) return BackendServer.fail("没有找到本节课的课件");
            JsonObject o = BackendServer.ok();
            all.getAsJsonObject(r.get("cclId")).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return o;
        });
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
                .append(" <button id=\"pick-").append(e.getKey()).append("\" onclick=\"xueleapp.pickFile('").append(e.getKey()).append("')\">上传文件</button> <span id=\"state-")
                .append(e.getKey()).append("\"></span></p>"));
        html.append("<p><button id=\"control\" onclick=\"xueleapp.startTeacherControl('").append(c.get("ip").getAsString()).append("','")
                .append(c.get("port").getAsString()).append("','").append(c.get("roomId").getAsString()).append("','")
                .append(c.get("targetId").getAsString()).append("')\">控制").append(c.get("name").getAsString())
                .append("的屏幕</button></p></body></html>");
        return new BackendServer.Raw(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
