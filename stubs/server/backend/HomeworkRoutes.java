/*
 * Stand-in for the homework endpoints of the app's backend (wisdomclass/pad/GetCloudWorks, getWorkDetail,
 * getQuestionDetail, subAnswer, subHomework). The works, their questions with right answers and the
 * teacher's earlier corrections come from the "homework" part of seed.json; what students answer and hand
 * in is stored in its "records" part (per user and work), so later lists and details follow it. Objective
 * answers (choice, judge, fill-in) are marked against the seed's right answers when they arrive. Answer files
 * point at the file host of ResourceRoutes (files/<key>, images/320x320_<key>.jpg), which serves what was uploaded.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class HomeworkRoutes {

    private static final int PAGE_SIZE = 10;

    private final BackendServer b;
    /** user id → work id opened through getQuestionDetail without an answer id (a one-question work) */
    private final Map<String, String> openedWork = new ConcurrentHashMap<>();

    private HomeworkRoutes(BackendServer b) {
        this.b = b;
    }

    static void register(BackendServer b) {
        HomeworkRoutes h = new HomeworkRoutes(b);
        b.route("wisdomclass/pad/GetCloudWorks", r -> h.withUser(r, h::works));
        b.route("wisdomclass/pad/getWorkDetail", r -> h.withUser(r, h::workDetail));
        b.route("wisdomclass/pad/getQuestionDetail", r -> h.withUser(r, h::questionDetail));
        b.route("wisdomclass/pad/subAnswer", r -> h.withUser(r, h::subAnswer));
        b.route("wisdomclass/pad/subHomework", r -> h.withUser(r, h::subHomework));
    }

    private interface Handler {
        Object handle(BackendServer.Request r, String user);
    }

    private synchronized Object withUser(BackendServer.Request r, Handler handler) {
        String user = b.userOf(r.get("token"));
        if (user == null) {
            return BackendServer.fail("登录已失效，请重新登录");
        }
        return handler.handle(r, user);
    }

    // ---- endpoints ----

    /** The works of a class, newest first, a page at a time: timeline "0" or empty is the first page, else older than it. */
    private Object works(BackendServer.Request r, String user) {
        long timeline = toLong(r.get("timeline"));
        String correctStatus = r.get("correctStatus");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : homework().getAsJsonArray("works")) {
            JsonObject work = e.getAsJsonObject();
            if (!contains(work.getAsJsonArray("classIds"), r.get("classId"))) continue;
            if (timeline > 0 && toLong(str(work, "pubTime")) >= timeline) continue;
            JsonObject info = workInfo(work, user);
            if (!correctStatus.isEmpty() && !correctStatus.equals(str(info, "correctStatus"))) continue;
            found.add(info);
        }
        found.sort((x, y) -> Long.compare(toLong(str(y, "pubTime")), toLong(str(x, "pubTime"))));
        JsonArray page = new JsonArray();
        int unsubmitted = 0;
        for (JsonObject info : found) {
            if (page.size() < PAGE_SIZE) page.add(info);
            if ("0".equals(str(info, "subStatus"))) unsubmitted++;
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("noCheckCount", String.valueOf(unsubmitted));
        o.add("workInfos", page);
        return o;
    }

    private Object workDetail(BackendServer.Request r, String user) {
        JsonObject work = work(r.get("workId"));
        if (work == null) {
            return BackendServer.fail("作业不存在");
        }
        JsonObject record = record(user, r.get("workId"), false);
        JsonArray items = new JsonArray();
        int answered = 0;
        long useTime = 0;
        for (JsonElement e : work.getAsJsonArray("items")) {
            JsonObject item = question(e.getAsJsonObject(), record);
            items.add(item);
            if ("1".equals(str(item, "finishStatus"))) {
                answered++;
                useTime += toLong(str(item, "usageTime"));
            }
        }
        JsonObject overView = new JsonObject();
        overView.addProperty("submitStatus", submitted(record) ? "1" : "0");
        overView.addProperty("itemNum", String.valueOf(items.size()));
        overView.addProperty("submitItemNum", String.valueOf(answered));
        overView.addProperty("useTime", String.valueOf(useTime));
        JsonObject base = new JsonObject();
        base.addProperty("workId", str(work, "workId"));
        base.addProperty("workType", str(work, "workType"));
        base.addProperty("subjectName", str(work, "subjectName"));
        base.addProperty("userId", str(work.getAsJsonObject("publisher"), "userId"));
        base.addProperty("finishStatus", closed(work) ? "1" : "0");
        if (record != null && record.has("workComments")) {
            base.addProperty("workComments", str(record, "workComments"));
        }
        JsonObject detail = new JsonObject();
        detail.add("overView", overView);
        detail.add("workBase", base);
        detail.add("itemList", items);
        JsonObject o = BackendServer.ok();
        o.add("wrapper", detail);
        return o;
    }

    /**
     * One question with this student's answer, by its answer id in the work; without an answer id, the
     * question of a one-question work (the extra homework), which is then the work a later answer
     * without ids belongs to. The question is sent both as "wrapper" and as "question".
     */
    private Object questionDetail(BackendServer.Request r, String user) {
        JsonObject work = work(r.get("workId"));
        if (work == null) {
            return BackendServer.fail("作业不存在");
        }
        JsonObject item = r.get("answerId").isEmpty() ? onlyItem(work) : item(work, r.get("answerId"));
        if (item == null) {
            return BackendServer.fail("题目不存在");
        }
        if (r.get("answerId").isEmpty()) {
            openedWork.put(user, str(work, "workId"));
        }
        JsonObject question = question(item, record(user, str(work, "workId"), false));
        JsonObject o = BackendServer.ok();
        o.add("wrapper", question);
        o.add("question", question);
        return o;
    }

    /**
     * Stores one answer. With a workId it is one question of the work (answerJson a JSON list). Without
     * it, it is the answer of the extra homework the student has open (answerJson the text), which also
     * hands that work in.
     */
    private Object subAnswer(BackendServer.Request r, String user) {
        boolean extra = r.get("workId").isEmpty();
        String workId = extra ? openedWork.get(user) : r.get("workId");
        JsonObject work = workId == null ? null : work(workId);
        if (work == null) {
            return BackendServer.fail("作业不存在");
        }
        JsonObject item = extra && r.get("answerId").isEmpty() ? onlyItem(work) : item(work, r.get("answerId"));
        if (item == null) {
            return BackendServer.fail("题目不存在");
        }
        JsonObject record = record(user, workId, true);
        if (submitted(record)) {
            return BackendServer.fail("作业已提交，不能再修改答案");
        }
        JsonArray answerList = new JsonArray();
        if (extra) {
            answerList.add(r.get("answerJson"));
        } else if (!r.get("answerJson").isEmpty()) {
            answerList = JsonParser.parseString(r.get("answerJson")).getAsJsonArray();
        }
        JsonObject answers = record.has("answers") ? record.getAsJsonObject("answers") : new JsonObject();
        record.add("answers", answers);
        JsonObject before = answers.getAsJsonObject(str(item, "answerId"));
        JsonObject answer = new JsonObject();
        answer.add("answerList", answerList);
        answer.addProperty("usageTime", r.get("useTime"));
        JsonArray files = new JsonArray();
        if (!r.get("answerAudioKey").isEmpty()) {
            JsonObject audio = new JsonObject();
            audio.addProperty("fileKey", r.get("answerAudioKey"));
            audio.addProperty("fileType", "5");
            audio.addProperty("fileDuration", r.get("answerAudioDuration"));
            files.add(resource(audio, true));
        }
        if (!r.get("answerFilejson").isEmpty()) {
            for (JsonElement e : JsonParser.parseString(r.get("answerFilejson")).getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject();
                files.add(resource(f, "5".equals(str(f, "fileType"))));
            }
        }
        answer.add("answerFileList", files);
        String type = str(item, "itemType");
        if ("51".equals(type)) {
            int score = (int) toLong(r.get("score"));
            int best = Math.max(score, before == null ? -1 : (int) toLong(str(before, "testMaxScore")));
            answer.addProperty("testMaxScore", String.valueOf(best));
            answer.addProperty("scoreLevel", best > 85 ? "1" : best >= 70 ? "2" : best >= 55 ? "3" : "4");
        } else if (objective(type)) {
            answer.addProperty("scoreLevel", right(item, answerList) ? "1" : "0");
        }
        answers.add(str(item, "answerId"), answer);
        if (extra) {
            record.addProperty("submitted", true);
            record.addProperty("submitTime", System.currentTimeMillis());
        }
        return BackendServer.ok();
    }

    private Object subHomework(BackendServer.Request r, String user) {
        JsonObject work = work(r.get("workId"));
        if (work == null) {
            return BackendServer.fail("作业不存在");
        }
        JsonObject record = record(user, str(work, "workId"), true);
        if (!submitted(record)) {
            record.addProperty("submitted", true);
            record.addProperty("submitTime", System.currentTimeMillis());
        }
        return BackendServer.ok();
    }

    // ---- what the app reads ----

    /** A work as the list shows it to this student. */
    private JsonObject workInfo(JsonObject work, String user) {
        JsonObject record = record(user, str(work, "workId"), false);
        boolean submitted = submitted(record);
        boolean closed = closed(work);
        JsonObject info = new JsonObject();
        info.add("publisher", work.get("publisher"));
        for (String key : new String[]{"workId", "workType", "subjectName", "unitName", "workContent"}) {
            info.addProperty(key, str(work, key));
        }
        info.addProperty("pubTime", str(work, "pubTime"));
        info.addProperty("questionAmount", String.valueOf(work.getAsJsonArray("items").size()));
        info.addProperty("subStatus", submitted ? "1" : "0");
        info.addProperty("finishStatus", closed ? "1" : "0");
        info.addProperty("takeWorkStatus", submitted ? "1" : closed ? "2" : "0");
        info.addProperty("correctStatus", record != null && record.has("correctStatus") ? str(record, "correctStatus") : "0");
        int students = 0;
        int handedIn = 0;
        for (JsonElement e : b.seed().getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!"STUDENT".equals(str(u, "dutyId")) || !contains(work.getAsJsonArray("classIds"), str(u, "classId"))) continue;
            students++;
            if (submitted(record(str(u, "userid"), str(work, "workId"), false))) handedIn++;
        }
        info.addProperty("studentAmount", String.valueOf(students));
        info.addProperty("submitAmout", String.valueOf(handedIn));
        return info;
    }

    /** A question with this student's stored answer (answerList, files, mark, time); the right answers stay in it. */
    private JsonObject question(JsonObject item, JsonObject record) {
        JsonObject q = new JsonObject();
        for (String key : new String[]{"itemId", "answerId", "itemType", "itemContent", "translation", "audioUrl"}) {
            if (item.has(key)) q.addProperty(key, str(item, key));
        }
        JsonArray options = item.has("optionList") ? item.getAsJsonArray("optionList").deepCopy() : new JsonArray();
        q.add("optionList", options);
        JsonObject answer = record == null || !record.has("answers") ? null
                : record.getAsJsonObject("answers").getAsJsonObject(str(item, "answerId"));
        if (answer == null) {
            q.add("answerList", new JsonArray());
            q.addProperty("finishStatus", "0");
            return q;
        }
        q.addProperty("finishStatus", "1");
        q.add("answerList", answer.getAsJsonArray("answerList"));
        q.add("answerFileList", answer.has("answerFileList") ? answer.getAsJsonArray("answerFileList") : new JsonArray());
        for (String key : new String[]{"usageTime", "scoreLevel"}) {
            if (answer.has(key)) q.addProperty(key, str(answer, key));
        }
        if (answer.has("testMaxScore")) {
            q.addProperty("testMaxScore", toLong(str(answer, "testMaxScore")));
        }
        if (answer.has("commentInfos")) {
            q.add("commentInfos", answer.getAsJsonArray("commentInfos"));
        }
        return q;
    }

    /** An answer file as the app sent it (M_Resource.toJson keys), in the keys the app reads back. */
    private static JsonObject resource(JsonObject sent, boolean tape) {
        JsonObject f = new JsonObject();
        String key = str(sent, "fileKey");
        String extension = str(sent, "extension");
        f.addProperty("filekey", key);
        f.addProperty("filetype", str(sent, "fileType"));
        f.addProperty("extension", extension);
        f.addProperty("filesize", str(sent, "size"));
        f.addProperty("filename", str(sent, "fileName"));
        f.addProperty("fileDuration", str(sent, "fileDuration"));
        f.addProperty("fileClass", tape ? "1" : "0");
        String url = str(sent, "url");
        f.addProperty("fileurl", url.isEmpty() ? "https://dl.files.example/files/" + key : url);
        f.addProperty("filesmallurl", "https://dl.files.example/images/320x320_" + key + ".jpg");
        return f;
    }

    // ---- marking ----

    private static boolean objective(String type) {
        return "2".equals(type) || "3".equals(type) || "11".equals(type) || "12".equals(type);
    }

    /**
     * Choice answers are the 1-based numbers of the chosen options in order ("13"), a judge answer is
     * "1" (true) or "0", fill-in answers are the blanks' texts in order.
     */
    private static boolean right(JsonObject item, JsonArray answerList) {
        String type = str(item, "itemType");
        String first = answerList.size() == 0 || answerList.get(0).isJsonNull() ? "" : answerList.get(0).getAsString().trim();
        if ("2".equals(type)) {
            return first.equals(str(item, "rightAnswer"));
        }
        JsonArray options = item.getAsJsonArray("optionList");
        if ("3".equals(type)) {
            if (answerList.size() != options.size()) return false;
            for (int i = 0; i < options.size(); i++) {
                JsonElement given = answerList.get(i);
                String text = given.isJsonNull() ? "" : given.getAsString().trim();
                if (!text.equalsIgnoreCase(str(options.get(i).getAsJsonObject(), "content").trim())) return false;
            }
            return true;
        }
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < options.size(); i++) {
            if ("1".equals(str(options.get(i).getAsJsonObject(), "isCorrect"))) expected.append(i + 1);
        }
        return first.equals(expected.toString());
    }

    // ---- seed and records ----

    private JsonObject homework() {
        return b.seed().getAsJsonObject("homework");
    }

    private JsonObject work(String workId) {
        for (JsonElement e : homework().getAsJsonArray("works")) {
            if (str(e.getAsJsonObject(), "workId").equals(workId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject item(JsonObject work, String answerId) {
        for (JsonElement e : work.getAsJsonArray("items")) {
            if (str(e.getAsJsonObject(), "answerId").equals(answerId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject onlyItem(JsonObject work) {
        JsonArray items = work.getAsJsonArray("items");
        return items.size() == 1 ? items.get(0).getAsJsonObject() : null;
    }

    /** The student's record of a work; created when asked to. */
    private JsonObject record(String user, String workId, boolean create) {
        JsonObject records = homework().getAsJsonObject("records");
        JsonObject mine = records.getAsJsonObject(user);
        if (mine == null) {
            if (!create) return null;
            mine = new JsonObject();
            records.add(user, mine);
        }
        JsonObject record = mine.getAsJsonObject(workId);
        if (record == null && create) {
            record = new JsonObject();
            mine.add(workId, record);
        }
        return record;
    }

    private static boolean submitted(JsonObject record) {
        return record != null && record.has("submitted") && record.get("submitted").getAsBoolean();
    }

    /** Past its deadline. */
    private static boolean closed(JsonObject work) {
        return System.currentTimeMillis() > toLong(str(work, "deadline"));
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
