/*
 * Stand-in for the version service and the download host of the app's installer (area "update" of
 * seed.json): version/index answers with the newest version of the seed, and the upgrade link answers
 * with a 302 to the file host, which serves the installer file (a small zip made here).
 */
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class UpdateRoutes {

    static void register(BackendServer b) {
        b.route("version/index", r -> versionIndex(b, r));
        b.route("update/download", r -> download(b, r));
        b.route("update/files", r -> file(b, r));
    }

    private static JsonObject update(BackendServer b) {
        return b.seed().getAsJsonObject("update");
    }

    /** platform 3 (tablet) and the package of the seed get the newest version; "upgrade" says whether ver is older. */
    private static Object versionIndex(BackendServer b, BackendServer.Request r) {
        JsonObject u = update(b);
        if (!"3".equals(r.get("platform")) || !u.get("appId").getAsString().equals(r.get("appId"))) {
            return BackendServer.fail("没有该应用的版本信息");
        }
        String ver = u.get("ver").getAsString();
        JsonObject detail = new JsonObject();
        detail.addProperty("upgrade", newer(ver, r.get("ver")) ? "1" : "0");
        detail.addProperty("force", u.get("force").getAsString());
        detail.addProperty("ver", ver);
        detail.addProperty("upgradeurl", u.get("host").getAsString() + "update/download?ver=" + ver);
        detail.addProperty("guideurl", "");
        detail.addProperty("upexplain", u.get("upexplain").getAsString());
        JsonObject o = BackendServer.ok();
        o.add("upDetail", detail);
        return o;
    }

    /** The upgrade link: a 302 to the file host, with the new address also in the page. */
    private static Object download(BackendServer b, BackendServer.Request r) {
        JsonObject u = update(b);
        if (!u.get("ver").getAsString().equals(r.get("ver"))) {
            return new BackendServer.Raw(404, "text/plain", "no such version".getBytes(StandardCharsets.UTF_8));
        }
        String location = u.get("fileHost").getAsString() + "update/files?name=" + fileName(u);
        BackendServer.Raw raw = new BackendServer.Raw(302, "text/html; charset=utf-8",
                ("<html><body>Object moved to <a href=\"" + location + "\">here</a>: " + location + " </body></html>")
                        .getBytes(StandardCharsets.UTF_8));
        raw.headers.put("Location", location);
        return raw;
    }

    private static Object file(BackendServer b, BackendServer.Request r) {
        JsonObject u = update(b);
        if (!fileName(u).equals(r.get("name"))) {
            return new BackendServer.Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
        BackendServer.Raw raw = new BackendServer.Raw(200, "application/vnd.android.package-archive", apk(u));
        raw.headers.put("Content-Disposition", "attachment; filename=" + fileName(u));
        return raw;
    }

    private static String fileName(JsonObject u) {
        return "xuelewisdom-" + u.get("ver").getAsString() + ".apk";
    }

    /** A zip with the version in it: the installer file the download saves. */
    private static byte[] apk(JsonObject u) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((u.get("appId").getAsString() + " " + u.get("ver").getAsString()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Dotted numbers compared in turn. */
    private static boolean newer(String version, String current) {
        String[] a = version.split("\\.");
        String[] c = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, c.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < c.length && !c[i].isEmpty() ? Integer.parseInt(c[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }
}
