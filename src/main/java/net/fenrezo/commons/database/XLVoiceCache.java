/*
 * Plain entity for one cached voice row: id maps to _id, and the MD5, path and time map to the
 * columns the class comment lists. XLVoiceCacheDao binds and reads them in that order. All fields
 * are boxed so null can stand for unset, and a null id lets an insert assign one.
 */
package net.fenrezo.commons.database;

/**
 * "VOICE_MD5":音频的MD5
 * "VOICE_PATH":语音缓存的路径
 * CURRENT_TIME：存储的时间
 */
public class XLVoiceCache {
    private Long id;
    private String voiceMd5;
    private String voicePath;
    private Long currentTime;

    public XLVoiceCache() {
    }

    public XLVoiceCache(Long id) {
        this.id = id;
    }

    public XLVoiceCache(Long id, String voiceMd5, String voicePath, Long currentTime) {
        this.id = id;
        this.voiceMd5 = voiceMd5;
        this.voicePath = voicePath;
        this.currentTime = currentTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVoiceMd5() {
        return voiceMd5;
    }

    public void setVoiceMd5(String voiceMd5) {
        this.voiceMd5 = voiceMd5;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public Long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Long currentTime) {
        this.currentTime = currentTime;
    }
}
