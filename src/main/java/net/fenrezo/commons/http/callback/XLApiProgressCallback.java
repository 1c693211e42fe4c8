/*
 * Adds progress reports to the API callback: current bytes, total bytes and a done flag.
 */
package net.fenrezo.commons.http.callback;

public interface XLApiProgressCallback<T> extends XLApiCallback<T> {

    void onProgress(long curBytes, long totalBytes, boolean done);
}
