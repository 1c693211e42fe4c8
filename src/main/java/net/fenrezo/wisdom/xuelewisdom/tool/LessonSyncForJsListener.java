/*
 * Lists the actions an implementer must handle: recording and its playback, audio by message,
 * payment, closing the web view, and logging.
 */
package net.fenrezo.wisdom.xuelewisdom.tool;

//同步课 js 桥接口
public interface LessonSyncForJsListener {
    void startRecord(String message);

    void stopRecord();

    void doPay();

    //关闭webView
    void closeWebView();

    void playUrlAudio(String message);

    void stopUrlAudio(String s);

    void playRecord();

    void stopPlayRecord();

    void callLog();
}
