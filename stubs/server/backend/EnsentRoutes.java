/*
 * Stand-in for the English sentence practice endpoints of the app's backend (listenEnglish/...): units and
 * lessons of a book, the words of a lesson with their audio files, the marking of a typed answer, and the
 * practices a student saved. Served from the "ensent" part of seed.json (books, and practices saved before)
 * and from the practices saved here.
 * The word audio is a silent MP3 made on request (its length follows the sentence's), no recording.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class EnsentRoutes {

    private final BackendServer b;
    /** saved practices, oldest first */
    private final List<JsonObject> practices = new ArrayList<>();

    private EnsentRoutes(BackendServer b) {
        this.b = b;
    }

    static void register(BackendServer b) {
        EnsentRoutes e = new EnsentRoutes(b);
        for (JsonElement p : b.seed().getAsJsonObject("ensent").getAsJsonArray("practices")) e.practices.add(p.getAsJsonObject());
        b.route("listenEnglish/getUnitInfos", r -> e.signedIn(r) ? e.unitInfos(r) : fail());
        b.route("listenEnglish/getLocateTagWords", r -> e.signedIn(r) ? e.tagWords(r) : fail());
        b.route("listenEnglish/analysisAnswer", r -> e.signedIn(r) ? e.analysisAnswer(r) : fail());
        b.route("listenEnglish/savePractice", r -> e.signedIn(r) ? e.savePractice(r) : fail());
        b.route("listenEnglish/showPracticeResult", r -> e.signedIn(r) ? e.showPracticeResult(r) : fail());
        for (JsonObject word : e.allWords()) {
            String text = word.get("enWord").getAsString();
            b.route("ensent/audio/" + word.get("enId").getAsString() + ".mp3", r -> silentMp3(300 + 60 * text.length()));
        }
    }

    private boolean signedIn(BackendServer.Request r) {
        return b.userOf(r.get("token")) != null;
    }

    private static JsonObject fail() {
        return BackendServer.fail("登录已失效，请重新登录");
    }

    private JsonArray books() {
        return b.seed().getAsJsonObject("ensent").getAsJsonArray("books");
    }

    private List<JsonObject> allWords() {
        List<JsonObject> words = new ArrayList<>();
        for (JsonElement book : books()) {
            for (JsonElement unit : book.getAsJsonObject().getAsJsonArray("units")) {
                for (JsonElement lesson : unit.getAsJsonObject().getAsJsonArray("lessons")) {
                    for (JsonElement w : lesson.getAsJsonObject().getAsJsonArray("words")) {
                        words.add(w.getAsJsonObject());
                    }
                }
            }
        }
        return words;
    }

    private JsonObject unit(String unitId) {
        for (JsonElement book : books()) {
            for (JsonElement unit : book.getAsJsonObject().getAsJsonArray("units")) {
                if (unit.getAsJsonObject().get("unitId").getAsString().equals(unitId)) return unit.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject lesson(String unitId, String tagName) {
        JsonObject unit = unit(unitId);
        if (unit == null) return null;
        for (JsonElement lesson : unit.getAsJsonArray("lessons")) {
            if (lesson.getAsJsonObject().get("tagName").getAsString().equals(tagName)) return lesson.getAsJsonObject();
        }
        return null;
    }

    /** Units of the book with each lesson's counts of the words the student has spoken / written. */
    private Object unitInfos(BackendServer.Request r) {
        JsonObject o = BackendServer.ok();
        JsonArray units = new JsonArray();
        int lessons = 0;
        for (JsonElement e : books()) {
            JsonObject book = e.getAsJsonObject();
            if (!book.get("bookId").getAsString().equals(r.get("bookId"))) continue;
            o.add("gradeName", book.get("gradeName"));
            for (JsonElement u : book.getAsJsonArray("units")) {
                JsonObject unit = u.getAsJsonObject();
                JsonArray tags = new JsonArray();
                for (JsonElement l : unit.getAsJsonArray("lessons")) {
                    JsonObject lesson = l.getAsJsonObject();
                    int count = lesson.getAsJsonArray("words").size();
                    Map<String, JsonObject> spoken = results(r.get("studentId"), unit.get("unitId").getAsString(), lesson.get("tagName").getAsString(), "1");
                    Map<String, JsonObject> written = results(r.get("studentId"), unit.get("unitId").getAsString(), lesson.get("tagName").getAsString(), "0");
                    JsonObject tag = new JsonObject();
                    tag.add("tagName", lesson.get("tagName"));
                    tag.addProperty("isFinish", spoken.size() == count && written.size() == count ? "1" : "0");
                    tag.addProperty("doneSpokenCount", String.valueOf(spoken.size()));
                    tag.addProperty("spokenCount", String.valueOf(count));
                    tag.addProperty("doneListenCount", String.valueOf(written.size()));
                    tag.addProperty("listenCount", String.valueOf(count));
                    tags.add(tag);
                    lessons++;
                }
                JsonObject info = new JsonObject();
                info.add("unitId", unit.get("unitId"));
                info.add("unitName", unit.get("unitName"));
                info.add("locateTags", tags);
                units.add(info);
            }
        }
        o.addProperty("practiceCount", String.valueOf(lessons));
        o.add("unitInfos", units);
        return o;
    }

    /** The words of a lesson, with the student's best score and last written answer. */
    private Object tagWords(BackendServer.Request r) {
        JsonObject lesson = lesson(r.get("unitId"), r.get("tagName"));
        if (lesson == null) return BackendServer.fail("课时不存在");
        Map<String, JsonObject> spoken = results(r.get("studentId"), r.get("unitId"), r.get("tagName"), "1");
        Map<String, JsonObject> written = results(r.get("studentId"), r.get("unitId"), r.get("tagName"), "0");
        JsonArray words = new JsonArray();
        int order = 0;
        for (JsonElement w : lesson.getAsJsonArray("words")) {
            String enId = w.getAsJsonObject().get("enId").getAsString();
            JsonObject word = word(w.getAsJsonObject(), ++order);
            JsonObject s = spoken.get(enId);
            word.addProperty("score", s == null ? -1 : s.get("score").getAsInt());
            word.addProperty("testMaxScore", s == null ? -1 : s.get("score").getAsInt());
            if (s != null) word.addProperty("scoreDesc", level(s.get("score").getAsInt()));
            JsonObject l = written.get(enId);
            if (l != null) {
                word.add("answer", l.get("answer"));
                word.add("listenResult", l.get("listenResult"));
            }
            words.add(word);
        }
        JsonObject o = BackendServer.ok();
        o.add("tagWords", words);
        return o;
    }

    private JsonObject word(JsonObject seedWord, int order) {
        JsonObject word = seedWord.deepCopy();
        word.addProperty("fileUrl", b.baseUrl() + "/ensent/audio/" + seedWord.get("enId").getAsString() + ".mp3");
        word.addProperty("eOrder", String.valueOf(order));
        return word;
    }

    /** Marks a typed answer against the seed sentence: words compared without case and punctuation. */
    private Object analysisAnswer(BackendServer.Request r) {
        JsonObject word = null;
        for (JsonObject w : allWords()) {
            if (w.get("enWord").getAsString().equals(r.get("content"))) word = w;
        }
        if (word == null) return BackendServer.fail("题目不存在");
        String[] want = r.get("content").trim().split("\\s+");
        String[] typed = r.get("answer").trim().isEmpty() ? new String[0] : r.get("answer").trim().split("\\s+");
        JsonObject o = BackendServer.ok();
        o.addProperty("result", key(r.get("content")).equals(key(r.get("answer"))) ? "1" : "0");
        o.addProperty("desc", diff(typed, want));
        return o;
    }

    /** A sentence as it is marked: lower case, without punctuation, single spaces. */
    static String key(String s) {
        return s.toLowerCase().replaceAll("[^a-z0-9' ]", " ").trim().replaceAll("\\s+", " ");
    }

    /**
     * The sentence word by word with the typed words that are not in it struck out where they
     * were typed.
     */
    static String diff(String[] typed, String[] want) {
        int[][] lcs = new int[typed.length + 1][want.length + 1];
        for (int i = typed.length - 1; i >= 0; i--) {
            for (int j = want.length - 1; j >= 0; j--) {
                lcs[i][j] = key(typed[i]).equals(key(want[j])) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        List<String> out = new ArrayList<>();
        int i = 0, j = 0;
        while (i < typed.length || j < want.length) {
            if (i < typed.length && j < want.length && key(typed[i]).equals(key(want[j]))) {
                out.add(want[j]);
                i++;
                j++;
            } else if (i < typed.length && (j == want.length || lcs[i + 1][j] >= lcs[i][j + 1])) {
                out.add("<strike>" + typed[i++] + "</strike>");
            } else {
                out.add(want[j++]);
            }
        }
        return String.join(" ", out);
    }

    private Object savePractice(BackendServer.Request r) {
        JsonObject lesson = lesson(r.get("unitId"), r.get("tagName"));
        if (lesson == null) return BackendServer.fail("课时不存在");
        JsonObject p = new JsonObject();
        p.addProperty("practiceId", UUID.randomUUID().toString().replace("-", ""));
        for (String key : new String[]{"studentId", "unitId", "tagName", "type", "questionCount"}) {
            p.addProperty(key, r.get(key));
        }
        p.addProperty("useTime", Long.parseLong(r.get("endTime")) - Long.parseLong(r.get("startTime")));
        p.add("tagWords", JsonParser.parseString(r.get("tagWords")).getAsJsonArray());
        synchronized (practices) {
            practices.add(p);
        }
        return result(p);
    }

    private Object showPracticeResult(BackendServer.Request r) {
        synchronized (practices) {
            for (JsonObject p : practices) {
                JsonObject student = student(p.get("studentId").getAsString());
                if (p.get("practiceId").getAsString().equals(r.get("postId"))
                        && student != null && student.get("schoolId").getAsString().equals(r.get("schoolId"))) {
                    return result(p);
                }
            }
        }
        return BackendServer.fail("练习不存在");
    }

    private JsonObject student(String userId) {
        for (JsonElement u : b.seed().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("userid").getAsString().equals(userId)) return u.getAsJsonObject();
        }
        return null;
    }

    /**
     * A saved practice as the app shows it: per word the best score (speaking) or the last answer
     * (listening); counts of the words done, right (listening: marked right; speaking: above D) and
     * wrong; for speaking the count of each level.
     */
    private JsonObject result(JsonObject p) {
        boolean speak = "1".equals(p.get("type").getAsString());
        Map<String, JsonObject> done = best(p.getAsJsonArray("tagWords"), speak);
        JsonObject lesson = lesson(p.get("unitId").getAsString(), p.get("tagName").getAsString());
        JsonArray words = new JsonArray();
        int right = 0, order = 0;
        Map<String, Integer> levels = new LinkedHashMap<>();
        for (String level : new String[]{"A", "B", "C", "D"}) levels.put(level, 0);
        for (JsonElement w : lesson.getAsJsonArray("words")) {
            order++;
            JsonObject answered = done.get(w.getAsJsonObject().get("enId").getAsString());
            if (answered == null) continue;
            JsonObject word = word(w.getAsJsonObject(), order);
            if (speak) {
                int score = answered.get("score").getAsInt();
                word.addProperty("score", score);
                word.addProperty("testMaxScore", score);
                word.addProperty("scoreDesc", level(score));
                levels.merge(level(score), 1, Integer::sum);
                right += score >= 55 ? 1 : 0;
            } else {
                word.add("answer", answered.get("answer"));
                word.add("listenResult", answered.get("listenResult"));
                right += "1".equals(answered.get("listenResult").getAsString()) ? 1 : 0;
            }
            words.add(word);
        }
        JsonObject student = student(p.get("studentId").getAsString());
        JsonObject result = new JsonObject();
        result.add("practiceId", p.get("practiceId"));
        result.add("studentId", p.get("studentId"));
        result.addProperty("studentName", student == null ? "" : student.get("username").getAsString());
        result.add("questionCount", p.get("questionCount"));
        result.addProperty("doneQuestionCount", done.size());
        result.addProperty("successQuestionCount", right);
        result.addProperty("errorQuestionCount", done.size() - right);
        result.add("useTime", p.get("useTime"));
        result.addProperty("content", unit(p.get("unitId").getAsString()).get("unitName").getAsString() + " " + p.get("tagName").getAsString());
        if (speak) {
            JsonArray spokenLevels = new JsonArray();
            for (Map.Entry<String, Integer> level : levels.entrySet()) {
                JsonObject l = new JsonObject();
                l.addProperty("levelName", level.getKey());
                l.addProperty("count", level.getValue());
                spokenLevels.add(l);
            }
            result.add("spokenLevels", spokenLevels);
        }
        result.add("tagWords", words);
        JsonObject o = BackendServer.ok();
        o.add("practiceResult", result);
        return o;
    }

    /** Per word of the entries: the best scored attempt (speaking) or the last marked answer (listening). */
    private static Map<String, JsonObject> best(JsonArray entries, boolean speak) {
        Map<String, JsonObject> best = new LinkedHashMap<>();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            String enId = entry.get("enId").getAsString();
            if (speak && entry.has("score")) {
                JsonObject old = best.get(enId);
                if (old == null || old.get("score").getAsInt() < entry.get("score").getAsInt()) best.put(enId, entry);
            } else if (!speak && entry.has("listenResult")) {
                best.put(enId, entry);
            }
        }
        return best;
    }

    /** The student's results in all saved practices of a lesson of one type ("1" speaking, "0" listening). */
    private Map<String, JsonObject> results(String studentId, String unitId, String tagName, String type) {
        JsonArray entries = new JsonArray();
        synchronized (practices) {
            for (JsonObject p : practices) {
                if (p.get("studentId").getAsString().equals(studentId) && p.get("unitId").getAsString().equals(unitId)
                        && p.get("tagName").getAsString().equals(tagName) && p.get("type").getAsString().equals(type)) {
                    entries.addAll(p.getAsJsonArray("tagWords"));
                }
            }
        }
        return best(entries, "1".equals(type));
    }

    /** The app's bands: above 85 A, from 70 B, from 55 C, else D. */
    private static String level(int score) {
        return score > 85 ? "A" : score >= 70 ? "B" : score >= 55 ? "C" : "D";
    }

    /**
     * MPEG-1 Layer III, 48 kHz mono, 32 kbit/s: frames of 96 bytes (1152 samples, 24 ms) whose side
     * information and main data are all zero, which decode to silence.
     */
    static byte[] silentMp3(int millis) {
        int frames = (millis + 23) / 24;
        byte[] mp3 = new byte[frames * 96];
        for (int f = 0; f < frames; f++) {
            mp3[f * 96] = (byte) 0xff;
            mp3[f * 96 + 1] = (byte) 0xfb;
            mp3[f * 96 + 2] = (byte) 0x14;
            mp3[f * 96 + 3] = (byte) 0xc0;
        }
        return mp3;
    }
}
