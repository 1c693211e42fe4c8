/*
 * Singleton holding one lazily created XLMediaPlayer that callers drive for playback. Each setter
 * (URL, path, listener, duration query) creates the player on first use, so any of them may come
 * first; start, stop and pause do nothing until one has run. setMediaListener tells a replaced
 * listener it has stopped before installing the new one. release stops and frees the underlying
 * MediaPlayer and clears the singleton, so the next getInstance returns a fresh helper.
 */
package net.fenrezo.commons.manager;

import android.media.MediaPlayer;

/**
 * @描述 多媒体播放管理类
 */

public class XLMediaPlayerHelper {

    private static volatile XLMediaPlayerHelper mInstance;

    protected XLMediaPlayer xlMediaPlayer = null;

    /**
     * Double-checked locking: the volatile field and the re-check inside the lock give one
     * instance across threads.
     */
    public static XLMediaPlayerHelper getInstance() {
        XLMediaPlayerHelper instance = mInstance;
        if (instance == null) {
            synchronized (XLMediaPlayerHelper.class) {
                instance = mInstance;
                if (instance == null) {
                    instance = new XLMediaPlayerHelper();
                    mInstance = instance;
                }
            }
        }
        return instance;
    }


    /**
     * 设置多媒体url
     *
     * @param sUrl
     */
    public void setMediaUrl(String sUrl) {
        if (xlMediaPlayer == null) {
            xlMediaPlayer = new XLMediaPlayer();
        }
        xlMediaPlayer.setUrl(sUrl);
    }

    public void setMediaPath(String path) {

        if (this.xlMediaPlayer == null) {
            xlMediaPlayer = new XLMediaPlayer();
        }

        this.xlMediaPlayer.setPath(path);
    }

    /**
     * 设置媒体播放监听  适用于一个播放页面的情况
     *
     * @param listener
     */
    public void setMediaListener(XLMediaPlayer.XLMediaPlayerListener listener) {

        if (this.xlMediaPlayer == null) {
            xlMediaPlayer = new XLMediaPlayer();
        }

        XLMediaPlayer.XLMediaPlayerListener oldListener = this.xlMediaPlayer.getListener();
        // The old listener gets onStoped only when it is a different object; passing the current
        // listener again leaves it untouched.
        if (oldListener != null && oldListener != listener) {
            oldListener.onStoped();
        }
        this.xlMediaPlayer.setListener(listener);
    }


    /**
     * 获取多媒体时长
     *
     * @param path
     * @param listener
     */
    public void getAudioDuration(String path, final XLMediaPlayer.AudioListener listener) {
        // The audio listener is attached whether this call or an earlier setter created the player.
        if (this.xlMediaPlayer == null) {
            xlMediaPlayer = new XLMediaPlayer();
        }
        xlMediaPlayer.setAudioListener(listener);
        xlMediaPlayer.setPath(path);
    }


    public XLMediaPlayer getXlMediaPlayer() {
        return this.xlMediaPlayer;
    }


    public MediaPlayer getPlayer() {
        // Null when no player exists, as before any setter has run or after release.
        return getXlMediaPlayer() != null ? getXlMediaPlayer().getMediaPlayer() : null;
    }

    /**
     * 播放多媒体
     */
    public void startMedia() {
        if (this.xlMediaPlayer != null) {
            this.xlMediaPlayer.start();
        }
    }

    /**
     * 停止播放
     */
    public void stopMedia() {
        if (this.xlMediaPlayer != null) {
            this.xlMediaPlayer.stop();
        }
    }

    /**
     * 暂停播放
     */
    public void pauseMedia() {
        if (this.xlMediaPlayer != null) {
            this.xlMediaPlayer.pause();
        }

    }

    /**
     * 释放此实例
     */
    public void release() {
        // The player is stopped and released, and the singleton reference is cleared. The next
        // getInstance builds a helper with no player.
        if (this.xlMediaPlayer != null) {
            this.xlMediaPlayer.stop();
            this.xlMediaPlayer.getMediaPlayer().release();
            this.xlMediaPlayer = null;
        }
        // Callers still holding this helper are unaffected; their later setter calls see a null
        // player and create a new one.
        if (mInstance != null) {
            mInstance = null;
        }
    }

}
