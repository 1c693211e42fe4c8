package net.fenrezo.wisdom.xuelewisdom.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_UrlWhiteList;

/**
 * 网页白名单：从服务器取允许打开的网址，网址的域名是名单中某一项的域名（或其子域名）时才允许打开。
 */
public class URLWhiteListManager {
    private static URLWhiteListManager mInstance;

    private final List<String> whiteList = new ArrayList<>();

    public static synchronized URLWhiteListManager getInstance() {
        if (mInstance == null) {
            mInstance = new URLWhiteListManager();
        }
        return mInstance;
    }

    public void refresh() {
        Api.ready().getWhiteList(new ReqCallBack<RE_UrlWhiteList>() {
            @Override
            public void onReqSuccess(RE_UrlWhiteList result) {
                if (result.wrapper != null) {
                    synchronized (whiteList) {
                        whiteList.clear();
                        whiteList.addAll(result.wrapper);
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
    }

    public boolean isInWhiteList(String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        synchronized (whiteList) {
            for (String item : whiteList) {
                String allowed = item.contains("://") ? Uri.parse(item).getHost() : item;
                if (allowed != null && (host.equals(allowed) || host.endsWith("." + allowed))) {
                    return true;
                }
            }
        }
        return false;
    }
}
