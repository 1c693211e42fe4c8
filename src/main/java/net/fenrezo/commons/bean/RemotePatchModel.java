package net.fenrezo.commons.bean;

/**
 * Hot-fix patch announced by the server: its id and download address.
 */
public class RemotePatchModel {

    private String patchId;
    private String url;

    public String getPatchId() {
        return patchId;
    }

    public void setPatchId(String patchId) {
        this.patchId = patchId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
