package net.fenrezo.android.lib.voiceanalysis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceAnalysisUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean isConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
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
