/*
 * Stand-in for the backend's class-aim, deliberate-practice (padcoach), notes and review endpoints, and the
 * routes of the web pages the app's web views load (notes, review, hanzi practice, the lesson game page; the
 * pages are in stubs/server/pages, their bridge calls are run under the host by web.StandInPage).
 * Works from the "practice" part of seed.json and from what earlier calls stored: each student's books,
 * exercises with their answers, the mastery (kmd) of each knowledge point, which follows the answers submitted,
 * and the aim copies uploaded. Every book answers padCoachLicense 0, like every licence check of the stand-in.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PracticeRoutes {

    /** Mastery from this value on counts as grasped (the point list shows it green). */
    private static final float GRASPED = 0.75f;

    private final BackendServer b;
    private final JsonObject seed;
    /** user → books added (bookId, sign) */
    private final Map<String, JsonArray> userBooks = new HashMap<>();
    /** user + ":" + tagId → {kmd, timestamp} */
    private final Map<String, JsonObject> mastery = new HashMap<>();
    private final Map<String, Exercise> exercises = new HashMap<>();
    /** user + ":" + aimLogId → file key of the uploaded copy */
    private final Map<String, String> aimCopies = new HashMap<>();
    private long lastTime;

    private static class Exercise {
        String id;
        String user;
        String unitId;
        /** tagId, qId, right (0/1), time of each answer, in order */
        final List<long[]> answers = new ArrayList<>();
        final List<String> answeredQuestions = new ArrayList<>();
    }

    private PracticeRoutes(BackendServer b) {
        this.b = b;
        this.seed = b.seed().getAsJsonObject("practice");
    }

    static void register(BackendServer b) {
        PracticeRoutes p = new PracticeRoutes(b);
        b.route("wisdomclass/pad/aimLogDetail", r -> p.call(r, p::aimLogDetail));
        b.route("wisdomclass/pad/aimLogUpload", r -> p.call(r, p::aimLogUpload));
        b.route("padcoach/stu/userBooks", r -> p.call(r, p::userBooks));
        b.route("padcoach/stu/getSubjects", r -> p.call(r, (u, q) -> BackendServer.ok(p.seed.getAsJsonArray("subjects"))));
        b.route("padcoach/stu/addBook", r -> p.call(r, p::addBook));
        b.route("padcoach/stu/delBook", r -> p.call(r, p::delBook));
        b.route("schoolManager/queryGrade", r -> p.call(r, p::queryGrade));
        b.route("member/getEditionBySubjectGrade", r -> p.call(r, p::editions));
        b.route("member/getBooksBySubjectGradeEdition", r -> p.call(r, p::books));
        b.route("member/selectUnitsByBook", r -> p.call(r, p::units));
        b.route("padcoach/stu/unitTags", r -> p.call(r, p::unitTags));
        b.route("padcoach/stu/getQuestion", r -> p.call(r, p::getQuestion));
        b.route("padcoach/stu/submitQue", r -> p.call(r, p::submitQue));
        b.route("padcoach/stu/submitTag", r -> p.call(r, p::submitTag));
        b.route("padcoach/stu/exerciseReport", r -> p.call(r, p::exerciseReport));
        b.route("padcoach/BJDot", r -> p.call(r, (u, q) -> q.get("actionId").isEmpty() ? BackendServer.fail("缺少 actionId") : BackendServer.ok()));
        b.route("studentNote/unit/prev", r -> p.call(r, p::reviewPrev));
        b.route("apps/notes/courseware.html", r -> BackendServer.page("stubs/server/pages/notes-courseware.html"));
        b.route("apps/notes/reviewContent.html", r -> BackendServer.page("stubs/server/pages/notes-review.html"));
        b.route("apps/hanzi/index.html", r -> BackendServer.page("stubs/server/pages/hanzi.html"));
        b.route("work/", r -> BackendServer.page("stubs/server/pages/lesson-sync.html"));
    }

    private interface Handler {
        Object handle(String user, BackendServer.Request r);
    }

    /** Answers for a known login only, one request at a time. */
    private synchronized Object call(BackendServer.Request r, Handler h) {
        String user = b.userOf(r.get("token"));
        if (user == null) {
            return BackendServer.fail("登录已失效，请重新登录");
        }
        return h.handle(user, r);
    }

    // ---- class aims ----

    private JsonObject aim(BackendServer.Request r) {
        for (JsonElement e : seed.getAsJsonArray("aims")) {
            JsonObject aim = e.getAsJsonObject();
            if (aim.get("aimLogId").getAsString().equals(r.get("aimLogId")) && aim.get("aimId").getAsString().equals(r.get("aimId"))) {
                return aim;
            }
        }
        return null;
    }

    private Object aimLogDetail(String user, BackendServer.Request r) {
        JsonObject aim = aim(r);
        if (aim == null) {
            return BackendServer.fail("课堂目标不存在");
        }
        String fileKey = aimCopies.get(user + ":" + r.get("aimLogId"));
        JsonObject w = new JsonObject();
        w.add("describe", aim.get("describe"));
        w.addProperty("copy", aim.get("copy").getAsInt());
        w.addProperty("startStatus", aim.get("startStatus").getAsInt());
        w.addProperty("uploadStatus", fileKey == null ? 0 : 1);
        w.addProperty("fileKey", fileKey == null ? "" : fileKey);
        w.addProperty("fileUrl", fileKey == null ? "" : "https://dl.files.example/files/" + fileKey);
        return BackendServer.ok(w);
    }

    private Object aimLogUpload(String user, BackendServer.Request r) {
        JsonObject aim = aim(r);
        if (aim == null) {
            return BackendServer.fail("课堂目标不存在");
        }
        if (r.get("fileKey").isEmpty()) {
            return BackendServer.fail("没有上传的文件");
        }
        if (aim.get("copy").getAsInt() == 0 || aim.get("startStatus").getAsInt() != 1) {
            return BackendServer.fail("该目标不需要提交");
        }
        aimCopies.put(user + ":" + r.get("aimLogId"), r.get("fileKey"));
        return BackendServer.ok();
    }

    // ---- books ----

    private JsonObject findBook(String bookId) {
        for (JsonElement e : seed.getAsJsonArray("books")) {
            if (e.getAsJsonObject().get("bookId").getAsString().equals(bookId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String subjectName(String subjectId) {
        for (JsonElement e : seed.getAsJsonArray("subjects")) {
            if (e.getAsJsonObject().get("subjectId").getAsString().equals(subjectId)) {
                return e.getAsJsonObject().get("subjectName").getAsString();
            }
        }
        return "";
    }

    /** A book as the app reads it (M_Book); no book is licensed. */
    private JsonObject bookOut(JsonObject book, int sign) {
        JsonObject o = new JsonObject();
        o.add("bookId", book.get("bookId"));
        o.add("bookName", book.get("bookName"));
        o.addProperty("subjectName", subjectName(book.get("subjectId").getAsString()));
        o.addProperty("sign", sign);
        o.addProperty("padCoachLicense", 0);
        return o;
    }

    private JsonArray booksOf(String user) {
        return userBooks.computeIfAbsent(user, u -> {
            JsonObject all = seed.getAsJsonObject("userBooks");
            return all.has(u) ? all.getAsJsonArray(u).deepCopy() : new JsonArray();
        });
    }

    private Object userBooks(String user, BackendServer.Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : booksOf(user)) {
            JsonObject owned = e.getAsJsonObject();
            out.add(bookOut(findBook(owned.get("bookId").getAsString()), owned.get("sign").getAsInt()));
        }
        return BackendServer.ok(out);
    }

    private int indexOfBook(JsonArray books, String bookId) {
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).getAsJsonObject().get("bookId").getAsString().equals(bookId)) {
                return i;
            }
        }
        return -1;
    }

    private Object addBook(String user, BackendServer.Request r) {
        if (findBook(r.get("bookId")) == null) {
            return BackendServer.fail("教材不存在");
        }
        JsonArray books = booksOf(user);
        if (indexOfBook(books, r.get("bookId")) >= 0) {
            return BackendServer.fail("该教材已添加");
        }
        JsonObject owned = new JsonObject();
        owned.addProperty("bookId", r.get("bookId"));
        owned.addProperty("sign", 0);
        books.add(owned);
        return BackendServer.ok();
    }

    private Object delBook(String user, BackendServer.Request r) {
        JsonArray books = booksOf(user);
        int i = indexOfBook(books, r.get("bookId"));
        if (i < 0) {
            return BackendServer.fail("没有这本教材");
        }
        books.remove(i);
        return BackendServer.ok();
    }

    private Object queryGrade(String user, BackendServer.Request r) {
        JsonObject grades = seed.getAsJsonObject("grades");
        return BackendServer.ok(grades.has(r.get("schoolId")) ? grades.get(r.get("schoolId")) : new JsonArray());
    }

    /** The books of a subject and grade level (and edition when given). */
    private List<JsonObject> booksFor(String subjectId, String grade, String editionId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("books")) {
            JsonObject book = e.getAsJsonObject();
            if (book.get("subjectId").getAsString().equals(subjectId) && book.get("grade").getAsString().equals(grade)
                    && (editionId == null || book.get("editionId").getAsString().equals(editionId))) {
                out.add(book);
            }
        }
        return out;
    }

    private Object editions(String user, BackendServer.Request r) {
        Set<String> ids = new HashSet<>();
        for (JsonObject book : booksFor(r.get("subjectId"), r.get("grade"), null)) {
            ids.add(book.get("editionId").getAsString());
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("editions")) {
            if (ids.contains(e.getAsJsonObject().get("editionId").getAsString())) {
                out.add(e);
            }
        }
        JsonObject o = BackendServer.ok();
        o.add("editions", out);
        return o;
    }

    private Object books(String user, BackendServer.Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject book : booksFor(r.get("subjectId"), r.get("grade"), r.get("editionId"))) {
            out.add(bookOut(book, 0));
        }
        JsonObject o = BackendServer.ok();
        o.add("books", out);
        return o;
    }

    private Object units(String user, BackendServer.Request r) {
        JsonObject units = seed.getAsJsonObject("units");
        if (findBook(r.get("bookId")) == null) {
            return BackendServer.fail("教材不存在");
        }
        return BackendServer.ok(units.has(r.get("bookId")) ? units.get(r.get("bookId")) : new JsonArray());
    }

    // ---- practice ----

    private String unitName(String unitId) {
        for (Map.Entry<String, JsonElement> book : seed.getAsJsonObject("units").entrySet()) {
            for (JsonElement e : book.getValue().getAsJsonArray()) {
                if (e.getAsJsonObject().get("unitId").getAsString().equals(unitId)) {
                    return e.getAsJsonObject().get("unitName").getAsString();
                }
            }
        }
        return null;
    }

    private JsonArray tagsOf(String unitId) {
        JsonObject tags = seed.getAsJsonObject("tags");
        return tags.has(unitId) ? tags.getAsJsonArray(unitId) : new JsonArray();
    }

    private JsonObject tag(String unitId, String tagId) {
        for (JsonElement e : tagsOf(unitId)) {
            if (e.getAsJsonObject().get("tId").getAsString().equals(tagId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** The student's mastery of a point: kmd and the time it was last computed. */
    private JsonObject masteryOf(String user, JsonObject tag) {
        return mastery.computeIfAbsent(user + ":" + tag.get("tId").getAsString(), k -> {
            JsonObject m = new JsonObject();
            m.addProperty("kmd", tag.get("kmd").getAsFloat());
            m.addProperty("timestamp", 0L);
            return m;
        });
    }

    private JsonObject pointOut(String user, JsonObject tag) {
        JsonObject m = masteryOf(user, tag);
        JsonObject o = new JsonObject();
        o.add("tId", tag.get("tId"));
        o.add("tName", tag.get("tName"));
        o.add("tDescription", tag.get("tDescription"));
        o.add("kmd", m.get("kmd"));
        o.add("timestamp", m.get("timestamp"));
        return o;
    }

    private Exercise exercise(String user, BackendServer.Request r) {
        Exercise ex = exercises.get(r.get("exerciseId"));
        return ex != null && ex.user.equals(user) ? ex : null;
    }

    private Object unitTags(String user, BackendServer.Request r) {
        String unitId = r.get("unitId");
        if (!r.get("cclId").isEmpty()) {
            JsonObject lessons = seed.getAsJsonObject("lessons");
            if (!lessons.has(r.get("cclId"))) {
                return BackendServer.fail("本节课没有练习");
            }
            unitId = lessons.get(r.get("cclId")).getAsString();
        }
        if (unitName(unitId) == null) {
            return BackendServer.fail("课时不存在");
        }
        Exercise ex = exercise(user, r);
        if (ex == null || !ex.unitId.equals(unitId)) {
            ex = new Exercise();
            ex.id = "ex" + (exercises.size() + 1);
            ex.user = user;
            ex.unitId = unitId;
            exercises.put(ex.id, ex);
        }
        JsonArray tagList = new JsonArray();
        for (JsonElement e : tagsOf(unitId)) {
            tagList.add(pointOut(user, e.getAsJsonObject()));
        }
        JsonObject w = new JsonObject();
        w.addProperty("exerciseId", ex.id);
        w.addProperty("unitId", unitId);
        w.addProperty("unitName", unitName(unitId));
        w.add("tagList", tagList);
        return BackendServer.ok(w);
    }

    private JsonArray questionsOf(String tagId) {
        JsonObject questions = seed.getAsJsonObject("questions");
        return questions.has(tagId) ? questions.getAsJsonArray(tagId) : new JsonArray();
    }

    /** The point's question this exercise has answered least often, first in seed order; null when it has none. */
    private Object getQuestion(String user, BackendServer.Request r) {
        Exercise ex = exercise(user, r);
        if (ex == null) {
            return BackendServer.fail("练习不存在");
        }
        if (!ex.unitId.equals(r.get("unitId")) || tag(ex.unitId, r.get("tagId")) == null) {
            return BackendServer.fail("知识点不存在");
        }
        JsonObject pick = null;
        int fewest = Integer.MAX_VALUE;
        for (JsonElement e : questionsOf(r.get("tagId"))) {
            String qId = e.getAsJsonObject().get("qId").getAsString();
            int times = 0;
            for (String answered : ex.answeredQuestions) {
                if (answered.equals(qId)) times++;
            }
            if (times < fewest) {
                fewest = times;
                pick = e.getAsJsonObject();
            }
        }
        if (pick == null) {
            JsonObject o = BackendServer.ok();
            o.add("wrapper", JsonNull.INSTANCE);
            return o;
        }
        JsonObject q = new JsonObject();
        q.add("qId", pick.get("qId"));
        q.add("content", pick.get("content"));
        q.add("type", pick.get("type"));
        q.addProperty("wrappedQID", ex.id + "-" + r.get("tagId") + "-" + pick.get("qId").getAsString());
        JsonArray answers = new JsonArray();
        int sort = 1;
        for (JsonElement e : pick.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("aId", a.get("aId"));
            // a blank's content is its answer: the app sizes the input box by it
            out.add("aContent", a.get("aContent"));
            out.addProperty("sortid", sort++);
            out.addProperty("isTrue", 0);
            out.addProperty("myAnswer", "");
            answers.add(out);
        }
        q.add("qAnswers", answers);
        return BackendServer.ok(q);
    }

    private static boolean matches(String userAnswer, String answer) {
        if (userAnswer == null) return false;
        for (String one : answer.split("\\|{1,2}")) {
            if (one.trim().equals(userAnswer.trim())) return true;
        }
        return false;
    }

    private Object submitQue(String user, BackendServer.Request r) {
        Exercise ex = exercise(user, r);
        if (ex == null) {
            return BackendServer.fail("练习不存在");
        }
        JsonObject tag = ex.unitId.equals(r.get("unitId")) ? tag(ex.unitId, r.get("tagId")) : null;
        if (tag == null) {
            return BackendServer.fail("知识点不存在");
        }
        JsonObject answer;
        try {
            answer = JsonParser.parseString(r.get("ansQueJSON")).getAsJsonObject();
        } catch (RuntimeException e) {
            return BackendServer.fail("答案格式错误");
        }
        String wrapped = answer.has("wrappedQID") ? answer.get("wrappedQID").getAsString() : "";
        String prefix = ex.id + "-" + r.get("tagId") + "-";
        JsonObject question = null;
        for (JsonElement e : questionsOf(r.get("tagId"))) {
            if (wrapped.equals(prefix + e.getAsJsonObject().get("qId").getAsString())) {
                question = e.getAsJsonObject();
            }
        }
        if (question == null) {
            return BackendServer.fail("题目不存在");
        }
        Map<String, String> given = new HashMap<>();
        Set<String> picked = new LinkedHashSet<>();
        if (answer.has("answers")) {
            for (JsonElement e : answer.getAsJsonArray("answers")) {
                JsonObject a = e.getAsJsonObject();
                String id = a.get("answerId").getAsString();
                picked.add(id);
                given.put(id, a.has("userAnswer") && !a.get("userAnswer").isJsonNull() ? a.get("userAnswer").getAsString() : null);
            }
        }
        boolean fill = question.get("type").getAsInt() == 3;
        boolean right = true;
        JsonArray aIds = new JsonArray();
        JsonArray results = new JsonArray();
        Set<String> rightIds = new HashSet<>();
        for (JsonElement e : question.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            String id = a.get("aId").getAsString();
            boolean isRight;
            if (fill) {
                isRight = matches(given.get(id), a.get("aContent").getAsString());
                right &= isRight;
            } else {
                isRight = a.has("right") && a.get("right").getAsBoolean();
                if (!isRight) continue;
                rightIds.add(id);
            }
            aIds.add(id);
            JsonObject dto = new JsonObject();
            dto.addProperty("aId", id);
            dto.add("aContent", a.get("aContent"));
            dto.addProperty("isRight", isRight ? 1 : 0);
            results.add(dto);
        }
        if (!fill) {
            right = picked.equals(rightIds);
        }
        long time = now();
        ex.answers.add(new long[]{Long.parseLong(r.get("tagId")), right ? 1 : 0, time});
        ex.answeredQuestions.add(question.get("qId").getAsString());
        // mastery moves a quarter of the way to 1 on a right answer and loses a quarter on a wrong one
        JsonObject m = masteryOf(user, tag);
        float kmd = m.get("kmd").getAsFloat();
        kmd = right ? kmd + (1 - kmd) / 4 : kmd - kmd / 4;
        m.addProperty("kmd", Math.round(kmd * 100) / 100f);
        m.addProperty("timestamp", time);

        JsonObject w = new JsonObject();
        w.add("aIds", aIds);
        w.add("resultDTOs", results);
        w.addProperty("rw", right ? 1 : 0);
        return BackendServer.ok(w);
    }

    private Object submitTag(String user, BackendServer.Request r) {
        Exercise ex = exercise(user, r);
        JsonObject tag = ex == null || !ex.unitId.equals(r.get("unitId")) ? null : tag(ex.unitId, r.get("tagId"));
        if (tag == null) {
            return BackendServer.fail("知识点不存在");
        }
        JsonObject m = masteryOf(user, tag);
        JsonObject w = new JsonObject();
        w.add("kmd", m.get("kmd"));
        w.add("timestamp", m.get("timestamp"));
        return BackendServer.ok(w);
    }

    private Object exerciseReport(String user, BackendServer.Request r) {
        Exercise ex = exercise(user, r);
        if (ex == null) {
            return BackendServer.fail("练习不存在");
        }
        Set<String> practised = new LinkedHashSet<>();
        int rightNum = 0;
        for (long[] a : ex.answers) {
            practised.add(String.valueOf(a[0]));
            rightNum += a[1];
        }
        JsonArray tagList = new JsonArray();
        int grasped = 0;
        for (String tagId : practised) {
            JsonObject point = pointOut(user, tag(ex.unitId, tagId));
            tagList.add(point);
            if (point.get("kmd").getAsFloat() >= GRASPED) grasped++;
        }
        JsonObject w = new JsonObject();
        w.addProperty("beginTime", ex.answers.isEmpty() ? 0 : ex.answers.get(0)[2]);
        w.addProperty("endTime", ex.answers.isEmpty() ? 0 : ex.answers.get(ex.answers.size() - 1)[2]);
        w.addProperty("totalTags", practised.size());
        w.addProperty("totalNum", ex.answers.size());
        w.add("tagList", tagList);
        w.addProperty("graspTags", grasped);
        w.addProperty("rightNum", rightNum);
        w.addProperty("wrongNum", ex.answers.size() - rightNum);
        return BackendServer.ok(w);
    }

    // ---- notes and review ----

    private Object reviewPrev(String user, BackendServer.Request r) {
        JsonObject lessons = seed.getAsJsonObject("lessons");
        JsonObject noteUnits = seed.getAsJsonObject("noteUnits");
        if (!r.get("cclId").isEmpty() && lessons.has(r.get("cclId"))) {
            return BackendServer.ok(lessons.get(r.get("cclId")).getAsString());
        }
        if (r.get("cclId").isEmpty() && noteUnits.has(user)) {
            return BackendServer.ok(noteUnits.get(user).getAsString());
        }
        return BackendServer.fail("暂无笔记");
    }
}
