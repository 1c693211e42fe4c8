/*
 * Extends the plain request callback with a progress report taking a total, then a progress count.
 */
package net.fenrezo.commons.http.callback;

public interface ReqUploadCallBack<T> extends ReqCallBack<T> {
    void updateProgress(long total, long progress);
}
