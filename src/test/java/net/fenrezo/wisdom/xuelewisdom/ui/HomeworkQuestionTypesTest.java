package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import device.MediaDecoder;
import net.fenrezo.commons.manager.XLMediaPlayerHelper;
import net.fenrezo.commons.protocol.ReqManager;
import net.fenrezo.commons.widget.drawview.enums.DrawingMode;
import net.fenrezo.commons.widget.drawview.views.WriteView;
import standin.Pcm;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BlockUploadActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeworkQuestionTypesTest extends HomeworkTestBase {

    @Test
    public void aSingleChoiceIsSentOnTapAndMarkedWrong() {
        openWorkList("20001", "123456");
        openWork("w1");
        SelectFragment select = openQuestion("q1");
        LinearLayout options = select.getView().findViewById(R.id.ll_select_container);
        options.getChildAt(1).performClick();
        awaitAnswers(1);

        assertEquals("a1", lastAnswer().get("answerId"));
        assertEquals("[\"2\"]", lastAnswer().get("answerJson"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", backend.seed().getAsJsonObject("homework").getAsJsonObject("records").getAsJsonObject("20001")
                .getAsJsonObject("w1").getAsJsonObject("answers").getAsJsonObject("a1").get("scoreLevel").getAsString());
    }

    @Test
    public void aMultipleChoiceNeedsTwoOptionsAndIsSentOnNext() {
        openWorkList("20001", "123456");
        openWork("w1");
        SelectFragment select = openQuestion("q2");
        LinearLayout options = select.getView().findViewById(R.id.ll_select_container);
        options.getChildAt(0).performClick();
        next();
        assertEquals("多选题不可只选一个选项", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("wisdomclass/pad/subAnswer"));

        options.getChildAt(2).performClick();
        next();
        awaitAnswers(1);
        assertEquals("[\"13\"]", lastAnswer().get("answerJson"));
        assertEquals("1", answerOf("w1", "a2").get("scoreLevel").getAsString());
    }

    @Test
    public void aJudgeIsSentAsOneOrZero() {
        openWorkList("20001", "123456");
        openWork("w1");
        SelectFragment judge = openQuestion("q3");
        LinearLayout options = judge.getView().findViewById(R.id.ll_select_container);
        options.getChildAt(0).performClick();
        awaitAnswers(1);
        assertEquals("[\"1\"]", lastAnswer().get("answerJson"));
        assertEquals("1", answerOf("w1", "a3").get("scoreLevel").getAsString());
    }

    @Test
    public void fillInBlanksAreSentInTheirOrder() {
        openWorkList("20001", "123456");
        openWork("w1");
        FillTextFragment fill = openQuestion("q4");
        LinearLayout blanks = fill.getView().findViewById(R.id.homework_AnswerContainer);
        ((EditText) blanks.getChildAt(1)).setText("cold");
        ((EditText) blanks.getChildAt(0)).setText("warm ");
        next();
        awaitAnswers(1);
        assertEquals("[\"warm \",\"cold\"]", lastAnswer().get("answerJson"));
        assertEquals("1", answerOf("w1", "a4").get("scoreLevel").getAsString());
    }

    @Test
    public void aFillInQuestionsPicturePreviewsItsOwnPicturesAfterItsNeighboursWereLoaded() {
        // the fill-in question shows two pictures, every other question one of its own
        Function<BackendServer.Request, Object> detail = backend.handler("wisdomclass/pad/getQuestionDetail");
        backend.route("wisdomclass/pad/getQuestionDetail", r -> {
            JsonObject o = (JsonObject) detail.apply(r);
            JsonArray pictures = new JsonArray();
            for (String name : "a4".equals(r.get("answerId")) ? new String[]{"spring.jpg", "winter.jpg"} : new String[]{r.get("answerId") + ".jpg"}) {
                JsonObject picture = new JsonObject();
                picture.addProperty("filetype", "6");
                picture.addProperty("fileClass", "0");
                picture.addProperty("fileurl", "https://dl.files.example/files/" + name);
                pictures.add(picture);
            }
            o.getAsJsonObject("wrapper").add("itemFiles", pictures);
            return o;
        });
        openWorkList("20001", "123456");
        openWork("w1");
        openQuestion("q4");
        // moving on and coming back loads the questions around it after it
        next();
        questions().getView().findViewById(R.id.tv_pre).performClick();
        settle();
        FillTextFragment fill = answerFragment();
        RecyclerView grid = fill.getView().findViewById(R.id.question_resource_grid_view);
        grid.getChildAt(1).findViewById(R.id.resourse_content).performClick();
        Intent preview = nextStarted(main);
        assertEquals(Arrays.asList("https://dl.files.example/files/spring.jpg", "https://dl.files.example/files/winter.jpg"),
                preview.getStringArrayListExtra("PARAM_URLS"));
        assertEquals(1, preview.getIntExtra("PARAM_INDEX", -1));
    }

    @Test
    public void aSubjectiveAnswerSendsItsTextRecordingAndHandwritingAfterTheUpload() throws Exception {
        openWorkList("20001", "123456");
        openWork("w1");
        SubjectiveInfoFragment subjective = openQuestion("q5");
        View page = subjective.getView();
        ((EditText) page.findViewById(R.id.content)).setText("Autumn is my favourite season.");

        page.findViewById(R.id.record).performClick();
        Intent record = nextStarted(main);
        assertEquals(RecordAudioActivity.class.getName(), record.getComponent().getClassName());
        File mp3 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "answer.mp3");
        Files.write(mp3.toPath(), new byte[2048]);
        Shadows.shadowOf(main).receiveResult(record, 1, new Intent().putExtra("ARG_PATH", mp3.getPath()).putExtra("ARG_TIME", 3000L));
        assertEquals("3\"", ((TextView) page.findViewById(R.id.record_time)).getText().toString());

        page.findViewById(R.id.tv_write).performClick();
        settle();
        WriteFragment write = (WriteFragment) main.getSupportFragmentManager().findFragmentByTag(WriteFragment.class.getName());
        WriteView pad = write.getView().findViewById(R.id.draw_view);
        stroke(pad, 40, 40, 300, 120);
        write.getView().findViewById(R.id.btn_write_save).performClick();
        settle();
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag(WriteFragment.class.getName()));

        next();
        Intent upload = nextStarted(main);
        mainScreen.pause();
        assertEquals(BlockUploadActivity.class.getName(), upload.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<ResourceHelper> files = (ArrayList<ResourceHelper>) upload.getSerializableExtra("ResourceHelpers");
        @SuppressWarnings("unchecked")
        ArrayList<ResourceHelper> audio = (ArrayList<ResourceHelper>) upload.getSerializableExtra("audio");
        assertEquals(mp3.getPath(), audio.get(0).getPath());
        Bitmap png = BitmapFactory.decodeFile(files.get(0).getPath());
        assertNotNull(png);
        files.get(0).setFilekey("key-write");
        audio.get(0).setFilekey("key-voice");
        Shadows.shadowOf(main).receiveResult(upload, Activity.RESULT_FIRST_USER,
                new Intent().putExtra("ResourceHelpers", files).putExtra("audio", audio));
        // back from the upload: the answer's reply comes in, then the work's detail that the return reloads;
        // what the app throws on handling them goes to the thread's handler (on a device it ends the app)
        Thread.UncaughtExceptionHandler crash = Thread.currentThread().getUncaughtExceptionHandler();
        List<Throwable> thrown = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            waitForReplies(1);
            mainScreen.resume();
            waitForReplies(2);
            awaitAnswers(1);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(crash);
        }
        assertEquals(new ArrayList<>(), thrown);
        assertEquals("1/8题  完成", text(R.id.tv_finish_number_homework));

        assertEquals("[\"Autumn is my favourite season.\"]", lastAnswer().get("answerJson"));
        String sent = lastAnswer().get("answerFilejson");
        assertTrue(sent, sent.contains("key-voice") && sent.contains("key-write"));
        assertEquals("3000", answerOf("w1", "a5").getAsJsonArray("answerFileList").get(0).getAsJsonObject().get("fileDuration").getAsString());
    }

    @Test
    public void aDiscussionAnswerIsSentAsItsText() {
        openWorkList("20001", "123456");
        openWork("w1");
        DiscussInfoFragment discuss = openQuestion("q6");
        ((EditText) discuss.getView().findViewById(R.id.dis_content)).setText("我最喜欢冬天滑雪。");
        next();
        awaitAnswers(1);
        assertEquals("a6", lastAnswer().get("answerId"));
        assertEquals("[\"我最喜欢冬天滑雪。\"]", lastAnswer().get("answerJson"));
    }

    @Test
    public void aSpokenSentenceIsRecordedScoredAndItsScoreSentWithTheRecording() throws Exception {
        ShadowAudioRecord.setSource(new Voice(6000));
        openWorkList("20001", "123456");
        openWork("w1");
        EnglishSpokenDetailFragment spoken = openQuestion("q7");
        settle();
        View record = spoken.getView().findViewById(R.id.record);
        record.performClick();
        Thread.sleep(1200);
        record.performClick();
        TextView score = spoken.getView().findViewById(R.id.score);
        waitFor(() -> score.getVisibility() == View.VISIBLE);

        next();
        Intent upload = nextStarted(main);
        @SuppressWarnings("unchecked")
        ArrayList<ResourceHelper> audio = (ArrayList<ResourceHelper>) upload.getSerializableExtra("audio");
        byte[] wav = Files.readAllBytes(new File(audio.get(0).getPath()).toPath());
        int pcm = wav.length - Pcm.WAV_HEADER_SIZE;
        int expected = Pcm.score(Pcm.sumSquares(java.util.Arrays.copyOfRange(wav, Pcm.WAV_HEADER_SIZE, wav.length), pcm), pcm / 2, pcm / 2 / 16000.0);
        assertTrue("score " + expected, expected > 0);
        audio.get(0).setFilekey("key-spoken");
        Shadows.shadowOf(main).receiveResult(upload, Activity.RESULT_FIRST_USER, new Intent().putExtra("audio", audio));
        awaitAnswers(1);

        assertEquals(String.valueOf(expected), lastAnswer().get("score"));
        assertEquals("key-spoken", lastAnswer().get("answerAudioKey"));
        assertEquals(new net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work().getMaxScoreDesc(expected), score.getText().toString());
    }

    @Test
    public void aListeningAnswerIsSentAsTheTypedSentence() {
        openWorkList("20001", "123456");
        openWork("w1");
        ListeningWorkFragment listening = openQuestion("q8");
        ((EditText) listening.getView().findViewById(R.id.tv_answer_content)).setText("It snows a lot in winter.");
        next();
        awaitAnswers(1);
        assertEquals("a8", lastAnswer().get("answerId"));
        assertEquals("[\"It snows a lot in winter.\"]", lastAnswer().get("answerJson"));
    }

    @Test
    public void anExtraHomeworkIsAnsweredWithTextAndARecordingAndHandedInAtOnce() throws Exception {
        backend.seed().getAsJsonObject("homework").getAsJsonArray("works").get(1).getAsJsonObject().addProperty("deadline", 4102358400000L);
        openWorkList("20002", "654321");
        ExtraHomeWorkFragment extra = ExtraHomeWorkFragment.newInstance("w2", "6", "30001", "0", false, "0");
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, extra).commitNow();
        waitFor(() -> extra.getView().getVisibility() == View.VISIBLE);
        ((EditText) extra.getView().findViewById(R.id.tv_answer_content)).setText("我观察了一盆仙人掌。");

        extra.getView().findViewById(R.id.bt_record).performClick();
        File mp3 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "extra.mp3");
        Files.write(mp3.toPath(), new byte[4096]);
        Shadows.shadowOf(main).receiveResult(nextStarted(main), 1,
                new Intent().putExtra("ARG_PATH", mp3.getPath()).putExtra("ARG_TIME", 4000L));
        clickText(extra.getView().findViewById(R.id.top_view), "交作业");
        Intent upload = nextStarted(main);
        @SuppressWarnings("unchecked")
        ArrayList<ResourceHelper> audio = (ArrayList<ResourceHelper>) upload.getSerializableExtra("audio");
        audio.get(0).setFilekey("key-extra");
        Shadows.shadowOf(main).receiveResult(upload, Activity.RESULT_FIRST_USER,
                new Intent().putExtra("audio", audio).putExtra("ResourceHelpers", new ArrayList<ResourceHelper>()));
        awaitAnswers(1);

        assertEquals("999", lastAnswer().get("queType"));
        assertEquals("我观察了一盆仙人掌。", lastAnswer().get("answerJson"));
        assertEquals("key-extra", lastAnswer().get("answerAudioKey"));
        assertEquals("4000", lastAnswer().get("answerAudioDuration"));
        waitFor(() -> extra.getView().findViewById(R.id.already_homework_view).isShown());
        assertTrue(record("20002", "w2").get("submitted").getAsBoolean());
        assertTrue(extra.getView().findViewById(R.id.rl_audio_container).isShown());
    }

    @Test
    public void aHandedInExtraHomeworkShowsItsRecordingsMeasuredLengthAfterAnEarlierPlayback() throws Exception {
        MediaDecoder.install();
        handedIn("20002", "w2", "a21", "我观察了一盆仙人掌。");
        JsonObject audio = new JsonObject();
        audio.addProperty("filetype", "5");
        audio.addProperty("fileClass", "1");
        audio.addProperty("fileDuration", "4000");
        audio.addProperty("fileurl", "https://dl.files.example/files/key-extra");
        JsonArray files = new JsonArray();
        files.add(audio);
        record("20002", "w2").getAsJsonObject("answers").getAsJsonObject("a21").add("answerFileList", files);
        openWorkList("20002", "654321");
        // a recording played back earlier, as the recording screen does, made the player
        File mp3 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "earlier.mp3");
        Files.write(mp3.toPath(), new byte[4096]);
        XLMediaPlayerHelper.getInstance().setMediaPath(mp3.getPath());

        ExtraHomeWorkFragment extra = ExtraHomeWorkFragment.newInstance("w2", "6", "30001", "0", false, "1");
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, extra).commitNow();
        waitFor(() -> extra.getView().findViewById(R.id.rl_audio_container).isShown() && "10\"".equals(tapeLength(extra)));
        assertEquals("10\"", tapeLength(extra));
    }

    @Test
    public void theWritingPadDrawsErasesUndoesAndRedoes() {
        openWorkList("20001", "123456");
        openWork("w1");
        SubjectiveInfoFragment subjective = openQuestion("q5");
        subjective.getView().findViewById(R.id.tv_write).performClick();
        settle();
        View write = main.getSupportFragmentManager().findFragmentByTag(WriteFragment.class.getName()).getView();
        WriteView pad = write.findViewById(R.id.draw_view);
        stroke(pad, 20, 50, 400, 50);
        stroke(pad, 20, 150, 400, 150);
        write.findViewById(R.id.ib_write_pre).performClick();
        assertTrue(pad.canRedo());
        write.findViewById(R.id.ib_write_next).performClick();
        write.findViewById(R.id.ib_write_eraser).performClick();
        stroke(pad, 200, 20, 200, 180);
        write.findViewById(R.id.ib_write_pen).performClick();
        stroke(pad, 20, 100, 400, 100);
        assertEquals(4, pad.mDrawMoveHistory.size());
        assertEquals(Arrays.asList(DrawingMode.DRAW, DrawingMode.DRAW, DrawingMode.ERASER, DrawingMode.DRAW),
                Arrays.asList(pad.mDrawMoveHistory.get(0).getDrawingMode(), pad.mDrawMoveHistory.get(1).getDrawingMode(),
                        pad.mDrawMoveHistory.get(2).getDrawingMode(), pad.mDrawMoveHistory.get(3).getDrawingMode()));
        write.findViewById(R.id.ib_write_pre).performClick();
        write.findViewById(R.id.ib_write_pre).performClick();
        stroke(pad, 20, 20, 40, 40);
        assertEquals(3, pad.mDrawMoveHistory.size());
        assertFalse(pad.canRedo());
    }

    /** The length the extra homework's recording shows. */
    private static String tapeLength(ExtraHomeWorkFragment extra) {
        return ((TextView) extra.getView().findViewById(R.id.tapPlayView_subjective).findViewById(R.id.textView_tape_play)).getText().toString();
    }

    /** Waits, with the main looper held, until n replies of the backend wait on it to be handed to the app. */
    private static void waitForReplies(int n) throws InterruptedException {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        for (int i = 0; i < 100; i++) {
            int waiting = 0;
            synchronized (queue) {
                for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                    if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(ReqManager.class.getName())) waiting++;
                }
            }
            if (waiting >= n) return;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + n + " replies");
    }

    /** A microphone that hears a steady tone, delivered at the pace a real one would. */
    static class Voice implements ShadowAudioRecord.AudioRecordSource {
        private final int amplitude;
        private long sample;

        Voice(int amplitude) {
            this.amplitude = amplitude;
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            try {
                Thread.sleep(sizeInBytes / 32);
            } catch (InterruptedException e) {
                return 0;
            }
            for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2, sample++) {
                short v = (short) (amplitude * Math.sin(sample * 2 * Math.PI * 440 / 16000));
                audioData[i] = (byte) v;
                audioData[i + 1] = (byte) (v >> 8);
            }
            return sizeInBytes;
        }
    }

    /** One pen stroke on the writing pad. */
    static void stroke(View pad, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private com.google.gson.JsonObject answerOf(String workId, String answerId) {
        return backend.seed().getAsJsonObject("homework").getAsJsonObject("records").getAsJsonObject("20001")
                .getAsJsonObject(workId).getAsJsonObject("answers").getAsJsonObject(answerId);
    }
}
