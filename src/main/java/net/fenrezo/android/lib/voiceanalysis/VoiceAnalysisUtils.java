package net.fenrezo.android.lib.voiceanalysis;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.fenrezo.commons.tools.Utils;

public class VoiceAnalysisUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean isConnect(Context context) {
        return Utils.isConnect(context);
    }

    /**
     * The "lm" field of a cn.pcha.score request: one {"answer": 1, "text": ...} entry per reference
     * text, each of them counting as a right answer. A null list gives an empty array.
     */
    public static Object refTextListToJson(List<String> refTextList) throws JSONException {
        JSONArray array = new JSONArray();
        if (refTextList != null) {
            for (String text : refTextList) {
                JSONObject item = new JSONObject();
                item.put("answer", 1);
                item.put("text", text);
                array.put(item);
            }
        }
        return array;
    }
}
