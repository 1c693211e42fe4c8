package net.fenrezo.commons.protocol;

/**
 * Answer of the upload host (no envelope): status ("1" file already stored for ExistFile, "true"
 * for the block steps), fileKey, and for block/init the host and saveToken of the later steps.
 */
public class ResultJson {

    private String status;
    private String fileKey;
    private String host;
    private String saveToken;

    public String getStatus() {
        return status;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getHost() {
        return host;
    }

    public String getSaveToken() {
        return saveToken;
    }
}
