package net.fenrezo.commons.protocol;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the server's JSON answers: {"RESULT":"1","MESSAGE":"OK", ...payload}. The keys are
 * also read (and written) as "state" and "message". State "1" means success.
 */
public class RE_Result {

    @SerializedName(value = "state", alternate = {"RESULT"})
    @JSONField(name = "state", alternateNames = {"RESULT"})
    private String state;

    @SerializedName(value = "message", alternate = {"MESSAGE"})
    @JSONField(name = "message", alternateNames = {"MESSAGE"})
    private String message;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
