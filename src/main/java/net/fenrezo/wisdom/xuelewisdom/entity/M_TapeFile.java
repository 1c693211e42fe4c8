package net.fenrezo.wisdom.xuelewisdom.entity;

import java.io.Serializable;

/**
 * The teacher's recording of a work ("tapeFile" in M_WorkInfos: fileName, fileTime, fileUrl).
 * The total time is in milliseconds, kept as text.
 */
public class M_TapeFile implements Serializable {
    private String fileTime;
    private String fileUrl;
    private String fileSize;

    public String getUrl() {
        return fileUrl;
    }

    public void setUrl(String url) {
        this.fileUrl = url;
    }

    public String getTotalTime() {
        return fileTime;
    }

    public void setTotalTime(String totalTime) {
        this.fileTime = totalTime;
    }

    public String getFileSize() {
        return fileSize;
    }
}
