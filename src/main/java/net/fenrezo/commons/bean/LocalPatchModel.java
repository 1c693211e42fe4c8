package net.fenrezo.commons.bean;

/**
 * Record of a hot-fix patch this device has applied, kept by patch id.
 */
public class LocalPatchModel {

    private String patchId;
    private boolean success;

    public String getPatchId() {
        return patchId;
    }

    public void setPatchId(String patchId) {
        this.patchId = patchId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
