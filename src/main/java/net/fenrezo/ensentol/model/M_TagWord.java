/*
 * One unit word: the server fields (id, English, Chinese, audio URL, order) plus the results the
 * client records while practising, namely the listening answer and result, the speaking score and
 * letter, the times and the recording path. Scores map to letters through getScoreDesc(int), and
 * letters or listen results map to icon resources, with 0 when nothing applies. toJson sends only
 * the id, the times and the result fields that are set. hasDownloaded checks the local file record
 * for the audio URL.
 */
package net.fenrezo.ensentol.model;

import android.text.TextUtils;

import java.io.File;

import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.ensentol.R;
import net.fenrezo.ensentol.XLEnSentContext;
import net.fenrezo.ensentol.database.LocalFiles;

import org.json.JSONException;
import org.json.JSONObject;

//单元的单词

public class M_TagWord {

    //从服务器获取的数据
    private String enId;
    private String enWord;//英语单词
    private String chWord;//汉语
    private String fileUrl;//文件下载地址
    private String eOrder;

//    客户端本地生成数据

    //听前回答数据集
    private String answer;//list
    private String listenResult;
    //先听后说数据集
    private int testMaxScore = -1;//最高分数
    private int score;//分数 0-100
    private String scoreDesc;//分数描述   A、B、C、D

    //时间和录音文件路径
    private long startTime;
    private long endTime;
    private String record;//录音路径

    public M_TagWord() {

    }

    /**
     * Listening constructor: score is set to -1 so toJson leaves it out. The no-argument
     * constructor keeps 0, which toJson does send.
     */
    public M_TagWord(String enId, long startTime, long endTime, String answer,
                     String listenResult, String eOrder) {
        this.enId = enId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.answer = answer;
        this.listenResult = listenResult;
        this.score = -1;
        this.eOrder = eOrder;
    }

    /**
     * Speaking constructor: keeps the given score and recording path.
     */
    public M_TagWord(String enId, String record, long startTime, long endTime,
                     int score, String eOrder) {
        this.enId = enId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.score = score;
        this.record = record;
        this.eOrder = eOrder;
    }

    public void setEnId(String enId) {
        this.enId = enId;
    }

    public String getEnId() {
        return enId;
    }

    public void setEnWord(String enWord) {
        this.enWord = enWord;
    }

    public String getEnWord() {
        return enWord;
    }

    public void setChWord(String chWord) {
        this.chWord = chWord;
    }

    public String getChWord() {
        return chWord;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void seteOrder(String eOrder) {
        this.eOrder = eOrder;
    }

    public String geteOrder() {
        return eOrder;
    }

    /**
     * A null or non-numeric string stores -1, the same no-score mark that toJson skips.
     */
    public void setScore(String score) {
        try {
            this.score = Integer.parseInt(score);
        } catch (NumberFormatException e) {
            this.score = -1;
        }
    }

    /**
     * Keeps the highest test score seen but returns the letter for the score passed in, not for
     * the maximum: with a maximum of 90, setMaxScore(60) returns "C" and the maximum stays 90.
     */
    public String setMaxScore(int score) {
        if (score > this.testMaxScore) {
            this.testMaxScore = score;
        }
        return getScoreDesc(score);
    }

    /**
     * When the current score is at least the test maximum, the stored letter wins, and the letter
     * is computed from score only if none is stored; otherwise the maximum decides. With score 60
     * and maximum 90 this gives "A". With score 60 and the starting maximum of -1 it gives
     * scoreDesc or, if that is null, "C".
     */
    public String getMaxScore() {
        if (this.score >= this.testMaxScore) {
            return this.scoreDesc != null ? this.scoreDesc : getScoreDesc(score);
        } else {
            return getScoreDesc(this.testMaxScore);
        }
    }

    public int getScore() {
        return score;
    }

    public void setScoreDesc(String scoreDesc) {
        this.scoreDesc = scoreDesc;
    }

    public String getScoreDesc() {
        return scoreDesc;
    }

    /**
     * Reads the stored letter, not score, so a word whose scoreDesc was never set gets 0 and the
     * adapter hides its icon.
     */
    public int getScoreImage() {
        if ("A".equals(scoreDesc)) {
            return R.mipmap.ic_en_sent_a;
        } else if ("B".equals(scoreDesc)) {
            return R.mipmap.ic_en_sent_b;
        } else if ("C".equals(scoreDesc)) {
            return R.mipmap.ic_en_sent_c;
        } else if ("D".equals(scoreDesc)) {
            return R.mipmap.ic_en_sent_d;
        } else {
            return 0;
        }
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswer() {
        // Never returns null; a missing answer reads as an empty string.
        return answer == null ? "" : answer;
    }

    public void setListenResult(String listenResult) {
        this.listenResult = listenResult;
    }

    public String getListenResult() {
        return listenResult;
    }

    public int getListenResultImage() {
        if ("1".equals(listenResult)) {
            return R.mipmap.ic_en_sent_right;
        } else if ("0".equals(listenResult)) {
            return R.mipmap.ic_en_sent_wrong;
        } else {
            return 0;
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getRecord() {
        // The first call with no path asks CacheFileUtils for a new .wav file under /english and
        // keeps its path, so later calls return that same path.
        if (TextUtils.isEmpty(this.record)) {
            File dir = CacheFileUtils.getNewFile("/english", ".wav");
            setRecord(dir.getPath());
        }
        return record;
    }

    public boolean hasDownloaded()
    {
        // A word with no audio URL has nothing to fetch and counts as downloaded.
        if (TextUtils.isEmpty(fileUrl))
            return true;

        LocalFiles localFiles = XLEnSentContext.getInstance().getLocalFiles(fileUrl);
        // Counts as downloaded only when a record exists, its downloaded size equals its total
        // size and the file is still on disk. A record whose file was deleted counts as not
        // downloaded.
        if (localFiles != null &&
                localFiles.getTotalsize() - localFiles.getDownloadsize() == 0
                && new File(localFiles.getFilepath()).exists())
        {
            //已经下载
            return true;
        }
        return false;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enId", enId);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            // -1 marks no score, so unscored listening words send no score field; a score of 0 is
            // still sent.
            if (score != -1) {
                jsonObject.put("score", score);
            }
            if (!TextUtils.isEmpty(answer)) {
                jsonObject.put("answer", answer);
            }
            if (!TextUtils.isEmpty(listenResult)) {
                jsonObject.put("listenResult", listenResult);
            }
            if (!TextUtils.isEmpty(eOrder)) {
                jsonObject.put("eOrder", eOrder);
            }

        } catch (JSONException e) {
            // On a JSONException the fields added so far are still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Bands: above 85 is A, 70 to 85 is B, 55 to 69 is C, 0 to 54 is D, and a negative score gives
     * an empty string. So 85 gives "B" and 86 gives "A".
     */
    public String getScoreDesc(int score) {
        if (score > 85) {
            return "A";
        } else if (score >= 70) {
            return "B";
        } else if (score >= 55) {
            return "C";
        } else if (score >= 0) {
            return "D";
        } else {
            return "";
        }
    }
}
